/*
 * Tests the magazine tab and a magazine's detail: the latest-issue cover flow with its year
 * filter, the all-magazines list, subscription status, and buying with gold or money. The helpers
 * row, text and opened are shared with other screen tests. The detail helper builds a MagazineItem
 * and waits until the detail's state view shows content before any test reads it. The buying tests
 * follow the purchase dialog's buttons from exchange to top-up, and the last test calls the year
 * filter directly.
 */
package com.lanlalix.data.ui.view.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanlalix.data.Backend;
import com.lanlalix.data.R;
import com.lanlalix.data.entity.set.MagazineItem;
import com.lanlalix.data.helper.ChangeMagazineGroupOnClickListener;
import com.lanlalix.data.ui.adapter.CoverFlowViewPager;
import com.lanlalix.data.ui.view.MainActivity;
import com.lanlalix.data.ui.view.set.login.LoginActivityTest;
import com.lanlalix.data.ui.view.set.wallet.YuEActivity;
import com.lanlalix.data.weight.MultiStateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The magazine tab (latest issues, all magazines) and a magazine's detail with buying. */
@RunWith(RobolectricTestRunner.class)
public class MagazineScreensTest {

    /**
     * Returns the root view of the first fragment of that type; it is null if that fragment has
     * not created its view.
     */
    static View page(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** the i-th row of a list, laid out first */
    public static View row(RecyclerView list, int i) {
        // Measuring and laying out at exactly 1080 by 1920 makes the RecyclerView create its child
        // views, without which getChildAt returns null. i counts laid-out children, so it matches
        // the adapter position only while the list is unscrolled.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(i);
    }

    public static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    /** the magazine handed to the next screen opened from a */
    public static MagazineItem opened(Activity a) {
        // Takes the next started activity from the shadow's queue, asserts that it is the magazine
        // detail, and returns its Serializable extra.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MagazineDetailActivity.class.getName(), next.getComponent().getClassName());
        return (MagazineItem) next.getSerializableExtra(MagazineDetailActivity.Companion.getInfoKey());
    }

    static MagazineItem magazine(String eid, String year) {
        // The eid is also used in the title and the key: eid "2" gives the key "m2" and the title
        // "读书生活 第2期".
        MagazineItem m = new MagazineItem(null, "读书生活 第" + eid + "期", null, null, "90", "9.00", 1);
        m.eid = eid;
        m.key = "m" + eid;
        m.year = year;
        return m;
    }

    /** a magazine's detail, once its subscription, price and articles are in */
    static MagazineDetailActivity detail(String eid) {
        // Every detail built through this helper gets the year "2024".
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MagazineDetailActivity.class)
                .putExtra(MagazineDetailActivity.Companion.getInfoKey(), magazine(eid, "2024"));
        MagazineDetailActivity a = Robolectric.buildActivity(MagazineDetailActivity.class, i).setup().get();
        // Returns only once the subscription, price and articles are in, which the content state
        // marks.
        Backend.waitFor(() -> ((MultiStateView) a.findViewById(R.id.msv_detail_magazine)).getViewState() == MultiStateView.STATE_CONTENT);
        return a;
    }

    @Test
    public void latestIssuesCoverFlowYearFilterAndDetail() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = page(main, MagazineNewFragment.class);
        CoverFlowViewPager flow = page.findViewById(R.id.cover_flow_view);
        // Five latest issues fill the cover flow, and the title shows the current one.
        Backend.waitFor(() -> flow.getViewPager().getAdapter().getCount() == 5);
        assertEquals("读书生活 2024年第3期", text(page.findViewById(R.id.tv_magazine_title)));
        // Moving to page 1 must update the week line to that issue's.
        flow.getViewPager().setCurrentItem(1);
        assertEquals("2024年第2期 2024-02-05出版", text(page.findViewById(R.id.tv_magazine_week)));

        page.findViewById(R.id.tv_magazine_right).performClick();
        // The year list opens in a PopupWindow, found through the application shadow's latest
        // popup; row 2 is year 2023.
        RecyclerView years = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recycle_view);
        assertEquals("2023", text(row(years, 2).findViewById(R.id.tv_name)));
        row(years, 2).performClick();
        // Picking 2023 leaves two issues in the flow, and the subscribe button then opens the
        // current one, eid "2".
        assertEquals(2, flow.getViewPager().getAdapter().getCount());
        assertEquals("读书生活 2023年第12期", text(page.findViewById(R.id.tv_magazine_title)));
        page.findViewById(R.id.btn_sub_managize).performClick();
        assertEquals("2", opened(main).eid);
    }

    @Test
    public void allMagazinesListOpensDetail() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = main.findViewById(R.id.tv_magazine_titles);
        // Clicking the title switches to the all-magazines fragment, and the title then reads
        // "全部".
        title.performClick();
        assertEquals("全部", text(title));
        RecyclerView list = page(main, MagazineAllFragment.class).findViewById(R.id.recycle_refresh);
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 5);
        // Row 2 shows its publication date and opens eid "3".
        assertEquals("2024-01-05", text(row(list, 2).findViewById(R.id.tv_magezine_all_item)));
        row(list, 2).performClick();
        assertEquals("3", opened(main).eid);
    }

    @Test
    public void subscriptionCheckAndGoldExchange() {
        LoginActivityTest.login("bookfan", "654321");
        // This member already subscribes to eid 2, so the subscribe button is hidden and related
        // articles fill the container.
        MagazineDetailActivity a = detail("2");
        assertEquals(View.GONE, a.findViewById(R.id.sub_magazine).getVisibility());
        assertTrue(((android.view.ViewGroup) a.findViewById(R.id.related_container)).getChildCount() > 0);

        // eid 5 is not subscribed, so its button still offers the subscription.
        MagazineDetailActivity b = detail("5");
        TextView sub = b.findViewById(R.id.sub_magazine);
        assertEquals("订阅", text(sub));
        sub.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // btn_change switches the dialog to paying in gold, and the buy button then reads as a
        // confirmed exchange.
        d.findViewById(R.id.btn_change).performClick();
        assertEquals("确认兑换", text(d.findViewById(R.id.btn_buy_now)));
        d.findViewById(R.id.btn_buy_now).performClick();
        // On success the subscribe button and the progress bar are hidden, and the stored member's
        // gold must read 110.
        Backend.waitFor(() -> "订阅成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, sub.getVisibility());
        assertEquals(View.GONE, b.findViewById(R.id.pgbar_login).getVisibility());
        assertEquals(110, LoginActivityTest.storedMember().gold);
    }

    @Test
    public void tooLittleGoldFallsBackToMoneyThenTopUp() {
        LoginActivityTest.login("reader", "123456");
        // This member lacks both the balance and the gold for eid 4.
        MagazineDetailActivity a = detail("4");
        TextView sub = a.findViewById(R.id.sub_magazine);
        assertEquals("订阅", text(sub));
        sub.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        TextView buy = d.findViewById(R.id.btn_buy_now);
        // The dialog starts on money and prompts a top-up; after changing to gold it says there is
        // not enough gold.
        assertEquals("余额不足,请充值", text(buy));
        d.findViewById(R.id.btn_change).performClick();
        assertEquals("贝壳不足,如需阅读请购买", text(buy));
        // The first click on the gold path keeps the dialog open, checks the money radio button
        // and starts nothing; the second click, now on money, closes the dialog and opens the
        // wallet.
        buy.performClick();
        assertTrue(d.isShowing());
        assertTrue(((RadioButton) d.findViewById(R.id.btn_buy)).isChecked());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        buy.performClick();
        assertFalse(d.isShowing());
        assertEquals(YuEActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void yearFilter() {
        // Three magazines, two of them from 2024.
        List<MagazineItem> l = Arrays.asList(magazine("1", "2024"), magazine("2", "2023"), magazine("3", "2024"));
        // Filtering keeps the matches in order; the "全部" label returns the very same list
        // instance, and a year with no matches gives an empty list.
        assertEquals(Arrays.asList(l.get(0), l.get(2)), ChangeMagazineGroupOnClickListener.filterByYear("2024", l));
        assertSame(l, ChangeMagazineGroupOnClickListener.filterByYear("全部", l));
        assertTrue(ChangeMagazineGroupOnClickListener.filterByYear("2020", l).isEmpty());
    }
}
