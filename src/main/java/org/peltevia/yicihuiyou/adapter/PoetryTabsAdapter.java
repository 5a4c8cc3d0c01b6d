/*
 * Supplies two tabs for one poem, the author's information and its comments, and takes each tab's
 * title from its fragment.
 */
package org.peltevia.yicihuiyou.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import org.peltevia.yicihuiyou.beans.Poetry;
import org.peltevia.yicihuiyou.fragments.AuthorInfoFragment;
import org.peltevia.yicihuiyou.fragments.PoetryCommentFragment;
import org.peltevia.yicihuiyou.fragments.TitleProvider;

public class PoetryTabsAdapter extends FragmentPagerAdapter {
	private Fragment[] fragments;

	public PoetryTabsAdapter(FragmentManager fm, Poetry poetry) {
		super(fm);

		// Both fragments are built once here and handed out by index, so the page count is fixed
		// at two.
		fragments = new Fragment[]{
		  AuthorInfoFragment.newInstance(poetry),
		  PoetryCommentFragment.newInstance(poetry)
		};
	}

	@Override
	public Fragment getItem(int position) {
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// A fragment that does not implement TitleProvider gets no title.
		return fragments[position] instanceof TitleProvider ? ((TitleProvider) fragments[position]).getTitle() : null;
	}
}
