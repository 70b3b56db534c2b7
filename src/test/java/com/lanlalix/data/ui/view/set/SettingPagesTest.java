/*
 * Robolectric tests that drive the settings screen, the web-view pages and the feedback form
 * through real clicks, then check the intents started, the URLs loaded and the toasts shown. The
 * text size test builds two separate SettingActivity instances, so the choice must be kept outside
 * the activity to pass. The feedback test logs in first through LoginActivityTest.login and then
 * uses Backend.waitFor, because sending is asynchronous and the only sign of success is the
 * activity finishing.
 */
package com.lanlalix.data.ui.view.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.lanlalix.data.Backend;
import com.lanlalix.data.R;
import com.lanlalix.data.constant.ApiConfig;
import com.lanlalix.data.ui.view.set.login.LoginActivity;
import com.lanlalix.data.ui.view.set.login.LoginActivityTest;
import com.lanlalix.data.ui.view.set.login.StatementActivity;
import com.lanlalix.data.ui.view.set.webtest.InputWebActivity;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Settings, web pages, feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest {

    /**
     * The selected text size option is shown in the theme color and the others are not, so the
     * current text color tells which option is active.
     */
    static int color(SettingActivity a, int id) {
        return ((TextView) a.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void textSizeIsKeptAndAboutOpens() {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        int theme = a.getResources().getColor(R.color.theme_color);
        // A fresh screen starts with the middle size selected.
        assertEquals(theme, color(a, R.id.txt_middle));
        a.findViewById(R.id.txt_big).performClick();
        // A second, newly built instance must show the big size selected, so the choice has to be
        // read back from storage and not from the first activity.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(theme, color(again, R.id.txt_big));
        assertFalse(theme == color(again, R.id.txt_middle));
        again.findViewById(R.id.msv_about_us).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees the next start
        // only once.
        assertEquals(AboutUsActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void webPagesLoadTheirAddresses() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals(ApiConfig.INSTANCE.getAboutUsUrl(), ((WebView) about.findViewById(R.id.wb_aboutus)).getUrl());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_statement).performClick();
        // The intent started by the login screen's statement link is passed to StatementActivity,
        // so its extras reach the page. The page uses the same web view id as the about page.
        StatementActivity statement = Robolectric.buildActivity(StatementActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals(ApiConfig.INSTANCE.getDeclareUrl(), ((WebView) statement.findViewById(R.id.wb_aboutus)).getUrl());

        InputWebActivity input = Robolectric.buildActivity(InputWebActivity.class).setup().get();
        // The query string is there to check that the whole URL reaches the web page unchanged.
        String url = ApiConfig.INSTANCE.getDataHost() + "page/about.html?from=input";
        ((TextView) input.findViewById(R.id.web_test)).setText(url);
        input.findViewById(R.id.btn_app_web).performClick();
        Intent link = shadowOf(input).getNextStartedActivity();
        // The detail page is built from the intent that InputWebActivity started, so the address
        // can only arrive through that intent.
        DetailLinkActivity page = Robolectric.buildActivity(DetailLinkActivity.class, link).setup().get();
        assertEquals(url, ((WebView) page.findViewById(R.id.ad_article_detail)).getUrl());
        // an address typed without a scheme goes to the system as a web address
        ((TextView) input.findViewById(R.id.web_test)).setText("example.com");
        input.findViewById(R.id.btn_app_sys).performClick();
        assertEquals("http://example.com", shadowOf(input).getNextStartedActivity().getDataString());
    }

    @Test
    public void feedbackIsSentAndEmptyTextRefused() {
        LoginActivityTest.login("writer", "abc123");
        SuggestActivity a = Robolectric.buildActivity(SuggestActivity.class).setup().get();
        // With no text, submitting only shows a toast and the screen stays open.
        a.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入反馈意见!", ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.et_question_desc)).setText("希望增加夜间模式");
        a.findViewById(R.id.btn_login).performClick();
        // Polls until the screen finishes, which only happens after the server accepts the
        // feedback.
        Backend.waitFor(a::isFinishing);
        assertEquals("反馈成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
