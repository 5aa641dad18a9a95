/*
 * Runnable tied to one AsyncTask; its run method returns immediately without touching the task.
 */
package com.garsazo.labelout.support;

final class TaskRunner implements Runnable {

    TaskRunner(AsyncTask asyncTask) {

        task = asyncTask;

    }

    @Override
    final public void run() {

    }

    private AsyncTask task;

}
