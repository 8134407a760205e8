/*
 * Runs chat end to end under AppRunner. The app logs in through AppDriver, opens chats from a
 * project's detail screen, and talks over the server's chat socket to ChatPeer clients that act as
 * the other person. Tests check what a peer receives, what ChatDbManager stores, unread counts,
 * notifications, and what the chat list shows. Each test logs in with its own mobile. hangUp
 * closes every socket afterwards, so the shared MessageSend connection never carries over to the
 * next test.
 */
package com.garnovo.yqp.modules.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garnovo.yqp.AppDriver;
import com.garnovo.yqp.R;
import com.garnovo.yqp.db.ChatDbManager;
import com.garnovo.yqp.db.UnReadDbManager;
import com.garnovo.yqp.model.UserIfoBean;
import com.garnovo.yqp.modules.chat.chat.MessageEntity;
import com.garnovo.yqp.modules.chat.chat.MessageSend;
import com.garnovo.yqp.modules.chat.service.CCJChatServerService;
import com.garnovo.yqp.modules.chat.service.MessageReceiveService;
import com.garnovo.yqp.modules.chat.service.MessageReportService;
import com.garnovo.yqp.modules.details.ProjectDetailAc;
import com.garnovo.yqp.modules.login.LoginAc;
import com.garnovo.yqp.modules.main.MainActivity;
import com.garnovo.yqp.server.AppRunner;
import com.garnovo.yqp.utils.ToolUtil;
import com.garnovo.yqp.view.widget.RecordButton;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(AppRunner.class)
public class ChatTest {
    /**
     * The contact of projects 1 and 3: chats opened from those details send to this peer.
     */
    private static final String ZHANG = "13800000001";
    /**
     * Every peer opened through peer() is collected here so that hangUp can close it.
     */
    private final List<ChatPeer> peers = new ArrayList<>();
    /**
     * Set only by tests that start CCJChatServerService; hangUp clears its webSocketFlag.
     */
    private CCJChatServerService ccj;

    @After
    public void hangUp() {
        if (ccj != null) {
            ccj.webSocketFlag = false;
        }
        // MessageSend.getInstance() is shared across tests, so its connection is dropped after
        // each one.
        MessageSend.getInstance().disconnect();
        for (ChatPeer peer : peers) {
            peer.close();
        }
    }

    private ChatPeer peer(String mobile) throws Exception {
        // The token differs from the app's device, so the server sees a separate device. The
        // kickout test relies on this when it logs in the app's own mobile here.
        ChatPeer peer = ChatPeer.login(mobile, "peer-" + mobile);
        peers.add(peer);
        return peer;
    }

    /** Opens the project's detail and taps 咨询, as a person would; the chat screen opens. */
    private static ChatActivity chatFromDetail(int projectId) {
        ProjectDetailAc detail = AppDriver.start(ProjectDetailAc.class, new Intent(RuntimeEnvironment.getApplication(),
                ProjectDetailAc.class).putExtra("id", String.valueOf(projectId)));
        AppDriver.settle(detail);
        AppDriver.click(detail.findViewById(R.id.tv_advisory));
        // The tap asks Android to start ChatActivity; next() creates and shows it.
        ChatActivity chat = AppDriver.next();
        // Callers send and wait for frames right away, so the chat socket must be up first.
        assertTrue(AppDriver.waitFor(() -> MessageSend.getInstance().isConnected()));
        return chat;
    }

    private static List<String> shown(ChatActivity chat) {
        return AppDriver.texts(list(chat));
    }

    private static ListView list(ChatActivity chat) {
        ListView list = (ListView) chat.findViewById(R.id.chat_listview);
        // Makes the ListView create its rows under Robolectric; without it texts() would find no
        // items.
        shadowOf(list).populateItems();
        return list;
    }

    private static EditText box(ChatActivity chat) {
        return (EditText) chat.findViewById(R.id.et_sendmessage);
    }

    private static List<MessageEntity> stored(String where) {
        // where is a raw SQL condition that callers build by string concatenation.
        return ChatDbManager.getInstance().getDbUtil().findAllByWhere(MessageEntity.class, where);
    }

    @Test
    public void afterLoginTheServiceConnectsAndStoresOfflineMessagesOnce() throws Exception {
        String me = "13950000001";
        AppDriver.login(me);
        // The peer speaks before the app's chat service runs, so the app can only get this as an
        // offline message.
        peer(ZHANG).say(me, 1, "明天来厂里看样品", null);
        ccj = ChatPeer.runService(CCJChatServerService.class).get();
        // loginSuccess starts the receiver; a second start fetches the same message before the first is stored
        ServiceController<MessageReceiveService> receive = ChatPeer.runService(MessageReceiveService.class);
        receive.startCommand(0, 0);
        // Finished once the receiver has stopped requesting and exactly one sender profile is
        // stored.
        assertTrue(AppDriver.waitFor(() -> !receive.get().isRequesting && ChatDbManager.getInstance().getDbUtil()
                .findAll(UserIfoBean.class).size() == 1));
        List<MessageEntity> got = stored("to_mobile = '" + me + "'");
        // A single row shows that the overlapping second fetch did not store the message twice.
        assertEquals(1, got.size());
        assertEquals("明天来厂里看样品", got.get(0).content);
        assertEquals(1, UnReadDbManager.getInstance().getUnReadCount());
        // The unread count and the stored sender name both come from that one message.
        assertEquals("张工", ChatDbManager.getInstance().getDbUtil().findAll(UserIfoBean.class).get(0).username);
    }

    @Test
    public void textFromTheProjectGoesToItsContactAndStaysInThatChat() throws Exception {
        String me = "13950000002";
        AppDriver.login(me);
        ChatPeer zhang = peer(ZHANG);
        ChatActivity chat = chatFromDetail(1);
        assertTrue(AppDriver.texts(chat.getWindow().getDecorView()).contains("手机外壳注塑模具合开"));
        // The input switch is tapped before the text box is used, as a person would.
        AppDriver.click(chat.findViewById(R.id.chat_input_switch));
        // With the box empty, nothing is sent and a toast appears instead.
        AppDriver.click(chat.findViewById(R.id.tv_submit));
        assertEquals("不能发送空信息", AppDriver.toast());
        EditText box = box(chat);
        box.setText("请问模具什么时候开工？");
        AppDriver.click(chat.findViewById(R.id.tv_submit));
        assertTrue(AppDriver.waitFor(() -> zhang.last("say") != null));
        JsonObject said = zhang.last("say");
        assertEquals("请问模具什么时候开工？", said.get("content").getAsString());
        // mod 0 marks a text message, the same convention as ChatPeer.say.
        assertEquals(0, said.get("mod").getAsInt());
        assertEquals(1, said.get("project_id").getAsInt());
        // A successful send clears the box.
        assertEquals("", box.getText().toString());
        box.setText("样品几号寄？");
        // An ENTER key-up in the box also sends, without the button.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertTrue(AppDriver.waitFor(() -> "样品几号寄？".equals(zhang.last("say").get("content").getAsString())));
        // the same person about another project is another chat
        zhang.say(me, 3, "卡扣模具也可以谈", null);
        // Waiting until the project 3 message is stored makes its absence from the history below a
        // matter of filtering, not timing.
        assertTrue(AppDriver.waitFor(() -> !stored("project_id = 3").isEmpty()));
        AppDriver.click(chat.findViewById(R.id.ll_model_title_left));
        assertTrue(chat.isFinishing());
        // Reopening from the same detail reloads the history: both sent texts appear and the
        // project 3 message does not.
        List<String> history = shown(chatFromDetail(1));
        assertTrue(history.toString(), history.containsAll(Arrays.asList("请问模具什么时候开工？", "样品几号寄？")));
        assertFalse(history.contains("卡扣模具也可以谈"));
    }

    @Test
    public void receivedMessageIsCountedAndNotifiedOrShownInTheOpenChat() throws Exception {
        String me = "13950000003";
        AppDriver.login(me);
        MainActivity main = AppDriver.start(MainActivity.class, null);
        AppDriver.settle(main);
        ccj = ChatPeer.runService(CCJChatServerService.class).get();
        ChatPeer.started(MessageReceiveService.class); // the server said loginSuccess
        ChatPeer zhang = peer(ZHANG);
        zhang.say(me, 1, "样品已寄出", null);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // With no chat open, the message yields one notification titled with its text, whose tap
        // opens MainActivity.
        assertTrue(AppDriver.waitFor(() -> shadowOf(nm).size() == 1));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("样品已寄出", shadowOf(n).getContentTitle());
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        ChatPeer.runService(MessageReportService.class);
        int id = stored("content = '样品已寄出'").get(0).messageId;
        // MessageReportService reports the received message back; the server's last report for
        // this mobile must equal the stored messageId.
        assertTrue(AppDriver.waitFor(() -> AppDriver.SERVER.lastReport(me) == id));
        // The mine tab shows the unread count 1.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(main.findViewById(R.id.indicateor_mine)).contains("1")));
        AppDriver.click(main.findViewById(R.id.indicateor_mine));
        // Inside the mine page, the row around ll_record shows the same count.
        assertTrue(AppDriver.texts((View) main.findViewById(R.id.ll_record).getParent()).contains("1"));
        ProjectDetailAc detail = AppDriver.start(ProjectDetailAc.class, new Intent(main, ProjectDetailAc.class).putExtra("id", "1"));
        AppDriver.settle(detail);
        // The area around the detail's consult button shows the count for this project's chat.
        assertTrue(AppDriver.texts((View) detail.findViewById(R.id.tv_advisory).getParent()).contains("1"));
        AppDriver.click(detail.findViewById(R.id.tv_advisory));
        ChatActivity chat = AppDriver.next();
        // Opening the chat shows the message that arrived while it was closed.
        assertTrue(shown(chat).contains("样品已寄出"));
        // with the chat in front, a new message shows at once and the phone vibrates instead
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(chat, ChatActivity.class);
        ActivityManager am = (ActivityManager) chat.getSystemService(Context.ACTIVITY_SERVICE);
        // ActivityManager now reports ChatActivity as the running top task, with one recent task
        // entry as well.
        shadowOf(am).setTasks(Collections.singletonList(top));
        shadowOf(am).setRecentTasks(Collections.singletonList(new ActivityManager.RecentTaskInfo()));
        zhang.say(me, 1, "明天到", null);
        assertTrue(AppDriver.waitFor(() -> shown(chat).contains("明天到")));
        assertEquals(500, shadowOf((android.os.Vibrator) chat.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // The count is still 1: the second message added no notification.
        assertEquals(1, shadowOf(nm).size());
    }

    /** The recorder's part, as on a device: the AMR file, then the button's listener with the time held. */
    private static String record(ChatActivity chat, String name, boolean withFile, long ms) throws Exception {
        // The directory ToolUtil gives for chat voice files.
        File file = new File(ToolUtil.getDefaultSDPath(ToolUtil.TYPE_CHAT_VOICE), name);
        if (withFile) {
            Files.write(file.toPath(), ("#!AMR\n" + name).getBytes(StandardCharsets.UTF_8));
        }
        // finishedListener is private, so reflection makes the same call a finished recording
        // would, passing the path and the milliseconds held.
        Field listener = RecordButton.class.getDeclaredField("finishedListener");
        listener.setAccessible(true);
        ((RecordButton.OnFinishedRecordListener) listener.get(chat.findViewById(R.id.speech_btn_mic)))
                .onFinishedRecord(file.getPath(), ms);
        return file.getPath();
    }

    /** The voice bubble showing that length. */
    private static View bubble(ChatActivity chat, String length) {
        ListView list = list(chat);
        // Only rows the ListView has laid out are searched; a length text such as 2" marks a voice
        // row.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(length)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void voiceIsUploadedAndSentAndTheContactsVoiceIsDownloadedAndPlayed() throws Exception {
        String me = "13950000004";
        AppDriver.login(me);
        ChatPeer zhang = peer(ZHANG);
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Each MediaPlayer the app creates replaces the captured shadow, so player[0] is always
        // the latest one.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = shadow);
        // Any source reports a 3000 ms duration and no prepare delay, so playback can reach
        // STARTED.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ChatActivity chat = chatFromDetail(1);
        AppDriver.click(chat.findViewById(R.id.chat_input_switch));
        // A text goes first so its stored row can be checked after the voice is replayed.
        box(chat).setText("听听这个声音");
        AppDriver.click(chat.findViewById(R.id.tv_submit));
        // Held for 2500 ms, the voice reaches the peer as voiceLong 2, so the seconds are
        // truncated.
        record(chat, "held.amr", true, 2500);
        assertTrue(AppDriver.waitFor(() -> zhang.last("say") != null && zhang.last("say").get("mod").getAsInt() == 1));
        JsonObject said = zhang.last("say");
        assertEquals(2, said.get("voiceLong").getAsInt());
        // The voiceUrl the peer received serves back exactly the bytes written to held.amr, which
        // shows the upload happened.
        assertEquals("#!AMR\nheld.amr", ChatPeer.http("GET", said.get("voiceUrl").getAsString(), null));
        // The sending progress indicator is hidden once the voice has gone out.
        assertEquals(View.GONE, bubble(chat, "2\"").findViewById(R.id.voice_send_progress).getVisibility());
        // hearing one's own voice again leaves the other sent messages as they were
        AppDriver.click(bubble(chat, "2\"").findViewById(R.id.voice_layout));
        assertEquals(1, stored("content = '听听这个声音'").size());
        // Puts the reply into the object store under a per-test name. ChatPeer.say then sends the
        // URL, with the content as voiceId.
        String url = ChatPeer.upload("voice/reply" + me + ".amr", "#!AMR\nreply".getBytes(StandardCharsets.UTF_8));
        zhang.say(me, 1, "reply" + me, url);
        // 3" matches the fixed voiceLong 3 that ChatPeer.say sends.
        assertTrue(AppDriver.waitFor(() -> bubble(chat, "3\"") != null));
        View reply = bubble(chat, "3\"");
        assertEquals(View.VISIBLE, reply.findViewById(R.id.voice_play).getVisibility());
        AppDriver.click(reply.findViewById(R.id.voice_layout));
        File heard = new File(ToolUtil.getDefaultSDPath(ToolUtil.TYPE_CHAT_VOICE), "reply" + me + ".amr");
        // The tap downloads the file into the voice directory as voiceId plus .amr, then starts
        // the player on that local path.
        assertTrue(AppDriver.waitFor(() -> player[0].getState() == ShadowMediaPlayer.State.STARTED));
        assertEquals(DataSource.toDataSource(heard.getPath()), player[0].getDataSource());
        assertEquals("#!AMR\nreply", new String(Files.readAllBytes(heard.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void shortRecordingIsDroppedAndAFailedUploadIsSentAgainOnTap() throws Exception {
        String me = "13950000005";
        AppDriver.login(me);
        ChatPeer zhang = peer(ZHANG);
        ChatActivity chat = chatFromDetail(1);
        // 800 ms is too short: the file is deleted and the too-short hint pops up.
        String quick = record(chat, "quick.amr", true, 800);
        assertFalse(new File(quick).exists());
        View popup = chat.findViewById(R.id.rcChat_popup);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.voice_rcd_hint_tooshort).getVisibility());
        // After 500 ms of looper time the popup is hidden again, and the list stays empty.
        AppDriver.idleFor(500);
        assertEquals(View.GONE, popup.getVisibility());
        assertTrue(shown(chat).isEmpty());
        // the upload fails (the file is not there yet): the failed icon shows; a tap sends it again
        String late = record(chat, "late.amr", false, 1500);
        assertTrue(AppDriver.waitFor(() -> bubble(chat, "1\"").findViewById(R.id.voice_send_fail).getVisibility() == View.VISIBLE));
        // Once the file exists, the tap on the failed icon retries and succeeds.
        Files.write(new File(late).toPath(), "#!AMR\nlate".getBytes(StandardCharsets.UTF_8));
        AppDriver.click(bubble(chat, "1\"").findViewById(R.id.voice_send_fail));
        assertTrue(AppDriver.waitFor(() -> zhang.last("say") != null));
        assertEquals(1, zhang.last("say").get("voiceLong").getAsInt());
        // The retry reuses the stored row, so this mobile has one row, not two.
        assertEquals(1, stored("from_mobile = '" + me + "'").size());
    }

    @Test
    public void voiceSentWhileTheConnectionIsDownStaysFailedWhenHeardAndIsSentAgainOnTap() throws Exception {
        String me = "13950000009";
        AppDriver.login(me);
        ChatPeer zhang = peer(ZHANG);
        ChatActivity chat = chatFromDetail(1);
        // Drops the connection through its socket client, so MessageSend reports itself
        // disconnected.
        MessageSend.getInstance().wsC.disconnect();
        assertTrue(AppDriver.waitFor(() -> !MessageSend.getInstance().isConnected()));
        record(chat, "lost.amr", true, 2000);
        assertTrue(AppDriver.waitFor(() -> bubble(chat, "2\"").findViewById(R.id.voice_send_fail).getVisibility() == View.VISIBLE));
        AppDriver.click(bubble(chat, "2\"").findViewById(R.id.voice_layout));
        // Bit 2 of status is still set after the failed voice is played; hearing it does not clear
        // the failed mark.
        assertEquals(2, stored("from_mobile = '" + me + "'").get(0).status & 2);
        // connection(false) reconnects. The retry then reaches the peer with voiceLong 2 for the
        // 2000 ms recording.
        MessageSend.getInstance().connection(false);
        assertTrue(AppDriver.waitFor(() -> MessageSend.getInstance().isConnected()));
        AppDriver.click(bubble(chat, "2\"").findViewById(R.id.voice_send_fail));
        assertTrue(AppDriver.waitFor(() -> zhang.last("say") != null));
        assertEquals(2, zhang.last("say").get("voiceLong").getAsInt());
    }

    private static long said(ChatPeer peer, String content) {
        // Counts frames whose content equals the text, which catches a message sent twice.
        return peer.frames.stream().filter(f -> f.has("content") && content.equals(f.get("content").getAsString())).count();
    }

    @Test
    public void sayTextOfAChatLinkIsSentOnceAboutTheLinksProject() throws Exception {
        AppDriver.login("13950000010");
        ChatPeer zhang = peer(ZHANG);
        // The connection is up before the screen opens, so the link's say text can go out as soon
        // as ChatActivity reads it.
        MessageSend.getInstance().connection(false);
        assertTrue(AppDriver.waitFor(() -> MessageSend.getInstance().isConnected()));
        // The link carries the contact, project_id and a say parameter, with the text appended
        // raw.
        String link = "nxqxb://im/consulting?supplierMobile=" + ZHANG + "&title=张工&supplierUid=1&avatar=&project_id=1&say=";
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("url", link + "交期能保证吗")).setup();
        // The say text goes out exactly once, about project 1 from the link.
        assertTrue(AppDriver.waitFor(() -> said(zhang, "交期能保证吗") == 1));
        assertEquals(1, zhang.last("say").get("project_id").getAsInt());
        // a second link while the screen is open; a lone % is kept as written
        chat.newIntent(new Intent(chat.get(), ChatActivity.class).putExtra("url", link + "合格率100%吗"));
        assertTrue(AppDriver.waitFor(() -> said(zhang, "合格率100%吗") > 0));
        // Half a second of real time lets any duplicate send arrive before the count is checked
        // again.
        Thread.sleep(500);
        assertEquals(1, said(zhang, "合格率100%吗"));
    }

    @Test
    public void textLeftInTheBoxIsTheDraftOfThatProjectAndPerson() throws Exception {
        AppDriver.login("13950000006");
        ChatActivity chat = chatFromDetail(1);
        AppDriver.click(chat.findViewById(R.id.chat_input_switch));
        box(chat).setText("模具钢材用哪种？");
        AppDriver.click(chat.findViewById(R.id.ll_model_title_left));
        // Another project's chat with the same contact starts empty, because drafts belong to a
        // project and person pair.
        assertEquals("", box(chatFromDetail(3)).getText().toString());
        ChatActivity again = chatFromDetail(1);
        assertEquals("模具钢材用哪种？", box(again).getText().toString());
        box(again).setText("");
        // Back with an empty box finishes the screen, and reopening shows no draft.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
        assertEquals("", box(chatFromDetail(1)).getText().toString());
    }

    @Test
    public void loginFromAnotherDeviceKicksOutAndLoggingInAgainClosesTheLoginAndReconnects() throws Exception {
        String me = "13950000007";
        AppDriver.login(me);
        ServiceController<CCJChatServerService> service = ChatPeer.runService(CCJChatServerService.class);
        ccj = service.get();
        ChatPeer.started(MessageReceiveService.class);
        // Logging in the app's own mobile from the peer, with another token, makes the server drop
        // the app's connection.
        ChatPeer other = peer(me);
        assertTrue(AppDriver.waitFor(() -> !MessageSend.getInstance().isConnected()));
        assertEquals("异地登陆,请重新登陆", AppDriver.toast());
        // The kickout opens LoginAc; logging in there finishes it with a success toast.
        LoginAc login = AppDriver.login((LoginAc) AppDriver.next(), me);
        assertTrue(login.isFinishing());
        assertEquals("登录成功", AppDriver.toast());
        // A new start command reconnects the service, and the server then kicks out the peer's
        // session.
        service.startCommand(0, 0);
        assertTrue(AppDriver.waitFor(() -> other.last("kickout") != null));
        // stopped, the service starts itself again
        service.destroy();
        Intent restart = null;
        // Drains every started-service intent and keeps the last one, which must restart
        // CCJChatServerService.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            restart = i;
        }
        assertEquals(CCJChatServerService.class.getName(), restart.getComponent().getClassName());
    }
}
