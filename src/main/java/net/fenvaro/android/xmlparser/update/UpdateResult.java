package net.fenvaro.android.xmlparser.update;

/** An update notice: its message, and the package the app moved to (empty when it stays). */
public class UpdateResult {
    private final String message;
    private final String newPackageName;

    public UpdateResult(String message, String newPackageName) {
        this.message = message;
        this.newPackageName = newPackageName;
    }

    public String getMessage() {
        return message;
    }

    public String getNewPackageName() {
        return newPackageName;
    }
}
