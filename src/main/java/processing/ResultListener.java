package processing;

/** Receives a task's result (a buffer, a saved history, restored params) on the main thread. */
public interface ResultListener {
    void setResult(Object result);
}
