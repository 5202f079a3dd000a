package com.jalnetix.jalnetix.helpers;

import android.app.Activity;

/**
 * Base for work split between the UI thread and one new worker thread. It keeps a reference to the
 * activity until the task is dropped.
 */
public abstract class BackgroundTask {
    public Activity activity;

    public BackgroundTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * If called from the UI thread, runOnUiThread runs onPreExecute at once. From any other thread
     * it only queues it, so it may run after doInBackground has started.
     */
    public final void runPreExecute() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onPreExecute();
            }
        });
    }

    /* This runs on the UI-Thread before the background work starts */
    public abstract void onPreExecute();

    /* This is the code which runs in the background */
    public abstract void doInBackground();

    /* This is for once we're finished */
    public abstract void onPostExecute();

    public final void runInBackground() {
        /* Create and start a new thread */
        new Thread(new Runnable() {
            @Override
            public void run() {
                /* Run the code that should be executed in background */
                doInBackground();

                /* After we finished, do the code that should be executed on the
                UI-Thread after we finished in the background */
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute();
                    }
                });
            }
        }).start();
    }

    /**
     * Pre-execute is posted before the worker starts. That order holds only when execute is called
     * on the UI thread.
     */
    public void execute() {
        runPreExecute();
        runInBackground();
    }
}
