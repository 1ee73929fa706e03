package com.a.a;

/**
 * Stand-in for the publisher's cross-promotion ad service (see com.a.b.b): one setting.
 */
public class a_2 {
    private final String value;

    public a_2(String value) {
        this.value = value;
    }

    public String a() {
        return value;
    }
}
