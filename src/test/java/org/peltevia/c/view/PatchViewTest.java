/*
 * Robolectric tests of PatchView, which divides its area into cells and turns strokes written in
 * them into word elements. setUp hosts it at 400 x 300 in a BgFrameLayout and records each parse
 * result and each confirmed tap. stroke delivers touch events one looper turn apart. awaitWords
 * moves the paused main looper's clock past the write-finish time, then polls until the expected
 * number of results has arrived.
 */
package org.peltevia.c.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.peltevia.yicihuiyou.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.text.Spanned;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.peltevia.TextDirection;
import org.peltevia.document.element.Element;
import org.peltevia.document.element.InkWordElement;
import org.peltevia.handwriting.layout.BgFrameLayout;
import org.peltevia.render.PictureGestureRenderer;
import org.peltevia.render.RenderThread;
import org.peltevia.text.span.FontMetricsImageSpan;
import org.peltevia.utils.PreferenceFlags;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Writing on PatchView's grid (default settings: 200 x 100 cells, auto clear, no gap split). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatchViewTest {
    private final List<List<Element>> words = new ArrayList<>();
    private final List<MotionEvent> taps = new ArrayList<>();
    private PatchView view;
    private BgFrameLayout background;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PatchView(activity, PictureGestureRenderer.class);
        background = new BgFrameLayout(activity);
        view.setBGFrameLayout(background);
        background.addView(view);
        // 400 x 300 with 200 x 100 cells gives the 2 x 3 = 6 cells that the first test expects.
        activity.setContentView(background, new FrameLayout.LayoutParams(400, 300));
        view.setSpacing(300, 50);
        view.setOnParseFinishListener(new RenderThread.RenderCallback() {
            public void onResult(List<Element> results) { words.add(results); }
            public void onComplete() { }
        });
        view.setSimpleOnGestureListener(new GestureDetector.SimpleOnGestureListener() {
            public boolean onSingleTapConfirmed(MotionEvent e) { return taps.add(e); }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One stroke through the points (x0, y0, x1, y1, ...), each event in its own turn of the looper. */
    private void stroke(float... xy) {
        // A trailing odd value is ignored; with one point the stroke is only a DOWN and is never
        // ended.
        int n = xy.length / 2;
        for (int i = 0; i < n; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(0, i * 10, action, xy[2 * i], xy[2 * i + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void awaitWords(int count) throws InterruptedException {
        // The 10 ms margin puts the clock past the end-of-writing delay, so the delayed task runs
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(view.getWriteFinishTime() + 10));
        waitUntil(() -> words.size() == count);
    }

    private static float[] xs(Element word) {
        // Points are flat x, y pairs, so the last x is at length - 2.
        float[] stroke = ((InkWordElement) word).getPoints().get(0);
        return new float[] {stroke[0], stroke[stroke.length - 2]};
    }

    @Test
    public void wordsInTwoCellsComeBackOneEachAndATapGoesToItsListener() throws Exception {
        assertEquals(6, view.rects.length);
        // x 50..150 lies in the top-left cell and 250..330 in the top-right, so each cell gives
        // its own result of one word.
        stroke(50, 50, 80, 60, 120, 50, 150, 50);
        stroke(250, 40, 280, 60, 330, 50);
        awaitWords(2);
        assertEquals(1, words.get(0).size());
        assertEquals(50f, xs(words.get(0).get(0))[0], 0);
        // The second word ends at 280, not at the UP point's 330.
        assertEquals(280f, xs(words.get(1).get(0))[1], 0);
        assertEquals(50, words.get(0).get(0).getHeight());

        // Two points at one spot in the bottom-right cell count as a tap, which reaches the
        // gesture listener instead of making a word.
        stroke(300, 250, 300, 250);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, taps.size());
        // the tap's cell adds no blank word to the next word written
        stroke(260, 40, 300, 60, 320, 50);
        awaitWords(3);
        assertEquals(1, words.get(2).size());
    }

    @Test
    public void aWordsSpanSizesItsLineAndKeepsTheViewsFontMetrics() throws Exception {
        // Its bottom is kept to show that setFmi leaves the caller's metrics unchanged after the
        // span sizes a line.
        Paint.FontMetricsInt fmi = new Paint().getFontMetricsInt();
        int bottom = fmi.bottom;
        view.setParseLevel(RenderThread.RenderSpeed.NORMAL);
        view.setFmi(fmi);
        stroke(50, 50, 80, 60, 120, 50, 150, 50);
        awaitWords(1);
        Element word = words.get(0).get(0);
        Spanned text = word.toSpannable();
        Paint.FontMetricsInt line = new Paint().getFontMetricsInt();
        // getSize fills line with the span's metrics, and its ascent must be minus the word's
        // height.
        text.getSpans(0, text.length(), FontMetricsImageSpan.class)[0].getSize(new Paint(), text, 0, text.length(), line);
        assertEquals(bottom, fmi.bottom);
        assertEquals(-word.getHeight(), line.ascent);
    }

    @Test
    public void gridSettingsRebuildTheCellsThatWordsAreCutBy() throws Exception {
        view.setPatchSize(100, 50);
        // 100 x 50 cells give 4 x 6 = 24, listed row by row, so index 5 is row 1, column 1: (100,
        // 50)-(200, 100).
        assertEquals(24, view.rects.length);
        assertEquals(new RectF(100, 50, 200, 100), view.rects[5]);
        // x 20..180 crosses the cell edge at 100, so the one result holds two words.
        stroke(20, 20, 60, 30, 100, 20, 140, 30, 180, 20);
        awaitWords(1);
        assertEquals(2, words.get(0).size());

        view.setEnableAVG(true);
        view.setAVGPos(3);
        view.setPatchSize(150, 100);
        // With AVG on at position 3, the first cell is the bottom-right one, ending at the view's
        // corner (400, 300).
        assertEquals(new RectF(250, 200, 400, 300), view.rects[0]);
        assertEquals(9, view.rects.length);

        // without width cells a row is one cell, cut into words at gaps
        view.setEnableAVG(false);
        view.setEnableWidth(false);
        // Without width cells, each of the 3 rows of height 100 spans the full width of 400.
        assertEquals(3, view.rects.length);
        assertEquals(400f, view.rects[0].width(), 0);
        stroke(20, 20, 60, 30, 90, 20);
        // Two strokes in the top row with a gap from x 90 to 200 come back as one result of two
        // words.
        stroke(200, 20, 240, 30, 270, 20);
        awaitWords(2);
        assertEquals(2, words.get(1).size());

        view.setMultiLinesEnabled(true);
        view.setPatchLines(2);
        stroke(20, 220, 60, 230, 90, 220);
        awaitWords(3);
        assertTrue(words.get(2).get(0).getHeight() > 40);
        // the background shades the cells and divides each into the two lines
        Bitmap shot = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        background.draw(new Canvas(shot));
        // (50, 40) shows the cell shade; (50, 50), halfway down the 100-high top row, is the
        // divider between the two lines.
        assertEquals(0xFFFAF6EE, shot.getPixel(50, 40));
        assertTrue(shot.getPixel(50, 50) != 0xFFFAF6EE);
    }

    @Test
    public void rightToLeftKeepsTheLinesOfAWordInOrder() throws Exception {
        PreferenceFlags.setFlag(RuntimeEnvironment.getApplication(), TextDirection.RTL, true);
        // Width cells are turned off so each row is one full-width cell.
        view.setEnableWidth(false);
        // one stroke from the first line down into the second
        stroke(20, 20, 60, 30, 90, 150, 120, 160, 140, 150);
        awaitWords(1);
        // The stroke crosses the row edge at y 100, so it is cut into two words; even
        // right-to-left, the first must be the top part, starting at x 20.
        assertEquals(2, words.get(0).size());
        assertEquals(20f, xs(words.get(0).get(0))[0], 0);
    }
}
