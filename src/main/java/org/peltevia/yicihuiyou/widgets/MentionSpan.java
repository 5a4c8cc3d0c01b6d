package org.peltevia.yicihuiyou.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.util.TypedValue;

/**
 * Shows a mention such as "@nick // " in one colour in place of the text it spans (one space in
 * the comment input), so the mention cannot be edited letter by letter.
 */
public class MentionSpan extends DynamicDrawableSpan {
    private static final float TEXT_SIZE_SP = 16;
    private final Drawable drawable;

    /**
     * @param verticalAlignment ALIGN_BOTTOM (0) or ALIGN_BASELINE, as for any DynamicDrawableSpan
     */
    public MentionSpan(Context context, int verticalAlignment, int color, String text) {
        super(verticalAlignment);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics()));
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        Bitmap bitmap = Bitmap.createBitmap(width, fm.descent - fm.ascent, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -fm.ascent, paint);
        drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawable.setBounds(0, 0, width, bitmap.getHeight());
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }
}
