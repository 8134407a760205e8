/*
 * Binds funding projects to list rows that show a type badge, name, amounts, supporter count,
 * progress bar with percentage, cover image and one labelled date. The from value fixed at
 * construction decides which date and label appear. Taps on the row or the details button open the
 * project detail page by id.
 */
package com.garnovo.yqp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.garnovo.yqp.R;
import com.garnovo.yqp.model.ProjectModel;
import com.garnovo.yqp.modules.details.ProjectDetailAc;
import com.garnovo.yqp.utils.CustomAdapter.CommonAdapter;
import com.garnovo.yqp.utils.CustomAdapter.ViewHolder;
import com.garnovo.yqp.utils.ImageLoaderUtil;
import com.garnovo.yqp.utils.Tools;

import java.util.List;

public class LaunchWithProgressAdapter extends CommonAdapter<ProjectModel.ListEntity> {

    private Context context;
    private List<ProjectModel.ListEntity> datas;
    /**
     * Chooses the date shown in convert. The three-argument constructor leaves it at 0, which
     * falls to the default case.
     */
    private int from = 0;

    /**
     * These can serve as case labels because they are final with constant initializers; dropping
     * final would stop the switch from compiling.
     */
    private final int fromWait = 2;
    private final int fromAudit = 3;
    private final int fromOver = 4;

    public LaunchWithProgressAdapter(Context context, List<ProjectModel.ListEntity> datas, int layoutId) {
        super(context, datas, layoutId);
        this.context = context;
    }

    public LaunchWithProgressAdapter(Context context, List<ProjectModel.ListEntity> datas, int layoutId, int from) {
        super(context, datas, layoutId);
        this.context = context;
        this.from = from;
    }

    @Override
    public void convert(ViewHolder holder, final ProjectModel.ListEntity listEntity) {

        // A type matching neither resource string leaves the badge background unchanged.
        if (mContext.getString(R.string.moju).equals(listEntity.getProject_type())) {
            holder.setBackgroundRes(R.id.tv_project_type, R.mipmap.icon_type);
        } else if (mContext.getString(R.string.jicai).equals(listEntity.getProject_type())) {
            holder.setBackgroundRes(R.id.tv_project_type, R.mipmap.icon_jicai_shu);
        }

        holder.setText(R.id.tv_project_type, listEntity.getProject_type());
        holder.setText(R.id.tv_project_name, listEntity.getProject_name());
        holder.setText(R.id.tv_financing, listEntity.getFinancing());
        // A null or empty support value shows as 0人; otherwise 人 is appended, e.g. 12 becomes 12人.
        if (listEntity.getSupport() != null && !"".equals(listEntity.getSupport())) {
            holder.setText(R.id.tv_support, listEntity.getSupport() + "人");
        } else {
            holder.setText(R.id.tv_support, "0人");
        }
        holder.setText(R.id.tv_finance, listEntity.getFinance());
        // Ratio is treated as a fraction: it is scaled by 100 and cast to int for a bar whose max
        // is 100, e.g. 0.456 gives 45.
        holder.setProgress(R.id.pb_progress, (int) (listEntity.getRatio() * 100), 100);

        // The label passes the unscaled-to-int percentage through Tools.translateNum, while the
        // bar above uses the truncated int.
        holder.setText(R.id.tv_ratio, Tools.translateNum(listEntity.getRatio() * 100) + "%");

        // fromWait shows the online date, fromAudit the start date and fromOver the end date, each
        // with its own label.
        switch (from) {
            case fromWait:
                holder.setText(R.id.tv_time, "上线日期:");
                holder.setText(R.id.tv_up_time, listEntity.getUp_line());
                break;

            case fromAudit:
                holder.setText(R.id.tv_time, "发起日期:");
                holder.setText(R.id.tv_up_time, listEntity.getStart_time());
                break;

            case fromOver:
                holder.setText(R.id.tv_time, "结束日期:");
                holder.setText(R.id.tv_up_time, listEntity.getEnd_time());
                break;

            // The default case sets only the date value, so tv_time keeps whatever text it already
            // has.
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

    }


}
