/*
 * Tests the self-media account screens: the lesson tab's recommended and hot lists, account
 * search, an account's page with its articles and circle, and the followed-accounts list. It also
 * checks the follow rules for guests, stale logins and paging. Follow changes are checked in two
 * steps: the model is unchanged right after the click and flips only after the server answers,
 * which the test waits for. One test holds the lock on the started server to order two searches
 * and show that only the later one's answer is kept. The public helpers tab, next, img and pullUp
 * are shared with other screen tests.
 */
package com.lanlalix.data.ui.view.lesson;

import static com.lanlalix.data.ui.view.news.MagazineScreensTest.row;
import static com.lanlalix.data.ui.view.news.MagazineScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlalix.data.Backend;
import com.lanlalix.data.R;
import com.lanlalix.data.constant.RYConfig;
import com.lanlalix.data.entity.circle.DynamicInfo;
import com.lanlalix.data.entity.set.MemberInfo;
import com.lanlalix.data.entity.set.WeMediaFollowItem;
import com.lanlalix.data.ui.adapter.AttentionAdapter;
import com.lanlalix.data.ui.view.MainActivity;
import com.lanlalix.data.ui.view.home.detail.DetailNewsActivity;
import com.lanlalix.data.ui.view.set.attention.AttentionDetailActivity;
import com.lanlalix.data.ui.view.set.attention.AttentionsActivity;
import com.lanlalix.data.ui.view.set.attention.CirclesFragment;
import com.lanlalix.data.ui.view.set.login.LoginActivity;
import com.lanlalix.data.ui.view.set.login.LoginActivityTest;
import com.lanlalix.data.weight.MultiStateView;
import com.lanlalix.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import yst.vodjk.library.utils.DataStoreUtil;

/** Self-media accounts (lesson tab, an account's page, the accounts I follow) and the follow rules. */
@RunWith(RobolectricTestRunner.class)
public class LessonScreensTest {

    /**
     * Returns the first fragment of the given type among those the main activity's fragment
     * manager holds; if none is attached, it throws an AssertionError that names the type.
     */
    public static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Returns null when the activity has started nothing since the last call, which the guest test
     * relies on.
     */
    public static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * The resource id the ImageView's drawable was created from, read through Robolectric's
     * shadow, so tests can compare which image a button shows without reading bitmaps.
     */
    public static int img(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** drags the refresh layout up past its threshold: load more */
    public static void pullUp(View layout) {
        // All three events share one down time t; the touch goes down at y 600 and lifts at y 100
        // at x 50, a 500-pixel upward drag that the refresh layout takes as load-more.
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 600}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}})
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
    }

    /**
     * The intent names its component explicitly; the method returns only once the name view exists
     * and shows text, which marks the account header as loaded.
     */
    static AttentionDetailActivity account(String id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AttentionDetailActivity.class)
                .putExtra(AttentionDetailActivity.Companion.getContentIdKey(), id);
        AttentionDetailActivity a = Robolectric.buildActivity(AttentionDetailActivity.class, i).setup().get();
        Backend.waitFor(() -> a.findViewById(R.id.tv_media_name) != null && text(a.findViewById(R.id.tv_media_name)).length() > 0);
        return a;
    }

    @Test
    public void lessonTabFollowsAndOpensAnAccount() {
        LoginActivityTest.login("reader", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = tab(main, TabLessonFragment.class).getView();
        // The tab page holds two lists: the main follow list, which has a header row, and the hot
        // list.
        RecyclerView list = page.findViewById(R.id.recycle_datas), hot = page.findViewById(R.id.recycle_datas_hot);
        AttentionAdapter adp = (AttentionAdapter) list.getAdapter();
        Backend.waitFor(() -> adp.getData().size() > 0);
        assertEquals(4, hot.getAdapter().getItemCount());
        WeMediaFollowItem item = adp.getItem(0);
        // The starting follow state is saved, so the test works whichever way the server reports
        // it.
        boolean was = item.isFollow;
        // rows follow the header; the state flips only once the server has accepted
        row(list, 1).findViewById(R.id.iv_attention_follow).performClick();
        // Straight after the click the model is still unchanged.
        assertEquals(was, item.isFollow);
        Backend.waitFor(() -> item.isFollow != was);
        row(list, 1).findViewById(R.id.iv_attention_follow).performClick();
        Backend.waitFor(() -> item.isFollow == was);

        // Clicking the row itself opens the account page with the item's userId.
        row(list, 1).performClick();
        Intent open = next(main);
        assertEquals(AttentionDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(item.userId, open.getStringExtra(AttentionDetailActivity.Companion.getContentIdKey()));

        // a search lists every matching account, recommended or not
        page.findViewById(R.id.linear_find_friend).performClick();
        // The search screen is built from the intent the tab tried to start, so it receives
        // exactly the extras the tab passes.
        LessonSearchActivity search = Robolectric.buildActivity(LessonSearchActivity.class, next(main)).setup().get();
        ((EditText) search.findViewById(R.id.et_lesson_search)).setText("城市");
        search.findViewById(R.id.tv_lesson_search).performClick();
        AttentionAdapter found = (AttentionAdapter) ((RecyclerView) search.findViewById(R.id.recycle_lesson_search)).getAdapter();
        // The query matches exactly one account.
        Backend.waitFor(() -> found.getData().size() == 1);
        assertEquals("城市日记", found.getItem(0).name);
    }

    @Test
    public void aNewSearchDropsTheAnswerOfTheOneItReplaces() throws Exception {
        LessonSearchActivity search = Robolectric.buildActivity(LessonSearchActivity.class).setup().get();
        EditText box = search.findViewById(R.id.et_lesson_search);
        AttentionAdapter found = (AttentionAdapter) ((RecyclerView) search.findViewById(R.id.recycle_lesson_search)).getAdapter();
        // The looper shadow lets the test run queued main-thread work at points it chooses.
        ShadowLooper looper = shadowOf(search.getMainLooper());
        BackendServer server = Backend.start();
        // the stand-in answers nothing while the test holds it
        synchronized (server) {
            box.setText("科技");
            search.findViewById(R.id.tv_lesson_search).performClick();
            looper.idle();
        }
        // Polls up to 500 times every 20 ms, about 10 seconds, until the first answer has been
        // posted to the main looper and the looper is no longer idle.
        for (int i = 0; i < 500 && looper.isIdle(); i++) Thread.sleep(20); // its answer waits on the main thread
        // The second search is sent and the looper is drained, which also runs the first answer's
        // callback; the list must stay empty, so that late answer was dropped.
        synchronized (server) {
            box.setText("城市");
            search.findViewById(R.id.tv_lesson_search).performClick();
            looper.idle();
            assertEquals(0, found.getData().size());
        }
        // Once the lock is released, the second search's answer fills the list.
        Backend.waitFor(() -> found.getData().size() == 1);
        assertEquals("城市日记", found.getItem(0).name);
    }

    @Test
    public void accountPageShowsArticlesCircleAndFollows() {
        LoginActivityTest.login("reader", "123456");
        AttentionDetailActivity a = account("1");
        assertEquals("财经观察", text(a.findViewById(R.id.tv_media_name)));
        RecyclerView articles = a.findViewById(R.id.recycle_media_articles);
        // Account 1 has six articles.
        Backend.waitFor(() -> articles.getAdapter().getItemCount() == 6);
        View follow = a.findViewById(R.id.iv_media_follow);
        // The follow state is read from the button's image resource: it must change after the
        // server accepts the first click and change back after the second.
        int was = img(follow);
        follow.performClick();
        Backend.waitFor(() -> img(follow) != was);
        follow.performClick();
        Backend.waitFor(() -> img(follow) == was);

        row(articles, 0).performClick();
        assertEquals(DetailNewsActivity.class.getName(), next(a).getComponent().getClassName());
        // Switching to the circle tab adds its fragment in a transaction, and idling the main
        // looper commits it before findFragmentById runs.
        a.findViewById(R.id.tv_tab_circle).performClick();
        shadowOf(a.getMainLooper()).idle();
        CirclesFragment circle = (CirclesFragment) a.getSupportFragmentManager().findFragmentById(R.id.fl_media_circle);
        RecyclerView dynamics = circle.getView().findViewById(R.id.recycle_refresh);
        Backend.waitFor(() -> dynamics.getAdapter().getItemCount() == 4);
        // a row that showed an article without a picture, reused for a video, shows the video's picture
        BaseQuickAdapter<DynamicInfo, BaseViewHolder> adp = (BaseQuickAdapter<DynamicInfo, BaseViewHolder>) dynamics.getAdapter();
        // Clearing the first item's thumb and making the second a video sets up the case: binding
        // item 0 hides the picture, so binding item 1 afterwards must show it again.
        adp.getItem(0).Info.content.thumb = "";
        adp.getItem(1).Info.content.model = RYConfig.INSTANCE.getVideo();
        // A fresh holder of row 0's view type is made outside the RecyclerView, and binding it
        // twice imitates recycling.
        BaseViewHolder reused = adp.createViewHolder(dynamics, adp.getItemViewType(0));
        adp.bindViewHolder(reused, 0);
        adp.bindViewHolder(reused, 1);
        assertEquals(View.VISIBLE, reused.getView(R.id.iv_news_head).getVisibility());
        // The circle tab hides the articles refresh layout.
        assertEquals(View.GONE, a.findViewById(R.id.mrl_media_articles).getVisibility());
    }

    @Test
    public void guestIsSentToLoginAndRefusedFollowKeepsState() {
        // This test never logs in, so the first follow click sends the guest to the login screen.
        AttentionDetailActivity a = account("2");
        View follow = a.findViewById(R.id.iv_media_follow);
        follow.performClick();
        assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());

        // a member the server does not know: the follow is refused and the button keeps its state
        MemberInfo stale = new MemberInfo(false);
        stale.userAuth = "expired";
        DataStoreUtil.getInstance(a).putObject(RYConfig.INSTANCE.getMemberInfoKey(), stale);
        int was = img(follow);
        follow.performClick();
        // Because a member is stored, no login screen opens; the server refuses the request, the
        // error toast appears, and the image stays the same.
        assertNull(next(a));
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.error_follow), ShadowToast.getTextOfLatestToast());
        assertEquals(was, img(follow));
    }

    @Test
    public void followedAccountsPageToTheEndAndUnfollow() {
        LoginActivityTest.login("bookfan", "654321");
        AttentionsActivity a = Robolectric.buildActivity(AttentionsActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recycle_attentions);
        AttentionAdapter adp = (AttentionAdapter) list.getAdapter();
        // This member follows two accounts, all returned in a single page.
        Backend.waitFor(() -> adp.getData().size() == 2);
        // one page only: pulling for more asks nothing and says so
        pullUp(a.findViewById(R.id.mrl_attention_refresh));
        assertEquals(a.getString(R.string.no_more), ShadowToast.getTextOfLatestToast());
        // a load-more page that comes back empty keeps the list
        a.showFollowList(Collections.emptyList(), false);
        assertEquals(MultiStateView.STATE_CONTENT, ((MultiStateView) a.findViewById(R.id.msv_attention_stateNews)).getViewState());

        WeMediaFollowItem item = adp.getItem(0);
        row(list, 0).findViewById(R.id.iv_attention_follow).performClick();
        // The account starts as followed, and the click does not change the model until the server
        // answers.
        assertEquals(true, item.isFollow);
        Backend.waitFor(() -> !item.isFollow);
        // After the unfollow, the button still shows an image created from a resource.
        assertNotEquals(0, img(row(list, 0).findViewById(R.id.iv_attention_follow)));
        row(list, 0).findViewById(R.id.iv_attention_follow).performClick();
        Backend.waitFor(() -> item.isFollow);
        row(list, 0).performClick();
        assertEquals(item.userId, next(a).getStringExtra(AttentionDetailActivity.Companion.getContentIdKey()));

        // Waits until the avatar has loaded, so the head view no longer shows the default
        // head_other.
        View head = row(list, 0).findViewById(R.id.iv_attention_userheader);
        Backend.waitFor(() -> img(head) != R.mipmap.head_other);
        // the row of the first account, with its avatar loaded, is bound to an account without one
        adp.getItem(1).avatar = "";
        adp.bindViewHolder((BaseViewHolder) list.getChildViewHolder(row(list, 0)), 1);
        assertEquals(R.mipmap.head_other, img(head));
    }
}
