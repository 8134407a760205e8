package com.garnovo.yqp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnovo.yqp.R;
import com.garnovo.yqp.app.App;
import com.garnovo.yqp.manager.LoginManager;
import com.garnovo.yqp.model.ProjectModel;
import com.garnovo.yqp.modules.details.ProjectDetailAc;
import com.garnovo.yqp.modules.login.LoginAc;
import com.garnovo.yqp.utils.CustomAdapter.CommonAdapter;
import com.garnovo.yqp.utils.CustomAdapter.ViewHolder;
import com.garnovo.yqp.utils.Tools;
import com.garnovo.yqp.view.widget.MyViewPager;

import java.util.List;

/**
 * Rows of projects about to go online (排期中): type badge, favourite toggle, target, days, online
 * date and a picture pager. Favourite changes go to mHandler.
 */
public class ProjectReadyAdapter extends CommonAdapter<ProjectModel.ListEntity> {

    private Handler mHandler;

    public ProjectReadyAdapter(Context context, List<ProjectModel.ListEntity> datas, int layoutId, Handler mHandler) {
        super(context, datas, layoutId);
        this.mHandler = mHandler;
    }

    @Override
    public void convert(final ViewHolder holder, final ProjectModel.ListEntity listEntity) {

        if (mContext.getString(R.string.moju).equals(listEntity.getProject_type())) {
            holder.setBackgroundRes(R.id.tv_project_type, R.mipmap.icon_arrow_right);
        } else if (mContext.getString(R.string.jicai).equals(listEntity.getProject_type())) {
            holder.setBackgroundRes(R.id.tv_project_type, R.mipmap.icon_jicai_right);
        }
        holder.setText(R.id.tv_project_type, listEntity.getProject_type());
        holder.setText(R.id.tv_project_name, listEntity.getProject_name());

        setFavIcon(holder, listEntity.getFav_status());
        holder.setOnClickListener(R.id.iv_fav_status, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginManager.getLogin() == null) {
                    mContext.startActivity(new Intent(mContext, LoginAc.class));
                    return;
                }
                // arg1 is the project id, arg2 is 1 to collect or 2 to uncollect.
                Message msg = Message.obtain();
                msg.arg1 = listEntity.getId();
                msg.arg2 = listEntity.getFav_status() == 0 ? 1 : 2;
                mHandler.sendMessage(msg);
                listEntity.setFav_status(msg.arg2 == 1 ? 1 : 0);
                setFavIcon(holder, listEntity.getFav_status());
            }
        });

        holder.setText(R.id.tv_financing, listEntity.getFinancing());
        holder.setText(R.id.tv_total_day, listEntity.getTotal_day());
        holder.setText(R.id.tv_up_time, listEntity.getUp_line());
        holder.setText(R.id.tv_on_line, listEntity.getOn_line());

        View.OnClickListener toDetail = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProjectDetailAc.gotoPage(mContext, listEntity.getId());
            }
        };
        holder.setOnClickListener(R.id.rl_item_content, toDetail);
        holder.setOnClickListener(R.id.tv_details, toDetail);

        ViewGroup.LayoutParams lp = holder.getView(R.id.rl_viewpager).getLayoutParams();
        lp.height = (int) ((App.screenWidth - Tools.DPtoPX(16, mContext)) * 0.5625f);
        MyViewPager pager = (MyViewPager) holder.getView(R.id.my_viewpager);
        pager.setOnclicks(toDetail);
        pager.init(listEntity.getPics(), (TextView) holder.getView(R.id.tv_page));
    }

    private void setFavIcon(ViewHolder holder, int fav_status) {
        holder.setImageBitmap(R.id.iv_fav_status, BitmapFactory.decodeResource(mContext.getResources(),
                fav_status == 0 ? R.mipmap.icon_collect_uncollect : R.mipmap.icon_collect_collected));
    }
}
