/*
 * Checks the support-and-pay flow against the local server that AppRunner starts. The flow runs
 * from a project's detail screen through a chosen scheme and the confirm screen's quantity
 * controls to the pay screen offering WeChat and Alipay. detail opens a project from the main
 * activity, and support picks a scheme row and taps tv_support. confirm taps tv_confirm and builds
 * WXPayEntryActivity from the intent that screen started for a result. The tests chain these
 * helpers in that order, each taking the screen the previous one returned.
 */
package com.garnovo.yqp.modules.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.garnovo.yqp.AppDriver;
import com.garnovo.yqp.R;
import com.garnovo.yqp.modules.details.ProjectDetailAc;
import com.garnovo.yqp.modules.main.MainActivity;
import com.garnovo.yqp.server.AppRunner;
import com.garnovo.yqp.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppRunner.class)
public class PayTest {

    @Test
    public void supportOpensTheOrderAndWeChatLeavesItUnpaid() throws Exception {
        AppDriver.login("13920000004");
        ProjectDetailAc detail = detail(1);
        AppDriver.click(detail.findViewById(R.id.tv_support));
        // Tapping support before any scheme is chosen only shows a toast and opens nothing.
        assertEquals("请先选择套餐", AppDriver.toast());
        PayConfirmAc confirm = support(detail, 1);
        assertEquals("手机外壳注塑模具合开", text(confirm, R.id.tv_project_name));
        assertEquals("9000", text(confirm, R.id.tv_amount));
        assertEquals("1", text(confirm, R.id.tv_pay_num));
        // At quantity 1 the minus button is refused and the count stays at 1.
        AppDriver.click(confirm.findViewById(R.id.tv_reduce));
        assertEquals("数量不能少于1", AppDriver.toast());
        assertEquals("1", text(confirm, R.id.tv_pay_num));
        AppDriver.click(confirm.findViewById(R.id.tv_add));
        assertEquals("2", text(confirm, R.id.tv_pay_num));
        // Quantity 2 at an amount of 9000 gives a total of 18000. The total is parsed as a double,
        // so a form such as 18000.0 still matches.
        assertEquals(18000, Double.parseDouble(text(confirm, R.id.tv_total_amount)), 0);

        ActivityController<WXPayEntryActivity> order = confirm(confirm);
        WXPayEntryActivity pay = order.get();
        assertEquals("2", text(pay, R.id.tv_pay_num));
        assertEquals("18000", text(pay, R.id.tv_total_amount));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.tv_pay_zfb).getVisibility());
        // a prepay that fails, or that the server refuses, leaves WeChat to tap again
        String[] replies = {"Bad Gateway", "{\"number\":400,\"status\":false,\"message\":\"订单已关闭\",\"data\":{}}"};
        for (String reply : replies) {
            // The JSON body is served with status 200 and the plain text with 502, so both a
            // failed request and a refusal from the server are tried.
            AppDriver.replying(reply.startsWith("{") ? 200 : 502, reply, () -> {
                AppDriver.click(pay.findViewById(R.id.tv_pay_wx));
                AppDriver.settle(pay);
            });
            // After either reply the WeChat button must be enabled again, so that a further tap
            // works.
            assertTrue(pay.findViewById(R.id.tv_pay_wx).isEnabled());
        }
        // The message field of the refusing JSON reply is what the user sees.
        assertEquals("订单已关闭", AppDriver.toast());
        AppDriver.click(pay.findViewById(R.id.tv_pay_wx));
        AppDriver.settle(pay);
        Intent wechat = AppDriver.nextIntent(); // WeChat's answer to the app's pay entry
        assertEquals(WXPayEntryActivity.class.getName(), wechat.getComponent().getClassName());
        // Passing WeChat's answer to the running pay screen through newIntent plays the return
        // from WeChat. The screen must then finish and toast that the order is unpaid.
        order.newIntent(wechat);
        AppDriver.waitFor(pay::isFinishing);
        assertEquals("未支付", AppDriver.toast());
        // A result code of 0 handed back to the confirm screen must leave that screen open.
        AppDriver.returnResult(pay, confirm, 0);
        assertFalse(confirm.isFinishing());
    }

    @Test
    public void alipayCancelKeepsThePayScreen() {
        AppDriver.login("13920000005");
        WXPayEntryActivity pay = confirm(support(detail(2), 0)).get();
        AppDriver.click(pay.findViewById(R.id.tv_pay_zfb));
        // The Alipay outcome arrives later, so the test waits for the cancel toast before it
        // checks that the pay screen stays open and its button usable.
        AppDriver.waitFor(() -> "支付已取消".equals(AppDriver.toast()));
        assertEquals("支付已取消", AppDriver.toast());
        assertFalse(pay.isFinishing());
        assertTrue(pay.findViewById(R.id.tv_pay_zfb).isEnabled());
    }

    @Test
    public void aLimitOfOneAndARefusedJoinShowTheServersMessage() {
        AppDriver.login("13920000006");
        PayConfirmAc confirm = support(detail(3), 0); // ready, not yet going; buy_limit 0
        AppDriver.click(confirm.findViewById(R.id.tv_add));
        assertEquals("此项目限制购买数量为1", AppDriver.toast());
        assertEquals("1", text(confirm, R.id.tv_pay_num));
        // Confirming a project that is not yet going is refused by the server; the server's
        // message is toasted and no pay screen is started.
        AppDriver.click(confirm.findViewById(R.id.tv_confirm));
        AppDriver.settle(confirm);
        assertEquals("项目不在进行中", AppDriver.toast());
        assertNull(AppDriver.nextIntent());
    }

    private static ProjectDetailAc detail(int id) {
        // Touch mode is switched on before any screen starts, matching a device after a person's
        // tap.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        MainActivity main = AppDriver.start(MainActivity.class, null);
        AppDriver.settle(main);
        ProjectDetailAc.gotoPage(main, id);
        ProjectDetailAc detail = AppDriver.next();
        AppDriver.settle(detail);
        return detail;
    }

    /** Chooses a scheme and taps 支持. */
    private static PayConfirmAc support(ProjectDetailAc detail, int scheme) {
        ListView schemes = (ListView) detail.findViewById(R.id.lv_scheme);
        // scheme indexes the rows laid out in lv_scheme, so it must be less than the number of
        // visible rows.
        AppDriver.click(schemes.getChildAt(scheme).findViewById(R.id.ll_scheme_item));
        AppDriver.click(detail.findViewById(R.id.tv_support));
        return AppDriver.next();
    }

    /** Taps 确认 and opens the pay screen it asks for. */
    private static ActivityController<WXPayEntryActivity> confirm(PayConfirmAc confirm) {
        AppDriver.click(confirm.findViewById(R.id.tv_confirm));
        AppDriver.settle(confirm);
        // The pay screen's intent is taken from the started-for-result record. The nextIntent call
        // after it discards the next started intent, which is not used.
        Intent intent = shadowOf(confirm).getNextStartedActivityForResult().intent;
        AppDriver.nextIntent();
        // Robolectric creates no activity from a start request, so the pay screen is built from
        // the intent here, and setup takes it to resumed.
        ActivityController<WXPayEntryActivity> pay = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup();
        AppDriver.settle(pay.get());
        return pay;
    }

    private static String text(Activity ac, int id) {
        // The view must be a TextView, or the cast throws.
        return ((TextView) ac.findViewById(id)).getText().toString();
    }
}
