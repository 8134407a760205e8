/*
 * Collects a user's identity details (name, an 18-character ID number, province and city, a phone
 * number and three photos: ID front, ID reverse and a head photo) and submits them as a
 * certification request. Picked photos arrive through onActivityResult. saveFeedbackImg
 * recompresses each one into a cache file whose path goes into a fromPath_* field. On submit,
 * uploadAvatars validates the form and starts a chain of three uploads driven by handler, where
 * each success launches the next. After the third success, loadData checks the form again and
 * posts it with the remote names, and a successful reply sets result 10014 and closes the screen.
 */
package com.garnovo.yqp.modules.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.garnovo.yqp.utils.BitmapUtils;
import com.garnovo.yqp.utils.DateUtils;
import com.garnovo.yqp.utils.FileUtils;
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

/**
 * The layout is injected into the base activity's rl_ba_body container instead of being set with
 * setContentView here.
 */
@InjectLayer(value = R.layout.activity_person_verify, parent = R.id.rl_ba_body)
public class PersonVerifyAc extends BaseAc {
    /**
     * Each *_Remote field holds the name OssUtil reports in msg.obj for the matching local file.
     * The plain fields hold the local compressed copies and are null until a photo is picked, or
     * again after that slot's delete button is pressed.
     */
    private String fromPath_Front, fromPath_Reverse, fromPath_head, fromPath_Front_Remote, fromPath_Reverse_Remote, fromPath_head_Remote;
    @InjectAll
    Views v;
    /**
     * Province and city names read back from the location popup. loadData reads indexes 0 and 1,
     * and the label here is only set when exactly two names came back.
     */
    private List<String> currentName = new ArrayList<>();
    private LocationSelectorPop locationSelectorPop = null;
    private PicSelectorPop picSelectorPop = null;
    /**
     * Size limit passed to FileUtils.compressBmpToFile for every saved photo.
     */
    public static final int FILEMAXSIZE = 1000;
    /**
     * Count of successful uploads in the current submission: 1 means the front is up, 2 the
     * reverse, 3 the head.
     */
    private int upTime = 0;
    /**
     * Slot that the next picker result belongs to, set when that slot's picker opens. It stays 0
     * until a picker is opened, and results arriving while it is 0 match no branch and are
     * ignored.
     */
    private int isWhat = 0;
    /**
     * Slot codes stored in isWhat.
     */
    private final int fromFront = 1, fromReverse = 2, fromHead = 3;

    /**
     * Receives OssUtil upload outcomes. Created without a looper argument, it binds to the thread
     * that builds the activity, so its callbacks run there and can touch views and fields
     * directly.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            // Uploads run strictly one after another: upTime counts successes, and the branch
            // taken decides which remote name msg.obj supplies and which file goes next. Example:
            // the first success makes upTime 1, so the else branch stores the front name and sends
            // the reverse.
            if (msg.what == OssUtil.TYPE_UP_SUCCESS) {
                upTime++;

                // Third success: the head name arrives, all three remote names are now set, and
                // loadData validates again before posting.
                if (upTime == 3) {
                    fromPath_head_Remote = msg.obj + "";
                    closeWationDialog();
                    loadData();
                } else if (upTime==2){
                    fromPath_Reverse_Remote = msg.obj + "";
                    // Object names are the current milliseconds plus .jpg under
                    // OssUtil.getToPath(3), while the front went under getToPath(1).
                    String mHeadPicName = System.currentTimeMillis() + ".jpg";
                    String toHeadPath = OssUtil.getToPath(3) + mHeadPicName;
                    OssUtil.upFile(toHeadPath, fromPath_head, handler);
                } else {
                    fromPath_Front_Remote = msg.obj + "";
                    String mReversePicName = System.currentTimeMillis() + ".jpg";
                    String toReversePath = OssUtil.getToPath(3) + mReversePicName;
                    OssUtil.upFile(toReversePath, fromPath_Reverse, handler);
                }
            } else if (msg.what == OssUtil.TYPE_HTTP_WRONG) {
                closeWationDialog();
                showToast("网络异常,身份证照片上传失败");
            } else if (msg.what == OssUtil.TYPE_SERVER_WRONG) {
                closeWationDialog();
                showToast("服务器异常,身份证照片上传失败");
            } else {
                closeWationDialog();
            }
        }
    };

    public PersonVerifyAc() {
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("申请认证");

        // One location popup serves the activity's whole life, and its selection is read back in
        // the dismiss listener below.
        locationSelectorPop = new LocationSelectorPop(mContext);

        initListen();

        // Delete resets the slot: the cleared local path makes the submit check ask for the photo
        // again, and the upload placeholder replaces the preview frame.
        v.iv_front_delect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromPath_Front = null;
                v.iv_identity_pic_front.setImageBitmap(null);
                v.fl_pic_front.setVisibility(View.GONE);
                v.rl_pic_front.setVisibility(View.VISIBLE);
            }
        });
        v.iv_reverse_delect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromPath_Reverse = null;
                v.iv_identity_pic_reverse.setImageBitmap(null);
                v.fl_pic_reverse.setVisibility(View.GONE);
                v.rl_pic_reverse.setVisibility(View.VISIBLE);
            }
        });
        v.iv_identity_person_head_delect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromPath_head = null;
                v.iv_identity_person_head.setImageBitmap(null);
                v.fl_identity_person_head.setVisibility(View.GONE);
                v.rl_identity_person_head.setVisibility(View.VISIBLE);
            }
        });

        // tv_sure is visible only while the location popup is open, and a dismiss listener is
        // attached on every open.
        v.tv_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenInputMethod();
                PersonVerifyAc.this.v.tv_sure.setVisibility(View.VISIBLE);
                locationSelectorPop.showPopupWindow(PersonVerifyAc.this.v.ll_choose_location);
                locationSelectorPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        PersonVerifyAc.this.v.tv_sure.setVisibility(View.GONE);
                        currentName =
                                locationSelectorPop.getCurrentName();
                        // A selection without exactly two names leaves the old label text,
                        // although currentName still takes the new list.
                        if (currentName.size() == 2) {
                            PersonVerifyAc.this.v.tv_location.setText(currentName.get(0) + " - " + currentName.get(1));
                        }
                    }
                });
            }
        });

        // Each slot opens a fresh PicSelectorPop with its own file name. onActivityResult case 288
        // reads that same name from external storage, so the two must stay in step.
        v.tv_identity_pic_front.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenInputMethod();
                isWhat = fromFront;
                picSelectorPop = new PicSelectorPop(mContext, "/pic_id_front.jpg");
                picSelectorPop.showAtLocation(PersonVerifyAc.this.v.ll_content, Gravity.BOTTOM, 0, 0);
            }
        });

        v.tv_identity_pic_reverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenInputMethod();
                isWhat = fromReverse;
                picSelectorPop = new PicSelectorPop(mContext, "/pic_id_reverse.jpg");
                picSelectorPop.showAtLocation(PersonVerifyAc.this.v.ll_content, Gravity.BOTTOM, 0, 0);
            }
        });

        v.tv_identity_person_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenInputMethod();
                isWhat = fromHead;
                picSelectorPop = new PicSelectorPop(mContext, "/pic_id_head.jpg");
                picSelectorPop.showAtLocation(PersonVerifyAc.this.v.ll_content, Gravity.BOTTOM, 0, 0);
            }
        });

        // Prefill happens only when the login record has both a mobile and a username.
        // setSelection places the cursor after the inserted text.
        if (LoginManager.getLogin() != null && LoginManager.getLogin().mobile != null && LoginManager.getLogin().username != null) {
            v.et_cell_num.setText(LoginManager.getLogin().mobile);
            v.et_cell_num.setSelection(LoginManager.getLogin().mobile.length());
            v.et_name.setText(LoginManager.getLogin().username);
            v.et_name.setSelection(LoginManager.getLogin().username.length());
        }
    }

    private void initListen() {
        // Submit only starts the uploads; the form itself is posted after all three succeed.
        v.tv_submit.setOnClickListener(new View.OnClickListener() { //申请认证
            @Override
            public void onClick(View v) {
                uploadAvatars();
            }
        });

        // All three sample buttons show the same sample image.
        v.apply_photo_demo.setOnClickListener(new View.OnClickListener() { //上传预览
            @Override
            public void onClick(View v) {
                showDemoDialog();
            }
        });

        v.apply_pic_front_demo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDemoDialog();
            }
        });

        v.apply_pic_reverse_demo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDemoDialog();
            }
        });


    }

    public void showDemoDialog() {
        // The dialog is shown before setContentView because an AlertDialog installs its own layout
        // when first shown, which would replace a content view set earlier.
        final Dialog demoDialog = new AlertDialog.Builder(this).create();
        ImageView img = new ImageView(this);
        // Tapping the image closes the dialog, as does touching outside it.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                demoDialog.dismiss();
            }
        });

        demoDialog.setCanceledOnTouchOutside(true); //设置点击屏幕关闭对话框
        demoDialog.show();
        img.setBackgroundResource(R.mipmap.apply_demo);
        demoDialog.setContentView(img);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = demoDialog.getWindow().getAttributes();
        // Width is 80% of the display width, e.g. 1080 px gives 864; the height follows the image.
        lp.width = (int) (display.getWidth() * 0.8); //设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; //设置为自适应
        demoDialog.getWindow().setAttributes(lp);
    }

    /**
     * Reached only from the handler after the third upload. It repeats the form checks against the
     * current field values but tests the remote names instead of local paths. Any failure shows a
     * toast and posts nothing, even though the photos are already uploaded.
     */
    private void loadData() {
        if (Tools.isNull(v.et_name))
            showToast("请输入姓名!");
        else if (Tools.isNull(v.et_id))
            showToast("请输入身份证号码!");
        else if (v.et_id.getText().toString().trim().length() != 18)
            showToast("身份证号码不符!");
        else if (Tools.isNull(v.tv_location))
            showToast("请选择地址!");
        else if (fromPath_Front_Remote == null)
            showToast("请上传身份证正面照!");
        else if (fromPath_Reverse_Remote == null)
            showToast("请上传身份证反面照!");
        else if (Tools.isNull(v.et_cell_num))
            showToast("请输入联系电话!");
        else if (!Tools.isMobileNO(v.et_cell_num.getText().toString()
                .trim()))
            showToast("请输入正确的电话号码!");
        else {
            // Province and city come from currentName, and the three pictures are sent as their
            // remote names.
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("name", v.et_name.getText().toString().trim());
            hashMap.put("id_card", v.et_id.getText().toString().trim());
            hashMap.put("province", currentName.get(0));
            hashMap.put("city", currentName.get(1));
            hashMap.put("id_card_pic1", fromPath_Front_Remote);
            hashMap.put("id_card_pic2", fromPath_Reverse_Remote);
            hashMap.put("id_card_pic3", fromPath_head_Remote);
            hashMap.put("contact_number", v.et_cell_num.getText().toString().trim());

            // The reply returns through onSuccess with this request code as its key.
            ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_PERSONAL_DO_CERTIFICATION), hashMap, HttpRes.REQUEST_CODE_PERSONAL_DO_CERTIFICATION);
        }
    }

    @Override
    public void onSuccess(BaseEntry baseEntry) {
        super.onSuccess(baseEntry);

        // A false status always gives the generic error toast. A true status only finishes the
        // screen for the certification key.
        if (baseEntry.status) {
            if (baseEntry.key == HttpRes.REQUEST_CODE_PERSONAL_DO_CERTIFICATION) {
                showToast("认证申请已提交~");
                // Result code the calling screen receives after a successful submission.
                this.setResult(10014);
                finish();
            }
        } else
            showToast(mResources.getString(R.string.wrong_data));
    }

    /**
     * Validates the form before any upload. Checks run in order and stop at the first problem,
     * showing one toast.
     */
    private void uploadAvatars() {
        if (Tools.isNull(v.et_name))
            showToast("请输入姓名!");
        else if (Tools.isNull(v.et_id))
            showToast("请输入身份证号码!");
        else if (v.et_id.getText().toString().trim().length() != 18)
            showToast("身份证号码不符!");
        else if (Tools.isNull(v.tv_location))
            showToast("请选择地址!");
        else if (fromPath_Front == null)
            showToast("请上传身份证正面照!");
        else if (fromPath_Reverse == null)
            showToast("请上传身份证反面照!");
        else if (Tools.isNull(v.et_cell_num))
            showToast("请输入联系电话!");
        else if (!Tools.isMobileNO(v.et_cell_num.getText().toString()
                .trim()))
            showToast("请输入正确的电话号码!");
        else {
            // The front object is named by the current milliseconds under getToPath(1).
            String mPicName = System.currentTimeMillis() + ".jpg";
            String toFrontPath = OssUtil.getToPath(1) + mPicName;
            // each submission restarts the front/reverse/head upload chain
            upTime = 0;
            // The waiting dialog stays up until the handler ends the chain, by success or by
            // failure.
            startWationDialog();
            OssUtil.upFile(toFrontPath, fromPath_Front, handler);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 304 carries a content Uri in data, which BitmapUtils.getPath resolves to a file path.
        // 288 carries no path, so the fixed file given to PicSelectorPop for that slot is read
        // from external storage. Both cases recompress the image and then show the preview from
        // the slot's new local path.
        switch (requestCode) {
            case 304:
                if (resultCode == RESULT_OK) {
                    if (isWhat == fromFront) {
                        saveFeedbackImg(BitmapUtils.getPath(this, data.getData()), FILEMAXSIZE);
                        v.rl_pic_front.setVisibility(View.GONE);
                        v.fl_pic_front.setVisibility(View.VISIBLE);
                        // The preview decodes the recompressed copy, not the source. If
                        // saveFeedbackImg could not decode the source, the slot keeps its earlier
                        // path.
                        v.iv_identity_pic_front.setImageBitmap(BitmapFactory.decodeFile(fromPath_Front));
                    } else if (isWhat == fromReverse) {
                        saveFeedbackImg(BitmapUtils.getPath(this, data.getData()), FILEMAXSIZE);
                        v.rl_pic_reverse.setVisibility(View.GONE);
                        v.fl_pic_reverse.setVisibility(View.VISIBLE);
                        v.iv_identity_pic_reverse.setImageBitmap(BitmapFactory.decodeFile(fromPath_Reverse));
                    } else if (isWhat == fromHead) {
                        saveFeedbackImg(BitmapUtils.getPath(this, data.getData()), FILEMAXSIZE);
                        v.rl_identity_person_head.setVisibility(View.GONE);
                        v.fl_identity_person_head.setVisibility(View.VISIBLE);
                        v.iv_identity_person_head.setImageBitmap(BitmapFactory.decodeFile(fromPath_head));
                    }

                }
                break;

            case 288:
                if (resultCode == RESULT_OK) {
                    if (isWhat == fromFront) {
                        saveFeedbackImg(Environment.getExternalStorageDirectory() + "/pic_id_front.jpg", FILEMAXSIZE);
                        v.rl_pic_front.setVisibility(View.GONE);
                        v.fl_pic_front.setVisibility(View.VISIBLE);
                        v.iv_identity_pic_front.setImageBitmap(BitmapFactory.decodeFile(fromPath_Front));
                    } else if (isWhat == fromReverse) {
                        saveFeedbackImg(Environment.getExternalStorageDirectory() + "/pic_id_reverse.jpg", FILEMAXSIZE);
                        v.rl_pic_reverse.setVisibility(View.GONE);
                        v.fl_pic_reverse.setVisibility(View.VISIBLE);
                        v.iv_identity_pic_reverse.setImageBitmap(BitmapFactory.decodeFile(fromPath_Reverse));
                    } else if (isWhat == fromHead) {
                        saveFeedbackImg(Environment.getExternalStorageDirectory() + "/pic_id_head.jpg", FILEMAXSIZE);
                        v.rl_identity_person_head.setVisibility(View.GONE);
                        v.fl_identity_person_head.setVisibility(View.VISIBLE);
                        v.iv_identity_person_head.setImageBitmap(BitmapFactory.decodeFile(fromPath_head));
                    }

                }
                break;
            default:
                break;
        }
    }

    //保存照片
    private void saveFeedbackImg(String filePath, int fileSize) {
        MyLogger.e("saveFeedbackImg " + filePath);
        // Decodes the source through FileUtils.compressImageFromFile. A null result skips the
        // block, leaving every path unchanged.
        Bitmap bitmap = FileUtils.compressImageFromFile(filePath);

        if (bitmap != null) {
            File file = null;
            if (isWhat == fromFront) {
                // Each accepted pick takes a fresh path from getFilePath, replacing the slot's
                // previous local path.
                fromPath_Front = getFilePath();
                file = new File(fromPath_Front);
            } else if (isWhat == fromReverse) {
                fromPath_Reverse = getFilePath();
                file = new File(fromPath_Reverse);
            } else if (isWhat == fromHead) {
                fromPath_head = getFilePath();
                file = new File(fromPath_head);
            }

            // Reached from onActivityResult, isWhat always matches one slot, so file is set. The
            // bitmap is recycled once written because nothing else holds it.
            FileUtils.compressBmpToFile(bitmap, file, fileSize);//压缩照片
            bitmap.recycle();
        }

    }

    /**
     * Builds a cache file path named from the current date via DateUtils.toCompactString. It creates the
     * directory and an empty file so the compressed image can be written there.
     */
    private String getFilePath() {
        // All three slots share the same cache directory, and the name depends only on the date
        // string.
        String path = FileUtils.getExternalCacheDir(App.getAppContext(), "files").getPath() + "/" + DateUtils.toCompactString(new Date()) + ".jpg";
        // The directory is created before the empty file below.
        Tools.makeDir(FileUtils.getExternalCacheDir(App.getAppContext(), "files").getPath());
        File f = new File(path);
        // A failed createNewFile is only logged, and the path is still returned to the caller.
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
     * Hides the soft keyboard for the whole window. It is called before each popup or picker
     * opens.
     */
    public void hiddenInputMethod() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Only declares widget fields for the injection to fill, so using a new widget means adding a
     * field here.
     */
    class Views {
        TextView apply_photo_demo, tv_submit, tv_location, tv_identity_pic_front, tv_identity_pic_reverse, tv_identity_person_head, tv_sure,
                apply_pic_front_demo, apply_pic_reverse_demo;
        EditText et_name, et_id, et_cell_num;
        RelativeLayout rl_pic_front, rl_pic_reverse, rl_identity_person_head;
        ImageView iv_identity_pic_front, iv_front_delect, iv_reverse_delect, iv_identity_pic_reverse, iv_identity_person_head, iv_identity_person_head_delect;
        LinearLayout ll_choose_location, ll_content;
        FrameLayout fl_pic_front, fl_pic_reverse, fl_identity_person_head;
    }
}
