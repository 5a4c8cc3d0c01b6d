/*
 * Shows categories as tabs over a ViewPager, one page per Category, filled when this fragment's
 * CategoryLoader reports them. The fragment is registered with the loader from onCreate to
 * onDestroy. onCreateView builds the pager and tab strip and starts a load only while no
 * categories have arrived. update hands the list to the adapter, refreshes both the pager and the
 * tabs, and hides the loading view.
 */
package org.peltevia.yicihuiyou.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.peltevia.yicihuiyou.R;
import org.peltevia.yicihuiyou.adapter.CategoryPagerAdapter;
import org.peltevia.yicihuiyou.beans.Category;
import org.peltevia.yicihuiyou.poetry.CategoryLoader;

/**
 * 分类标签界面
 */
public class CategoryFragment extends Fragment implements Observer {
    public static Fragment newInstance(){
        return new CategoryFragment();
    }

    private View loadingView;
    private CategoryPagerAdapter adapter;
    private SlidingTabLayout tabLayout;
    List<Category> categoryList = new ArrayList<>();
    /**
     * Each fragment has its own loader. It is observed from onCreate until onDestroy.
     */
    CategoryLoader categoryLoader = new CategoryLoader();
    private List<Category> categories;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryLoader.addObserver(this);
        // The adapter is created once per fragment, not per view, so a rebuilt view reuses it
        // along with whatever categories it already holds.
        adapter = new CategoryPagerAdapter(getChildFragmentManager(),categoryList);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        loadingView = view.findViewById(R.id.loading);
        ViewPager pager = (ViewPager) view.findViewById(R.id.viewPager);
        pager.setAdapter(adapter);

        tabLayout = (SlidingTabLayout) view.findViewById(R.id.tabTitle);
        tabLayout.setViewPager(pager);
        // categories stays null until the first update. A view rebuilt after that, for example on
        // return from the back stack, shows the loaded list without loading again.
        if(categories==null)
        categoryLoader.loadCategories();
        return view;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        categoryLoader.deleteObserver(this);
    }
    @Override
    public void update(Observable observable, Object data) {
        // Any other notification from the loader is ignored.
        if (data instanceof CategoryLoader.CategoryPage){
            categories =  ( (CategoryLoader.CategoryPage)data ).getCategories();

            adapter.setCategories(categories);
            adapter.notifyDataSetChanged();
            // The tab strip is refreshed separately from the pager. Without this call, the new
            // categories would show as pages but not as tabs.
            tabLayout.notifyDataSetChanged();
            loadingView.setVisibility(View.GONE);
        }

    }
}
