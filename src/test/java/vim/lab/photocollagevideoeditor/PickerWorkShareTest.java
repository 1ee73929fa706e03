/*
 * Exercises the photo picker FinalCollageActivity, the My Work list and ShareActivity under
 * Robolectric, building input files on the emulated external storage. pic() writes a red 40x30
 * image under a public directory, start() builds an activity and drains the main looper, tap()
 * clicks a list item with its adapter id, and click() returns the intent a button started, or
 * null. The picker's choices are read back from the static CollageData lists, which reset()
 * empties before and after each test.
 */
package vim.lab.photocollagevideoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.VideoView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import vim.lab.utils.CollageData;
import vim.lab.utils.ImageUtils;
import vim.lab.videocollage.R;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickerWorkShareTest {
    @Before @After
    public void reset() {
        CollageData.selectedPhotos.clear();
        CollageData.imagePaths.clear();
    }
    private static String pic(String dir, String name) throws Exception {
        File f = new File(Environment.getExternalStoragePublicDirectory(dir), name);
        // Creates sub-folders such as Camera under DCIM.
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Only a lowercase .png suffix gives PNG, so b.PNG is written as JPEG; the picker must
            // still list it, along with .jpg and .jpeg.
            b.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getAbsolutePath();
    }
    private static <T extends Activity> T start(Class<T> c, Intent i) {
        T a = Robolectric.buildActivity(c, i).setup().get();
        // Runs tasks the activity posted while starting before the test asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }
    private static View tap(Activity a, int listId, int i) {
        AbsListView l = a.findViewById(listId);
        View v = l.getChildAt(i);
        l.performItemClick(v, i, l.getItemIdAtPosition(i));
        return v;
    }
    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Null when the click started nothing, which the refusal test relies on.
        return shadowOf(a).getNextStartedActivity();
    }
    /** The picker lists DCIM and Pictures images, toggles selection on tap and hands them in tap order to both editors. */
    @Test
    public void pickerOpensEditorsWithSelectionInTapOrder() throws Exception {
        String a = pic(Environment.DIRECTORY_DCIM, "Camera/a.jpg");
        String b = pic(Environment.DIRECTORY_PICTURES, "b.PNG");
        String c = pic(Environment.DIRECTORY_PICTURES, "c.jpeg");
        // A non-image file must not be listed, leaving three entries.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "d.txt").createNewFile();
        FinalCollageActivity act = start(FinalCollageActivity.class, null);
        AbsListView grid = act.findViewById(R.id.grid_photos);
        assertEquals(3, grid.getCount());
        assertEquals(Arrays.asList(a, b, c), Arrays.asList(grid.getItemAtPosition(0), grid.getItemAtPosition(1), grid.getItemAtPosition(2)));
        assertNotNull(((BitmapDrawable) ((ImageView) grid.getChildAt(0)).getDrawable()).getBitmap());
        // Taps 2, 1, 0 select; a second tap on 1 clears it, so the selection is c then a, in tap
        // order with the cleared one removed.
        assertTrue(tap(act, R.id.grid_photos, 2).isActivated());
        assertTrue(tap(act, R.id.grid_photos, 1).isActivated());
        assertTrue(tap(act, R.id.grid_photos, 0).isActivated());
        assertFalse(tap(act, R.id.grid_photos, 1).isActivated());
        Intent i = click(act, R.id.btn_make_collage);
        assertEquals(PhotoCollageActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(Arrays.asList(c, a), CollageData.selectedPhotos);
        // The video button hands over the same selection through imagePaths.
        i = click(act, R.id.btn_make_video);
        assertEquals(VideoCollageActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(Arrays.asList(c, a), CollageData.imagePaths);
    }
    /** With none selected neither editor opens; nine are refused for the collage, eight are not. */
    @Test
    public void pickerRefusesNoneAndNineForCollage() throws Exception {
        for (int k = 0; k < 9; k++) pic(Environment.DIRECTORY_PICTURES, k + ".jpg");
        FinalCollageActivity act = start(FinalCollageActivity.class, null);
        assertNull(click(act, R.id.btn_make_collage));
        assertNull(click(act, R.id.btn_make_video));
        // One toast per refused button.
        assertEquals(2, ShadowToast.shownToastCount());
        for (int k = 0; k < 9; k++) tap(act, R.id.grid_photos, k);
        assertNull(click(act, R.id.btn_make_collage));
        assertEquals(3, ShadowToast.shownToastCount());
        // A refused nine-photo selection is not handed over at all.
        assertTrue(CollageData.selectedPhotos.isEmpty());
        // Clearing entry 4 leaves eight, which the collage accepts.
        tap(act, R.id.grid_photos, 4);
        assertNotNull(click(act, R.id.btn_make_collage));
        assertEquals(8, CollageData.selectedPhotos.size());
    }
    /** My Work starts empty, lists a saved collage and video on return, and a tap opens ShareActivity on the file. */
    @Test
    public void myWorkListsSavedWorkAndOpensShare() throws Exception {
        ActivityController<MyWorkActivity> ctl = Robolectric.buildActivity(MyWorkActivity.class).setup();
        MyWorkActivity act = ctl.get();
        AbsListView list = act.findViewById(R.id.lv_work);
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, act.findViewById(R.id.txt_empty).getVisibility());
        ImageUtils.saveCollage(act, Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        File video = new File(ImageUtils.getVideoDir(act), "VID_1.mp4");
        video.createNewFile();
        // A stop and restart cycle, so the screen must reload its list on return.
        ctl.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getCount());
        assertEquals(View.GONE, act.findViewById(R.id.txt_empty).getVisibility());
        // The collage directory holds only this save, which is listed before the video.
        String collage = new File(ImageUtils.getCollageDir(act)).listFiles()[0].getAbsolutePath();
        tap(act, R.id.lv_work, 0);
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(collage, i.getStringExtra("path"));
        tap(act, R.id.lv_work, 1);
        assertEquals(video.getAbsolutePath(), shadowOf(act).getNextStartedActivity().getStringExtra("path"));
    }
    /** ShareActivity shows a picture or plays a video and shares it with ACTION_SEND through a chooser. */
    @Test
    public void shareShowsAndSendsPictureAndVideo() throws Exception {
        // Only a Context is needed for the directories, so this Activity is built but not started.
        Activity any = Robolectric.buildActivity(Activity.class).get();
        ImageUtils.saveCollage(any, Bitmap.createBitmap(50, 20, Bitmap.Config.ARGB_8888));
        String pic = new File(ImageUtils.getCollageDir(any)).listFiles()[0].getAbsolutePath();
        String vid = ImageUtils.getVideoDir(any) + "/VID_1.mp4";
        new File(vid).createNewFile();
        for (String p : new String[] {pic, vid}) {
            // Reference comparison works because p comes from the array that holds vid itself.
            boolean isVid = p == vid;
            ShareActivity act = start(ShareActivity.class, new Intent().putExtra("path", p));
            ImageView img = act.findViewById(R.id.img_share);
            VideoView vv = act.findViewById(R.id.video_view);
            assertEquals(isVid, img.getVisibility() == View.GONE);
            assertEquals(isVid, vv.getVisibility() == View.VISIBLE);
            if (isVid) {
                ShadowVideoView s = shadowOf(vv);
                assertEquals(vid, s.getVideoPath());
                // The video must be playing, not only loaded.
                assertEquals(ShadowVideoView.START, s.getCurrentVideoState());
            } else {
                assertEquals(50, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
            }
            Intent ch = click(act, R.id.btn_share);
            assertEquals(Intent.ACTION_CHOOSER, ch.getAction());
            Intent send = ch.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(isVid ? "video/*" : "image/*", send.getType());
            android.net.Uri u = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The shared URI must point at the file by name; the URI text serves as the failure
            // message.
            assertTrue(u.toString(), u.getPath().endsWith(new File(p).getName()));
        }
    }
}
