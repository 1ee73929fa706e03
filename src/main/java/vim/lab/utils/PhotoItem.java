package vim.lab.utils;

import android.graphics.Bitmap;

/**
 * One photo of the slideshow: the decoded preview and the file it came from.
 */
public class PhotoItem {
    public Bitmap bitmap;
    public String path;
}
