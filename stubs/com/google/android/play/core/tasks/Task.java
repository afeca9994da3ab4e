// Stand-in for Play Core's Task (com.google.android.play:core is not served here): a task that
// has already completed, with its result, and tells each listener so at once.
package com.google.android.play.core.tasks;

public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    /**
     * Always true here, whereas Play Core tasks can fail.
     */
    public boolean isSuccessful() {
        return true;
    }

    public T getResult() {
        return result;
    }

    public void addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
    }

    public interface OnCompleteListener<T> {
        void onComplete(Task<T> task);
    }
}
