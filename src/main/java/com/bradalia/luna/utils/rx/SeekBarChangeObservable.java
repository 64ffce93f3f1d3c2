/*
 * Wraps a SeekBar as an Observable of SeekBarRxEvent values. Subscribing installs a disposable
 * that also acts as the bar's change listener. It emits progress changes made by the user and the
 * final progress when a touch ends. It removes the listener on disposal.
 */
package com.bradalia.luna.utils.rx;

import android.widget.SeekBar;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** A custom RxObservable for listening to SeekBar updates */
public class SeekBarChangeObservable
        extends Observable<SeekBarChangeObservable.SeekBarRxEvent> {

    private final SeekBar seekBar;

    public SeekBarChangeObservable(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    @Override
    protected void subscribeActual(Observer<? super SeekBarRxEvent> observer) {
        // onSubscribe runs before the listener is attached so the observer holds its disposable
        // before any event can arrive; setting the listener replaces whatever listener the bar
        // had.
        SeekBarChangeDisposable disposable = new SeekBarChangeDisposable(seekBar, observer);
        observer.onSubscribe(disposable);
        seekBar.setOnSeekBarChangeListener(disposable);
    }

    /** The disposal of the seekbar listener to avoid memory leaks */
    private static class SeekBarChangeDisposable extends MainThreadDisposable
            implements SeekBar.OnSeekBarChangeListener {
        private final SeekBar seekBar;
        private final Observer<? super SeekBarRxEvent> observer;

        SeekBarChangeDisposable(SeekBar seekBar, Observer<? super SeekBarRxEvent> observer) {
            this.seekBar = seekBar;
            this.observer = observer;
        }

        @Override
        protected void onDispose() {
            // MainThreadDisposable runs this on the main thread, where the listener was set.
            seekBar.setOnSeekBarChangeListener(null);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Pass
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Changes made through setProgress in code are dropped; only changes the user makes
            // are emitted.
            if (!fromUser) {
                return;
            }
            observer.onNext(new SeekBarRxEvent(SeekBarRxEvent.EventType.PROGRESS_CHANGED, progress));
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Reports the bar's current progress when the touch ends, even if no progress change
            // was emitted during it.
            observer.onNext(
                    new SeekBarRxEvent(SeekBarRxEvent.EventType.STOP_TRACKING, seekBar.getProgress()));
        }
    }

    /** Represents a change event to the seekbar data */
    public static class SeekBarRxEvent {

        private final int type;
        private final Integer progress;

        public SeekBarRxEvent(int type, @NonNull Integer progress) {
            this.type = type;
            this.progress = progress;
        }

        @NonNull
        public Integer getProgress() {
            return this.progress;
        }

        public int getType() {
            return type;
        }

        /**
         * SOURCE retention means the allowed values 1 and 2 are only checked by lint, not at
         * runtime.
         */
        @IntDef({EventType.PROGRESS_CHANGED, EventType.STOP_TRACKING})
        @Retention(RetentionPolicy.SOURCE)
        public @interface EventType {
            int PROGRESS_CHANGED = 1;
            int STOP_TRACKING = 2;
        }
    }
}
