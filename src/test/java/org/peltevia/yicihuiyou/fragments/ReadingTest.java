/*
 * Robolectric tests of the reading side against poems saved to Parse by publish: MainActivity's
 * recommend, appreciate and category tabs, a poem's detail screen in FragmentContainerActivity,
 * favourites, up counts, sharing, the author card and inline replies. Tabs are reached through
 * switchToTab and looked up by the tags "tab0" to "tab2". Lists are driven by scrolling or tapping
 * rows, and the intent each tap starts is read back with shadowOf. Asynchronous loads are awaited
 * with waitUntil, and idling the main looper runs UI work posted by taps. offline re-initialises
 * Parse against an unreachable server that shares the same local datastore, so the tests that call
 * it check what the app does when saves and queries fail.
 */
package org.peltevia.yicihuiyou.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.peltevia.yicihuiyou.TestSupport.signUp;
import static org.peltevia.yicihuiyou.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.Parse;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseReset;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.peltevia.document.element.InkWordElement;
import org.peltevia.yicihuiyou.App;
import org.peltevia.yicihuiyou.R;
import org.peltevia.yicihuiyou.activity.ChatActivity;
import org.peltevia.yicihuiyou.activity.FragmentContainerActivity;
import org.peltevia.yicihuiyou.activity.LoginActivity;
import org.peltevia.yicihuiyou.activity.MainActivity;
import org.peltevia.yicihuiyou.activity.UserLikesActivity;
import org.peltevia.yicihuiyou.activity.UserPoetryActivity;
import org.peltevia.yicihuiyou.adapter.PoetryListPagerAdapter;
import org.peltevia.yicihuiyou.beans.Category;
import org.peltevia.yicihuiyou.beans.Comment;
import org.peltevia.yicihuiyou.beans.MyUser;
import org.peltevia.yicihuiyou.beans.Poetry;
import org.peltevia.yicihuiyou.dialog.AuthorInfoDialog;
import org.peltevia.yicihuiyou.poetry.CategoryLoader;
import org.peltevia.yicihuiyou.poetry.CategoryPoetryLoader;
import org.peltevia.yicihuiyou.poetry.PoetryLoader;
import org.peltevia.yicihuiyou.poetry.RecommendLoader;
import org.peltevia.yicihuiyou.utils.FontUtils;
import org.peltevia.yicihuiyou.utils.GzipUtils;
import org.peltevia.yicihuiyou.widgets.MentionSpan;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The reading tabs, a poem's pages and detail, on poems published here by new users. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    /** A poem as the publish screens save it: a text, or a handwritten ink file. */
    private static Poetry publish(MyUser author, String type, Category category) throws Exception {
        Poetry poetry = new Poetry();
        poetry.setAuthor(author);
        poetry.setType(type);
        poetry.setStatus("");
        // The category is optional; null leaves the poem without one.
        if (category != null) poetry.setCategory(category);
        // "write" poems carry a gzipped list holding one ink element as a ParseFile instead of
        // text; any other type gets a two-line text whose title includes nanoTime, so each poem's
        // content differs.
        if ("write".equals(type)) {
            InkWordElement ink = new InkWordElement();
            ink.setPoints(Arrays.asList(new float[] {0, 10, 40, 10}));
            // The matrix is the 3x3 identity, given row by row.
            ink.setMatrix(new float[] {1, 0, 0, 0, 1, 0, 0, 0, 1});
            ink.setOriginalWidth(40);
            ink.setOriginalHeight(22);
            ink.setColor(Color.BLUE);
            poetry.setPoetryFile(new ParseFile("poem.gz", GzipUtils.gzipList(Arrays.asList(ink))));
        } else {
            poetry.setContent("Title " + System.nanoTime() + "\nfirst line");
        }
        poetry.save();
        return poetry;
    }

    private static Category category() throws Exception {
        Category category = new Category();
        // nanoTime gives each category a distinct type, which categoryList later finds among the
        // tab titles.
        category.setType("c" + System.nanoTime());
        category.save();
        return category;
    }

    private static MainActivity main(int tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.switchToTab(tab);
        // Idling the main looper runs the work posted by switchToTab, so the tab fragment and its
        // view exist before any lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static Fragment tab(MainActivity main, int index) {
        return main.getSupportFragmentManager().findFragmentByTag("tab" + index);
    }

    /** The category tab's list for this category, after tapping its title. */
    private static PoetryListFragment categoryList(MainActivity main, Category category) throws Exception {
        Fragment tab = tab(main, 2);
        // The title views are the children of the first child of the tabTitle container.
        ViewGroup titles = (ViewGroup) ((ViewGroup) tab.getView().findViewById(R.id.tabTitle)).getChildAt(0);
        // Waits until the category titles have loaded and include this category's type.
        waitUntil(() -> titles.getChildCount() > 0 && findTitle(titles, category.getType()) != null);
        findTitle(titles, category.getType()).performClick();
        // A one-element array lets the lambda store the match, because lambdas can only capture
        // effectively final locals.
        Fragment[] list = new Fragment[1];
        waitUntil(() -> {
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                Category c = f.getArguments().getParcelable("category");
                // Only a resumed child fragment whose "category" argument has this category's id
                // counts, which skips other pages the pager keeps alive.
                if (f.isResumed() && c.getObjectId().equals(category.getObjectId())) list[0] = f;
            }
            return list[0] != null;
        });
        return (PoetryListFragment) list[0];
    }

    private static View findTitle(ViewGroup titles, String title) {
        for (int i = 0; i < titles.getChildCount(); i++) {
            // Titles are compared by exact text; null means no tab shows that title.
            if (title.equals(((TextView) titles.getChildAt(i)).getText().toString())) return titles.getChildAt(i);
        }
        return null;
    }

    private static RecyclerView list(Fragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.listView);
    }

    /** Taps a view of the list's row (the row itself for 0) and returns what it started. */
    private static Intent tap(Activity host, RecyclerView list, int position, int viewId) {
        // Scrolling and idling first lays the row out, so its view holder exists; viewId 0 taps
        // the row itself.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // null when the tap started no activity.
        return shadowOf(host).getNextStartedActivity();
    }

    private static String rowPoem(Activity host, RecyclerView list, int position) {
        // A row tap must open PoetryDetailFragment; the id of the poem passed in that intent lets
        // tests check list order.
        Intent detail = tap(host, list, position, 0);
        assertEquals(PoetryDetailFragment.class.getName(), detail.getStringExtra("fragmentName"));
        return ((Poetry) detail.getParcelableExtra("poetry")).getObjectId();
    }

    private static Activity detail(Intent intent) {
        return Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
    }

    private static Activity detail(Poetry poetry) {
        Bundle b = new Bundle();
        b.putString("fragmentName", PoetryDetailFragment.class.getName());
        b.putParcelable("poetry", poetry);
        return detail(new Intent(App.instance, FragmentContainerActivity.class).putExtras(b));
    }

    /** Taps the detail's only comment, finds its reply mention in the input, types the text and sends. */
    private static RecyclerView reply(Activity detail, String text) throws Exception {
        RecyclerView comments = (RecyclerView) detail.findViewById(R.id.recyclerView);
        // Expects exactly one comment; tapping it must place a single MentionSpan in the input,
        // the typed text follows the mention, and sendComment posts it.
        waitUntil(() -> comments.getAdapter().getItemCount() == 1);
        comments.findViewHolderForAdapterPosition(0).itemView.performClick();
        EditText input = (EditText) detail.findViewById(R.id.commentText);
        MentionSpan[] mention = input.getText().getSpans(0, input.length(), MentionSpan.class);
        assertEquals(1, mention.length);
        input.append(text);
        detail.findViewById(R.id.sendComment).performClick();
        return comments;
    }

    private static int shownRes(ImageView view) {
        // The resource id the drawable was created from tells the filled heart apart from the
        // empty one.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void recommendTabSwipesThroughTheRecommendedPoems() throws Exception {
        MyUser poet = signUp("poet");
        Poetry text = publish(poet, "text", null), write = publish(poet, "write", null);
        for (Poetry poetry : Arrays.asList(text, write)) {
            // what the editors do on the server
            poetry.setRecommend(true);
            // recommendDate is put as a raw field; write's date is set after text's in this loop.
            poetry.put("recommendDate", new Date());
            poetry.save();
        }
        MainActivity main = main(0);
        ViewPager pager = (ViewPager) tab(main, 0).getView().findViewById(R.id.viewPager);
        List<Poetry> shown = ((PoetryListPagerAdapter) pager.getAdapter()).getPoetries();
        // The test expects write, recommended last, at index 0 and text at index 1.
        waitUntil(() -> shown.size() >= 2 && shown.get(0).getObjectId().equals(write.getObjectId()));
        assertEquals(text.getObjectId(), shown.get(1).getObjectId());

        ImageView image = (ImageView) page(tab(main, 0), write).findViewById(R.id.poetryImg);
        // The handwritten page shows its ink in poetryImg once the file is loaded, so the drawable
        // is polled.
        waitUntil(() -> image.getDrawable() != null);
        assertEquals(View.VISIBLE, image.getVisibility());
        // Moving to page 1 and idling creates and binds the page of the text poem.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        View page = page(tab(main, 0), text);
        assertEquals(text.getContent(), ((TextView) page.findViewById(R.id.content)).getText().toString());
        assertEquals(poet.getNickName(), ((TextView) page.findViewById(R.id.author)).getText().toString());
    }

    /** The pager page (a PoetryFragment of the tab) that shows this poem. */
    private static View page(Fragment tab, Poetry poetry) {
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            // Matches a child fragment by the object id of its "poetry" argument; null if no page
            // shows the poem.
            if (poetry.getObjectId().equals(((Poetry) f.getArguments().getParcelable("poetry")).getObjectId())) return f.getView();
        }
        return null;
    }

    @Test
    public void appreciateTabListsHandwrittenPoemsNewestFirstRefreshesAndPages() throws Exception {
        MyUser poet = signUp("poet");
        List<Poetry> mine = new ArrayList<>();
        // Thirteen handwritten poems plus one text poem; the list is expected to show only the
        // handwritten ones, 12 per page.
        for (int i = 0; i < 13; i++) mine.add(publish(poet, "write", null));
        publish(poet, "text", null);
        MainActivity main = main(1);
        RecyclerView list = list(tab(main, 1));
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        // The first page holds 12 rows with mine.get(12), the newest, at row 0.
        assertEquals(mine.get(12).getObjectId(), rowPoem(main, list, 0));
        list.scrollBy(0, 100000);
        waitUntil(() -> list.getAdapter().getItemCount() > 12);
        // After the scroll loads page two, row 11 is mine.get(1) and row 12 is mine.get(0), the
        // oldest.
        assertEquals(mine.get(1).getObjectId(), rowPoem(main, list, 11));
        assertEquals(mine.get(0).getObjectId(), rowPoem(main, list, 12));

        Poetry newest = publish(poet, "write", null);
        // The refresh listener is read by reflection from SwipeRefreshLayout's private field
        // mListener and called directly, as a pull gesture would.
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(tab(main, 1).getView().findViewById(R.id.swipeRefreshLayout))).onRefresh();
        // The refresh is expected to reset the list to one page of 12 with the newly published
        // poem on top.
        waitUntil(() -> list.getAdapter().getItemCount() == 12 && newest.getObjectId().equals(rowPoem(main, list, 0)));
    }

    @Test
    public void categoryTabListsACategorysPoemsNewestAndHottestInPages() throws Exception {
        Category category = category();
        MyUser poet = signUp("poet");
        List<Poetry> mine = new ArrayList<>();
        // Thirteen poems in the category, with index 5 handwritten and the rest text, so the list
        // is expected to mix both types.
        for (int i = 0; i < 13; i++) mine.add(publish(poet, i == 5 ? "write" : "text", category));
        // another reader keeps poem 3 as a favourite
        MyUser fan = signUp("fan");
        // fan adds poem 3 to its likes and raises its favoriteNum; fan stays signed in for the
        // rest of the test.
        mine.get(3).getLikes().add(fan);
        mine.get(3).increment("favoriteNum");
        mine.get(3).save();
        MainActivity main = main(2);
        PoetryListFragment fragment = categoryList(main, category);
        RecyclerView list = list(fragment);
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        assertEquals(mine.get(12).getObjectId(), rowPoem(main, list, 0));

        ViewGroup sort = (ViewGroup) fragment.getView().findViewById(R.id.sort);
        // The second sort option must put poem 3 first; scrolling then loads all 13.
        sort.getChildAt(1).performClick();
        waitUntil(() -> mine.get(3).getObjectId().equals(rowPoem(main, list, 0)));
        list.scrollBy(0, 100000);
        waitUntil(() -> list.getAdapter().getItemCount() == 13);

        // Back on the first sort, the list reloads from page one: 12 rows, newest first.
        sort.getChildAt(0).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 12 && mine.get(12).getObjectId().equals(rowPoem(main, list, 0)));

        // the fan's tap on a row's favourite fills its heart
        tap(main, list, 0, R.id.favorite);
        assertEquals(R.mipmap.icon_love_fill, shownRes((ImageView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.favorite)));
    }

    @Test
    public void detailShowsTheTextInThePoemFontOrTheHandwrittenImage() throws Exception {
        MyUser poet = signUp("poet");
        Poetry text = publish(poet, "text", null), write = publish(poet, "write", null);
        Bundle byId = new Bundle();
        // Only "poetryID" is passed here, not the poem itself, so the detail must load the poem by
        // id.
        byId.putSerializable("fragmentName", PoetryDetailFragment.class.getName());
        byId.putString("poetryID", text.getObjectId());
        Activity detail = detail(new Intent(App.instance, FragmentContainerActivity.class).putExtras(byId));
        TextView content = (TextView) detail.findViewById(R.id.content);
        waitUntil(() -> text.getContent().equals(content.getText().toString()));
        // assertSame needs the very Typeface instance that FontUtils returns, not just an equal
        // one.
        assertSame(FontUtils.getTypeface(App.instance), content.getTypeface());
        assertEquals(View.GONE, detail.findViewById(R.id.poetryImg).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.share).getVisibility());

        // For a handwritten poem, once loading ends the image shows while the text and the share
        // button stay hidden.
        detail = detail(write);
        ImageView image = (ImageView) detail.findViewById(R.id.poetryImg);
        View loading = detail.findViewById(R.id.loading);
        waitUntil(() -> loading.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.content).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.share).getVisibility());
    }

    @Test
    public void likingAPoemRaisesItsUpCountOnScreenAndOnTheServer() throws Exception {
        Poetry poetry = publish(signUp("poet"), "text", null);
        // Logged out, each of the two taps on up and upText counts, so the screen ends at "2" and
        // no login is asked for.
        ParseUser.logOut();
        Activity detail = detail(poetry);
        detail.findViewById(R.id.up).performClick();
        detail.findViewById(R.id.upText).performClick();
        assertEquals("2", ((TextView) detail.findViewById(R.id.upText)).getText().toString());
        waitUntil(() -> {
            try {
                return ParseQuery.getQuery(Poetry.class).get(poetry.getObjectId()).getUp() == 2;
            } catch (Exception e) {
                // A failed query counts as not yet, so the wait keeps polling.
                return false;
            }
        });
    }

    @Test
    public void favouriteAfterTheLoginGateAndUnfavourite() throws Exception {
        Poetry poetry = publish(signUp("poet"), "text", null);
        ParseUser.logOut();
        Activity detail = detail(poetry);
        ImageView icon = (ImageView) detail.findViewById(R.id.favorite);
        TextView count = (TextView) detail.findViewById(R.id.favoriteText);
        icon.performClick();
        // Logged out, the tap opens LoginActivity and the icon stays empty.
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.mipmap.icon_love, shownRes(icon));

        MyUser reader = signUp("reader");
        // Counts the poems whose likes contain reader, which shows whether the favourite reached
        // the server.
        ParseQuery<Poetry> liked = ParseQuery.getQuery(Poetry.class).whereEqualTo("likes", reader);
        icon.performClick();
        assertEquals(R.mipmap.icon_love_fill, shownRes(icon));
        assertEquals("1", count.getText().toString());
        waitUntil(() -> count(liked) == 1);
        // Tapping the count toggles as well, returning to the empty heart and "0".
        count.performClick();
        assertEquals(R.mipmap.icon_love, shownRes(icon));
        assertEquals("0", count.getText().toString());
        waitUntil(() -> count(liked) == 0);
    }

    @Test
    public void aFavouriteTheServerNeverGetsIsUndone() throws Exception {
        Poetry poetry = publish(signUp("poet"), "text", null);
        signUp("reader");
        Activity detail = detail(poetry);
        ImageView icon = (ImageView) detail.findViewById(R.id.favorite);
        // With the server unreachable, the icon fills at once and must revert once the save fails,
        // with the count still "0".
        offline();
        icon.performClick();
        assertEquals(R.mipmap.icon_love_fill, shownRes(icon));
        waitUntil(() -> shownRes(icon) == R.mipmap.icon_love);
        assertEquals("0", ((TextView) detail.findViewById(R.id.favoriteText)).getText().toString());
    }

    @Test
    public void offlineTheLoadersKeepWhatTheyPinned() throws Exception {
        Category category = category();
        Poetry poetry = publish(signUp("poet"), "write", category);
        poetry.setRecommend(true);
        poetry.put("recommendDate", new Date());
        poetry.save();
        // Each loader runs once online to pin its results under its own name, with the category's
        // type appended for CategoryPoetryLoader, and again offline.
        Runnable load = () -> {
            new CategoryLoader().loadCategories();
            new RecommendLoader().loadRecommended();
            new PoetryLoader().loadPage(0);
            new CategoryPoetryLoader().loadPage(category, 0, "createdAt");
        };
        List<ParseQuery<?>> pins = Arrays.asList(ParseQuery.getQuery(Category.class).fromPin("CategoryLoader"),
                ParseQuery.getQuery(Poetry.class).fromPin("RecommendLoader"), ParseQuery.getQuery(Poetry.class).fromPin("PoetryLoader"),
                ParseQuery.getQuery(Poetry.class).fromPin("CategoryPoetryLoader" + category.getType()));
        load.run();
        // count gives -1 on failure, so "> 0" requires every pin to hold data.
        waitUntil(() -> pins.stream().allMatch(pin -> count(pin) > 0));
        offline();
        load.run();
        // For 1.5 seconds the main looper is idled every 20 ms, letting the failed offline loads
        // run their callbacks before the pins are checked again.
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (ParseQuery<?> pin : pins) assertTrue(count(pin) > 0);
    }

    /** Parse again over the same local datastore, on a port where no server listens. */
    private static void offline() {
        // destroy clears Parse's global state so that initialize can run again; maxRetries 0 makes
        // each request fail without retrying.
        ParseReset.destroy();
        Parse.initialize(new Parse.Configuration.Builder(App.instance).applicationId(App.instance.getString(R.string.parse_app_id))
                .server("http://127.0.0.1:9/parse/").maxRetries(0).enableLocalDataStore().build());
    }

    private static int count(ParseQuery<?> query) {
        try {
            // -1 marks a failed count and stays below any count a waited condition expects.
            return query.count();
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void shareATextPoemThroughTheChooserAndAHandwrittenOneNotYet() throws Exception {
        Category category = category();
        MyUser poet = signUp("poet");
        publish(poet, "text", category);
        publish(poet, "write", category);
        MainActivity main = main(2);
        RecyclerView list = list(categoryList(main, category));
        waitUntil(() -> list.getAdapter().getItemCount() == 2);

        // Row 0 is the handwritten poem, published last; its share starts nothing and shows a
        // toast, while row 1's text share opens a chooser.
        assertNull(tap(main, list, 0, R.id.sharePoetry));
        assertEquals("抱歉：手写诗篇的分享功能正在开发中。", ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_CHOOSER, tap(main, list, 1, R.id.sharePoetry).getAction());
    }

    @Test
    public void authorCardAndMoreInfoOpenTheAuthorsPoemsLikesCommentsAndAChat() throws Exception {
        Category category = category();
        MyUser poet = signUp("poet");
        Poetry other = publish(poet, "write", null);
        Poetry poetry = publish(poet, "text", category);
        Comment comment = new Comment();
        comment.setAuthor(poet);
        comment.setPoetry(poetry);
        comment.setContent("a first comment");
        comment.setStatus("");
        comment.save();
        // poet likes the other poem, so their likes list has one entry; poet then logs out.
        other.getLikes().add(poet);
        other.save();
        ParseUser.logOut();
        MainActivity main = main(2);
        PoetryListFragment fragment = categoryList(main, category);
        RecyclerView list = list(fragment);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // Tapping the row's author shows a dialog as the list fragment's first child; its first
        // page is the author info and page 1 lists the author's single comment.
        tap(main, list, 0, R.id.author);
        DialogFragment more = (DialogFragment) fragment.getChildFragmentManager().getFragments().get(0);
        ViewPager tabs = (ViewPager) more.getView().findViewById(R.id.viewPager);
        assertEquals(App.instance.getString(R.string.author_info), tabs.getAdapter().getPageTitle(0));
        tabs.setCurrentItem(1);
        RecyclerView comments = (RecyclerView) more.getView().findViewById(R.id.recyclerView);
        waitUntil(() -> comments.getAdapter().getItemCount() == 1);

        Activity detail = detail(poetry);
        // In the detail, the author tap shows AuthorInfoDialog, found by its simple class name as
        // tag.
        detail.findViewById(R.id.author).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = ((FragmentActivity) detail).getSupportFragmentManager().getFragments().get(0);
        View card = shown.getChildFragmentManager().findFragmentByTag(AuthorInfoDialog.class.getSimpleName()).getView();
        assertEquals(poet.getNickName(), ((TextView) card.findViewById(R.id.authorName)).getText().toString());
        // Chat needs a login: logged out it opens LoginActivity; after reader signs up it opens
        // ChatActivity with poet as "to" and reader as "from".
        card.findViewById(R.id.chat).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        MyUser reader = signUp("reader");
        card.findViewById(R.id.chat).performClick();
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(poet.getObjectId(), ((MyUser) chat.getParcelableExtra("to")).getObjectId());
        assertEquals(reader.getObjectId(), ((MyUser) chat.getParcelableExtra("from")).getObjectId());

        // The author's poems list holds both poems with poetry, published last, at row 0; the
        // likes list holds only other.
        card.findViewById(R.id.userPoetry).performClick();
        Activity poems = Robolectric.buildActivity(UserPoetryActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        RecyclerView poemList = (RecyclerView) poems.findViewById(R.id.recyclerView);
        waitUntil(() -> poemList.getAdapter().getItemCount() == 2);
        assertEquals(poetry.getObjectId(), rowPoem(poems, poemList, 0));
        card.findViewById(R.id.userLikes).performClick();
        Activity likes = Robolectric.buildActivity(UserLikesActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        RecyclerView likeList = (RecyclerView) likes.findViewById(R.id.recyclerView);
        waitUntil(() -> likeList.getAdapter().getItemCount() == 1);
        assertEquals(other.getObjectId(), rowPoem(likes, likeList, 0));
    }

    @Test
    public void thePoemAndCommentOfNoAuthorShowTheDefaultsInTheCardAndDetail() throws Exception {
        // The poem is neither saved nor given an author, so the card must show the default user
        // icon.
        Poetry poetry = new Poetry();
        poetry.setType("text");
        poetry.setContent("Title\nfirst line");
        Bundle b = new Bundle();
        b.putString("fragmentName", AuthorInfoFragment.class.getName());
        b.putParcelable("poetry", poetry);
        Activity card = detail(new Intent(App.instance, FragmentContainerActivity.class).putExtras(b));
        assertEquals(R.mipmap.default_user_icon, shownRes((ImageView) card.findViewById(R.id.authorImg)));

        // Once saved with an authorless comment, reader's reply to that comment must still go
        // through and add a second one.
        poetry.setStatus("");
        poetry.save();
        Comment comment = new Comment();
        comment.setPoetry(poetry);
        comment.setContent("who wrote this?");
        comment.setStatus("");
        comment.save();
        signUp("reader");
        RecyclerView comments = reply(detail(poetry), "nobody");
        waitUntil(() -> comments.getAdapter().getItemCount() == 2);
    }

    @Test
    public void replyInlineUnderTheDetailThenAPlainComment() throws Exception {
        Category category = category();
        MyUser poet = signUp("poet");
        Poetry older = publish(poet, "text", category), newer = publish(poet, "text", category);
        MyUser critic = signUp("critic");
        Comment comment = new Comment();
        comment.setAuthor(critic);
        comment.setPoetry(older);
        comment.setContent("why this line?");
        comment.setStatus("");
        comment.save();
        MyUser me = signUp("me");
        MainActivity main = main(2);
        RecyclerView list = list(categoryList(main, category));
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // Row 1 is older, below newer, and holds critic's comment.
        Activity detail = detail(tap(main, list, 1, 0));
        RecyclerView comments = reply(detail, "because");
        EditText input = (EditText) detail.findViewById(R.id.commentText);
        ParseQuery<Comment> mine = ParseQuery.getQuery(Comment.class).whereEqualTo("author", me).include("replay");
        waitUntil(() -> comments.getAdapter().getItemCount() == 2);
        // The reply is saved with critic as replay and only "because" as content, and the input is
        // cleared after sending.
        assertEquals(critic.getObjectId(), mine.getFirst().getReplay().getObjectId());
        assertEquals("because", mine.getFirst().getContent());
        assertEquals("", input.getText().toString());
        // the category list behind still shows its own poems
        assertEquals(newer.getObjectId(), rowPoem(main, list, 0));

        // With no mention in the input this is a plain comment; ordering by createdAt descending
        // picks it over the reply, and its replay is null.
        input.append("and a plain comment");
        detail.findViewById(R.id.sendComment).performClick();
        waitUntil(() -> comments.getAdapter().getItemCount() == 3);
        Comment plain = mine.orderByDescending("createdAt").getFirst();
        assertEquals("and a plain comment", plain.getContent());
        assertNull(plain.getReplay());
    }
}
