/*
 * Tests the SMS-code screen in register, bind-phone and validation use. open builds
 * PhoneCodeActivity with the mode extra, and submit types a code, presses commit and waits for the
 * request. The public register helper runs a whole registration and is reused by other test
 * classes. The code a test types is read back with Backend.start().lastSmsCode for the number, so
 * a code must have been sent for that number before submit is called.
 */
package com.lanlalix.data.ui.view.set.login;

import static com.lanlalix.data.ui.view.set.login.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.lanlalix.data.Backend;
import com.lanlalix.data.R;
import com.lanlalix.data.ui.view.set.meber.DetailInfoEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

/** Register (and the rules it rests on) with an SMS code from the backend stand-in and a countdown. */
@RunWith(RobolectricTestRunner.class)
public class PhoneCodeActivityTest {

    /**
     * The type extra chooses the mode, and so which fields and which request the screen uses.
     */
    static PhoneCodeActivity open(int type) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PhoneCodeActivity.class)
                .putExtra(PhoneCodeActivity.Companion.getTypeKey(), type);
        return Robolectric.buildActivity(PhoneCodeActivity.class, i).setup().get();
    }

    static void submit(PhoneCodeActivity a, String code) {
        type(a, R.id.ed_phone_code, code);
        a.findViewById(R.id.btn_commit).performClick();
        // Waits on the same progress bar that the login screen uses, so success and failure both
        // end the wait.
        Backend.waitFor(() -> a.findViewById(R.id.pgbar_login).getVisibility() != View.VISIBLE);
    }

    /** Registers a new phone number through the screen; returns the number. */
    public static String register(String password) {
        // 139 followed by eight zero-padded digits makes an 11-digit number; a draw of 42 gives
        // "13900000042". A random number keeps repeated registrations in one run from reusing a
        // number.
        String phone = "139" + String.format("%08d", new Random().nextInt(100_000_000));
        PhoneCodeActivity a = open(PhoneCodeActivity.Companion.getTYPE_REGISTER());
        type(a, R.id.et_user_phone, phone);
        a.findViewById(R.id.tv_get_code).performClick();
        // Sending is asynchronous, so the test waits for the toast before reading the countdown
        // state and the code.
        Backend.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.findViewById(R.id.tv_get_code).isClickable()); // counting down
        type(a, R.id.ed_input_pw, password);
        // Prefixing "x" makes sure the first code is wrong, so the error path runs before the
        // right code is accepted on the same screen.
        submit(a, "x" + Backend.start().lastSmsCode(phone));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        submit(a, Backend.start().lastSmsCode(phone));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        return phone;
    }

    @Test
    public void registerThenFirstLoginAsksForProfileThenLoginWorks() {
        // The login screen is built before registering, so it already exists to react when
        // registration ends.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String phone = register("pass123");
        // the registered member comes back to the login screen, which asks for the profile first
        Intent next = shadowOf(login).getNextStartedActivity();
        // After registration the login screen opens profile editing first instead of logging
        // straight in.
        assertEquals(DetailInfoEditActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity again = LoginActivityTest.login(phone, "pass123");
        assertTrue(again.isFinishing());
        assertEquals(phone, LoginActivityTest.storedMember().mobile);
    }

    @Test
    public void bindingAPhoneNumberLetsTheMemberLogInWithIt() {
        LoginActivityTest.login("reader", "123456");
        PhoneCodeActivity a = open(PhoneCodeActivity.Companion.getTYPE_BIND_PHONE());
        type(a, R.id.et_user_phone, "13912340000");
        a.findViewById(R.id.tv_get_code).performClick();
        Backend.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Binding takes its password from et_set_pw, not from the register screen's ed_input_pw.
        type(a, R.id.et_set_pw, "pass123");
        submit(a, Backend.start().lastSmsCode("13912340000"));
        assertEquals("绑定手机号成功!", ShadowToast.getTextOfLatestToast());
        // After binding, the new number logs in with the member's existing password "123456", not
        // with the "pass123" typed here.
        assertTrue(LoginActivityTest.login("13912340000", "123456").isFinishing());
    }

    @Test
    public void badPhoneNumberIsRefused() {
        PhoneCodeActivity a = open(PhoneCodeActivity.Companion.getTYPE_REGISTER());
        type(a, R.id.et_user_phone, "12345");
        a.findViewById(R.id.tv_get_code).performClick();
        assertEquals("输入手机格式有误!", ShadowToast.getTextOfLatestToast());
        // A refused number starts no countdown, so the send button stays clickable.
        assertTrue(a.findViewById(R.id.tv_get_code).isClickable());
        a.findViewById(R.id.iv_code_dispwd).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, ((TextView) a.findViewById(R.id.ed_input_pw)).getInputType());
    }
}
