package org.peltevia.yicihuiyou.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;

import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.peltevia.c.view.PatchView;
import org.peltevia.document.element.DocumentEditor;
import org.peltevia.document.element.Element;
import org.peltevia.document.element.ElementFactory;
import org.peltevia.gesture.render.ScrawlView;
import org.peltevia.handwriting.layout.BgFrameLayout;
import org.peltevia.render.RenderThread;
import org.peltevia.yicihuiyou.App;
import org.peltevia.yicihuiyou.R;
import org.peltevia.yicihuiyou.beans.MyUser;
import org.peltevia.yicihuiyou.beans.Poetry;
import org.peltevia.yicihuiyou.utils.GzipUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Publishes a handwritten poem. Words written on PatchView's grid go into the ScrawlView document
 * at its caret; buttons add a space or a line break, delete before the caret and move it, and a
 * tap on the document places it. The elements are uploaded as the poem's file (GzipUtils.gzipList).
 * Opened with the extras "pos" and "poetry" it loads that poem's file for editing.
 */
public class PublishWriteActivity extends AppCompatActivity implements View.OnClickListener {

    private ScrawlView document;
    private View publishButton;
    /** The poem being edited; null for a new one until it is published. */
    private Poetry poetry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_write);
        document = (ScrawlView) findViewById(R.id.document);
        publishButton = findViewById(R.id.publish);
        PatchView patch = (PatchView) findViewById(R.id.patch);
        patch.setBGFrameLayout((BgFrameLayout) findViewById(R.id.patchFrame));
        // A cell's word is scaled to the document's line height.
        patch.setSpacing(App.baseSize * patch.getPatchWidth() / patch.getPatchHeight(), App.baseSize);
        patch.setOnParseFinishListener(new RenderThread.RenderCallback() {
            @Override
            public void onResult(List<Element> results) {
                document.insertWords(results);
            }

            @Override
            public void onComplete() {
            }
        });
        document.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The document is not a pen pad here: a tap only places the caret.
                if (event.getAction() == MotionEvent.ACTION_UP) document.handleWordTouch(event);
                return true;
            }
        });
        for (int id : new int[]{R.id.caretPrev, R.id.caretNext, R.id.space, R.id.breakLine, R.id.backspace, R.id.publish}) {
            findViewById(id).setOnClickListener(this);
        }
        poetry = getIntent().getParcelableExtra("poetry");
        if (poetry != null) {
            poetry.getPoetryFile().getDataInBackground(new GetDataCallback() {
                @Override
                public void done(byte[] data, ParseException e) {
                    if (e == null) {
                        document.insertWords(readElements(data));
                    } else {
                        Toast.makeText(PublishWriteActivity.this, getString(R.string.load_poetry_failed, e.getMessage()),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /** Reads a poem file: gzip of records, each an int length and one element's bytes. */
    static List<Element> readElements(byte[] file) {
        List<Element> elements = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new GzipCompressorInputStream(new ByteArrayInputStream(file)))) {
            while (true) {
                byte[] record = new byte[in.readInt()];
                in.readFully(record);
                // Read at the written size (no page scaling), so the document keeps its words as they were.
                elements.add(ElementFactory.fromBytes(record, 0f));
            }
        } catch (EOFException end) {
            // every record read
        } catch (IOException e) {
            // keep the elements read before the fault
        }
        return elements;
    }

    @Override
    public void onClick(View v) {
        DocumentEditor editor = document.getRichWordHelper();
        switch (v.getId()) {
            case R.id.caretPrev:
                editor.moveCaret(editor.getCaret() - 1);
                break;
            case R.id.caretNext:
                editor.moveCaret(editor.getCaret() + 1);
                break;
            case R.id.space:
                document.insertSpace();
                break;
            case R.id.breakLine:
                document.insertBreakLine();
                break;
            case R.id.backspace:
                document.backspace();
                break;
            default:
                publish();
                break;
        }
    }

    private void publish() {
        List<Element> elements = document.getWords();
        if (elements.isEmpty()) {
            Toast.makeText(this, R.string.write_poetry_first, Toast.LENGTH_SHORT).show();
            return;
        }
        if (poetry == null) {
            poetry = new Poetry();
            poetry.setAuthor((MyUser) MyUser.getCurrentUser());
            poetry.setType("write");
            poetry.setStatus("");
        }
        // Saving the poem uploads the new file first.
        poetry.setPoetryFile(new ParseFile("poetry.gz", GzipUtils.gzipList(elements)));
        PublishActivity.save(this, poetry, publishButton);
    }
}
