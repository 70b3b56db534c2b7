/*
 * Tests the home tab and its channel pages, JumpActivity's routing, search and the channel editor,
 * against the shared backend server and the app's Realm store. Channel fragments are found by
 * scanning MainActivity's fragment manager for the HomeItemFragment whose arguments carry a given
 * channel id. That search runs inside a wait because fragments and their news arrive
 * asynchronously. row lays a list out before taking a row, and next reads the class of the
 * activity started last. The editor test seeds Realm itself and catches the event the editor posts
 * with a small EventBus subscriber.
 */
package com.lanlalix.data.ui.view.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lanlalix.data.Backend;
import com.lanlalix.data.R;
import com.lanlalix.data.constant.RYConfig;
import com.lanlalix.data.entity.NavData;
import com.lanlalix.data.entity.eb.EBChannalEditer;
import com.lanlalix.data.entity.home.data.NewItemEntity;
import com.lanlalix.data.entity.home.data.SliderItem;
import com.lanlalix.data.entity.set.MagazineItem;
import com.lanlalix.data.ui.adapter.PagerItemAdapterCustom;
import com.lanlalix.data.ui.view.MainActivity;
import com.lanlalix.data.ui.view.home.detail.DetailNewsActivity;
import com.lanlalix.data.ui.view.home.detail.DetailPicsActivity;
import com.lanlalix.data.ui.view.home.detail.DetailSpecialActivity;
import com.lanlalix.data.ui.view.news.MagazineDetailActivity;
import com.lanlalix.data.utils.JumpActivity;
import com.lanlalix.data.utils.RealmMannager;
import com.lanlalix.data.ui.view.lesson.LessonScreensTest;
import com.lanlalix.data.weight.MultiStateView;
import com.lanlalix.data.weight.header.SliderPagerView;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

/** Home tab, channel page, search, channel editor; JumpActivity's routing, search's empty keyword. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {
    /**
     * Shorthand for the config singleton that names the content models and store keys.
     */
    static final RYConfig C = RYConfig.INSTANCE;

    /** The list laid out, and the row at position. */
    public static View row(RecyclerView rv, int position) {
        // Exactly 720 px wide and up to 4000 px tall, so rows well below a phone screen are laid
        // out too; a position that still gets no row makes findViewHolderForAdapterPosition return
        // null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 720, rv.getMeasuredHeight());
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String next(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Returns null when no activity was started, so a route that opens nothing can be
        // asserted.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void channelsFromTheServerAreStoredAndPagedAndANewsTapOpensItsDetail() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager vp = m.findViewById(R.id.vp_news_content);
        // The server offers 4 channels; the pager only gets an adapter once they arrive.
        Backend.waitFor(() -> vp.getAdapter() != null && vp.getAdapter().getCount() == 4);
        // All 4 are saved in Realm as in use, with isuse 0.
        assertEquals(4, RealmMannager.getInstance().query(NavData.class, "isuse", 0).size());
        // One-element array so the lambda below, which can only use effectively final locals, can
        // hand the list out.
        RecyclerView[] news = new RecyclerView[1];
        Backend.waitFor(() -> {
            for (Fragment f : m.getSupportFragmentManager().getFragments())
                if (f instanceof HomeItemFragment && "1".equals(f.getArguments().getString(HomeItemFragment.Companion.getKey_IndexCatID())))
                    news[0] = f.getView().findViewById(R.id.recycle_news);
            // More than one item is needed since row 1, not row 0, is read as the first news
            // below.
            return news[0] != null && news[0].getAdapter().getItemCount() > 1;
        });
        View first = row(news[0], 1);
        assertEquals("数字人民币试点扩容", ((TextView) first.findViewById(R.id.tv_news_title)).getText().toString());
        first.performClick();
        Intent detail = shadowOf(m).getNextStartedActivity();
        assertEquals(DetailNewsActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the whole NewItemEntity, serialized, and its key n025
        // identifies the tapped news.
        assertEquals("n025", ((NewItemEntity) detail.getSerializableExtra(DetailNewsActivity.Companion.getContentIdKey())).key);
        m.findViewById(R.id.tv_to_search).performClick();
        assertEquals(HomeSearchActivity.class.getName(), next(m));
    }

    @Test
    public void channelPageKeepsItsCarouselAndItsNewsWhenALaterPageIsEmpty() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeItemFragment[] page = new HomeItemFragment[1];
        Backend.waitFor(() -> {
            for (Fragment f : m.getSupportFragmentManager().getFragments())
                if (f instanceof HomeItemFragment && "4".equals(f.getArguments().getString(HomeItemFragment.Companion.getKey_IndexCatID())))
                    page[0] = (HomeItemFragment) f;
            return page[0] != null && ((RecyclerView) page[0].getView().findViewById(R.id.recycle_news)).getAdapter().getItemCount() > 1;
        });
        View v = page[0].getView();
        RecyclerView rv = v.findViewById(R.id.recycle_news);
        BaseQuickAdapter<?, ?> news = (BaseQuickAdapter<?, ?>) rv.getAdapter();
        // Copied, so the list passed back in below is not the adapter's own list.
        List<NewItemEntity> items = new ArrayList<>((List<NewItemEntity>) news.getData());
        SliderItem slider = new SliderItem("标题", "", "", C.getArticle());
        // one slider, then several: the carousel comes back
        page[0].showHomeData(Collections.singletonList(slider), items, false);
        page[0].showHomeData(Arrays.asList(slider, slider), items, false);
        assertTrue(news.getHeaderLayout().getChildAt(0) instanceof SliderPagerView);
        // an empty load-more page leaves the news shown
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 400);
        rv.scrollBy(0, 100_000);
        // Empty sliders and news with no more pages: the state view must stay on content and the
        // earlier items remain.
        page[0].showHomeData(new ArrayList<>(), new ArrayList<>(), false);
        assertEquals(MultiStateView.STATE_CONTENT, ((MultiStateView) v.findViewById(R.id.msv_news_stateNews)).getViewState());
        assertEquals(items.size(), news.getData().size());
    }

    @Test
    public void removingAllPagesTakesTheShownChannelFragmentsOut() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager vp = m.findViewById(R.id.vp_news_content);
        // Counts the HomeItemFragments the activity's fragment manager holds at the moment of the
        // call.
        Supplier<Long> pages = () -> m.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HomeItemFragment).count();
        Backend.waitFor(() -> vp.getAdapter() != null && pages.get() == 4);
        ((PagerItemAdapterCustom) vp.getAdapter()).removeAllFragments();
        // Idling lets the queued fragment removals run before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, (long) pages.get());
    }

    @Test
    public void jumpActivityRoutesByModel() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Models pair with screens by index; the magazine model with no editionDetail starts
        // nothing, which the null expects.
        String[] models = {C.getArticle(), C.getVideo(), C.getLink(), C.getAd(), C.getTp(), C.getPicture(), C.getSpecial(), C.getMagazineKey()};
        Class<?>[] screens = {DetailNewsActivity.class, DetailNewsActivity.class, DetailNewsActivity.class, DetailNewsActivity.class,
                DetailNewsActivity.class, DetailPicsActivity.class, DetailSpecialActivity.class, null};
        for (int i = 0; i < models.length; i++) {
            JumpActivity.INSTANCE.jumpToDetail(a, new NewItemEntity("k", models[i], "u"));
            // The model is the assertion message, so a failure names the model whose route
            // differed.
            assertEquals(models[i], screens[i] == null ? null : screens[i].getName(), next(a));
        }
        NewItemEntity magazine = new NewItemEntity("k", C.getMagazineKey(), "u");
        // With editionDetail set, the same magazine model opens MagazineDetailActivity.
        magazine.editionDetail = new MagazineItem("", "读书生活", "", "", "0", "0", 0);
        JumpActivity.INSTANCE.jumpToDetail(a, magazine);
        assertEquals(MagazineDetailActivity.class.getName(), next(a));
    }

    @Test
    public void searchFindsByKeywordAndRefusesAnEmptyOne() throws Exception {
        HomeSearchActivity s = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
        EditText box = s.findViewById(R.id.et_search);
        MultiStateView state = s.findViewById(R.id.msv_search_state_view);
        RecyclerView rv = s.findViewById(R.id.recycle_refresh);
        // nothing loads before a search, and an empty keyword sends none
        assertEquals(MultiStateView.STATE_CONTENT, state.getViewState());
        // An empty keyword keeps the focus in the search box, and no list arrives.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(box.isFocused());
        // Real time for any answer from another thread to arrive, then idling to apply it; the
        // list must still be empty.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rv.getAdapter().getItemCount());
        box.setText("居民消费");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Backend.waitFor(() -> rv.getAdapter().getItemCount() > 0);
        assertEquals("一季度居民消费稳步回升", ((TextView) row(rv, 0).findViewById(R.id.tv_news_title)).getText().toString());
        // after a load-more, a retry loads the first page anew in place of the list
        int found = rv.getAdapter().getItemCount();
        LessonScreensTest.pullUp(s.findViewById(R.id.mrl_refresh));
        // Retry reloads page one in place of the list, so after the pull-up load-more the count
        // returns to the first page's.
        state.getRetryOnClick().onRetry();
        Backend.waitFor(() -> state.getViewState() == MultiStateView.STATE_CONTENT);
        assertEquals(found, rv.getAdapter().getItemCount());
    }

    public static class Catch {
        EBChannalEditer got;

        @Subscribe
        public void on(EBChannalEditer e) {
            got = e;
        }
    }

    @Test
    public void editorMovesAChannelToOthersAndHandsTheListBack() {
        RealmMannager realm = RealmMannager.getInstance();
        // Realm is cleared and seeded with 4 channels, ids 1 to 4, so the editor starts with all
        // of them as mine.
        realm.deleteAll(NavData.class);
        List<NavData> navs = new ArrayList<>();
        for (int i = 1; i <= 4; i++) navs.add(new NavData("" + i, "频道" + i, "", ""));
        realm.saveAll(navs);
        EditerChannelActivity e = Robolectric.buildActivity(EditerChannelActivity.class, new Intent().putExtra("current", 0)).setup().get();
        GridView mine = e.findViewById(R.id.userGridView), others = e.findViewById(R.id.otherGridView);
        // The first tap enters edit mode; the same control is tapped again later to finish.
        e.findViewById(R.id.tv_editer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The view for position 1, channel 2, is built and laid out at 160×80 px before being
        // clicked.
        View item = mine.getAdapter().getView(1, null, mine);
        item.measure(View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        item.layout(0, 0, 160, 80);
        mine.performItemClick(item, 1, 1);
        assertEquals(3, mine.getAdapter().getCount());
        assertEquals(1, others.getAdapter().getCount());
        Catch c = new Catch();
        // Registered only around the finishing tap, so c.got holds the event that tap posts,
        // carrying the 3 kept channels.
        EventBus.getDefault().register(c);
        e.findViewById(R.id.tv_editer).performClick();
        EventBus.getDefault().unregister(c);
        assertEquals(3, c.got.navDatas.size());
        // Realm now has 3 channels in use, and the moved one, channel 2, is saved with isuse -1.
        assertEquals(3, realm.query(NavData.class, "isuse", 0).size());
        assertEquals("2", realm.query(NavData.class, "isuse", -1).get(0).catid);
    }
}
