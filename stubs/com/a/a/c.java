package com.a.a;

import java.util.ArrayList;

/**
 * Stand-in for the publisher's cross-promotion ad service (see com.a.b.b): the exit-app data.
 */
public class c {
    private final ArrayList<d> apps;

    public c(ArrayList<d> apps) {
        this.apps = apps;
    }

    public ArrayList<d> a() {
        return apps;
    }
}
