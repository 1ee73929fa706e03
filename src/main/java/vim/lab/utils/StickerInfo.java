package vim.lab.utils;

/**
 * What TextActivity styled a text sticker with; tag matches the sticker view that shows it.
 */
public class StickerInfo {
    public int textColor;
    public String text;
    public int shadowColor;
    public float opacity;
    public float shadowDistance;
    public int styleIndex;
    public String tag;
}
