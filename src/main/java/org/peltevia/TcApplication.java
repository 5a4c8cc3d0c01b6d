/*
 * Runs at app start: stores the application context, works out brush text sizes from the screen
 * scale into static fields, and decodes the brush image. Other code reads these fields, so they
 * stay null until onCreate has run.
 */
package org.peltevia;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.peltevia.utils.DensityUtils;
import org.peltevia.yicihuiyou.R;

public class TcApplication extends Application {

    public static Float unitScale;
    public static Float defaultScale;

    public static int fontSize = 22;
    public static Float lineSpace;
    public static Float gapSize;
    public static float lineSpacingRatio = 0.8f;
    public static Context appContext;
    public static Bitmap brushBitmap;

    public static Float baseSize;
    private static final int cacheSize = 50 * 1024 * 1024; //50M


    private static final String TAG = TcApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        unitScale = DensityUtils.dpToPx(this, 1F);
        defaultScale = unitScale;

        // With a unitScale of 2, for example, baseSize is 22 × 2 = 44.
        baseSize = fontSize * unitScale;

        //当前毛笔设置下单个文字的行间距
        lineSpace = lineSpacingRatio * baseSize;
        //字间隔设置
        gapSize = baseSize / 8;

        brushBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.brush_a3);
    }
}
