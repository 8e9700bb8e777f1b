package task;

/** Receives a task's result on the main thread. */
public interface ResultListener<R> {
    void onSuccess(R result);

    void onFailure();
}
