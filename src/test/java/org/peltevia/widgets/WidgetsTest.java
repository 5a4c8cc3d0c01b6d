/*
 * Draws RecyclerView decorations and LabelView into bitmaps and checks single pixels and child
 * bounds. drawList builds three 40x40 rows in a fixed 200x200 box, so each row's position follows
 * from its index and the divider sizes. The tests then compare the gaps between children with
 * pixels drawn in those gaps against the white background.
 */
package org.peltevia.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.peltevia.yicihuiyou.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

    /**
     * Views in each test are built on this activity; JUnit creates a new instance, and so a new
     * activity, for every test.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** A list of three 40x40 rows, laid out in a 200x200 box and drawn on white. */
    private Bitmap drawList(int orientation, RecyclerView.ItemDecoration decoration, RecyclerView list) {
        list.setLayoutManager(new LinearLayoutManager(activity, orientation, false));
        list.addItemDecoration(decoration);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                TextView row = new TextView(activity);
                row.setLayoutParams(new RecyclerView.LayoutParams(40, 40));
                return new RecyclerView.ViewHolder(row) {};
            }
            @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {}
            @Override public int getItemCount() { return 3; }
        });
        // The list is not attached to any window, so measure, layout and draw are called here
        // directly at exactly 200x200.
        list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        list.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void listsGetDividersAndTheLabelDrawsFromItsAttributes() {
        RecyclerView row = new RecyclerView(activity);
        Bitmap drawn = drawList(LinearLayoutManager.HORIZONTAL, Decorations.createDividerBuilder(activity)
                .addColorDivider(0, Color.RED, 4).addColorDivider(1, Color.RED, 4).build(), row);
        // Dividers of 4 pixels after positions 0 and 1 move row 1 to x=44, that is 40 for row 0
        // plus 4.
        assertEquals(44, row.getChildAt(1).getLeft());
        // x=42 falls in the divider between x 40 and 44 and is red; the rows end at x=128, so
        // x=130 stays white.
        assertEquals(Color.RED, drawn.getPixel(42, 20));
        assertEquals(Color.WHITE, drawn.getPixel(130, 20));

        RecyclerView column = new RecyclerView(activity);
        drawn = drawList(LinearLayoutManager.VERTICAL, Decorations.createBuilder(activity).setMargin(0).build(), column);
        // The default divider size is measured from the layout: the gap under row 0 must equal the
        // gap under row 1 and must not be zero.
        int divider = column.getChildAt(1).getTop() - 40;
        assertEquals(divider, column.getChildAt(2).getTop() - column.getChildAt(1).getBottom());
        assertNotEquals(0, divider);
        // y=40 is the first pixel below row 0 and lies in the divider, so it is painted; y=20 lies
        // inside the row and stays white.
        assertNotEquals(Color.WHITE, drawn.getPixel(100, 40));
        assertEquals(Color.WHITE, drawn.getPixel(100, 20));

        LabelView label = new LabelView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.lv_text, "new")
                .addAttribute(R.attr.lv_background_color, "#ff00ff00")
                .addAttribute(R.attr.lv_gravity, "TOP_RIGHT")
                .addAttribute(R.attr.lv_fill_triangle, "true").build());
        // Width is fixed at 100 and height is left open; the layout call then sets the 100x100
        // box.
        label.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        label.layout(0, 0, 100, 100);
        Bitmap corner = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        label.draw(new Canvas(corner));
        assertEquals("new", label.getText());
        // With TOP_RIGHT and a filled triangle, the top-right corner shows the green background
        // and the bottom-left corner is left empty.
        assertEquals(Color.GREEN, corner.getPixel(98, 1));
        assertEquals(Color.TRANSPARENT, corner.getPixel(1, 98));

        // a label with no text still draws its band
        LabelView blank = new LabelView(activity);
        blank.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        blank.layout(0, 0, 100, 100);
        Bitmap band = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        blank.draw(new Canvas(band));
        // With no attributes and no text, the band is still drawn in the default colour #FF4081 at
        // (43,43).
        assertEquals(Color.parseColor("#FF4081"), band.getPixel(43, 43));
    }
}
