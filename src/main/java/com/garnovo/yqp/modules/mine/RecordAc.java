/*
 * Builds the chat-history list from the local chat database each time the screen resumes, and
 * again once the project_involvement reply has filled the project-name map. loadRecords walks all
 * messages newest first, keeps the first one of each project and peer the logged-in user took part
 * in, finds the peer in stored user info and sums its unread rows. The adapter shares the records
 * list, so clearing it, refilling it and notifying redraws the list. Tapping a row opens
 * ChatActivity with that project and peer.
 */
package com.garnovo.yqp.modules.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.garnovo.yqp.R;
import com.garnovo.yqp.base.BaseAc;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.db.ChatDbManager;
import com.garnovo.yqp.db.UnReadDbManager;
import com.garnovo.yqp.http.HttpRes;
import com.garnovo.yqp.manager.LoginManager;
import com.garnovo.yqp.model.Entry.ProjectInvolvementEntry;
import com.garnovo.yqp.model.MsgUnreadRecord;
import com.garnovo.yqp.model.ProjectInvolvementModel;
import com.garnovo.yqp.model.RecordModel;
import com.garnovo.yqp.model.User;
import com.garnovo.yqp.model.UserIfoBean;
import com.garnovo.yqp.modules.chat.ChatActivity;
import com.garnovo.yqp.modules.chat.chat.MessageEntity;
import com.garnovo.yqp.modules.chat.service.UserIfoService;
import com.garnovo.yqp.utils.CustomAdapter.CommonAdapter;
import com.garnovo.yqp.utils.CustomAdapter.ViewHolder;
import com.garnovo.yqp.utils.ImageLoaderUtil;
import com.garnovo.yqp.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 聊天记录: one row per conversation (project and peer) from the local chat store, newest first,
 * with the unread count. Project names come from project_involvement.
 */
@InjectLayer(value = R.layout.ac_record, parent = R.id.rl_ba_body)
public class RecordAc extends BaseAc {

    @InjectView
    ListView lv_record;
    @InjectView
    TextView tv_empty;

    /**
     * The same list instance the adapter holds; it is cleared and refilled rather than replaced,
     * so notifyDataSetChanged sees the new rows.
     */
    private List<RecordModel> records = new ArrayList<>();
    /**
     * Maps project_id to name; rows built before the reply arrives get a null name until
     * loadRecords runs again.
     */
    private HashMap<Integer, String> projectNames = new HashMap<>();
    private CommonAdapter<RecordModel> adapter;

    @Override
    public void initView() {
        super.initView();
        setTitle("聊天记录");
        lv_record.setEmptyView(tv_empty);
        adapter = new CommonAdapter<RecordModel>(mContext, records, R.layout.item_record) {
            @Override
            public void convert(ViewHolder holder, final RecordModel record) {
                holder.setText(R.id.tv_project_name, record.project_name);
                UserIfoBean user = record.userIfoBean;
                // Falls back to the mobile when the username is null or empty, as it is for a
                // placeholder user built in loadRecords.
                holder.setText(R.id.tv_name, user.username != null && !"".equals(user.username) ? user.username : user.mobile);
                holder.setText(R.id.tv_last_msg, record.lastMsg);
                holder.setText(R.id.tv_time, record.lastTime);
                holder.setText(R.id.tv_unread, record.unReadCount + "");
                // Hidden at zero, so only conversations with unread messages show a badge.
                holder.getView(R.id.tv_unread).setVisibility(record.unReadCount > 0 ? View.VISIBLE : View.GONE);
                ImageLoaderUtil.displayImage(user.avatar, (ImageView) holder.getView(R.id.iv_avatar), ImageLoaderUtil.TYPE_AVATAR);
                holder.setOnClickListener(R.id.ll_record_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ChatActivity clears this conversation's unread count; onResume reloads.
                        Bundle bundle = new Bundle();
                        bundle.putString("project_name", record.project_name);
                        bundle.putInt("project_id", record.project_id);
                        bundle.putString("mob", record.userIfoBean.mobile);
                        bundle.putString("ava", record.userIfoBean.avatar);
                        bundle.putInt("uid", record.userIfoBean.uid);
                        ChatActivity.goToCurrentPage(mContext, bundle);
                    }
                });
            }
        };
        lv_record.setAdapter(adapter);
        // Sent once per screen; the reply comes back through onSuccess, which rebuilds the rows
        // with names.
        ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_PROJECT_INVOLVEMENT), new HashMap<String, String>(),
                HttpRes.REQUEST_CODE_PROJECT_INVOLVEMENT, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume this runs before the involvement reply, so project names may still
        // be null.
        loadRecords();
    }

    /**
     * Keeps the newest message of each (project, peer) pair of the logged-in user.
     */
    private void loadRecords() {
        records.clear();
        User me = LoginManager.getLogin();
        if (me != null && me.mobile != null) {
            List<MessageEntity> msgs = ChatDbManager.getInstance().getDbUtil()
                    .findAllByWhere(MessageEntity.class, null, "dateline DESC, id DESC");
            List<UserIfoBean> users = ChatDbManager.getInstance().getDbUtil().findAll(UserIfoBean.class);
            HashSet<String> seen = new HashSet<>();
            for (MessageEntity msg : msgs) {
                boolean sent = me.mobile.equals(msg.from_mobile);
                // Messages neither sent by nor addressed to this mobile belong to other
                // conversations and are skipped.
                if (!sent && !me.mobile.equals(msg.to_mobile)) {
                    continue;
                }
                String peer = sent ? msg.to_mobile : msg.from_mobile;
                // The key joins project id and peer mobile, e.g. project 12 with peer P gives
                // "12-P"; add returns false for a pair already seen, so only the newest message of
                // each pair becomes a row.
                if (!seen.add(msg.project_id + "-" + peer)) {
                    continue;
                }
                UserIfoBean user = null;
                // Linear scan of all stored users for each conversation; the first one with the
                // peer's mobile wins.
                for (UserIfoBean u : users) {
                    if (peer.equals(u.mobile)) {
                        user = u;
                        break;
                    }
                }
                if (user == null) {
                    // fetched and stored for the next time the list is opened
                    UserIfoService.start(peer);
                    // A placeholder with only mobile and uid, so the row shows the mobile as its
                    // name until the fetched info is stored.
                    user = new UserIfoBean();
                    user.mobile = peer;
                    // Takes the uid from the other side: to_uid when this user sent the message,
                    // from_uid otherwise.
                    user.uid = sent ? msg.to_uid : msg.from_uid;
                }
                int unread = 0;
                // Several unread rows may exist for one project and peer; their counts are summed,
                // e.g. rows of 1, 1 and 3 give 5.
                for (MsgUnreadRecord r : UnReadDbManager.getInstance().findMsgByIdAndMob(msg.project_id, peer)) {
                    unread += r.getUnreadCount();
                }
                // The text itself for a text message and a short tag for voice, picture or other
                // kinds; a null result becomes "".
                CharSequence last = msg.getMsgNotifyType();
                records.add(new RecordModel(msg.project_id, projectNames.get(msg.project_id), user,
                        last == null ? "" : last.toString(), TimeUtil.timeWithoutMillsecond(msg.time), unread));
            }
        }
        // Runs even when no one is logged in, so the cleared list shows tv_empty.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSuccess(BaseEntry baseEntry) {
        super.onSuccess(baseEntry);
        // Skips replies to other requests and failed replies.
        if (baseEntry == null || baseEntry.key != HttpRes.REQUEST_CODE_PROJECT_INVOLVEMENT || !baseEntry.status) {
            return;
        }
        ProjectInvolvementModel model = ((ProjectInvolvementEntry) baseEntry).projectInvolvementModel;
        if (model != null) {
            if (model.getMine() != null) {
                for (ProjectInvolvementModel.MineEntity e : model.getMine()) {
                    projectNames.put(e.getProject_id(), e.getProject_name());
                }
            }
            if (model.getJoin() != null) {
                for (ProjectInvolvementModel.JoinEntity e : model.getJoin()) {
                    projectNames.put(e.getProject_id(), e.getProject_name());
                }
            }
            // Rebuilds the rows so those loaded before the reply pick up their project names;
            // skipped when the model is null.
            loadRecords();
        }
    }
}
