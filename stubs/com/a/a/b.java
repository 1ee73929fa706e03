package com.a.a;

/**
 * Stand-in for the publisher's cross-promotion ad service (see com.a.b.b): one promoted app.
 */
public class b {
    private final String id, name, packageName, imageName, releaseDate;

    public b(String id, String name, String packageName, String imageName, String releaseDate) {
        this.id = id;
        this.name = name;
        this.packageName = packageName;
        this.imageName = imageName;
        this.releaseDate = releaseDate;
    }

    public String a() {
        return id;
    }

    public String b() {
        return name;
    }

    public String c() {
        return packageName;
    }

    public String d() {
        return imageName;
    }

    /** Release date, yyyy-MM-dd. */
    public String e() {
        return releaseDate;
    }
}
