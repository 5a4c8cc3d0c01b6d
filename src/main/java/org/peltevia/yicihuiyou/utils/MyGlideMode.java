/*
 * A GlideModule with two empty hooks, so registering it leaves Glide's default options and
 * components unchanged.
 */
package org.peltevia.yicihuiyou.utils;

import android.content.Context;

public class MyGlideMode implements com.bumptech.glide.module.GlideModule {
    @Override
    public void applyOptions(Context context, com.bumptech.glide.GlideBuilder builder) {

    }

    @Override
    public void registerComponents(Context context, com.bumptech.glide.Glide glide) {
    }
}
