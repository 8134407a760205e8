package com.garnovo.yqp.modules.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnovo.yqp.AppDriver;
import com.garnovo.yqp.R;
import com.garnovo.yqp.db.UnReadDbManager;
import com.garnovo.yqp.model.MsgUnreadRecord;
import com.garnovo.yqp.modules.login.LoginAc;
import com.garnovo.yqp.modules.main.MainActivity;
import com.garnovo.yqp.server.AppRunner;
import com.garnovo.yqp.view.widget.BadgeView;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class MineTabTest {

    private static MainActivity mineTab() {
        MainActivity main = AppDriver.start(MainActivity.class, null);
        AppDriver.settle(main);
        AppDriver.click(main.findViewById(R.id.indicateor_mine));
        return main;
    }

    private static String opens(MainActivity main, int row) {
        AppDriver.click(main.findViewById(row));
        return AppDriver.nextIntent().getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    private static BadgeView badge(MainActivity main) {
        return (BadgeView) ((ViewGroup) main.findViewById(R.id.ll_record).getParent()).getChildAt(1);
    }

    @Test
    public void loggedOutRowsAskForLogin() {
        MainActivity main = mineTab();
        assertEquals("请登录", ((TextView) main.findViewById(R.id.tv_mobile)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.tv_logout).getVisibility());
        for (int row : new int[]{R.id.tv_my_launch, R.id.tv_my_fav, R.id.tv_my_join, R.id.ll_update, R.id.iv_avatar,
                R.id.ll_apply, R.id.ll_record}) {
            assertEquals(LoginAc.class.getSimpleName(), opens(main, row));
        }
        assertEquals("HelpAc", opens(main, R.id.ll_help));
        assertEquals("AboutUsAc", opens(main, R.id.ll_aboutus));
        assertEquals("VersionAc", opens(main, R.id.ll_verson));
    }

    @Test
    public void loggedInShowsTheUserAndUnreadCountThenLogsOut() {
        AppDriver.login("13940000001");
        MainActivity main = mineTab();
        assertEquals("用户0001", ((TextView) main.findViewById(R.id.tv_mobile)).getText().toString());
        assertEquals(View.GONE, badge(main).getVisibility());
        // a chat message from another user arrives for project 1
        UnReadDbManager.getInstance().saveMsg(new MsgUnreadRecord("13940000001", "13800000001", 1, 3, 1));
        AppDriver.waitFor(() -> true);
        assertEquals(View.VISIBLE, badge(main).getVisibility());
        assertEquals("3", badge(main).getText().toString());
        UnReadDbManager.getInstance().saveMsg(new MsgUnreadRecord("13940000001", "13800000001", 1, 97, 1));
        AppDriver.waitFor(() -> true);
        assertEquals("**", badge(main).getText().toString());
        assertEquals("RecordAc", opens(main, R.id.ll_record));

        AppDriver.click(main.findViewById(R.id.tv_logout));
        assertTrue(AppDriver.waitFor(() -> "请登录".equals(((TextView) main.findViewById(R.id.tv_mobile)).getText().toString())));
        assertEquals(View.GONE, badge(main).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_logout).getVisibility());
        assertEquals(LoginAc.class.getSimpleName(), opens(main, R.id.tv_my_fav));
    }
}
