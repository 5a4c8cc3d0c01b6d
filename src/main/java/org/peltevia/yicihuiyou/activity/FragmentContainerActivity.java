/*
 * Hosts one fragment named at launch. start copies the caller's bundle into the intent. onCreate
 * instantiates the class named under "fragmentName" with that same bundle as its arguments and
 * adds it to the container, and the home button finishes the activity.
 */
package org.peltevia.yicihuiyou.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import org.peltevia.yicihuiyou.R;

/**
 * Hosts the fragment whose class name the extras hold under "fragmentName"; the whole bundle
 * becomes its arguments.
 */
public class FragmentContainerActivity extends AppCompatActivity {

    /**
     * args must hold "fragmentName", or onCreate has no class to instantiate.
     */
    public static void start(Context context, Bundle args) {
        context.startActivity(new Intent(context, FragmentContainerActivity.class).putExtras(args));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        // On recreation the fragment manager restores the fragment itself, and adding it again
        // would put a second copy in the container.
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras();
            Fragment fragment = Fragment.instantiate(this, args.getString("fragmentName"), args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
