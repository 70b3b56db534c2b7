/*
 * Tests the circle screens against the shared backend server, as a guest and after logging in as
 * one of the seed members. Lists fill asynchronously, so each is fetched with list(), which waits
 * until its adapter has rows. Rows are taken with the row helper, and started activities are read
 * with next. Follow taps are checked by waiting for the follow state or the follow view's img
 * value to change, then to change back after a second tap.
 */
package com.lanlalix.data.ui.view.circle;

import static com.lanlalix.data.ui.view.lesson.LessonScreensTest.img;
import static com.lanlalix.data.ui.view.lesson.LessonScreensTest.next;
import static com.lanlalix.data.ui.view.lesson.LessonScreensTest.tab;
import static com.lanlalix.data.ui.view.news.MagazineScreensTest.row;
import static com.lanlalix.data.ui.view.news.MagazineScreensTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlalix.data.Backend;
import com.lanlalix.data.R;
import com.lanlalix.data.constant.RYConfig;
import com.lanlalix.data.entity.circle.BookFriendInfo;
import com.lanlalix.data.ui.adapter.BookFriendAdapter;
import com.lanlalix.data.ui.adapter.DynamicAdapter;
import com.lanlalix.data.ui.view.MainActivity;
import com.lanlalix.data.ui.view.set.login.LoginActivity;
import com.lanlalix.data.ui.view.set.login.LoginActivityTest;
import com.lanlalix.data.ui.view.set.wallet.CoinRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The friends' circle tab, book friends, a friend's page and my page. */
@RunWith(RobolectricTestRunner.class)
public class CircleScreensTest {

    static RecyclerView list(View root, int id) {
        // Waits until the adapter has at least one row, so the counts and rows checked afterwards
        // come from server data.
        RecyclerView l = root.findViewById(id);
        Backend.waitFor(() -> l.getAdapter().getItemCount() > 0);
        return l;
    }

    @Test
    public void circleTabShowsFriendsToGuestsAndDynamicsAfterLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = tab(main, TabCircleFragment.class).getView();
        // A guest sees 3 friends, and the dynamics container stays hidden.
        assertEquals(3, list(page, R.id.recycle_friends).getAdapter().getItemCount());
        assertEquals(View.GONE, page.findViewById(R.id.container_dynamic).getVisibility());
        // finding people to follow needs a member
        page.findViewById(R.id.iv_find_him).performClick();
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());

        // Login makes the dynamics container visible at once, while its 4 rows arrive later.
        LoginActivityTest.login("reader", "123456");
        assertEquals(View.VISIBLE, page.findViewById(R.id.container_dynamic).getVisibility());
        RecyclerView dynamics = page.findViewById(R.id.recycle_refresh);
        Backend.waitFor(() -> dynamics.getAdapter().getItemCount() == 4);
        // Tapping the first dynamic's user picture opens that friend's page.
        row(dynamics, 0).findViewById(R.id.iv_comment_userheader).performClick();
        assertEquals(DetailBFTrendsActivity.class.getName(), next(main).getComponent().getClassName());
        // a follow from the friends list refreshes the dynamics
        BookFriendsActivity friends = Robolectric.buildActivity(BookFriendsActivity.class).setup().get();
        // A follow made from the separate book friends screen changes the circle tab's dynamics,
        // so the count moves away from 4.
        row(list(friends.getWindow().getDecorView(), R.id.recycle_coins), 0).findViewById(R.id.iv_friend_follow).performClick();
        Backend.waitFor(() -> dynamics.getAdapter().getItemCount() != 4);
    }

    @Test
    public void aReusedDynamicRowShowsAVideoThumbnail() {
        LoginActivityTest.login("reader", "123456");
        DetailMyTrendsActivity a = Robolectric.buildActivity(DetailMyTrendsActivity.class).setup().get();
        RecyclerView dynamics = list(a.getWindow().getDecorView(), R.id.recycle_refresht);
        DynamicAdapter adp = (DynamicAdapter) dynamics.getAdapter();
        // One holder is rebound to two positions, like a recycled row, so visibility left by the
        // first binding must be reset by the second.
        BaseViewHolder holder = (BaseViewHolder) dynamics.getChildViewHolder(row(dynamics, 0));
        // the row shows an article without a thumbnail, then is bound to a video
        adp.getItem(0).Info.content.thumb = "";
        adp.bindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.getView(R.id.iv_news_head).getVisibility());
        adp.getItem(1).Info.content.model = RYConfig.INSTANCE.getVideo();
        adp.bindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.getView(R.id.iv_news_head).getVisibility());
    }

    @Test
    public void bookFriendsFollowAndOpenAFriend() {
        LoginActivityTest.login("writer", "abc123");
        BookFriendsActivity a = Robolectric.buildActivity(BookFriendsActivity.class).setup().get();
        RecyclerView friends = list(a.getWindow().getDecorView(), R.id.recycle_coins);
        BookFriendAdapter adp = (BookFriendAdapter) friends.getAdapter();
        // The writer member sees 2 book friends.
        assertEquals(2, adp.getData().size());
        BookFriendInfo friend = adp.getItem(0);
        boolean was = friend.isFollow;
        row(friends, 0).findViewById(R.id.iv_friend_follow).performClick();
        // The flag changes only after the server answers, not at the tap.
        assertEquals(was, friend.isFollow);
        Backend.waitFor(() -> friend.isFollow != was);
        // A second tap undoes the first, so the test leaves the follow as it found it.
        row(friends, 0).findViewById(R.id.iv_friend_follow).performClick();
        Backend.waitFor(() -> friend.isFollow == was);

        row(friends, 0).performClick();
        // Tapping the row opens the friend page with the friend's createdby value under the info
        // key.
        assertEquals(friend.createdby, next(a).getStringExtra(DetailBFTrendsActivity.Companion.getInfoKey()));
    }

    @Test
    public void friendPageShowsDynamicsMagazinesAndFollows() {
        LoginActivityTest.login("reader", "123456");
        // The friend page takes the friend's id, here 1002, from the info key.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DetailBFTrendsActivity.class)
                .putExtra(DetailBFTrendsActivity.Companion.getInfoKey(), "1002");
        DetailBFTrendsActivity a = Robolectric.buildActivity(DetailBFTrendsActivity.class, i).setup().get();
        View root = a.getWindow().getDecorView();
        // The friend's page shows 2 dynamics and 2 books.
        assertEquals(2, list(root, R.id.recycle_refresht).getAdapter().getItemCount());
        assertEquals("书迷小王", text(a.findViewById(R.id.subscription_title)));
        assertEquals(2, list(root, R.id.recycle_books).getAdapter().getItemCount());
        View follow = a.findViewById(R.id.iv_friend_follow);
        int was = img(follow);
        follow.performClick();
        Backend.waitFor(() -> img(follow) != was);
        follow.performClick();
        Backend.waitFor(() -> img(follow) == was);
    }

    @Test
    public void myPageShowsMyDynamicsAndRecords() {
        LoginActivityTest.login("reader", "123456");
        DetailMyTrendsActivity a = Robolectric.buildActivity(DetailMyTrendsActivity.class).setup().get();
        View root = a.getWindow().getDecorView();
        // The reader's own page shows 2 dynamics and 1 book.
        assertEquals(2, list(root, R.id.recycle_refresht).getAdapter().getItemCount());
        assertEquals("阅读者", text(a.findViewById(R.id.subscription_title)));
        assertEquals(1, list(root, R.id.recycle_books).getAdapter().getItemCount());
        a.findViewById(R.id.linear_rela_read).performClick();
        Intent records = next(a);
        // The reading-record tap opens CoinRecordActivity with the record type as its order type;
        // a missing extra would read as -1 and fail.
        assertEquals(CoinRecordActivity.class.getName(), records.getComponent().getClassName());
        assertEquals(CoinRecordActivity.Companion.getRecordType(), records.getIntExtra(CoinRecordActivity.Companion.getOrderTypeKey(), -1));
    }
}
