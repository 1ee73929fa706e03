/*
 * Holds only static fields, read and written directly by the screens, so a value set on one screen
 * stays until another clears or replaces it. FinalCollageActivity refills selectedPhotos or
 * imagePaths before opening an editor, GetMusicActivity sets musicFilePath and musicSelected, and
 * ReArrangePosActivity swaps photoItems in place. The int arrays are resource ids; tables that
 * belong together, such as layoutsN with layoutThumbsN, line up by index.
 */
package vim.lab.utils;

import android.Manifest;
import android.graphics.Color;

import java.util.ArrayList;

import vim.lab.videocollage.R;

/**
 * State shared by the screens (the photos picked, the text stickers, the music chosen) and the
 * resource tables that the editors list in their panels.
 */
public class CollageData {
    /**
     * With ImageUtils.verifyPermissions, a request for these counts as granted only when every one
     * of them is.
     */
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Twelve ARGB colours: nine platform constants, then three custom ones whose alpha byte FF
     * makes them opaque.
     */
    public static int[] colors = {Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE,
            Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.GRAY, 0xFFFF8800, 0xFF8800FF, 0xFF884400};

    public static String[] fontPaths = {"fonts/DejaVuSans.ttf", "fonts/DejaVuSerif.ttf",
            "fonts/DejaVuSansMono.ttf", "fonts/DejaVuSans-Bold.ttf", "fonts/DejaVuSerif-Italic.ttf"};

    public static ArrayList<StickerInfo> stickers = new ArrayList<StickerInfo>();
    /**
     * The collage editor's photo paths in tap order, refilled by FinalCollageActivity.
     */
    public static ArrayList<String> selectedPhotos = new ArrayList<String>();
    /**
     * The video editor's photo paths, refilled the same way.
     */
    public static ArrayList<String> imagePaths = new ArrayList<String>();
    /**
     * The slideshow photos with their decoded bitmaps; ReArrangePosActivity reorders this list in
     * place.
     */
    public static ArrayList<PhotoItem> photoItems = new ArrayList<PhotoItem>();
    /**
     * Set to true together with musicFilePath when GetMusicActivity picks a track.
     */
    public static boolean musicSelected;
    public static String musicFilePath;

    /**
     * One table per photo count from 2 to 8, each with two layout variants; layoutThumbsN gives
     * the preview at the same index.
     */
    public static int[] layouts2 = {R.layout.collage_2a, R.layout.collage_2b};
    public static int[] layouts3 = {R.layout.collage_3a, R.layout.collage_3b};
    public static int[] layouts4 = {R.layout.collage_4a, R.layout.collage_4b};
    public static int[] layouts5 = {R.layout.collage_5a, R.layout.collage_5b};
    public static int[] layouts6 = {R.layout.collage_6a, R.layout.collage_6b};
    public static int[] layouts7 = {R.layout.collage_7a, R.layout.collage_7b};
    public static int[] layouts8 = {R.layout.collage_8a, R.layout.collage_8b};
    public static int[] layoutThumbs2 = {R.drawable.thumb_2a, R.drawable.thumb_2b};
    public static int[] layoutThumbs3 = {R.drawable.thumb_3a, R.drawable.thumb_3b};
    public static int[] layoutThumbs4 = {R.drawable.thumb_4a, R.drawable.thumb_4b};
    public static int[] layoutThumbs5 = {R.drawable.thumb_5a, R.drawable.thumb_5b};
    public static int[] layoutThumbs6 = {R.drawable.thumb_6a, R.drawable.thumb_6b};
    public static int[] layoutThumbs7 = {R.drawable.thumb_7a, R.drawable.thumb_7b};
    public static int[] layoutThumbs8 = {R.drawable.thumb_8a, R.drawable.thumb_8b};

    /** In the order of PhotoCollageActivity.applyRatio: 1:1, 1:2, 2:1, 2:3, 3:2, 4:3, 3:4. */
    public static int[] ratioIcons = {R.drawable.ratio_1_1, R.drawable.ratio_1_2, R.drawable.ratio_2_1,
            R.drawable.ratio_2_3, R.drawable.ratio_3_2, R.drawable.ratio_4_3, R.drawable.ratio_3_4};
    /** Entry 0 opens the colour picker; the others are tiled patterns. */
    public static int[] backgrounds = {R.drawable.bg_color, R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3};
    /** Entry 0 is "no frame". */
    public static int[] frames = {R.drawable.frame_none, R.drawable.frame_1, R.drawable.frame_2, R.drawable.frame_3};

    /**
     * Six category icons, one for each of stickersCategory0 to stickersCategory5.
     */
    public static int[] stickerCategoryIcons = {R.drawable.cat_0, R.drawable.cat_1, R.drawable.cat_2,
            R.drawable.cat_3, R.drawable.cat_4, R.drawable.cat_5};
    public static int[] stickersCategory0 = {R.drawable.sticker_0a, R.drawable.sticker_0b};
    public static int[] stickersCategory1 = {R.drawable.sticker_1a, R.drawable.sticker_1b};
    public static int[] stickersCategory2 = {R.drawable.sticker_2a, R.drawable.sticker_2b};
    public static int[] stickersCategory3 = {R.drawable.sticker_3a, R.drawable.sticker_3b};
    public static int[] stickersCategory4 = {R.drawable.sticker_4a, R.drawable.sticker_4b};
    public static int[] stickersCategory5 = {R.drawable.sticker_5a, R.drawable.sticker_5b};

    /** The video editor's panels; entry 0 of frames and filters clears the overlay. */
    public static int[] frameIds = frames;
    public static int[] filterIds = {R.drawable.filter_none, R.drawable.filter_1, R.drawable.filter_2, R.drawable.filter_3};
    /**
     * The first sticker of each of the six categories, in category order.
     */
    public static int[] stickerIds = {R.drawable.sticker_0a, R.drawable.sticker_1a, R.drawable.sticker_2a,
            R.drawable.sticker_3a, R.drawable.sticker_4a, R.drawable.sticker_5a};
}
