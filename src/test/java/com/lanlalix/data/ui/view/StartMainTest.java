/*
 * Exercises the splash and main screens against the shared backend server, with settings read and
 * written through DataStoreUtil for the current application. Splash tests seed the store or the
 * image cache, build StartActivity and poll for the next started activity while moving looper
 * time. Main-screen tests check tabs, login, the back key, the ad download, and the update dialog
 * that a stored newer version brings up.
 */
package com.lanlalix.data.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlalix.data.Backend;
import com.lanlalix.data.R;
import com.lanlalix.data.constant.RYConfig;
import com.lanlalix.data.entity.AndroidInfo;
import com.lanlalix.data.ui.view.circle.TabCircleFragment;
import com.lanlalix.data.ui.view.home.TabHomeFragment;
import com.lanlalix.data.ui.view.lesson.TabLessonFragment;
import com.lanlalix.data.ui.view.news.TabMagazineFragment;
import com.lanlalix.data.ui.view.set.TabSetFragment;
import com.lanlalix.data.ui.view.set.login.LoginActivityTest;
import com.lanlalix.data.utils.FileUtlis;
import com.lanlalix.data.weight.UpdateDialogView;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import yst.vodjk.library.utils.DataStoreUtil;
import yst.vodjk.library.utils.MD5;

/** The splash and the main screen, with the splash's countdown / skip and the update dialog's forced / optional choice. */
@RunWith(RobolectricTestRunner.class)
public class StartMainTest {
    static final RYConfig C = RYConfig.INSTANCE;

    /**
     * Resolved on each call from the current application, since each test runs in a new one.
     */
    static DataStoreUtil store() {
        return DataStoreUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Checks before idling, so an activity already started is returned with no time moved; each
     * miss advances 100 ms of looper time and 20 ms of real time. With tenthsOfSeconds 1 it checks
     * once and returns null if nothing was started yet.
     */
    static String next(Activity a, int tenthsOfSeconds) {
        for (int i = 0; i < tenthsOfSeconds; i++) {
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null) return next.getComponent().getClassName();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        return null;
    }

    /** A stored member gets the open-app gold; the start settings are saved; then main opens. */
    @Test
    public void splashRecordsTaskSavesSettingsAndOpensMain() {
        // Logging in first puts a member in the store, which the splash credits with the open-app
        // gold.
        LoginActivityTest.login("writer", "abc123");
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), next(a, 100));
        assertEquals(5, LoginActivityTest.storedMember().gold);
        // The start settings fetched from the server are saved: version 1.1 and the ad image's
        // URL.
        assertEquals("1.1", ((AndroidInfo) store().getObject(C.getVersionKey())).version);
        assertTrue(store().getString(C.getAdImageKey(), "").endsWith("/data/img/bootstrap_ad.png"));
    }

    @Test
    public void cachedAdCountsDownFromFiveAndCanBeSkipped() throws Exception {
        // An ad URL in the store plus an 8×8 PNG in the image cache under the MD5 of that URL make
        // the splash find the ad cached and show its countdown.
        String ad = "http://localhost/ad.png";
        store().put(C.getAdImageKey(), ad);
        try (FileOutputStream out = new FileOutputStream(new File(FileUtlis.getInstance().getImageCachePath(), MD5.encode(ad)))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        TextView count = a.findViewById(R.id.tv_start_count);
        assertEquals(View.VISIBLE, a.findViewById(R.id.llt_start_count).getVisibility());
        assertEquals("5", count.getText().toString());
        // The counter drops by one per second: 2 s of looper time take it from 5 to 3 without
        // opening main.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("3", count.getText().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.llt_start_count).performClick();
        // With one round, main must already have been started by the tap itself.
        assertEquals(MainActivity.class.getName(), next(a, 1));
        // without a tap the countdown opens main at zero
        store().put(C.getAdImageKey(), ad);
        StartActivity b = Robolectric.buildActivity(StartActivity.class).setup().get();
        // 4900 ms is just under the 5 s count, so main has not started; up to one more second lets
        // the count reach zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(b).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next(b, 10));
    }

    /**
     * Collects, depth-first, the text of every view with the given id; such views must be
     * TextViews or the cast throws.
     */
    static void texts(View v, int id, List<String> out) {
        if (v.getId() == id) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), id, out);
    }

    /** Five tabs whose icon, title, page and event index agree; login reaches the me tab; back once warns; the ad picture is cached. */
    @Test
    public void tabsLoginEventBackAndAdPicture() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentPagerItemAdapter pages = (FragmentPagerItemAdapter) ((ViewPager) m.findViewById(R.id.cvp_main)).getAdapter();
        Class<?>[] kinds = {TabHomeFragment.class, TabMagazineFragment.class, TabLessonFragment.class, TabCircleFragment.class, TabSetFragment.class};
        // Page i must be the i-th fragment class, so page order and tab order agree.
        for (int i = 0; i < kinds.length; i++) assertTrue(kinds[i].isInstance(pages.getPage(i)));
        List<String> titles = new ArrayList<>();
        texts(m.findViewById(R.id.stl_main), R.id.tv_tab_name, titles);
        assertEquals(Arrays.asList("首页", "杂志", "自媒体", "圈子", "我的"), titles);
        LoginActivityTest.login("reader", "123456");
        // Runs what the login posted to the main thread so the me tab shows the member's name.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("阅读者", ((TextView) pages.getPage(4).getView().findViewById(R.id.user_name)).getText().toString());
        // The first back press is consumed and only warns with a toast, leaving the activity open.
        assertTrue(m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(m.getString(R.string.press_again), ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing());
        // Backend.start returns the server already running, so the URL points at its ad image.
        String ad = "http://localhost:" + Backend.start().port() + "/data/img/bootstrap_ad.png";
        store().put(C.getAdImageKey(), ad);
        // Granting permission starts the ad download; the wait ends once the bitmap is in the
        // image cache under the URL's MD5.
        m.onPermissionGranted();
        Backend.waitFor(() -> FileUtlis.getInstance().getBitmap(MD5.encode(ad)) != null);
    }

    /**
     * Stores version 9.9 with the given force value and builds a new MainActivity, which brings up
     * the update dialog. The dialog is taken as the latest one shown and returned after its text
     * is checked.
     */
    static Dialog updateDialog(String force) {
        AndroidInfo v = new AndroidInfo();
        v.version = "9.9";
        v.force = force;
        v.summary = "新版本";
        v.url = "http://localhost:" + Backend.start().port() + "/data/app/update.apk";
        store().putObject(C.getVersionKey(), v);
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof UpdateDialogView && d.isShowing());
        assertEquals("新版本", ((TextView) d.findViewById(R.id.tv_update_content)).getText().toString());
        return d;
    }

    @Test
    public void updateIsOptionalOrForcedByTheForceVersion() {
        // An empty force value gives a dialog whose visible cancel button dismisses it.
        Dialog optional = updateDialog("");
        assertEquals(View.VISIBLE, optional.findViewById(R.id.cancel).getVisibility());
        optional.findViewById(R.id.cancel).performClick();
        assertFalse(optional.isShowing());
        // A force value of 9.0 hides cancel, and a back key leaves the dialog up.
        Dialog forced = updateDialog("9.0");
        assertEquals(View.GONE, forced.findViewById(R.id.cancel).getVisibility());
        forced.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(forced.isShowing());
        // Confirm opens a separate download dialog that can't be cancelled and closes itself once
        // update.apk has been fetched from the server.
        forced.findViewById(R.id.confirm).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        assertTrue(download != forced && download.isShowing());
        assertFalse(shadowOf(download).isCancelable());
        Backend.waitFor(() -> !download.isShowing());
    }
}
