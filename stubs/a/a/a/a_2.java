package a.a.a;

import android.app.Activity;
import android.content.Context;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

/**
 * Thin replacement for the rate prompt's builder, handing on to android-rate's AppRate:
 * b installs days, a(int) launch times, c the remind interval, a(boolean) debug, a() monitors.
 */
public class a_2 {
    private final AppRate appRate;

    private a_2(AppRate appRate) {
        this.appRate = appRate;
    }

    public static a_2 a(Context context) {
        return new a_2(AppRate.with(context));
    }

    /** Shows the prompt when its conditions are met. */
    public static boolean a(Activity activity) {
        return AppRate.showRateDialogIfMeetsConditions(activity);
    }

    public a_2 b(int installDays) {
        appRate.setInstallDays(installDays);
        return this;
    }

    public a_2 a(int launchTimes) {
        appRate.setLaunchTimes(launchTimes);
        return this;
    }

    public a_2 c(int remindInterval) {
        appRate.setRemindInterval(remindInterval);
        return this;
    }

    public a_2 a(boolean debug) {
        appRate.setDebug(debug);
        return this;
    }

    public a_2 a(final c listener) {
        appRate.setOnClickButtonListener(new OnClickButtonListener() {
            public void onClickButton(int which) {
                listener.a(which);
            }
        });
        return this;
    }

    public void a() {
        appRate.monitor();
    }
}
