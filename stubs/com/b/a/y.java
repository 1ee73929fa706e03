package com.b.a;

import android.graphics.Bitmap;

/**
 * Thin replacement for the picture loader's target (see r): a(Bitmap, from) on success, a() on
 * failure.
 */
public interface y {
    void a(Bitmap bitmap, r.d loadedFrom);

    void a();
}
