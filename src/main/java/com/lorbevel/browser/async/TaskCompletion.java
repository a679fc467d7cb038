package com.lorbevel.browser.async;

/**
 * Signals that a Task's work is done.
 */
public interface TaskCompletion<T> {
    void complete();
}
