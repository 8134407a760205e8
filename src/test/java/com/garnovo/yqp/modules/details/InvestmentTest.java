/*
 * Tests the investment lists reached from the Mine tab. Each test logs in, walks MainActivity's
 * Mine tab into either the launched or the joined projects screen, and opens one project's
 * investment list. It then checks a row's fields, taps that row and expects a web screen whose url
 * ends in an order path. investments drives the screens in a fixed click, next, settle order. row,
 * text and assertReceipt then read the resulting list and the next started intent.
 */
package com.garnovo.yqp.modules.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.garnovo.yqp.AppDriver;
import com.garnovo.yqp.R;
import com.garnovo.yqp.modules.main.MainActivity;
import com.garnovo.yqp.modules.web.WebViewAc;
import com.garnovo.yqp.server.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Seed: 张工 (13800000001) owns project 1, paid for by 李经理 (WeChat) and 王先生 (Alipay); he paid for project 2 by Alipay. */
@RunWith(AppRunner.class)
public class InvestmentTest {

    @Test
    public void myLaunchRowListsWhoSupportedWhenHowMuchAndHow() {
        // The launch entry must lead to MyInvestmentAc, so the class check confirms which list
        // screen the project's investment line opened.
        Activity list = investments(R.id.tv_my_launch, "手机外壳注塑模具合开");
        assertTrue(list instanceof MyInvestmentAc);
        View wx = row(list, "李经理");
        assertEquals("13800000002", text(wx, R.id.tv_num));
        assertEquals("18000", text(wx, R.id.tv_money));
        // Only the shape yyyy-MM-dd HH:mm:ss is checked, so the test does not depend on the moment
        // the seed payment was stored.
        assertTrue(text(wx, R.id.tv_pay_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The pay method is told apart by text color as well as text: the WeChat row must use
        // green_wx and the Alipay row zfb_blue.
        assertEquals(list.getResources().getColor(R.color.green_wx), ((TextView) wx.findViewById(R.id.tv_pay_type)).getCurrentTextColor());
        View ali = row(list, "王先生");
        assertEquals("支付宝", text(ali, R.id.tv_pay_type));
        assertEquals(list.getResources().getColor(R.color.zfb_blue), ((TextView) ali.findViewById(R.id.tv_pay_type)).getCurrentTextColor());
        // Tapping the row's content area opens the receipt, and assertReceipt reads the intent
        // that this click started.
        AppDriver.click(wx.findViewById(R.id.rl_content));
        assertReceipt("/order/1");
    }

    @Test
    public void myJoinRowListsMyPaymentsForThatProject() {
        Activity list = investments(R.id.tv_my_join, "H13 模具钢板集中采购");
        assertTrue(list instanceof MyJoinInvestmentAc);
        // On a joined list the row is found by its amount rather than by a person's name.
        View mine = row(list, "15000");
        assertEquals("H13 模具钢板集中采购", text(mine, R.id.tv_project_name));
        assertEquals("支付宝", text(mine, R.id.tv_pay_type));
        AppDriver.click(mine.findViewById(R.id.ll_content));
        assertReceipt("/order/4");
    }

    /** Mine tab, then My launches or My joins, then the investment line of a project's row. */
    private static Activity investments(int entry, String project) {
        // Set before any activity starts, so the screens are created in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        AppDriver.login("13800000001");
        MainActivity main = AppDriver.start(MainActivity.class, null);
        AppDriver.settle(main);
        AppDriver.click(main.findViewById(R.id.indicateor_mine));
        AppDriver.settle(main);
        AppDriver.click(main.findViewById(entry));
        // Each AppDriver.next is taken right after the click that starts the screen, and settle
        // lets its list load before row searches it.
        Activity mine = AppDriver.next();
        AppDriver.settle(mine);
        AppDriver.click(row(mine, project).findViewById(R.id.tv_investment));
        Activity list = AppDriver.next();
        AppDriver.settle(list);
        return list;
    }

    /**
     * Only the ListView's attached children are searched, so a row outside the laid-out area
     * counts as missing. The error then lists every text found in the list.
     */
    private static View row(Activity ac, String text) {
        ListView list = (ListView) ac.findViewById(R.id.lv_project);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.findText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + AppDriver.texts(list));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void assertReceipt(String path) {
        // The web screen is checked through the next started intent's component class and its url
        // extra.
        Intent web = AppDriver.nextIntent();
        assertEquals(WebViewAc.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith(path));
    }
}
