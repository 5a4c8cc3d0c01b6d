package org.peltevia.yicihuiyou.utils;

import android.content.Context;

public class MyGlideMode implements com.bumptech.glide.e.a_2 {
    @Override
    public void a(Context context, com.bumptech.glide.m builder) {

    }

    @Override
    public void a(Context context, com.bumptech.glide.l glide) {
    }
}
