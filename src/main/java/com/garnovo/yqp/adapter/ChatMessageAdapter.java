/*
 * Feeds chat messages to a list view, deciding per message whether a time row appears and
 * collecting picture URLs of messages whose mod is 2. The constructor does both in one pass and
 * hands the URL list to the Cell singleton. getView then asks that same Cell to build each row
 * from the message, its precomputed flag and the avatar.
 */
package com.garnovo.yqp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnovo.yqp.modules.chat.chat.Cell;
import com.garnovo.yqp.modules.chat.chat.MessageEntity;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {

    public Context context;
    private List<MessageEntity> list;
    /**
     * Holds one flag per message at the same index as list, and is filled only in the constructor.
     */
    private List<Boolean> isShowDateList;
    private String avatar;
    /**
     * 判断显示时间的间隔
     */
    private static final long INTERVAL = 3 * 60 * 1000;
    private ArrayList<String> imgUrlList = new ArrayList<String>();

    public ChatMessageAdapter(Context context, List<MessageEntity> list, String avatar) {
        this.context = context;
        this.list = list;
        this.avatar = avatar;
        isShowDateList = new ArrayList<Boolean>();
        if (null != list && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                MessageEntity message = list.get(i);
                // The first message always shows its time, since it has nothing to compare with.
                if (i == 0) {
                    isShowDateList.add(true);
                } else {
                    // 两条消息的显示时间间隔大于指定的间隔，就显示时间一栏
                    MessageEntity lastMessage = list.get(i - 1);
                    long curTime = message.dateline;
                    long lastTime = lastMessage.dateline;
                    // Datelines are subtracted and compared with INTERVAL directly, so they must
                    // be in milliseconds. For example, 1000000 then 1200000 gives 200000 > 180000,
                    // so the time shows.
                    if (curTime - lastTime > INTERVAL) {
                        isShowDateList.add(true);
                    } else {
                        isShowDateList.add(false);
                    }
                }
                if (message.mod == 2) {
                    imgUrlList.add(message.pictureUrl);
                }
            }
        }
        // Runs even for a null or empty list, in which case Cell gets an empty URL list.
        Cell.getInstance(context).setImgUrlList(imgUrlList);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int index, View view, ViewGroup group) {
        MessageEntity entity = list.get(index);
        // 是否显示时间
        boolean isShowTime = isShowDateList.get(index);
        return Cell.getInstance(context).bindItemView(entity, isShowTime, avatar);
    }

    public class ViewHolder {

        public TextView dateLine;

        public TextView content;

    }
}
