package param;

/** The chosen background: its type (4 = a picture of its own size), size and place in the panel. */
public class BackgroundParam {
    private int type;
    private float width;
    private float height;
    private int position;
    private int titlePosition;

    public BackgroundParam() {
    }

    public BackgroundParam(int type, float width, float height, int position, int titlePosition) {
        this.type = type;
        this.width = width;
        this.height = height;
        this.position = position;
        this.titlePosition = titlePosition;
    }

    public int getType() {
        return type;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public int getPosition() {
        return position;
    }

    public int getTitlePosition() {
        return titlePosition;
    }
}
