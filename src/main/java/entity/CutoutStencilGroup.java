/*
 * Carries one cutout stencil group row; DownloadEntity's constructor fills the shared download
 * columns, and the public fields hold the group's own columns.
 */
package entity;

/**
 * A group of cutout stencils (table CutoutStencilGroup).
 */
public class CutoutStencilGroup extends DownloadEntity {
    public String storeImg;
    public boolean needPay;
    public int cutoutStencilType;
    public int position;
    public String bgColor;
    public String enName;

    public CutoutStencilGroup(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
