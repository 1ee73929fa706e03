package vim.lab.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import vim.lab.videocollage.R;

/**
 * Bitmap helpers for the editors, and the folders where the app keeps its work: collages and
 * videos in the app's folder on external storage, the video frames in the cache.
 */
public class ImageUtils {

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /** Decodes a photo, subsampled so that it is not much wider than the screen. */
    public static Bitmap loadBitmap(String path, Activity activity) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= getScreenWidth(activity)) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Blurs by shrinking to a sixteenth and smoothly scaling back to the screen width. */
    public static Bitmap blurBitmap(Bitmap bitmap, Context context, Activity activity) {
        int width = getScreenWidth(activity);
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 16),
                Math.max(1, bitmap.getHeight() / 16), true);
        return Bitmap.createScaledBitmap(small, width, height, true);
    }

    /** Scales to a panel thumbnail, 64dp on its longer side. */
    public static Bitmap createThumbnail(Bitmap bitmap, Context context) {
        float size = 64 * context.getResources().getDisplayMetrics().density;
        float scale = size / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** Scales art made for a screen designWidth pixels wide to this screen. */
    public static Bitmap scaleBitmap(Bitmap bitmap, Context context, int designWidth) {
        float scale = context.getResources().getDisplayMetrics().widthPixels / (float) designWidth;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** True when there is at least one result and every one is granted. */
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Draws a laid-out view, at its opacity, into a bitmap of its size. */
    public static Bitmap createBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.saveLayerAlpha(0, 0, view.getWidth(), view.getHeight(), Math.round(view.getAlpha() * 255));
        view.draw(canvas);
        canvas.restore();
        return bitmap;
    }

    /** Saves as PNG, keeping transparency, in the cache; returns the file's path. */
    public static String saveBitmap(Bitmap bitmap, String name, Context context) {
        File file = new File(context.getCacheDir(), name + ".png");
        write(bitmap, file, Bitmap.CompressFormat.PNG);
        return file.getAbsolutePath();
    }

    /** Saves the collage as a JPEG in getCollageDir, where My Work lists it. */
    public static void saveCollage(Activity activity, Bitmap bitmap) {
        write(bitmap, new File(getCollageDir(activity), "Collage_" + System.currentTimeMillis() + ".jpg"),
                Bitmap.CompressFormat.JPEG);
    }

    public static String getCollageDir(Context context) {
        return appDir(context, "Collages");
    }

    public static String getVideoDir(Context context) {
        return appDir(context, "Videos");
    }

    /** The number of videos already made. */
    public static int getVideoCount(Context context) {
        File[] files = new File(getVideoDir(context)).listFiles();
        int count = 0;
        for (File file : files) {
            if (file.getName().endsWith(".mp4")) {
                count++;
            }
        }
        return count;
    }

    /** Letterboxes the photo, centred on black, in a square the width of the screen. */
    public static Bitmap resizeToFit(Bitmap bitmap, Context context, Activity activity) {
        int size = getScreenWidth(activity);
        float scale = Math.min(size / (float) bitmap.getWidth(), size / (float) bitmap.getHeight());
        int width = Math.round(bitmap.getWidth() * scale), height = Math.round(bitmap.getHeight() * scale);
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.BLACK);
        int left = (size - width) / 2, top = (size - height) / 2;
        canvas.drawBitmap(bitmap, null, new Rect(left, top, left + width, top + height), null);
        return result;
    }

    /** Stretches an overlay to the square preview, the width of the screen. */
    public static Bitmap scaleToScreen(Bitmap bitmap, Context context) {
        int size = context.getResources().getDisplayMetrics().widthPixels;
        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }

    /** Draws the filter, the frame and the stickers (any may be null) over a copy of the image. */
    public static Bitmap mergeLayers(Bitmap image, Bitmap filter, Bitmap frame, Bitmap stickers) {
        Bitmap result = image.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Rect bounds = new Rect(0, 0, result.getWidth(), result.getHeight());
        for (Bitmap layer : new Bitmap[] {filter, frame, stickers}) {
            if (layer != null) {
                canvas.drawBitmap(layer, null, bounds, null);
            }
        }
        return result;
    }

    public static String getTempDir(Context context) {
        File dir = new File(context.getCacheDir(), "frames");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static void clearTempDir(Context context) {
        for (File file : new File(getTempDir(context)).listFiles()) {
            file.delete();
        }
    }

    /** Saves one video frame as IMG_<number>.jpg in getTempDir. */
    public static void saveTempImage(Bitmap bitmap, String number, Context context) {
        write(bitmap, new File(getTempDir(context), "IMG_" + number + ".jpg"), Bitmap.CompressFormat.JPEG);
    }

    private static String appDir(Context context, String name) {
        File dir = new File(new File(Environment.getExternalStorageDirectory(),
                context.getString(R.string.app_name)), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    private static void write(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
