/*
 * Mutable progress counters shared by ProgressTaskFactory, which resets them, and ProgressWaiter,
 * which advances them up to maxProgress.
 */
package com.garsazo.labelout.app;

final class ProgressState
{
    int progress = 0;
    boolean done = false;
    boolean aborted = false;
    int maxProgress = 1000;

    public final int getProgress()
    {
        return progress;
    }

    public final boolean isDone()
    {
        return done;
    }
}
