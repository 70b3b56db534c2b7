/*
 * Exercises the content detail screens: an article with likes, voice switch, share menu and
 * in-article links, a picture gallery, a special topic's categories, and the share dialog on its
 * own. Each screen is opened with a NewItemEntity built from a content key and a model string
 * taken from RYConfig, and the test then waits on the backend until the views fill. Article links
 * are driven by calling the private handleUrl through reflection, so no page has to load in a
 * WebView. The last test hosts ShareContentView in a bare Activity.
 */
package com.lanlalix.data.ui.view.home.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.lanlalix.data.Backend;
import com.lanlalix.data.R;
import com.lanlalix.data.constant.RYConfig;
import com.lanlalix.data.entity.home.data.NewItemEntity;
import com.lanlalix.data.ui.view.set.attention.AttentionDetailActivity;
import com.lanlalix.data.ui.view.set.login.LoginActivityTest;
import com.lanlalix.data.ui.view.set.wallet.YuEActivity;
import com.lanlalix.data.weight.MultiStateView;
import com.lanlalix.data.weight.ShareContentView;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import cn.sharesdk.wechat.friends.Wechat;

/** Article detail, picture detail, special topic, share menu. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {
    /**
     * Short alias for the singleton that supplies the model strings passed to each detail screen.
     */
    static final RYConfig C = RYConfig.INSTANCE;

    /**
     * Wraps the key and model in a NewItemEntity under the given extra key, so one helper serves
     * the three detail screens even though each uses a different key.
     */
    static <T extends Activity> T open(Class<T> screen, String extraKey, String key, String model) {
        return Robolectric.buildActivity(screen, new Intent().putExtra(extraKey, new NewItemEntity(key, model, ""))).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Class name of the activity the screen last asked to start; it throws a NullPointerException
     * if nothing was started.
     */
    static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void articleShowsStatisticsLikesReadsAloudSharesAndLinks() throws Exception {
        LoginActivityTest.login("bookfan", "654321");
        DetailNewsActivity a = open(DetailNewsActivity.class, DetailNewsActivity.Companion.getContentIdKey(), "n001", C.getArticle());
        MultiStateView state = a.findViewById(R.id.msv_article_state_view);
        // Waits for both conditions so that the like count parsed next is never an empty string.
        Backend.waitFor(() -> state.getViewState() == MultiStateView.STATE_CONTENT && !text(a, R.id.tv_lover_num).isEmpty());
        assertEquals("一季度居民消费稳步回升", text(a, R.id.tv_lisener_title));
        // The starting count comes from the server, so the check is relative: a count of 12 must
        // read 13 straight after one click, with no wait.
        int likes = Integer.parseInt(text(a, R.id.tv_lover_num));
        a.findViewById(R.id.rela_lover).performClick();
        assertEquals("" + (likes + 1), text(a, R.id.tv_lover_num));
        // The voice button toggles its label between two values, and two clicks check both
        // directions.
        a.findViewById(R.id.iv_lisener_voice).performClick();
        assertEquals("男生", text(a, R.id.iv_lisener_voice));
        a.findViewById(R.id.iv_lisener_voice).performClick();
        assertEquals("女生", text(a, R.id.iv_lisener_voice));
        a.findViewById(R.id.iv_detail_share).performClick();
        // The article's share menu offers five entries in its grid.
        assertEquals(5, ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_ds_container)).getAdapter().getCount());
        // links inside the article: the author's page, then buying the magazine (balance 0: to the top-up)
        Method link = DetailNewsActivity.class.getDeclaredMethod("handleUrl", WebView.class, String.class);
        link.setAccessible(true);
        // A weMediaInfo link with id 1 opens the author's account page.
        link.invoke(a, null, "ryapp://weMediaInfo//1");
        assertEquals(AttentionDetailActivity.class.getName(), next(a));
        // A subscribeEdition link opens the buy dialog only after a server lookup, hence the wait
        // for the buy button to exist.
        link.invoke(a, null, "ryapp://subscribeEdition//3");
        Backend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_buy_now) != null);
        Dialog buy = ShadowDialog.getLatestDialog();
        // This member's balance is 0, so the buy button reads as the top-up prompt, and clicking
        // it must open the wallet screen.
        assertEquals("余额不足,请充值", ((TextView) buy.findViewById(R.id.btn_buy_now)).getText().toString());
        buy.findViewById(R.id.btn_buy_now).performClick();
        assertEquals(YuEActivity.class.getName(), next(a));
    }

    @Test
    public void aLikeOnAnArticleWithoutLikesShowsTheCount() {
        LoginActivityTest.login("bookfan", "654321");
        DetailNewsActivity a = open(DetailNewsActivity.class, DetailNewsActivity.Companion.getContentIdKey(), "n011", C.getArticle());
        View likes = a.findViewById(R.id.tv_lover_num);
        // Article n011 has no likes, and its count is hidden as INVISIBLE; reaching that state
        // marks the end of loading.
        Backend.waitFor(() -> likes.getVisibility() == View.INVISIBLE);
        // The first like must reveal the count and show exactly "1".
        a.findViewById(R.id.rela_lover).performClick();
        assertEquals(View.VISIBLE, likes.getVisibility());
        assertEquals("1", text(a, R.id.tv_lover_num));
    }

    @Test
    public void picturesPageWithTheirCaptions() {
        DetailPicsActivity p = open(DetailPicsActivity.class, DetailPicsActivity.Companion.getContentIdKey(), "n006", C.getPicture());
        ViewPager pager = p.findViewById(R.id.vp_photo);
        // Waits for the pager adapter and the like count, so the captions are set before they are
        // read.
        Backend.waitFor(() -> pager.getAdapter() != null && !text(p, R.id.tv_lover_num).isEmpty());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("江南春色图集", text(p, R.id.tv_indicator_title));
        assertEquals("远景", text(p, R.id.tv_indicator_des));
        // Moving to page index 2 must change the caption from the first picture's to the third's.
        pager.setCurrentItem(2);
        assertEquals("细节", text(p, R.id.tv_indicator_des));
    }

    @Test
    public void specialTopicListsItsCategories() {
        DetailSpecialActivity s = open(DetailSpecialActivity.class, DetailSpecialActivity.Companion.getInfoKey(), "n010", C.getSpecial());
        ViewGroup categories = s.findViewById(R.id.special_related_container);
        // Special topic n010 has two categories, each inflated as a child of the container.
        Backend.waitFor(() -> categories.getChildCount() == 2);
        assertEquals("读书故事", ((TextView) categories.getChildAt(0).findViewById(R.id.tv_related_title)).getText().toString());
        // The first category lists three articles, and clicking one must open the article detail.
        ViewGroup rows = categories.getChildAt(0).findViewById(R.id.linear_items_container);
        assertEquals(3, rows.getChildCount());
        rows.getChildAt(0).performClick();
        assertEquals(DetailNewsActivity.class.getName(), next(s));
    }

    @Test
    public void shareMenuCopiesTheLinkAndSharesThroughTheStandIn() {
        // A plain Activity hosts the share view, so the menu is tested without any detail screen
        // behind it.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ShareContentView share = new ShareContentView(a);
        share.showShareMenuDialog("标题", "http://localhost/page/c/n001.html", "", "简介");
        Dialog menu = ShadowDialog.getLatestDialog();
        GridView grid = menu.findViewById(R.id.gv_ds_container);
        // Position 4 is the last of the five entries, the copy-link one; getView builds it
        // straight from the adapter without the grid laying out.
        View copy = grid.getAdapter().getView(4, null, grid);
        assertEquals(a.getString(R.string.copy_link), ((TextView) copy.findViewById(R.id.tv_adp_shareitem)).getText().toString());
        copy.findViewById(R.id.adp_shareitemiv).performClick();
        // Copying must put the exact url on the clipboard and close the menu.
        assertEquals("http://localhost/page/c/n001.html", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertFalse(menu.isShowing());
        // Sharing to WeChat is expected to fail here; the failure message is posted to the main
        // looper, which must be idled before the toast exists.
        share.shareToPlatform(Wechat.NAME, "标题", "简介", "", "http://localhost/page/c/n001.html");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());
    }
}
