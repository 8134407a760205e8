/*
 * Builds the account tab: it shows the login name and avatar or a login prompt, links to the
 * user's project lists and settings screens, and shows an unread badge on the records row. A view
 * that needs a login sends a logged-out user to LoginAc first. The badge is kept current through
 * the MsgManager count listener, onResume and logout. Logout posts the device token, and on
 * success disconnects chat, clears the login and redraws the tab in its logged-out state.
 */
package com.garnovo.yqp.modules.mine;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.view.listener.OnClick;
import com.garnovo.yqp.R;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.base.BaseFg;
import com.garnovo.yqp.config.LocalConfig;
import com.garnovo.yqp.db.UnReadDbManager;
import com.garnovo.yqp.http.HttpRes;
import com.garnovo.yqp.manager.LoginManager;
import com.garnovo.yqp.manager.MsgManager;
import com.garnovo.yqp.model.MsgUnreadRecord;
import com.garnovo.yqp.modules.chat.chat.MessageSend;
import com.garnovo.yqp.modules.chat.listener.OnNeedUpdateListener;
import com.garnovo.yqp.modules.login.LoginAc;
import com.garnovo.yqp.modules.main.MainActivity;
import com.garnovo.yqp.utils.ImageLoaderUtil;
import com.garnovo.yqp.utils.MyLogger;
import com.garnovo.yqp.view.widget.BadgeView;
import com.garnovo.yqp.view.widget.CircleImageView;

import java.util.HashMap;

public class MineFragment extends BaseFg implements OnNeedUpdateListener {
    /**
     * Created lazily by showBadge and dropped in onResume so the next showBadge builds a fresh
     * one.
     */
    private BadgeView taskNumView;

    class Views {
        CircleImageView iv_avatar;
        TextView tv_mobile;
        TextView tv_my_join;
        TextView tv_my_fav;
        TextView tv_my_launch;
        TextView tv_logout;
        LinearLayout ll_update;
        LinearLayout ll_apply;
        LinearLayout ll_record;
        LinearLayout ll_help;
        LinearLayout ll_aboutus;
        LinearLayout ll_verson;
    }
    @InjectAll
    Views v;

    @Override
    public View inflateMainView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_fragment_mine, null);
    }

    @Override
    public void OnNeedUpdate(MsgUnreadRecord msg) {
        // The count is read again from UnReadDbManager; the passed message itself is not used.
        showBadge(v.ll_record, UnReadDbManager.getInstance().getUnReadCount());
    }

    public void showBadge(View view, int count) {
        // A BadgeView is built only once, attached to the first view passed in, until onResume
        // clears it.
        if (taskNumView == null) {
            taskNumView = new BadgeView(mActivity, view);
        }
        // When logged out the badge is always hidden, whatever count is.
        if (LoginManager.getLogin() == null) {
            taskNumView.hide();
        } else {
            if (count > 0) {
                taskNumView.setTextSize(10f);
                taskNumView.setBadgePosition(2);
                taskNumView.setBadgeBackgroundColor(mActivity.getResources().getColor(R.color.red));
                taskNumView.setBadgeMargin(3, 3);
                // Counts above 99 show "**" instead of the number, e.g. 120 shows "**" and 42
                // shows "42".
                if (count > 99) {
                    taskNumView.setText("**");
                } else {
                    taskNumView.setText(count + "");
                }
                taskNumView.show();
            } else {
                taskNumView.hide();
            }
        }
    }

    @Override
    public void initView() {
        // The badge is set before the login state is checked; showBadge hides it itself when no
        // one is logged in.
        showBadge(v.ll_record, UnReadDbManager.getInstance().getUnReadCount());
        MsgManager.getInstance().addCountListener(this);
        // Without a login the tab shows a login prompt, hides logout and shows the default avatar.
        if (LoginManager.getLogin() == null) {
            v.tv_mobile.setText("请登录");
            v.tv_logout.setVisibility(View.GONE);
            v.iv_avatar.setImageResource(R.mipmap.avatar_default);
        } else {
            v.tv_logout.setVisibility(View.VISIBLE);
            ImageLoaderUtil.displayImage(LoginManager.getLogin().avatar, v.iv_avatar);
            v.tv_mobile.setText(LoginManager.getLogin().username);
        }
    }

    @InjectMethod({@InjectListener(ids = {R.id.tv_my_launch, R.id.tv_my_fav, R.id.tv_my_join, R.id.ll_update, R.id.ll_apply, R.id.iv_avatar, R.id.ll_record, R.id.ll_help, R.id.ll_aboutus, R.id.tv_logout, R.id.ll_verson}, listeners = OnClick.class)})
    private void onClicks(View v) {
        // Help, about us and version are the only views open without a login; any other tap while
        // logged out opens LoginAc with request code 3.
        if (LoginManager.getLogin() == null && v.getId() != R.id.ll_help && v.getId() != R.id.ll_aboutus && v.getId() != R.id.ll_verson) {
            startActivityForResult(new Intent(mActivity, LoginAc.class), 3);
        } else {
            switch (v.getId()) {
                case R.id.tv_my_launch:
                    startActivity(new Intent(mActivity, MyLaunchAc.class));
                    break;
                case R.id.tv_my_fav:
                    startActivity(new Intent(mActivity, MyFavAc.class));
                    break;
                case R.id.tv_my_join:
                    startActivity(new Intent(mActivity, MyJoinAc.class));
                    break;
                case R.id.ll_update:
                    // Request code 10024 lets onActivityResult redraw the tab when profile editing
                    // returns.
                    startActivityForResult(new Intent(mActivity, UpdateUserAc.class), 10024);
                    break;
                case R.id.ll_aboutus:
                    startActivity(new Intent(mActivity, AboutUsAc.class));
                    break;
                case R.id.ll_help:
                    startActivity(new Intent(mActivity, HelpAc.class));
                    break;
                case R.id.ll_apply:
                    startActivity(new Intent(mActivity, CertificationAc.class));

                    break;
                case R.id.ll_verson:
                    startActivity(new Intent(mActivity, VersionAc.class));
                    break;

                case R.id.iv_avatar:
                    MyLogger.e("touxiang");
                    if (LoginManager.getLogin() == null) {
                        startActivityForResult(new Intent(mActivity, LoginAc.class), 3);
                    } else {
                        startActivityForResult(new Intent(mActivity, UpdateUserAc.class), 10024);
                    }

                    break;
                case R.id.ll_record:
                    startActivity(new Intent(mActivity, RecordAc.class));
                    break;
                case R.id.tv_logout:
                    logout();
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The resultCode, not the requestCode, is tested; a result of 3 or 10024 redraws the name,
        // avatar and logout button.
        if (resultCode == 3 || resultCode == 10024) {
            initView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ViewGroup) taskNumView.getParent()).removeView(taskNumView);
        taskNumView = null;
        if (LoginManager.getLogin() != null) {
            showBadge(v.ll_record, UnReadDbManager.getInstance().getUnReadCount());
        } else {
            // A count of 0 keeps the badge hidden while logged out.
            showBadge(v.ll_record, 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in initView so MsgManager stops calling this fragment
        // after it is gone.
        MsgManager.getInstance().removeCountListener(this);
    }

    private void logout() {
        HashMap<String, String> hashMap = new HashMap<>();
        // The device token is read from the current login; logout is reached only while logged in,
        // because onClicks routes logged-out taps to LoginAc.
        hashMap.put("device_token", LoginManager.getLogin().device_token);
        ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_LOGOUT), hashMap, HttpRes.REQUEST_CODE_LOGOUT);
    }

    @Override
    public void onSuccess(BaseEntry entry) {
        if (entry != null) {
            if (entry.status) {
                if (entry.key == HttpRes.REQUEST_CODE_LOGOUT) {
                    showToask("登出成功");
                    // Chat is disconnected before the login is cleared, and then the stored
                    // hasSetToken flag is reset to false.
                    MessageSend.getInstance().disconnect();
                    LoginManager.setLogin(null);
                    LocalConfig.getInstance(mActivity).putBoolleanValue("hasSetToken", false);
                    //登出时 清除信息
                    initView();
                    // The main activity's own badge is hidden only when this fragment is hosted by
                    // MainActivity.
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).hideBadgeView();
                    }
                    showBadge(v.ll_record, 0);
                }
            } else {
                showToask(mResources.getString(R.string.wrong_data));
            }
        }
    }
}
