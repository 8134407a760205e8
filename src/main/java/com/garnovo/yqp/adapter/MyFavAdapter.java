package com.garnovo.yqp.adapter;

import android.content.Context;

import com.garnovo.yqp.R;
import com.garnovo.yqp.config.StatusManager;
import com.garnovo.yqp.http.HttpRes;
import com.garnovo.yqp.model.ProjectModel;
import com.garnovo.yqp.utils.CustomAdapter.ViewHolder;

import java.util.List;

/**
 * Rows of my favourite projects: the LaunchWithProgressAdapter row plus the status, and a date
 * picked by that status. Also the base row of MyLaunchAdapter and MyJoinAdapter.
 */
public class MyFavAdapter extends LaunchWithProgressAdapter {

    public MyFavAdapter(Context context, List<ProjectModel.ListEntity> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, final ProjectModel.ListEntity listEntity) {
        super.convert(holder, listEntity);
        holder.setText(R.id.tv_status, StatusManager.getStatus(listEntity.getStatus()));

        // 排期中 shows the online date, 待审核 the launch date, any other status the end date.
        switch (listEntity.getStatus()) {
            case HttpRes.TYPE_SCHEDULING:
                holder.setText(R.id.tv_time, "上线日期:");
                holder.setText(R.id.tv_up_time, listEntity.getUp_line());
                break;
            case HttpRes.TYPE_TO_AUDIT:
                holder.setText(R.id.tv_time, "发起日期:");
                holder.setText(R.id.tv_up_time, listEntity.getStart_time());
                break;
            default:
                holder.setText(R.id.tv_time, "结束日期:");
                holder.setText(R.id.tv_up_time, listEntity.getEnd_time());
        }
    }
}
