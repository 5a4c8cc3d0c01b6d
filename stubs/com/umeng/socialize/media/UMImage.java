// Stand-in for Umeng's share SDK: a share's thumbnail, a drawable resource or an image URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, int resId) {
    }

    public UMImage(Context context, String url) {
    }
}
