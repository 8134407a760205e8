package com.garnovo.yqp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.garnovo.yqp.R;
import com.garnovo.yqp.config.StatusManager;
import com.garnovo.yqp.model.ProjectModel;
import com.garnovo.yqp.modules.details.ProjectDetailAc;
import com.garnovo.yqp.utils.CustomAdapter.CommonAdapter;
import com.garnovo.yqp.utils.CustomAdapter.ViewHolder;
import com.garnovo.yqp.utils.ImageLoaderUtil;
import com.garnovo.yqp.utils.Tools;

import java.util.List;

/**
 * Rows of my favourite projects: cover, type badge, status, numbers, progress and a date. Also the
 * base row of MyLaunchAdapter and MyJoinAdapter.
 */
public class MyFavAdapter extends CommonAdapter<ProjectModel.ListEntity> {

    public MyFavAdapter(Context context, List<ProjectModel.ListEntity> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, final ProjectModel.ListEntity listEntity) {

        if (mContext.getString(R.string.moju).equals(listEntity.getProject_type())) {
            holder.setBackgroundRes(R.id.tv_project_type, R.mipmap.icon_type);
        } else if (mContext.getString(R.string.jicai).equals(listEntity.getProject_type())) {
            holder.setBackgroundRes(R.id.tv_project_type, R.mipmap.icon_jicai_shu);
        }
        holder.setText(R.id.tv_project_type, listEntity.getProject_type());
        holder.setText(R.id.tv_project_name, listEntity.getProject_name());
        holder.setText(R.id.tv_status, StatusManager.getStatus(listEntity.getStatus()));
        holder.setText(R.id.tv_financing, listEntity.getFinancing());
        if (listEntity.getSupport() != null && !"".equals(listEntity.getSupport())) {
            holder.setText(R.id.tv_support, listEntity.getSupport() + "人");
        } else {
            holder.setText(R.id.tv_support, "0人");
        }
        holder.setText(R.id.tv_finance, listEntity.getFinance());
        holder.setProgress(R.id.pb_progress, (int) (listEntity.getRatio() * 100), 100);
        holder.setText(R.id.tv_ratio, Tools.translateNum(listEntity.getRatio() * 100) + "%");

        // 排期中 shows the online date, 待审核 the launch date, any other status the end date.
        switch (listEntity.getStatus()) {
            case 4:
                holder.setText(R.id.tv_time, "上线日期:");
                holder.setText(R.id.tv_up_time, listEntity.getUp_line());
                break;
            case 16:
                holder.setText(R.id.tv_time, "发起日期:");
                holder.setText(R.id.tv_up_time, listEntity.getStart_time());
                break;
            default:
                holder.setText(R.id.tv_time, "结束日期:");
                holder.setText(R.id.tv_up_time, listEntity.getEnd_time());
        }

        //封面
        ImageLoaderUtil.displayImage(listEntity.getCover(), (ImageView) holder.getView(R.id.iv_project));

        View.OnClickListener toDetail = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProjectDetailAc.gotoPage(mContext, listEntity.getId());
            }
        };
        holder.setOnClickListener(R.id.rl_item_content, toDetail);
        holder.setOnClickListener(R.id.tv_details, toDetail);
    }
}
