package com.garnovo.yqp.modules.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garnovo.yqp.AppDriver;
import com.garnovo.yqp.R;
import com.garnovo.yqp.modules.main.MainActivity;
import com.garnovo.yqp.server.AppRunner;
import com.garnovo.yqp.view.wheel.widget.WheelView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    private static UpdateUserAc profile(MainActivity main) {
        AppDriver.click(main.findViewById(R.id.ll_update));
        return AppDriver.next();
    }

    private static void submit(MainActivity main, UpdateUserAc uu) {
        AppDriver.click(uu.findViewById(R.id.tv_submit));
        assertTrue(AppDriver.waitFor(uu::isFinishing));
        assertEquals("资料更新成功!", AppDriver.toast());
        AppDriver.returnResult(uu, main, 10024);
    }

    @Test
    public void profileChangesReachTheServerAndTheTab() throws Exception {
        AppDriver.login("13940000021");
        MainActivity main = AppDriver.start(MainActivity.class, null);
        AppDriver.click(main.findViewById(R.id.indicateor_mine));
        UpdateUserAc uu = profile(main);
        assertEquals("13940000021", ((TextView) uu.findViewById(R.id.tv_num)).getText().toString());
        MineKit.pick(uu, R.id.ll_avatar, false, 72, 72);
        assertTrue(AppDriver.waitFor(() -> "图片上传成功".equals(AppDriver.toast())));
        assertEquals(72, ((BitmapDrawable) ((ImageView) uu.findViewById(R.id.iv_avatar)).getDrawable()).getBitmap().getWidth());
        AppDriver.click(uu.findViewById(R.id.tv_location));
        ((WheelView) MineKit.top().findViewById(R.id.wv_province)).setCurrentItem(18);
        ((WheelView) MineKit.top().findViewById(R.id.wv_city)).setCurrentItem(2);
        MineKit.tapOutside();
        assertEquals("广东省 - 深圳市", ((TextView) uu.findViewById(R.id.tv_location)).getText().toString());
        ((EditText) uu.findViewById(R.id.et_name)).setText("小周");
        AppDriver.click(uu.findViewById(R.id.rb_women));
        ((EditText) uu.findViewById(R.id.et_detailed_address)).setText("南山区科技园 1 号");
        submit(main, uu);
        JsonObject user = MineKit.api("user_info", "mobile", "13940000021");
        assertEquals("小周 2 广东省 深圳市 南山区科技园 1 号", user.get("username").getAsString() + " " + user.get("gender").getAsInt()
                + " " + user.get("province").getAsString() + " " + user.get("city").getAsString() + " " + user.get("address").getAsString());
        assertEquals("72x72", MineKit.size(user.get("avatar").getAsString()));
        assertEquals("小周", ((TextView) main.findViewById(R.id.tv_mobile)).getText().toString());
        assertTrue(AppDriver.waitFor(() -> MineKit.shown(main, R.id.iv_avatar)));

        // again, changing only the name: the stored gender stays
        uu = profile(main);
        assertTrue(((RadioButton) uu.findViewById(R.id.rb_women)).isChecked());
        ((EditText) uu.findViewById(R.id.et_name)).setText("小周周");
        submit(main, uu);
        user = MineKit.api("user_info", "mobile", "13940000021");
        assertEquals("小周周 2", user.get("username").getAsString() + " " + user.get("gender").getAsInt());
    }
}
