/*
 * Runs the home screen. Two main buttons go through AdHelper.requestAction, whose codes 0 and 1
 * match onHomeAction; that method opens the collage screen once storage access is granted, or
 * opens the saved-work screen. initViews registers callbacks with adService and sends four
 * requests. The callbacks fill two lists: apps, which a self-reposting Handler rotates through the
 * banner, and exitApps, which is filtered, shuffled and laid into up to six promo slots. Back
 * opens a full-screen exit dialog whose grid lists apps through AdAdapter, and each remote image
 * is loaded with Picasso into a Target kept on the receiving view's tag.
 */
package vim.lab.photocollagevideoeditor;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.a.c;
import com.a.a.d;
import com.a.a.e;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

import vim.lab.utils.AdHelper;
import vim.lab.utils.AdPreferences;
import vim.lab.utils.CollageData;
import vim.lab.utils.ImageUtils;
import vim.lab.videocollage.R;

/**
 * Implements View.OnClickListener for the four home buttons wired in onCreate, and
 * AdHelper.PanelListener so it can be passed to AdHelper as its listener in setupNativeAds.
 */
public class StartActivity extends FragmentActivity
        implements View.OnClickListener, AdHelper.PanelListener {
    /**
     * Static, so the list from the last callback that sets it outlives this activity instance and
     * is shared by every instance; it stays null until then.
     */
    public static ArrayList<e> cachedAds = null;
    public final int modeOne = 1;
    public final int modeZero = 0;
    /**
     * The six slot views are filled in index order by showExitAds: slot n shows exitApps entry n -
     * 1.
     */
    ImageView adIcon1;
    ImageView adIcon2;
    ImageView adIcon3;
    ImageView adIcon4;
    ImageView adIcon5;
    ImageView adIcon6;
    TextView adTitle1;
    TextView adTitle2;
    TextView adTitle3;
    TextView adTitle4;
    TextView adTitle5;
    TextView adTitle6;
    RelativeLayout adButton;
    TextView appName;
    /**
     * Promoted apps from the adService callback; null until it arrives and possibly empty
     * afterwards. The banner, its click handler and the exit dialog grid all read it, by
     * currentIndex or by position.
     */
    ArrayList<com.a.a.b> apps;
    ImageView arrowIcon;
    com.a.b.b adService;
    /**
     * Index into apps for the banner entry, kept in range by taking it modulo apps.size() on each
     * rotation.
     */
    int currentIndex;
    /**
     * Rebuilt on every back press; the field holds the latest dialog so its buttons can dismiss
     * it.
     */
    Dialog exitDialog;
    AdHelper adHelper;
    /**
     * Exit promo entries after filterOwnPackage and a shuffle; only positions 0 to 5 are ever
     * displayed.
     */
    ArrayList<d> exitApps;
    /**
     * Runs showAdsRunnable once, 10 s after a promo fill, to load the same slots again.
     */
    Handler showAdsHandler;
    Runnable showAdsRunnable;

    RelativeLayout adLayout1;
    RelativeLayout adLayout2;
    RelativeLayout adLayout3;
    RelativeLayout adLayout4;
    RelativeLayout adLayout5;
    RelativeLayout adLayout6;
    /**
     * Picks the random starting banner index when the app list arrives.
     */
    Random random;
    /**
     * Counts rotations so that the fifth one can lengthen rotateDelay.
     */
    int rotateCount;
    /**
     * Milliseconds between banner rotations: 3000 at first, 10000 from the fifth rotation on.
     */
    int rotateDelay;
    Handler rotateHandler;
    /**
     * Final, so it must be assigned in the constructor; it is first posted when the promoted app
     * list arrives and is removed in onDestroy.
     */
    final Runnable rotateRunnable;

    /**
     * Banner image for apps.get(currentIndex), replaced by showNextApp.
     */
    ImageView mainIcon;

    /**
     * Anchor view for every Snackbar; it is set in onCreate before any permission flow can run.
     */
    RelativeLayout rootLayout;

    /**
     * Sets up state and runnables before onCreate. The no-argument Handlers bind to the
     * constructing thread's Looper, which is the main thread for an activity, so both runnables
     * later touch views on the UI thread.
     */
    public StartActivity() {
        apps = null;
        currentIndex = 0;
        rotateDelay = 3000;
        rotateCount = 0;
        showAdsHandler = new Handler();
        showAdsRunnable = new Runnable() {
            public void run() {
                // Guards against a null list: exitApps is only set by the callback, so before it
                // arrives there is nothing to load.
                if (exitApps != null && exitApps.size() > 0) {
                    showExitAds();
                }

                // Removes any other pending posts of this runnable, so each post reloads the slots
                // once and does not repeat.
                showAdsHandler.removeCallbacks(showAdsRunnable);
            }
        };

        random = new Random();
        rotateHandler = new Handler();
        rotateRunnable = new Runnable() {
            public void run() {
                // An empty list skips the advance, but the runnable still reposts below, so the
                // timer keeps running.
                if (apps.size() > 0) {
                    rotateCount++;
                    // After five rotations, slow the rotation down.
                    if (rotateCount == 5) {
                        rotateDelay = 10000;
                    }

                    // Wraps around: with 4 apps and index 3, (3 + 1) % 4 gives 0. The index
                    // advances before showNextApp runs, so the first entry shown is the one after
                    // the random start.
                    currentIndex = (currentIndex + 1) % apps.size();
                    showNextApp();
                }

                // Reposts itself with the current delay, so rotation continues until onDestroy
                // removes it. Trace: the first tick comes 3 s after the list arrives, then ticks
                // at 6, 9, 12 and 15 s; tick 5 sets 10000, so tick 6 comes at 25 s and every later
                // tick 10 s apart.
                rotateHandler.postDelayed(this, rotateDelay);
            }
        };
    }

    /**
     * Builds a new list holding only the entries whose b() differs from this app's package name,
     * in their original order; the input list is only read. An empty input gives an empty list.
     */
    public static ArrayList<d> filterOwnPackage(Context context, ArrayList<d> exitAppList) {
        ArrayList<d> exitAppListFiltered = new ArrayList<d>();
        String packageName = context.getPackageName();
        for(d exitApp : exitAppList) {
            if(!exitApp.b().equals(packageName)) {
                exitAppListFiltered.add(exitApp);
            }
        }
        return exitAppListFiltered;
    }

    /**
     * Fills one promo slot from exitApps.get(adIndex): it starts the image download, sets the
     * title and wires the click. The caller must pass an adIndex below exitApps.size().
     */
    private void loadAdSlot(final int adIndex, final ImageView adIcon, TextView adTitle, RelativeLayout adLayout) {
        String imageURL = "http://www.samplepublisher.example/APICall/GetImageData.aspx?ImageName="
                + this.exitApps.get(adIndex).c() + "&Type=Exit";
        Target target = new Target() {
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                if(bitmap != null) {
                    // Runs when Picasso delivers the bitmap; a failed load does nothing, so the
                    // slot keeps its previous image.
                    adIcon.setImageBitmap(ImageUtils.scaleBitmap(bitmap, StartActivity.this, 1080));
                }
            }

            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Picasso holds its targets weakly, so the view keeps this one.
        adIcon.setTag(target);
        Picasso.with(this).load(imageURL).into(target);
        adTitle.setText(this.exitApps.get(adIndex).a());
        adTitle.setSelected(true);
        // The slot index travels in the tag, so the click handler can look up its entry in
        // exitApps when the click happens.
        adLayout.setTag(Integer.valueOf(adIndex));
        adLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
                // The tag holds an Integer; for example, 2 becomes "2" through toString and parses
                // back to 2.
                int clickedIndex = Integer.parseInt(clickedView.getTag().toString());
                String pckname = StartActivity.this.exitApps.get(clickedIndex).b();
                try {
                    StartActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + pckname)));
                } catch(ActivityNotFoundException e) {
                    StartActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + pckname)));
                }
            }
        });
    }

    /**
     * Sends plain text whose body is this app's web store link and whose subject is the caller's
     * text; the user picks the target app through a chooser.
     */
    private void shareApp(String subject) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT,
                "http://play.google.com/store/apps/details?id=" + this.getPackageName());
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        this.startActivity(Intent.createChooser(intent, "send"));
    }

    /**
     * Must run after setContentView, since it looks up views from activity_start. It binds the
     * banner and slot views, starts the arrow pulse, creates adService with its callbacks, and
     * then sends the four requests whose answers arrive through those callbacks.
     */
    private void initViews() {
        this.adButton = (RelativeLayout) this.findViewById(R.id.rl_btn_ads);
        this.mainIcon = (ImageView) this.findViewById(R.id.img_icon);
        this.appName = (TextView) this.findViewById(R.id.txt_name);
        this.adButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
                // Before the promoted apps arrive, or when none came, the banner has no app.
                if (StartActivity.this.apps == null || StartActivity.this.apps.isEmpty()) {
                    return;
                }
                // Passes the string resource, the current entry's a() and the label "Exit" to
                // adService.a, then opens the store page for the entry's c().
                String appId = StartActivity.this.apps.get(StartActivity.this.currentIndex).a();
                StartActivity.this.adService.a(StartActivity.this.getResources().getString(
                        R.string.las_app_id), appId, "Exit");
                String pckName = StartActivity.this.apps.get(StartActivity.this.currentIndex).c();
                try {
                    StartActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + pckName)));
                } catch(ActivityNotFoundException e) {
                    StartActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + pckName)));
                }
            }
        });
        this.adIcon1 = (ImageView) this.findViewById(R.id.img_icon_1);
        this.adIcon2 = (ImageView) this.findViewById(R.id.img_icon_2);
        this.adIcon3 = (ImageView) this.findViewById(R.id.img_icon_3);
        this.adIcon4 = (ImageView) this.findViewById(R.id.img_icon_4);
        this.adIcon5 = (ImageView) this.findViewById(R.id.img_icon_5);
        this.adIcon6 = (ImageView) this.findViewById(R.id.img_icon_6);
        this.adLayout1 = (RelativeLayout) this.findViewById(R.id.rl_ads_1);
        this.adLayout2 = (RelativeLayout) this.findViewById(R.id.rl_ads_2);
        this.adLayout3 = (RelativeLayout) this.findViewById(R.id.rl_ads_3);
        this.adLayout4 = (RelativeLayout) this.findViewById(R.id.rl_ads_4);
        this.adLayout5 = (RelativeLayout) this.findViewById(R.id.rl_ads_5);
        this.adLayout6 = (RelativeLayout) this.findViewById(R.id.rl_ads_6);
        this.adTitle1 = (TextView) this.findViewById(R.id.txt_icon_1);
        this.adTitle2 = (TextView) this.findViewById(R.id.txt_icon_2);
        this.adTitle3 = (TextView) this.findViewById(R.id.txt_icon_3);
        this.adTitle4 = (TextView) this.findViewById(R.id.txt_icon_4);
        this.adTitle5 = (TextView) this.findViewById(R.id.txt_icon_5);
        this.adTitle6 = (TextView) this.findViewById(R.id.txt_icon_6);
        this.arrowIcon = (ImageView) this.findViewById(R.id.img_ads_down_arror);
        // Fades from opaque to transparent over 1000 ms and back, so the arrow pulses for as long as
        // it is shown.
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(1000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        this.arrowIcon.startAnimation(animation);
        // The callback methods overload a() and b() by argument list; only the ones below with
        // bodies change any state.
        this.adService = new com.a.b.b(this, new com.a.b.b.a_2() {
            public void a(String message) {
            }

            // A null exitAppData leaves exitApps as it was.
            public void a(String message, c exitAppData, String extra) {
                if(exitAppData != null) {
                    StartActivity.this.exitApps = exitAppData.a();
                    if(StartActivity.this.exitApps != null) {
                        // Drops this app itself from the list before it is shuffled and shown.
                        StartActivity.this.exitApps = StartActivity.filterOwnPackage(StartActivity.this,
                                StartActivity.this.exitApps);
                    }
                    if(StartActivity.this.exitApps != null && StartActivity.this.exitApps.size() > 0) {
                        // Shuffles in place with a time-seeded Random, so each delivery orders the
                        // slots differently.
                        long seed = System.nanoTime();
                        Collections.shuffle(StartActivity.this.exitApps, new Random(seed));
                        // The ad strip appears only once at least one entry survives the filter.
                        StartActivity.this.findViewById(R.id.ll_main_screen_ads).setVisibility(View.VISIBLE);
                        StartActivity.this.showExitAds();
                        // Schedules one reload of the same slots 10 s later through
                        // showAdsRunnable.
                        StartActivity.this.showAdsHandler.postDelayed(StartActivity.this.showAdsRunnable, 10000);
                    }
                }
            }

            // Replaces apps even with null or an empty list; in either case the rotation is not
            // scheduled.
            public void a(String message, ArrayList<com.a.a.b> appList) {
                StartActivity.this.apps = appList;
                if(StartActivity.this.apps == null || StartActivity.this.apps.size() <= 0) {
                    return;
                }

                // Random start from 0 to size - 1; with 5 apps, nextInt(5) gives a value from 0 to
                // 4.
                StartActivity.this.currentIndex = StartActivity.this.random.nextInt(StartActivity.this.apps.size());
                // The first rotation comes rotateDelay ms later, which is 3000 unless five
                // rotations have already run.
                StartActivity.this.rotateHandler.postDelayed(StartActivity.this.rotateRunnable, StartActivity.this.rotateDelay);
            }

            public void a(String message, ArrayList<e> adList, String extra) {
                // Only stored in the static field; nothing in this class reads it back.
                cachedAds = adList;
            }

            public void a(boolean flag) {
            }

            public void b(String message) {
            }

            public void b(String message, ArrayList<com.a.a.a_2> settings) {
                AdPreferences prefs = AdPreferences.getInstance(StartActivity.this);
                // Only the first settings entry counts: if its a() equals "0", ads are turned off,
                // and any other value turns them on. The flag is kept in AdPreferences.
                if(settings.get(0).a().equals("0")) {
                    prefs.setAdsEnabled(false);
                }
                else {
                    prefs.setAdsEnabled(true);
                }
            }
        });
        // Each request passes a string resource: the first three use the app id and the last uses
        // the group campaign id.
        this.adService.a(this.getResources().getString(R.string.las_app_id));
        this.adService.b(this.getResources().getString(R.string.las_app_id));
        this.adService.c(this.getResources().getString(R.string.las_app_id));
        this.adService.d(this.getResources().getString(R.string.las_groupcamp_id));
    }

    /**
     * Fills slots in order for the first min(size, 6) entries. With 4 entries, slots 1 to 4 load
     * and slots 5 and 6 keep what they had. exitApps must be non-null when this is called.
     */
    private void showExitAds() {
        if(this.exitApps.size() > 0) {
            this.loadAdSlot(0, this.adIcon1, this.adTitle1, this.adLayout1);
        }

        if(this.exitApps.size() > 1) {
            this.loadAdSlot(1, this.adIcon2, this.adTitle2, this.adLayout2);
        }

        if(this.exitApps.size() > 2) {
            this.loadAdSlot(2, this.adIcon3, this.adTitle3, this.adLayout3);
        }

        if(this.exitApps.size() > 3) {
            this.loadAdSlot(3, this.adIcon4, this.adTitle4, this.adLayout4);
        }

        if(this.exitApps.size() > 4) {
            this.loadAdSlot(4, this.adIcon5, this.adTitle5, this.adLayout5);
        }

        if(this.exitApps.size() > 5) {
            this.loadAdSlot(5, this.adIcon6, this.adTitle6, this.adLayout6);
        }
    }

    /**
     * Builds a fresh full-screen dialog on each call.
     */
    private void showExitDialog() {
        this.exitDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // requestFeature must run before setContentView or it throws.
        this.exitDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the dialog do not close it; only its two buttons or the back key do.
        this.exitDialog.setCanceledOnTouchOutside(false);
        this.exitDialog.setContentView(R.layout.vimlab_dialog_exit);
        // Calling setLayout after setContentView stretches the window to fill the screen.
        this.exitDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        Window window = this.exitDialog.getWindow();
        TextView okButton = (TextView) window.findViewById(R.id.txt_ok);
        TextView noButton = (TextView) window.findViewById(R.id.txt_no);
        // OK dismisses the dialog before finish, so the dialog is not left attached to a finishing
        // activity.
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
                StartActivity.this.exitDialog.dismiss();
                StartActivity.this.finish();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
                StartActivity.this.exitDialog.dismiss();
            }
        });
        GridView gridView = (GridView) window.findViewById(R.id.lv_app);
        // The ad list section is shown and the grid filled only when promoted apps exist;
        // otherwise the section keeps the layout's default visibility.
        if(this.apps != null && this.apps.size() > 0) {
            window.findViewById(R.id.ll_ad_list).setVisibility(View.VISIBLE);
            gridView.setAdapter(new AdAdapter(this));
        }

        this.exitDialog.show();
    }

    /**
     * Loads the banner for apps.get(currentIndex): the image named by d() goes into mainIcon and
     * the name from b() into appName. The caller needs a non-empty apps list and a valid
     * currentIndex, which the rotation provides.
     */
    private void showNextApp() {

        String imageURL = "http://www.samplepublisher.example/APICall/GetImageData.aspx?ImageName="
                + this.apps.get(this.currentIndex).d() + "&Type=Exit";
        Target target = new Target() {
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                if(bitmap != null) {
                    StartActivity.this.mainIcon.setImageBitmap(ImageUtils.scaleBitmap(bitmap, StartActivity.this,
                            2160));
                }
            }

            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Picasso holds its targets weakly, so the view keeps this one.
        this.mainIcon.setTag(target);
        Picasso.with(this).load(imageURL).into(target);
        // Updates the name only when it changes, so with a one-app list the text is not reset on
        // every tick.
        if(!this.appName.getText().toString().equals(this.apps.get(this.currentIndex).b())) {
            this.appName.setText(this.apps.get(this.currentIndex).b());
            this.appName.setSelected(true);
        }
    }

    private void showRatingDialog() {
        // Configures AppRate with 0 install days, 2 launches and a reminder interval of 2;
        // monitor() records this launch before the check below reads the counts.
        AppRate.with(this).setInstallDays(0).setLaunchTimes(2).setRemindInterval(2).setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() {
            @Override
            public void onClickButton(int which) {
                // Only the positive button opens the store page; the others do nothing.
                if(which == DialogInterface.BUTTON_POSITIVE) {
                    try {
                        StartActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + StartActivity.this.getPackageName())));
                    }
                    catch(ActivityNotFoundException e) {
                        StartActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + StartActivity.this.getPackageName())));
                    }
                }
            }
        }).monitor();
        // Shows the prompt only when the conditions set above are met, so a launch that misses
        // them shows nothing.
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    /**
     * Creates AdHelper with this activity as its PanelListener and gives it the banner and native
     * containers before loading. This must happen before any home button click, since those clicks
     * go through adHelper.
     */
    private void setupNativeAds() {
        this.adHelper = new AdHelper(this, this);
        AdView adView = (AdView) this.findViewById(R.id.adMobBView);
        LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.native_ad_container);
        this.adHelper.setAdViews(adView, linearLayout);
        this.adHelper.loadAds();
    }

    private void startCollageIfPermitted() {
        // Both read and write must be granted to skip the request.
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            this.openFinalCollage();
        } else {
            this.requestStoragePermission();
        }
    }

    private void openFinalCollage() {
        startActivity(new Intent(this,FinalCollageActivity.class));
    }

    /**
     * When no rationale is due, requests both storage permissions with code 3 directly. Otherwise
     * it shows an indefinite Snackbar whose OK button makes the same request. Code 3 must match
     * the case in onRequestPermissionsResult.
     */
    private void requestStoragePermission() {
        if(!(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE))
                && !(ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            ActivityCompat.requestPermissions(this, CollageData.STORAGE_PERMISSIONS, 3);
            return;
        }
        Snackbar.make(rootLayout, R.string.permission_contacts_rationale,
                Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok,  new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        ActivityCompat.requestPermissions(StartActivity.this, CollageData.STORAGE_PERMISSIONS, 3);
                    }
            }).show();
    }

    @Override
    public void onHomeAction(int action) {
        // Codes 0 and 1 are the values the home buttons pass to adHelper.requestAction; any other
        // code does nothing.
        switch(action) {
            case 0: {
                this.startCollageIfPermitted();
                return;
            }
            case 1: {
                this.startActivity(new Intent(this, MyWorkActivity.class));
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly; it shows the exit dialog, whose OK button
        // calls finish.
        this.showExitDialog();
    }

    public void onClick(View view) {
        switch(view.getId()) {
            // Opens the publisher search in the store app, or the developer page on the web when
            // no store app handles the link.
            case R.id.btn_more: {
                try {
                    this.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=pub:SamplePublisher")));
                    return;
                } catch(ActivityNotFoundException e) {
                    this.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/developer?id=SamplePublisher")));
                    return;
                }
            }

            // Routes through adHelper instead of opening a screen here; code 1 matches the
            // saved-work case in onHomeAction.
            case R.id.btn_my_work: {
                this.adHelper.requestAction(1);
                return;
            }
            case R.id.btn_photo_frame: {
                this.adHelper.requestAction(0);
                return;
            }
            case R.id.btn_setting: {
                // The popup is built on each click from pop_up_menu and anchored to the tapped
                // button.
                PopupMenu popup = new PopupMenu(getApplicationContext(), view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.pop_up_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()){
                            case R.id.share:
                                shareApp("Let's try : ");
                                break;
                            case R.id.rate:
                                try {
                                    StartActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=" + StartActivity.this.getPackageName())));
                                } catch(ActivityNotFoundException e) {
                                    StartActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("http://play.google.com/store/apps/details?id=" + StartActivity.this.getPackageName())));
                                }
                                break;
                            case R.id.privacypolicy:{
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.samplepublisher.example/privacy.html"));
                                startActivity(intent);
                                break;
                            }
                        }
                        // Returning false reports the click as not consumed; the chosen action
                        // above has already run.
                        return false;
                    }
                });
                // There is no return after show, so control falls into default, which only breaks.
                popup.show();

            }
            default:
            break;
        }
    }

    /**
     * The layout is set first because everything after it looks up views from it; rootLayout is
     * kept for Snackbars, and the four buttons share onClick.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_start);
        rootLayout = (RelativeLayout)this.findViewById(R.id.activity_main);
        this.findViewById(R.id.btn_my_work).setOnClickListener(this);
        this.findViewById(R.id.btn_photo_frame).setOnClickListener(this);
        this.findViewById(R.id.btn_setting).setOnClickListener(this);
        this.findViewById(R.id.btn_more).setOnClickListener(this);
        this.showRatingDialog();
        this.setupNativeAds();
        this.initViews();

    }

    protected void onDestroy() {
        super.onDestroy();
        // Stops the banner rotation so the runnable no longer reposts itself after the activity is
        // destroyed.
        this.rotateHandler.removeCallbacks(this.rotateRunnable);
    }
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch(requestCode) {
            // Code 3 is the storage request; on success the collage screen opens right away
            // without another tap.
            case 3: {
                if(ImageUtils.verifyPermissions(grantResults)) {
                    Snackbar.make(rootLayout, R.string.permision_available_contacts,
                            Snackbar.LENGTH_SHORT).show();
                    openFinalCollage();
                } else {
                    Snackbar.make(rootLayout, R.string.permissions_not_granted,
                            Snackbar.LENGTH_SHORT).show();
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Grid adapter over the activity's live apps list, which it reads on every call without
     * keeping a copy; it is set only when apps is non-empty.
     */
    public class AdAdapter extends BaseAdapter {
        Context context;

        AdAdapter(Context context) {
            super();
            this.context = context;
        }

        public com.a.a.b getApp(int position) {
            return apps.get(position);
        }

        public int getCount() {
            return apps.size();
        }

        public Object getItem(int position) {
            return this.getApp(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a fresh item view on each call and starts a new image load for the entry at
         * this position.
         */
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            View view;
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.vimlab_dialog_exit_ad_single_item, null);
            com.a.a.b app = this.getApp(position);
            RelativeLayout appLayout = (RelativeLayout) view.findViewById(R.id.ll_app_item);
            final ImageView imageBanner = (ImageView) view.findViewById(R.id.img_banner);
            String imageURL = "http://www.samplepublisher.example/APICall/GetImageData.aspx?ImageName="
                    + app.d() + "&Type=Exit";
            Target target = new Target() {
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                    if(bitmap != null) {
                        imageBanner.setImageBitmap(ImageUtils.scaleBitmap(bitmap,
                                StartActivity.this, 1080));
                    }
                }

                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            // Picasso holds its targets weakly, so the view keeps this one.
            imageBanner.setTag(target);
            Picasso.with(StartActivity.this).load(imageURL).into(target);
            ((TextView) view.findViewById(R.id.txt_name)).setText(app.b());
            // The position is stored as the tag and parsed back on click, as in the promo slots.
            appLayout.setTag(Integer.valueOf(position));
            appLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View clickedView) {
                    int clickedIndex = Integer.parseInt(clickedView.getTag().toString());
                    // Passes the string resource, the entry's a() and "Exit" to adService.a, then
                    // opens the store page for c() using the same market-then-web fallback.
                    String appId = StartActivity.this.apps.get(clickedIndex).a();
                    StartActivity.this.adService.a(StartActivity.this.getResources().getString(R.string.las_app_id),
                            appId, "Exit");
                    String pckName = StartActivity.this.apps.get(clickedIndex).c();
                    try {
                        StartActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + pckName)));
                    } catch(ActivityNotFoundException e) {
                        StartActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + pckName)));
                    }
                }
            });
            ImageView newMark = (ImageView) view.findViewById(R.id.img_ad_new_mark);
            // e() is parsed as a yyyy-MM-dd date, which lands at midnight in the device's default
            // time zone.
            String releaseDate = app.e();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // Example: a release 5 days ago gives 5, which is under 20, so the mark pulses; a
                // release 30 days ago gives 30 and hides the mark.
                Date newDate = sdf.parse(releaseDate);
                // Integer division truncates: 19.9 days gives 19, so the mark shows. A future date
                // gives a negative count and also shows it.
                long days = (System.currentTimeMillis() - newDate.getTime()) / DateUtils.DAY_IN_MILLIS;
                // Apps released within the last 20 days get a blinking "new" mark.
                if(days < 20) {
                    // The pulse uses the same infinite reverse fade as the arrow.
                    newMark.setVisibility(View.VISIBLE);
                    Animation animation = new AlphaAnimation(1.0f, 0.0f);
                    animation.setDuration(1000);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setRepeatCount(Animation.INFINITE);
                    animation.setRepeatMode(Animation.REVERSE);
                    newMark.startAnimation(animation);
                }
                else {
                    newMark.setVisibility(View.GONE);
                }
            }
            catch(ParseException e) {
                // A date that does not parse only prints the trace; the mark keeps the layout's
                // default visibility.
                e.printStackTrace();
            }

            return view;
        }
    }
}
