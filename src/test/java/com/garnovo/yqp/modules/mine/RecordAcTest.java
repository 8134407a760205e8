/*
 * Drives the app under AppRunner to check the records list reached from the mine tab. Two peers
 * each send one message to the logged-in user, then the list is checked row by row and a tap on
 * the top row opens that chat. row lays out the ListView's items before reading a row's texts.
 * stored counts the MessageEntity rows in the chat database, and the waits poll it until each
 * message has been saved.
 */
package com.garnovo.yqp.modules.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.ListView;

import com.garnovo.yqp.AppDriver;
import com.garnovo.yqp.R;
import com.garnovo.yqp.db.ChatDbManager;
import com.garnovo.yqp.model.UserIfoBean;
import com.garnovo.yqp.modules.chat.ChatActivity;
import com.garnovo.yqp.modules.chat.ChatPeer;
import com.garnovo.yqp.modules.chat.chat.MessageEntity;
import com.garnovo.yqp.modules.chat.chat.MessageSend;
import com.garnovo.yqp.modules.chat.service.CCJChatServerService;
import com.garnovo.yqp.modules.chat.service.MessageReceiveService;
import com.garnovo.yqp.modules.chat.service.UserIfoService;
import com.garnovo.yqp.modules.main.MainActivity;
import com.garnovo.yqp.server.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(AppRunner.class)
public class RecordAcTest {

    private static List<String> row(ListView list, int i) {
        // populateItems makes the shadow ListView create child views for its adapter items;
        // without it getChildAt finds no rows, because no real layout pass runs.
        shadowOf(list).populateItems();
        return AppDriver.texts(list.getChildAt(i));
    }

    private static int stored() {
        // Counts every stored MessageEntity, so a wait can tell when one more incoming message has
        // reached the database.
        return ChatDbManager.getInstance().getDbUtil().findAll(MessageEntity.class).size();
    }

    @Test
    public void conversationsNewestFirstWithUnreadCountsAndATapOpensOneAndClearsIt() throws Exception {
        String me = "13950000008";
        AppDriver.login(me);
        MainActivity main = AppDriver.start(MainActivity.class, null);
        AppDriver.settle(main);
        CCJChatServerService ccj = ChatPeer.runService(CCJChatServerService.class).get();
        ChatPeer.started(MessageReceiveService.class);
        ChatPeer zhang = ChatPeer.login("13800000001", "peer-zhang");
        ChatPeer li = ChatPeer.login("13800000002", "peer-li");
        try {
            zhang.say(me, 1, "样品下午到", null);
            // The second message is sent only after the first is stored, so li's message is the
            // newer one and must sort to row 0.
            assertTrue(AppDriver.waitFor(() -> stored() == 1));
            li.say(me, 2, "钢板已发货", null);
            assertTrue(AppDriver.waitFor(() -> stored() == 2));
            AppDriver.click(main.findViewById(R.id.indicateor_mine));
            AppDriver.click(main.findViewById(R.id.ll_record));
            // The record screen is built from the intent that the tap on ll_record asked for, and
            // setup carries it through to resumed.
            ActivityController<RecordAc> records = Robolectric.buildActivity(RecordAc.class, AppDriver.nextIntent()).setup();
            AppDriver.settle(records.get());
            ListView list = (ListView) records.get().findViewById(R.id.lv_record);
            assertEquals(2, list.getAdapter().getCount());
            // Row 0 is li's conversation: the project name, li's number (no stored name exists
            // yet), the message and an unread count of 1.
            assertTrue(row(list, 0).containsAll(Arrays.asList("H13 模具钢板集中采购", "13800000002", "钢板已发货", "1")));
            assertTrue(row(list, 1).containsAll(Arrays.asList("手机外壳注塑模具合开", "样品下午到", "1")));
            // the names of senders not stored yet are fetched for the next time the list shows
            ChatPeer.runService(UserIfoService.class);
            // The service is run a second time, and the wait below needs two UserIfoBean rows, one
            // for each sender.
            ChatPeer.runService(UserIfoService.class);
            assertTrue(AppDriver.waitFor(() -> ChatDbManager.getInstance().getDbUtil().findAll(UserIfoBean.class).size() == 2));
            AppDriver.click(list.getChildAt(0).findViewById(R.id.ll_record_item));
            ChatActivity chat = AppDriver.next();
            ListView talk = (ListView) chat.findViewById(R.id.chat_listview);
            shadowOf(talk).populateItems();
            assertTrue(AppDriver.texts(talk).contains("钢板已发货"));
            // Back is sent as a down event and then an up event, as a real key press delivers it.
            chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            // After the screen is paused and resumed, row 0 must show li's stored name and no
            // unread count, while zhang's row still shows 1.
            records.pause().resume();
            assertFalse(row(list, 0).contains("1"));
            assertTrue(row(list, 0).contains("李经理"));
            assertTrue(row(list, 1).contains("1"));
        } finally {
            // Runs whether or not the assertions passed: it clears webSocketFlag, disconnects
            // MessageSend and closes both peers.
            ccj.webSocketFlag = false;
            MessageSend.getInstance().disconnect();
            zhang.close();
            li.close();
        }
    }
}
