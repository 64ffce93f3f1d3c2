/*
 * Bus event saying whether something started or ended; the constructor keeps only the transition,
 * not the class argument.
 */
package com.bradalia.luna.utils.busEvents;

public class ActivityEvent {
    public Transition transition;

    public ActivityEvent(Class clazz, Transition transition) {
        this.transition = transition;
    }

    public Transition getTransition() {
        return transition;
    }

    public enum Transition {
        STARTED,
        ENDED
    }
}
