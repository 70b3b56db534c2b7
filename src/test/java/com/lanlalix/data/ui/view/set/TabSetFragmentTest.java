/*
 * Tests the me tab inside MainActivity: what a guest sees and where its entries lead, the same
 * entries after logging in, and the cache size shown on the clean entry with its confirm-to-clear
 * dialog. The tab's view is looked up once, and the same references are checked after login, so
 * the tab must refresh itself in place. The cache test writes a real file into the image cache
 * path and reads the size both from TabSetPresenter directly and from the item view.
 */
package com.lanlalix.data.ui.view.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.lanlalix.data.R;
import com.lanlalix.data.ui.presenter.set.TabSetPresenter;
import com.lanlalix.data.ui.view.MainActivity;
import com.lanlalix.data.ui.view.set.login.LoginActivity;
import com.lanlalix.data.ui.view.set.login.LoginActivityTest;
import com.lanlalix.data.ui.view.set.wallet.MyWalletActivity;
import com.lanlalix.data.utils.FileUtlis;
import com.lanlalix.data.weight.MineSettingItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The me tab in MainActivity: member header, entries, cache size and clearing. */
@RunWith(RobolectricTestRunner.class)
public class TabSetFragmentTest {

    /**
     * Returns the view of the first TabSetFragment that MainActivity added. It fails the test
     * instead of returning null when there is none.
     */
    static View meTab(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof TabSetFragment) return f.getView();
        throw new AssertionError("no me tab");
    }

    /**
     * Takes the next started intent and returns its target class name. It throws if nothing was
     * started.
     */
    static String next(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Writes a zero-filled file named c.jpg of the given size into the image cache directory,
     * replacing it on a second call; 2048 bytes is shown as "2.0k".
     */
    static void cacheFile(int bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(FileUtlis.getInstance().getImageCachePath(), "c.jpg"))) {
            out.write(new byte[bytes]);
        }
    }

    @Test
    public void guestLogsInAndMemberEntriesOpen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View me = meTab(main);
        TextView name = me.findViewById(R.id.user_name);
        assertEquals("请登录", name.getText().toString());
        me.findViewById(R.id.sdv_user_header).performClick();
        assertEquals(LoginActivity.class.getName(), next(main));
        // a guest tapping a member-only entry is sent to log in, then back to main
        me.findViewById(R.id.msiv_my_money).performClick();
        // A guest is sent to log in with the exit-app flag set to true, not to the wallet.
        assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra(LoginActivity.Companion.getExitAppTag(), false));

        LoginActivityTest.login("reader", "123456");
        // The TextView captured before logging in now shows the nickname, so the tab updates
        // without being rebuilt.
        assertEquals("阅读者", name.getText().toString());
        me.findViewById(R.id.msiv_my_money).performClick();
        assertEquals(MyWalletActivity.class.getName(), next(main));
    }

    @Test
    public void cacheSizeIsShownAndCleared() throws IOException {
        TabSetPresenter presenter = new TabSetPresenter(RuntimeEnvironment.getApplication());
        String empty = presenter.getCacheSize();
        // An empty cache is formatted as "0.0k". The value is kept to compare against after
        // clearing.
        assertEquals("0.0k", empty);
        cacheFile(2048);
        assertEquals("2.0k", presenter.getCacheSize());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MineSettingItemView clean = meTab(main).findViewById(R.id.msiv_my_clean);
        // The file is written before MainActivity is built, so the item shows the size it read
        // while building.
        assertEquals("2.0k", clean.getInfo());
        clean.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing finishes with work posted to the main looper. Idling runs it before the size is
        // read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(empty, clean.getInfo());
        assertEquals(empty, presenter.getCacheSize());
        // Clicking again with nothing cached shows a message dialog and not the confirm dialog.
        clean.performClick();
        TextView message = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.message);
        assertEquals("暂无缓存数据", message.getText().toString());
    }
}
