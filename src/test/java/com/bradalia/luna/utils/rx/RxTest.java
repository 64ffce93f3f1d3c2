/*
 * Checks that Rx.autoDispose ends a subscription at the lifecycle event it is given, by driving a
 * hand-built lifecycle from RESUMED through pause to stop.
 */
package com.bradalia.luna.utils.rx;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import io.reactivex.subjects.PublishSubject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RxTest {

    /** A screen's stream lives until the lifecycle event it names, not the first one after subscribing. */
    @Test
    public void autoDisposeStopsAtTheGivenEvent() {
        // The registry is kept in a field, so getLifecycle returns the same instance on each call,
        // and the cast below relies on that.
        LifecycleOwner owner = new LifecycleOwner() {
            final LifecycleRegistry registry = new LifecycleRegistry(this);

            @Override
            public Lifecycle getLifecycle() {
                return registry;
            }
        };
        LifecycleRegistry lifecycle = (LifecycleRegistry) owner.getLifecycle();
        lifecycle.setCurrentState(Lifecycle.State.RESUMED);
        PublishSubject<Integer> source = PublishSubject.create();
        source.as(Rx.autoDispose(owner, Lifecycle.Event.ON_STOP)).subscribe();

        // Pausing moves the state to STARTED; the subject must still have its observer here and
        // lose it only at the stop event.
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        assertTrue(source.hasObservers());
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        assertFalse(source.hasObservers());
    }
}
