package com.lorbevel.browser.async;

/**
 * A unit of work run on a background thread by its callback, which signals the completion when done.
 */
public class Task<T> {

    private TaskCallback<T> callback;

    public Task<T> setCallback(TaskCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    public void execute() {
        final TaskCallback<T> taskCallback = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                taskCallback.run(new TaskCompletion<T>() {
                    @Override
                    public void complete() {
                    }
                });
            }
        }).start();
    }
}
