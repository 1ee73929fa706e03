package com.a.a;

/**
 * Stand-in for the publisher's cross-promotion ad service (see com.a.b.b): one exit app.
 */
public class d {
    private final String title, packageName, imageName;

    public d(String title, String packageName, String imageName) {
        this.title = title;
        this.packageName = packageName;
        this.imageName = imageName;
    }

    public String a() {
        return title;
    }

    public String b() {
        return packageName;
    }

    public String c() {
        return imageName;
    }
}
