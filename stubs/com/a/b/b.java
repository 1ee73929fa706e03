package com.a.b;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import com.a.a.c;
import com.a.a.e;

/**
 * Stand-in for the publisher's cross-promotion ad service, whose server cannot be had here.
 * Each request answers at once through the callback with what a test set in the static fields
 * below; with nothing set it answers the failure callback. Clicks are logged and kept in clicks.
 */
public class b {
    /** Answer to a(appId): the promoted apps. */
    public static ArrayList<com.a.a.b> promotedApps;
    /** Answer to b(appId): the exit apps. */
    public static c exitAppData;
    /** Answer to c(appId): the settings. */
    public static ArrayList<com.a.a.a_2> settings;
    /** Answer to d(groupId): the group campaign's ads. */
    public static ArrayList<e> campaignAds;
    /** Each logged click as "appId,clickedId,type". */
    public static final ArrayList<String> clicks = new ArrayList<String>();

    private final a_2 callback;

    public b(Context context, a_2 callback) {
        this.callback = callback;
    }

    public void a(String appId) {
        if (promotedApps == null) {
            callback.a("no promoted apps");
        } else {
            callback.a("ok", promotedApps);
        }
    }

    public void b(String appId) {
        if (exitAppData == null) {
            callback.a("no exit apps");
        } else {
            callback.a("ok", exitAppData, appId);
        }
    }

    public void c(String appId) {
        if (settings == null || settings.isEmpty()) {
            callback.b("no settings");
        } else {
            callback.b("ok", settings);
        }
    }

    public void d(String groupId) {
        if (campaignAds == null) {
            callback.a("no campaign ads");
        } else {
            callback.a("ok", campaignAds, groupId);
        }
    }

    public void a(String appId, String clickedId, String type) {
        Log.i("AdService", "click " + appId + " " + clickedId + " " + type);
        clicks.add(appId + "," + clickedId + "," + type);
    }

    /**
     * Answers to the requests; each request has one success and one failure callback.
     */
    public interface a_2 {
        void a(String message);

        void a(String message, c exitAppData, String extra);

        void a(String message, ArrayList<com.a.a.b> appList);

        void a(String message, ArrayList<e> adList, String extra);

        void a(boolean flag);

        void b(String message);

        void b(String message, ArrayList<com.a.a.a_2> settings);
    }
}
