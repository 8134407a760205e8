/*
 * Lets the user edit a list of schemes in place: each row's price and summary EditTexts write
 * straight into the SchemeBean they show, through watchers attached once per Holder, so the list
 * passed in is itself the edited result. Choosing a picture is a round trip: a tap records the row
 * in picPos and messages the handler, and the caller later hands the uploaded URL to notifyPic,
 * which stores it on that row.
 */
package com.garnovo.yqp.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnovo.yqp.R;
import com.garnovo.yqp.model.ProjectDetailModel;
import com.garnovo.yqp.utils.ImageLoaderUtil;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Editable scheme (套餐) rows of SchemeModifyActivity: price, picture and summary. A picture tap
 * sends Message{what = row, obj = bean} to the handler; the uploaded URL comes back via notifyPic.
 */
public class SchemeModifyAdapter extends BaseAdapter {

    private List<ProjectDetailModel.SchemeBean> schemes;
    private Context mContext;
    private Handler mHandler;
    /** The row that last asked for a picture. */
    private int picPos = -1;

    public SchemeModifyAdapter(List<ProjectDetailModel.SchemeBean> schemes, Context mContext, Handler mHandler) {
        this.schemes = schemes;
        this.mContext = mContext;
        this.mHandler = mHandler;
    }

    /**
     * Appends an empty bean; getView shows its price 0 as an empty field and its missing picture
     * with the hint.
     */
    public void addScheme() {
        schemes.add(new ProjectDetailModel.SchemeBean());
        notifyDataSetChanged();
    }

    public void notifyPic(String url) {
        // The bounds check covers picPos still at -1 (no tap yet) and a row index that is no
        // longer in the list.
        if (picPos >= 0 && picPos < schemes.size()) {
            schemes.get(picPos).setPic(url);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return schemes.size();
    }

    @Override
    public Object getItem(int position) {
        return schemes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        // A new Holder attaches its watchers once; a recycled view reuses them, which is why
        // holder.bean decides where the edits go.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_scheme_modify, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final ProjectDetailModel.SchemeBean bean = schemes.get(position);
        // The watchers write into holder.bean, so it is unset while the texts are refilled.
        holder.bean = null;
        holder.tv_scheme_index.setText("套餐" + (position + 1));
        // A price of 0 shows as empty so the hint stays visible; otherwise at most two decimals,
        // e.g. 12.5 shows 12.5 and 10.0 shows 10.
        holder.et_price.setText(bean.getPrice() == 0f ? "" : new DecimalFormat("0.##").format(bean.getPrice()));
        holder.et_summary.setText(bean.getSummary());
        // From here on, edits in this view go to the bean at this position; a recycled view no
        // longer writes to the bean it showed before.
        holder.bean = bean;
        boolean noPic = bean.getPic() == null || "".equals(bean.getPic());
        holder.tv_pic_hint.setVisibility(noPic ? View.VISIBLE : View.GONE);
        ImageLoaderUtil.displayImage(bean.getPic(), holder.iv_pic);
        holder.iv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded so notifyPic knows which row receives the URL; a later tap on another
                // row replaces it.
                picPos = position;
                Message msg = Message.obtain();
                msg.what = position;
                msg.obj = bean;
                mHandler.sendMessage(msg);
            }
        });
        return convertView;
    }

    private class Holder {
        TextView tv_scheme_index;
        EditText et_price;
        EditText et_summary;
        ImageView iv_pic;
        TextView tv_pic_hint;
        ProjectDetailModel.SchemeBean bean;

        Holder(View view) {
            tv_scheme_index = (TextView) view.findViewById(R.id.tv_scheme_index);
            et_price = (EditText) view.findViewById(R.id.et_price);
            et_summary = (EditText) view.findViewById(R.id.et_summary);
            iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
            tv_pic_hint = (TextView) view.findViewById(R.id.tv_pic_hint);
            // Any text that is not a float, such as an empty field, stores price 0, which getView
            // shows again as empty.
            et_price.addTextChangedListener(new Watcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (bean != null) {
                        try {
                            bean.setPrice(Float.parseFloat(s.toString()));
                        } catch (NumberFormatException e) {
                            bean.setPrice(0f);
                        }
                    }
                }
            });
            et_summary.addTextChangedListener(new Watcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (bean != null) {
                        bean.setSummary(s.toString());
                    }
                }
            });
        }
    }

    /**
     * Empty before and on callbacks, so the two watchers only have to implement afterTextChanged.
     */
    private abstract static class Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int count, int after) {
        }
    }
}
