// Stand-in for Google Play services' Task (com.google.android.gms:play-services-tasks), served only
// as an AAR: a task that has already ended, either with a result or without one (cancelled).
package com.google.android.gms.tasks;

public class Task<TResult> {

    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        return result != null;
    }

    public TResult getResult() {
        return result;
    }
}
