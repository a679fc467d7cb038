package com.lorbevel.browser.async;

/**
 * The work of a Task; it calls complete() on the completion when done.
 */
public interface TaskCallback<T> {
    void run(TaskCompletion<T> completion);
}
