package com.garnovo.yqp.modules.mine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.garnovo.yqp.AppDriver;
import com.garnovo.yqp.R;
import com.garnovo.yqp.server.AppRunner;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class MineExploreTest {
    @Test
    public void person() throws Exception {
        AppDriver.login("13940000099");
        PersonVerifyAc ac = AppDriver.start(PersonVerifyAc.class, null);
        ((EditText) ac.findViewById(R.id.et_name)).setText("测试");
        ((EditText) ac.findViewById(R.id.et_id)).setText("110101199001011234");
        shadowOf(ac).setCurrentFocus(ac.findViewById(R.id.et_name));
        AppDriver.click(ac.findViewById(R.id.tv_location));
        MineKit.tapOutside();
        MineKit.pick(ac, R.id.tv_identity_pic_front, false, 64, 48);
        MineKit.pick(ac, R.id.tv_identity_pic_reverse, true, 80, 60);
        MineKit.pick(ac, R.id.tv_identity_person_head, false, 40, 40);
        System.out.println("app time " + com.garnovo.yqp.utils.TimeUtil.class + " " + System.currentTimeMillis());
        AppDriver.click(ac.findViewById(R.id.tv_submit));
        AppDriver.waitFor(ac::isFinishing);
        System.out.println("toast " + AppDriver.toast() + " finishing " + ac.isFinishing() + " dialog " + AppDriver.dialog());
        JsonObject d = MineKit.api("certification_detail", "type", "1");
        System.out.println(d);
        for (String k : new String[]{"id_card_pic1", "id_card_pic2", "id_card_pic3"}) System.out.println(k + " " + MineKit.size(d.get(k).getAsString()));
    }
}
