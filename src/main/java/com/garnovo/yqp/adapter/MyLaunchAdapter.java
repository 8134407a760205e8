package com.garnovo.yqp.adapter;

import android.content.Context;
import android.view.View;

import com.garnovo.yqp.R;
import com.garnovo.yqp.model.ProjectModel;
import com.garnovo.yqp.modules.details.MyInvestmentAc;
import com.garnovo.yqp.utils.CustomAdapter.ViewHolder;

import java.util.List;

/**
 * Rows of the projects I launched: the MyFavAdapter row plus 参与投资详情 (who invested).
 */
public class MyLaunchAdapter extends MyFavAdapter {

    public MyLaunchAdapter(Context context, List<ProjectModel.ListEntity> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, final ProjectModel.ListEntity listEntity) {
        super.convert(holder, listEntity);
        // The listener captures this call's entity, so after a row is recycled and rebound the
        // button opens MyInvestmentAc with the id of the project now shown.
        holder.setOnClickListener(R.id.tv_investment, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyInvestmentAc.gotoPager(mContext, listEntity.getId());
            }
        });
    }
}
