/*
 * Tests the launcher screen StartActivity under Robolectric: its buttons, rate prompt, storage
 * permission flow, settings menu, store links and the promotion areas fed from static fields of
 * com.a.b.b. reset() clears those fields, the cached answers and the AppRate singleton, and
 * installs a Picasso whose only handler records each requested URI and returns an 8x8 bitmap, so
 * image loads need no network. Time is driven on the main looper: idle() advances it, at()
 * advances to an absolute uptime, and until() alternates real sleeps with looper time while
 * Picasso's threads finish.
 */
package vim.lab.photocollagevideoeditor;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.os.*;
import android.view.*;
import android.widget.*;
import com.a.a.*;
import com.squareup.picasso.*;
import hotchemi.android.rate.AppRate;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import vim.lab.utils.AdPreferences;
import vim.lab.videocollage.R;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * Expected prefixes of store links: the market one normally, the web one when no store app
     * answers.
     */
    static final String MK = "market://details?id=", WEB = "http://play.google.com/store/apps/details?id=";
    /**
     * Both storage permissions, requested together.
     */
    static final String[] P = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because Picasso's worker threads add to it while the test thread reads it.
     */
    List<String> urls = Collections.synchronizedList(new ArrayList<>());
    @Before
    public void reset() throws Exception {
        com.a.b.b.promotedApps = null;
        com.a.b.b.exitAppData = null;
        com.a.b.b.settings = null;
        com.a.b.b.campaignAds = null;
        com.a.b.b.clicks.clear();
        StartActivity.cachedAds = null;
        set(AppRate.class, "singleton", null);
        set(Picasso.class, "singleton", new Picasso.Builder(app).addRequestHandler(new RequestHandler() {
            public boolean canHandleRequest(Request r) { return true; }
            public Result load(Request r, int n) {
                urls.add(r.uri.toString());
                return new Result(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), Picasso.LoadedFrom.NETWORK);
            }
        }).build());
    }
    /**
     * Sets a static field by reflection, private ones included.
     */
    static void set(Class<?> c, String n, Object v) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(n);
        f.setAccessible(true);
        f.set(null, v);
    }
    static <T> ArrayList<T> list(T... t) { return new ArrayList<>(Arrays.asList(t)); }
    static com.a.a.b promo(String n, int daysAgo) {
        // 86400000 ms per day; the long literal keeps daysAgo times a day from overflowing int.
        // promo("A", 18) is dated 18 days before now.
        return new com.a.a.b("id" + n, n, "p." + n, "img" + n, new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L)));
    }
    static Intent launch() { return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("vim.lab.videocollage"); }
    StartActivity start() { return Robolectric.buildActivity(StartActivity.class, launch()).setup().get(); }
    static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }
    /**
     * Advances the looper to absolute uptime t rather than by a duration.
     */
    static void at(long t) { idle(t - SystemClock.uptimeMillis()); }
    static void until(BooleanSupplier c) throws Exception {
        // Up to 200 rounds of 5 ms real sleep and 20 ms looper time, about 1 s real and 4 s
        // simulated, after which the condition must hold.
        for (int i = 0; i < 200 && !c.getAsBoolean(); i++) { Thread.sleep(5); idle(20); }
        assertTrue(c.getAsBoolean());
    }
    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
    static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // The class name for an explicit intent, otherwise its data URI, which is how store links
        // are compared.
        return i == null ? null : i.getComponent() != null ? i.getComponent().getClassName() : i.getDataString();
    }
    static void click(Activity a, int id) { a.findViewById(id).performClick(); }
    /**
     * Idles one second so the Snackbar is shown before its text is read.
     */
    static String snack(Activity a) { idle(1000); return text(a, R.id.snackbar_text); }

    /** Launcher start: buttons, rate prompt on the second launch, ad settings "0"/other and campaign answer. */
    @Test
    public void openingShowsButtonsRatePromptAndAppliesAdSettings() {
        assertEquals(StartActivity.class.getName(), app.getPackageManager().queryIntentActivities(launch(), 0).get(0).activityInfo.name);
        com.a.b.b.settings = list(new a_2("0"));
        com.a.b.b.campaignAds = list(new e());
        StartActivity a = start();
        assertEquals("Collage My Work Settings More", text(a, R.id.btn_photo_frame) + " " + text(a, R.id.btn_my_work) + " " + text(a, R.id.btn_setting) + " " + text(a, R.id.btn_more));
        // First launch: no rate prompt yet; the second launch below must show one.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.native_ad_container)).getChildCount());
        assertFalse(AdPreferences.getInstance(a).isAdsEnabled());
        assertSame(com.a.b.b.campaignAds, StartActivity.cachedAds);
        com.a.b.b.settings = list(new a_2("1"));
        a = start();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.native_ad_container)).getChildCount());
        assertTrue(AdPreferences.getInstance(a).isAdsEnabled());
    }
    /** Promoted apps: banner steps to the next app after 3 s, wrapping, 10 s after the fifth, icon loaded; tap reports and opens the shown app; closing the screen ends the rotation. */
    @Test
    public void promotedAppsRotateInBannerAndItsTapOpensTheApp() throws Exception {
        com.a.b.b.promotedApps = list(promo("A", 1), promo("B", 1), promo("C", 1));
        // t is taken before setup and u after it, since the timings below are checked against
        // both.
        long t = SystemClock.uptimeMillis();
        ActivityController<StartActivity> ac = Robolectric.buildActivity(StartActivity.class, launch()).setup();
        StartActivity a = ac.get();
        long u = SystemClock.uptimeMillis();
        // The first step shows the app after currentIndex.
        int first = (a.currentIndex + 1) % 3;
        at(t + 2999);
        assertEquals("", text(a, R.id.txt_name));
        String seen = "";
        for (int k = 1; k <= 4; k++) {
            // Step k lands at u + 3 s times k; the four names wrap around the three apps, e.g.
            // first 0 gives ABCA.
            at(u + 3000 * k);
            seen += text(a, R.id.txt_name);
        }
        assertEquals("ABCABC".substring(first, first + 4), seen);
        // Five steps by u + 15 s, then a longer wait: no sixth step by t + 24999 ms, one at u + 25
        // s, 10 s after the fifth.
        at(u + 15000);
        assertEquals(5, a.rotateCount);
        at(t + 24999);
        assertEquals(5, a.rotateCount);
        at(u + 25000);
        assertEquals(6, a.rotateCount);
        com.a.a.b shown = com.a.b.b.promotedApps.get(a.currentIndex);
        assertEquals(shown.b(), text(a, R.id.txt_name));
        until(() -> ((ImageView) a.findViewById(R.id.img_icon)).getDrawable() != null);
        until(() -> urls.contains("http://www.samplepublisher.example/APICall/GetImageData.aspx?ImageName=" + shown.d() + "&Type=Exit"));
        click(a, R.id.rl_btn_ads);
        assertEquals(list("1," + shown.a() + ",Exit"), com.a.b.b.clicks);
        assertEquals(MK + shown.c(), next(a));
        // Once destroyed, 35 more seconds bring no step.
        ac.pause().stop().destroy();
        at(u + 60000);
        assertEquals(6, a.rotateCount);
    }
    /** Exit apps: strip shows six distinct slots without the own package; a slot tap opens its store page. */
    @Test
    public void exitAppsFillSixSlotsWithoutOwnPackageAndASlotTapOpensItsApp() throws Exception {
        ArrayList<d> ex = list(new d("Own", "vim.lab.videocollage", "i"));
        // split("") yields the seven single letters A to G.
        for (String t : "ABCDEFG".split("")) ex.add(new d(t, "p." + t, "i" + t));
        com.a.b.b.exitAppData = new c(ex);
        StartActivity a = start();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_main_screen_ads).getVisibility());
        Set<String> shown = new HashSet<>();
        int[] t = {R.id.txt_icon_1, R.id.txt_icon_2, R.id.txt_icon_3, R.id.txt_icon_4, R.id.txt_icon_5, R.id.txt_icon_6};
        for (int id : t) shown.add(text(a, id));
        // Six distinct names, all from A to G, so the own package is left out and no app repeats.
        assertEquals(6, shown.size());
        assertTrue(Arrays.asList("ABCDEFG".split("")).containsAll(shown));
        until(() -> ((ImageView) a.findViewById(R.id.img_icon_6)).getDrawable() != null);
        click(a, R.id.rl_ads_3);
        assertEquals(MK + "p." + text(a, R.id.txt_icon_3), next(a));
    }
    /** Collage: opens the picker when granted, else requests code 3 and opens it on a grant. */
    @Test
    public void collageOpensPickerWhenGrantedElseRequestsPermission() {
        shadowOf(app).grantPermissions(P);
        StartActivity a = start();
        click(a, R.id.btn_photo_frame);
        assertEquals(FinalCollageActivity.class.getName(), next(a));
        shadowOf(app).denyPermissions(P);
        click(a, R.id.btn_photo_frame);
        // With the permissions denied nothing starts; request code 3 asks for both.
        assertNull(next(a));
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertEquals(3, r.requestCode);
        assertArrayEquals(P, r.requestedPermissions);
        // Grant results 0 are PERMISSION_GRANTED; a full grant shows the Snackbar and opens the
        // picker.
        a.onRequestPermissionsResult(3, P, new int[]{0, 0});
        assertEquals(a.getString(R.string.permision_available_contacts), snack(a));
        assertEquals(FinalCollageActivity.class.getName(), next(a));
    }
    /** My Work opens MyWorkActivity. */
    @Test
    public void myWorkOpensMyWork() {
        StartActivity a = start();
        click(a, R.id.btn_my_work);
        assertEquals(MyWorkActivity.class.getName(), next(a));
    }
    /** Settings popup: share chooser with the store link, rate market page, privacy page. */
    @Test
    public void settingsPopupSharesRatesAndShowsPrivacyPolicy() {
        StartActivity a = start();
        click(a, R.id.btn_setting);
        PopupMenu m = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(m).isShowing());
        PopupMenu.OnMenuItemClickListener l = shadowOf(m).getOnMenuItemClickListener();
        Menu menu = m.getMenu();
        assertEquals("Share Rate Privacy policy", menu.getItem(0).getTitle() + " " + menu.getItem(1).getTitle() + " " + menu.getItem(2).getTitle());
        l.onMenuItemClick(menu.findItem(R.id.share));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        // The shared text is the web store link, which works without a store app.
        assertEquals(WEB + "vim.lab.videocollage", ((Intent) i.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        l.onMenuItemClick(menu.findItem(R.id.rate));
        assertEquals(MK + "vim.lab.videocollage", next(a));
        l.onMenuItemClick(menu.findItem(R.id.privacypolicy));
        assertEquals("http://www.samplepublisher.example/privacy.html", next(a));
    }
    /** More opens the publisher search in the store. */
    @Test
    public void moreOpensPublisherSearch() {
        StartActivity a = start();
        click(a, R.id.btn_more);
        assertEquals("market://search?q=pub:SamplePublisher", next(a));
    }
    /** Back: exit dialog lists apps, new mark under 20 days only, row tap, No and OK. */
    @Test
    public void backShowsExitDialogListingPromotedAppsWithNewMarks() {
        // A is 18 days old, B 20 and C has an empty date: only A, under 20 days, may show the new
        // mark.
        com.a.b.b.promotedApps = list(promo("A", 18), promo("B", 20), new com.a.a.b("idC", "C", "p.C", "iC", ""));
        StartActivity a = start();
        a.onBackPressed();
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg.isShowing());
        assertEquals(View.VISIBLE, dlg.findViewById(R.id.ll_ad_list).getVisibility());
        GridView g = dlg.findViewById(R.id.lv_app);
        assertEquals(3, g.getAdapter().getCount());
        int[] mark = new int[3];
        View row = null;
        // Runs backwards so row ends as the view for entry 0, app A.
        for (int i = 2; i >= 0; i--) {
            row = g.getAdapter().getView(i, null, g);
            mark[i] = row.findViewById(R.id.img_ad_new_mark).getVisibility();
        }
        assertArrayEquals(new int[]{View.VISIBLE, View.GONE, View.GONE}, mark);
        assertEquals("A", ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
        row.findViewById(R.id.ll_app_item).performClick();
        assertEquals(list("1,idA,Exit"), com.a.b.b.clicks);
        assertEquals(MK + "p.A", next(a));
        // No only closes the dialog; OK after a second back finishes the screen.
        dlg.findViewById(R.id.txt_no).performClick();
        assertFalse(dlg.isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
        assertTrue(a.isFinishing());
    }
    /** One permission missing with rationale: Snackbar OK requests; a denial opens nothing. */
    @Test
    public void collageAsksWithRationaleOnPartialGrantAndReportsDenial() {
        // Only the write permission is missing and wants a rationale, so a Snackbar explains first
        // instead of requesting at once.
        shadowOf(app).grantPermissions(P[0]);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(P[1], true);
        StartActivity a = start();
        click(a, R.id.btn_photo_frame);
        assertNull(shadowOf(a).getLastRequestedPermission());
        assertEquals(a.getString(R.string.permission_contacts_rationale), snack(a));
        click(a, R.id.snackbar_action);
        assertEquals(3, shadowOf(a).getLastRequestedPermission().requestCode);
        // -1 is PERMISSION_DENIED; one denial means nothing opens.
        a.onRequestPermissionsResult(3, P, new int[]{0, -1});
        assertEquals(a.getString(R.string.permissions_not_granted), snack(a));
        assertNull(next(a));
    }
    /** Own-only, empty, null or missing answers: no strip, no rotation, a banner tap opens nothing, no dialog list. */
    @Test
    public void emptyOrMissingAnswersShowNoAdsAndKeepTheScreenWorking() {
        // The first pass uses an empty promoted list, later passes null.
        com.a.b.b.promotedApps = list();
        // Four exit answers: only the own package, an empty list, a null list and no answer at
        // all.
        for (c x : Arrays.asList(new c(list(new d("Own", "vim.lab.videocollage", "i"))), new c(list()), new c(null), null)) {
            com.a.b.b.exitAppData = x;
            StartActivity a = start();
            assertEquals(View.GONE, a.findViewById(R.id.ll_main_screen_ads).getVisibility());
            // 30 s pass without any rotation, so the banner name stays empty.
            idle(30000);
            assertEquals("", text(a, R.id.txt_name));
            click(a, R.id.rl_btn_ads);
            assertNull(next(a));
            a.onBackPressed();
            assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.ll_ad_list).getVisibility());
            assertTrue(AdPreferences.getInstance(a).isAdsEnabled());
            com.a.b.b.promotedApps = null;
        }
        // No click was recorded and no image was requested.
        assertTrue(com.a.b.b.clicks.isEmpty() && urls.isEmpty());
    }
    /** Without a store app every store link opens the web page. */
    @Test
    public void storeLinksFallBackToWebPagesWithoutAStoreApp() throws Exception {
        // An activity that handles only http views; with checkActivities on, starting an intent
        // nothing resolves throws, so market links fail and the web pages must open instead.
        ComponentName web = new ComponentName("b.w", "b.w.W");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(web);
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataScheme("http");
        pm.addIntentFilterForActivity(web, f);
        shadowOf(app).checkActivities(true);
        com.a.b.b.promotedApps = list(promo("A", 1));
        com.a.b.b.exitAppData = new c(list(new d("E", "p.E", "i")));
        StartActivity a = start();
        click(a, R.id.btn_more);
        // Without a store app More opens the developer page rather than a search.
        assertEquals("http://play.google.com/store/apps/developer?id=SamplePublisher", next(a));
        click(a, R.id.btn_setting);
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.rate));
        assertEquals(WEB + "vim.lab.videocollage", next(a));
        click(a, R.id.rl_btn_ads);
        assertEquals(WEB + "p.A", next(a));
        click(a, R.id.rl_ads_1);
        assertEquals(WEB + "p.E", next(a));
        a.onBackPressed();
        GridView g = ShadowDialog.getLatestDialog().findViewById(R.id.lv_app);
        g.getAdapter().getView(0, null, g).findViewById(R.id.ll_app_item).performClick();
        assertEquals(WEB + "p.A", next(a));
    }
}
