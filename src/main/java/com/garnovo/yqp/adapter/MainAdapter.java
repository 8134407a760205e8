/*
 * Binds projects to main feed rows: type badge, name, favourite icon, status text, day labels,
 * amounts, percentage, progress and an image pager whose area is sized from the screen width.
 * Favourite taps need a login; they flip the entity's fav_status and icon at once and post a
 * Message to the Handler given at construction, for that Handler's owner to act on. Detail taps
 * open the project page, and chat taps open the chat page for a logged-in user. A logged-out user
 * who taps favourite or chat is sent to the login screen instead.
 */
package com.garnovo.yqp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnovo.yqp.R;
import com.garnovo.yqp.app.App;
import com.garnovo.yqp.config.StatusManager;
import com.garnovo.yqp.http.HttpRes;
import com.garnovo.yqp.manager.LoginManager;
import com.garnovo.yqp.model.ProjectModel;
import com.garnovo.yqp.modules.chat.ChatActivity;
import com.garnovo.yqp.modules.details.ProjectDetailAc;
import com.garnovo.yqp.modules.login.LoginAc;
import com.garnovo.yqp.utils.CustomAdapter.CommonAdapter;
import com.garnovo.yqp.utils.CustomAdapter.ViewHolder;
import com.garnovo.yqp.utils.Tools;
import com.garnovo.yqp.view.widget.MyAutoScrollViewPager;
import com.garnovo.yqp.view.widget.MyViewPager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MainAdapter extends CommonAdapter<ProjectModel.ListEntity> {

    private Context context;
    private MyAutoScrollViewPager viewPager;
    private LinearLayout layout_dots;
    /**
     * Receives favourite toggle messages where arg1 is the project id and arg2 is 1 when turning
     * on and 2 when turning off.
     */
    private Handler mHandler;
    /**
     * The constructor replaces this with its list argument, the same reference handed to
     * CommonAdapter.
     */
    private List<ProjectModel.ListEntity> datas = new ArrayList<>();

    public MainAdapter(Context context, List datas, int layoutId, Handler mHandler) {
        super(context, datas, layoutId);
        this.context = context;
        this.datas = datas;
        this.mHandler = mHandler;
    }

    /**
     * Swaps the reference held in datas and redraws; the given list is not copied.
     */
    public void setData(List<ProjectModel.ListEntity> data) {
        this.datas = data;
        notifyDataSetChanged();
    }

    @Override
    public void addData(List<ProjectModel.ListEntity> datas) {
        // Appends to whichever list datas refers to at the time of the call.
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public void convert(final ViewHolder holder, final ProjectModel.ListEntity listEntity) {

        // The two matching types get right-facing badge images; other types leave the background
        // unchanged.
        if (mContext.getString(R.string.moju).equals(listEntity.getProject_type())) {
            holder.setBackgroundRes(R.id.tv_project_type, R.mipmap.icon_arrow_right);
        } else if (mContext.getString(R.string.jicai).equals(listEntity.getProject_type())) {
            holder.setBackgroundRes(R.id.tv_project_type, R.mipmap.icon_jicai_right);
        }

        holder.setText(R.id.tv_project_type, listEntity.getProject_type());
        holder.setText(R.id.tv_project_name, listEntity.getProject_name());

        // fav_status 0 shows the uncollected icon; any other value shows the collected one.
        if (listEntity.getFav_status() == 0) {
            holder.setImageBitmap(R.id.iv_fav_status, BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.icon_collect_uncollect));
        } else {
            holder.setImageBitmap(R.id.iv_fav_status, BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.icon_collect_collected));
        }

        holder.setOnClickListener(R.id.iv_fav_status, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login gate: without a login, the tap only opens LoginAc and nothing is toggled
                // or sent.
                if (LoginManager.getLogin() != null) {
                    if (listEntity.getFav_status() == 0) {
                        // The message is sent before the local state changes, and neither waits on
                        // a reply, so the icon flips at once. Because the entity itself is
                        // updated, a later rebind of this row shows the new state.
                        Message msg = Message.obtain();
                        msg.arg1 = listEntity.getId();
                        msg.arg2 = 1;
                        mHandler.sendMessage(msg);
                        listEntity.setFav_status(1);
                        holder.setImageBitmap(R.id.iv_fav_status, BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.icon_collect_collected));
                    } else {
                        Message msg = Message.obtain();
                        msg.arg1 = listEntity.getId();
                        msg.arg2 = 2;
                        mHandler.sendMessage(msg);
                        listEntity.setFav_status(0);
                        holder.setImageBitmap(R.id.iv_fav_status, BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.icon_collect_uncollect));
                    }
                } else {
                    context.startActivity(new Intent(mContext, LoginAc.class));
                }
            }
        });

        // StatusManager turns the status code into display text; the same code picks the day
        // labels below.
        holder.setText(R.id.tv_status, StatusManager.getStatus(listEntity.getStatus()));

        String day_name = "";
        String remaining = "";
        // Only the ongoing state fills the remaining-days label; ended, scheduling and unknown
        // states leave it empty.
        switch (listEntity.getStatus()) {
            case HttpRes.TYPE_ENDED:
                day_name = "已结束";
                remaining = "";
                break;
            case HttpRes.TYPE_SCHEDULING:
                day_name = "距开始时间：";
                remaining = "";
                break;
            case HttpRes.TYPE_ONGOING:
                day_name = "进行天数：";
                remaining = "剩余天数：";
                break;
            default:
                day_name = "未知";
                remaining = "";
                break;
        }
        // The layout params object is changed in place on every bind, giving each row's pager area
        // the same height.
        ViewGroup.LayoutParams lp = holder.getView(R.id.rl_viewpager).getLayoutParams();
        // Height is 0.5625 (9/16) of the screen width minus 16dp converted by DPtoPX. With width
        // 1080 and 48 from DPtoPX, (1080-48)*0.5625 = 580.5, which is cast to 580.
        lp.height = (int) ((App.screenWidth - Tools.DPtoPX(16, mContext)) * 0.5625f);
        holder.setText(R.id.tv_remaining, remaining);
        holder.setText(R.id.tv_day, day_name);
        holder.setText(R.id.tv_on_line, listEntity.getOn_line());
        holder.setText(R.id.tv_surplus, listEntity.getSurplus());
        // A null or empty support value shows 0人; otherwise 人 is appended.
        if (listEntity.getSupport() != null && !"".equals(listEntity.getSupport())) {
            holder.setText(R.id.tv_support, listEntity.getSupport() + "人");
        } else {
            holder.setText(R.id.tv_support, "0人");
        }
        holder.setText(R.id.tv_finance, listEntity.getFinance());
        holder.setText(R.id.tv_financing, listEntity.getFinancing());
        // The ##.## pattern keeps at most two decimals and drops trailing zeros. For example,
        // ratio 0.4567 shows 45.67% and 0.5 shows 50%.
        DecimalFormat df = new DecimalFormat("##.##");
        holder.setText(R.id.tv_ratio, df.format(listEntity.getRatio() * 100) + "%");

        holder.getView(R.id.tv_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProjectDetailAc.gotoPage(context, listEntity.getId());
            }
        });

        holder.getView(R.id.tv_im).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Chat needs a login and uses the entity's im value with the project name as
                // title; otherwise the login screen opens.
                if (LoginManager.getLogin() != null) {
                    ChatActivity.goToPageFromUrl(mContext, listEntity.getIm(), listEntity.getProject_name());
                } else {
                    mContext.startActivity(new Intent(mContext, LoginAc.class));
                }
            }
        });
        // The bar uses the percentage truncated to int, while the label above keeps up to two
        // decimals.
        holder.setProgress(R.id.pb_progress, (int) (listEntity.getRatio() * 100), 100);

        ((MyViewPager) holder.getView(R.id.my_viewpager)).setOnclicks(new View.OnClickListener() {
            // Tapping the image pager opens the same detail page as the details button; the pager
            // is then filled with the entity's pictures and tv_page as its indicator.
            @Override
            public void onClick(View view) {
                ProjectDetailAc.gotoPage(context, listEntity.getId());
            }
        });

        ((MyViewPager) holder.getView(R.id.my_viewpager)).init(listEntity.getPics(), (TextView) holder.getView(R.id.tv_page));


    }


}
