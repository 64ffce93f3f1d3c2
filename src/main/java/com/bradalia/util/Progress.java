package com.bradalia.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An *Event* is what listeners receive to learn how far an operation has come and how much longer it
 * is expected to take.
 * The *Calculator* is responsible for producing the *Event*.
 */

public class Progress {

    public interface Step {
        /**
         * Gets the expected time in milliseconds for this particular step of an operation.  It doesn't have to be
         * (and probably isn't) guaranteed.  Using a statistical mean might work well.  Used by the calculator
         * to figure out what progress actually is.
         * @return Expected time in milliseconds to complete this particular phase (aka step)
         */
        public long getExpectedDuration();
    }

    /**
     * A step that reports its own progress. Calculator.addStep(ListenableStep) subscribes to it,
     * but only when the argument's static type is ListenableStep.
     */
    public interface ListenableStep extends Step {
        public void addListener(Listener listener);
        public void removeListener(Listener listener);
    }

    public static class Event {

        public float progress;
        public long expectedDuration;
        public long elapsedDuration;
        public int numSteps;
        public int curStepIndex;
        public Step step;
        public boolean done;

        public int getCurStepIndex() {
            return curStepIndex;
        }

        /**
         * How much time has been spent so far in milliseconds?
         */
        public long getElapsedDuration() {
            return elapsedDuration;
        }

        /**
         * How much time do we expect the operation to take in milliseconds?
         */
        public long getExpectedDuration() {
            return expectedDuration;
        }

        public int getNumSteps() {
            return numSteps;
        }

        /**
         * The ol' progress bar value, represented as a float.  0 = nothing done yet.  1 = done.
         */
        public float getProgress() {
            return progress;
        }

        /**
         * Negative once elapsed time has run past the estimate. For an event from a finished
         * Calculator this is zero, because expected then equals elapsed.
         */
        public long getRemainingDuration() {
            return expectedDuration - elapsedDuration;
        }

        public Step getStep() {
            return step;
        }

        public boolean isDone() {
            return done;
        }
    }

    /**
     * Callback for new information about the progress of an operation.
     * It gets called whenever something has changed, and once more when the operation is done.
     */
    public static interface Listener {
        public void onProgressEvent(Event progressEvent);

        public void onDone();
    }

    /**
     * Simulates progress for a step by spreading it evenly over the step's expected duration.
     */
    public static class AutoUpdater implements Runnable {

        public static final long DEFAULT_UPDATE_RATE_MS = 500;
        public static final Logger logger = LoggerFactory.getLogger(AutoUpdater.class);
        public final Calculator calculator;
        public long updateRateMs = DEFAULT_UPDATE_RATE_MS;
        public final Progress.Step step;

        public AutoUpdater(Calculator calculator, Progress.Step step) {
            this.calculator = calculator;
            this.step = step;
        }

        public long getUpdateRateMs() {
            return updateRateMs;
        }

        @Override
        public void run() {
            try {
                // For example 2000 ms at 500 ms gives 4 updates: 0, 0.25, 0.5 and 0.75. 1.0 is
                // never sent. An expected duration shorter than the rate gives no updates, and a
                // rate of 0 throws ArithmeticException, which is logged below.
                int numUpdates = (int) (step.getExpectedDuration()/updateRateMs);

                for (int i = 0; i < numUpdates; i++) {
                    float progress = (float)i/(float)numUpdates;
                    logger.debug("progress = {}, i= {}, numUpdates= {}", progress, i, numUpdates);
                    // Throws if the step was never added or the calculator is already done. Either
                    // case ends the loop through the generic catch.
                    calculator.setProgress(step, progress);
                    Thread.sleep(updateRateMs);
                }

            } catch (InterruptedException e) {
                //Interruption simply stops the updates

            } catch (Exception e) {
                logger.error("Progress.AutoUpdater failed", e);
            }
        }

        public void setUpdateRateMs(long updateRateMs) {
            this.updateRateMs = updateRateMs;
        }

    }

    /**
     *
     * Maintains what step you're on and how much progress you've made on that step, only advancing forwards.
     * This class does the hard work of figuring out how much progress the entire operation has made
     * (based on completed steps + current step) and estimates how long it will take to finish.
     * It's intended to be agnostic of whatever might be needing a progress bar.
     */
    public static class Calculator implements ListenableStep {

        /**
         * Getters and mutators synchronize on this instance. Timestamps are
         * System.currentTimeMillis values, and -1 means not set yet.
         */
        public static final Logger logger = LoggerFactory.getLogger(Calculator.class);
        public static int STEP_INDEX_NOT_STARTED = -1;
        public static long START_TIME_NOT_STARTED = -1;
        public static long END_TIME_NOT_FINISHED = -1;

        /**
         * startTime is set by the first setProgress, curStepStartTime on each change of step, and
         * endTime by setDone. isStarted and isDone compare them against the -1 sentinels.
         */
        public long startTime, curStepStartTime, endTime;
        public String name;  //For debugging purposes

        public List<Progress.Step> stepList = new ArrayList<>();
        public Set<Listener> listenerSet = new HashSet<>();

        public int curStepIndex = STEP_INDEX_NOT_STARTED;
        public float curStepProgress;
        /**
         * The highest ratio getProgress has returned while running, so the reported value never
         * moves backwards when the estimate grows.
         */
        public float maxProgressAchieved;

        public Calculator(String name) {
            this.startTime = this.curStepStartTime = START_TIME_NOT_STARTED;
            this.endTime = END_TIME_NOT_FINISHED;
            this.name = name;
        }

        @Override
        public synchronized void addListener(Listener listener) {
            listenerSet.add(listener);
        }

        /**
         * Adding a step after start is allowed, but the bigger estimate shows up as a stall, since
         * maxProgressAchieved hides the drop. Adding after done throws. Adding the same step twice
         * keeps both entries, but indexOf finds only the first, so the second never becomes
         * current. A ListenableStep whose static type is Step lands here, and its progress is not
         * forwarded.
         */
        public synchronized void addStep(Step step) {

            if(isStarted()) {
                logger.warn("Adding step {} after Calculator.setProgress has already been called (curStepIndex = {})." +
                                "You might see backwards progress.",
                        step, curStepIndex);
            }

            if(isDone()) {
                throw new IllegalStateException(String.format("Can't add step %s after the Calculator is already done",
                        step.toString()));
            } else {
                logger.debug("Adding step {} to {} with expected duration {}ms", step, this, step.getExpectedDuration());
                stepList.add(step);
            }
        }

        /**
         *
         * @return The step in which progress is currently being made.
         * If progress has not begun, null is returned (which means progress is 0%)
         */
        public synchronized Step getCurStep() {
            if(curStepIndex >= 0 && curStepIndex < stepList.size()) {
                return stepList.get(curStepIndex);
            } else {
                return null;
            }
        }

        /**
         * Number of milliseconds you've been working on this current step so far.  This is a simple calculation
         * of System.currentTimeMillis - curStepStartTime
         * @return Number of milliseconds so far for this current step.  If progress hasn't even started, it returns 0
         * (rather than -1 milliseconds)
         */
        public synchronized long getCurStepElapsedDuration() {
            if(curStepStartTime == START_TIME_NOT_STARTED) {
                return 0;
            } else {
                return System.currentTimeMillis() - curStepStartTime;
            }
        }

        public synchronized int getCurStepIndex() {
            return curStepIndex;
        }

        /**
         * The progress within the current step.
         * @return Progress as a float, 0.0 (0%) to 1.0 (100%).
         */
        public synchronized float getCurStepProgress() {
            return curStepProgress;
        }

        public synchronized long getElapsedDuration() {
            if(!isStarted()) {
                return 0;
            } else if(isDone()) {
                // Once done, elapsed time is frozen at endTime.
                return endTime - startTime;
            } else {
                return  System.currentTimeMillis() - startTime;
            }
        }

        /**
         * Use a simple linear formula to estimate the total duration of this operation.  First take the duration we
         * already have (which we get from calling elapsed duration) then add the estimated remaining duration of the
         * current step, which is the current step's elapsed duration scaled by its progress:
         *      remainingDurationInCurStep = (elapsedDurationInCurStep / curStepProgress) - elapsedDurationInCurStep
         * If the current step has no progress yet, its expected duration is used instead.  The expected durations
         * of the following steps are then added.
         * @return Expected total duration in milliseconds
         */
        @Override
        public synchronized long getExpectedDuration() {
            if(!isStarted()) {

                //Don't have anything to go on yet, it might help to add up the expected durations
                long totalExpectedDuration = 0;
                for(Step s : stepList) {
                    long expectedDuration = s.getExpectedDuration();
                    // Negative estimates count as zero, so one bad step can't shrink the total.
                    if(expectedDuration < 0) {
                        logger.warn("Step {} is reporting a negative duration ({})." +
                                "  This is disallowed and will be ignored", s, expectedDuration);
                        expectedDuration = 0;
                    }
                    totalExpectedDuration += expectedDuration;
                }
                return totalExpectedDuration;
            }
            else if(isDone()) {
                return getElapsedDuration();
            }
            else {

                //If analysis has started, we can use our current progress to calculate the overall expected end time.
                //First step is to figure out the elapsed durations
                long elapsedOverall = getElapsedDuration();
                // For example, 3000 ms into a step at 0.25 progress gives 3000 / 0.25 = 12000,
                // minus 3000, so 9000 ms are left in this step. With 5000 ms elapsed overall the
                // estimate is 14000 ms plus the later steps. Progress at or below Float.MIN_NORMAL
                // skips the division and uses the step's own expected duration instead, which goes
                // negative once the step overruns it. getCurStep is non-null here, because
                // starting requires setProgress with a known step.
                long elapsedCurStep = getCurStepElapsedDuration();

                //Now, take a simple ratio of how much duration was spent in the current step compared to what you
                //think the current percent progress might be
                long remainingDurationOverall =
                        ((curStepProgress > Float.MIN_NORMAL) ?
                        Math.round((float) elapsedCurStep / curStepProgress) :
                        getCurStep().getExpectedDuration()) - elapsedCurStep;

                //Now, sum your elapsed duration with the remaining duration of the current step
                long totalEstimatedDuration = remainingDurationOverall + elapsedOverall;

                //Now, add in all the remaining steps, if there are any
                for(int i = curStepIndex + 1; i < stepList.size(); i++) {
                    //For steps we haven't gotten to yet, just add in the expected value.
                    long expectedDuration = stepList.get(i).getExpectedDuration();
                    if(expectedDuration < 0) {
                        logger.warn("Step {} is reporting a negative duration ({})." +
                                "  This is disallowed and will be ignored", stepList.get(i), expectedDuration);
                        expectedDuration = 0;
                    }
                    totalEstimatedDuration += expectedDuration;
                }
                return totalEstimatedDuration;
            }
        }

        /**
         * Get the index of a particular step.  This is a straight passthrough to ArrayList indexOf method.
         * @return Index of element, or -1 if no such element present.
         */
        public synchronized int getIndexOfStep(Step step) {
            return stepList.indexOf(step);
        }

        public synchronized int getNumSteps() {
            return stepList.size();
        }

        public synchronized float getProgress() {
            // Returns 0 before the first setProgress and 1 after setDone, whatever the estimate
            // says.
            if(isDone()) {
                return 1;
            } else if(!isStarted()) {
                return 0;
            } else {

                long expectedDuration = getExpectedDuration();
                long elapsedDuration = getElapsedDuration();

                //Calculate progress normally
                if (elapsedDuration > expectedDuration) {

                    //We're done!
                    logger.warn("Elapsed duration {} is longer than expected duration {}. Returning progress=1.0 (finished)",
                            elapsedDuration, expectedDuration);
                    return 1;

                } else if (expectedDuration <= 0) {

                    //You don't know how long your operation is going to take, quite possibly because
                    //you've forgotten to add steps or progress...but this method didn't prevent you from
                    //calling it.  Let's pretend you know what you're doing so your code doesn't crash
                    //but do log a warning
                    logger.warn("Expected duration is {}.  Returning progress=0 to avoid " +
                                    "division by zero error or negative progress",
                            expectedDuration);
                    return 0;

                } else {

                    //Simple case where the durations are all normal and expected.  Just return the ratio.
                    float rawProgress = (float) elapsedDuration / (float) expectedDuration;
                    // Clamped to [0, 1]. For example, 5000 ms elapsed of 20000 ms expected gives
                    // 0.25. If a later estimate grows so the ratio falls to 0.2, 0.25 is still
                    // returned.
                    if (rawProgress < 0f) {
                        logger.warn("Calculated progress {} is not allowed.  Rounding up to 0.0", rawProgress);
                        rawProgress = 0f;
                    } else if (rawProgress > 1f) {
                        logger.warn("Calculated progress {} is not allowed.  Rounding down to 1.0", rawProgress);
                        rawProgress = 1f;
                    }
                    if(rawProgress > maxProgressAchieved) {
                        maxProgressAchieved = rawProgress;
                    }
                    return maxProgressAchieved;
                }
            }
        }

        /**
         * Each getter reads the clock on its own, so the elapsed time and the progress in one
         * event can come from slightly different instants.
         */
        public synchronized Event getProgressEvent() {
            Event e = new Event();
            e.step = getCurStep();
            e.numSteps = getNumSteps();
            e.curStepIndex = getCurStepIndex();
            e.expectedDuration = getExpectedDuration();
            e.elapsedDuration = getElapsedDuration();
            e.progress = getProgress();
            e.done = isDone();
            return e;
        }

        /**
         * Gets the step requested.
         * @param position position to fetch
         * @return the step you fetched
         */
        public synchronized Step getStep(int position) {
            return stepList.get(position);
        }

        public synchronized boolean isDone() {
            return endTime != END_TIME_NOT_FINISHED;
        }

        public synchronized boolean isStarted() {
            return startTime != START_TIME_NOT_STARTED;
        }

        /**
         * Fetches the current Event using getProgressEvent() and publishes it to all listeners on the main thread.
         */
        public void publishProgress() {

            //Get the latest progress values
            final Event progressEvent = getProgressEvent();
            logger.debug("{} Progress is {}%, elapsedDuration = {}ms, expectedDuration = {}ms, remainingDuration = {}ms, isDone = {}",
                    this, progressEvent.progress * 100, progressEvent.elapsedDuration, progressEvent.expectedDuration,
                    progressEvent.getRemainingDuration(), progressEvent.done);

            //Broadcast the fact that the values have updated to any interested recipients
            for(Listener l : listenerSet) {
                // Listeners run later on the main thread, never inside this call, and each one
                // gets this snapshot rather than live values. This method does not lock by itself.
                // setProgress and setDone call it while holding the lock.
                ThreadUtil.runLaterOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        l.onProgressEvent(progressEvent);
                    }
                });
            }

        }

        @Override
        public synchronized void removeListener(Listener listener) {
            listenerSet.remove(listener);
        }

        /**
         * Repeated calls are ignored. endTime is set before publishing, so the final event reports
         * done and progress 1. The progress event and onDone are both posted to the main handler,
         * which runs them in posting order, so each listener sees the last event before onDone.
         */
        public synchronized void setDone() {
            if(this.isDone()) {
                logger.debug("Call to setDone when the calculator {} is already done. This call will be ignored", this);
            } else {
                logger.debug("Setting {} to be 'Done'", this);
                this.endTime = System.currentTimeMillis();

                //Broadcast the fact that the values have updated to any interested recipients
                publishProgress();

                //Also broadcast when you're done
                for(final Listener l : listenerSet) {
                    ThreadUtil.runLaterOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            l.onDone();
                        }
                    });
                }
            }
        }

        /**
         * Marks the start of a step with no progress within it yet.
         */
        public synchronized void setProgress(Step step) {
            setProgress(step, 0);
        }

        @Override
        public String toString() {
            return name;
        }

        /**
         *
         * @param step
         * @param progress The amount of progress within a step.  0 is not started yet, 1 is done.  A value of .5 means
         *                 half way through this step.
         */
        public synchronized void setProgress(Step step, float progress) {

            // The step must have been added, progress must lie in [0, 1], and the calculator must
            // not be done. Each violation throws before any state changes.
            int i = stepList.indexOf(step);
            if(i == -1) {
                throw new IllegalArgumentException(String.format("Step %s is not known to this calculator.  " +
                        "Perhaps you forgot to call addStep?", step));
            } else if(progress < 0  || progress > 1) {
                throw new IllegalArgumentException(String.format("Progress %f is not allowed.  The permissible range is " +
                        "0.0 (just starting) to 1.0 (finished)", progress));
            } else if(this.isDone()) {
                throw new IllegalStateException("Can't set progress when calculator is already done");
            } else {

                // The first call of all starts the overall clock.
                if(!isStarted()) {
                    this.startTime = System.currentTimeMillis();
                }

                // Only a change of step, forwards or back, restarts the step clock. Repeated calls
                // within one step keep its elapsed time growing.
                if(this.curStepIndex != i) {
                    this.curStepStartTime = System.currentTimeMillis();
                }

                this.curStepProgress = progress;

                this.curStepIndex = i;

                logger.debug("Inside step {} (index {} of {}), we are {}% done", step, i, stepList.size(), curStepProgress * 100f);

                //Broadcast the fact that the values have updated to any interested recipients
                publishProgress();

            }
        }

        /**
         * Adds a step that reports its own progress, such as a sub-calculator.  Each progress event of the step
         * sets this calculator's progress within that step.
         * @param step
         */
        public synchronized void addStep(final ListenableStep step) {

            // Same rules as addStep(Step). If the calculator is done this throws before
            // subscribing to the step.
            if(isStarted()) {
                logger.warn("Adding step {} after Calculator.setProgress has already been called (curStepIndex = {})." +
                                "You might see backwards progress.",
                        step, curStepIndex);
            }

            if(isDone()) {
                throw new IllegalStateException(String.format("Can't add step %s after the Calculator is already done",
                        step.toString()));
            } else {
                logger.debug("Adding step {} to {}", step, this);
                stepList.add(step);
            }

            //Forward the step's progress to this calculator
            step.addListener(new Listener() {
                @Override
                public void onProgressEvent(Event progressEvent) {
                    // After setDone, late events from the sub-step are dropped, so setProgress
                    // does not throw.
                    if(!isDone()) {
                        // The sub-step's overall progress becomes this step's progress. Its onDone
                        // below is ignored, so finishing the sub-step does not move this
                        // calculator to another step.
                        setProgress(step, progressEvent.getProgress());
                    }
                }

                @Override
                public void onDone() {

                }
            });
        }


    }
}
