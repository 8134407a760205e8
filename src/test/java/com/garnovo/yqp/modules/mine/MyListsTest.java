package com.garnovo.yqp.modules.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovo.yqp.AppDriver;
import com.garnovo.yqp.R;
import com.garnovo.yqp.config.AppConfig;
import com.garnovo.yqp.model.ProjectModel;
import com.garnovo.yqp.modules.login.LoginAc;
import com.garnovo.yqp.modules.main.MainActivity;
import com.garnovo.yqp.server.AppRunner;
import com.garnovo.yqp.server.FakeServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(AppRunner.class)
public class MyListsTest {

    /** Opens a row of the logged-in mine tab and waits for the list screen's first page. */
    private static Activity open(int row) {
        MainActivity main = AppDriver.start(MainActivity.class, null);
        AppDriver.click(main.findViewById(R.id.indicateor_mine));
        AppDriver.click(main.findViewById(row));
        Activity list = AppDriver.next();
        AppDriver.settle(list);
        return list;
    }

    private static ListView list(Activity ac) {
        return (ListView) ac.findViewById(R.id.lv_project);
    }

    private static List<String> names(Activity ac) {
        List<String> names = new ArrayList<>();
        for (Object item : MineKit.items(list(ac))) {
            names.add(((ProjectModel.ListEntity) item).getProject_name());
        }
        return names;
    }

    /** Taps the row of the named project: the project's detail opens. */
    private static String tap(Activity ac, String name) {
        int position = 1 + names(ac).indexOf(name);
        View row = list(ac).getAdapter().getView(position, null, list(ac));
        AppDriver.click(row.findViewById(R.id.rl_item_content));
        Intent intent = AppDriver.nextIntent();
        return intent.getComponent().getShortClassName().replaceFirst(".*\\.", "") + " " + intent.getStringExtra("id");
    }

    /** The load-more footer. */
    private static TextView footer(Activity ac) {
        ListView lv = list(ac);
        return (TextView) ((android.view.ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getChildAt(0);
    }

    /** The texts of the pull-to-refresh header. */
    private static List<String> header(Activity ac) {
        return AppDriver.texts(list(ac).getAdapter().getView(0, null, list(ac)));
    }

    @Test
    public void newAccountSeesTheFavouritesHint() {
        AppDriver.login("13940000002");
        Activity fav = open(R.id.tv_my_fav);
        assertEquals("我收藏的投资项目", AppDriver.texts(fav.getWindow().getDecorView()).get(1));
        View hint = AppDriver.findText(fav.getWindow().getDecorView(), "您还没有收藏项目");
        assertNotNull(hint);
        assertFalse(list(fav).isShown());
        AppDriver.click(AppDriver.findText(fav.getWindow().getDecorView(), "发起项目"));
        assertEquals("com.garnovo.yqp.modules.launch.LaunchProjectAc", AppDriver.nextIntent().getComponent().getClassName());
    }

    @Test
    public void launchesAndJoinsOpenTheirProjects() {
        AppDriver.login("13800000001");
        Activity launch = open(R.id.tv_my_launch);
        // my_project_list status 10: going (8) and ended (2), not refused (1) or scheduled (4)
        assertTrue(names(launch).toString(), names(launch).contains("手机外壳注塑模具合开"));
        assertFalse(names(launch).contains("塑料水杯模具"));
        assertFalse(names(launch).contains("汽车卡扣精密模具"));
        assertEquals("ProjectDetailAc 1", tap(launch, "手机外壳注塑模具合开"));

        Activity join = open(R.id.tv_my_join);
        assertTrue(names(join).toString(), names(join).contains("H13 模具钢板集中采购"));
        assertTrue(names(join).contains("注塑机螺杆集中采购"));
        assertFalse(names(join).contains("手机外壳注塑模具合开"));
        assertEquals("ProjectDetailAc 4", tap(join, "注塑机螺杆集中采购"));
    }

    @Test
    public void favouritesBeyondTwentyLoadMoreAndRefresh() throws Exception {
        StringBuilder projects = new StringBuilder();
        for (int i = 1; i <= 25; i++) {
            projects.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"owner\":1,\"status\":8,")
                    .append("\"project_name\":\"项目").append(i).append("\",\"financing\":1000,\"total_day\":10,\"favs\":[1]}");
        }
        File seed = File.createTempFile("mine-seed", ".json");
        Files.write(seed.toPath(), ("{\"version\":{\"androidVer\":\"1.0.0\"},\"users\":[{\"uid\":1,\"mobile\":\"13940000003\"}],"
                + "\"projects\":[" + projects + "],\"orders\":[],\"ads\":[],\"help\":[],\"pages\":{},\"images\":{}}")
                .getBytes(StandardCharsets.UTF_8));
        FakeServer server = FakeServer.start(0, seed.getPath());
        try {
            AppConfig.BASE_URL = "http://127.0.0.1:" + server.getPort() + "/api/index/";
            AppConfig.CHAT_WEB_SOCKET_SERVER = "ws://127.0.0.1:" + server.getChatPort();
            AppDriver.phone();
            LoginAc login = AppDriver.start(LoginAc.class, null);
            ((EditText) login.findViewById(R.id.et_login_mobile)).setText("13940000003");
            AppDriver.click(login.findViewById(R.id.tv_sms_code));
            AppDriver.waitFor(() -> server.lastAuthCode("13940000003") != null);
            ((EditText) login.findViewById(R.id.et_login_sms_code)).setText(server.lastAuthCode("13940000003"));
            ((android.widget.CheckBox) login.findViewById(R.id.cb_check)).setChecked(true);
            AppDriver.click(login.findViewById(R.id.btn_confrm));
            assertTrue(AppDriver.waitFor(login::isFinishing));

            Activity fav = open(R.id.tv_my_fav);
            assertEquals(20, names(fav).size());
            assertEquals("项目25", names(fav).get(0));
            assertEquals("查看更多", footer(fav).getText().toString());
            AppDriver.click(footer(fav));
            AppDriver.settle(fav);
            assertEquals(25, names(fav).size());
            assertEquals("项目1", names(fav).get(24));
            assertEquals(View.GONE, footer(fav).getVisibility());

            MineKit.pull(list(fav));
            assertTrue(header(fav).contains("正在刷新..."));
            AppDriver.settle(fav);
            assertEquals(20, names(fav).size());
            assertFalse(header(fav).contains("正在刷新..."));
            assertEquals(View.VISIBLE, footer(fav).getVisibility());
        } finally {
            server.stop();
            seed.delete();
        }
    }
}
