/*
 * Feeds a ViewPager one PoetryFragment per poem, building a fresh fragment from the list item
 * whenever the pager asks for a page. The list is the caller's own and is changed in place by
 * setPoetries and addPoetries, so the pager needs notifyDataSetChanged afterwards.
 */
package org.peltevia.yicihuiyou.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import java.util.List;

import org.peltevia.yicihuiyou.beans.Poetry;
import org.peltevia.yicihuiyou.fragments.PoetryFragment;

/**
 * 诗文列表的适配器
 */
public class PoetryListPagerAdapter extends FragmentStatePagerAdapter {
	private List<Poetry> poetries;

	public PoetryListPagerAdapter(FragmentManager fm, List<Poetry> list) {
		super(fm);
		poetries = list;
	}

	/**
	 * 设置诗文，设置后将重置
	 */
	public void setPoetries(List<Poetry> list) {
		poetries.clear();
		if (list != null)
			poetries.addAll(list);
	}

	/**
	 * 添加更多的诗文
	 */
	public void addPoetries(List<Poetry> list) {
		if (list != null) {
			poetries.addAll(list);
		}
	}

	/**
	 * 获取所有的诗文
	 */
	public List<Poetry> getPoetries() {
		return poetries;
	}

	@Override
	public Fragment getItem(int position) {
		return PoetryFragment.newInstance(poetries.get(position));
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes the pager rebuild all pages after
		// notifyDataSetChanged, so replaced poems show instead of fragments left over from the old
		// list.
		return PagerAdapter.POSITION_NONE;
	}

	@Override
	public int getCount() {
		return poetries.size();
	}
}
