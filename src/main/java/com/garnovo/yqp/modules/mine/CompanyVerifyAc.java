/*
 * Collects a company certification application: company name, licence number, province and city,
 * contact phone, responsible person, and four photos (legal person ID front and reverse, business
 * licence, portrait). Each photo slot opens a PicSelectorPop, and isWhat records which slot did
 * so, so onActivityResult and saveFeedbackImg know which local path field to fill and which
 * preview to show. On submit, uploadAvatars validates the form and starts a chain of OSS uploads
 * driven by handler, where the counter upTime selects the next file and stores each returned
 * remote path. After the fourth upload succeeds, loadData posts all fields and remote paths in one
 * request, and onSuccess closes the screen with result code 10015.
 */
package com.garnovo.yqp.modules.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
 * 认证界面
 */
@InjectLayer(parent = R.id.rl_ba_body, value = R.layout.activity_company_verify)
public class CompanyVerifyAc extends BaseAc {

    /**
     * Filled by the IoC library's InjectAll injection from the injected layout; inside listeners
     * the View parameter shadows this field, which is why they write CompanyVerifyAc.this.v.
     */
    @InjectAll
    Views v;
    /**
     * Province and city names taken from the location pop; loadData reads index 0 as province and
     * index 1 as city, and tv_location only gets text when the list has exactly two entries.
     */
    private List<String> currentName = new ArrayList<>();
    private LocationSelectorPop locationSelectorPop = null;
    private PicSelectorPop picSelectorPop = null;
    /**
     * Number of successful uploads in the current submission; handler uses its value, 1 to 4, to
     * decide which remote path to store and which file to send next.
     */
    private int upTime = 0;
    /**
     * Which photo slot, one of fromFront to fromHead, last opened the picker; it stays 0 until a
     * slot is tapped, and while 0 no branch in onActivityResult or saveFeedbackImg matches.
     */
    private int isWhat = 0;
    /**
     * Local paths of the compressed copies in the cache directory; null means the slot is empty,
     * and uploadAvatars refuses to submit while front, reverse or licence is null.
     */
    private String fromPath_Front;
    private String fromPath_Reverse;
    private String fromPath_head;
    private String fromPath_Pic;
    private final int fromFront = 1;
    private final int fromReverse = 2;
    private final int fromPic =3;
    private final int fromHead =4;
    /**
     * Passed as the size limit to FileUtils.compressBmpToFile for every saved photo.
     */
    public static final int FILEMAXSIZE = 1000;


    /**
     * Values reported by each successful OSS upload, filled one at a time by handler and sent by
     * loadData as the picture fields.
     */
    private String fromPath_Front_Remote;
    private String fromPath_Reverse_Remote;
    private String fromPath_head_Remote;
    private String fromPath_Pic_Remote;

    @Override
    public void initView() {
        super.initView();

        setTitle("申请认证");

        // Created once here and reused for every tap on tv_location.
        locationSelectorPop = new LocationSelectorPop(mContext);//初始化pop

        initListen();
        // Each delete button clears its slot's local path and preview image, hides the preview
        // frame and shows the placeholder text again, so validation treats the slot as empty and
        // the slot can be picked again.
        v.iv_company_delect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fromPath_Pic = null;
                CompanyVerifyAc.this.v.iv_company_pic.setImageBitmap(null);
                CompanyVerifyAc.this.v.tv_company_pic.setVisibility(View.VISIBLE);
                CompanyVerifyAc.this.v.fl_company_pic.setVisibility(View.GONE);
            }
        });

        v.iv_company_person_front_delect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fromPath_Front = null;
                CompanyVerifyAc.this.v.iv_company_person_front.setImageBitmap(null);
                CompanyVerifyAc.this.v.fl_person_front.setVisibility(View.GONE);
                CompanyVerifyAc.this.v.tv_company_person_front.setVisibility(View.VISIBLE);
            }
        });
        v.iv_company_person_reverse_delect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fromPath_Reverse = null;
                CompanyVerifyAc.this.v.iv_company_person_reverse.setImageBitmap(null);
                CompanyVerifyAc.this.v.fl_company_person_reverse.setVisibility(View.GONE);
                CompanyVerifyAc.this.v.tv_company_person_reverse.setVisibility(View.VISIBLE);
            }
        });
        v.iv_company_person_head_delect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fromPath_head = null;
                CompanyVerifyAc.this.v.iv_company_person_head.setImageBitmap(null);
                CompanyVerifyAc.this.v.fl_company_person_head.setVisibility(View.GONE);
                CompanyVerifyAc.this.v.tv_company_person_head.setVisibility(View.VISIBLE);
            }
        });

        /**
         * 选择地址
         */
        v.tv_location.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before every pop on this screen.
                hiddenInputMethod();
                CompanyVerifyAc.this.v.tv_sure.setVisibility(View.VISIBLE);
                locationSelectorPop.showPopupWindow(CompanyVerifyAc.this.v.ll_choose_location);
                // The dismiss listener is set again on each tap, replacing the earlier one; on
                // dismiss tv_sure is hidden and the pop's current names are copied into
                // currentName.
                locationSelectorPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        CompanyVerifyAc.this.v.tv_sure.setVisibility(View.GONE);
                        currentName = locationSelectorPop.getCurrentName();
                        // With two names, say A and B, the label reads "A - B"; any other list
                        // size leaves the label text unchanged.
                        if (currentName.size() == 2) {
                            CompanyVerifyAc.this.v.tv_location.setText(currentName.get(0) + " - " + currentName.get(1));
                        }
                    }
                });
            }
        });

        /**
         * 法人证件正面照片
         */
        v.tv_company_person_front.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hiddenInputMethod();
                // isWhat must be set before the pop opens, because the picked image returns later
                // through onActivityResult, which routes on it; the file name given here matches
                // the one onActivityResult reads for request code 288.
                isWhat = fromFront;
                picSelectorPop = new PicSelectorPop(mContext,"/pic_company_id_front.jpg");
                picSelectorPop.showAtLocation(CompanyVerifyAc.this.v.ll_content, Gravity.BOTTOM, 0, 0);
            }
        });
        /**
         * 法人证件反面照片
         */
        v.tv_company_person_reverse.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hiddenInputMethod();
                isWhat = fromReverse;
                picSelectorPop = new PicSelectorPop(mContext,"/pic_company_id_reverse.jpg");
                picSelectorPop.showAtLocation(CompanyVerifyAc.this.v.ll_content, Gravity.BOTTOM, 0, 0);
            }
        });
        /**
         * 营业执照
         */
        v.tv_company_pic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hiddenInputMethod();
                isWhat = fromPic;
                picSelectorPop = new PicSelectorPop(mContext,"/pic_company_pic.jpg");
                picSelectorPop.showAtLocation(CompanyVerifyAc.this.v.ll_content, Gravity.BOTTOM, 0, 0);
            }
        });
        /**
         * 法人人像
         */
        v.tv_company_person_head.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hiddenInputMethod();
                isWhat = fromHead;
                picSelectorPop = new PicSelectorPop(mContext,"/pic_company_head.jpg");
                picSelectorPop.showAtLocation(CompanyVerifyAc.this.v.ll_content, Gravity.BOTTOM, 0, 0);
            }
        });
        // Prefills the responsible person and contact phone from the stored login only when both
        // values are non-null, and moves each cursor to the end of its text.
        if(LoginManager.getLogin() != null){
            if(LoginManager.getLogin().username!=null&&LoginManager.getLogin().mobile!=null) {
                v.et_person_name.setText(LoginManager.getLogin().username);
                v.et_cell_num.setText(LoginManager.getLogin().mobile);

                v.et_person_name.setSelection(LoginManager.getLogin().username.length());
                v.et_cell_num.setSelection(LoginManager.getLogin().mobile.length());
            }
        }
    }

    private void initListen() {
        // Submit only validates and starts the uploads; the certification request itself is sent
        // from handler once all four uploads succeed.
        v.tv_submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadAvatars();
            }
        });
    }

    /**
     * Runs only from handler after the fourth upload succeeds, so all four remote path fields have
     * been set by then; the keys here are the form fields the certification action receives.
     */
    private void loadData(){

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("company", v.et_company_name.getText().toString().trim());
        hashMap.put("license_number", v.et_company_id.getText().toString().trim());
        hashMap.put("province", currentName.get(0));
        hashMap.put("city", currentName.get(1));
        hashMap.put("id_card_pic1",fromPath_Front_Remote);
        hashMap.put("id_card_pic2",fromPath_Reverse_Remote);
        hashMap.put("id_card_pic3",fromPath_head_Remote);
        hashMap.put("license_pic",fromPath_Pic_Remote);
        MyLogger.e(fromPath_Pic_Remote);
        hashMap.put("contact_number", v.et_cell_num.getText().toString().trim());
        hashMap.put("name", v.et_person_name.getText().toString().trim());

        // The request code also serves as the entry key that onSuccess compares against.
        ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_COMPANY_DO_CERTIFICATION), hashMap, HttpRes.REQUEST_CODE_COMPANY_DO_CERTIFICATION);
    }

    @Override
    public void onSuccess(BaseEntry baseEntry) {
        super.onSuccess(baseEntry);

        // A false status shows the generic wrong_data string for any request; a true status closes
        // the screen only for this request's key.
        if (baseEntry.status) {
            if (baseEntry.key == HttpRes.REQUEST_CODE_COMPANY_DO_CERTIFICATION) {
                showToast("认证申请已提交~");
                // The launching screen receives result code 10015 in its own onActivityResult.
                setResult(10015);
                finish();
            }
        } else {
            showToast(mResources.getString(R.string.wrong_data));
        }
    }

    /**
     * 上传图片
     */
    private void uploadAvatars() {

        // Checks run in order and only the first failing one is toasted; no upload starts until
        // all pass.
        if (Tools.isNull(v.et_company_name)) {//公司名字
            showToast("请输入企业名称!");
        } else if (Tools.isNull(v.et_company_id)) {
            showToast("请输入营业执照号!");
        } else if (Tools.isNull(v.tv_location)) {
            showToast("请选择地址!");
        } else if (fromPath_Front == null) {
            showToast("请上传法人证件正面照!");
        }else if (fromPath_Reverse == null) {
            showToast("请上传法人证件反面照!");
        }else if (fromPath_Pic == null) {
            showToast("请上传营业执照!");
        } else if (Tools.isNull(v.et_cell_num)) {
            showToast("请输入联系电话!");
        } else if (!Tools.isMobileNO(v.et_cell_num.getText().toString().trim())) {
            showToast("请输入正确的电话号码!");
        } else if (Tools.isNull(v.et_person_name)) {
            showToast("请输入负责人姓名!");
        } else {

            String mPicName;
            String toPath;

            // The remote name comes from the current milliseconds; the front photo goes under
            // OssUtil.getToPath(1), while the other three use getToPath(3) in handler.
            mPicName = System.currentTimeMillis() + ".jpg";
            toPath = OssUtil.getToPath(1) + mPicName;
            // each submission restarts the front/reverse/licence/head upload chain
            upTime = 0;
            // The wait dialog stays open across all four uploads and is closed on the fourth
            // success or on any non-success message.
            startWationDialog();
            OssUtil.upFile(toPath, fromPath_Front, handler);
        }
    }

    /**
     * Every upload reports back here; the no-argument Handler binds to the looper of the thread
     * that creates the activity, which is the main thread, so the view and dialog calls below run
     * there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Trace of one submission: success 1 stores the front path and uploads the reverse, 2
            // stores the reverse and uploads the licence, 3 stores the licence and uploads the
            // portrait, 4 stores the portrait and calls loadData; the branches test distinct
            // values, so their order does not matter.
            if (msg.what == OssUtil.TYPE_UP_SUCCESS) {
                upTime++;
                if(upTime == 3){
                    fromPath_Pic_Remote = "" + msg.obj;

                    String mHeadPicName;
                    String toHeadPath;

                    mHeadPicName = System.currentTimeMillis() + ".jpg";
                    toHeadPath = OssUtil.getToPath(3) + mHeadPicName;

                    OssUtil.upFile(toHeadPath, fromPath_head, handler);
                }else if(upTime == 1){
                    fromPath_Front_Remote = "" + msg.obj;//正面

                    String mReversePicName;
                    String toReversePath;

                    mReversePicName = System.currentTimeMillis() + ".jpg";
                    toReversePath = OssUtil.getToPath(3) + mReversePicName;

                    OssUtil.upFile(toReversePath, fromPath_Reverse, handler);
                }else if(upTime == 2){
                    fromPath_Reverse_Remote = "" + msg.obj;//反面

                    String mLicencePicName;
                    String toLicencePath;

                    mLicencePicName = System.currentTimeMillis() + ".jpg";
                    toLicencePath = OssUtil.getToPath(3) + mLicencePicName;

                    OssUtil.upFile(toLicencePath, fromPath_Pic, handler);

                } else if (upTime == 4) {
                    fromPath_head_Remote = "" + msg.obj;
                    closeWationDialog();
                    loadData();
                }
            } else if (msg.what == OssUtil.TYPE_HTTP_WRONG) {
                closeWationDialog();
                showToast("网络异常,身份证照片上传失败");
            } else if (msg.what == OssUtil.TYPE_SERVER_WRONG) {
                closeWationDialog();
                showToast("服务器异常,身份证照片上传失败");
            } else
                closeWationDialog();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 288 reads the fixed external-storage file named in the PicSelectorPop call,
        // while 304 resolves the returned data URI with BitmapUtils.getPath; both compress the
        // image into a new cache file through saveFeedbackImg and then preview that copy.
        switch (requestCode) {
            case 288:
                if (resultCode == RESULT_OK) {
                    if (isWhat == fromFront) {

                        saveFeedbackImg(Environment.getExternalStorageDirectory() + "/pic_company_id_front.jpg", FILEMAXSIZE);
                        v.tv_company_person_front.setVisibility(View.GONE);
                        v.fl_person_front.setVisibility(View.VISIBLE);
                        // decodeFile reads the compressed copy that saveFeedbackImg just wrote; if
                        // decoding failed there, the path keeps its earlier value, which is null
                        // for a first pick.
                        v.iv_company_person_front.setImageBitmap(BitmapFactory.decodeFile(fromPath_Front));
                    } else if (isWhat == fromReverse) {
                        saveFeedbackImg(Environment.getExternalStorageDirectory() + "/pic_company_id_reverse.jpg", FILEMAXSIZE);
                        v.tv_company_person_reverse.setVisibility(View.GONE);
                        v.fl_company_person_reverse.setVisibility(View.VISIBLE);
                        v.iv_company_person_reverse.setImageBitmap(BitmapFactory.decodeFile(fromPath_Reverse));
                    } else if (isWhat == fromPic) {
                        saveFeedbackImg(Environment.getExternalStorageDirectory() + "/pic_company_pic.jpg", FILEMAXSIZE);
                        v.tv_company_pic.setVisibility(View.GONE);
                        v.fl_company_pic.setVisibility(View.VISIBLE);
                        v.iv_company_pic.setImageBitmap(BitmapFactory.decodeFile(fromPath_Pic));
                    }else if (isWhat == fromHead) {
                        saveFeedbackImg(Environment.getExternalStorageDirectory() + "/pic_company_head.jpg", FILEMAXSIZE);
                        v.tv_company_person_head.setVisibility(View.GONE);
                        v.fl_company_person_head.setVisibility(View.VISIBLE);
                        v.iv_company_person_head.setImageBitmap(BitmapFactory.decodeFile(fromPath_head));
                    }

                }
                break;
            case 304:
                // data.getData() is read only on RESULT_OK, so a cancelled pick changes nothing.
                if (resultCode == RESULT_OK) {
                    if (isWhat == fromFront) {
                        saveFeedbackImg(BitmapUtils.getPath(this, data.getData()), FILEMAXSIZE);
                        v.tv_company_person_front.setVisibility(View.GONE);
                        v.fl_person_front.setVisibility(View.VISIBLE);
                        v.iv_company_person_front.setImageBitmap(BitmapFactory.decodeFile(fromPath_Front));
                    } else if (isWhat == fromReverse) {
                        saveFeedbackImg(BitmapUtils.getPath(this, data.getData()), FILEMAXSIZE);
                        v.tv_company_person_reverse.setVisibility(View.GONE);
                        v.fl_company_person_reverse.setVisibility(View.VISIBLE);
                        v.iv_company_person_reverse.setImageBitmap(BitmapFactory.decodeFile(fromPath_Reverse));
                    } else if (isWhat == fromPic) {
                        saveFeedbackImg(BitmapUtils.getPath(this, data.getData()), FILEMAXSIZE);
                        v.tv_company_pic.setVisibility(View.GONE);
                        v.fl_company_pic.setVisibility(View.VISIBLE);
                        v.iv_company_pic.setImageBitmap(BitmapFactory.decodeFile(fromPath_Pic));
                    }else if (isWhat == fromHead) {
                        saveFeedbackImg(BitmapUtils.getPath(this, data.getData()), FILEMAXSIZE);
                        v.tv_company_person_head.setVisibility(View.GONE);
                        v.fl_company_person_head.setVisibility(View.VISIBLE);
                        v.iv_company_person_head.setImageBitmap(BitmapFactory.decodeFile(fromPath_head));
                    }
                }
                break;
        }
    }

    /**
     * Decodes and compresses the source image, then writes it to a new cache file from
     * getFilePath; the slot's path field, chosen by isWhat, is replaced only when a bitmap was
     * obtained. The bitmap is recycled right after writing to release its pixel memory, and
     * fileSize is FILEMAXSIZE at every call.
     */
    private void saveFeedbackImg(String filePath, int fileSize) {
        MyLogger.e("saveFeedbackImg " + filePath);
        Bitmap bitmap = FileUtils.compressImageFromFile(filePath);
        File file = null;
        if (bitmap != null) {
            if (isWhat == fromFront) {
                fromPath_Front = getFilePath();
                file = new File(fromPath_Front);
            } else if (isWhat == fromReverse) {
                fromPath_Reverse = getFilePath();
                file = new File(fromPath_Reverse);
            } else if (isWhat == fromPic) {
                fromPath_Pic = getFilePath();
                file = new File(fromPath_Pic);
            }else if (isWhat == fromHead) {
                fromPath_head = getFilePath();
                file = new File(fromPath_head);
            }
            FileUtils.compressBmpToFile(bitmap, file, fileSize);
            bitmap.recycle();
        }
    }

    /**
     * 在缓存目录中创建用于保存压缩图片的文件
     *
     * @return 文件路径
     */
    private String getFilePath() {
        // The file name depends only on the current time as formatted by DateUtils.toCompactString.
        String filePath = FileUtils.getExternalCacheDir(App.getAppContext(), "files").getPath()
                + "/" + DateUtils.toCompactString(new Date()) + ".jpg";
        // Ensures the cache "files" directory exists before creating the file; an IOException on
        // creation is only printed and the path is still returned.
        Tools.makeDir(FileUtils.getExternalCacheDir(App.getAppContext(), "files").getPath());
        File f = new File(filePath);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return filePath;
    }

    /**
     * Views used by this screen: the tv_ labels act as placeholders that open the picker, the fl_
     * frames hold each preview image with its delete button, and the et_ fields hold the typed
     * form values.
     */
    class Views {
        ImageView iv_company_pic;
        ImageView iv_company_person_front;
        ImageView iv_company_person_reverse;
        ImageView iv_company_person_head;
        LinearLayout ll_choose_location;
        LinearLayout ll_content;
        ImageView iv_company_delect;
        ImageView iv_company_person_front_delect;
        ImageView iv_company_person_reverse_delect;
        ImageView iv_company_person_head_delect;
        TextView tv_location;
        TextView tv_company_pic;
        TextView tv_company_person_front;
        TextView tv_company_person_reverse;
        TextView tv_submit;
        TextView tv_company_person_head;
        TextView tv_sure;
        EditText et_company_name;
        EditText et_company_id;
        EditText et_cell_num;
        EditText et_person_name;
        FrameLayout fl_company_pic;
        FrameLayout fl_person_front;
        FrameLayout fl_company_person_reverse;
        FrameLayout fl_company_person_head;
    }

    /**
     * 隐藏输入法
     */
    public void hiddenInputMethod() {
        // Uses the decor view's window token, so the keyboard is hidden whichever view has focus;
        // HIDE_NOT_ALWAYS leaves it open if it was forced open.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
