package callback;

/** Where the AI cutout screen finds what to do with its result. */
public class CutoutManager {
    private static final CutoutManager launcher = new CutoutManager();
    private final CutoutResultHandler resultHandler = new CutoutResultHandler();

    public static CutoutManager getLauncher() {
        return launcher;
    }

    public CutoutResultHandler getResultHandler() {
        return resultHandler;
    }
}
