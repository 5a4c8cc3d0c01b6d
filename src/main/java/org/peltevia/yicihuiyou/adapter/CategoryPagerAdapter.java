package org.peltevia.yicihuiyou.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import java.util.List;

import org.peltevia.yicihuiyou.beans.Category;
import org.peltevia.yicihuiyou.fragments.PoetryListFragment;

/**
 * One PoetryListFragment per category, titled by the category's type. The caller's list is
 * refilled in place by setCategories.
 */
public class CategoryPagerAdapter extends FragmentStatePagerAdapter {
	private final List<Category> categories;

	public CategoryPagerAdapter(FragmentManager fm, List<Category> list) {
		super(fm);
		categories = list;
	}

	public void setCategories(List<Category> list) {
		categories.clear();
		if (list != null)
			categories.addAll(list);
	}

	@Override
	public Fragment getItem(int position) {
		return PoetryListFragment.newInstance(categories.get(position));
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return categories.get(position).getType();
	}

	@Override
	public int getItemPosition(Object object) {
		// The pinned list and then the network list arrive: pages are rebuilt for the new one.
		return PagerAdapter.POSITION_NONE;
	}

	@Override
	public int getCount() {
		return categories.size();
	}
}
