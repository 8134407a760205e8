/*
 * Binds project entries, shown with their not-pass reason, to list rows through CommonAdapter's
 * convert callback. Each row gets a type badge, name, financing, reason and cover, plus four click
 * targets keyed by the project id. The row and the details button open the project detail page,
 * the cell button opens the launch page, and the scheme button opens scheme editing.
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

import java.util.List;

public class LaunchOnPassAdapter extends CommonAdapter<ProjectModel.ListEntity> {

    private Context context;
    private List<ProjectModel.ListEntity> datas;

    /**
     * The list goes to CommonAdapter, whose mDatas is what addData appends to.
     */
    public LaunchOnPassAdapter(Context context, List<ProjectModel.ListEntity> datas, int layoutId) {
        super(context, datas, layoutId);
        this.context = context;
    }

    @Override
    public void addData(List<ProjectModel.ListEntity> datas) {
        // Appends element by element and notifies, so new rows appear after the existing ones.
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public void convert(ViewHolder holder, final ProjectModel.ListEntity listEntity) {

        // The type text is compared with two string resources; a type matching neither leaves the
        // badge background unchanged.
        if (mContext.getString(R.string.moju).equals(listEntity.getProject_type())) {
            holder.setBackgroundRes(R.id.tv_project_type, R.mipmap.icon_type);
        } else if (mContext.getString(R.string.jicai).equals(listEntity.getProject_type())) {
            holder.setBackgroundRes(R.id.tv_project_type, R.mipmap.icon_jicai_shu);
        }

        holder.setOnClickListener(R.id.rl_item_content, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProjectDetailAc.gotoPage(context, listEntity.getId());
            }
        });

        holder.setText(R.id.tv_project_type, listEntity.getProject_type());
        holder.setText(R.id.tv_project_name, listEntity.getProject_name());
        holder.setText(R.id.tv_financing, listEntity.getFinancing());

        // Shown as given, with no check for null or empty reasons.
        holder.setText(R.id.tv_not_pass_reason, listEntity.getNot_pass_reason());

        //封面
        ImageLoaderUtil.displayImage(listEntity.getCover(), (ImageView) holder.getView(R.id.iv_project));

        holder.setOnClickListener(R.id.tv_cell, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mContext from CommonAdapter and the local context field both come from the
                // constructor's context argument.
                LaunchProjectAc.gotoPager(mContext, listEntity.getId());
            }
        });

        holder.setOnClickListener(R.id.tv_details, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProjectDetailAc.gotoPage(context, listEntity.getId());
            }
        });

        holder.setOnClickListener(R.id.tv_scheme, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens scheme editing for this project with false and null passed straight
                // through.
                SchemeModifyActivity.gotoPage(mContext, listEntity.getId(), false, null);
            }
        });

    }
}
