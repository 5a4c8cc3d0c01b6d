/*
 * Starts the app from its manifest and checks the static state the application class sets up. It
 * then saves a Category through the Parse SDK to the live server and queries it back by its type.
 * Last, it checks that MainActivity inflates its tab_mine view.
 */
package org.peltevia.yicihuiyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.parse.ParseQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.peltevia.TcApplication;
import org.peltevia.yicihuiyou.activity.MainActivity;
import org.peltevia.yicihuiyou.beans.Category;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void appStartsFromTheManifestAndItsQueryReachesTheServer() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // The application must set its instance and its context to the same object.
        assertSame(App.instance, App.context);
        assertNotNull(TcApplication.brushBitmap);
        assertEquals(TcApplication.baseSize, App.decodeGlyphHeight);

        Category category = new Category();
        // The type is made unique with nanoTime, so the query finds only the row saved in this run
        // and not rows from earlier runs.
        String type = "t" + System.nanoTime();
        category.setType(type);
        category.setSort(3);
        category.save();

        List<Category> found = ParseQuery.getQuery(Category.class).whereEqualTo("type", type).find();
        assertEquals(1, found.size());
        // Sort comes back from the server as the Integer 3 that was saved.
        assertEquals(Integer.valueOf(3), found.get(0).getSort());

        assertNotNull(Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.tab_mine));
    }
}
