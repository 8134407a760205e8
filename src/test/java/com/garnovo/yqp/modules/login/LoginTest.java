/*
 * Drives the login screen, the mine tab and two screens that send requests through AppDriver,
 * checking what the user sees, what LoginManager holds and what LocalConfig stores. Each test uses
 * its own mobile number. After any step that sends a request, each test calls settle or waitFor
 * before it asserts. A successful login hands result code 3 back to its caller, and the tab tests
 * replay that with AppDriver.returnResult. newProcess clears LoginManager's cached state by
 * reflection, so the next getLogin must come from storage; the restart and logout tests rely on
 * this.
 */
package com.garnovo.yqp.modules.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovo.yqp.AppDriver;
import com.garnovo.yqp.R;
import com.garnovo.yqp.base.BaseFg;
import com.garnovo.yqp.config.LocalConfig;
import com.garnovo.yqp.manager.LoginManager;
import com.garnovo.yqp.modules.chat.service.CCJChatServerService;
import com.garnovo.yqp.modules.loading.LoadingAc;
import com.garnovo.yqp.modules.main.MainActivity;
import com.garnovo.yqp.modules.mine.MyFavAc;
import com.garnovo.yqp.server.AppRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(AppRunner.class)
public class LoginTest {

    @Before
    public void phone() {
        AppDriver.phone();
    }

    /**
     * Three cases for the code button: an empty number and a seven-digit one only raise toasts,
     * while an eleven-digit one makes the server hold a code for it. One simulated second later
     * the label reads 60S and the button is disabled; 60 seconds after that, 61 in all, it shows
     * its first label again and is enabled.
     */
    @Test
    public void smsCodeChecksTheMobileThenCountsDown() {
        LoginAc login = AppDriver.start(LoginAc.class, null);
        TextView button = (TextView) login.findViewById(R.id.tv_sms_code);
        AppDriver.click(button);
        assertEquals("手机号码不能为空！", AppDriver.toast());
        type(login, R.id.et_login_mobile, "1390000");
        AppDriver.click(button);
        assertEquals("手机号码不对！", AppDriver.toast());
        type(login, R.id.et_login_mobile, "13900000001");
        AppDriver.click(button);
        AppDriver.settle(login);
        // Non-null shows that the request for this number reached the server.
        assertNotNull(AppDriver.SERVER.lastAuthCode("13900000001"));
        AppDriver.idleFor(1000);
        assertEquals("60S", button.getText().toString());
        assertFalse(button.isEnabled());
        AppDriver.idleFor(60000);
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isEnabled());
    }

    /**
     * The confirm button's checks are met one at a time: missing code, then the unticked agreement
     * box, then a code the server refuses; only the real code logs in.
     */
    @Test
    public void loginWithTheServersCodeOnlyAfterTheChecks() {
        String mobile = "13900000002";
        LoginAc login = AppDriver.start(LoginAc.class, null);
        type(login, R.id.et_login_mobile, mobile);
        AppDriver.click(login.findViewById(R.id.btn_confrm));
        assertEquals("请输入验证码~", AppDriver.toast());
        AppDriver.click(login.findViewById(R.id.tv_sms_code));
        AppDriver.settle(login);
        String code = AppDriver.SERVER.lastAuthCode(mobile);
        type(login, R.id.et_login_sms_code, code);
        AppDriver.click(login.findViewById(R.id.btn_confrm));
        assertEquals("请同意用户协议", AppDriver.toast());
        ((CheckBox) login.findViewById(R.id.cb_check)).setChecked(true);
        // a refused login (number 400) must not pass as number 200
        type(login, R.id.et_login_sms_code, code.equals("0000") ? "1111" : "0000");
        AppDriver.click(login.findViewById(R.id.btn_confrm));
        AppDriver.settle(login);
        // The refused code leaves LoginManager empty and the screen open, so the same screen is
        // reused for the correct code.
        assertEquals("验证码错误", AppDriver.toast());
        assertNull(LoginManager.getLogin());
        assertFalse(login.isFinishing());
        type(login, R.id.et_login_sms_code, code);
        AppDriver.click(login.findViewById(R.id.btn_confrm));
        // waitFor polls until the screen finishes; every assert below needs the login to have
        // completed.
        assertTrue(AppDriver.waitFor(login::isFinishing));
        assertEquals("登录成功", AppDriver.toast());
        // Result code 3 is the value the mine-tab and expired-session tests pass back through
        // returnResult.
        assertEquals(3, shadowOf(login).getResultCode());
        assertEquals(mobile, LoginManager.getLogin().mobile);
        // The hasSetToken flag is stored true, and the chat service is the next service the
        // application started.
        assertTrue(LocalConfig.getInstance(login).getBoolleanValue("hasSetToken", false));
        assertEquals(CCJChatServerService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Tapping the avatar while logged out opens LoginAc. Logging in as 13900000003 and returning
     * result 3 makes the tab show 用户0003, the last four digits after a fixed prefix, and reveals
     * the logout row.
     */
    @Test
    public void mineTabShowsTheUserAfterTheLoginItOpened() {
        MainActivity main = AppDriver.start(MainActivity.class, null);
        AppDriver.click(main.findViewById(R.id.indicateor_mine));
        TextView name = (TextView) main.findViewById(R.id.tv_mobile);
        assertEquals("请登录", name.getText().toString());
        AppDriver.click(main.findViewById(R.id.iv_avatar));
        LoginAc login = AppDriver.login((LoginAc) AppDriver.next(), "13900000003");
        AppDriver.returnResult(login, main, 3);
        assertEquals("用户0003", name.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_logout).getVisibility());
    }

    /**
     * A login written before newProcess must come back with the same sessionid, and starting from
     * LoadingAc must restore state on the way to MainActivity.
     */
    @Test
    public void loginLastsAcrossARestart() throws Exception {
        String mobile = "13900000004";
        AppDriver.login(mobile);
        String sessionid = LoginManager.getLogin().sessionid;
        LocalConfig config = LocalConfig.getInstance(RuntimeEnvironment.getApplication());
        // Saving the status and overwriting it with -2 means the later equality can only hold if
        // the status was written again after the restart.
        int certification = config.getIntValue("certification_status");
        config.putIntegerValue("certification_status", -2);
        newProcess();
        assertEquals(sessionid, LoginManager.getLogin().sessionid);
        // Cleared so the service check below sees only what the restarted app starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        AppDriver.start(LoadingAc.class, null);
        // Three simulated seconds let LoadingAc move on; next then yields the MainActivity it
        // started.
        AppDriver.idleFor(3000);
        MainActivity main = AppDriver.next();
        // user_last ends up holding the mobile, and a fresh LoginAc opens with that mobile already
        // in its box.
        assertTrue(AppDriver.waitFor(() -> mobile.equals(config.getStringValue("user_last"))));
        assertEquals(certification, config.getIntValue("certification_status"));
        assertEquals(CCJChatServerService.class.getName(),
                shadowOf(main).getNextStartedService().getComponent().getClassName());
        LoginAc login = AppDriver.start(LoginAc.class, null);
        assertEquals(mobile, ((EditText) login.findViewById(R.id.et_login_mobile)).getText().toString());
    }

    /**
     * Logging out must show the logged-out tab, drop the token flag and survive newProcess, so the
     * stored login is gone as well as the cached one.
     */
    @Test
    public void logoutClearsTheLoginForGood() throws Exception {
        AppDriver.login("13900000005");
        MainActivity main = AppDriver.start(MainActivity.class, null);
        AppDriver.settle(main);
        AppDriver.click(main.findViewById(R.id.indicateor_mine));
        AppDriver.click(main.findViewById(R.id.tv_logout));
        AppDriver.settle(main);
        assertEquals("登出成功", AppDriver.toast());
        assertEquals("请登录", ((TextView) main.findViewById(R.id.tv_mobile)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.tv_logout).getVisibility());
        // With true as the default, false here means the flag is stored as false, not merely
        // absent.
        assertFalse(LocalConfig.getInstance(main).getBoolleanValue("hasSetToken", true));
        newProcess();
        assertNull(LoginManager.getLogin());
    }

    /**
     * An unknown sessionid makes the launch tab's request fail. The app must open LoginAc with the
     * expiry toast, clear the login and the token flag, and leave the fragment's isRequesting
     * false so the tab can request again.
     */
    @Test
    public void expiredSessionOnATabLogsInAgainAndTheTabLoads() {
        AppDriver.login("13900000006");
        MainActivity main = AppDriver.start(MainActivity.class, null);
        AppDriver.settle(main);
        LoginManager.getLogin().sessionid = "expired"; // a session the server no longer knows
        AppDriver.click(main.findViewById(R.id.indicateor_launch));
        Activity login = AppDriver.next();
        assertTrue(login instanceof LoginAc);
        assertEquals("登录过期,请重新登录!", AppDriver.toast());
        assertNull(LoginManager.getLogin());
        assertFalse(LocalConfig.getInstance(main).getBoolleanValue("hasSetToken", true));
        BaseFg launch = (BaseFg) main.getSupportFragmentManager().findFragmentById(R.id.sv_center);
        assertFalse(launch.isRequesting);
        AppDriver.login((LoginAc) login, "13900000006");
        AppDriver.returnResult(login, main, 3);
        AppDriver.settle(main);
        // After the new login and result 3, the logged-out view is gone and the no-data view
        // shows, so the tab's request ran again.
        assertEquals(View.GONE, main.findViewById(R.id.rl_unlogin_content).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_undata_content).getVisibility());
    }

    /**
     * The same expiry on an Activity: MyFavAc's first request opens LoginAc and must reset
     * isRequesting; after the new login, onRefresh fills the list, which shows as its adapter
     * being set.
     */
    @Test
    public void expiredSessionOnAScreenLetsItsNextRequestOut() {
        AppDriver.login("13900000007");
        LoginManager.getLogin().sessionid = "expired"; // a session the server no longer knows
        MyFavAc fav = AppDriver.start(MyFavAc.class, null);
        Activity login = AppDriver.next();
        assertTrue(login instanceof LoginAc);
        assertEquals("登录过期,请重新登录!", AppDriver.toast());
        assertNull(LoginManager.getLogin());
        assertFalse(fav.isRequesting);
        AppDriver.login((LoginAc) login, "13900000007");
        fav.onRefresh(); // the list pulled down
        assertTrue(AppDriver.waitFor(() -> ((ListView) fav.findViewById(R.id.lv_project)).getAdapter() != null));
    }

    /**
     * Sets the text directly; no key events are sent.
     */
    private static void type(LoginAc login, int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    /** A new process: the stored login is read again from the preferences. */
    private static void newProcess() throws Exception {
        // Nulling mUser and setting isLoaded to false makes the next LoginManager.getLogin load
        // from storage. The names must match LoginManager's static fields, or getDeclaredField
        // throws NoSuchFieldException.
        for (String name : new String[]{"mUser", "isLoaded"}) {
            Field field = LoginManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("isLoaded") ? false : null);
        }
    }
}
