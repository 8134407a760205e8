package com.garnovo.yqp.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import com.garnovo.yqp.model.User;
import com.garnovo.yqp.server.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;

@RunWith(AppRunner.class)
public class LoginManagerTest {

    @Test
    public void loginOutlivesARestartAndLogoutToo() throws Exception {
        User u = new User();
        u.mobile = "13960000001";
        u.uid = 42;
        u.sessionid = "s-42";
        u.username = "测试";
        LoginManager.setLogin(u);
        restart();
        User back = LoginManager.getLogin();
        assertNotSame(u, back);
        assertEquals("13960000001", back.mobile);
        assertEquals(42, back.uid);
        assertEquals("s-42", back.sessionid);
        assertEquals("测试", back.username);

        LoginManager.setLogin(null);
        assertNull(LoginManager.getLogin());
        restart();
        assertNull(LoginManager.getLogin());
    }

    /** A new process: LoginManager's cache is gone, only what it stored remains. */
    private static void restart() throws Exception {
        for (String name : new String[]{"mUser", "isLoaded"}) {
            Field f = LoginManager.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, name.equals("mUser") ? null : false);
        }
    }
}
