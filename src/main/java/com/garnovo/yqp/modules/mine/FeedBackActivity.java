/*
 * Shows a feedback thread and lets the user send new feedback. initView turns off both pull
 * gestures, wires the send button and asks the server for past feedback. Sent text is appended at
 * once to the list held in entry.model and also posted to the server. When the history reply
 * arrives, onSuccess puts the server's items first and any items already sent after them.
 * entry.model's list is the one list the screen draws from, and reloadList rebuilds the adapter
 * over it each time it changes.
 */
package com.garnovo.yqp.modules.mine;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.garnovo.yqp.R;
import com.garnovo.yqp.base.BaseAc;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.http.HttpRes;
import com.garnovo.yqp.model.Entry.FeedBackEntry;
import com.garnovo.yqp.model.FeedBackModel;
import com.garnovo.yqp.utils.CustomAdapter.CommonAdapter;
import com.garnovo.yqp.utils.CustomAdapter.ViewHolder;
import com.garnovo.yqp.utils.TimeUtil;
import com.garnovo.yqp.utils.Tools;
import com.garnovo.yqp.view.refresh.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@InjectLayer(parent = R.id.rl_ba_body, value = R.layout.activity_feed_back)
public class FeedBackActivity extends BaseAc {

    @InjectView
    EditText editText;
    @InjectView
    Button send;
    @InjectView
    XListView lv_feedBack;

    /**
     * Holds the displayed thread across the local send path and the server reply; its model list
     * starts out null until one of them fills it.
     */
    private FeedBackEntry entry = new FeedBackEntry();

    @Override
    public void initView() {
        setTitle("意见反馈");
        lv_feedBack.setPullRefreshEnable(false);
        lv_feedBack.setPullLoadEnable(false);
        //点击发送按钮
        send.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an exactly empty text is refused; text made only of spaces is still sent.
                if ("".equals(editText.getText().toString())) {
                    showToast("请输入内容！");
                } else {
                    FeedBackModel.ListBean bean = new FeedBackModel.ListBean();
                    // The timestamp is the device's current time, formatted by TimeUtil, not a
                    // time from the server.
                    bean.setDateline(TimeUtil.dayToString(new Date(System.currentTimeMillis())));
                    bean.setContents(editText.getText().toString());
                    // The list may still be null if the user sends before the history reply has
                    // filled it.
                    if (entry.model.getList() == null) {
                        List<FeedBackModel.ListBean> listEntities = new ArrayList<>();
                        entry.model.setList(listEntities);
                    }
                    entry.model.getList().add(bean);
                    // The new item is shown before the server request is even made, so the view
                    // does not wait on the network.
                    reloadList(entry.model.getList());
                    sendToServer(editText.getText().toString());
                    // Clearing the field and forcing the keyboard back up lets the user keep
                    // typing another message.
                    editText.setText("");
                    editText.requestFocus();
                    showInput();
                }
            }
        });
        loadData();
    }

    /**
     * Hides the keyboard before the screen closes so it does not stay up over the previous screen.
     */
    @Override
    public void onLeft() {
        Tools.hideKeyboard(mContext);
        finish();
    }

    private void showInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open even though it was not opened by a tap on the field.
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    private void loadData() {
        HashMap<String, String> hashMap = new HashMap<>();
        // The history request sends no parameters.
        ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_FEEDBACK), hashMap, HttpRes.REQUEST_CODE_FEEDBACK);
    }

    private void sendToServer(String contents) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("contents", contents);
        // Only the text is sent; the date shown locally is not part of the request.
        ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_FEEDBACK_ADD), hashMap, HttpRes.REQUEST_CODE_FEEDBACK_ADD);
    }

    @Override
    public void onSuccess(BaseEntry baseEntry) {
        super.onSuccess(baseEntry);
        if (baseEntry != null) {
            if (baseEntry.status) {
                // Only the history reply changes the list; the reply to an added item only goes
                // through super.onSuccess.
                if (baseEntry.key == HttpRes.REQUEST_CODE_FEEDBACK) {
                    FeedBackEntry e = (FeedBackEntry) baseEntry;
                    List<FeedBackModel.ListBean> listEntities = e.model.getList();
                    if (entry.model.getList() != null) {
                        // Items sent before this reply came back go after the server's items, e.g.
                        // 3 from the server plus 1 sent locally gives 4 with the local one last.
                        listEntities.addAll(entry.model.getList());
                    }
                    entry.model.setList(listEntities);
                    reloadList(listEntities);
                }
            } else {
                showToast(mResources.getString(R.string.wrong_data));
            }
        }
    }

    private void reloadList(List<FeedBackModel.ListBean> list) {
        lv_feedBack.setAdapter(new CommonAdapter<FeedBackModel.ListBean>(mContext, list, R.layout.item_feedback) {
            @Override
            public void convert(ViewHolder holder, FeedBackModel.ListBean listEntity) {
                holder.setText(R.id.feedback_time_tv, listEntity.getDateline());
                holder.setText(R.id.feedback_text_tv, listEntity.getContents());
            }
        });
        // Scrolls to the last row; both callers pass entry.model's own list, so its size matches
        // the adapter's.
        lv_feedBack.setSelection(entry.model.getList().size() - 1);
    }
}
