/*
 * Binds funding projects to list rows showing type badge, name, amounts, supporter count, progress
 * bar, percentage, cover and one date. A from value equal to fromAudit shows the labelled start
 * date; any other value shows the end date. The row and details button open the project detail
 * page, the cell button the launch page and the scheme button scheme editing, all for the
 * project's id.
 */
package com.garnovo.yqp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.garnovo.yqp.R;
import com.garnovo.yqp.model.ProjectModel;
import com.garnovo.yqp.modules.details.ProjectDetailAc;
import com.garnovo.yqp.modules.launch.LaunchProjectAc;
import com.garnovo.yqp.modules.launch.SchemeModifyActivity;
import com.garnovo.yqp.utils.CustomAdapter.CommonAdapter;
import com.garnovo.yqp.utils.CustomAdapter.ViewHolder;
import com.garnovo.yqp.utils.ImageLoaderUtil;
import com.garnovo.yqp.utils.Tools;

import java.util.List;

public class LaunchWithProgressAuditAdapter extends CommonAdapter<ProjectModel.ListEntity> {

    private Context context;
    private List<ProjectModel.ListEntity> datas;
    /**
     * Set only by the four-argument constructor; the three-argument one leaves it at 0.
     */
    private int from = 0;

    /**
     * Only fromAudit is matched in convert, so every other from value, including the default 0,
     * shows the end date.
     */
    private final int fromWait = 2;
    private final int fromAudit = 3;
    private final int fromOver = 4;

    public LaunchWithProgressAuditAdapter(Context context, List<ProjectModel.ListEntity> datas, int layoutId) {
        super(context, datas, layoutId);
        this.context = context;
    }

    public LaunchWithProgressAuditAdapter(Context context, List<ProjectModel.ListEntity> datas, int layoutId, int from) {
        super(context, datas, layoutId);
        this.context = context;
        this.from = from;
    }

    @Override
    public void convert(ViewHolder holder, final ProjectModel.ListEntity listEntity) {

        // The project type is compared with two string resources to pick the badge; any other type
        // leaves the background unchanged.
        if (mContext.getString(R.string.moju).equals(listEntity.getProject_type())) {
            holder.setBackgroundRes(R.id.tv_project_type, R.mipmap.icon_type);
        } else if (mContext.getString(R.string.jicai).equals(listEntity.getProject_type())) {
            holder.setBackgroundRes(R.id.tv_project_type, R.mipmap.icon_jicai_shu);
        }

        holder.setText(R.id.tv_project_type, listEntity.getProject_type());
        holder.setText(R.id.tv_project_name, listEntity.getProject_name());
        holder.setText(R.id.tv_financing, listEntity.getFinancing());
        // A null or empty support value shows 0人, and a value such as 7 shows 7人.
        if (listEntity.getSupport() != null && !"".equals(listEntity.getSupport())) {
            holder.setText(R.id.tv_support, listEntity.getSupport() + "人");
        } else {
            holder.setText(R.id.tv_support, "0人");
        }
        holder.setText(R.id.tv_finance, listEntity.getFinance());
        // Ratio is scaled by 100 and truncated for a bar with max 100, e.g. 0.789 fills 78.
        holder.setProgress(R.id.pb_progress, (int) (listEntity.getRatio() * 100), 100);

        // The text uses the full scaled ratio through Tools.translateNum rather than the truncated
        // bar value.
        holder.setText(R.id.tv_ratio, Tools.translateNum(listEntity.getRatio() * 100) + "%");

        switch (from) {
            case fromAudit:
                holder.setText(R.id.tv_time, "发起日期:");
                holder.setText(R.id.tv_up_time, listEntity.getStart_time());
                break;
            // Unlike the audit case, the default case leaves tv_time as it was and sets only the
            // date value.
            default:
                holder.setText(R.id.tv_up_time, listEntity.getEnd_time());
        }

        holder.setOnClickListener(R.id.rl_item_content, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProjectDetailAc.gotoPage(context, listEntity.getId());
            }
        });

        //封面
        ImageLoaderUtil.displayImage(listEntity.getCover(), (ImageView) holder.getView(R.id.iv_project));

        holder.setOnClickListener(R.id.tv_details, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProjectDetailAc.gotoPage(context, listEntity.getId());
            }
        });

        // Opens the launch page for this project id; the scheme button below opens scheme editing
        // with false and null passed through.
        holder.setOnClickListener(R.id.tv_cell, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LaunchProjectAc.gotoPager(mContext, listEntity.getId());
            }
        });

        holder.setOnClickListener(R.id.tv_scheme, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SchemeModifyActivity.gotoPage(mContext, listEntity.getId(), false, null);
            }
        });

    }


}
