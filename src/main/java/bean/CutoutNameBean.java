package bean;

/**
 * One header of the cutout shop: the string resource of its name.
 */
public class CutoutNameBean {
    private int nameRes;

    public int getNameRes() {
        return nameRes;
    }

    public void setNameRes(int nameRes) {
        this.nameRes = nameRes;
    }
}
