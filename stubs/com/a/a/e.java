package com.a.a;

/**
 * Stand-in for the publisher's cross-promotion ad service (see com.a.b.b): one ad entry of a
 * group campaign. The app only keeps the list, so it carries nothing.
 */
public class e {
}
