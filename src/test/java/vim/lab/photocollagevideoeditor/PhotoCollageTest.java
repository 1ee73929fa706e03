/*
 * Drives the collage editor end to end under Robolectric with native graphics: open(n) writes n
 * solid-colour PNGs to the public Pictures folder, taps them in order in FinalCollageActivity and
 * builds PhotoCollageActivity from the intent the picker started, so slot k should show col(k +
 * 1). Tests then act only through clicks, item clicks and synthetic touches, and read results from
 * views, drawables, rendered bitmaps, saved files and the static CollageData lists. Those lists
 * outlive each activity, and idle() lets posted main-looper work run after each click.
 */
package vim.lab.photocollagevideoeditor;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import java.io.*;
import java.time.Duration;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import vim.lab.utils.*;
import vim.lab.videocollage.R;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static vim.lab.videocollage.R.id.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCollageTest {
  /**
   * Slot ids in order: P[k] should hold photo k + 1, and slots past the photo count should not
   * exist.
   */
  static final int[] P = {photo_1, photo_2, photo_3, photo_4, photo_5, photo_6, photo_7, photo_8};
  int w;

  /**
   * Runs both before and after each test so lists left by a failed test cannot reach the next; w,
   * the screen width in pixels, is what every size check scales from.
   */
  @Before @After public void reset() {
    CollageData.selectedPhotos.clear();
    CollageData.stickers.clear();
    w = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
  }

  /**
   * A distinct opaque colour per photo number, within 0..255 for k up to 8: col(1) is rgb(30, 225,
   * 90), col(8) is rgb(240, 15, 90).
   */
  static int col(int k) { return Color.rgb(30 * k, 255 - 30 * k, 90); }

  /**
   * Runs main-looper tasks due within the next 50 ms of simulated time.
   */
  static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); }

  static <T extends View> T v(Activity a, int id) { return a.findViewById(id); }

  /**
   * Reads the drawable's own bitmap at (0,0), so the check holds however the view scales or pans
   * it; the view must be an ImageView showing a BitmapDrawable.
   */
  static int px(Activity a, int id) { return ((BitmapDrawable) ((ImageView) v(a, id)).getDrawable()).getBitmap().getPixel(0, 0); }

  static Bitmap res(int id) { return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), id); }

  /**
   * Opens a panel with its button, then taps child i of the list it shows, idling after each so
   * the panel and the choice take effect.
   */
  static void pick(Activity a, int btn, int list, int i) {
    v(a, btn).performClick();
    idle();
    ((ViewGroup) v(a, list)).getChildAt(i).performClick();
    idle();
  }

  static void sticker(Activity a, int i) {
    v(a, btn_sticker).performClick();
    idle();
    GridView g = v(a, grid_sticker);
    g.performItemClick(g.getChildAt(i), i, i);
    idle();
  }

  /** Writes n pictures, picks them in the picker and opens the editor it starts. */
  static PhotoCollageActivity open(int n) throws Exception {
    for (int k = 1; k <= n; k++) {
      // PNG is lossless, which is why slot pixels can be compared to col(k) for exact equality.
      Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
      b.eraseColor(col(k));
      try (OutputStream o = new FileOutputStream(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "p" + k + ".png"))) {
        b.compress(Bitmap.CompressFormat.PNG, 100, o);
      }
    }
    Activity p = Robolectric.buildActivity(FinalCollageActivity.class).setup().get();
    GridView g = v(p, grid_photos);
    // Taps in order 0..n-1, which the picker keeps, so photo k + 1 goes to slot k; each tap passes
    // an item view made by the adapter.
    for (int k = 0; k < n; k++) g.performItemClick(g.getAdapter().getView(k, null, g), k, k);
    v(p, btn_make_collage).performClick();
    // Building the editor from the intent the picker actually started carries its extras over.
    PhotoCollageActivity a = Robolectric.buildActivity(PhotoCollageActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
    idle();
    return a;
  }

  /**
   * p holds x,y pairs, one pointer per pair with ids 0..n-1; action is a raw MotionEvent code,
   * here 0 down, 1 up, 2 move, 261 a second pointer going down (5 with index 1 shifted left by 8)
   * and 6 a pointer going up. Returns what dispatch reports.
   */
  static boolean touch(View v, int action, float... p) {
    int n = p.length / 2;
    MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
    MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
    for (int i = 0; i < n; i++) {
      pp[i] = new MotionEvent.PointerProperties();
      pp[i].id = i;
      pc[i] = new MotionEvent.PointerCoords();
      pc[i].x = p[2 * i];
      pc[i].y = p[2 * i + 1];
    }
    // Both event times are 0 and both precisions 1; meta and button state, device, edge flags,
    // source and flags are all 0.
    return v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
  }

  /** Each count opens its layout with the photos in slots photo_1..photo_n; one photo gets the blurred copy and no layouts button. */
  @Test public void opensEachCountWithPhotosInSlots() throws Exception {
    for (int n = 1; n <= 8; n++) {
      PhotoCollageActivity a = open(n);
      for (int k = 0; k < 8; k++) {
        if (k < n) assertEquals(col(k + 1), px(a, P[k]));
        else assertNull(v(a, P[k]));
      }
      // A single photo has no other layout to offer, so its button is hidden.
      assertEquals(n == 1 ? GONE : VISIBLE, v(a, btn_layouts).getVisibility());
      // Blurring a uniform colour leaves it unchanged, so a pixel inside the blurred copy must
      // still equal col(1).
      if (n == 1) assertEquals(col(1), ((BitmapDrawable) ((ImageView) v(a, photo_blur_bg)).getDrawable()).getBitmap().getPixel(9, 9));
      else assertNull(v(a, photo_blur_bg));
    }
  }

  /** Dragging pans a photo; pinching and turning two fingers zooms and rotates it. */
  @Test public void photoGestures() throws Exception {
    ImageView p = v(open(1), photo_1);
    // Moving one finger from (10,10) to (40,50) should pan by (30,40) and leave the scale at 1.
    touch(p, 0, 10, 10);
    touch(p, 2, 40, 50);
    touch(p, 1, 40, 50);
    float[] m = new float[9];
    p.getImageMatrix().getValues(m);
    // Matrix values in order: scale x, skew x, translate x, skew y, scale y, translate y, then the
    // perspective row.
    assertArrayEquals(new float[] {1, 0, 30, 0, 1, 40, 0, 0, 1}, m, 1e-3f);
    touch(p, 0, 100, 100);
    // Second finger at (200,100), 100 px right of the first; moving it to (100,250) turns that
    // vector into (0,150), so the photo must zoom by 150 / 100 = 1.5 and turn 90 degrees.
    touch(p, 261, 100, 100, 200, 100);
    touch(p, 2, 100, 100, 100, 250);
    touch(p, 6, 100, 100, 100, 250);
    p.getImageMatrix().getValues(m);
    // For scale s and angle a, m[0] = s cos a and m[3] = s sin a, so their hypotenuse gives s and
    // their atan2 gives a.
    assertEquals(1.5, Math.hypot(m[0], m[3]), 1e-3);
    assertEquals(90, Math.toDegrees(Math.atan2(m[3], m[0])), 1e-3);
  }

  /** The layouts panel lists this count's thumbnails; a tap inflates that layout with the same photos, ratio, background and frame. */
  @Test public void layoutSwitchKeepsChoices() throws Exception {
    PhotoCollageActivity a = open(3);
    v(a, btn_layouts).performClick();
    assertEquals(VISIBLE, v(a, include_layouts).getVisibility());
    ViewGroup l = v(a, ll_layouts);
    // Three photos offer two layouts, matched to thumb_3a and thumb_3b in that order.
    assertEquals(2, l.getChildCount());
    int[] t = {R.drawable.thumb_3a, R.drawable.thumb_3b};
    for (int i = 0; i < 2; i++) assertTrue(((BitmapDrawable) ((ImageView) l.getChildAt(i).findViewById(img_layout)).getDrawable()).getBitmap().sameAs(res(t[i])));
    // Ratio entry 2 is 2:1, and the background and frame are the first entries after the defaults;
    // all must survive the switch to layout 1.
    pick(a, btn_ratio, ll_ratios, 2);
    pick(a, btn_bgs, ll_backgrounds, 1);
    pick(a, btn_frames, ll_frames, 1);
    pick(a, btn_layouts, ll_layouts, 1);
    assertEquals(LinearLayout.VERTICAL, ((LinearLayout) v(a, photo_1).getParent()).getOrientation());
    for (int k = 0; k < 3; k++) assertEquals(col(k + 1), px(a, P[k]));
    View m = v(a, rl_main);
    // 2:1 at screen width with integer division: w = 1080 gives 1080x540.
    assertEquals(w + "x" + w / 2, m.getWidth() + "x" + m.getHeight());
    assertEquals(Shader.TileMode.REPEAT, ((BitmapDrawable) m.getBackground()).getTileModeX());
    Bitmap f = ((BitmapDrawable) ((ImageView) v(a, photo_frame)).getDrawable()).getBitmap();
    assertEquals(w + "x" + w / 2, f.getWidth() + "x" + f.getHeight());
  }

  /** Background 0 opens the colour picker whose OK colours the collage; another entry tiles its pattern behind the photos. */
  @Test public void backgrounds() throws Exception {
    PhotoCollageActivity a = open(2);
    pick(a, btn_bgs, ll_backgrounds, 0);
    AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
    // A touch far past the right edge at the top of the saturation and brightness square; the test
    // expects OK to give pure red.
    touch(d.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri), 0, 9999, 0);
    d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    View m = v(a, rl_main);
    assertEquals(Color.RED, ImageUtils.createBitmap(m).getPixel(0, 0));
    pick(a, btn_bgs, ll_backgrounds, 2);
    // Entry 2 tiles its pattern from the corner, so the rendered top-left pixel is the pattern's
    // own top-left pixel.
    assertEquals(res(R.drawable.bg_2).getPixel(0, 0), ImageUtils.createBitmap(m).getPixel(0, 0));
    assertEquals(Shader.TileMode.REPEAT, ((BitmapDrawable) m.getBackground()).getTileModeY());
  }

  /** The seven ratios size the collage area 1:1, 1:2, 2:1, 2:3, 3:2, 4:3 and 3:4 of the screen width. */
  @Test public void ratios() throws Exception {
    PhotoCollageActivity a = open(2);
    // Width and height pairs for ratio entries 0..6: 1:1, 1:2, 2:1, 2:3, 3:2, 4:3, 3:4; with w =
    // 1080, entry 3 gives 720x1080. i % 7 runs 1..6 then 0, so the square is checked after the
    // others.
    int[] s = {w, w, w / 2, w, w, w / 2, w * 2 / 3, w, w, w * 2 / 3, w, w * 3 / 4, w * 3 / 4, w};
    for (int i = 1; i <= 7; i++) {
      pick(a, btn_ratio, ll_ratios, i % 7);
      View m = v(a, rl_main);
      assertEquals(s[i % 7 * 2] + "x" + s[i % 7 * 2 + 1], m.getWidth() + "x" + m.getHeight());
    }
  }

  /** The border bar sets the padding around the photos only when released. */
  @Test public void borderOnRelease() throws Exception {
    PhotoCollageActivity a = open(2);
    v(a, btn_setting).performClick();
    idle();
    SeekBar s = v(a, seekbar_size);
    View c = v(a, rl_collage);
    // Press and move at the bar's middle: the padding must still be 0 until the finger lifts.
    touch(s, 0, s.getWidth() / 2, 5);
    touch(s, 2, s.getWidth() / 2, 5);
    assertEquals(0, c.getPaddingLeft());
    touch(s, 1, s.getWidth() / 2, 5);
    int p = s.getProgress();
    // Progress above 10 makes sure the padding check sees a real change.
    assertTrue(p > 10);
    assertEquals(p + "," + p + "," + p + "," + p, c.getPaddingLeft() + "," + c.getPaddingTop() + "," + c.getPaddingRight() + "," + c.getPaddingBottom());
    assertEquals(GONE, v(a, include_size_settings).getVisibility());
  }

  /** A frame lies over the collage at its size and follows ratio changes; frame 0 removes it. */
  @Test public void frames() throws Exception {
    PhotoCollageActivity a = open(2);
    pick(a, btn_frames, ll_frames, 1);
    ImageView f = v(a, photo_frame);
    View m = v(a, rl_main);
    assertEquals(m.getWidth() + "x" + m.getHeight(), f.getWidth() + "x" + f.getHeight());
    assertEquals(res(R.drawable.frame_1).getPixel(2, 2), ImageUtils.createBitmap(m).getPixel(2, 2));
    // After a ratio change the frame bitmap must be remade at the new collage size, w by w / 2.
    pick(a, btn_ratio, ll_ratios, 2);
    Bitmap b = ((BitmapDrawable) f.getDrawable()).getBitmap();
    assertEquals(w + "x" + w / 2, b.getWidth() + "x" + b.getHeight());
    pick(a, btn_frames, ll_frames, 0);
    assertNull(f.getDrawable());
    // Once the frame is removed, a later ratio change must not bring it back.
    pick(a, btn_ratio, ll_ratios, 0);
    assertNull(f.getDrawable());
  }

  /** Six categories switch the grid, which keeps its category across a layout switch; a tap adds a selected sticker that moves, scales, rotates, deletes and yields selection to another. */
  @Test public void stickers() throws Exception {
    PhotoCollageActivity a = open(2);
    v(a, btn_sticker).performClick();
    ViewGroup c = v(a, ll_scroll_sticker_category);
    assertEquals(6, c.getChildCount());
    c.getChildAt(3).performClick();
    // The sticker adapter's items are drawable resource ids; category 3 starts with sticker_3a.
    assertEquals(R.drawable.sticker_3a, ((GridView) v(a, grid_sticker)).getAdapter().getItem(0));
    pick(a, btn_layouts, ll_layouts, 1);
    assertEquals(R.drawable.sticker_3a, ((GridView) v(a, grid_sticker)).getAdapter().getItem(0));
    sticker(a, 1);
    ViewGroup l = v(a, rl_stickers);
    assertEquals(GONE, v(a, include_stickers).getVisibility());
    assertEquals(1, l.getChildCount());
    Bitmap s = ImageUtils.createBitmap(l);
    // Red at (96,96) is the delete handle, so the unscaled sticker's left-top corner sits there,
    // and bitmap pixel (64,40) shows at (160,136).
    assertEquals(Color.RED, s.getPixel(96, 96));
    assertEquals(res(R.drawable.sticker_3b).getPixel(64, 40), s.getPixel(160, 136));
    // The new sticker is already in edit, so this press only drags: by (20,10), taking the
    // left-top corner to (116,106).
    touch(l, 0, 160, 160);
    touch(l, 2, 180, 170);
    touch(l, 1, 180, 170);
    // The press at (244,234) takes the scale handle, with the centre at (180,170). Relative to it
    // the finger goes from (64,64) to (-128,128): scale 2 and +90 degrees, which carries the
    // delete corner from (-64,-64) to (128,-128), that is (308,42).
    touch(l, 0, 244, 234);
    touch(l, 2, 52, 298);
    touch(l, 1, 52, 298);
    assertEquals(Color.RED, ImageUtils.createBitmap(l).getPixel(308, 42));
    touch(l, 0, 308, 42);
    assertEquals(0, l.getChildCount());
    sticker(a, 0);
    // The first sticker is dragged 60 px left, its delete corner to (36,96), before a second one
    // is added in edit at the start position.
    touch(l, 0, 160, 160);
    touch(l, 2, 100, 160);
    touch(l, 1, 100, 160);
    sticker(a, 1);
    // A tap on the first sticker, which is not in edit, selects it: its handle must show at
    // (36,96) and the second sticker's handle at (96,96) must be gone.
    touch(l, 0, 50, 200);
    touch(l, 1, 50, 200);
    s = ImageUtils.createBitmap(l);
    assertEquals(Color.RED, s.getPixel(36, 96));
    assertNotEquals(Color.RED, s.getPixel(96, 96));
  }

  /** The text tool opens TextActivity; each style shows at once on the preview, and Done returns a "T" sticker, without the cursor, that the editor adds, replacing one under the same tag. */
  @Test public void textSticker() throws Exception {
    PhotoCollageActivity a = open(2);
    v(a, btn_text).performClick();
    // The text tool starts TextActivity for a result; the same intent later carries the result
    // back through receiveResult.
    Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
    assertEquals(TextActivity.class.getName(), i.getComponent().getClassName());
    TextActivity t = Robolectric.buildActivity(TextActivity.class, i).setup().get();
    EditText e = v(t, text_preview);
    e.requestFocus();
    e.setText("Hi");
    v(t, text_color).performClick();
    idle();
    ((GridView) v(t, grid_colors)).getChildAt(2).findViewById(img_color_box).performClick();
    assertEquals(Color.RED, e.getCurrentTextColor());
    SeekBar o = v(t, seekbar_opacity);
    // Opacity runs 0..10, so progress 5 is alpha 0.5.
    assertEquals(10, o.getMax());
    o.setProgress(5);
    assertEquals(0.5f, e.getAlpha(), 0);
    v(t, text_shadow).performClick();
    idle();
    ((GridView) v(t, grid_shadow_colors)).getChildAt(4).findViewById(img_color_box).performClick();
    ((SeekBar) v(t, seekbar_shadow_distance)).setProgress(6);
    assertEquals(Color.BLUE, e.getShadowColor());
    assertEquals(6f, e.getShadowDy(), 0);
    v(t, text_style).performClick();
    idle();
    ((GridView) v(t, text_grid)).getChildAt(4).findViewById(grid_text).performClick();
    assertTrue(e.getTypeface().isItalic());
    e.setSelection(2); // restarts the blink: the cursor is drawn when Done is tapped
    v(t, text_done).performClick();
    assertTrue(t.isFinishing());
    Intent d = shadowOf(t).getResultIntent();
    assertTrue(d.getBooleanExtra("isSave", false));
    String tag = d.getStringExtra("tag");
    assertTrue(tag.startsWith("T"));
    StickerInfo s = CollageData.stickers.get(0);
    // One string compares every stored field; 4 is the style entry tapped and the tag must equal
    // the one in the result.
    assertEquals(tag + "Hi" + Color.RED + Color.BLUE + 0.5f + 6f + 4, s.tag + s.text + s.textColor + s.shadowColor + s.opacity + s.shadowDistance + s.styleIndex);
    Bitmap img = BitmapFactory.decodeFile(d.getStringExtra("ImagePath"));
    // The saved picture is the preview rendered at its own width.
    assertEquals(e.getWidth(), img.getWidth());
    int[] px = new int[img.getWidth() * img.getHeight()];
    img.getPixels(px, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
    int max = 0;
    for (int p : px) max = Math.max(max, Color.alpha(p));
    // Something is drawn, yet no pixel exceeds alpha 128, about half of 255, as opacity 0.5
    // requires.
    assertTrue(max > 0 && max <= 128);
    int top = e.getBaseline() + e.getPaint().getFontMetricsInt().ascent + 1; // above the letters, inside the cursor
    // That whole row must be transparent; a drawn cursor would cross it.
    for (int x = 0; x < img.getWidth(); x++) assertEquals(0, Color.alpha(px[top * img.getWidth() + x]));
    ViewGroup l = v(a, rl_stickers);
    // Delivering the same result three times must keep one sticker, each new one replacing the one
    // under the same tag.
    for (int k = 0; k < 3; k++) {
      shadowOf(a).receiveResult(i, shadowOf(t).getResultCode(), d);
      assertEquals(1, l.getChildCount());
      assertEquals(tag, l.getChildAt(0).getTag());
    }
  }

  /** Text of only spaces shows a message and stays; back returns isSave false and the editor adds nothing. */
  @Test public void emptyTextAndBackAddNothing() throws Exception {
    PhotoCollageActivity a = open(2);
    v(a, btn_text).performClick();
    Intent i = shadowOf(a).getNextStartedActivity();
    TextActivity t = Robolectric.buildActivity(TextActivity.class, i).setup().get();
    ((EditText) v(t, text_preview)).setText("   ");
    v(t, text_done).performClick();
    // Text of spaces counts as empty: a toast shows and the activity stays open.
    assertEquals("Please, enter the text", ShadowToast.getTextOfLatestToast());
    assertFalse(t.isFinishing());
    t.onBackPressed();
    assertTrue(t.isFinishing());
    // The default is true, so only an explicit false passes.
    assertFalse(shadowOf(t).getResultIntent().getBooleanExtra("isSave", true));
    shadowOf(a).receiveResult(i, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
    assertEquals(0, ((ViewGroup) v(a, rl_stickers)).getChildCount());
    assertTrue(CollageData.stickers.isEmpty());
  }

  /** Save writes the collage as shown, with no sticker in edit mode, where My Work lists it, and closes the editor. */
  @Test public void saveForMyWork() throws Exception {
    PhotoCollageActivity a = open(2);
    sticker(a, 0);
    View m = v(a, rl_main);
    Bitmap shown = ImageUtils.createBitmap(m);
    // The added sticker is in edit, its red delete handle at (96,96).
    assertEquals(Color.RED, shown.getPixel(96, 96));
    v(a, btn_create).performClick();
    assertTrue(a.isFinishing());
    // Exactly one file in the collage directory, the one Save wrote.
    File[] f = new File(ImageUtils.getCollageDir(a)).listFiles();
    assertEquals(1, f.length);
    Bitmap b = BitmapFactory.decodeFile(f[0].getPath());
    assertEquals(m.getWidth() + "x" + m.getHeight(), b.getWidth() + "x" + b.getHeight());
    // The red handle has green 0, so green above 100 there shows the handle was left out of the
    // saved picture.
    assertTrue(Color.green(b.getPixel(96, 96)) > 100);
    // Photo 1's green within 8, leaving room for small encoding differences.
    assertEquals(Color.green(col(1)), Color.green(b.getPixel(10, 10)), 8);
    ListView l = v(Robolectric.buildActivity(MyWorkActivity.class).setup().get(), lv_work);
    assertEquals(f[0].getName(), l.getAdapter().getItem(0));
  }

  /** Every third tool tap goes through the ad helper and still opens its panel; back confirms before closing, the back button closes at once. */
  @Test public void thirdTapAndExit() throws Exception {
    PhotoCollageActivity a = open(2);
    int[] b = {btn_layouts, btn_bgs, btn_ratio, btn_setting, btn_sticker, btn_frames};
    int[] p = {include_layouts, include_backgrounds, include_ratios, include_size_settings, include_stickers, include_frames};
    // Each tool shows its panel and hides the one opened before it.
    for (int k = 0; k < 6; k++) {
      v(a, b[k]).performClick();
      assertEquals(VISIBLE, v(a, p[k]).getVisibility());
      if (k > 0) assertEquals(GONE, v(a, p[k - 1]).getVisibility());
    }
    // k runs -2 then -1, AlertDialog.BUTTON_NEGATIVE then BUTTON_POSITIVE: back opens a
    // confirmation whose negative button keeps the editor and whose positive button closes it.
    for (int k = -2; k < 0; k++) {
      a.onBackPressed();
      assertFalse(a.isFinishing());
      ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(k).performClick();
      idle();
    }
    assertTrue(a.isFinishing());
    a = open(1);
    // The editor's own back button closes it without a dialog.
    v(a, btn_collage_back).performClick();
    assertTrue(a.isFinishing());
  }
}
