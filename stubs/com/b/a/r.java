package com.b.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

/**
 * Thin replacement for the picture loader, handing on to Picasso: r.a(context).a(url).a(target).
 * Picasso holds its targets weakly, so each one is kept here until its callback has run.
 */
public class r {
    private static final Set<Target> pending = new HashSet<Target>();
    private final Picasso picasso;

    private r(Picasso picasso) {
        this.picasso = picasso;
    }

    public static r a(Context context) {
        return new r(Picasso.with(context));
    }

    public v a(String url) {
        return new v(picasso.load(url));
    }

    /** Where a bitmap came from. */
    public enum d {
        MEMORY, DISK, NETWORK
    }

    /** One request. */
    public static class v {
        private final RequestCreator request;

        v(RequestCreator request) {
            this.request = request;
        }

        public void a(final y target) {
            Target picassoTarget = new Target() {
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    pending.remove(this);
                    target.a(bitmap, d.valueOf(from.name()));
                }

                public void onBitmapFailed(Drawable errorDrawable) {
                    pending.remove(this);
                    target.a();
                }

                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            pending.add(picassoTarget);
            request.into(picassoTarget);
        }
    }
}
