/*
 * Shows a paged, sortable list of poems in one Category, with swipe-to-refresh, endless scrolling
 * and actions on each row. CategoryPoetryLoader, FavoriteManager and AppEvents are all observed
 * from onCreate to onDestroy, and every notification lands in update. update merges a loaded page
 * into the shared poetries list, or replaces one commented row, and then redraws the adapter.
 * pageIndex and sortKey are shared state: refresh, a sort change and each new view reset the page
 * to 0, while endless scrolling raises it by one. Every loadPage call passes the current category,
 * page and sort key.
 */
package org.peltevia.yicihuiyou.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.peltevia.widgets.Decorations;
import org.peltevia.yicihuiyou.R;
import org.peltevia.yicihuiyou.activity.FragmentContainerActivity;
import org.peltevia.yicihuiyou.adapter.PoetryListAdapter;
import org.peltevia.yicihuiyou.beans.Category;
import org.peltevia.yicihuiyou.beans.Poetry;
import org.peltevia.yicihuiyou.dialog.MoreInfoDialog;
import org.peltevia.yicihuiyou.poetry.CategoryPoetryLoader;
import org.peltevia.yicihuiyou.utils.AppEvents;
import org.peltevia.yicihuiyou.utils.CommonUtils;
import org.peltevia.yicihuiyou.utils.FavoriteManager;
import org.peltevia.yicihuiyou.utils.LoginUtils;
import org.peltevia.yicihuiyou.widgets.EndlessScrollListener;

public class PoetryListFragment extends Fragment implements Observer {
    private static final String TAG = PoetryListFragment.class.getSimpleName();
    private Category category;
    private PoetryListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Pull-to-refresh starts over from page 0 with the current sort. When that page arrives,
     * update clears the list.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            pageIndex = 0;
            poetryData.loadPage(category, pageIndex,sortKey);
        }
    };

    /**
     * This same list is handed to the adapter, so update changes it in place and only has to call
     * notifyDataSetChanged.
     */
    private List<Poetry> poetries = new ArrayList<>();
    private CategoryPoetryLoader poetryData = new CategoryPoetryLoader();

    public static Fragment newInstance(Category category) {
        PoetryListFragment f = new PoetryListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("category", category);
        f.setArguments(bundle);
        return f;
    }

    /**
     * The page last requested. It is not saved with the instance state, so each new view starts
     * again at 0.
     */
    private int pageIndex;

    /**
     * Rows report the clicked child view's id. Favourite, comment, like and author each have
     * several ids so that icon and text act alike.
     */
    private PoetryListAdapter.OnItemClickListener itemClickListener = new PoetryListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int pos, Poetry poetry) {

            switch (view.getId()){
                case R.id.sharePoetry:
                    CommonUtils.sharePoetry(getActivity(),poetry);
                    break;
                case R.id.favorite:
                case R.id.favoriteText:
                    // Favouriting and commenting need login. Sharing, liking and opening details
                    // do not.
                    if(LoginUtils.startLoginIfNeeded(getActivity()))return;
                    // Reads the current state and sets the opposite. FavoriteManager is observed,
                    // so its notification makes update redraw the list.
                    boolean like = FavoriteManager.getInstance().isFavorite(poetry.getObjectId());
                    FavoriteManager.getInstance().setFavorite(poetry, !like);
                    break;
                case R.id.comment:
                case R.id.commentText:
                    if (LoginUtils.startLoginIfNeeded(getActivity()))return;
                    Bundle bun = new Bundle();
                    bun.putString("fragmentName", AddCommentFragment.class.getName());
                    bun.putParcelable("poetry", poetry);
                    // The row position goes with the poem. update takes a CommentAddedEvent's
                    // position and poem to replace that row.
                    bun.putInt("pos", pos);

                    FragmentContainerActivity.start(getActivity(),bun);
                    break;
                case R.id.up:
                case R.id.upText:
                    // Any notification the loader sends that is not a page still reaches update,
                    // which then just redraws the list.
                    poetryData.likePoetry(poetry);
                    break;
                case R.id.author:
                case R.id.userHeadImg:
                case R.id.city:
                    MoreInfoDialog dialog = MoreInfoDialog.newInstance(poetry);
                    dialog.show(getChildFragmentManager(),MoreInfoDialog.class.getSimpleName());
                    break;
                // Any other id, such as the row itself, opens the poem's detail screen in the
                // container activity with a back button.
                default:
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("fragmentName", PoetryDetailFragment.class.getName());
                    bundle.putParcelable("poetry", poetry);
                    bundle.putBoolean("showBackBtn",true);
                    FragmentContainerActivity.start(getActivity(),bundle);
                    break;
            }
        }

    };

    private SegmentTabLayout sortTabLayout;
    private EndlessScrollListener scrollListener;
    /**
     * The tab order must match the mapping in onTabSelect: index 0 gives createdAt and 1 gives
     * favoriteNum.
     */
    private String[] sortTitles = {"最新","最热"};
    /**
     * The sort key goes to the loader as is: tab 0 (最新) sends "createdAt" and tab 1 (最热) sends
     * "favoriteNum". It is saved under "sort" and read back in onCreate.
     */
    private String sortKey="createdAt";
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        category = getArguments().getParcelable("category");
        poetryData.addObserver(this);
        FavoriteManager.getInstance().addObserver(this);
        AppEvents.getInstance().addObserver(this);
        if(savedInstanceState!=null){
            // If the key is missing from the saved state, the sort falls back to createdAt.
            sortKey = savedInstanceState.getString("sort","createdAt");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_list,container,false);
        sortTabLayout = (SegmentTabLayout)view.findViewById(R.id.sort);
        sortTabLayout.setTabData(sortTitles);
        sortTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // A sort change restarts at page 0. The spinner is turned on by hand because
                // setRefreshing(true) does not call the refresh listener.
                pageIndex = 0;
                sortKey = position==0?"createdAt":"favoriteNum";
                refreshLayout.setRefreshing(true);
                poetryData.loadPage(category, pageIndex,sortKey);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        adapter = new PoetryListAdapter(getActivity(), poetries);
        adapter.setOnItemClickListener(itemClickListener);


        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_blue_bright);

        RecyclerView listView = (RecyclerView) view.findViewById(R.id.listView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // update calls setLoaded after each page arrives, so the next load-more can fire.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                pageIndex++;
                poetryData.loadPage(category, pageIndex, sortKey);
            }
        };
        listView.addItemDecoration(Decorations.createBuilder(getActivity()).setMargin(0).build());
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
        listView.addOnScrollListener(scrollListener);
        // Each new view reloads from page 0, even if poetries still holds rows from an earlier
        // view. Page 0 then replaces them.
        pageIndex = 0;
        refreshLayout.setRefreshing(true);
        poetryData.loadPage(category, pageIndex, sortKey);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate restores the chosen sort after recreation.
        if(outState!=null)outState.putString("sort",sortKey);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All three registrations are removed, so notifications stop reaching this fragment once
        // it is destroyed.
        poetryData.deleteObserver(this);
        FavoriteManager.getInstance().deleteObserver(this);
        AppEvents.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object o) {
        if (o instanceof CategoryPoetryLoader.CategoryPoetryPage){
            // Any arriving page, first or later, ends the refresh spinner and re-arms the endless
            // scroll listener.
            refreshLayout.setRefreshing(false);
            scrollListener.setLoaded();
            CategoryPoetryLoader.CategoryPoetryPage page = (CategoryPoetryLoader.CategoryPoetryPage)o;
            // Example: after pages 0 to 2 are shown, a refresh requests page 0. On arrival, the
            // rows of all three pages are cleared and only page 0's remain, and the next scroll to
            // the end asks for page 1 again.
            if (page.getPage()==0){
                poetries.clear();
                poetries.addAll(page.getPoetries());
            }else{
                poetries.addAll(page.getPoetries());
            }
        }else if(o instanceof AddCommentFragment.CommentAddedEvent){
            AddCommentFragment.CommentAddedEvent event = (AddCommentFragment.CommentAddedEvent)o;
            // An out-of-range position is ignored, for example when the list has been refreshed to
            // fewer rows since the comment screen opened, and so is a row that holds another poem.
            if (event.position>=0&&event.position<poetries.size()
                    &&poetries.get(event.position).getObjectId().equals(event.poetry.getObjectId()))
                poetries.set(event.position,event.poetry);
        }
        // Runs for every notification, including FavoriteManager and AppEvents ones, so favourite
        // changes also redraw the rows.
        adapter.notifyDataSetChanged();
    }


}
