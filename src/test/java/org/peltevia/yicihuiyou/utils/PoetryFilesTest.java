/*
 * Tests of the poem file format and its drawing. GzipUtils writes a list of elements to gzip bytes
 * and reads them back as text, with a FontMetricsImageSpan holding each element that is not plain
 * text. The first test checks this round trip and a file that has been cut short. The second test
 * stores a file in Parse, has Glide load it into two ImageViews through PoetryStreamDecoder and
 * PoetryFileDecoder, and compares the bitmaps and chosen pixels with the layout that ink()
 * implies.
 */
package org.peltevia.yicihuiyou.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.peltevia.yicihuiyou.TestSupport.waitUntil;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spanned;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.parse.ParseFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.peltevia.document.element.Element;
import org.peltevia.document.element.ElementFactory;
import org.peltevia.document.element.ElementType;
import org.peltevia.document.element.InkWordElement;
import org.peltevia.document.element.TextElement;
import org.peltevia.text.span.FontMetricsImageSpan;
import org.peltevia.yicihuiyou.TestSupport;
import org.peltevia.yicihuiyou.beans.Poetry;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

/** The poem file: elements written by GzipUtils, read back, and drawn by the Glide decoders. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PoetryFilesTest {

    /** A blue 40 x 22 word: one level stroke along y = 10. */
    private static InkWordElement ink() {
        InkWordElement ink = new InkWordElement();
        // One stroke through the three points (0, 10), (20, 10) and (40, 10), drawn with the
        // identity matrix.
        ink.setPoints(Arrays.asList(new float[] {0, 10, 20, 10, 40, 10}));
        ink.setMatrix(new float[] {1, 0, 0, 0, 1, 0, 0, 0, 1});
        ink.setOriginalWidth(40);
        ink.setOriginalHeight(22);
        ink.setColor(Color.BLUE);
        ink.setStrokeWidth(2);
        return ink;
    }

    @Test
    public void elementFileReadsBackEachElementAndItsTextWithSpans() {
        List<Element> poem = Arrays.asList(ink(), new TextElement("春"), ElementFactory.forType(ElementType.BREAKLINE),
                ElementFactory.forType(ElementType.SPACE));
        byte[] file = GzipUtils.gzipList(poem);
        CharSequence text = GzipUtils.gunzipToText(new ByteArrayInputStream(file));
        // The handwritten word and the space each become U+FFFC, the text element becomes its own
        // character, and the line break becomes "\n", giving four characters.
        assertEquals("\uFFFC春\n\uFFFC", text.toString());
        FontMetricsImageSpan[] spans = ((Spanned) text).getSpans(0, text.length(), FontMetricsImageSpan.class);
        // There are three spans, for the handwritten word, the line break and the space. The plain
        // character 春 carries none.
        assertEquals(3, spans.length);
        InkWordElement word = (InkWordElement) spans[0].getHolder();
        assertArrayEquals(new float[] {0, 10, 20, 10, 40, 10}, word.getPoints().get(0), 0);
        // With the identity matrix, the width equals the original width of 40.
        assertEquals(40, word.getWidth());
        assertEquals(2, word.getStrokeWidth());
        assertEquals(ElementType.BREAKLINE, spans[1].getHolder().getType());
        assertEquals(ElementType.SPACE, spans[2].getHolder().getType());
        // the spans' holders are written again without the plain text
        assertEquals("\uFFFC\n\uFFFC", GzipUtils.gunzipToText(new ByteArrayInputStream(GzipUtils.gzipArray(spans))).toString());

        // a file cut short keeps the elements before the cut
        byte[] cut = Arrays.copyOf(GzipUtils.gzipList(Arrays.asList(new TextElement("秋"), ink(), ink())), 40);
        assertTrue(GzipUtils.gunzipToText(new ByteArrayInputStream(cut)).toString().startsWith("秋"));
    }

    @Test
    public void handwrittenPoemDrawsThroughGlideWithBothDecoders() throws Exception {
        // A user is signed up before the file is saved.
        TestSupport.signUp("poet");
        ParseFile file = new ParseFile("poem.gz", GzipUtils.gzipList(Arrays.asList(ink(), ElementFactory.forType(ElementType.BREAKLINE), ink())));
        file.save();
        Poetry poetry = new Poetry();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout column = new LinearLayout(activity);
        ImageView detail = new ImageView(activity), card = new ImageView(activity);
        // Two 200 × 100 views give Glide a fixed target size for both loads.
        column.addView(detail, 200, 100);
        column.addView(card, 200, 100);
        activity.setContentView(column);
        // Detail decodes the downloaded stream directly with nothing cached. Card caches the
        // source on disk and is decoded from that file by PoetryFileDecoder, so both paths must
        // produce the same bitmap.
        Glide.with(activity).load(file.getUrl()).decoder(new PoetryStreamDecoder(poetry)).diskCacheStrategy(DiskCacheStrategy.NONE).into(detail);
        Glide.with(activity).load(file.getUrl()).cacheDecoder(new PoetryFileDecoder(poetry)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(card);
        waitUntil(() -> detail.getDrawable() != null && card.getDrawable() != null);

        Bitmap page = ((GlideBitmapDrawable) detail.getDrawable().getCurrent()).getBitmap();
        assertTrue(page.sameAs(((GlideBitmapDrawable) card.getDrawable().getCurrent()).getBitmap()));
        // white page, 8 px margin; the second word starts a new 22 px row after the line break
        assertEquals(Color.WHITE, page.getPixel(4, 4));
        // The first row spans y 8 to 29. The stroke at word y 10 lands at page y 18, and page x 20
        // lies within the stroke's x range of 8 to 48.
        assertEquals(Color.BLUE, page.getPixel(20, 18));
        // Page y 29 is the last pixel of the first row, far from its stroke.
        assertEquals(Color.WHITE, page.getPixel(20, 29));
        // The second row starts at 8 + 22 = 30, so its stroke lies at 30 + 10 = 40.
        assertEquals(Color.BLUE, page.getPixel(20, 40));
        // Page x 60 is past the stroke's end at 8 + 40 = 48.
        assertEquals(Color.WHITE, page.getPixel(60, 18));
    }
}
