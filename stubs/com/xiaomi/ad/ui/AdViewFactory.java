package com.xiaomi.ad.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.ad.event.EventBus;
import com.xiaomi.ad.model.AdEvent;
import com.xiaomi.ad.model.AdStatus;

import org.json.JSONObject;

/**
 * Stand-in for the view factory of the SDK's "AdServer" plugin (not served). An ad view is a plain
 * view showing the ad for its position (the slot, or params' "positionId"): its text, and a
 * "Skip" button. It posts VIEW (0) when shown, CLICK (1) on the text and SKIP (2) on the button to
 * the subscriber it was made for (themeId); with no position it posts ERROR_CREATE_VIEW.
 */
public class AdViewFactory {
    public static View createAdView(Context context, int adType, String slotId, JSONObject params, final int themeId) {
        String pos = slotId != null && !slotId.isEmpty() ? slotId : params != null ? params.optString("positionId") : "";
        if (pos.isEmpty()) {
            EventBus.getDefault().post(themeId, AdStatus.class, AdStatus.ERROR_CREATE_VIEW.getCode());
            return null;
        }
        LinearLayout view = new LinearLayout(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                postEvent(themeId, AdEvent.TYPE_VIEW);
            }
        };
        view.setBackgroundColor(Color.rgb(0xFF, 0xF3, 0xC4));
        TextView content = new TextView(context);
        content.setText("Ad for " + pos + (params != null && params.has("containerWidth") ? " (" + params.optInt("containerWidth") + "px)" : ""));
        content.setTextColor(Color.BLACK);
        content.setOnClickListener(v -> postEvent(themeId, AdEvent.TYPE_CLICK));
        TextView skip = new TextView(context);
        skip.setText("Skip");
        skip.setTextColor(Color.BLUE);
        skip.setOnClickListener(v -> postEvent(themeId, AdEvent.TYPE_SKIP));
        view.addView(content, new LinearLayout.LayoutParams(0, -2, 1));
        view.addView(skip);
        return view;
    }

    public static Boolean getViewAvailability(View view) {
        return view != null;
    }

    private static void postEvent(int target, int type) {
        EventBus.getDefault().post(target, AdEvent.class, "{\"type\":" + type + "}");
    }
}
