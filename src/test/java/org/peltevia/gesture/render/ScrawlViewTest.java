/*
 * Robolectric tests of ScrawlView in two roles: as a pen pad that draws strokes into a scrawl
 * bitmap, and as a document view that pages word elements and reports each region change. A shadow
 * gives SurfaceView a holder whose canvas draws into a 300 x 200 bitmap, so what reaches the
 * surface can be read. Each Word is 60 x 22 and notes its index when drawn. settle waits for the
 * view's render thread to run what was posted before it. The callback keeps every region change as
 * {count, caret, pages, page}.
 */
package org.peltevia.gesture.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.peltevia.TextDirection;
import org.peltevia.c.pen.PenStyle;
import org.peltevia.document.element.BaseElement;
import org.peltevia.document.element.Element;
import org.peltevia.document.element.ElementType;
import org.peltevia.gesture.GestureCallback;
import org.peltevia.utils.PreferenceFlags;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/** ScrawlView (300 x 200) as a pen pad and as a paged document. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ScrawlViewTest.CanvasSurface.class)
public class ScrawlViewTest {

    /** A surface whose canvas draws into a bitmap (Robolectric's own gives none). */
    @Implements(SurfaceView.class)
    public static class CanvasSurface extends ShadowSurfaceView {
        /**
         * The same size as the view, so pixels map one to one.
         */
        final Bitmap screen = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        private final SurfaceHolder holder = new FakeSurfaceHolder() {
            // Each lock returns a new Canvas on the same bitmap, so drawing accumulates and dirty
            // rectangles are ignored.
            @Override public Canvas lockCanvas() { return new Canvas(screen); }
            @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        };
        /**
         * Replaces getHolder for every SurfaceView while this shadow is configured.
         */
        @Override @Implementation protected SurfaceHolder getHolder() { return holder; }
    }

    /** A 60 x 22 word that notes when it is drawn. */
    private final Set<Integer> drawn = ConcurrentHashMap.newKeySet();
    private class Word extends BaseElement {
        final int index;
        Word(int index) { this.index = index; }
        public ElementType getType() { return ElementType.HANDWRITEWORD_A6; }
        public ByteBuffer toBytes() { return null; }
        public int getWidth() { return 60; }
        public int getHeight() { return 22; }
        /**
         * May be called on the render thread, hence drawn is a concurrent set.
         */
        public void draw(Canvas canvas) { drawn.add(index); }
    }

    private final List<int[]> regions = new ArrayList<>();
    private ScrawlView view;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new ScrawlView(activity, null);
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(view, new FrameLayout.LayoutParams(300, 200));
        activity.setContentView(frame);
        view.setCallBack(new GestureCallback() {
            public void onRegionChanged(int count, int caret, int pages, int page) { regions.add(new int[] {count, caret, pages, page}); }
            public void onReset() { }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A level stroke; a finger's events come some milliseconds apart. */
    private void stroke(float y, float step, long pause) throws InterruptedException {
        // x starts at 20 with DOWN, and after each step the action becomes UP if one more step
        // would pass 280, else MOVE; so with a step of 10 or 20 the UP lands at x 280. Every event
        // has time 0, so only pause, the real sleep between events, can set the speed the view
        // measures.
        for (int x = 20, action = MotionEvent.ACTION_DOWN; x <= 280; x += step, action = x + step > 280 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            Thread.sleep(pause);
        }
    }

    private int inked(int top, int bottom) {
        int n = 0;
        // the right half, where a stroke's width has settled to its speed
        for (int y = top; y < bottom; y++) for (int x = 160; x < 300; x++) if (Color.alpha(view.getScrawl().getPixel(x, y)) > 0) n++;
        return n;
    }

    @Test
    public void penPadDrawsWithEachPenAndBrushWidthFollowsSpeed() throws Exception {
        stroke(20, 10, 2);
        assertTrue(view.isHasScrawl());
        // The default pen draws opaque black.
        assertEquals(Color.BLACK, view.getScrawl().getPixel(150, 20));
        view.setScrawlPenColor(Color.RED);
        stroke(50, 10, 2);
        assertEquals(Color.RED, view.getScrawl().getPixel(150, 50));
        view.setScrawlPenType(PenStyle.PENCIL_DASH);
        stroke(80, 10, 2);
        // The dashed pencil leaves gaps, so its band holds under three quarters of the solid red
        // band's ink.
        assertTrue(inked(70, 90) < inked(40, 60) * 3 / 4);

        view.setScrawlPenType(PenStyle.BRUSH);
        // A slow brush stroke (40 ms per 10 px) is followed by a fast one (2 ms per 20 px); the
        // slow band must hold over 1.5 times the fast band's ink, so slower strokes are wider.
        stroke(115, 10, 40);
        stroke(160, 20, 2);
        assertTrue(inked(100, 135) > inked(145, 180) * 3 / 2);

        // Erasing at width 30 along y 20 must clear rows 10 to 29 completely while the stroke at y
        // 50 stays.
        view.eraseMode();
        view.setScrawlWidth(30);
        stroke(20, 10, 2);
        assertEquals(0, inked(10, 30));
        assertTrue(inked(40, 60) > 0);
    }

    /** Lets the render thread draw everything posted so far. */
    private void settle() throws Exception {
        Field field = ScrawlView.class.getDeclaredField("renderThread");
        field.setAccessible(true);
        CountDownLatch done = new CountDownLatch(1);
        ((RenderThread) field.get(view)).post(done::countDown);
        done.await();
    }

    @Test
    public void documentPagesKeepEveryWordAndTheCaretFollowsEdits() throws Exception {
        for (int i = 0; i < 40; i++) view.insertWord(new Word(i));
        // 4 words a row, 9 rows a page
        assertArrayEquals(new int[] {40, 40, 2, 2}, regions.get(regions.size() - 1));
        // Going up from page 2's first row shows page 1 with the caret at 0; going down again
        // returns to page 2 with the caret at 36, its first word.
        view.movePrevLine();
        assertArrayEquals(new int[] {40, 0, 2, 1}, regions.get(regions.size() - 1));
        settle();
        view.moveNextLine();
        assertArrayEquals(new int[] {40, 36, 2, 2}, regions.get(regions.size() - 1));
        settle();
        // Rendering both pages drew all 40 words: 36 on page 1 and 4 on page 2.
        assertEquals(40, drawn.size());

        // a tap on the right half of page 2's second word puts the caret after it, on its left half before it
        view.handleWordTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 12, 0));
        assertArrayEquals(new int[] {40, 38, 2, 2}, regions.get(regions.size() - 1));
        view.handleWordTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 70, 12, 0));
        assertArrayEquals(new int[] {40, 37, 2, 2}, regions.get(regions.size() - 1));
        // A break line and a space go in at caret 37, giving 42 elements and caret 39; backspace
        // then removes the space, leaving the break line at 37 and word 37 moved to 38.
        view.insertBreakLine();
        view.insertSpace();
        assertArrayEquals(new int[] {42, 39, 2, 2}, regions.get(regions.size() - 1));
        view.backspace();
        assertArrayEquals(new int[] {41, 38, 2, 2}, regions.get(regions.size() - 1));
        assertEquals(ElementType.BREAKLINE, view.getWords().get(37).getType());
        assertEquals(37, ((Word) view.getWords().get(38)).index);
    }

    @Test
    public void aResetPadShowsWhatIsDrawnNextEvenWithItsRenderThreadStopped() throws Exception {
        // The view's own shadow, holding the bitmap its surface draws into.
        Bitmap screen = ((CanvasSurface) Shadow.extract(view)).screen;
        stroke(20, 10, 2);
        view.reset();
        // With the render thread stopped after reset, the next stroke must still reach the screen,
        // while the stroke from before reset must not show.
        view.stopRenderThread();
        stroke(50, 10, 2);
        settle();
        assertEquals(Color.BLACK, screen.getPixel(150, 50));
        assertTrue(screen.getPixel(150, 20) != Color.BLACK);
    }

    @Test
    public void aDocumentPlacedLowerPagesByItsOwnHeightAndBackspacesInAShorterWordList() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(300, 200);
        // The view keeps its 300 x 200 size but sits 100 px lower, and must still page 40 words
        // into two pages.
        params.topMargin = 100;
        view.setLayoutParams(params);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 40; i++) view.insertWord(new Word(i));
        assertArrayEquals(new int[] {40, 40, 2, 2}, regions.get(regions.size() - 1));
        // the caret, still at 40, backspaces from the end of the two words set
        view.setWords(new ArrayList<Element>(view.getWords().subList(0, 2)));
        view.backspace();
        assertEquals(1, view.getWords().size());
        assertEquals(1, view.getCurPosition());
    }

    @Test
    public void rightToLeftTapsAndAFullPageOnACanvas() {
        // Set first, so the renderer lays the words out from the right.
        PreferenceFlags.setFlag(RuntimeEnvironment.getApplication(), TextDirection.RTL, true);
        List<Element> words = new ArrayList<>();
        for (int i = 0; i < 40; i++) words.add(new Word(i));
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        // PageRenderer works on any canvas, here a plain bitmap one without the view or its
        // surface.
        PageRenderer renderer = new PageRenderer(words, canvas);
        renderer.setWidth(300);
        renderer.setHeight(200);
        renderer.setPageRange(0, 40, 0);
        // run is called directly, so drawing happens on the test thread.
        renderer.run();
        // the words past the page leave no save or translation on the canvas
        assertEquals(1, canvas.getSaveCount());
        // the first word spans x 240..300: its right half puts the caret before it, its left half after it
        assertEquals(0, (int) renderer.hitTest(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 290, 12, 0)).first);
        assertEquals(1, (int) renderer.hitTest(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 250, 12, 0)).first);
    }
}
