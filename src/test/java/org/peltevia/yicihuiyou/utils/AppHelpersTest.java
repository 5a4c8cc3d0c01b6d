/*
 * Robolectric tests of the app's small helpers: DateUtils' relative dates, CommonUtils for device
 * info, colour strings, trimming, file sizes, safe activity starts and sharing poems, FabAnimator,
 * MySwipeDismissBehavior, the ItemListHolder observer, FontUtils' typeface and Glide module
 * discovery. Native graphics mode makes Paint measure text with the real typeface. Animations and
 * swipes are driven by advancing the main looper by a set time.
 */
package org.peltevia.yicihuiyou.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.design.widget.CoordinatorLayout;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bumptech.glide.module.ManifestParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.peltevia.document.element.BreakLineElement;
import org.peltevia.document.element.Element;
import org.peltevia.document.element.TextElement;
import org.peltevia.utils.ItemListHolder;
import org.peltevia.yicihuiyou.R;
import org.peltevia.yicihuiyou.beans.Poetry;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHelpersTest {

    /**
     * JUnit makes a new instance for each test, so every test gets a fresh, resumed activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static String at(long time, String day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        String hour = new SimpleDateFormat("h:mm").format(new Date(time));
        // The morning or afternoon word is chosen by the 24-hour hour, and the clock itself uses
        // the 12-hour h:mm. For example, 15:04 gives "下午 3:04", and 12:30 gives "下午 12:30".
        return day + (calendar.get(Calendar.HOUR_OF_DAY) > 11 ? "下午 " : "上午 ") + hour;
    }

    @Test
    public void datesTodayYesterdayThisYearAndOlder() throws Exception {
        long now = System.currentTimeMillis(), day = 24 * 3600 * 1000L;
        // A moment from today gets no day prefix.
        assertEquals(at(now, ""), DateUtils.formatTimestamp(now));
        // The millisecond part is dropped before going back one day, and the result gets the "昨天 "
        // prefix.
        assertEquals(at(now, "昨天 "), DateUtils.formatTimestamp(now / 1000 * 1000 - day));
        long before = now - 2 * day;
        // Two days back can fall in the previous year in early January, so the expected pattern
        // adds the year only in that case.
        boolean thisYear = new SimpleDateFormat("yyyy").format(new Date(before)).equals(new SimpleDateFormat("yyyy").format(new Date(now)));
        assertEquals(at(before, new SimpleDateFormat(thisYear ? "M月d日" : "yyyy年M月d日").format(new Date(before))), DateUtils.formatTimestamp(before));
        long old = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2005-05-06 15:04:00").getTime();
        // The same moment given in seconds, old / 1000, must still format as the 2005 date. So
        // formatTimestamp also accepts a seconds value.
        assertEquals("2005年5月6日下午 3:04", DateUtils.formatTimestamp(old / 1000));
    }

    @Test
    public void deviceInfoWithoutThePhoneStatePermission() {
        // getDeviceInfo must still return a result when reading the phone state is denied.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        assertNotNull(CommonUtils.getDeviceInfo(activity));
    }

    @Test
    public void fabHidesAndShowsAgain() {
        FrameLayout fab = new FrameLayout(activity);
        activity.setContentView(fab);
        FabAnimator animator = new FabAnimator();
        animator.hide(fab);
        // One second lets the hide animation end. The view must then be GONE, and after showing
        // again it must be VISIBLE at full alpha.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, fab.getVisibility());
        animator.show(fab);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertEquals(1f, fab.getAlpha(), 0f);
    }

    @Test
    public void aSwipeToTheEndFinishesTheActivity() {
        CoordinatorLayout root = new CoordinatorLayout(activity);
        View page = new View(activity);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(-1, -1);
        // The behaviour is attached to a full-size page inside a CoordinatorLayout, and the looper
        // is idled once so the layout is done before any touches.
        params.setBehavior(new MySwipeDismissBehavior(activity, null));
        root.addView(page, params);
        activity.setContentView(root);
        ShadowLooper.idleMainLooper();

        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 100, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves of 30 px, 10 ms apart, take the finger from x 10 to x 160, which is 150
            // px in 50 ms.
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 10 + i * 30, 100, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 160, 100, 0));
        // Two seconds let the dismiss animation settle, after which the activity must be
        // finishing.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void helpersSharingAPoemAndTheItemList() throws Exception {
        // A colour string is only accepted with its leading '#'.
        assertTrue(CommonUtils.isColorHex("#8B2E2E") && !CommonUtils.isColorHex("8B2E2E"));
        assertEquals("诗", CommonUtils.trimChar("**诗**", '*'));
        // 1536 bytes is 1.5 × 1024, shown with one decimal and the unit "KB".
        assertEquals("1.5 KB", CommonUtils.formatFileSize(1536));
        // No activity handles this action, so the helper shows the intent_not_found toast and does
        // not let the failure escape.
        CommonUtils.startActivitySafely(activity, new Intent("no.such.ACTION"));
        assertEquals(activity.getString(R.string.intent_not_found), ShadowToast.getTextOfLatestToast());

        Poetry text = new Poetry();
        text.setType("text");
        text.setContent("静夜思\n床前明月光");
        // Saving gives the poem the object id that the share link ends with.
        text.save();
        CommonUtils.sharePoetry(activity, text);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The subject is the content with its line break removed: "静夜思\n床前明月光" becomes "静夜思床前明月光".
        assertEquals("静夜思床前明月光", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/share/" + text.getObjectId()));

        Poetry ink = new Poetry();
        ink.setType("write");
        // A poem of type "write" is not shared. The helper shows a toast instead.
        CommonUtils.sharePoetry(activity, ink);
        assertEquals("抱歉：手写诗篇的分享功能正在开发中。", ShadowToast.getTextOfLatestToast());

        List<Element> seen = new ArrayList<>();
        // The observer copies all items on each notification. Setting two elements gives 2 only if
        // setItems notifies once; two notifications would give 4.
        ItemListHolder.getInstance().addObserver((holder, arg) -> seen.addAll(((ItemListHolder) holder).getItems()));
        ItemListHolder.getInstance().setItems(Arrays.asList(new TextElement("月"), new BreakLineElement()));
        assertEquals(2, seen.size());
        ItemListHolder.getInstance().clearItems();
        assertTrue(ItemListHolder.getInstance().getItems().isEmpty());
    }

    @Test
    public void thePoemFontComesFromTheAssetsAndGlideFindsTheModule() {
        Paint plain = new Paint(), poem = new Paint();
        poem.setTypeface(FontUtils.getTypeface(RuntimeEnvironment.getApplication()));
        // The typeface got through the application and the one got through the activity must be
        // the same instance.
        assertSame(poem.getTypeface(), FontUtils.getTypeface(activity));
        // The poem font must change the width of the sample text by more than half a pixel
        // compared with the default paint.
        assertNotEquals(plain.measureText("Spring dawn"), poem.measureText("Spring dawn"), 0.5f);

        // ManifestParser reads the Glide modules declared in the manifest, and MyGlideMode must
        // come first.
        assertTrue(new ManifestParser(activity).parse().get(0) instanceof MyGlideMode);
    }
}
