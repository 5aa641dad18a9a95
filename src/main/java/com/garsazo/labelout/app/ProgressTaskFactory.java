/*
 * Task whose compute resets the shared ProgressState and returns a ProgressWaiter; since that
 * constructor runs the whole wait loop, compute returns only after progress is done.
 */
package com.garsazo.labelout.app;

import com.garsazo.labelout.support.AsyncTask;

final class ProgressTaskFactory extends AsyncTask
{
    private ProgressState state;

    ProgressTaskFactory(ProgressState s)
    {
        this.state = s;
    }

    @Override
    public final Object compute()
    {
        this.state.progress = 0;
        this.state.done = false;
        this.state.aborted = false;
        return new ProgressWaiter(this.state);
    }
}
