/*
 * Call setAdViews before the no-argument loadAds, which fills the banner and native slots and then
 * loads the full-screen ad. requestAction and showAd wrap a listener callback in a Runnable; show
 * either runs it at once or keeps it in pendingReport, which the ad's close callback runs before
 * loading the next ad. The ads-off check happens only while loading, so with ads off
 * interstitialAd stays null and every report runs at once.
 */
package vim.lab.utils;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads the banner, native and full-screen ads (none while AdPreferences says ads are off), and
 * reports each home action or editor panel to the listener: when the full-screen ad it shows
 * closes, or at once when there is none to show.
 */
public class AdHelper {
    /**
     * The home screen handles onHomeAction, the editors onPanelSelected.
     */
    public interface PanelListener {
        /**
         * Both callbacks do nothing by default, so a screen implements only the one it receives.
         */
        default void onHomeAction(int action) {
        }

        default void onPanelSelected(int panel) {
        }
    }

    private final Activity activity;
    private final PanelListener listener;
    private AdView adView;
    private LinearLayout nativeContainer;
    private InterstitialAd interstitialAd;
    private Runnable pendingReport;

    public AdHelper(Activity activity, PanelListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setAdViews(AdView adView, LinearLayout nativeContainer) {
        this.adView = adView;
        this.nativeContainer = nativeContainer;
    }

    public void loadAds() {
        loadAds(adView, nativeContainer);
        loadAd();
    }

    /**
     * Each call adds a new AdView to nativeContainer and requests an ad for it.
     */
    public void loadAds(AdView bannerView, ViewGroup nativeContainer) {
        if (!AdPreferences.getInstance(activity).isAdsEnabled()) {
            return;
        }
        bannerView.loadAd(new AdRequest.Builder().build());
        AdView nativeView = new AdView(activity);
        nativeContainer.addView(nativeView);
        nativeView.loadAd(new AdRequest.Builder().build());
    }

    public void loadAd() {
        if (!AdPreferences.getInstance(activity).isAdsEnabled()) {
            return;
        }
        // Each call replaces any earlier full-screen ad with a new one.
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The held action runs once the ad closes, then the next ad is requested so a
                // later action can show one.
                pendingReport.run();
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void requestAction(final int action) {
        show(new Runnable() {
            public void run() {
                listener.onHomeAction(action);
            }
        });
    }

    public void showAd(final int panel) {
        show(new Runnable() {
            public void run() {
                listener.onPanelSelected(panel);
            }
        });
    }

    private void show(Runnable report) {
        // An ad still loading counts as none: the report runs at once and is not delayed.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            // Only the latest report is held; the close callback runs it.
            pendingReport = report;
            interstitialAd.show();
        } else {
            report.run();
        }
    }
}
