package com.garnovo.yqp.modules.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovo.yqp.AppDriver;
import com.garnovo.yqp.R;
import com.garnovo.yqp.model.FeedBackModel;
import com.garnovo.yqp.model.HelpModel;
import com.garnovo.yqp.modules.loading.LoadingAc;
import com.garnovo.yqp.modules.main.MainActivity;
import com.garnovo.yqp.server.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

@RunWith(AppRunner.class)
public class HelpAboutTest {

    private static MainActivity mineTab() {
        MainActivity main = AppDriver.start(MainActivity.class, null);
        AppDriver.click(main.findViewById(R.id.indicateor_mine));
        return main;
    }

    private static List<String> header(ListView list) {
        return AppDriver.texts(list.getAdapter().getView(0, null, list));
    }

    @Test
    public void helpRowsOpenTheirPagesAndRefreshEnds() {
        AppDriver.click(mineTab().findViewById(R.id.ll_help));
        HelpAc help = AppDriver.next();
        AppDriver.settle(help);
        ListView list = (ListView) help.findViewById(R.id.lv_help);
        List<HelpModel.ListEntity> rows = MineKit.items(list);
        assertEquals("如何发起一个项目？", rows.get(0).getTitle());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("如何进行个人或企业认证？", ((TextView) row.findViewById(R.id.tv_help)).getText().toString());
        AppDriver.click(row.findViewById(R.id.ll_avatar));
        Intent web = AppDriver.nextIntent();
        assertEquals("com.garnovo.yqp.modules.web.WebViewAc", web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/page/help_certify"));

        MineKit.pull(list);
        assertTrue(header(list).contains("正在刷新..."));
        AppDriver.settle(help);
        assertFalse(header(list).contains("正在刷新..."));
        assertEquals(rows.size(), MineKit.items(list).size());
    }

    @Test
    public void aboutOffersTheCallAndPagesAndFeedbackIsSent() {
        AppDriver.login("13940000031");
        LoadingAc splash = AppDriver.start(LoadingAc.class, null);
        AppDriver.idleFor(3000);
        MainActivity main = AppDriver.next();
        AppDriver.click(main.findViewById(R.id.indicateor_mine));
        AppDriver.click(main.findViewById(R.id.ll_aboutus));
        AboutUsAc about = AppDriver.next();
        TextView number = (TextView) about.findViewById(R.id.tv_num);
        assertEquals("400-800-1234", number.getText().toString());
        AppDriver.click(number);
        ListView numbers = ((AlertDialog) AppDriver.dialog()).getListView();
        assertEquals("0755-8888-6666", numbers.getAdapter().getItem(1));
        numbers.performItemClick(null, 0, 0);
        Intent call = AppDriver.nextIntent();
        assertEquals(Intent.ACTION_CALL + " tel:400-800-1234", call.getAction() + " " + call.getDataString());
        AppDriver.click(about.findViewById(R.id.iv_logo));
        assertTrue(AppDriver.nextIntent().getStringExtra("url").endsWith("/page/about"));

        AppDriver.click(about.findViewById(R.id.ll_feedback));
        FeedBackActivity feedback = AppDriver.next();
        AppDriver.settle(feedback);
        ListView list = (ListView) feedback.findViewById(R.id.lv_feedBack);
        assertEquals(0, MineKit.items(list).size());
        ((EditText) feedback.findViewById(R.id.editText)).setText("希望增加按地区筛选");
        AppDriver.click(feedback.findViewById(R.id.send));
        assertEquals("希望增加按地区筛选", MineKit.<FeedBackModel.ListBean>items(list).get(0).getContents());
        assertEquals("", ((EditText) feedback.findViewById(R.id.editText)).getText().toString());
        AppDriver.settle(feedback);

        // the server keeps it: the screen opened again lists it
        FeedBackActivity again = AppDriver.start(FeedBackActivity.class, null);
        AppDriver.settle(again);
        List<FeedBackModel.ListBean> sent = MineKit.items((ListView) again.findViewById(R.id.lv_feedBack));
        assertEquals(1, sent.size());
        assertEquals("希望增加按地区筛选", sent.get(0).getContents());
    }

    @Test
    public void versionShowsTheAppsVersionName() {
        AppDriver.click(mineTab().findViewById(R.id.ll_verson));
        VersionAc version = AppDriver.next();
        assertEquals("当前版本:  1.0.0", ((TextView) version.findViewById(R.id.tv_version)).getText().toString());
    }
}
