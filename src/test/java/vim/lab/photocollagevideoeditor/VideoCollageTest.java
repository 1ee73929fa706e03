/*
 * Drives VideoCollageActivity under Robolectric and checks what it shows and builds, using the
 * static CollageData lists and PlayerHolder as shared state. setUp first clears that state through
 * reset and then adds three solid red, green and blue JPEGs, and reset runs again after each test.
 * start() builds the activity, and the helpers tap views, advance the paused main looper's clock
 * and read the preview bitmap, text colors or command arrays. The tests cover the slideshow
 * timing, the time, filter, frame and sticker panels, the music and rearrange screens, the
 * rendered frames and the ad and back flows.
 */
package vim.lab.photocollagevideoeditor;

import static android.graphics.Color.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.*;
import android.view.*;
import android.widget.*;
import java.io.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import vim.lab.utils.*;
import vim.lab.videocollage.R;

/**
 * Native graphics mode makes real pixels get drawn, so the getPixel and sameAs checks compare
 * actual rendered colors.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "vim.lab.photocollagevideoeditor.VideoCollageActivity")
public class VideoCollageTest {
    /**
     * The controller is kept so that tests can pause and resume the same activity after a child
     * activity finishes.
     */
    ActivityController<VideoCollageActivity> c;
    /**
     * Set by start(); v, shown, n and the other helpers read it, so a test must call start()
     * before using them.
     */
    VideoCollageActivity a;

    @Before
    public void setUp() throws Exception {
        reset();
        // Running AsyncTask work inline on the calling thread makes photo loading finish inside
        // start(); the first test replaces this with a queue.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The color int goes into the file name, so RED (-65536) gives "p-65536.jpg"; the red,
        // green, blue order is what the slideshow and render tests compare against.
        for (int color : new int[] {RED, GREEN, BLUE}) CollageData.imagePaths.add(jpeg("p" + color + ".jpg", color));
    }

    @After
    public void reset() {
        CollageData.imagePaths.clear();
        CollageData.photoItems.clear();
        CollageData.stickers.clear();
        CollageData.selectedPhotos.clear();
        CollageData.musicSelected = false;
        CollageData.musicFilePath = null;
        // Drops the shared player reference, so a later test can't see the previous test's player.
        PlayerHolder.getInstance().mediaPlayer = null;
    }

    static String jpeg(String name, int color) throws IOException {
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // A solid color keeps any pixel recognisable after JPEG loss and scaling, which is what
        // near() relies on.
        b.eraseColor(color);
        try (OutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, o);
        }
        return f.getPath();
    }

    VideoCollageActivity start() {
        c = Robolectric.buildActivity(VideoCollageActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoCollageActivity.class)).setup();
        // Lets work that was posted while the activity was being set up run before the test
        // inspects it.
        idle(50);
        return a = c.get();
    }

    static void idle(long ms) {
        // idleFor moves the paused looper's clock forward and runs each task that falls due in
        // that span; this is how the slideshow timers are stepped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    <T extends View> T v(int id) {
        return a.findViewById(id);
    }

    void tap(int id) {
        v(id).performClick();
        // The idle lets handlers posted by the click run before the next assertion.
        idle(50);
    }

    Bitmap shown() {
        // Assumes the preview holds a BitmapDrawable; any other drawable makes the cast throw.
        return ((BitmapDrawable) this.<ImageView>v(R.id.img_preview).getDrawable()).getBitmap();
    }

    static boolean near(int p, int q) {
        // Alpha is ignored and the absolute channel differences are summed; for example, a decoded
        // red of (250,3,2) against (255,0,0) gives 5+3+2=10, which is under 30, so the two count
        // as near.
        return Math.abs(red(p) - red(q)) + Math.abs(green(p) - green(q)) + Math.abs(blue(p) - blue(q)) < 30;
    }

    int color(int id) {
        return this.<TextView>v(id).getCurrentTextColor();
    }

    int icon() {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so the icon can
        // be compared with R.drawable.play or pause.
        return shadowOf(this.<ImageView>v(R.id.btn_play_pause).getDrawable()).getCreatedFromResId();
    }

    String n() {
        // Element 2 of the built command is the framerate value, for example "1/2" for the default
        // 2 seconds.
        return a.buildCommand("in", "out")[2];
    }

    /** Opening: first photo shown under the progress dialog, then every photo loaded in order. */
    @Test
    public void opensWithFirstPhotoThenLoadsAllInOrder() {
        List<Runnable> queued = new ArrayList<>();
        // Queued tasks don't run, so the progress dialog stays up and photoItems stays empty until
        // the queue is run by hand.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        start();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(near(RED, shown().getPixel(160, 160)));
        assertTrue(CollageData.photoItems.isEmpty());
        // Running the queued tasks finishes loading, and the idle that follows lets the dialog's
        // dismissal take effect.
        queued.forEach(Runnable::run);
        idle(50);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        int[] colors = {RED, GREEN, BLUE};
        for (int i = 0; i < 3; i++) {
            assertEquals(CollageData.imagePaths.get(i), CollageData.photoItems.get(i).path);
            // The pixel at (160,160) only exists because loaded bitmaps are larger than the
            // 40-pixel sources.
            assertTrue(near(colors[i], CollageData.photoItems.get(i).bitmap.getPixel(160, 160)));
        }
    }

    /** Play steps every N seconds, pause keeps the place, and the last photo wraps to the first. */
    @Test
    public void playStepsPauseKeepsPlaceAndWraps() {
        start();
        List<PhotoItem> p = CollageData.photoItems;
        tap(R.id.btn_play_pause);
        // With the default 2 s interval, at 1900 ms the first photo is still shown, and by 2200 ms
        // the second one is.
        idle(1900);
        assertTrue(near(RED, shown().getPixel(160, 160)));
        idle(300);
        assertSame(p.get(1).bitmap, shown());
        assertEquals(R.drawable.pause, icon());
        tap(R.id.btn_play_pause);
        assertEquals(R.drawable.play, icon());
        // Paused for 5000 ms, the slideshow doesn't advance.
        idle(5000);
        assertSame(p.get(1).bitmap, shown());
        tap(R.id.btn_play_pause);
        // Once resumed, 2200 ms steps to the third photo, and the next 2200 ms wraps back to index
        // 0.
        idle(2200);
        assertSame(p.get(2).bitmap, shown());
        idle(2200);
        assertSame(p.get(0).bitmap, shown());
    }

    /** Time panel: presets mark the choice; Manual 1-4 marks a preset, 5-10 goes to the extra label. */
    @Test
    public void timePresetsAndManualValues() {
        start();
        tap(R.id.btn_time_slote);
        assertEquals(View.VISIBLE, v(R.id.include_time).getVisibility());
        tap(R.id.txt_3);
        assertEquals(View.GONE, v(R.id.include_time).getVisibility());
        assertEquals("1/3", n());
        // The selected preset text turns white and the others return to #242424.
        assertEquals(WHITE, color(R.id.txt_3));
        assertEquals(parseColor("#242424"), color(R.id.txt_2));
        manual("1");
        assertEquals("1/1", n());
        assertEquals(WHITE, color(R.id.txt_1));
        // Values above 4 have no preset, so 7 appears in the extra label, which becomes visible.
        manual("7");
        assertEquals("7", this.<TextView>v(R.id.txt_extra).getText().toString());
        assertEquals(View.VISIBLE, v(R.id.ll_extra_time).getVisibility());
        tap(R.id.txt_4);
        // Tapping the extra label after another preset selects its stored value 7 again.
        tap(R.id.txt_extra);
        assertEquals("1/7", n());
        assertEquals(WHITE, color(R.id.txt_extra));
        assertEquals(parseColor("#242424"), color(R.id.txt_4));
    }

    void manual(String value) {
        tap(R.id.txt_manual);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edt_txt_new_playlist)).setText(value);
        d.findViewById(R.id.txt_new_playlist_create).performClick();
        // The dialog closes even when the value is refused, as the "" and "11" calls in the next
        // test show.
        assertFalse(d.isShowing());
    }

    /** The time dialog refuses an empty value and one above 10 with a message; 10 is taken. */
    @Test
    public void timeDialogRefusesEmptyAndAboveTen() {
        start();
        manual("");
        assertEquals("Enter Some value less than 10", ShadowToast.getTextOfLatestToast());
        manual("11");
        // Both refused values show a toast, so the count is 2 and the interval stays at the
        // default 2 s.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("1/2", n());
        manual("10");
        // No new toast appears, so 10 is accepted.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("1/10", n());
    }

    /** Effects and frames list their thumbnails; an entry lays its overlay, entry 0 clears it. */
    @Test
    public void effectsAndFramesLayAndClearOverlay() {
        start();
        int[][] ids = {CollageData.filterIds, CollageData.frameIds};
        // Each row holds the tool button, the panel include, the thumbnail container and the
        // overlay ImageView, so the loop runs the same checks for effects and then for frames.
        int[][] views = {{R.id.btn_effects, R.id.include_filters, R.id.ll_filters, R.id.img_overlay}, {R.id.btn_frames, R.id.include_frames, R.id.ll_frames, R.id.img_frame}};
        for (int k = 0; k < 2; k++) {
            int[] w = views[k];
            tap(w[0]);
            assertEquals(View.VISIBLE, v(w[1]).getVisibility());
            ViewGroup panel = v(w[2]);
            assertEquals(ids[k].length, panel.getChildCount());
            for (int i = 0; i < ids[k].length; i++)
                assertEquals(ids[k][i], shadowOf(((ImageView) panel.getChildAt(i).findViewById(R.id.img_frame)).getDrawable()).getCreatedFromResId());
            panel.getChildAt(2).performClick();
            assertEquals(View.GONE, v(w[1]).getVisibility());
            Bitmap shown = ((BitmapDrawable) this.<ImageView>v(w[3]).getDrawable()).getBitmap();
            // The overlay must equal the resource scaled by ImageUtils.scaleToScreen, compared
            // pixel by pixel with sameAs.
            assertTrue(shown.sameAs(ImageUtils.scaleToScreen(BitmapFactory.decodeResource(a.getResources(), ids[k][2]), a)));
            panel.getChildAt(0).performClick();
            assertNull(this.<ImageView>v(w[3]).getDrawable());
        }
    }

    static void touch(View s, int action, float x, float y) {
        // Both the down time and the event time are 0 and the meta state is 0; the events are not
        // recycled.
        s.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle(10);
    }

    /** Stickers: an icon adds one; touch selects and brings to front, a tap after the preview's brings the top one back in edit, the handle deletes; a text saved again under its tag replaces the shown one. */
    @Test
    public void stickersAndTexts() throws Exception {
        start();
        tap(R.id.btn_stickers);
        ViewGroup panel = v(R.id.ll_scroll_sticker_category), layer = v(R.id.fl_stickerview);
        assertEquals(CollageData.stickerIds.length, panel.getChildCount());
        // Picking a sticker hides the panel, so the second pick below adds a second sticker to the
        // layer.
        panel.getChildAt(0).performClick();
        assertEquals(View.GONE, v(R.id.include_stickers).getVisibility());
        panel.getChildAt(1).performClick();
        idle(50);
        View s0 = layer.getChildAt(0);
        assertEquals(2, layer.getChildCount());
        touch(s0, MotionEvent.ACTION_DOWN, 160, 160);
        touch(s0, MotionEvent.ACTION_UP, 160, 160);
        // After the touch, s0 moves to the last child index, which is drawn on top.
        assertSame(s0, layer.getChildAt(1));
        tap(R.id.fl_main);
        // After the tap on the preview, touching s0 again selects it for editing, and a touch at
        // (96,96) on the layer hits its delete handle and removes it.
        touch(s0, MotionEvent.ACTION_DOWN, 160, 160);
        touch(s0, MotionEvent.ACTION_UP, 160, 160);
        touch(layer, MotionEvent.ACTION_DOWN, 96, 96);
        assertEquals(1, layer.getChildCount());
        assertEquals(-1, layer.indexOfChild(s0));
        String img = jpeg("t.png", YELLOW);
        // Three saves under the same tag "T5" leave the count at 2 (the remaining sticker plus one
        // text), so each save replaces the previous text.
        for (int i = 0; i < 3; i++) {
            tap(R.id.btn_texts);
            ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(TextActivity.class.getName(), r.intent.getComponent().getClassName());
            assertEquals(2, r.requestCode);
            shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("isSave", true).putExtra("ImagePath", img).putExtra("tag", "T5"));
            assertEquals(2, layer.getChildCount());
            assertEquals("T5", layer.getChildAt(1).getTag());
        }
    }

    static String song() throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // notes.txt is not audio, so the music list shows only song.mp3.
        Files.write(new File(dir, "notes.txt").toPath(), new byte[8]);
        File f = new File(dir, "song.mp3");
        Files.write(f.toPath(), new byte[8]);
        // Registering a 60 s duration for this data source lets ShadowMediaPlayer prepare and play
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return f.getPath();
    }

    /** Music: the list shows the audio files, a tap picks one; play plays it and pause keeps its place. */
    @Test
    public void musicPickedPlaysAndPauseKeepsPosition() throws Exception {
        String song = song();
        start();
        tap(R.id.btn_music);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(GetMusicActivity.class.getName(), i.getComponent().getClassName());
        GetMusicActivity m = Robolectric.buildActivity(GetMusicActivity.class, i).setup().get();
        ListView list = m.findViewById(R.id.lv_music);
        assertEquals(1, list.getCount());
        assertEquals("song.mp3", list.getItemAtPosition(0));
        list.performItemClick(null, 0, 0);
        assertTrue(m.isFinishing());
        // The test cycles pause and resume before playing, so the chosen music is applied when the
        // editor is returned to.
        c.pause().resume();
        tap(R.id.btn_play_pause);
        MediaPlayer mp = PlayerHolder.getInstance().mediaPlayer;
        assertTrue(mp.isPlaying());
        assertEquals(DataSource.toDataSource(song), shadowOf(mp).getDataSource());
        idle(1500);
        tap(R.id.btn_play_pause);
        assertFalse(mp.isPlaying());
        int at = mp.getCurrentPosition();
        // Playback advanced with the 1500 ms of looper time.
        assertTrue(at >= 1500);
        tap(R.id.btn_play_pause);
        assertTrue(mp.isPlaying());
        // Resuming continues within 60 ms of the paused position.
        assertEquals(at, mp.getCurrentPosition(), 60);
        // Element 6 of the audio command is the music path; with no music it is null, as the
        // assertion at the end of doneMergesLayersAndBuildsCommands shows.
        assertEquals(song, a.buildAudioCommand("in", "out")[6]);
    }

    /** Photos: tapping two swaps them; the slideshow and the render follow the new order. */
    @Test
    public void rearrangeSwapsForSlideshowAndRender() {
        start();
        tap(R.id.btn_add_photos);
        Intent i = shadowOf(a).getNextStartedActivity();
        ReArrangePosActivity r = Robolectric.buildActivity(ReArrangePosActivity.class, i).setup().get();
        GridView grid = r.findViewById(R.id.grid_rearrange);
        assertEquals(3, grid.getCount());
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        r.findViewById(R.id.btn_rearrange_done).performClick();
        assertTrue(r.isFinishing());
        assertEquals(CollageData.imagePaths.get(1), CollageData.photoItems.get(0).path);
        assertEquals(CollageData.imagePaths.get(0), CollageData.photoItems.get(1).path);
        c.pause().resume();
        tap(R.id.btn_play_pause);
        // After the swap, green comes first; steps at 2, 4 and 6 s bring the index to 3 mod 3 = 0,
        // so green is shown again.
        idle(6600);
        assertTrue(near(GREEN, shown().getPixel(160, 160)));
        tap(R.id.btn_play_pause);
        tap(R.id.btn_done);
        assertTrue(near(GREEN, frame(0).getPixel(160, 160)));
        assertTrue(near(RED, frame(1).getPixel(160, 160)));
    }

    Bitmap frame(int i) {
        return BitmapFactory.decodeFile(ImageUtils.getTempDir(a) + String.format("/IMG_%03d.jpg", i));
    }

    /** Done: each photo merged with filter, frame and stickers into IMG_nnn.jpg; the commands. */
    @Test
    public void doneMergesLayersAndBuildsCommands() {
        start();
        // Filter 1, frame 1 and sticker 0 are picked without opening their panels.
        this.<ViewGroup>v(R.id.ll_filters).getChildAt(1).performClick();
        this.<ViewGroup>v(R.id.ll_frames).getChildAt(1).performClick();
        this.<ViewGroup>v(R.id.ll_scroll_sticker_category).getChildAt(0).performClick();
        idle(50);
        tap(R.id.btn_done);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The temp directory must hold exactly one frame per photo.
        assertEquals(new TreeSet<>(Arrays.asList("IMG_000.jpg", "IMG_001.jpg", "IMG_002.jpg")), new TreeSet<>(Arrays.asList(new File(ImageUtils.getTempDir(a)).list())));
        Bitmap seen = ImageUtils.createBitmap(v(R.id.fl_main)), f0 = frame(0);
        for (int[] p : new int[][] {{5, 5}, {60, 160}, {160, 160}})
            assertTrue(near(seen.getPixel(p[0], p[1]), f0.getPixel(p[0], p[1])));
        // Frame 1 differs at this point, so the underlying photo still shows through there.
        assertFalse(near(f0.getPixel(60, 160), frame(1).getPixel(60, 160)));
        String ff = "/data/data/vim.lab.videocollage/ffmpeg";
        assertEquals(Arrays.asList(ff, "-framerate", "1/2", "-i", "in", "out"), Arrays.asList(a.buildCommand("in", "out")));
        assertEquals(Arrays.asList(ff, "-framerate", "1/2", "-i", "in", "-i", null, "-c:v", "libx264", "-pix_fmt", "yuv420p", "-r", "30", "-vf", "scale=320:320", "-strict", "-2", "-shortest", "out"), Arrays.asList(a.buildAudioCommand("in", "out")));
    }

    /** Every third tool tap reaches the same panel via the ad helper; back confirms and stops music, the button closes. */
    @Test
    public void adEveryThirdTapAndBack() throws Exception {
        String song = song();
        start();
        for (int k = 0; k < 3; k++) {
            tap(R.id.btn_effects);
            // The first tap opens the panel and the second closes it; the third goes through the
            // ad helper and still reaches the open panel.
            assertEquals(k == 1 ? View.GONE : View.VISIBLE, v(R.id.include_filters).getVisibility());
        }
        CollageData.musicFilePath = song;
        CollageData.musicSelected = true;
        // Music is set directly and applied by the pause and resume cycle.
        c.pause().resume();
        tap(R.id.btn_play_pause);
        MediaPlayer mp = PlayerHolder.getInstance().mediaPlayer;
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        assertTrue(mp.isPlaying());
        // Confirming finishes the activity and releases the player: the holder is cleared and the
        // shadow player reaches the END state.
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        assertNull(PlayerHolder.getInstance().mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
        start();
        Dialog last = ShadowDialog.getLatestDialog();
        tap(R.id.btn_video_maker_back);
        assertTrue(a.isFinishing());
        // The back button closes the editor without opening a new dialog.
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    void confirm(int button) {
        // onBackPressed shows the confirmation dialog; the cast below assumes it is a
        // support-library AlertDialog.
        a.onBackPressed();
        idle(50);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle(50);
    }
}
