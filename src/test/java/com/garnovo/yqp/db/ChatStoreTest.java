package com.garnovo.yqp.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garnovo.yqp.manager.LoginManager;
import com.garnovo.yqp.manager.MsgManager;
import com.garnovo.yqp.model.MsgUnreadRecord;
import com.garnovo.yqp.model.SearchBean;
import com.garnovo.yqp.model.User;
import com.garnovo.yqp.modules.chat.chat.MessageEntity;
import com.garnovo.yqp.server.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppRunner.class)
public class ChatStoreTest {
    private static final String ME = "13960000001", PEER = "13960000002", OTHER = "13960000003";

    private static void login(String mobile) {
        User u = new User();
        u.mobile = mobile;
        LoginManager.setLogin(u);
    }

    @Test
    public void unreadCountsAddUpPerPersonAndProjectForTheLoggedInUser() {
        login(ME);
        List<Integer> seen = new ArrayList<>();
        UnReadDbManager db = UnReadDbManager.getInstance();
        MsgManager.getInstance().addCountListener(r -> seen.add(db.getUnReadCount()));
        db.saveMsg(new MsgUnreadRecord(ME, PEER, 5, 1, 2));
        db.saveMsg(new MsgUnreadRecord(ME, PEER, 5, 1, 2));
        db.saveMsg(new MsgUnreadRecord(ME, PEER, 6, 1, 2));
        db.saveMsg(new MsgUnreadRecord(ME, OTHER, 5, 1, 3));
        db.saveMsg(new MsgUnreadRecord(OTHER, PEER, 5, 1, 2)); // another account on this phone
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, seen.size());
        assertEquals(4, db.getUnReadCount());
        assertEquals(1, db.findMsgByIdAndMob(5, PEER).size());
        assertEquals(2, db.findMsgByIdAndMob(5, PEER).get(0).unreadCount);

        // ChatActivity opening the conversation with PEER about project 5
        db.clearUnreadRecord(5, PEER);
        MsgManager.getInstance().countChange(1, new MsgUnreadRecord(ME, PEER, 5, 0, 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(2), seen.get(5));
        assertEquals(1, db.findMsgByIdAndMob(6, PEER).get(0).unreadCount);

        login(OTHER);
        assertEquals(1, db.getUnReadCount());
        LoginManager.setLogin(null);
        assertEquals(0, db.getUnReadCount());
    }

    @Test
    public void chatDataIsThePairsMessagesOfTheProjectNewestFirst() {
        ChatDbManager db = ChatDbManager.getInstance();
        save(db, ME, PEER, 5, 100, "a");
        save(db, PEER, ME, 5, 300, "c");
        save(db, ME, PEER, 5, 200, "b");
        save(db, ME, PEER, 6, 400, "other project");
        save(db, OTHER, ME, 5, 500, "other person");
        save(db, OTHER, PEER, 5, 600, "not mine");
        assertEquals("[c, b, a]", contents(db.getChatData(5, PEER, ME, 0, 500)));
        assertEquals("[c, b]", contents(db.getChatData(5, PEER, ME, 0, 2)));
    }

    @Test
    public void searchHistoryKeepsOneRowPerWordInTheOrderLastSearched() {
        SearchDbManager db = SearchDbManager.getInstance();
        for (String word : new String[]{"模具", "注塑", "模具"}) {
            SearchBean s = new SearchBean();
            s.setSearch_name(word);
            s.setSearch_type(65536);
            db.addSearch(s);
        }
        List<String> words = new ArrayList<>();
        for (SearchBean s : db.getSearch(65536)) {
            words.add(s.getSearch_name());
        }
        // SearchActivity reverses this to show the newest first
        assertEquals("[注塑, 模具]", words.toString());
        db.deleteAllSearch(65536);
        assertTrue(db.getSearch(65536).isEmpty());
    }

    private static void save(ChatDbManager db, String from, String to, int project, long dateline, String content) {
        MessageEntity m = new MessageEntity();
        m.from_mobile = from;
        m.to_mobile = to;
        m.project_id = project;
        m.dateline = dateline;
        m.content = content;
        db.saveMsg(m);
    }

    private static String contents(List<MessageEntity> list) {
        List<String> out = new ArrayList<>();
        for (MessageEntity m : list) {
            out.add(m.content);
        }
        return out.toString();
    }
}
