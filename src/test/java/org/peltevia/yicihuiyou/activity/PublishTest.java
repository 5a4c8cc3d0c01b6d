package org.peltevia.yicihuiyou.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.peltevia.yicihuiyou.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;

import com.parse.ParseQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.peltevia.yicihuiyou.R;
import org.peltevia.yicihuiyou.TestSupport;
import org.peltevia.yicihuiyou.beans.Category;
import org.peltevia.yicihuiyou.beans.MyUser;
import org.peltevia.yicihuiyou.beans.Poetry;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    @Test
    public void publishATextPoemWithACategoryAndATopImage() throws Exception {
        MyUser user = TestSupport.signUp("poet");
        Category category = new Category();
        category.setType("c" + System.nanoTime());
        category.save();

        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class).setup().get();
        Spinner categories = (Spinner) publish.findViewById(R.id.category);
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
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        publish.findViewById(R.id.publish).performClick();
        waitUntil(publish::isFinishing);

        Poetry saved = ParseQuery.getQuery(Poetry.class).whereEqualTo("author", user).getFirst();
        assertEquals("Title", saved.getTitle());
        assertEquals("Title\nfirst line", saved.getContent());
        assertEquals("text", saved.getType());
        assertEquals("", saved.getStatus());
        assertEquals(category.getObjectId(), saved.getCategory().getObjectId());
        assertArrayEquals(image, saved.getTopImg().getData());
    }
}
