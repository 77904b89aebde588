/*
 * Signs in through Jobs.signIn and checks the user it returns: a positive uid, a non-empty token
 * and vip 0. NativeUser's singleton must then report a login but not VIP.
 */
package com.jalrodex.kdz.net;

import com.jalrodex.kdz.Jobs;
import com.jalrodex.kdz.host.HostRunner;
import com.jalrodex.kdz.model.Muser;
import com.jalrodex.kdz.model.NativeUser;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(HostRunner.class)
public class ApiTest {
    @Test
    public void wechatLoginThroughApiGivesAStoredUserWhoIsNotVip() {
        Muser user = Jobs.signIn();
        assertTrue(user.uid > 0);
        assertFalse(user.token.isEmpty());
        assertEquals(0, user.vip);
        assertTrue(NativeUser.getInstance().isLogin());
        assertFalse(NativeUser.getInstance().isVip());
    }
}
