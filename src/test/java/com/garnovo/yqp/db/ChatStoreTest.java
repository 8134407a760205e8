/*
 * Checks that ChatDbManager.getChatData returns only the messages the two given mobiles exchanged,
 * in either direction, about the given project, newest dateline first. Rows saved out of order are
 * included in their proper place. Rows about another project, from a third person, or between two
 * other people are left out.
 */
package com.garnovo.yqp.db;

import static org.junit.Assert.assertEquals;

import com.garnovo.yqp.modules.chat.chat.MessageEntity;
import com.garnovo.yqp.server.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppRunner.class)
public class ChatStoreTest {
    private static final String ME = "13960000001", PEER = "13960000002", OTHER = "13960000003";

    @Test
    public void chatDataIsThePairsMessagesOfTheProjectNewestFirst() {
        ChatDbManager db = ChatDbManager.getInstance();
        save(db, ME, PEER, 5, 100, "a");
        save(db, PEER, ME, 5, 300, "c");
        save(db, ME, PEER, 5, 200, "b");
        save(db, ME, PEER, 6, 400, "other project");
        save(db, OTHER, ME, 5, 500, "other person");
        save(db, OTHER, PEER, 5, 600, "not mine");
        // Datelines 300, 200 and 100 give c, b, a, whichever way each message went and in whatever
        // order it was saved.
        assertEquals("[c, b, a]", contents(db.getChatData(5, PEER, ME, 0, 500)));
        // The last argument caps the count: with 2, only the two newest rows come back.
        assertEquals("[c, b]", contents(db.getChatData(5, PEER, ME, 0, 2)));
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
