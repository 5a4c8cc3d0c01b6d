/*
 * Tests the publish screens against the Parse server: PublishActivity for text poems with a
 * category and top image, PublishWriteActivity for poems handwritten stroke by stroke on a
 * PatchView, and MyPoetryFragment's list for editing and deleting. Each test saves through the
 * screen, waits for it to finish, then reads the Poetry back with ParseQuery and compares its
 * fields. write turns coordinates into touch events and moves the looper clock past the
 * PatchView's write-finish time. row forces a layout so that list rows exist to be clicked.
 */
package org.peltevia.yicihuiyou.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.peltevia.yicihuiyou.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;

import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;
import com.parse.ParseFile;
import com.parse.ParseQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.peltevia.c.view.PatchView;
import org.peltevia.document.element.Element;
import org.peltevia.document.element.ElementFactory;
import org.peltevia.document.element.ElementType;
import org.peltevia.gesture.render.ScrawlView;
import org.peltevia.yicihuiyou.R;
import org.peltevia.yicihuiyou.TestSupport;
import org.peltevia.yicihuiyou.beans.Category;
import org.peltevia.yicihuiyou.beans.MyUser;
import org.peltevia.yicihuiyou.beans.Poetry;
import org.peltevia.yicihuiyou.fragments.MyPoetryFragment;
import org.peltevia.yicihuiyou.utils.GzipUtils;
import org.peltevia.yicihuiyou.utils.PoetryFileDecoder;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    @Test
    public void publishATextPoemWithACategoryAndATopImage() throws Exception {
        MyUser user = TestSupport.signUp("poet");
        Category category = new Category();
        // A unique type name, so the new category can be told apart from any already on the
        // server.
        category.setType("c" + System.nanoTime());
        category.save();

        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class).setup().get();
        Spinner categories = (Spinner) publish.findViewById(R.id.category);
        // The spinner's categories load asynchronously; the condition both finds the new category
        // by object id and selects it, returning true only once it is present.
        waitUntil(() -> {
            for (int i = 0; i < categories.getCount(); i++) {
                if (category.getObjectId().equals(((Category) categories.getItemAtPosition(i)).getObjectId())) {
                    categories.setSelection(i);
                    return true;
                }
            }
            return false;
        });
        ((EditText) publish.findViewById(R.id.content)).setText("Title\nfirst line");
        File png = File.createTempFile("top", ".png");
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};
        Files.write(png.toPath(), image);
        publish.findViewById(R.id.topImg).performClick();
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        // Feeds the picked file back as the picker's result, as for the head icon in the profile
        // screen.
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        publish.findViewById(R.id.publish).performClick();
        waitUntil(publish::isFinishing);

        Poetry saved = ParseQuery.getQuery(Poetry.class).whereEqualTo("author", user).getFirst();
        // The title is taken from the first line of the content, while the content is kept whole.
        assertEquals("Title", saved.getTitle());
        assertEquals("Title\nfirst line", saved.getContent());
        assertEquals("text", saved.getType());
        assertEquals("", saved.getStatus());
        assertEquals(category.getObjectId(), saved.getCategory().getObjectId());
        // The top image on the server holds the picked file's bytes unchanged.
        assertArrayEquals(image, saved.getTopImg().getData());
    }

    /** One stroke on the grid, each event in its own turn of the looper, then the wait before its word comes. */
    private static void write(PatchView patch, float... xy) {
        // xy holds x,y pairs, so n = xy.length / 2 events are sent.
        for (int i = 0, n = xy.length / 2; i < n; i++) {
            // The first event is DOWN, the last UP and any in between MOVE; six floats give DOWN,
            // MOVE, UP.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times step by 10 ms per point, from 0.
            patch.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, xy[2 * i], xy[2 * i + 1], 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Moves the looper clock 10 ms past getWriteFinishTime so that work delayed until the
        // stroke counts as finished gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(patch.getWriteFinishTime() + 10));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void writeAPoemOfTwoLinesAndPublishIt() throws Exception {
        MyUser user = TestSupport.signUp("writer");
        PublishWriteActivity publish = Robolectric.buildActivity(PublishWriteActivity.class).setup().get();
        PatchView patch = (PatchView) publish.findViewById(R.id.patch);
        List<Element> words = ((ScrawlView) publish.findViewById(R.id.document)).getWords();
        write(patch, 20, 40, 60, 70, 100, 40);
        // One stroke yields one word.
        waitUntil(() -> words.size() == 1);
        publish.findViewById(R.id.breakLine).performClick();
        write(patch, 30, 30, 70, 80, 90, 30);
        // The break line and the second stroke make three elements: word, BREAKLINE, word.
        waitUntil(() -> words.size() == 3);
        publish.findViewById(R.id.publish).performClick();
        waitUntil(publish::isFinishing);

        Poetry saved = ParseQuery.getQuery(Poetry.class).whereEqualTo("author", user).getFirst();
        assertEquals("write", saved.getType());
        assertEquals("", saved.getStatus());
        byte[] file = saved.getPoetryFile().getData();
        // The saved poem file is read back into elements with the screen's own reader.
        List<Element> read = PublishWriteActivity.readElements(file);
        assertEquals(ElementType.BREAKLINE, read.get(1).getType());
        for (int i = 0; i < 3; i++) {
            // Each element read back serializes to the same bytes as the one the screen held.
            assertArrayEquals(words.get(i).toBytes().array(), read.get(i).toBytes().array());
        }
        File poem = File.createTempFile("poem", ".gz");
        Files.write(poem.toPath(), file);
        // The poem file is written to disk and decoded by PoetryFileDecoder at 300x200 into a
        // bitmap.
        Bitmap page = ((GifBitmapWrapper) new PoetryFileDecoder(saved).decode(poem, 300, 200).get())
                .getBitmapResource().get();
        int inked = 0;
        for (int x = 0; x < page.getWidth(); x++) {
            for (int y = 0; y < page.getHeight(); y++) {
                if (page.getPixel(x, y) != Color.WHITE) inked++;
            }
        }
        // More than 20 non-white pixels show that the strokes were actually drawn on the page.
        assertTrue(inked > 20);
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // A fixed measure and layout make the RecyclerView create row views, so
        // findViewHolderForAdapterPosition can find them; 2000 pixels of height leaves room for
        // both rows.
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void myPoetryListsEditsAndDeletes() throws Exception {
        MyUser user = TestSupport.signUp("mine");
        Category category = new Category();
        category.setType("c" + System.nanoTime());
        Poetry text = new Poetry();
        text.setAuthor(user);
        text.setType("text");
        text.setContent("Old\nline");
        // The category is not saved on its own; it reaches the server along with the poem, and its
        // object id is used later.
        text.setCategory(category);
        text.save();
        Poetry written = new Poetry();
        written.setAuthor(user);
        written.setType("write");
        // A handwritten poem whose file is a gzipped list holding a single SPACE element.
        written.setPoetryFile(new ParseFile("p.gz", GzipUtils.gzipList(Arrays.asList(ElementFactory.forType(ElementType.SPACE)))));
        written.save();

        FragmentContainerActivity host = Robolectric.buildActivity(FragmentContainerActivity.class,
                new Intent().putExtra("fragmentName", MyPoetryFragment.class.getName())).setup().get();
        RecyclerView list = (RecyclerView) host.findViewById(R.id.myPoetry);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);

        // newest first: the handwritten one, then the text
        row(list, 1).itemView.performClick();
        // Clicking a row starts the editor for result; the recorded intent is replayed into a real
        // activity.
        Intent edit = shadowOf(host).getNextStartedActivityForResult().intent;
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, edit).setup().get();
        EditText content = (EditText) publish.findViewById(R.id.content);
        assertEquals("Old\nline", content.getText().toString());
        Spinner categories = (Spinner) publish.findViewById(R.id.category);
        // The spinner must come back with the poem's own category selected once the categories
        // have loaded.
        waitUntil(() -> categories.getSelectedItem() != null
                && category.getObjectId().equals(((Category) categories.getSelectedItem()).getObjectId()));
        content.setText("New\nline");
        publish.findViewById(R.id.publish).performClick();
        waitUntil(publish::isFinishing);
        // The result intent carries the edited row's position, 1.
        assertEquals(1, shadowOf(publish).getResultIntent().getIntExtra("pos", -1));
        assertEquals("New\nline", ParseQuery.getQuery(Poetry.class).get(text.getObjectId()).getContent());

        row(list, 0).itemView.performClick();
        edit = shadowOf(host).getNextStartedActivityForResult().intent;
        PublishWriteActivity write = Robolectric.buildActivity(PublishWriteActivity.class, edit).setup().get();
        List<Element> words = ((ScrawlView) write.findViewById(R.id.document)).getWords();
        // The editor reloads the one SPACE element from the poem file.
        waitUntil(() -> words.size() == 1);
        // A break line is appended after the existing element before publishing again.
        write.findViewById(R.id.breakLine).performClick();
        write.findViewById(R.id.publish).performClick();
        waitUntil(write::isFinishing);
        List<Element> read = PublishWriteActivity.readElements(
                ParseQuery.getQuery(Poetry.class).get(written.getObjectId()).getPoetryFile().getData());
        assertEquals(ElementType.SPACE, read.get(0).getType());
        assertEquals(ElementType.BREAKLINE, read.get(1).getType());

        row(list, 0).itemView.findViewById(R.id.delPoetry).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list drops to one row first; the server count for this author is then polled until
        // the deletion lands there too.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        waitUntil(() -> {
            try {
                return ParseQuery.getQuery(Poetry.class).whereEqualTo("author", user).count() == 1;
            } catch (Exception e) {
                // Query failures are rethrown as assertion errors, because the condition lambda
                // cannot throw checked exceptions.
                throw new AssertionError(e);
            }
        });
    }
}
