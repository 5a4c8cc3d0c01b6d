/*
 * Checks the metrics TcApplication derives from screen density at xhdpi, where density is 2, and
 * checks that document classes size themselves from them.
 */
package org.peltevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.peltevia.document.element.BreakLineElement;
import org.peltevia.document.element.DocumentEditor;
import org.peltevia.yicihuiyou.App;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class TcApplicationTest {

    @Test
    public void metricsFollowTheScreenDensityAndSizeTheDocument() {
        assertSame(RuntimeEnvironment.getApplication(), TcApplication.appContext);
        assertEquals(2f, TcApplication.unitScale, 0);
        assertEquals(44f, TcApplication.baseSize, 0);
        // 35.2 is 0.8 × 44, so a delta absorbs float rounding; the gap of 5.5 is 44 / 8.
        assertEquals(35.2f, TcApplication.lineSpace, 0.001);
        assertEquals(5.5f, TcApplication.gapSize, 0);
        assertEquals(TcApplication.baseSize, App.decodeGlyphHeight);
        // The editor's default spacing equals baseSize.
        assertEquals(44f, new DocumentEditor().getDefaultSpacing(), 0);
        assertEquals(14, new BreakLineElement().getWidth());
    }
}
