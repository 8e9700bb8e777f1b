package task;

/** What an edit task works on (a bitmap and its path, a file). */
public interface TaskInput {
}
