/*
 * Stateless static helpers for sharing, intents, screen and string checks, keyboard control, view
 * teardown, size formatting and device info. None of them keeps fields, so they can be called in
 * any order from any caller holding the needed Context, Activity or view. Sharing builds a Umeng
 * ShareAction from a poem's type and images. Device info reads telephony, Wi-Fi and settings
 * services and returns the result as JSON text.
 */
package org.peltevia.yicihuiyou.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.json.JSONObject;
import org.peltevia.yicihuiyou.R;
import org.peltevia.yicihuiyou.beans.Poetry;

public class CommonUtils {

    //分享诗篇
    public static void sharePoetry(final Activity activity, final Poetry poetry) {
        try {
            final ShareAction shareAction = new ShareAction(activity);
            if ("write".equals(poetry.getType())) {
                String imgUrl = "";
                if (poetry.getPoetryFile() != null) {
                    imgUrl = TextUtils.isEmpty(poetry.getPoetryFile().getUrl()) ? "" : poetry.getPoetryFile().getUrl();
                }
                Glide.with(activity).load(imgUrl).decoder(new PoetryStreamDecoder(poetry)).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource,
                            GlideAnimation<? super GlideDrawable> animation) {
                    }
                });
                shareAction.withSubject(activity.getString(R.string.app_name));
                Toast.makeText(activity,"抱歉：手写诗篇的分享功能正在开发中。",Toast.LENGTH_SHORT).show();
            } else {
                // A "text" poem is shared as a web link whose thumbnail is the poem's top image,
                // or the bundled bg_3 image when that URL is empty or missing. Other non-"write"
                // types open the panel with no media attached.
                if ("text".equals(poetry.getType())) {
                    String url = "";
                    if (poetry.getTopImg() != null) {
                        url = poetry.getTopImg().getUrl();
                    }
                    UMImage thumb = TextUtils.isEmpty(url)?new UMImage(activity, org.peltevia.yicihuiyou.R.mipmap.bg_3):new UMImage(activity, url);
                    UMWeb web = new UMWeb(String.format("http://share.app.example/share/%s", poetry.getObjectId()));
                    // Newlines are removed so the whole poem fits on one line as title and
                    // description.
                    web.setTitle(poetry.getContent().replace("\n", ""));//标题
                    web.setThumb(thumb);  //缩略图
                    web.setDescription(poetry.getContent().replace("\n", ""));//描述
                    shareAction.withMedia(web);
                }
                // The share panel offers only the three WEIXIN targets.
                shareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE).open();
            }
        } catch (Exception ignored) {
        }
    }

    public static void startActivitySafely(Context context, Intent intent) {
        // Checking resolveActivity first turns a missing handler into a toast instead of an
        // ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, R.string.intent_not_found, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 判断是否是平板设备
     *
     * @param context
     * @return
     */
    public static final boolean isTablet(Context context) {
        // Only the size bits of screenLayout are compared: LARGE or XLARGE counts as a tablet,
        // while SMALL and NORMAL do not.
        boolean largeScreen = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
        boolean xlargeScreen = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        return xlargeScreen || largeScreen;
    }

    /**
     * 检查字符串是否是以#开头，并且长度为7或9，因为颜色的长度只可能是7或则9
     *
     * @return
     */
    public static boolean isColorHex(String hex) {
        // Only the leading '#' and the length are checked: "#FF0000" and "#80FF0000" pass, while
        // "FF0000" and "#FFF" fail.
        return null != hex && hex.length() > 0 && hex.charAt(0) == '#'
                && (hex.length() == 7 || hex.length() == 9);
    }

    /**
     * 去除字符串两边指定的char
     *
     * @param originStr
     * @param trimChar
     * @return
     */
    public static String trimChar(String originStr, char trimChar) {
        // Trims the character from both ends; "--ab-" with '-' ends with st 2 and len 4, giving
        // "ab". "---" gives "", and an untouched string is returned as the same object.
        char[] chars = originStr.toCharArray();
        int len = chars.length;
        int st = 0;
        while (st < len && chars[st] == trimChar) {
            st++;
        }
        while (st < len && chars[len - 1] == trimChar) {
            len--;
        }
        return (st > 0 || len < chars.length) ? originStr.substring(st, len)
                : originStr;
    }

    /**
     * 当编辑框获取焦点时键盘顶起布局, 失去焦点时隐藏键盘后布局还原
     *
     * @param act
     */
    public static void setAdjustPan(Activity act, int guideLineViewId) {
        // Pan mode shifts the window to keep the focused field visible instead of resizing the
        // layout.
        act.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * 显示或隐藏键盘
     *
     * @param textView 用于获取context
     * @param visible  true显示，false隐藏
     */
    public static void setKeyboardVisible(TextView textView, boolean visible) {
        InputMethodManager imm = (InputMethodManager) textView.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible) {
            imm.showSoftInput(textView, 0);
        } else {
            // Hiding uses the view's window token, so the view only has to be attached, not
            // focused.
            imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
        }
    }

    public static void dismissDialog(DialogFragment dialog) {
        // Only a non-null fragment that is currently added gets dismissed; any other value is
        // ignored.
        if (dialog != null && dialog.isAdded()) {
            dialog.dismiss();
        }
    }

    /**
     * Use for release resources.
     *
     * @param views views
     */
    public static final void recycleViews(View... views) {
        if (views != null) {
            for (View view : views) {
                recycleView(view);
            }
        }
    }

    /**
     * Use for release a view.
     *
     * @param view a view
     */
    public static final void recycleView(View view) {
        if (view == null) {
            return;
        }

        // The background's callback is cleared before the background is removed, so the drawable
        // no longer points at the view.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
            view.setBackgroundDrawable(null);
        }

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int index = 0; index < viewGroup.getChildCount(); index++) {
                recycleView(viewGroup.getChildAt(index));
            }
            // Children are recursed first; AdapterView is skipped because its removeAllViews
            // throws UnsupportedOperationException.
            if (!(view instanceof AdapterView)) {
                viewGroup.removeAllViews();
            }
        } else if (view instanceof ImageView) {
            ImageView img = ((ImageView) view);
            img.setImageDrawable(null);
        }
    }

    public static String toWindowsPath(String path) {
        // Both arguments are regex forms: "\\\\" matches one backslash and, as a replacement,
        // writes one, so "a/b" becomes "a\b".
        return path.replaceAll("/", "\\\\");
    }

    public static String toUnixPath(String path) {
        return path.replaceAll("\\\\", "/");
    }

    /**
     * Uses 1024-based units; 500 gives "500 B", 1536 gives "1.5 KB", and 150 MiB gives "150 MB"
     * because values above 100 drop the decimal. GB always keeps one decimal, and the default
     * locale may print a comma.
     */
    public static String formatFileSize(long bytes) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;

        if (bytes >= gb) {
            return String.format("%.1f GB", (float) bytes / gb);
        } else if (bytes >= mb) {
            float f = (float) bytes / mb;
            return String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
        } else if (bytes >= kb) {
            float f = (float) bytes / kb;
            return String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
        } else {
            return String.format("%d B", bytes);
        }
    }

    /**
     * 获取设备信息，用于登陆时上传
     *
     * @param context
     * @return
     */
    public static String getDeviceInfo(Context context) {
        try {
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // The id falls back in order: telephony device id, then the Wi-Fi MAC, then
            // ANDROID_ID, each used only when the one before is empty.
            String deviceId = null;
            try {
                deviceId = tm.getDeviceId();
            } catch (SecurityException e) {
                // no phone-state permission: the fallbacks below give the id
            }
            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);

            String mac = wifi.getConnectionInfo().getMacAddress();
            // The MAC goes into the JSON even when the telephony id is used as device_id.
            json.put("mac", mac);

            if (TextUtils.isEmpty(deviceId)) {
                deviceId = mac;
            }

            if (TextUtils.isEmpty(deviceId)) {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            json.put("device_id", deviceId);

            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when an exception was caught above, so callers must handle null.
        return null;
    }

    /**
     * 合并两个数组
     *
     * @param a
     * @param b
     * @return
     */
    public static float[] concatFloatArrays(float[] a, float[] b) {
        // Copies a then b, so {1,2} and {3} give {1,2,3}.
        float[] c = new float[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}
