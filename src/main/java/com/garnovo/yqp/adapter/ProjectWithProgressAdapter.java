/*
 * Binds a project row in three parts: convert fills the head (type badge, name, favourite icon),
 * calls the overridable convertBody for the middle, then sets the detail clicks and the picture
 * pager. A favourite tap reports the change to the caller's Handler as a Message and flips the
 * row's own fav_status at once, so the icon changes without waiting for any reply.
 * ProjectReadyAdapter reuses all of this except convertBody.
 */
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
import com.garnovo.yqp.config.StatusManager;
import com.garnovo.yqp.http.HttpRes;
import com.garnovo.yqp.manager.LoginManager;
import com.garnovo.yqp.model.ProjectModel;
import com.garnovo.yqp.modules.details.ProjectDetailAc;
import com.garnovo.yqp.modules.login.LoginAc;
import com.garnovo.yqp.utils.CustomAdapter.CommonAdapter;
import com.garnovo.yqp.utils.CustomAdapter.ViewHolder;
import com.garnovo.yqp.utils.Tools;
import com.garnovo.yqp.view.widget.MyViewPager;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Project rows with a progress bar (ongoing and ended tabs, search results): type badge,
 * favourite toggle, status, counts and a picture pager. Favourite changes go to mHandler.
 */
public class ProjectWithProgressAdapter extends CommonAdapter<ProjectModel.ListEntity> {

    /**
     * Receives one Message per favourite tap by a logged-in user; what happens with it is left to
     * whoever created the adapter.
     */
    private Handler mHandler;
    /**
     * Search results mix statuses, so only they show the status label.
     */
    private boolean isSearch = false;

    public ProjectWithProgressAdapter(Context context, List<ProjectModel.ListEntity> datas, int layoutId, Handler mHandler) {
        super(context, datas, layoutId);
        this.mHandler = mHandler;
    }

    /**
     * isSearch only affects convertBody's status label; every other field is set by the
     * four-argument constructor.
     */
    public ProjectWithProgressAdapter(Context context, List<ProjectModel.ListEntity> datas, int layoutId, Handler mHandler, boolean isSearch) {
        this(context, datas, layoutId, mHandler);
        this.isSearch = isSearch;
    }

    @Override
    public void convert(final ViewHolder holder, final ProjectModel.ListEntity listEntity) {

        // The badge background is chosen by comparing the type text with two string resources; a
        // type matching neither sets no background here, so the view keeps the one it had.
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
                // Without a login the tap opens LoginAc and returns: no Message is sent, and
                // fav_status and the icon stay as they were.
                if (LoginManager.getLogin() == null) {
                    mContext.startActivity(new Intent(mContext, LoginAc.class));
                    return;
                }
                // arg1 is the project id, arg2 is 1 to collect or 2 to uncollect.
                Message msg = Message.obtain();
                msg.arg1 = listEntity.getId();
                // Example: fav_status 0 gives arg2 1 (collect); fav_status 1, or any other
                // non-zero value, gives arg2 2 (uncollect).
                msg.arg2 = listEntity.getFav_status() == 0 ? 1 : 2;
                mHandler.sendMessage(msg);
                // The row is updated before any reply, by the same rule: arg2 1 stores 1, arg2 2
                // stores 0, and the icon is redrawn from that value.
                listEntity.setFav_status(msg.arg2 == 1 ? 1 : 0);
                setFavIcon(holder, listEntity.getFav_status());
            }
        });

        convertBody(holder, listEntity);

        // One listener shared by the content area, the details button and the pager's taps, all
        // opening the detail page for this id.
        View.OnClickListener toDetail = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProjectDetailAc.gotoPage(mContext, listEntity.getId());
            }
        };
        holder.setOnClickListener(R.id.rl_item_content, toDetail);
        holder.setOnClickListener(R.id.tv_details, toDetail);

        // Pager height is (screen width − 16dp) × 0.5625, as on the home page.
        ViewGroup.LayoutParams lp = holder.getView(R.id.rl_viewpager).getLayoutParams();
        // Example: with a screen 1080 px wide and 16dp equal to 48 px, the height is (1080 − 48) ×
        // 0.5625 = 580.5, cast down to 580.
        lp.height = (int) ((App.screenWidth - Tools.DPtoPX(16, mContext)) * 0.5625f);
        MyViewPager pager = (MyViewPager) holder.getView(R.id.my_viewpager);
        pager.setOnclicks(toDetail);
        pager.init(listEntity.getPics(), (TextView) holder.getView(R.id.tv_page));
    }

    /**
     * The row between its head (badge, name, favourite) and its pictures: status, days, counts and
     * progress.
     */
    protected void convertBody(ViewHolder holder, ProjectModel.ListEntity listEntity) {
        holder.getView(R.id.tv_status).setVisibility(isSearch ? View.VISIBLE : View.GONE);
        holder.setText(R.id.tv_status, StatusManager.getStatus(listEntity.getStatus()));

        String day_name;
        String remaining = "";
        // Only TYPE_ONGOING fills the remaining-days label; every other status sets it to an empty
        // string, so a recycled row loses a label left over from an ongoing project.
        switch (listEntity.getStatus()) {
            case HttpRes.TYPE_ENDED:
                day_name = "已结束";
                break;
            case HttpRes.TYPE_SCHEDULING:
                day_name = "距开始时间：";
                break;
            case HttpRes.TYPE_ONGOING:
                day_name = "进行天数：";
                remaining = "剩余天数：";
                break;
            default:
                day_name = "未知";
                break;
        }
        holder.setText(R.id.tv_day, day_name);
        holder.setText(R.id.tv_remaining, remaining);
        holder.setText(R.id.tv_on_line, listEntity.getOn_line());
        holder.setText(R.id.tv_surplus, listEntity.getSurplus());

        // A null or empty support count shows as 0人 instead of an empty text or null人.
        if (listEntity.getSupport() != null && !"".equals(listEntity.getSupport())) {
            holder.setText(R.id.tv_support, listEntity.getSupport() + "人");
        } else {
            holder.setText(R.id.tv_support, "0人");
        }
        holder.setText(R.id.tv_finance, listEntity.getFinance());
        holder.setText(R.id.tv_financing, listEntity.getFinancing());
        DecimalFormat df = new DecimalFormat("##.##");
        // ratio is read as a fraction: 0.456 shows as 45.6% and sets the progress to 45 of 100,
        // because the cast drops the decimals.
        holder.setText(R.id.tv_ratio, df.format(listEntity.getRatio() * 100) + "%");
        holder.setProgress(R.id.pb_progress, (int) (listEntity.getRatio() * 100), 100);
    }

    /**
     * The bitmap is decoded from resources on each call, which means once per bind and once per
     * favourite tap.
     */
    private void setFavIcon(ViewHolder holder, int fav_status) {
        holder.setImageBitmap(R.id.iv_fav_status, BitmapFactory.decodeResource(mContext.getResources(),
                fav_status == 0 ? R.mipmap.icon_collect_uncollect : R.mipmap.icon_collect_collected));
    }
}
