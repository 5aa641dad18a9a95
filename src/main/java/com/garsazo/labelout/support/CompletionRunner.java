/*
 * Wraps an AsyncTask's computation as a Runnable body, so that the task's cleanup always comes
 * before its completion callback on the Swing side.
 */
package com.garsazo.labelout.support;

import javax.swing.SwingUtilities;

/**
 * Runs the worker's task, releases its thread reference and then
 * hands the callback to the event dispatch thread.
 */
final class CompletionRunner implements Runnable
{
    private final Runnable callback;
    private AsyncTask worker;

    CompletionRunner(AsyncTask theWorker, Runnable theCallback)
    {
        this.worker = theWorker;
        this.callback = theCallback;
    }

    public final void run()
    {
        try
        {
            worker.compute();
        }
        finally
        {
            worker.threadHolder.clearThread();
        }

        // Reached only if compute returns normally. An exception from compute propagates after the
        // finally block, so the callback is never queued.
        SwingUtilities.invokeLater(callback);
    }
}
