/*
 * Tests the profile screens end to end. It registers and logs in a new member, checks the mobile
 * number shown, edits the profile in DetailInfoEditActivity with a newly picked avatar, then
 * checks the result in the DetailInfoActivity that stayed open, in stored data and in a newly
 * built instance. Picking the avatar is simulated: an input stream is registered for a content URI
 * on the shadow ContentResolver, and that URI is returned as the picker's result.
 */
package com.lanlalix.data.ui.view.set.meber;

import static com.lanlalix.data.ui.view.set.login.LoginActivityTest.storedMember;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.lanlalix.data.Backend;
import com.lanlalix.data.R;
import com.lanlalix.data.ui.view.set.login.LoginActivityTest;
import com.lanlalix.data.ui.view.set.login.PhoneCodeActivityTest;
import com.lanlalix.data.weight.MineSettingItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

/** The profile shown, edited (a new avatar uploaded first), saved and shown again after a restart. */
@RunWith(RobolectricTestRunner.class)
public class DetailInfoActivityTest {

    static String info(Activity a, int id) {
        // Reads the info text of a MineSettingItemView row.
        return ((MineSettingItemView) a.findViewById(id)).getInfo();
    }

    @Test
    public void editIsSavedAndShownAgainAfterRestart() {
        // A newly registered member is used so that the edits do not change the shared accounts
        // other tests log in with.
        String phone = PhoneCodeActivityTest.register("pass123");
        LoginActivityTest.login(phone, "pass123");
        DetailInfoActivity info = Robolectric.buildActivity(DetailInfoActivity.class).setup().get();
        assertEquals(phone, info(info, R.id.msiv_info_mobile));

        info.findViewById(R.id.tv_vtb_textbtn).performClick();
        Intent edit = shadowOf(info).getNextStartedActivity();
        DetailInfoEditActivity e = Robolectric.buildActivity(DetailInfoEditActivity.class, edit).setup().get();
        Uri picked = Uri.parse("content://media/external/images/1");
        // A few bytes are served as the content of the picked image URI.
        shadowOf(e.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1}));
        e.findViewById(R.id.iv_edit_header).performClick();
        // The picker request the edit screen started is answered with RESULT_OK and the URI.
        shadowOf(e).receiveResult(shadowOf(e).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picked));
        ((TextView) e.findViewById(R.id.et_edit_nickname)).setText("新的昵称");
        ((TextView) e.findViewById(R.id.et_edit_company)).setText("书局");
        e.findViewById(R.id.btn_edit_save).performClick();
        // Saving uploads the avatar and then saves the profile; the screen finishes only when both
        // are done.
        Backend.waitFor(e::isFinishing);

        // The screen that stayed open shows the new nickname without being recreated.
        assertEquals("新的昵称", info(info, R.id.msiv_info_nickname));
        // The stored avatar is passed as the failure message, so a failed check shows the value
        // actually saved.
        assertTrue(storedMember().avatar, storedMember().avatar.contains("upload/avatar"));
        // A newly built screen must read the saved profile back, not the values typed in this run.
        DetailInfoActivity restarted = Robolectric.buildActivity(DetailInfoActivity.class).setup().get();
        assertEquals("新的昵称", info(restarted, R.id.msiv_info_nickname));
        assertEquals("书局", info(restarted, R.id.msiv_info_company));
    }
}
