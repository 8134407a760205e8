package com.garnovo.yqp.adapter;

import android.content.Context;
import android.view.View;

import com.garnovo.yqp.R;
import com.garnovo.yqp.model.ProjectModel;
import com.garnovo.yqp.modules.details.MyJoinInvestmentAc;
import com.garnovo.yqp.utils.CustomAdapter.ViewHolder;

import java.util.List;

/**
 * Rows of the projects I joined: the MyFavAdapter row plus 我的投资额 (my payments).
 */
public class MyJoinAdapter extends MyFavAdapter {

    // The only caller (MyJoinAc) passes from = 1; no row depends on it.
    public MyJoinAdapter(Context context, List<ProjectModel.ListEntity> datas, int layoutId, int from) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, final ProjectModel.ListEntity listEntity) {
        super.convert(holder, listEntity);
        holder.setOnClickListener(R.id.tv_investment, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyJoinInvestmentAc.gotoPager(mContext, listEntity.getId());
            }
        });
    }
}
