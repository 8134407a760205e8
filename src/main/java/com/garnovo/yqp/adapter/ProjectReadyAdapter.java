package com.garnovo.yqp.adapter;

import android.content.Context;
import android.os.Handler;

import com.garnovo.yqp.R;
import com.garnovo.yqp.model.ProjectModel;
import com.garnovo.yqp.utils.CustomAdapter.ViewHolder;

import java.util.List;

/**
 * Rows of projects about to go online (排期中): type badge, favourite toggle, target, days, online
 * date and a picture pager. Favourite changes go to mHandler. Only the row's body differs from
 * ProjectWithProgressAdapter.
 */
public class ProjectReadyAdapter extends ProjectWithProgressAdapter {

    public ProjectReadyAdapter(Context context, List<ProjectModel.ListEntity> datas, int layoutId, Handler mHandler) {
        super(context, datas, layoutId, mHandler);
    }

    @Override
    protected void convertBody(ViewHolder holder, ProjectModel.ListEntity listEntity) {
        holder.setText(R.id.tv_financing, listEntity.getFinancing());
        holder.setText(R.id.tv_total_day, listEntity.getTotal_day());
        holder.setText(R.id.tv_up_time, listEntity.getUp_line());
        holder.setText(R.id.tv_on_line, listEntity.getOn_line());
    }
}
