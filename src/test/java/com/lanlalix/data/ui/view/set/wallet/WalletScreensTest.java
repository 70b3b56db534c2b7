/*
 * Tests the wallet screens of a logged-in member: balance and gold, top-up amounts, payment
 * choice, order and magazine records, gold tasks and the gold shop. Helpers open an activity with
 * extras, take and check the next started intent, and wait until a RecyclerView adapter holds an
 * expected number of rows; row, text and opened come from MagazineScreensTest. Every test logs in
 * first, since the screens read the stored member. No payment is completed through a payment app:
 * WeChat reports it is not installed and Alipay comes back cancelled. The only success comes from
 * a wechatPaySuccess broadcast.
 */
package com.lanlalix.data.ui.view.set.wallet;

import static com.lanlalix.data.ui.view.news.MagazineScreensTest.opened;
import static com.lanlalix.data.ui.view.news.MagazineScreensTest.row;
import static com.lanlalix.data.ui.view.news.MagazineScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanlalix.data.Backend;
import com.lanlalix.data.R;
import com.lanlalix.data.ui.view.set.StoreActivity;
import com.lanlalix.data.ui.view.set.login.LoginActivityTest;
import com.lanlalix.data.weight.MultiStateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Gold shop, wallet, top-up, payment (never paid here), orders, magazine records, gold tasks. */
@RunWith(RobolectricTestRunner.class)
public class WalletScreensTest {

    static <T extends Activity> T open(Class<T> type, Intent extras) {
        // Builds an explicit intent to the target class and copies all extras from the given
        // intent into it.
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtras(extras)).setup().get();
    }

    static Intent next(Activity a, Class<?> expected) {
        // Takes the next started intent, checks its target class and returns it so its extras can
        // be checked.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    static RecyclerView list(Activity a, int id, int rows) {
        RecyclerView l = a.findViewById(id);
        // Lists load asynchronously, so both the adapter and its row count are polled. A list that
        // settles at a different count never meets the condition.
        Backend.waitFor(() -> l.getAdapter() != null && l.getAdapter().getItemCount() == rows);
        return l;
    }

    static String info(Activity a, int id) {
        // Reads the info text inside a settings row of the wallet screen.
        return text(a.findViewById(id).findViewById(R.id.tv_setting_info));
    }

    static Intent payIntent(String price, String eid) {
        // The price is passed as a string, so it may carry a currency sign, as the "￥6" case
        // shows.
        return new Intent().putExtra(PaySeclectActivity.Companion.getPayMoneyKey(), price).putExtra(PaySeclectActivity.Companion.getPayEidKey(), eid);
    }

    static Intent orders(String type) {
        return new Intent().putExtra(OrderRecordActivity.Companion.getOrderTypeKey(), type);
    }

    static Intent records(int type) {
        return new Intent().putExtra(CoinRecordActivity.Companion.getOrderTypeKey(), type);
    }

    @Test
    public void walletShowsBalanceAndOpensRecords() {
        LoginActivityTest.login("reader", "123456");
        MyWalletActivity a = open(MyWalletActivity.class, new Intent());
        // For the "reader" account the balance is shown as "0.00" and the gold as "50".
        assertEquals("0.00", info(a, R.id.msv_money));
        assertEquals("50", info(a, R.id.msv_gold_coin));
        a.findViewById(R.id.msv_order).performClick();
        // Orders opened from the wallet use the string type "1"; top-up history later uses "2".
        assertEquals("1", next(a, OrderRecordActivity.class).getStringExtra(OrderRecordActivity.Companion.getOrderTypeKey()));
        a.findViewById(R.id.msv_msv_change).performClick();
        // Coin records use an int type, not a string like the orders.
        assertEquals(1, next(a, CoinRecordActivity.class).getIntExtra(CoinRecordActivity.Companion.getOrderTypeKey(), -1));
        a.findViewById(R.id.msv_money).performClick();
        next(a, YuEActivity.class);
    }

    @Test
    public void topUpAmountsOpenPayment() {
        LoginActivityTest.login("reader", "123456");
        YuEActivity a = open(YuEActivity.class, new Intent());
        assertEquals("0.00", text(a.findViewById(R.id.tv_yu_e)));
        RecyclerView amounts = list(a, R.id.recycle_input_money, 3);
        // The second amount is 30, and its button opens payment with eid "102".
        assertEquals("30", text(row(amounts, 1).findViewById(R.id.tv_input_money)));
        row(amounts, 1).findViewById(R.id.btn_input_money).performClick();
        Intent pay = next(a, PaySeclectActivity.class);
        assertEquals("102", pay.getStringExtra(PaySeclectActivity.Companion.getPayEidKey()));
        a.findViewById(R.id.tv_vtb_textbtn).performClick();
        // The title-bar button opens recharge records, order type "2".
        assertEquals("2", next(a, OrderRecordActivity.class).getStringExtra(OrderRecordActivity.Companion.getOrderTypeKey()));
    }

    @Test
    public void paymentComesBackUnpaidAndTheOrderStaysUnpaid() {
        LoginActivityTest.login("reader", "123456");
        PaySeclectActivity a = open(PaySeclectActivity.class, payIntent("6", "101"));
        assertEquals("6", text(a.findViewById(R.id.tv_zfb_moneynum)));
        a.findViewById(R.id.rl_wx).performClick();
        Backend.waitFor(() -> "您还没有安装微信".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.rl_zhifubao).performClick();
        Backend.waitFor(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast()));
        // A cancelled payment keeps the screen open and leaves the stored balance unchanged.
        assertFalse(a.isFinishing());
        assertEquals("0.00", LoginActivityTest.storedMember().money);
        // a WeChat payment that succeeds, for an amount shown with its currency sign
        PaySeclectActivity paid = open(PaySeclectActivity.class, payIntent("￥6", "101"));
        // The screen listens for this broadcast action as a WeChat success. It then adds the
        // parsed amount, 6, to the balance and finishes.
        paid.sendBroadcast(new Intent("wechatPaySuccess"));
        Backend.waitFor(paid::isFinishing);
        assertEquals(6f, Float.parseFloat(LoginActivityTest.storedMember().money), 0f);

        // The recharge list is expected to hold two rows, both marked unpaid, with the Alipay
        // attempt first.
        OrderRecordActivity o = open(OrderRecordActivity.class, orders("2"));
        RecyclerView l = list(o, R.id.recycle_orders, 2);
        assertEquals("未支付", text(row(l, 0).findViewById(R.id.order_record_time)));
        assertEquals("支付方式:支付宝", text(row(l, 0).findViewById(R.id.order_record_paytype)));
        assertEquals("未支付", text(row(l, 1).findViewById(R.id.order_record_time)));
    }

    @Test
    public void deletingAnOrder() {
        LoginActivityTest.login("writer", "abc123");
        PaySeclectActivity a = open(PaySeclectActivity.class, payIntent("98", "103"));
        a.findViewById(R.id.rl_zhifubao).performClick();
        Backend.waitFor(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast()));
        OrderRecordActivity o = open(OrderRecordActivity.class, orders("2"));
        // Order type "2" titles the list as recharge records.
        assertEquals("充值记录", text(o.findViewById(R.id.tv_vtb_title)));
        RecyclerView l = list(o, R.id.recycle_orders, 1);
        assertEquals("充值金额:98", text(row(l, 0).findViewById(R.id.order_record_money)));
        row(l, 0).findViewById(R.id.order_record_delete).performClick();
        // Deleting is asynchronous, so the test waits for the row to leave the adapter before
        // reading the toast.
        Backend.waitFor(() -> l.getAdapter().getItemCount() == 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // A newly opened list must also be empty, so the delete reached the server and did not
        // just remove the row locally.
        list(open(OrderRecordActivity.class, orders("2")), R.id.recycle_orders, 0);
    }

    @Test
    public void magazineRecordsOfEachKind() {
        LoginActivityTest.login("reader", "123456");
        CoinRecordActivity subs = open(CoinRecordActivity.class, records(CoinRecordActivity.Companion.getSubscribeType()));
        assertEquals("我的订阅", text(subs.findViewById(R.id.tv_vtb_title)));
        // Tapping the subscription row opens the magazine with eid "1".
        row(list(subs, R.id.recycle_coins, 1), 0).performClick();
        assertEquals("1", opened(subs).eid);
        CoinRecordActivity ex = open(CoinRecordActivity.class, records(CoinRecordActivity.Companion.getExchangeType()));
        assertEquals("我的兑换", text(ex.findViewById(R.id.tv_vtb_title)));
        list(ex, R.id.recycle_coins, 1);
        // The record type with another member's id, "1003", shows that member's exchanges, which
        // are expected to be empty.
        Intent other = records(CoinRecordActivity.Companion.getRecordType()).putExtra(CoinRecordActivity.Companion.getOtherIdKey(), "1003");
        CoinRecordActivity friend = open(CoinRecordActivity.class, other);
        assertEquals("兑换记录", text(friend.findViewById(R.id.tv_vtb_title)));
        Backend.waitFor(() -> ((MultiStateView) friend.findViewById(R.id.msv_coins_stateNews)).getViewState() == MultiStateView.STATE_EMPTY);
    }

    @Test
    public void goldTasksAndShop() {
        LoginActivityTest.login("reader", "123456");
        MyCoinsActivity a = open(MyCoinsActivity.class, new Intent());
        assertEquals("50", text(a.findViewById(R.id.tv_gold_coin)));
        // The first gold task is shown with its reward as "+5".
        assertEquals("+5", text(row(list(a, R.id.recycle_gold_task, 2), 0).findViewById(R.id.tv_task_coin)));
        a.findViewById(R.id.btn_gold_exchange).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.frame_exchange_container).getVisibility());
        // The shop list loads only after the exchange button shows its container.
        RecyclerView shop = list(a, R.id.recycle_refresh, 4);
        assertTrue(shop.isShown());
        // an empty next page keeps the list and says nothing is empty
        a.showMagazineList(Collections.emptyList(), false);
        assertEquals(View.GONE, a.findViewById(R.id.tv_exchange_empty).getVisibility());
        // The row at index 3 is still there after the empty page, and its price shows the "贝壳"
        // label before the cost.
        assertEquals("贝壳80", text(row(shop, 3).findViewById(R.id.tv_magazine_gold_coin)));
        row(shop, 3).performClick();
        // Tapping that shop row opens the magazine with eid "1".
        assertEquals("1", opened(a).eid);
        a.findViewById(R.id.tv_vtb_textbtn).performClick();
        next(a, CoinRecordActivity.class);
    }

    @Test
    public void goldShop() {
        LoginActivityTest.login("reader", "123456");
        StoreActivity a = open(StoreActivity.class, new Intent());
        // The store header shows the gold and nickname of the stored member.
        assertEquals("50", text(a.findViewById(R.id.user_gold_nums)));
        assertEquals("阅读者", text(a.findViewById(R.id.tv_user_name)));
        RecyclerView shop = list(a, R.id.recycle_refresh, 4);
        a.showItems(Collections.emptyList(), false); // an empty next page keeps the list
        assertEquals(MultiStateView.STATE_CONTENT, ((MultiStateView) a.findViewById(R.id.msv_store)).getViewState());
        row(shop, 0).performClick();
        // Tapping the first shop row opens the magazine with eid "5".
        assertEquals("5", opened(a).eid);
        a.findViewById(R.id.tv_vtb_textbtn).performClick();
        // The record button here opens coin records with type 1.
        assertEquals(1, next(a, CoinRecordActivity.class).getIntExtra(CoinRecordActivity.Companion.getOrderTypeKey(), -1));
    }
}
