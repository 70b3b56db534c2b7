/*
 * Checks that MemberInfo's two login flags follow its userIsOneLogin and mobileAuth fields as they
 * change.
 */
package com.lanlalix.data.entity.set;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MemberInfoTest {
    @Test
    public void loginFlagsFollowTheServerFields() {
        MemberInfo info = new MemberInfo(false);
        assertFalse(info.isNeedAddInfo());
        assertTrue(info.isBindPhoneInfo());
        // Both flags are read from the fields at call time, so setting the fields on the same
        // object flips the results.
        info.userIsOneLogin = "1";
        info.mobileAuth = 1;
        assertTrue(info.isNeedAddInfo());
        assertFalse(info.isBindPhoneInfo());
        info.userIsOneLogin = "0";
        assertFalse(info.isNeedAddInfo());
    }
}
