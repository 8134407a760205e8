/*
 * Hosts the four bottom tabs and logs the stored user in again on start. initView first posts a
 * login request built from the saved session, then labels the tabs and adds the home fragment into
 * sv_center. A successful login reply saves user fields, adds this activity as a MsgManager
 * unread-count listener and starts the chat service. Later OnNeedUpdate calls keep the mine tab's
 * badge in step with the unread database. Tab clicks swap the visible fragment through
 * showFragmentPosition, which tracks the shown one in contentFragment.
 */
package com.garnovo.yqp.modules.main;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.view.listener.OnClick;
import com.garnovo.yqp.R;
import com.garnovo.yqp.base.BaseAc;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.base.BaseFg;
import com.garnovo.yqp.config.LocalConfig;
import com.garnovo.yqp.db.UnReadDbManager;
import com.garnovo.yqp.http.HttpRes;
import com.garnovo.yqp.http.IBindData;
import com.garnovo.yqp.manager.LoginManager;
import com.garnovo.yqp.manager.MsgManager;
import com.garnovo.yqp.model.Entry.LoginEntry;
import com.garnovo.yqp.model.MsgUnreadRecord;
import com.garnovo.yqp.model.User;
import com.garnovo.yqp.modules.chat.chat.MessageSend;
import com.garnovo.yqp.modules.chat.listener.OnNeedUpdateListener;
import com.garnovo.yqp.modules.chat.service.CCJChatServerService;
import com.garnovo.yqp.modules.launch.LaunchFragment;
import com.garnovo.yqp.modules.mine.MineFragment;
import com.garnovo.yqp.modules.project.ProjectFragment;
import com.garnovo.yqp.utils.MyLogger;
import com.garnovo.yqp.view.widget.TabIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

@InjectLayer(R.layout.activity_main)
public class MainActivity extends BaseAc implements IBindData, OnNeedUpdateListener {
    /**
     * Counts back presses within the current three-second window; the Runnable posted in onKeyDown
     * sets it back to zero when the window ends.
     */
    private int clickKeycodeBackNum=0;
    class Views{TabIndicatorView indicateor_main,indicateor_project,indicateor_launch,indicateor_mine;  }
    @InjectAll
    Views v;
    private MainFragment mainFragment;private ProjectFragment projectFragment;private LaunchFragment launchFragment ;private MineFragment mineFragment;
    /**
     * contentFragment holds the fragment currently attached in sv_center; showFragmentPosition
     * compares against it and replaces it.
     */
    private Fragment contentFragment; private FragmentTransaction ft;
    private MessageSend msgSend;
    /**
     * Tab titles in on-screen order (main, project, launch, mine); initBottom reads indices 0 to 3
     * in that order.
     */
    private String[] titles={"主页","项目","发起","我的"};
    /**
     * Holds the four tab fragments once they are built; initBottom only creates them while this
     * list is empty.
     */
    private ArrayList<BaseFg> fragments = new ArrayList<>();
    @Override
    public void initView() { super.initView(); login(); initBottom(); }

    /**
     * With no stored user only an error is logged and no request goes out, so onSuccess never runs
     * and neither the unread listener nor the chat service is set up.
     */
    private void login() {
        User user = LoginManager.getLogin();
        if (user == null) { MyLogger.e("本地user为空!");
        } else {
            String url = HttpRes.getAction(HttpRes.REQUEST_CODE_LOGIN);
            HashMap<String, String> datas = new HashMap<>();
            datas.clear();
            datas.put("sessionid", user.sessionid);
            datas.put("mobile", user.mobile);
            datas.put("authcode", user.authcode);
            datas.put("client_type", "mob");
            datas.put("token",user.device_token);
            // The reply comes back through onSuccess with key REQUEST_CODE_LOGIN.
            ajax(url, datas, HttpRes.REQUEST_CODE_LOGIN, false);
        }
    }

    @Override
    public void bindData(int what, Object o) {}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press shows a toast and returns true to consume the key; a second press
        // before the posted reset runs finishes the activity. Example: presses at 0 s and 2 s
        // exit, but with presses at 0 s and 4 s the count was reset at 3 s, so the second press
        // only shows the toast again. Other keys go to the superclass.
        switch (keyCode) { case KeyEvent.KEYCODE_BACK:if (clickKeycodeBackNum >= 1) { finish(); return false;} else {clickKeycodeBackNum++; showToast("再次点击将退出应用~");new Handler().postDelayed(new Runnable() { @Override public void run() { clickKeycodeBackNum=0;} }, 3000);} return true;} return super.onKeyDown(keyCode, event);}


    /**
     * Gives each tab its title and its default and selected icons before any tab is marked
     * selected.
     */
    private void initBottom() {
        v.indicateor_main.setTabTitle(titles[0]); v.indicateor_project.setTabTitle(titles[1]);v.indicateor_launch.setTabTitle(titles[2]); v.indicateor_mine.setTabTitle(titles[3]);
        v.indicateor_main.setTabIcon(R.mipmap.indicateor_main_default, R.mipmap.indicateor_main_select);
        v.indicateor_project.setTabIcon(R.mipmap.indicateor_project_default, R.mipmap.indicateor_project_select);
        v.indicateor_launch.setTabIcon(R.mipmap.indicateor_launch_default, R.mipmap.indicateor_launch_select);
        v.indicateor_mine.setTabIcon(R.mipmap.indicateor_mine_default, R.mipmap.indicateor_mine_select);

        // The four fragments are created together and kept in fields, so later tab switches reuse
        // the same instances.
        if(fragments.size() == 0 ||  fragments == null) { mainFragment = new MainFragment(); projectFragment = new ProjectFragment(); launchFragment = new LaunchFragment();mineFragment = new MineFragment();
            fragments.add(mainFragment); fragments.add(projectFragment);fragments.add(launchFragment);fragments.add(mineFragment);
        }
        // Home is shown first: it is re-attached if it was detached, otherwise added to sv_center.
        // Either way it becomes contentFragment and its tab is marked selected. If it is already
        // added, nothing changes.
        if (!mainFragment.isAdded()) { if (mainFragment.isDetached()) { getSupportFragmentManager().beginTransaction().attach(mainFragment).commit(); contentFragment = mainFragment; v.indicateor_main.setTabSelected(true);
            } else { getSupportFragmentManager().beginTransaction().add(R.id.sv_center, mainFragment).commit(); contentFragment = mainFragment; v.indicateor_main.setTabSelected(true);}}
    }
    @InjectMethod(@InjectListener(ids={R.id.indicateor_main,R.id.indicateor_project,R.id.indicateor_launch,R.id.indicateor_mine}, listeners={OnClick.class}))
    void onclick(View v) {
        // Each branch swaps in the tab's fragment, clears all four tabs' selection, then selects
        // the tapped one, so exactly one tab shows as selected.
        switch (v.getId()) { case R.id.indicateor_main: showFragmentPosition(contentFragment, mainFragment);setAllUnselectBottom(); this.v.indicateor_main.setTabSelected(true);break;
            case R.id.indicateor_project:  showFragmentPosition(contentFragment, projectFragment);setAllUnselectBottom(); this.v.indicateor_project.setTabSelected(true);break;
            case R.id.indicateor_launch:  showFragmentPosition(contentFragment, launchFragment);setAllUnselectBottom(); this.v.indicateor_launch.setTabSelected(true);break;
            case R.id.indicateor_mine: showFragmentPosition(contentFragment, mineFragment);setAllUnselectBottom(); this.v.indicateor_mine.setTabSelected(true);break;
            default:break;
        }
    }

    @Override
    public void OnNeedUpdate(MsgUnreadRecord mur) {
        // The badge shows the total unread count from UnReadDbManager; the passed record is not
        // read.
        showBadge(v.indicateor_mine, UnReadDbManager.getInstance().getUnReadCount());
    }
    public void showBadge(TabIndicatorView tabView, int count) { tabView.setTabUnreadCount(count); }
    @Override
    public void onSuccess(BaseEntry data) {
        // Only login replies are handled; null data and other keys fall through with no effect.
        if (null != data && data.key == HttpRes.REQUEST_CODE_LOGIN) { if (data.status) { LoginEntry lgData = (LoginEntry) data;
                // On success the mobile is stored under "user_last" and the certification status
                // under "certification_status" in LocalConfig.
                LocalConfig.getInstance(mContext).putStringValue("user_last", lgData.user.mobile); MyLogger.e("登录成功");
                LocalConfig.getInstance(mContext).putIntegerValue("certification_status", lgData.user.certification_status);
                MsgManager.getInstance().addCountListener(this);//加监听更新数据
                MsgManager.getInstance().init(this); showBadge(v.indicateor_mine, UnReadDbManager.getInstance().getUnReadCount());
                MsgManager.getInstance().addCountListener(this);//加监听更新数据
                // The chat service is started only after a login the server accepted.
                startService(new Intent(this, CCJChatServerService.class));
            } else { MyLogger.e("登录失败");LoginManager.setLogin(null);LocalConfig.getInstance(mContext).putBoolleanValue("hasSetToken",false);}}
    }

    /**
     * Nothing happens when the target is already contentFragment. Otherwise the current fragment
     * is detached, and the target is re-attached if it was detached or added to sv_center on its
     * first showing. Example: from home, tapping project the first time adds project; tapping home
     * next re-attaches home, because it was detached during that first switch.
     */
    private void showFragmentPosition(Fragment from, Fragment to){  hideAllFragments(); if (contentFragment != to) {contentFragment = to;
            if (to.isDetached()) { getSupportFragmentManager().beginTransaction().detach(from).attach(to).commit();
            } else { getSupportFragmentManager().beginTransaction().detach(from).add(R.id.sv_center, to).commit();}}}
    private void hideAllFragments() {
        getSupportFragmentManager().beginTransaction().hide(mainFragment);
        getSupportFragmentManager().beginTransaction().hide(projectFragment);
        getSupportFragmentManager().beginTransaction().hide(launchFragment);
        getSupportFragmentManager().beginTransaction().hide(mineFragment);
    }
    /**
     * Clears every tab so the caller can select exactly one.
     */
    private void setAllUnselectBottom(){
         v.indicateor_main.setTabSelected(false); v.indicateor_project.setTabSelected(false);v.indicateor_launch.setTabSelected(false); v.indicateor_mine.setTabSelected(false);
    }
    /**
     * Clears the mine tab badge by setting its count to zero.
     */
    public void  hideBadgeView(){ showBadge(v.indicateor_mine, 0);}
}
