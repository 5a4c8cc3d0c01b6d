/*
 * Shows recommended poems as pages of a ViewPager. The adapter is built in onCreate() over the
 * poetries list, which it shares with this fragment; each view creation or reload() asks the
 * loader for data, and update() replaces the list contents in place and notifies the adapter. The
 * loader observer is registered in onCreate() and removed in onDestroy().
 */
package org.peltevia.yicihuiyou.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.peltevia.yicihuiyou.R;
import org.peltevia.yicihuiyou.adapter.PoetryListPagerAdapter;
import org.peltevia.yicihuiyou.beans.Poetry;
import org.peltevia.yicihuiyou.poetry.RecommendLoader;

public class RecommendFragment extends Fragment implements Observer {
    List<Poetry> poetries = new ArrayList<>();
    RecommendLoader recommendLoader = new RecommendLoader();
    private PoetryListPagerAdapter adapter;
    private View loadingView;

    public RecommendFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new PoetryListPagerAdapter(getChildFragmentManager(), poetries);
        recommendLoader.addObserver(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend, container, false);
        loadingView = view.findViewById(R.id.loading);
        ViewPager vp = (ViewPager) view.findViewById(R.id.viewPager);
        vp.setAdapter(adapter);
        // A new request is made every time the view is recreated, not only on first creation.
        recommendLoader.loadRecommended();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recommendLoader.deleteObserver(this);
    }

    public static Fragment newInstance() {
        return new RecommendFragment();
    }


    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof RecommendLoader.RecommendPage) {
            loadingView.setVisibility(View.GONE);
            // The list is cleared and refilled rather than replaced, because the adapter holds
            // this same list instance.
            poetries.clear();
            poetries.addAll(((RecommendLoader.RecommendPage) data).getPoetries());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void reload() {
        recommendLoader.loadRecommended();
    }
}
