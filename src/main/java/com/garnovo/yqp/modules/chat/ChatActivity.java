/*
 * Runs a one-to-one chat screen for a single peer and project. It works out the peer from a
 * Supplier extra, a chat URL or loose bundle values, then loads stored history and any saved
 * draft, and sends text, voice and picture messages. Outgoing messages go through addMsgToSend,
 * which stamps sender, receiver, time and a crc onto the MessageEntity and appends it to msgList;
 * each change to msgList is shown through refreshListView, which rebuilds the adapter. Incoming
 * messages arrive through bindData from the shared MessageSend instance and are kept only when
 * they match the current peer and project. Unsent text is kept between visits in the draft table,
 * keyed by project id and peer uid.
 */
package com.garnovo.yqp.modules.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectLayer;
import com.garnovo.yqp.config.AppConfig;
import com.garnovo.yqp.config.Constance;
import com.garnovo.yqp.R;
import com.garnovo.yqp.adapter.ChatMessageAdapter;
import com.garnovo.yqp.app.App;
import com.garnovo.yqp.base.BaseAc;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.db.ChatDbManager;
import com.garnovo.yqp.db.UnReadDbManager;
import com.garnovo.yqp.http.HttpAgent;
import com.garnovo.yqp.http.IBindData;
import com.garnovo.yqp.http.oss.OssUtil;
import com.garnovo.yqp.manager.LoginManager;
import com.garnovo.yqp.manager.MsgManager;
import com.garnovo.yqp.model.DraftModel;
import com.garnovo.yqp.model.MsgUnreadRecord;
import com.garnovo.yqp.model.Supplier;
import com.garnovo.yqp.model.User;
import com.garnovo.yqp.modules.chat.chat.Cell;
import com.garnovo.yqp.modules.chat.chat.MessageEntity;
import com.garnovo.yqp.modules.chat.chat.MessageSend;
import com.garnovo.yqp.modules.chat.chat.MsgItemType;
import com.garnovo.yqp.modules.chat.chat.MsgType;
import com.garnovo.yqp.utils.BitmapUtils;
import com.garnovo.yqp.utils.MyLogger;
import com.garnovo.yqp.utils.TimeUtil;
import com.garnovo.yqp.utils.ToolUtil;
import com.garnovo.yqp.utils.Tools;
import com.garnovo.yqp.view.widget.RecordButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 聊天详情界面
 */
@InjectLayer(parent = R.id.rl_ba_body, value = R.layout.activity_chat_main)
public class ChatActivity extends BaseAc implements AdapterView.OnItemClickListener, IBindData {
    /**
     * Passed to addChatTag in onResume and to removeChatTag in onStop, so the tag is registered
     * only between those two callbacks.
     */
    public static final String TAG = "ChatActivity";
    /**
     * Used both as the camera row position in onItemClick and as the request code checked in
     * onActivityResult; TYPE_PICTURE plays the same two roles for the gallery.
     */
    public static final int TYPE_CAMERA = 1;
    public static final int TYPE_PICTURE = 0;

    @InjectAll
    Views v;
    /**
     * Children of v.rcChat_popup, looked up in initViews; onRecordFinish shows the too-short one
     * and hides the other two.
     */
    private LinearLayout voiceRecordingLay, voiceCancerLay, voiceTooShortLay;

    /**
     * Backing list for the adapter. loadHistoryMessage refills it, while addMsgToSend and bindData
     * append to its end, so the newest entry shows last.
     */
    private ArrayList<MessageEntity> msgList = new ArrayList<MessageEntity>();
    private ChatMessageAdapter adapter;
    private MessageSend msgSend;
    /**
     * True while the text field and send button are shown, false while the record button is shown;
     * only the input switch changes it.
     */
    private boolean isSendMode = false;
    public static final int MSG_DATA_CHANGED = 0;
    private Supplier supply;
    private User mUser;
    /**
     * Peer number that bindData uses to match incoming messages. It takes friendMobile over mobile
     * when the Supplier carries both, so it can differ from supply.mobile.
     */
    private String mobile;
    /**
     * Text from the chat URL's say parameter; judgeIfSendText sends it once as a message when it
     * is non-empty.
     */
    private String url_Say;
    /**
     * Parameters parsed from the chat URL; the keys read are say, supplierMobile, title,
     * supplierUid, avatar and project_id.
     */
    private HashMap<String, String> url_HashMap;
    /**
     * When set, it replaces the supplier name as the screen title in initTitle.
     */
    String project_name;


    /**
     * Builds supply from one of three intent shapes: a serialized Supplier, a url extra parsed
     * into parameters, or loose bundle values (project_name, project_id, mob, ava, uid). Each
     * shape closes the screen with a toast when the peer is the logged-in user. After that the
     * title, the views with history, and the optional URL text are set up in that order, since
     * initViews creates the adapter from supply.avatar.
     */
    @Override
    public void initView() {
        super.initView();
        msgSend = MessageSend.getInstance();
        // Registers this screen for bindData callbacks; the left title button and onDestroy remove
        // it again.
        msgSend.addBindDataInterface(ChatActivity.this);
        // A connection is started only when none is up, so reopening the screen does not start a
        // second one.
        if (!msgSend.isConnected()) {
            msgSend.connection(false);
        }
        mUser = LoginManager.getLogin();
        if (getIntent() != null) {
            supply = (Supplier) getIntent().getSerializableExtra("supplier");
            // getExtras() is called whenever the intent exists, so an intent without extras fails
            // here before any branch is chosen.
            String url = getIntent().getExtras().getString("url");
            project_name = getIntent().getExtras().getString("project_name");
            if (supply != null) {
                // friendMobile is checked after mobile, so when both are non-empty friendMobile
                // wins for the mobile field, while supply.mobile keeps its own value.
                if (supply.mobile != null && !supply.mobile.isEmpty()) {
                    mobile = supply.mobile;
                }
                if (supply.friendMobile != null && !supply.friendMobile.isEmpty()) {
                    mobile = supply.friendMobile;
                }
                // In the Supplier and url branches the self-chat check compares uids, not phone
                // numbers.
                if (supply.uid == mUser.uid) {
                    showToast("不能与自己聊天");
                    finish();
                    return;
                }
            } else if (url != null) {
                supply = new Supplier();
                url_HashMap = UrlParser.getMapFromUrl(url);
                url_Say = url_HashMap.get("say");
                supply.mobile = url_HashMap.get("supplierMobile");
                mobile = supply.mobile;
                supply.name = url_HashMap.get("title");
                // Example: a url carrying supplierUid=42 gives supply.uid 42. HashMap.get returns
                // null for an absent key, and Integer.valueOf then throws, as it does for any
                // non-numeric value.
                supply.uid = Integer.valueOf(url_HashMap.get("supplierUid"));
                supply.avatar = url_HashMap.get("avatar");
                supply.project_id = url_HashMap.get("project_id");
                if (supply.uid == mUser.uid) {
                    showToast("不能与自己聊天");
                    finish();
                    return;
                }
            } else {
                supply = new Supplier();
                Bundle bundle = getIntent().getExtras();
                supply.name = bundle.getString("project_name");
                // project_id is read as an int and stored as text, so 12 becomes "12";
                // Bundle.getInt yields 0 when the key is absent.
                supply.project_id = bundle.getInt("project_id") + "";
                supply.mobile = bundle.getString("mob");
                mobile = supply.mobile;
                supply.avatar = bundle.getString("ava");
                supply.uid = bundle.getInt("uid");
                // This branch compares mobile numbers for the self-chat check, so the mob extra
                // must be present or equals is called on null.
                if (supply.mobile.equals(mUser.mobile)) {
                    showToast("不能与自己聊天");
                    finish();
                    return;
                }
            }
        } else {
            showToast(getResources().getString(R.string.wrong_data));
            finish();
        }
        initTitle();
        initViews();
        judgeIfSendText();
    }

    /**
     * project_name takes precedence over supply.name as the title, but it is applied only when
     * supply.name is non-null. This method also wires the record button and the left title button.
     * The left button hides the keyboard, saves the draft, unbinds from MessageSend and clears the
     * voice animation before finishing, so typed text survives leaving.
     */
    public void initTitle() {
        if (supply != null) {
            if (supply.name != null) {
                setTitle(supply.name);
                if (project_name != null) {
                    setTitle(project_name);
                }
            }
        }
        LinearLayout leftBtn = (LinearLayout) findViewById(R.id.ll_model_title_left);
        // Each finished recording is handed to onRecordFinish with its file path and duration.
        v.speech_btn_mic.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
            @Override
            public void onFinishedRecord(String audioPath, long intervalTime) {
                onRecordFinish(audioPath, intervalTime);
            }
        });
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hiddenInputMethod();
                saveDraft();
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(v.et_sendmessage
                        .getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                msgSend.removeBindDataInterface(ChatActivity.this);
                Cell.getInstance(ChatActivity.this).clearVoiceAnim();
                finish();
            }
        });

    }

    /**
     * The screen opens in voice mode: the text field and send button are hidden and only the
     * record button shows. The history load at the end also restores any draft into the still
     * hidden field.
     */
    private void initViews() {
        voiceRecordingLay = (LinearLayout) v.rcChat_popup.findViewById(R.id.voice_rcd_hint_record);
        voiceCancerLay = (LinearLayout) v.rcChat_popup.findViewById(R.id.voice_rcd_hint_cancel);
        voiceTooShortLay = (LinearLayout) v.rcChat_popup.findViewById(R.id.voice_rcd_hint_tooshort);
        LinearLayout contentLay = (LinearLayout) this
                .findViewById(R.id.chat_content_lay);
        contentLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenInputMethod();
            }
        });
        v.et_sendmessage.setVisibility(View.GONE);
        v.tv_submit.setVisibility(View.GONE);
        v.speech_btn_mic.setVisibility(View.VISIBLE);
        adapter = new ChatMessageAdapter(this, msgList, supply.avatar);
        v.chat_listview.setAdapter(adapter);
        v.chat_input_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown tells which mode is active. Text mode switches to voice with the
                // keyboard hidden, and voice mode switches to text with focus requested and the
                // keyboard forced open.
                if (ChatActivity.this.v.et_sendmessage.isShown()) {
                    ChatActivity.this.v.chat_input_switch
                            .setBackgroundResource(R.mipmap.icon_keyboard);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            ChatActivity.this.v.et_sendmessage.getWindowToken(), 0);
                    ChatActivity.this.v.et_sendmessage.setVisibility(View.GONE);
                    ChatActivity.this.v.speech_btn_mic.setVisibility(View.VISIBLE);
                    isSendMode = false;
                    ChatActivity.this.v.tv_submit.setVisibility(View.GONE);
                } else {

                    ChatActivity.this.v.chat_input_switch
                            .setBackgroundResource(R.mipmap.chat_icon_voice);
                    ChatActivity.this.v.et_sendmessage.setVisibility(View.VISIBLE);
                    ChatActivity.this.v.et_sendmessage.requestFocus();
                    ChatActivity.this.v.speech_btn_mic.setVisibility(View.GONE);
                    ChatActivity.this.v.tv_submit.setVisibility(View.VISIBLE);
                    isSendMode = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(ChatActivity.this.v.et_sendmessage, InputMethodManager.SHOW_FORCED);
                }
            }
        });

        v.et_sendmessage.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event != null) {
                    // Only the release of Enter sends and is consumed. The press and all other
                    // keys return false, so the field handles them normally.
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            sendTextMessage();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        v.et_sendmessage.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the field's normal touch handling continue after focus has
                // been requested.
                ChatActivity.this.v.et_sendmessage.requestFocus();
                return false;
            }
        });
        v.et_sendmessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus stores the current text as a draft, or removes the draft when the
                // text is blank.
                if (!hasFocus) {
                    saveDraft();
                }
            }
        });
        v.tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTextMessage();
            }
        });
        // Loads at most 500 stored rows, starting at offset 0.
        loadHistoryMessage(0, 500);
    }


    /**
     * Removes the draft row for this project and peer. The key has the form project_id-uid, for
     * example "12-34", and is quoted with sqlEscapeString before it goes into the where clause.
     */
    private void deleteDraft() {
        String key = supply.project_id + "-" + supply.uid;
        App.getInstance().getFinalDb().deleteByWhere(DraftModel.class,
                "key = " + DatabaseUtils.sqlEscapeString(key));
    }

    /**
     * intervalTime is in milliseconds. -2 reports a recording failure and -1 does nothing. Values
     * under 1200 delete the file and show the too-short hint, which mHandler hides 500 ms later.
     * Anything else becomes a voice message; for example 3500 gives voiceLong 3, since the integer
     * division truncates.
     */
    private void onRecordFinish(String audioPath, long intervalTime) {
        MyLogger.e("录音路径:" + audioPath);
        File file = new File(audioPath);
        MyLogger.e(file.length() + "");
        if (intervalTime == -2) {
            showToast("录音失败，请检查是否有录音权限~");
        } else if (intervalTime != -1) {
            if (intervalTime < 1200) {
                File tooShortFile = new File(audioPath);
                if (tooShortFile.exists()) {
                    tooShortFile.delete();
                }
                v.rcChat_popup.setVisibility(View.VISIBLE);
                voiceTooShortLay.setVisibility(View.VISIBLE);
                voiceRecordingLay.setVisibility(View.GONE);
                voiceCancerLay.setVisibility(View.GONE);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        voiceTooShortLay.setVisibility(View.GONE);
                        v.rcChat_popup.setVisibility(View.GONE);
                    }
                }, 500);
            } else if (audioPath != null) {
                MessageEntity msg = new MessageEntity();
                msg.mod = MsgItemType.MSG_TYPE_VOICE;
                msg.voiceId = newVoiceId();
                msg.voiceLong = (int) (intervalTime / 1000);
                msg.voicePath = audioPath;
                // supply.project_id must hold an integer string, or parseInt throws here.
                msg.project_id = Integer.parseInt(supply.project_id);
                String fromPath = audioPath;
                // The remote name is the voice id plus .amr under the folder from getToPath(2),
                // and voiceUrl joins that name to AppConfig.BaseVoiceUrl.
                String toPath = OssUtil.getToPath(2) + msg.voiceId + ".amr";
                msg.voiceUrl = AppConfig.BaseVoiceUrl + toPath;
                msg.status = Constance.MsgFlag.FLAG_SENDING;
                // The message is shown with sending status before the upload starts.
                // OssUtil.upFile gets mHandler along with the message, and any Message that
                // reaches mHandler rebuilds the list.
                addMsgToSend(msg);
                MyLogger.e("onRecordFinish");
                OssUtil.upFile(toPath, fromPath, mHandler, msg);
            }
        }
    }

    /**
     * Sends the URL's say text once after the screen is set up, marked successful right away.
     * Unlike sendTextMessage, a missing socket connection only shows a toast and nothing is sent
     * or reconnected.
     */
    private void judgeIfSendText() {
        if (url_Say != null && url_Say.length() > 0) {
            String content = url_Say;
            if (content != null && !content.isEmpty()) {
                if (!HttpAgent.hasNetwork(this)) {
                    showToast("当前网络已断开,请连接后重试");
                } else {
                    if (!msgSend.isConnected()) {
                        showToast("当前网络不稳定,请稍后重试");
                    } else {
                        MessageEntity msg = new MessageEntity();
                        msg.content = url_Say;
                        msg.mod = MsgItemType.MSG_TYPE_TEXT;
                        msg.status = Constance.MsgFlag.FLAG_SUCCESS;
                        msg.project_id = Integer.parseInt(supply.project_id);
                        addMsgToSend(msg);
                        msgSend.sendMessage(MsgType.TYPE_SAY, msg);
                    }

                }
            } else {
                showToast("不能发送空信息");
            }
        }
    }

    /**
     * 返回当前时间字符串, 用作语音编号
     */
    private String newVoiceId() {
        // Formats the current time down to seconds, so the id changes only once per second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-ddhhmmss");
        return sdf.format(new Date());
    }


    /**
     * 发送文字消息
     */
    private void sendTextMessage() {
        // Empty input only shows a toast. Whitespace-only text counts as non-empty here, unlike in
        // saveDraft, which trims.
        String content = v.et_sendmessage.getText().toString();
        if (content != null && !content.isEmpty()) {
            if (!HttpAgent.hasNetwork(this)) {
                showToast("当前网络已断开,请连接后重试");
            } else {
                // A dropped socket starts a reconnect, but the message is still built and passed
                // to sendMessage in the same call.
                if (!msgSend.isConnected()) {
                    msgSend.connection(false);
                }
                MessageEntity msg = new MessageEntity();
                msg.content = v.et_sendmessage.getText().toString();
                msg.mod = MsgItemType.MSG_TYPE_TEXT;
                msg.dateline = System.currentTimeMillis();
                msg.time = TimeUtil.timeToString(new Date(msg.dateline));
                // Text messages are marked successful before sendMessage is called; addMsgToSend
                // then clears the input field through refreshListView(false).
                msg.status = Constance.MsgFlag.FLAG_SUCCESS;
                msg.project_id = Integer.parseInt(supply.project_id);
                msg.to_mobile = supply.mobile;
                addMsgToSend(msg);
                msgSend.sendMessage(MsgType.TYPE_SAY, msg);
            }
        } else {
            showToast("不能发送空信息");
        }
    }

    /**
     * 保存草稿
     */
    private void saveDraft() {
        // The text is trimmed, so whitespace-only input deletes the draft instead of saving it.
        // Deleting the old row before saving keeps one draft row per key for this code.
        String content = v.et_sendmessage.getText().toString().trim();
        if (content != null && !content.isEmpty()) {
            String key = supply.project_id + "-" + supply.uid;
            DraftModel draftModel = new DraftModel();
            draftModel.setKey(key);
            draftModel.setWord(content);
            App.getInstance().getFinalDb().deleteByWhere(DraftModel.class,
                    "key = " + DatabaseUtils.sqlEscapeString(key));
            App.getInstance().getFinalDb().save(draftModel);
        } else {
            deleteDraft();
        }

    }

    /**
     * Reads stored messages between this peer and the logged-in user for the project and appends
     * them to the cleared msgList in reverse, so rows returned as c, b, a show as a, b, c. The
     * draft is restored only when the query returns a list, and it fills the field after
     * refreshListView(false) has cleared it.
     */
    private void loadHistoryMessage(int start, int pageSize) {
        List<MessageEntity> chatData = ChatDbManager
                .getInstance()
                .getChatData(
                        Integer.parseInt(supply.project_id),
                        supply.mobile,
                        LoginManager.getLogin().mobile, start, pageSize);
        if (chatData != null) {
            msgList.clear();
            int count = chatData.size();
            for (int i = count - 1; i >= 0; i--) {
                msgList.add(chatData.get(i));
            }
            refreshListView(false);

            List<DraftModel> drafts = App
                    .getInstance()
                    .getFinalDb()
                    .findAllByWhere(
                            DraftModel.class,
                            "key=" + DatabaseUtils.sqlEscapeString(
                                    supply.project_id + "-" + supply.uid));
            if (drafts != null && drafts.size() != 0) {
                v.et_sendmessage.setText(drafts.get(0).getWord());
                v.et_sendmessage.setSelection(drafts.get(0).getWord()
                        .length());

            }
        }
    }

    /**
     * 更新消息为已读
     */
    private void updateMsgRead() {
        // Clears the stored unread record for this project and peer, then reports the change to
        // MsgManager with a new record for the same pair, built with 0 as its fourth argument.
        UnReadDbManager.getInstance().clearUnreadRecord(
                Integer.parseInt(supply.project_id), supply.mobile);
        MsgUnreadRecord msgUnreadRecord = new MsgUnreadRecord(
                LoginManager.getLogin().mobile, supply.mobile, Integer
                .parseInt(supply.project_id), 0, supply.uid);
        MsgManager.getInstance().countChange(1,
                msgUnreadRecord);
    }

    /**
     * setIntent must come first, because initView reads getIntent again and would otherwise
     * rebuild supply from the old extras. The block here handles only the Supplier and url shapes
     * and runs its own self-chat check by mobile, and initView then repeats the whole setup,
     * including the history load.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        //更换发送对象或者带入新消息
        if (intent != null) {
            supply = (Supplier) intent.getSerializableExtra("supplier");
            if (supply != null) {
                if (supply.mobile != null && !supply.mobile.isEmpty()) {
                    mobile = supply.mobile;
                }
                if (supply.friendMobile != null
                        && !supply.friendMobile.isEmpty()) {
                    mobile = supply.friendMobile;
                }
                // When the new Supplier has neither number set, mobile keeps the value from the
                // previous chat and that value is compared.
                if (mobile.equals(mUser.mobile)) {
                    showToast("不能与自己聊天");
                    finish();
                    return;
                }

            } else {
                String url = intent.getExtras().getString("url");
                supply = new Supplier();
                url_HashMap = UrlParser.getMapFromUrl(url);
                supply.mobile = url_HashMap.get("supplierMobile");
                supply.name = url_HashMap.get("title");
                supply.uid = Integer.valueOf(url_HashMap.get("supplierUid"));
                supply.avatar = url_HashMap.get("avatar");
                url_Say = url_HashMap.get("say");
                mobile = supply.mobile;

                if (mobile.equals(mUser.mobile)) {
                    showToast("不能与自己聊天");
                    finish();
                    return;
                }

            }
        } else {
            showToast(getResources().getString(R.string.wrong_data));
            finish();
        }
        initTitle();
        initView();
    }


    /**
     * 在界面上显示待发送数据,并及时显示发送进展
     */
    private void addMsgToSend(MessageEntity msg) {
        // crc is derived from the current time joined with a random number scaled to the range 0
        // to 1000, so each call feeds a different string into getCrc.
        msg.crc = ToolUtil.getCrc(System.currentTimeMillis()
                + "" + 1000 * Math.random());
        msg.from_mobile = LoginManager.getLogin().mobile;
        // to_mobile and to_uid are always taken from supply here, replacing any value the caller
        // set.
        msg.to_mobile = supply.mobile;
        long now = System.currentTimeMillis();
        msg.time = TimeUtil.timeToString(new Date(now));
        msg.dateline = System.currentTimeMillis();
        msgList.add(msg);
        msg.from_uid = mUser.uid;
        msg.to_uid = supply.uid;
        // Non-text messages refresh with true, so the input field keeps its text. Text messages
        // refresh with false, which clears the field after a send.
        if (msg.mod != MsgItemType.MSG_TYPE_TEXT) {
            refreshListView(true);
        } else {
            refreshListView(false);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        msgSend.addChatTag(TAG);
        // Each time the screen becomes visible again, this conversation is marked read.
        updateMsgRead();
    }

    @Override
    protected void onStop() {
        super.onStop();
        msgSend.removeChatTag(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v("dev", "onPause");
        // clearVoiceAnim on the shared Cell also runs from the back key and the left title button.
        Cell.getInstance(this).clearVoiceAnim();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs the same steps as updateMsgRead once more as the screen is destroyed. supply must
        // be set here, because parseInt on project_id runs unconditionally.
        UnReadDbManager.getInstance().clearUnreadRecord(
                Integer.parseInt(supply.project_id), supply.mobile);
        MsgUnreadRecord msgUnreadRecord = new MsgUnreadRecord(
                LoginManager.getLogin().mobile, supply.mobile, Integer
                .parseInt(supply.project_id), 0, supply.uid);
        MsgManager.getInstance().countChange(1,
                msgUnreadRecord);
        // The left title button may already have removed this listener before finishing.
        if (msgSend != null) {
            msgSend.removeBindDataInterface(ChatActivity.this);
        }
        MsgManager.getInstance().updateMsgSendState();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // pos is the clicked row: 0 opens the gallery picker and 1 the camera, and the same values
        // come back as request codes in onActivityResult.
        switch (pos) {
            case TYPE_PICTURE:
                // 选择本地照片
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                intent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, TYPE_PICTURE);
                break;
            case TYPE_CAMERA:
                // 拍照
                String picName = System.currentTimeMillis() + ".jpg";
                MsgManager.getInstance().setPicName(picName);
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                String path = ToolUtil.getDefaultSDPath(ToolUtil.TYPE_CHAT_PIC);
                File pathDir = new File(path);
                if (!pathDir.exists()) {
                    pathDir.mkdirs();
                }
                File file = new File(pathDir, picName);
                captureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(file));
                startActivityForResult(captureIntent, TYPE_CAMERA);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new MessageEntity is created for every result, but only a RESULT_OK result for one of
        // the two request codes fills it and shows it; other results drop it.
        MessageEntity msg = new MessageEntity();
        if (requestCode == TYPE_PICTURE && resultCode == RESULT_OK) {
            addPictureFromLocal(data, msg);
        } else if (requestCode == TYPE_CAMERA && resultCode == RESULT_OK) {
            addPictureFromCamera(data, msg);
        }
    }

    /**
     * 从相册获取图片
     */
    private void addPictureFromLocal(Intent data, MessageEntity msg) {
        if (data == null) {
            showToast("图片获取失败");
        } else {
            // BitmapUtils.getPath turns the content Uri into a file path; a null path ends the
            // method with no message and no toast.
            Uri selectedImage = data.getData();
            String fromPath = BitmapUtils.getPath(this, selectedImage);
            if (fromPath != null) {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int screenWidth = dm.widthPixels;
                int screenHeight = dm.heightPixels;
                // First pass: the picked image is downscaled to screen size and saved at quality
                // 80 under its own name inside the chat picture folder, so the later steps read
                // this copy rather than the original.
                Bitmap screenSizeBmp = BitmapUtils.getImageThumbs(fromPath,
                        screenWidth,
                        screenHeight);
                String fileDir = ToolUtil.getDefaultSDPath(ToolUtil.TYPE_CHAT_PIC);
                // For example "/a/b/photo.jpg" gives "photo.jpg", and a path with no slash is used
                // whole as the file name.
                int index = fromPath.lastIndexOf("/");
                String fileName;
                if (index < 0) {
                    fileName = fromPath;
                } else {
                    fileName = fromPath.substring(index + 1);
                }
                fromPath = fileDir + "/" + fileName;
                fromPath = BitmapUtils.saveBitmap(screenSizeBmp,
                        fromPath,
                        80, false).getPath();

                String fName = System.currentTimeMillis() + ".jpg";
                String dir = ToolUtil.getDefaultSDPath(ToolUtil.TYPE_CHAT_PIC);
                // The context-based getImageThumbs is tried first, with a 150 by 150 fallback. The
                // thumbnail's size becomes the message's picture size, and it is saved at quality
                // 100 as thumb_ plus the new name.
                Bitmap bmp = BitmapUtils.getImageThumbs(this, fromPath);
                if (bmp == null) {
                    bmp = BitmapUtils.getImageThumbs(fromPath,
                            150,
                            150);
                }
                if (bmp != null) {
                    msg.pictureHeight = bmp.getHeight();
                    msg.pictureWidth = bmp.getWidth();
                    BitmapUtils.saveBitmap(bmp,
                            dir + "/thumb_" + fName,
                            100, false).getPath();
                }
                // The remote paths reuse the millisecond name. pictureId is that number divided by
                // 1000, so 5000123.jpg gives 5000.
                String toPath = "chat_pic/" + fName;
                String toThumbPath = "chat_pic/thumb_" + fName;
                msg.pictureId = (int) (Long
                        .parseLong(fName.replace(".jpg", "")) / 1000);
                msg.pictureUrl = "http://images.example/" + toPath;
                msg.pictureThumbUrl = "http://images.example/"
                        + toThumbPath;
                msg.mod = MsgItemType.MSG_TYPE_PICTURE;
                msg.status = 97;
                addMsgToSend(msg);
                // Bitmaps are recycled only after addMsgToSend, once their sizes have been copied
                // into the message.
                BitmapUtils.recycleBitmap(screenSizeBmp);
                BitmapUtils.recycleBitmap(bmp);
            }
        }
    }

    /**
     * 从照相机获取图片
     */
    private void addPictureFromCamera(Intent data, MessageEntity msg) {
        // Relies on the name stored in onItemClick; an empty name and a missing file each end with
        // their own toast.
        String dir = ToolUtil.getDefaultSDPath(ToolUtil.TYPE_CHAT_PIC);
        String picName = MsgManager.getInstance().getPicName();
        if (TextUtils.isEmpty(picName)) {
            showToast("拍照异常,请重新拍照");
        } else {
            File picFile = new File(dir, picName);

            if (!picFile.exists()) {
                showToast("拍照文件丢失,请重新拍照");
            } else {
                String fromPath = picFile.getPath();
                Bitmap bmp = BitmapUtils.getImageThumbs(this, fromPath);
                // Only when the direct thumbnail fails is the photo downscaled to screen size,
                // written back over the original at quality 80, and a 150 by 150 thumbnail taken
                // from that file.
                if (bmp == null) {
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int screenWidth = dm.widthPixels;
                    int screenHeight = dm.heightPixels;
                    Bitmap screenSizeBmp = BitmapUtils.getImageThumbs(
                            fromPath,
                            screenWidth,
                            screenHeight);
                    bmp = BitmapUtils.getImageThumbs(
                            BitmapUtils.saveBitmap(
                                    screenSizeBmp,
                                    fromPath,
                                    80, false).getPath(),
                            150,
                            150);
                    BitmapUtils.recycleBitmap(screenSizeBmp);
                }
                if (bmp != null) {
                    msg.pictureHeight = bmp.getHeight();
                    msg.pictureWidth = bmp.getWidth();
                    BitmapUtils.saveBitmap(bmp, dir + "/thumb_" + picName,
                            100, false).getPath();
                }
                String toPath = "chat_pic/" + picName;
                String toThumbPath = "chat_pic/thumb_"
                        + picName;
                // pictureId is the millisecond file name in seconds, so 5000123.jpg gives 5000;
                // parseLong throws unless the stored name is digits followed by .jpg.
                msg.pictureId = (int) (Long.parseLong(picName.replace(".jpg", "")) / 1000);
                msg.pictureUrl = "http://images.example/" + toPath;
                msg.pictureThumbUrl = "http://images.example/"
                        + toThumbPath;
                msg.mod = MsgItemType.MSG_TYPE_PICTURE;
                msg.status = 97;
                addMsgToSend(msg);
                BitmapUtils.recycleBitmap(bmp);
            }
        }
    }

    /**
     * Builds a new adapter over msgList on every call instead of notifying the old one, then
     * scrolls to the last row. isComing false also clears the input field, so callers pass true
     * when typed text must survive, as for incoming, voice and picture messages.
     */
    private void refreshListView(boolean isComing) {
        adapter = new ChatMessageAdapter(this, msgList, supply.avatar);
        v.chat_listview.setAdapter(adapter);
        if (!isComing) {
            v.et_sendmessage.setText("");
        }
        v.chat_listview.setSelection(adapter.getCount());


    }

    /**
     * 消息线程监听数据传回进度
     */
    private Handler mHandler = new Handler() {
        // Every message, whatever its what value, ends in refreshListView(false), which also
        // clears the input field.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DATA_CHANGED:
                default:
                    refreshListView(false);
                    break;
            }
        }
    };

    /**
     * Only SUPPLY_CHAT_SAY with non-null data is handled. A message is kept when mobile is set,
     * its sender or receiver equals mobile, and its project id matches supply's. from_mobile is
     * always dereferenced in this test, and to_mobile only when the sender does not match.
     */
    @Override
    public void bindData(int type, Object data) {
        if (data != null) {
            switch (type) {
                case Constance.NetworkType.SUPPLY_CHAT_SAY:
                    MessageEntity msg = (MessageEntity) data;
                    if (mobile != null
                            && (msg.from_mobile.equals(mobile) || msg.to_mobile
                            .equals(mobile))
                            && msg.project_id == Integer
                            .parseInt(supply.project_id)) {
                        // Messages without the notification flag are marked read on arrival: only
                        // the FLAG_UNREAD bit is cleared and the row is updated, leaving every
                        // other status bit as it was. Messages with that flag keep their status
                        // unchanged.
                        if ((msg.status & Constance.MsgFlag.FLAG_MSG_FROM_NOTIFICATION) == 0) {
                            msg.status &= ~Constance.MsgFlag.FLAG_UNREAD;
                            FinalDb mFinalDb = ChatDbManager.getInstance()
                                    .getDbUtil();
                            mFinalDb.update(msg);
                        }

                        msgList.add(msg);
                        MyLogger.e("ChatbindData");
                        // Shown with isComing true, so text the user is typing is not wiped by an
                        // incoming message.
                        refreshListView(true);

                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onSuccess(BaseEntry baseEntry) {
        super.onSuccess(baseEntry);
    }

    /**
     * 捕捉按下返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back saves the draft and clears the voice animation, and the superclass then handles the
        // key as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveDraft();
            Cell.getInstance(this).clearVoiceAnim();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 重新发送数据
     */
    public void reSendMessage(MessageEntity msg) {
        // Only voice messages are resent; other kinds are ignored. The stored row matching
        // project_id, to_uid and voiceId is deleted, and the local file is uploaded again under
        // the same remote name, since the path is rebuilt from the same voiceId.
        if (msg.mod == MsgItemType.MSG_TYPE_VOICE) {
            String toPath = OssUtil.getToPath(2) + msg.voiceId + ".amr";
            msg.status = Constance.MsgFlag.FLAG_SENDING;
            String where = "(project_id = " + msg.project_id + ") " + "AND (to_uid="
                    + msg.to_uid + ") " + "AND (voiceId='"
                    + msg.voiceId + "')";
            ChatDbManager.getInstance().getDbUtil()
                    .deleteByWhere(MessageEntity.class, where);
            String fromPath = msg.voicePath;
            OssUtil.upFile(toPath, fromPath, mHandler, msg);
        }
    }

    public void hiddenInputMethod() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard by using the text field's window token, whichever input mode is
        // shown.
        inputMethodManager.hideSoftInputFromWindow(v.et_sendmessage.getWindowToken(), 0);
    }

    /**
     * 从另一个activity进入此聊天界面
     */
    public static void goToCurrentPage(Context ctx, Bundle bundle) {
        // The bundle is copied as is; initView expects either a Supplier under supplier, a url, or
        // the loose keys project_name, project_id, mob, ava and uid.
        Intent intent = new Intent(ctx, ChatActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        ctx.startActivity(intent);
    }


    /**
     * Blank urls, as judged by Tools.isNull, only show a toast and start nothing. Otherwise, with
     * no Supplier extra, the url and project_name extras lead initView into its url branch.
     */
    public static void goToPageFromUrl(final Context ctx, String url, String project_name) {
        Intent intent = new Intent(ctx, ChatActivity.class);
        if (Tools.isNull(url)) {
            Toast.makeText(ctx, "聊天地址出错~", Toast.LENGTH_SHORT).show();
        } else {
            intent.putExtra("project_name", project_name);
            intent.putExtra("url", url);
            ctx.startActivity(intent);
        }

    }

    /**
     * Builds the same intent as goToCurrentPage without starting it. This static method takes
     * arguments, so it does not replace Activity.getIntent().
     */
    public static Intent getIntent(Context ctx, Bundle bundle) {
        Intent intent = new Intent(ctx, ChatActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }


    class Views {
        ListView chat_listview;
        RecordButton speech_btn_mic;
        EditText et_sendmessage;
        ImageView chat_input_switch;
        TextView tv_submit;
        LinearLayout rcChat_popup;
    }

}
