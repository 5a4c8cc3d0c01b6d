/*
 * Runs the utility classes under Robolectric with native graphics, a few per test. The blocks
 * cover AES hex round trips, MD5 and a spaced Base64 form; bitmaps loaded from content URIs and
 * turned by a store row or by the file; JPEG compression and trimming to the inked box;
 * notifications, package lookups, display rotation, touch repeat, proxy timing and SSL trust; span
 * helpers and a comment length cap; and curve smoothing on repeated points. The Pictures provider
 * and the stream counter record every cursor and stream the loaders open, so the test can assert
 * that each one was closed.
 */
package org.peltevia.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsTest {

    /**
     * The Robolectric application, used for system services, the content resolver and views that
     * need no activity.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aesMd5AndBase64() {
        String poem = "床前明月光，疑是地上霜。";
        String hex = AesUtils.encryptToHex(poem);
        // The ciphertext must be upper-case hex in whole groups of 32 digits, which is 16 bytes
        // each, the AES block size.
        assertTrue(hex.matches("([0-9A-F]{32})+"));
        assertEquals(poem, AesUtils.decryptFromHex(hex));
        // The widely published MD5 test value for "abc", written as lower-case hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.md5Hex("abc".getBytes()));

        byte[] data = new byte[100];
        // A fixed seed gives the same 100 bytes on every run, so any failure can be repeated.
        new Random(7).nextBytes(data);
        String text = Base642.encode(data);
        // 100 bytes encode to 136 standard characters; a space at index 60 shows that Base642
        // breaks its output after 60 characters, and removing the spaces must leave exactly the
        // standard encoding.
        assertEquals(' ', text.charAt(60));
        assertEquals(Base64.getEncoder().encodeToString(data), text.replace(" ", ""));
        // decode must accept the spaced form as it stands and return the original bytes.
        assertArrayEquals(data, Base642.decode(text));
    }

    /** A media store: the row of each picture holds its file and its orientation in degrees. */
    public static class Pictures extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; the test sets the file
         * that every store row points to.
         */
        static File file;
        /**
         * Every cursor handed out, so that afterwards the test can check that each loader closed
         * the cursor it queried.
         */
        static List<Cursor> cursors = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            // Only two columns are offered, the file path and the orientation; a store row always
            // reports 90 degrees.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION});
            // a picture outside the store has no row
            if (uri.getPath().startsWith("/images/")) {
                cursor.addRow(new Object[]{file.getPath(), 90});
            }
            cursors.add(cursor);
            return cursor;
        }

        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void imagesFromAUriAreScaledAndTurnedThenCompressedAndTrimmed() throws Exception {
        // 5000x20 is large enough that the loaders must subsample, and the single blue colour
        // keeps the PNG small.
        Bitmap wide = Bitmap.createBitmap(5000, 20, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.BLUE);
        Pictures.file = File.createTempFile("wide", ".png");
        try (FileOutputStream out = new FileOutputStream(Pictures.file)) {
            wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Robolectric.setupContentProvider(Pictures.class, "pictures");
        Uri uri = Uri.parse("content://pictures/images/1");
        // a picture outside the store, whose orientation comes from its file
        Uri outside = Uri.parse("content://pictures" + Pictures.file.getPath());
        // Counts the streams open right now: each supplier call adds one and each close takes one
        // off, so 0 at the end means every stream was closed.
        int[] open = new int[1];
        Supplier<InputStream> picture = () -> {
            open[0]++;
            try {
                return new FileInputStream(Pictures.file) {
                    @Override public void close() throws IOException { open[0]--; super.close(); }
                };
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        };
        // Both URIs are served from the same file by Robolectric's content resolver.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, picture);
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(outside, picture);

        Bitmap loaded = new UriBitmapLoader(uri, context.getContentResolver()).decodeSampledBitmap();
        // The store row says 90 degrees, so 5000x20 is halved to 2500x10 and then turned to
        // 10x2500; both loader classes must agree.
        assertEquals(Arrays.asList(10, 2500), Arrays.asList(loaded.getWidth(), loaded.getHeight()));
        loaded = new UriBitmapLoader2(uri, context.getContentResolver()).decodeSampledBitmap();
        assertEquals(Arrays.asList(10, 2500), Arrays.asList(loaded.getWidth(), loaded.getHeight()));
        loaded = new UriBitmapLoader(outside, context.getContentResolver()).decodeSampledBitmap();
        // With no store row the orientation comes from the file, which records no rotation, so the
        // halved 2500x10 stays as it is.
        assertEquals(Arrays.asList(2500, 10), Arrays.asList(loaded.getWidth(), loaded.getHeight()));
        loaded = new UriBitmapLoader2(outside, context.getContentResolver()).decodeSampledBitmap();
        assertEquals(Arrays.asList(2500, 10), Arrays.asList(loaded.getWidth(), loaded.getHeight()));
        // All streams and cursors must be closed after all four loads, whichever way each loader
        // found the orientation.
        assertEquals(0, open[0]);
        for (Cursor cursor : Pictures.cursors) {
            assertTrue(cursor.isClosed());
        }

        File jpeg = File.createTempFile("small", ".jpg");
        ImageUtils.compressImageToFile(Pictures.file.getPath(), jpeg.getPath(), 1000, 5);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the size and mime type are read back, without decoding the pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(jpeg.getPath(), bounds);
        // The JPEG comes out at half size, 2500x10, and is a real JPEG and not a renamed PNG.
        assertEquals(Arrays.asList(2500, 10, "image/jpeg"), Arrays.asList(bounds.outWidth, bounds.outHeight, bounds.outMimeType));

        Bitmap ink = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // A bitmap that is fully transparent has no ink to keep, so trim returns null instead of
        // an empty bitmap.
        assertNull(BitmapTrimmer.trim(ink));
        ink.setPixel(4, 6, Color.RED);
        ink.setPixel(8, 8, Color.RED);
        // Ink at (4,6) and (8,8) spans x 4 to 8 and y 6 to 8, which gives 5x3; the pixel at (8,8)
        // moves to (4,2) in the trimmed bitmap.
        Bitmap trimmed = BitmapTrimmer.trim(ink);
        assertEquals(Arrays.asList(5, 3), Arrays.asList(trimmed.getWidth(), trimmed.getHeight()));
        assertEquals(Color.RED, trimmed.getPixel(4, 2));
    }

    /**
     * Runs under the landscape qualifier; the rotation check below is made in that configuration.
     */
    @Test
    @Config(qualifiers = "land")
    public void notificationPackagesRandomOrientationRepeatTimingAndSsl() throws Exception {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        NotificationHelper.showNotificationWithIntent(context, "新评论", "有人评论了你的诗", new Intent(context, Activity.class), android.R.drawable.ic_dialog_info);
        // Each call posts one notification, so the count goes up by one.
        assertEquals(1, shadowOf(manager).size());
        Notification first = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("有人评论了你的诗", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // without an intent or an icon: the app's icon
        NotificationHelper.showNotification(context, "新评论", "有人赞了你的诗");
        assertEquals(2, shadowOf(manager).size());
        for (Notification posted : shadowOf(manager).getAllNotifications()) {
            // Both notifications, the one given an icon and the one without, must carry a small
            // icon.
            assertTrue(posted.getSmallIcon() != null);
        }

        assertTrue(PackageUtils.isPackageInstalled(context, context.getPackageName()));
        assertFalse(PackageUtils.isPackageInstalled(context, "no.such.app"));
        // Launching a package that is not installed shows a toast saying the app is not installed,
        // and does not throw.
        PackageUtils.launchPackage(context, "no.such.app");
        assertEquals("应用未安装", ShadowToast.getTextOfLatestToast());

        assertTrue(Arrays.asList("a", "b", "c").contains(RandomUtils.pickFromList(Arrays.asList("a", "b", "c"))));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The display shadow reports ROTATION_270, which in landscape must map to reverse
        // landscape.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, ScreenOrientation.getDisplayRotation(activity));

        int[] repeats = new int[1];
        Button button = new Button(activity);
        button.setOnTouchListener(new RepeatTouchListener() {
            @Override public void onRepeat(View v) { repeats[0]++; }
        });
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        // One second of looper time runs the repeats posted while the button is held down; the
        // check requires more than ten in that second.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(repeats[0] > 10);
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        // The count at release; a further second must add none, so ACTION_UP removes the pending
        // repeat.
        int released = repeats[0];
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(released, repeats[0]);

        @SuppressWarnings("unchecked")
        Callable<String> slow = (Callable<String>) TimingProxyHandler.wrap((Callable<String>) () -> {
            Thread.sleep(150);
            return "done";
        });
        assertEquals("done", slow.call());
        // A second call through the proxy, this one fast, adds no log line, so exactly one entry
        // remains and it is for the slow call.
        slow.hashCode();
        assertEquals(1, ShadowLog.getLogsForTag("TimingProxyHandler").size());
        assertTrue(ShadowLog.getLogsForTag("TimingProxyHandler").get(0).msg.startsWith("call took "));

        X509Certificate[] own = {(X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(pem())};
        // A config built from this PEM accepts the certificate it was given: checkServerTrusted
        // returns without throwing.
        SslUtils.createSslConfig(new InputStream[]{pem()}, null, null).trustManager.checkServerTrusted(own, "ECDHE_ECDSA");
        // With no certificate streams the config uses the system trust store, which must refuse
        // the self-signed chain.
        SslUtils.SslConfig system = SslUtils.createSslConfig(null, null, null);
        assertTrue(system.socketFactory != null);
        try {
            system.trustManager.checkServerTrusted(own, "ECDHE_ECDSA");
            throw new AssertionError("the system trusts a self-signed certificate");
        } catch (CertificateException expected) {
        }
    }

    /** A self-signed certificate that no system trusts. */
    private static InputStream pem() {
        // Returns a new stream on each call, because reading uses a stream up and the certificate
        // is read twice.
        return new ByteArrayInputStream(("-----BEGIN CERTIFICATE-----\n"
                + "MIIBRDCB7KADAgECAgkAm/DS9XLZjhYwCgYIKoZIzj0EAwIwFjEUMBIGA1UEAxML"
                + "cG9ldHJ5LnRlc3QwIBcNMDAwMTAxMTMxNDIzWhgPMjE0NzExMDYxMzE0MjNaMBYx"
                + "FDASBgNVBAMTC3BvZXRyeS50ZXN0MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAE"
                + "FmVePgJHBdg7or9K5yJcWH7ZqdQZtH7gjSQDqTgq0uyiC0o6/C6xAH6mCYgdi/Lk"
                + "3sBn6yoBtQvEPFDyfZrQSaMhMB8wHQYDVR0OBBYEFOtwJ90dRJj29Zv4VykKB9qS"
                + "4QjJMAoGCCqGSM49BAMCA0cAMEQCIBs1H34/zhZOkkb9nHPEXO6jTxkxvC/4HCq1"
                + "IYK+yb5+AiA7oKagmLHF88c0YDVROrE2YBRTW283bLOtIqE+6BET3g==\n"
                + "-----END CERTIFICATE-----\n").getBytes());
    }

    @Test
    public void repeatsStopWhenThePressIsCancelled() {
        int[] repeats = new int[1];
        Button button = new Button(context);
        button.setOnTouchListener(new RepeatTouchListener() {
            @Override public void onRepeat(View v) { repeats[0]++; }
        });
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // ACTION_CANCEL must stop the repeats just as ACTION_UP does; another second of looper
        // time adds none.
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL));
        int cancelled = repeats[0];
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(cancelled, repeats[0]);
    }

    @Test
    public void aProxiedCallThrowsWhatTheTargetThrowsAndLongsSpanTheirBound() {
        @SuppressWarnings("unchecked")
        Callable<String> failing = (Callable<String>) TimingProxyHandler.wrap((Callable<String>) () -> {
            // The proxy must pass on the target's own exception, so the caller sees the message
            // "disk full" and not a reflection wrapper.
            throw new IOException("disk full");
        });
        try {
            failing.call();
            throw new AssertionError("no exception");
        } catch (Exception e) {
            assertEquals("disk full", e.getMessage());
        }

        // 2^40 is beyond the int range; across 50 draws from [0, 2^40) at least one is all but
        // certain to exceed Integer.MAX_VALUE, which a generator limited to int values could never
        // produce.
        long bound = 1L << 40, max = 0;
        for (int i = 0; i < 50; i++) {
            long n = RandomUtils.nextLong(bound);
            assertTrue(n >= 0 && n < bound);
            max = Math.max(max, n);
        }
        assertTrue(max > Integer.MAX_VALUE);
    }

    @Test
    public void spansAndTheCommentCapTypedOrPasted() {
        CharSequence title = SpanUtils.boldFirstLine("静夜思\n床前明月光");
        // The bold span ends at 3, the length of the first line before the newline.
        assertEquals(3, ((Spanned) title).getSpanEnd(((Spanned) title).getSpans(0, 9, StyleSpan.class)[0]));
        CharSequence nick = SpanUtils.colorRange("李白：好诗", 0, 2, Color.RED);
        // A range of start 0 and 2 colours characters 0 and 1, so the span ends at 2.
        assertEquals(2, ((Spanned) nick).getSpanEnd(((Spanned) nick).getSpans(0, 5, ForegroundColorSpan.class)[0]));
        CharSequence reply = SpanUtils.colorRange("回复李白：好诗", 2, 2, Color.RED);
        // Start 2 with 2 ends at 4, so the last number counts characters from the start and is not
        // an end index.
        assertEquals(4, ((Spanned) reply).getSpanEnd(((Spanned) reply).getSpans(0, 7, ForegroundColorSpan.class)[0]));

        SpannableString mention = new SpannableString("ab@李白 ");
        mention.setSpan(new ForegroundColorSpan(Color.BLUE), 2, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // "ab@… " has 6 characters; the span over the 3 mention characters counts as one, so 6 - 3
        // + 1 gives 4.
        assertEquals(4, new SpannableText(mention).getPlainLength());

        EditText comment = new EditText(context);
        // The comment box is capped at 120 characters.
        comment.setFilters(new InputFilter[]{new LengthLimitFilter(120, true)});
        // Typed one character at a time, 130 appends leave exactly 120.
        for (int i = 0; i < 130; i++) {
            comment.getText().append("诗");
        }
        assertEquals(120, comment.length());

        comment.setText("");
        char[] pasted = new char[200];
        Arrays.fill(pasted, '词');
        // A single paste of 200 characters must also be cut down to the cap.
        comment.getText().replace(0, 0, new String(pasted));
        assertTrue(comment.length() <= 120);

        comment.setText("");
        SpannableString bold = new SpannableString("明月几时有");
        bold.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Styled text of 5 characters, well under the cap, must come through with its characters
        // intact.
        comment.getText().replace(0, 0, bold);
        assertEquals("明月几时有", comment.getText().toString());
    }

    @Test
    public void curvesThroughRepeatedPointsKeepFiniteControlPoints() {
        // The tolerance is 0, so a NaN from a zero distance would fail. When the first three
        // points coincide at the origin the control points stay there, and when the last three
        // coincide at (10,0) they stay at (10,0).
        assertArrayEquals(new float[]{0, 0, 0, 0}, CurveSmoother.smoothCurve(0.5, 0, 0, 0, 0, 0, 0, 10, 0), 0);
        assertArrayEquals(new float[]{10, 0, 10, 0}, CurveSmoother.smoothCurve(0.5, 0, 0, 10, 0, 10, 0, 10, 0), 0);
    }

    private static MotionEvent touch(int action) {
        // A one-pointer event at (5,5), inside the button, with down time and event time both set
        // to the current uptime.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0);
    }
}
