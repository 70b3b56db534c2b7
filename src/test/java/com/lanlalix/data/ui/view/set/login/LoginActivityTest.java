/*
 * Tests the login screen: a correct login, a wrong password, an empty user name, the show-password
 * icon, third-party sign-in and the forgotten-password link. The public helpers login and
 * storedMember are shared by the other test classes. login drives the real screen and blocks until
 * the request ends; storedMember reads back the member object that a successful login saves
 * through DataStoreUtil under RYConfig's member key. Because both helpers work through the UI and
 * shared storage, a test that needs a member must call login before it builds the screens that
 * read it.
 */
package com.lanlalix.data.ui.view.set.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.lanlalix.data.Backend;
import com.lanlalix.data.R;
import com.lanlalix.data.constant.RYConfig;
import com.lanlalix.data.entity.set.MemberInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import yst.vodjk.library.utils.DataStoreUtil;

/** Username + password login against the backend stand-in, third-party sign-in, register / forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Package-private and statically imported by PhoneCodeActivityTest, so it stays non-private.
     */
    static void type(android.app.Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Logs in through the login screen and waits for the answer. */
    public static LoginActivity login(String user, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.et_user_phone, user);
        type(a, R.id.ed_userpw, password);
        a.findViewById(R.id.btn_login).performClick();
        // The progress bar is visible while the request runs. Waiting for it to hide covers both
        // success and failure, so callers must check the toast or isFinishing themselves.
        Backend.waitFor(() -> a.findViewById(R.id.pgbar_login).getVisibility() != View.VISIBLE);
        return a;
    }

    public static MemberInfo storedMember() {
        // Returns null when nothing is stored, which the failure tests rely on.
        return (MemberInfo) DataStoreUtil.getInstance(RuntimeEnvironment.getApplication()).getObject(RYConfig.INSTANCE.getMemberInfoKey());
    }

    @Test
    public void loginStoresTheMemberAndCloses() {
        LoginActivity a = login("reader", "123456");
        assertTrue(a.isFinishing());
        assertEquals("阅读者", storedMember().nickName);
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity a = login("reader", "wrong");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // A refused login must leave no member stored.
        assertNull(storedMember());
    }

    @Test
    public void emptyNameThirdPartyAndRegisterEntries() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The empty name is rejected before any request is made, so the toast can be checked right
        // away.
        a.findViewById(R.id.btn_login).performClick();
        assertEquals("用户名不能为空!", ShadowToast.getTextOfLatestToast());
        // the show-password icon keeps a text field, with the password in plain view
        a.findViewById(R.id.iv_register_dispwd).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, ((TextView) a.findViewById(R.id.ed_userpw)).getInputType());
        // the sign-in stand-in makes up no user: the authorization fails
        a.findViewById(R.id.login_weix).performClick();
        // The sign-in result is posted to the main looper, so it must be idled before the toast is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertNull(storedMember());
        a.findViewById(R.id.tv_forget_pw).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PhoneCodeActivity.class.getName(), next.getComponent().getClassName());
        // The reset mode travels as an int extra. The default of -1 makes a missing extra fail the
        // check.
        assertEquals(PhoneCodeActivity.Companion.getTYPE_RESET_PWD(), next.getIntExtra(PhoneCodeActivity.Companion.getTypeKey(), -1));
    }
}
