/*
 * Shows a dialog fragment that carries its poetry in its arguments under the key "poetry".
 * newInstance stores the poetry, and onCreateView reads it back to feed a tabbed ViewPager.
 * setupWithViewPager makes the TabLayout take its tabs and titles from the pager's adapter.
 */
package org.peltevia.yicihuiyou.dialog;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.peltevia.yicihuiyou.R;
import org.peltevia.yicihuiyou.adapter.PoetryTabsAdapter;
import org.peltevia.yicihuiyou.beans.Poetry;

/**
 * A poem's author and its comments, as the two tabs of PoetryTabsAdapter.
 */
public class MoreInfoDialog extends DialogFragment {

    public static MoreInfoDialog newInstance(Poetry poetry) {
        MoreInfoDialog dialog = new MoreInfoDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("poetry", poetry);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_more_info, container, false);
        ViewPager pager = (ViewPager) view.findViewById(R.id.viewPager);
        // The child fragment manager is needed because the pages are fragments nested inside this
        // dialog. getArguments() is non-null only for a dialog built by newInstance.
        pager.setAdapter(new PoetryTabsAdapter(getChildFragmentManager(), (Poetry) getArguments().getParcelable("poetry")));
        ((TabLayout) view.findViewById(R.id.tabTitle)).setupWithViewPager(pager);
        return view;
    }
}
