/*
 * Edits the logged-in user's profile. initView copies the User from LoginManager into the form and
 * wires the gender, location, avatar and submit listeners. A picked picture comes back through
 * onActivityResult and is shrunk by saveFeedbackImg into a cache file held in fromPath. upAvatar
 * then sends that file through OssUtil, whose handler stores the remote path in remotePath. Submit
 * posts only changed values, and onSuccess repeats the same comparisons against the
 * still-unchanged User before saving it with LoginManager.setLogin and finishing with result
 * 10024.
 */
package com.garnovo.yqp.modules.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectLayer;
import com.garnovo.yqp.R;
import com.garnovo.yqp.app.App;
import com.garnovo.yqp.base.BaseAc;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.http.HttpRes;
import com.garnovo.yqp.http.oss.OssUtil;
import com.garnovo.yqp.manager.LoginManager;
import com.garnovo.yqp.model.User;
import com.garnovo.yqp.utils.BitmapUtils;
import com.garnovo.yqp.utils.DateUtils;
import com.garnovo.yqp.utils.FileUtils;
import com.garnovo.yqp.utils.ImageLoaderUtil;
import com.garnovo.yqp.utils.MyLogger;
import com.garnovo.yqp.utils.Tools;
import com.garnovo.yqp.view.widget.LocationSelectorPop;
import com.garnovo.yqp.view.widget.PicSelectorPop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@InjectLayer(parent = R.id.rl_ba_body, value = R.layout.activity_update_user)
public class UpdateUserAc extends BaseAc {

    @InjectAll
    Views v;
    private User user;

    class Views {
        ImageView iv_avatar;
        TextView tv_location;
        EditText et_name;
        RadioGroup rg_sexy;
        EditText et_detailed_address;
        TextView tv_num;
        TextView tv_person_num;
        LinearLayout ll_avatar;
        TextView tv_submit;
    }

    /**
     * Holds the gender value to submit: the button checked from the stored gender, then the
     * RadioGroup listener, which is attached after the initial check().
     */
    private int sex = 1;
    /**
     * Gender codes sent to the server and compared with user.gender; a stored gender of 0 is shown
     * and submitted as man.
     */
    private final static int man = 1;
    private final static int women = 2;

    private LocationSelectorPop locationSelectorPop;
    /**
     * Starts empty, so submit and onSuccess only send or store a province and city once the
     * location popup has been dismissed and has filled this with a two-name list.
     */
    private List<String> locationNames = new ArrayList<>();

    private PicSelectorPop picSelectorPop;
    private String fromPath;
    /**
     * Remote path of the last successful avatar upload, or null; a failed upload resets it so
     * submit does not send an older picture.
     */
    private String remotePath;
    public final static int FILEMAXSIZE = 1000;

    @Override
    public void initView() {
        setTitle("资料设置");

        user = LoginManager.getLogin();
        if (user.province != null || user.city != null)
            v.tv_location.setText(user.province + " - " + user.city);
        if(user.username!=null)
            v.et_name.setText(user.username);
        // Gender 0 or 1 checks man and leaves sex at 1; anything else checks women and sets sex to
        // 2. For a stored 0, sex stays 1, so submit sends gender "1" even when the radio buttons
        // are untouched.
        if (user.gender == 0 || user.gender == 1) {
            v.rg_sexy.check(R.id.rb_man);
        } else {
            v.rg_sexy.check(R.id.rb_women);
            sex = women;
        }
        if (user.avatar != null)
            ImageLoaderUtil.displayImage(user.avatar, v.iv_avatar);
        if(user.address!=null)
            v.et_detailed_address.setText(user.address);
        // The same mobile number is shown in both text views.
        v.tv_num.setText(user.mobile);
        v.tv_person_num.setText(user.mobile);

        locationSelectorPop = new LocationSelectorPop(mContext);
        v.rg_sexy.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_man) {
                    sex = man;
                } else if (checkedId == R.id.rb_women) {
                    sex = women;
                }
            }
        });

        v.tv_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click parameter is also named v, so the field is reached through
                // UpdateUserAc.this.
                locationSelectorPop.showAsDropDown(UpdateUserAc.this.v.tv_location);
            }
        });
        locationSelectorPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Each dismissal takes the popup's current pair of names, which the label shows as
                // index 0 and index 1.
                locationNames = locationSelectorPop.getCurrentName();
                v.tv_location.setText(locationNames.get(0) + " - " + locationNames.get(1));
            }
        });

        v.ll_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tools.hideKeyboard(mContext);
                // The file name given here is the one onActivityResult reads under external
                // storage for request 288.
                picSelectorPop = new PicSelectorPop(UpdateUserAc.this, "/pic_user.jpg");
                picSelectorPop.showAtLocation((View) mContext.findViewById(R.id.ll_content),
                        Gravity.BOTTOM, 0, 0);
                // Dims this window to 0.8 opacity while the picker popup is shown.
                backgroundAlpha(0.8f);
            }
        });

        v.tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a map of only what differs from the stored User, so an untouched form can
                // still post an empty map. Text is trimmed before comparing; with a null stored
                // username an empty field differs and sends "username" as an empty string.
                HashMap<String, String> hashMap = new HashMap<>();
                if (remotePath != null)
                    hashMap.put("avatar", remotePath);
                if (!UpdateUserAc.this.v.et_name.getText().toString().trim().equals(user.username))
                    hashMap.put("username", UpdateUserAc.this.v.et_name.getText().toString().trim());
                if (sex != user.gender)
                    hashMap.put("gender", "" + sex);
                if (locationNames != null && locationNames.size() == 2) {
                    hashMap.put("province", locationNames.get(0));
                    hashMap.put("city", locationNames.get(1));
                }
                if (!UpdateUserAc.this.v.et_detailed_address.getText().toString().trim().equals(user.address))
                    hashMap.put("address", UpdateUserAc.this.v.et_detailed_address.getText().toString().trim());
                // The request code is passed as the key that comes back in baseEntry.key, which
                // onSuccess checks before acting.
                ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_EDIT_PERSONAL_INFO), hashMap, HttpRes.REQUEST_CODE_EDIT_PERSONAL_INFO);
            }
        });

    }

    @Override
    public void onSuccess(BaseEntry baseEntry) {
        // A null entry or a false status both show the wrong-data message and close the screen
        // without touching the saved User.
        if (baseEntry == null) {
            showToast(mResources.getString(R.string.wrong_data));
            finish();
        } else if (baseEntry.key == HttpRes.REQUEST_CODE_EDIT_PERSONAL_INFO) {
            if (baseEntry.status) {
                showToast("资料更新成功!");
                // Each comparison runs before its field is assigned, against the same User that
                // submit compared with, so the fields sent are the ones copied, as long as the
                // form was not edited while the request ran.
                if (remotePath != null)
                    user.avatar = remotePath;
                if (!v.et_name.getText().toString().trim().equals(user.username))
                    user.username = v.et_name.getText().toString().trim();
                if (sex != user.gender)
                    user.gender = sex;
                if (locationNames != null && locationNames.size() == 2) {
                    user.province = locationNames.get(0);
                    user.city = locationNames.get(1);
                }
                if (!v.et_detailed_address.getText().toString().trim().equals(user.address))
                    user.address = v.et_detailed_address.getText().toString().trim();
                MyLogger.e(user.toString());
                LoginManager.setLogin(user);
                // Result code 10024 goes to whichever activity started this one for a result.
                setResult(10024);
                finish();
            } else {
                showToast(mResources.getString(R.string.wrong_data));
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The 288 branch reads the fixed camera file named in PicSelectorPop. The 304 branch
        // resolves the Uri returned in data.
        // A picture that cannot be decoded is not uploaded.
        if (requestCode == 288 && resultCode == RESULT_OK) {
            if (saveFeedbackImg(Environment.getExternalStorageDirectory() + "/pic_user.jpg", FILEMAXSIZE))
                upAvatar();
        } else if (requestCode == 304 && resultCode == RESULT_OK) {
            if (saveFeedbackImg(BitmapUtils.getPath(this, data.getData()), FILEMAXSIZE))
                upAvatar();
        }
    }

    /**
     * Created on the UI thread when the activity is constructed, so upload results from OssUtil
     * are handled there and may touch views. Every message closes the waiting dialog opened in
     * upAvatar.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeWationDialog();
            if (msg.what == OssUtil.TYPE_UP_SUCCESS) {
                showToast("图片上传成功");
                remotePath = (String) msg.obj;
                // Shows the compressed local file rather than loading the remote one.
                v.iv_avatar.setImageBitmap(BitmapFactory.decodeFile(fromPath));
            } else if (msg.what == OssUtil.TYPE_HTTP_WRONG) {
                remotePath = null;
                showToast("网络异常,图片上传失败");
            } else if (msg.what == OssUtil.TYPE_SERVER_WRONG) {
                remotePath = null;
                showToast("服务器异常,图片上传失败");
            } else {
                closeWationDialog();
            }
        }
    };

    /**
     * Needs fromPath already set by saveFeedbackImg. The remote name is the current time in
     * milliseconds plus ".jpg" under OssUtil.getToPath(1); remotePath is later taken from the
     * handler message, not from this toPath.
     */
    private void upAvatar() {
        String mPicName = System.currentTimeMillis() + ".jpg";
        String toPath = OssUtil.getToPath(1) + mPicName;
        startWationDialog();
        OssUtil.upFile(toPath, fromPath, handler);
    }

    /**
     * Decodes and shrinks the source image, then writes it to a new cache file that becomes
     * fromPath. On a decode failure fromPath keeps its previous value and false is returned.
     */
    private boolean saveFeedbackImg(String filePath, int fileSize) {
        MyLogger.e("saveFeedbackImg " + filePath);
        Bitmap bitmap = FileUtils.compressImageFromFile(filePath);
        if (bitmap != null) {
            fromPath = getFilePath();
            File file = new File(fromPath);
            // Writes the bitmap into the new file limited by fileSize, then recycles it, since
            // only the file is used afterwards.
            FileUtils.compressBmpToFile(bitmap, file, fileSize);
            bitmap.recycle();
            return true;
        } else {
            MyLogger.e("bitmap != null");
            showToast("图片上传失败,请检查图片格式~");
            return false;
        }
    }


    //获取保存图片的路径
    private String getFilePath() {

        // Names the file from the compact form of the current date inside the "files" external
        // cache directory, which makeDir creates first. If a file with that name already exists it
        // is reused; a failed createNewFile is only logged and the path is still returned.
        String path = FileUtils.getExternalCacheDir(App.getAppContext(), "files").getPath() + "/" + DateUtils.toCompactString(new Date()) + ".jpg";
        Tools.makeDir(FileUtils.getExternalCacheDir(App.getAppContext(), "files").getPath());

        File f = new File(path);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return path;

    }

    /**
     * 设置添加屏幕的背景透明度
     * bgAlpha       屏幕透明度0.0-1.0 1表示完全不透明
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mContext.getWindow().setAttributes(lp);
    }
}
