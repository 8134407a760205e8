package com.garnovo.yqp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.garnovo.yqp.R;
import com.garnovo.yqp.model.ProjectDetailModel;
import com.garnovo.yqp.utils.CustomAdapter.CommonAdapter;
import com.garnovo.yqp.utils.CustomAdapter.ViewHolder;
import com.garnovo.yqp.utils.ImageLoaderUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The scheme (套餐) list of the project detail: picture, price and summary; a tap chooses one
 * scheme (a second tap on it clears the choice).
 */
public class ProjectDetailAdapter extends CommonAdapter<ProjectDetailModel.SchemeBean> {

    /** All schemes of the project. */
    public List<ProjectDetailModel.SchemeBean> schemeBeans;
    /** The chosen scheme, at index 0; empty when none is chosen. */
    public List<ProjectDetailModel.SchemeBean> check = new ArrayList<>();

    public ProjectDetailAdapter(Context context, List<ProjectDetailModel.SchemeBean> schemeBeans) {
        super(context, schemeBeans, R.layout.item_project_scheme);
        this.schemeBeans = schemeBeans;
    }

    @Override
    public void convert(ViewHolder holder, final ProjectDetailModel.SchemeBean bean) {
        holder.setText(R.id.tv_scheme_price, "¥" + new DecimalFormat("0.##").format(bean.getPrice()));
        holder.setText(R.id.tv_scheme_summary, bean.getSummary());
        ImageLoaderUtil.displayImage(bean.getPic(), (ImageView) holder.getView(R.id.iv_scheme_pic));
        ((CheckBox) holder.getView(R.id.cb_scheme)).setChecked(check.contains(bean));
        holder.setOnClickListener(R.id.ll_scheme_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean wasChecked = check.contains(bean);
                check.clear();
                if (!wasChecked) {
                    check.add(bean);
                }
                notifyDataSetChanged();
            }
        });
    }
}
