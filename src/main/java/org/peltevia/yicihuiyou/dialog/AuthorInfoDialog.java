/*
 * newInstance puts the poem into the arguments bundle. onCreateView builds a bare FrameLayout with
 * the container id and, on first creation only, adds an AuthorInfoFragment for that poem as a
 * child fragment. On recreation the child fragment manager puts the existing fragment back into
 * the same container.
 */
package org.peltevia.yicihuiyou.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.peltevia.yicihuiyou.R;
import org.peltevia.yicihuiyou.beans.Poetry;
import org.peltevia.yicihuiyou.fragments.AuthorInfoFragment;

/**
 * The author card of a poem (AuthorInfoFragment) in a dialog.
 */
public class AuthorInfoDialog extends DialogFragment {

    public static AuthorInfoDialog newInstance(Poetry poetry) {
        AuthorInfoDialog dialog = new AuthorInfoDialog();
        Bundle bundle = new Bundle();
        // Kept in arguments rather than a field so the poem survives the fragment being recreated.
        bundle.putParcelable("poetry", poetry);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        // The id lets the transaction below find this view, and lets a restored child fragment
        // reattach to it.
        view.setId(R.id.container);
        // After a restore the child fragment already exists, so adding it again would show two
        // author cards.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.container, AuthorInfoFragment.newInstance((Poetry) getArguments().getParcelable("poetry")))
                    .commit();
        }
        return view;
    }
}
