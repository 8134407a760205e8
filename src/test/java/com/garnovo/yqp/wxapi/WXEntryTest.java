/*
 * Starts WXEntryActivity with the extras WeChat returns after a cancelled share, and checks that
 * the screen toasts the cancel and finishes.
 */
package com.garnovo.yqp.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.garnovo.yqp.AppDriver;
import com.garnovo.yqp.server.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class WXEntryTest {

    @Test
    public void weChatsAnswerIsShownAndTheScreenCloses() {
        // WeChat comes back from a share the user cancelled (type 2, errCode -2)
        Intent answer = new Intent().putExtra("_wxapi_command_type", 2).putExtra("_wxapi_baseresp_errcode", -2);
        WXEntryActivity entry = AppDriver.start(WXEntryActivity.class, answer);
        // Both checks run right after start, so the answer must be handled while the activity is
        // being created.
        assertEquals("操作已取消", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }
}
