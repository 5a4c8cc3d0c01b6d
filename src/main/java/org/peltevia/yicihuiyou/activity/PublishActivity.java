/*
 * Edits and publishes a text poem. Categories arrive from CategoryLoader through update, which
 * refills the spinner and keeps the chosen category. A tap on the image opens the system picker,
 * and onActivityResult keeps the picked Uri. publish checks the content and category, creates a
 * Poetry when none is being edited and copies the fields and the picked image into it. save then
 * uploads the poem and returns it to the caller.
 */
package org.peltevia.yicihuiyou.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.SaveCallback;

import org.apache.commons.io.IOUtils;
import org.peltevia.yicihuiyou.R;
import org.peltevia.yicihuiyou.beans.Category;
import org.peltevia.yicihuiyou.beans.MyUser;
import org.peltevia.yicihuiyou.beans.Poetry;
import org.peltevia.yicihuiyou.poetry.CategoryLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Publishes a text poem: its content (the first line is its title), a category from
 * CategoryLoader and an optional top image the user picks. Opened with the extras "pos" and
 * "poetry" it edits that poem, and hands both back as its result.
 */
public class PublishActivity extends AppCompatActivity implements View.OnClickListener, Observer {

    /**
     * Request code matched in onActivityResult.
     */
    private static final int PICK_TOP_IMG = 1;

    private final CategoryLoader categoryLoader = new CategoryLoader();
    /**
     * The spinner adapter's backing list; update refills it in place so the adapter keeps the same
     * list.
     */
    private final List<Category> categories = new ArrayList<>();
    private ArrayAdapter<Category> categoryAdapter;
    /** The poem being edited; null for a new one until it is published. */
    private Poetry poetry;
    private EditText contentView;
    private Spinner categoryView;
    private ImageView topImgView;
    private View publishButton;
    /** The picked image, uploaded on publish; null while the top image is unchanged. */
    private Uri topImgUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        // This is null when the activity is opened to write a new poem.
        poetry = getIntent().getParcelableExtra("poetry");
        contentView = (EditText) findViewById(R.id.content);
        categoryView = (Spinner) findViewById(R.id.category);
        topImgView = (ImageView) findViewById(R.id.topImg);
        publishButton = findViewById(R.id.publish);
        categoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categories);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categoryView.setAdapter(categoryAdapter);
        if (poetry != null) {
            contentView.setText(poetry.getContent());
            if (poetry.getTopImg() != null) {
                // Shows the poem's current image; topImgUri stays null, so publish keeps that file
                // unless a new one is picked.
                Glide.with(this).load(poetry.getTopImg().getUrl()).into(topImgView);
            }
        }
        topImgView.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        // The observer is added before loading so the first page of categories is not missed.
        categoryLoader.addObserver(this);
        categoryLoader.loadCategories();
    }

    @Override
    protected void onDestroy() {
        // Stops category results from reaching the activity after it is destroyed.
        categoryLoader.deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof CategoryLoader.CategoryPage) {
            // Keeps the category already chosen, else the edited poem's, across the pinned and
            // the network list.
            Category chosen = (Category) categoryView.getSelectedItem();
            if (chosen == null && poetry != null) chosen = poetry.getCategory();
            // The choice is read before the list is cleared, because after that the spinner's
            // selection refers to the new contents.
            categories.clear();
            categories.addAll(((CategoryLoader.CategoryPage) data).getCategories());
            categoryAdapter.notifyDataSetChanged();
            for (int i = 0; chosen != null && i < categories.size(); i++) {
                // Categories are matched by objectId because the loaded categories are other
                // instances than the edited poem's. If the chosen category moves from index 2 in
                // the pinned list to index 0 in the network list, index 0 is selected.
                if (categories.get(i).getObjectId().equals(chosen.getObjectId())) {
                    categoryView.setSelection(i);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.topImg) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_TOP_IMG);
        } else {
            publish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns no Uri, and the current image then stays in place.
        if (requestCode == PICK_TOP_IMG && resultCode == RESULT_OK && data != null && data.getData() != null) {
            topImgUri = data.getData();
            Glide.with(this).load(topImgUri).into(topImgView);
        }
    }

    private void publish() {
        String content = contentView.getText().toString().trim();
        Category category = (Category) categoryView.getSelectedItem();
        // Empty or whitespace-only text, or no category loaded yet, stops the publish with a
        // toast.
        if (content.isEmpty() || category == null) {
            Toast.makeText(this, R.string.publish_incomplete, Toast.LENGTH_SHORT).show();
            return;
        }
        // Author, type "text" and the empty status are set only for a new poem; an edited poem
        // keeps its own.
        if (poetry == null) {
            poetry = new Poetry();
            poetry.setAuthor((MyUser) MyUser.getCurrentUser());
            poetry.setType("text");
            poetry.setStatus("");
        }
        poetry.setContent(content);
        poetry.setCategory(category);
        if (topImgUri != null) {
            // The whole image is read into memory and the stream is closed by try-with-resources;
            // the content resolver's MIME type goes with the file.
            try (InputStream in = getContentResolver().openInputStream(topImgUri)) {
                // Saving the poem uploads the new file first.
                poetry.setTopImg(new ParseFile("top_img", IOUtils.toByteArray(in),
                        getContentResolver().getType(topImgUri)));
            } catch (IOException e) {
                // A failed read returns before save, so nothing is uploaded.
                Toast.makeText(this, getString(R.string.publish_failed, e.getMessage()), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        save(this, poetry, publishButton);
    }

    /**
     * Saves the poem; on success the activity returns "pos" and the poem as its result and ends.
     * Also used by PublishWriteActivity.
     */
    static void save(final AppCompatActivity activity, final Poetry poetry, final View publishButton) {
        // The button stays disabled for the length of the upload and is turned back on only on
        // failure, since success finishes the activity.
        publishButton.setEnabled(false);
        poetry.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Toast.makeText(activity, R.string.publish_success, Toast.LENGTH_SHORT).show();
                    // "pos" is -1 when the caller passed none, as happens for a new poem.
                    activity.setResult(RESULT_OK, new Intent()
                            .putExtra("pos", activity.getIntent().getIntExtra("pos", -1))
                            .putExtra("poetry", poetry));
                    activity.finish();
                } else {
                    publishButton.setEnabled(true);
                    Toast.makeText(activity, activity.getString(R.string.publish_failed, e.getMessage()),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
