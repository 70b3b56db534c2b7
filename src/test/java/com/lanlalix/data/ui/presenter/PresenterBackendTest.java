/*
 * Drives real presenters against the shared backend server and observes them through one recording
 * view, V. Answers come on other threads and reach the view through the main looper, so each test
 * advances by awaiting a count of callbacks on V. The tests cover paging and refresh, server error
 * messages and codes, and a member-only call before and after login. They also cover a cached
 * answer served once the only server answering has stopped.
 */
package com.lanlalix.data.ui.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanlalix.data.Backend;
import com.lanlalix.data.entity.home.data.NewItemEntity;
import com.lanlalix.data.entity.home.data.SliderItem;
import com.lanlalix.data.entity.set.MemberInfo;
import com.lanlalix.data.ui.bridge.ResultFlowsView;
import com.lanlalix.data.ui.bridge.home.ResultHomeView;
import com.lanlalix.data.ui.bridge.set.LoginView;
import com.lanlalix.data.ui.presenter.home.HomeItemPresenter;
import com.lanlalix.data.ui.presenter.set.CoinRecordPresenter;
import com.lanlalix.data.ui.presenter.set.LoginPresenter;
import com.lanlalix.data.ui.presenter.set.attention.AticlePresenter;
import com.lanlalix.data.ui.presenter.set.attention.CirclesPresenter;
import com.lanlalix.server.BackendServer;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Presenters -> Lemon -> backend stand-in -> the view: paging, errors, member-only calls, the cache. */
@RunWith(RobolectricTestRunner.class)
public class PresenterBackendTest {

    /** A view that records the last thing each presenter showed it. */
    static class V implements ResultFlowsView<Object>, ResultHomeView, LoginView<Object> {
        /**
         * Counts every recorded callback, whether a list, an error or a login, so await(n) waits
         * for the n-th of any kind.
         */
        int shown;
        List<?> items;
        Boolean more;
        String error;
        int code;
        Object member;

        void show(List<?> l, boolean m) { items = l; more = m; shown++; }
        @Override public void showItems(List<?> l, boolean m) { show(l, m); }
        @Override public void showNewItems(List<? extends NewItemEntity> l, boolean m) { show(l, m); }
        @Override public void showHomeData(List<? extends SliderItem> s, List<? extends NewItemEntity> l, boolean m) { show(l, m); }
        @Override public void showError(String msg, int state) { error = msg; code = state; shown++; }
        @Override public void onLoginSuccess(Object data) { member = data; shown++; }
        @Override public void onLoginError(String msg) { error = msg; shown++; }
        /**
         * These two record nothing and do not count, so awaiting after a bind or a finished login
         * would time out.
         */
        @Override public void onBindSuccess(Object data) { }
        @Override public void onLoginFinished() { }

        void await(int n) { Backend.waitFor(() -> shown >= n); }
        /**
         * Valid only when the last list held NewItemEntity rows; the content id tells one page
         * from another.
         */
        String first() { return ((NewItemEntity) items.get(0)).contentid; }
    }

    @Test
    public void newsPagesByTenAndRefreshStartsAgain() {
        HomeItemPresenter p = new HomeItemPresenter();
        V v = new V();
        p.attachView(v);
        // Each loadNews call asks for the next page; the seed data gives 10, 10, then 5 items, and
        // the short page of 5 ends paging with more false.
        p.loadNews("1");
        v.await(1);
        assertEquals(10, v.items.size());
        assertTrue(v.more);
        String page1 = v.first();
        p.loadNews("1");
        v.await(2);
        assertEquals(10, v.items.size());
        assertNotEquals(page1, v.first());
        p.loadNews("1");
        v.await(3);
        assertEquals(5, v.items.size());
        assertFalse(v.more);
        // refreshNews resets to page one, so its first item equals the first call's and more is
        // true again.
        p.refreshNews("1");
        v.await(4);
        assertEquals(page1, v.first());
        assertTrue(v.more);
    }

    @Test
    public void refreshPresenterShowsShortListWithoutMoreAndRefreshRereadsPageOne() {
        CirclesPresenter p = new CirclesPresenter();
        V v = new V();
        p.attachView(v);
        // Media id 1 with an empty auth string; its 4 items are fewer than a page, so more is
        // false at once.
        p.setAuthAndMediaId("", "1");
        p.refresh();
        v.await(1);
        assertEquals(4, v.items.size());
        assertFalse(v.more);
        // A load-more past the end still reaches the view as an empty list, not as an error.
        p.loadMore();
        v.await(2);
        assertEquals(0, v.items.size());
        p.refresh();
        v.await(3);
        assertEquals(4, v.items.size());
        assertNull(v.error);
    }

    @Test
    public void serverErrorsReachTheView() {
        AticlePresenter a = new AticlePresenter();
        V v = new V();
        a.attachView(v);
        // Media id 99 has no entry on the server, so the view gets the server's message and the
        // ERROR code.
        a.setMediaId("99");
        a.refresh();
        v.await(1);
        assertEquals("自媒体不存在", v.error);
        assertEquals(BackendServer.ERROR, v.code);
        LoginPresenter l = new LoginPresenter();
        l.attachView(v);
        // The same view is reused, so the login error is the second callback and overwrites error.
        l.login("reader", "wrong");
        v.await(2);
        assertEquals("密码错误", v.error);
    }

    @Test
    public void memberOnlyCallIsRefusedWithoutLogin() {
        CoinRecordPresenter p = new CoinRecordPresenter();
        V v = new V();
        p.attachView(v);
        // A made-up auth token is refused with the NOT_LOGGED_IN code and the server's message.
        p.refresh("bad", "0", "");
        v.await(1);
        assertEquals(BackendServer.NOT_LOGGED_IN, v.code);
        assertEquals("请先登录", v.error);
        LoginPresenter l = new LoginPresenter();
        l.attachView(v);
        l.login("reader", "123456");
        v.await(2);
        // Cleared so the check below sees only the second refresh, made with the logged-in
        // member's userAuth token.
        v.error = null;
        p.refresh(((MemberInfo) v.member).userAuth, "0", "");
        v.await(3);
        assertNull(v.error);
        assertEquals(1, v.items.size());
    }

    /**
     * Returns an empty string when the file can't be read, so a polling condition just stays false
     * and tries again.
     */
    static String text(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    @Test
    public void cachedAnswerServedWhenNetworkFails() throws Exception {
        // The current address is saved here and put back in finally, because ry.host points at a
        // private server for this test only.
        String host = System.getProperty("ry.host");
        BackendServer own = BackendServer.start(0);
        try {
            System.setProperty("ry.host", "http://localhost:" + own.port() + "/");
            AticlePresenter a = new AticlePresenter();
            V v = new V();
            a.attachView(v);
            a.setMediaId("2");
            a.refresh();
            v.await(1);
            assertEquals(7, v.items.size());
            File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lemon");
            // the answer reaches the view before Lemon has written it down: wait for the whole file
            Backend.waitFor(() -> dir.list() != null && dir.list().length == 1 && text(dir.listFiles()[0]).endsWith("}"));
            own.stop(); // its own server: nothing shared goes down
            // Cleared so that the 7 items checked below must come from the second refresh, which
            // the stopped server can't answer.
            v.items = null;
            a.refresh();
            v.await(2);
            assertNull(v.error);
            assertEquals(7, v.items.size());
        } finally {
            System.setProperty("ry.host", host);
        }
    }
}
