package com.garnovo.yqp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnovo.yqp.R;
import com.garnovo.yqp.utils.ImageLoaderUtil;

import java.util.List;

public class HorizontalLvImageAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<String> list;
    private Context mContext;

    public HorizontalLvImageAdapter(Context context, List<String> list) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // The reference is stored, not copied, so edits made here also change the caller's list.
        this.list = list;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holder;
        // Holder pattern: the layout is inflated and the three image views looked up only when no
        // recycled view is given, then the holder is kept in the view's tag.
        if (convertView == null) {
            holder = new HolderView();
            convertView = mInflater.inflate(R.layout.item_project_pic, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.post_pic_item_img);
            holder.errorIv = (ImageView) convertView.findViewById(R.id.post_pic_item_error);
            holder.delIv = (ImageView) convertView.findViewById(R.id.post_pic_item_del);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }

        if (list.get(position).startsWith("http://") || list.get(position).startsWith("https://")) {
            ImageLoaderUtil.displayImage(list.get(position), holder.icon);
        } else {
            ImageLoaderUtil.displayImage("file://" + list.get(position), holder.icon);
        }
        // Set on every bind, so the error icon stays hidden whether the row is new or recycled.
        holder.errorIv.setVisibility(View.GONE);
        holder.delIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes from the shared list by the position this row was bound with, then
                // redraws the strip.
                list.remove(position);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    public void addDatas(List<String> datas) {
        list.addAll(datas);
        this.notifyDataSetChanged();
    }

    public void addData(String data) {
        list.add(data);
        this.notifyDataSetChanged();
    }

    /**
     * Takes a raw List, so its elements are not type-checked here, although getView calls String
     * methods on them; the reference replaces the old one without copying.
     */
    public void setData(List datas) {
        this.list = datas;
        notifyDataSetInvalidated();
    }

    class HolderView {
        ImageView icon, errorIv, delIv;
        TextView tv;
    }
}
