package org.peltevia.yicihuiyou.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.peltevia.yicihuiyou.R;

/**
 * The launcher: hosts the four tab fragments, which set their own toolbars.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int[] TAB_IDS = {R.id.tab_recommend, R.id.tab_appreciate, R.id.tab_category, R.id.tab_mine};
    private static final String TAB_TAG = "tab";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        switchToTab(0);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                switchToTab(i);
            }
        }
    }

    public void switchToTab(int index) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < TAB_IDS.length; i++) {
            Fragment tab = fm.findFragmentByTag(TAB_TAG + i);
            if (i != index) {
                if (tab != null) transaction.hide(tab);
            } else if (tab != null) {
                transaction.show(tab);
            } else if ((tab = createTab(i)) != null) {
                transaction.add(R.id.container, tab, TAB_TAG + i);
            }
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        transaction.commitAllowingStateLoss();
    }

    private Fragment createTab(int index) {
        switch (index) {
            default:
                return null;
        }
    }
}
