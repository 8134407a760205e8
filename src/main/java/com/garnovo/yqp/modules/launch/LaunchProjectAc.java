/*
 * Shows a form for launching a new project or, when opened with extras, editing an existing one,
 * after sending users who are not logged in or not certified to other screens. initView wires the
 * widgets and may request the certification status or the project detail, and onSuccess stores the
 * status or fills the form when those replies return. Pictures come from the camera or gallery
 * through a bottom popup, are compressed into the cache and kept in pics, while packages are
 * edited in SchemeModifyActivity and held in projectDetailModel. Submitting validates the form,
 * uploads each local picture through OssUtil and collects the remote URLs in remoteUrl. The modify
 * request is sent only once the count upTime reaches the size of pics.
 */
package com.garnovo.yqp.modules.launch;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectLayer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnovo.yqp.R;
import com.garnovo.yqp.adapter.HorizontalLvImageAdapter;
import com.garnovo.yqp.app.App;
import com.garnovo.yqp.base.BaseAc;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.config.Constance;
import com.garnovo.yqp.config.LocalConfig;
import com.garnovo.yqp.config.StatusManager;
import com.garnovo.yqp.http.HttpRes;
import com.garnovo.yqp.http.oss.OssUtil;
import com.garnovo.yqp.manager.LoginManager;
import com.garnovo.yqp.model.Entry.CertificationStatusEntry;
import com.garnovo.yqp.model.Entry.ProjectDetailEntry;
import com.garnovo.yqp.model.ProjectDetailModel;
import com.garnovo.yqp.model.VersionInfoModel;
import com.garnovo.yqp.modules.login.LoginAc;
import com.garnovo.yqp.modules.mine.CertificationAc;
import com.garnovo.yqp.modules.web.WebViewAc;
import com.garnovo.yqp.utils.BitmapUtils;
import com.garnovo.yqp.utils.DateUtils;
import com.garnovo.yqp.utils.FileUtils;
import com.garnovo.yqp.utils.MyLogger;
import com.garnovo.yqp.utils.Tools;
import com.garnovo.yqp.view.widget.HorizontalListView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@InjectLayer(value = R.layout.activity_launch_project,parent = R.id.rl_ba_body)
public class LaunchProjectAc extends BaseAc implements OnClickListener {

    /**
     * Restores full window opacity whenever the picture popup closes, undoing the dimming applied
     * when it opened.
     */
    class PopupDismissListener implements OnDismissListener {

        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }

    }

    /**
     * Form widgets, reached by every method through the field v.
     */
    class Views {

        EditText et_project_name;
        RadioGroup rg_project_type;
        RadioButton rb_moju;
        RadioButton rb_jicai;
        ImageView iv_camera;
        LinearLayout ll_package;
        TextView tv_package;
        TextView tv_package_num;
        RadioGroup rg_purchase;
        RadioButton rb_purchase;
        RadioButton rb_no_purchase;
        LinearLayout ll_start_time;
        TextView tv_start_time;
        EditText et_shuom;
        EditText et_financing;
        EditText et_total_day;
        EditText et_contact_user;
        EditText et_contact_number;
        HorizontalListView lv_pics;
        CheckBox cb_user_agreement;
        TextView tv_user_agreement;
        TextView tv_submit;
        TextView tv_hint_pic;
    }

    /**
     * Request code for SchemeModifyActivity; its result is read in onActivityResult to replace the
     * packages.
     */
    public static final int CODE_PACKAGE_SET = 0x110;

    @InjectAll
    Views v;
    /**
     * Sent as project_type: 1 when rb_moju is checked, 2 for any other choice, kept in step by the
     * radio group listener in initView.
     */
    private int project_type = 1;
    /**
     * Sent as buy_limit: 1 when rb_purchase is checked, 0 otherwise; the starting 1 is what is
     * sent if the group never changes.
     */
    private int buy_limit = 1;

    private PopupWindow popupWindow;
    private TextView tv_pop_camera, tv_pop_photo, tv_pop_cancel;
    /**
     * Request codes for the camera and gallery intents, both handled in onActivityResult.
     */
    private static final int PICTURE_FROM_TAKE = 110;//从相机获取图片
    private static final int PICTURE_FROM_LOCAL = 120;//从本地获取图片
    /**
     * 文件的最大尺寸
     */
    public static final int FILEMAXSIZE = 1000;
    /**
     * Path of the last compressed picture written by saveFeedbackImg, or null when it produced
     * none; each caller reads it right after the call.
     */
    private String fromPath;
    /**
     * Pictures in the form: local cache paths added from the camera or gallery, and remote http(s)
     * URLs loaded with an existing project. The camera button stops adding at 9.
     */
    private List<String> pics = new ArrayList<>();
    /**
     * Comma-separated remote URLs built during a submit and sent as pics; cleared at the start of
     * each submit.
     */
    private StringBuffer remoteUrl = new StringBuffer();
    /**
     * Count of pictures finished in the current submit: remote ones are counted at once, local
     * ones as each upload message arrives.
     */
    private int upTime = 0;
    /**
     * Numbers the camera output file. The camera button increments it before building the name and
     * onActivityResult rebuilds the same name from it, so nothing may change it in between. The
     * first capture writes yqp_project_pic2.jpg.
     */
    private int page = 1;
    /**
     * Holds the loaded project and the packages set in SchemeModifyActivity; null until one of
     * them arrives.
     */
    private ProjectDetailModel projectDetailModel;

    @Override
    public void supportFinishAfterTransition() {
        super.supportFinishAfterTransition();
    }

    @Override
    public void initView() {
        setTitle(mResources.getString(R.string.launch_project));
        setRightText("填写样板");
        // A stored certification_status of 0 is treated as unknown, so the status is fetched and
        // checked in onSuccess; any other stored value is checked right here. The screen is left
        // for CertificationAc unless the person or organization status from StatusManager has the
        // value this screen accepts.
        if(LoginManager.getLogin()!=null){
            if(LocalConfig.getInstance(mContext).getIntValue("certification_status")==0){
                ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_CERTIFICATION_STATUS),new HashMap<String, String>(),HttpRes.REQUEST_CODE_CERTIFICATION_STATUS);
            }else{
                if(StatusManager.judgePersonStatus(LocalConfig.getInstance(mContext).getIntValue("certification_status"))!=4
                        &&StatusManager.judgeOrganizationStatus(LocalConfig.getInstance(mContext).getIntValue("certification_status"))!=64) {
                    showToast("您还未认证成功!");
                    startActivity(new Intent(mContext, CertificationAc.class));
                    finish();
                }
            }
        }else{
            // Without a login the screen closes and the login screen opens; the rest of initView
            // still runs on the closing activity.
            finish();
            startActivity(new Intent(mContext, LoginAc.class));
        }
        // Contact fields start with the logged-in user's name and mobile; a loaded project
        // overwrites them later in onSuccess.
        if (LoginManager.getLogin() != null) {
            v.et_contact_user.setText(LoginManager.getLogin().username);
            v.et_contact_number.setText(LoginManager.getLogin().mobile);
        }
        // The popup is built once here and reused; onClick calls it without a null check, so this
        // must run before any camera click.
        initPopupWindow();
        v.iv_camera.setOnClickListener(this);
        v.tv_submit.setOnClickListener(this);
        v.ll_package.setOnClickListener(this);
        v.tv_user_agreement.setOnClickListener(this);
        v.ll_start_time.setOnClickListener(this);
        // Every change hides the keyboard and maps the checked button to project_type; the check()
        // calls in onSuccess also pass through here.
        v.rg_project_type.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                hiddenInputMethod();
                if (checkedId == v.rb_moju.getId()) {
                    project_type = 1;
                } else {
                    project_type = 2;
                }
            }
        });
        // Same pattern for buy_limit: rb_purchase gives 1, the other button gives 0.
        v.rg_purchase.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                hiddenInputMethod();
                if (checkedId == R.id.rb_purchase) {
                    buy_limit = 1;
                } else {
                    buy_limit = 0;
                }
            }
        });
        // Any extras put the screen in edit mode: the id, 0 if absent, is stored for loadData and
        // the detail is requested. With no extras the package label starts as not set.
        if (getIntent().getExtras() != null) {
            id = getIntent().getExtras().getInt("id");
            loadDetail(id);
            setTitle("修改项目");
        } else {
            v.tv_package_num.setTextColor(mContext.getResources().getColor(R.color.grey_b2));
            v.tv_package_num.setText("未设置");
        }
    }

    @Override
    public void onRight() {
        // The right title text opens LaunchDemoAc.
        startActivity(new Intent(mContext, LaunchDemoAc.class));
    }

    /**
     * Requests the project with this id; the reply arrives in onSuccess under
     * REQUEST_CODE_PROJECT_DETAIL.
     */
    private void loadDetail(int id) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", id + "");
        ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_PROJECT_DETAIL), hashMap, HttpRes.REQUEST_CODE_PROJECT_DETAIL);
    }

    @Override
    public void onClick(View view) {
        // Handles the form's buttons and also the three popup buttons, which initPopupWindow
        // routes to this same listener.
        Intent intent;
        switch (view.getId()) {
            case R.id.tv_submit:
                // Submission starts with picture uploads; the form itself is checked inside
                // uploadAvatars before any upload begins.
                uploadAvatars();
                break;
            case R.id.iv_camera:
                // At most 9 pictures: once pics holds 9 the popup is not shown.
                if(pics.size()>=9){
                    showToast("最多上传9张图片");
                    return;
                }
                hiddenInputMethod();
                popupWindow.showAtLocation((View) mContext.findViewById(R.id.ll_main),
                        Gravity.BOTTOM, 0, 0);
                // The window is dimmed while the popup shows. PopupDismissListener restores alpha
                // 1 on every dismissal, including those from the popup's own buttons.
                backgroundAlpha(0.8f);
                break;
            case R.id.ll_start_time:
                showTimeDialogs();
                break;
            case R.id.ll_package:
                // The package editor gets the current model so existing packages can be changed;
                // its result comes back under CODE_PACKAGE_SET.
                mContext.startActivityForResult(SchemeModifyActivity.getIntent(mContext,0,true,projectDetailModel),CODE_PACKAGE_SET);
                break;
            case R.id.tv_user_agreement:
                //服务协议
                VersionInfoModel versionInfoModel = FileUtils.getVersion();
                // Nothing opens when the stored version info or its agreement link is missing.
                if(versionInfoModel!=null&&versionInfoModel.getService_agreement()!=null){
                    WebViewAc.goToPage(mContext, versionInfoModel.getService_agreement());
                }
                break;
            case R.id.tv_pop_camera: // 拍照
                popupWindow.dismiss();
                if (Tools.judgeSDCard()) {
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes straight to a file on external storage named from page,
                    // incremented here before use; onActivityResult reads the same name back.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/yqp_project_pic" + ++page + ".jpg")));
                    startActivityForResult(intent, PICTURE_FROM_TAKE);
                } else {
                    showToast("请插入SD卡，否则部分功能不可用");
                }
                break;
            case R.id.tv_pop_photo: // 相册
                // 启动系统提供的图片选择器
                popupWindow.dismiss();
                if (Tools.judgeSDCard()) {
                    // The picked image arrives as a content Uri in onActivityResult, which turns
                    // it into a file path through BitmapUtils.
                    intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                    intent.setType("image/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(intent, PICTURE_FROM_LOCAL);
                } else {
                    showToast("请插入SD卡，否则部分功能不可用");
                }
                break;
            case R.id.tv_pop_cancel:
                popupWindow.dismiss();
                break;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picture results are compressed into the cache, appended to pics and shown by rebuilding
        // the strip's adapter; package results replace the schemes in projectDetailModel.
        switch (requestCode) {
            case PICTURE_FROM_TAKE: // 相机
                if (resultCode == RESULT_OK) {
                    // page is used without incrementing, so this path equals the one handed to the
                    // camera.
                    saveFeedbackImg(Environment.getExternalStorageDirectory() + "/yqp_project_pic" + page + ".jpg", FILEMAXSIZE);
                    if (fromPath == null) {
                        return;
                    }
                    pics.add(fromPath);
                    v.tv_hint_pic.setVisibility(View.GONE);
                    v.lv_pics.setVisibility(View.VISIBLE);
                    v.lv_pics.setAdapter(new HorizontalLvImageAdapter(mContext, pics));
                }
            // Control from the camera case also reaches this block, so the requestCode test keeps
            // it to package results only.
            case CODE_PACKAGE_SET://套餐设置
                if (requestCode == CODE_PACKAGE_SET && data!=null) {
                    ProjectDetailModel projectDetailModel = (ProjectDetailModel) data.getSerializableExtra("projectDetailModel");
                    // The model is created on demand so a new project can hold schemes before any
                    // detail has been loaded. loadData and checkForm both treat a null or empty
                    // scheme list as "not set".
                    if(this.projectDetailModel==null){
                        this.projectDetailModel = new ProjectDetailModel();
                    }
                    if(projectDetailModel!=null&&projectDetailModel.getScheme()!=null&&projectDetailModel.getScheme().size()>0){
                        this.projectDetailModel.setScheme(projectDetailModel.getScheme());
                        v.tv_package_num.setTextColor(mContext.getResources().getColor(R.color.black_32));
                        v.tv_package_num.setText(projectDetailModel.getScheme().size()+"个套餐");
                    }else{
                        v.tv_package_num.setTextColor(mContext.getResources().getColor(R.color.grey_b2));
                        this.projectDetailModel.setScheme(null);
                        v.tv_package_num.setText("未设置");
                    }
                }
                break;
            case PICTURE_FROM_LOCAL: // 使用图库
                if (resultCode == RESULT_OK) {
                    // BitmapUtils turns the returned Uri into a file path before it is compressed.
                    String path = BitmapUtils.getPath(LaunchProjectAc.this, data.getData());
                    saveFeedbackImg(path, FILEMAXSIZE);
                    if (fromPath == null) {
                        return;
                    }
                    if (pics.contains(fromPath)) {//如果已经 添加了 该图片就不再添加
                        MyLogger.e("图片已有");
                        return;
                    }
                    pics.add(fromPath);
                    v.tv_hint_pic.setVisibility(View.GONE);
                    v.lv_pics.setVisibility(View.VISIBLE);
                    v.lv_pics.setAdapter(new HorizontalLvImageAdapter(mContext, pics));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 保存图片到cache目录，用 fromPath 接收
     *
     * @param fileMaxSize 文件的最大尺寸
     */
    private void saveFeedbackImg(String imgPath, int fileMaxSize) {
        MyLogger.e("saveFeedbackImg " + imgPath);
        Bitmap in_bitmap = FileUtils.compressImageFromFile(imgPath);
        // fromPath becomes the compressed copy, or null when the source does not decode to a
        // bitmap; callers then add nothing.
        fromPath = null;
        if (in_bitmap != null) {
            fromPath = getFilePath();
            File file = new File(fromPath);
            // fileMaxSize is passed through unchanged; recycling after the write frees the
            // bitmap's pixels at once.
            FileUtils.compressBmpToFile(in_bitmap, file, fileMaxSize);
            in_bitmap.recycle();
        }
    }

    /**
     * 获取文件路径
     */
    private String getFilePath() {
        // Names the file after the current time in DateUtils' compact format under the external
        // cache's files folder, creating the folder first. A failed createNewFile is only logged
        // and the path is still returned.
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

    private void addProject() {
        // Last step of a submit, reached once upTime equals the number of pictures.
        loadData();
    }

    @SuppressLint("InflateParams")
    @Override
    public void showConfrimDialog(String title, String content) {
        // Shows a two-button notice 80% of the screen wide, with both buttons only dismissing it.
        // The content view is set after show() because AlertDialog installs its own content when
        // first shown, which would replace a view set earlier.
        View convertView = LayoutInflater.from(this).inflate(
                R.layout.dialog_order_finished_layout, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setContentView(convertView);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = dialog.getWindow()
                .getAttributes();
        // d.getWidth() is the display width in pixels; a width of 1080 gives an 864 px dialog.
        p.width = (int) (d.getWidth() * 0.8);
        dialog.getWindow().setAttributes(p);

        LinearLayout layout = (LinearLayout) convertView
                .findViewById(R.id.ll_sure);
        TextView okTv = (TextView) convertView.findViewById(R.id.dialog_btn_ok);
        TextView cancelTv = (TextView) convertView
                .findViewById(R.id.dialog_btn_cancel);
        View btnDivider = convertView.findViewById(R.id.dialog_btn_divider);
        TextView titleTv = (TextView) convertView.findViewById(R.id.dialog_title);
        TextView msgTv = (TextView) convertView.findViewById(R.id.dialog_message);
        titleTv.setText(title);
        msgTv.setText(content);
        btnDivider.setVisibility(View.VISIBLE);
        okTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }

        });
        cancelTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    private void loadData() {
        // Builds the modify request from the form. An id is sent only when editing, so id 0
        // creates a new project. Packages go as a Gson JSON array of SchemeBean; without them a
        // toast is shown and nothing is sent.
        HashMap<String, String> hashMap = new HashMap<>();
        if (id != 0) {
            hashMap.put("id", id + "");
        }
        if(projectDetailModel!=null&&projectDetailModel.getScheme()!=null&&projectDetailModel.getScheme().size()>0) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<ProjectDetailModel.SchemeBean>>() {
            }.getType();
            String scheme = gson.toJson(projectDetailModel.getScheme(), type);
            hashMap.put("scheme", scheme);
        }else{
            showToast("请先设置您的套餐");
            return;
        }
        hashMap.put("buy_limit", buy_limit + "");
        hashMap.put("project_type", project_type + "");
        hashMap.put("project_name", v.et_project_name.getText().toString().trim());
        // remoteUrl is filled by the upload steps in uploadAvatars and handler before addProject
        // runs.
        hashMap.put("pics", remoteUrl.toString());
        hashMap.put("summary", v.et_shuom.getText().toString().trim());
        // Financing is typed in units of 10000, so an input of 12.5 is sent as "125000.0".
        // checkForm only checks that the field is not empty, so text that is not a number
        // throws here.
        hashMap.put("financing", Double.parseDouble(v.et_financing.getText().toString().trim()) * 10000 + "");
        hashMap.put("total_day", v.et_total_day.getText().toString().trim());
        hashMap.put("contact_user", v.et_contact_user.getText().toString().trim());
        hashMap.put("contact_number", v.et_contact_number.getText().toString().trim());
        // The start date text is sent as the 10-digit seconds string from getTime, or null when it
        // does not parse.
        hashMap.put("up_line", getTime(v.tv_start_time.getText().toString().trim()));
        ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_PROJECT_MODIFY), hashMap, HttpRes.REQUEST_CODE_PROJECT_MODIFY);
    }

    public static String getTime(String user_time) {
        // Parses yyyy-MM-dd in the default time zone and keeps the first 10 digits of the
        // millisecond value, which for a 13-digit value is the whole seconds: 1234567890123
        // becomes 1234567890. A parse failure is logged and null is returned.
        String re_time = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d;
        try {
            d = sdf.parse(user_time);
            long l = d.getTime();
            String str = String.valueOf(l);
            re_time = str.substring(0, 10);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return re_time;
    }

    /**
     * Date chosen in the picker, with a 1-based month; reset to today each time the dialog opens.
     */
    private int year = 0;
    private int month = 0;
    private int day = 0;

    public void showTimeDialogs() {
        // Opens the date dialog with the picker at today; year, month and day follow the picker,
        // and OK writes them to tv_start_time.
        View convertView = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_data, null);
        final Dialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setContentView(convertView);
        WindowManager m = mContext.getWindowManager();
        Display d = m.getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = dialog.getWindow()
                .getAttributes();
        p.width = (int) (d.getWidth() * 0.8);
        dialog.getWindow().setAttributes(p);

        TextView okTv = (TextView) convertView.findViewById(R.id.dialog_btn_ok);
        TextView cancelTv = (TextView) convertView
                .findViewById(R.id.dialog_btn_cancel);
        DatePicker datePicker = (DatePicker) convertView.findViewById(R.id.dp_time);
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        // Calendar months run 0 to 11, so 1 is added to store the month as shown; the picker
        // listener does the same.
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
        datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), new OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year, int month,
                                      int day) {
                LaunchProjectAc.this.year = year;
                // The picker also reports a 0-based month.
                LaunchProjectAc.this.month = month + 1;
                LaunchProjectAc.this.day = day;
            }
        });
        okTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The text is written only on OK; cancelling leaves tv_start_time unchanged even
                // though the fields already follow the picker.
                onConfirmDgOks();
            }

        });
        cancelTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 修改时间
     */
    public void onConfirmDgOks() {
        // Only the month is padded: month 3 and day 7 give text ending in -03-7. getTime's
        // yyyy-MM-dd parse still accepts the one-digit day.
        v.tv_start_time.setText(year + "-" + (month < 10 ? "0" + month : month)
                + "-" + day);

    }

    @Override
    public void onSuccess(BaseEntry baseEntry) {
        // Dispatches replies by key: modify ends the screen with CODE_LAUNCHSUCCESS, detail fills
        // the form, and certification status is stored and checked again. A reply whose status is
        // false only shows its message.
        super.onSuccess(baseEntry);
        if (baseEntry != null) {
            if (baseEntry.status) {
                if (baseEntry.key == HttpRes.REQUEST_CODE_PROJECT_MODIFY) {
                    showToast("提交成功，请等待审核！");
                    // LaunchFragment reloads its lists on this result code.
                    setResult(Constance.CODE_LAUNCHSUCCESS);
                    finish();
                } else if (baseEntry.key == HttpRes.REQUEST_CODE_PROJECT_DETAIL) {
                    ProjectDetailEntry projectDetailEntry = (ProjectDetailEntry) baseEntry;
                    // The loaded model replaces any model created for packages, so its schemes
                    // become the ones submitted.
                    projectDetailModel = projectDetailEntry.projectDetailModel;
                    if (projectDetailModel != null) {
                        v.et_project_name.setText(projectDetailModel.getProject_name());
                        // The type arrives as text; any text other than 模具 selects rb_jicai, and
                        // the check fires the listener that sets project_type.
                        if ("模具".equals(projectDetailModel.getProject_type())) {
                            v.rg_project_type.check(R.id.rb_moju);
                        } else {
                            v.rg_project_type.check(R.id.rb_jicai);
                        }
                        if (projectDetailModel.getPics() != null&&projectDetailModel.getPics().size()!=0) {
                            // pics now refers to the model's list, so the server's remote URLs sit
                            // alongside pictures added later.
                            pics = projectDetailModel.getPics();
                            v.tv_hint_pic.setVisibility(View.GONE);
                            v.lv_pics.setVisibility(View.VISIBLE);
                            v.lv_pics.setAdapter(new HorizontalLvImageAdapter(mContext, pics));
                        }
                        List<ProjectDetailModel.SchemeBean> scheme = projectDetailModel.getScheme();
                        if (scheme!=null &&scheme.size()>0) {
                            v.tv_package_num.setTextColor(mContext.getResources().getColor(R.color.black_32));
                            v.tv_package_num.setText(scheme.size()+"个套餐");
                        }else{
                            v.tv_package_num.setTextColor(mContext.getResources().getColor(R.color.grey_b2));
                            v.tv_package_num.setText("未设置");
                        }
                        // up_line is shown as the server sends it; submitting parses it again with
                        // getTime, so only yyyy-MM-dd text yields a value.
                        v.tv_start_time.setText(projectDetailModel.getUp_line());
                        if (projectDetailModel.getBuy_limit() == 0) {
                            v.rb_no_purchase.setChecked(true);
                        } else {
                            v.rb_purchase.setChecked(true);
                        }
                        v.et_shuom.setText(projectDetailModel.getSummary());
                        // Shown in units of 10000, the reverse of the multiplication in loadData.
                        v.et_financing.setText(projectDetailModel.getFinancing_number() / 10000 + "");
                        v.et_total_day.setText(projectDetailModel.getTotal_day_number() + "");
                        v.et_contact_user.setText(projectDetailModel.getContact_user());
                        v.et_contact_number.setText(projectDetailModel.getContact_number());
                    }
                }else if(baseEntry.key == HttpRes.REQUEST_CODE_CERTIFICATION_STATUS){
                    CertificationStatusEntry certificationStatusEntry = (CertificationStatusEntry)baseEntry;
                    // The fetched status is cached in LocalConfig, so later visits check it in
                    // initView without a request.
                    LocalConfig.getInstance(mContext).putIntegerValue("certification_status",certificationStatusEntry.certificationStatusModel.getCertification_status());
                    if(StatusManager.judgePersonStatus(LocalConfig.getInstance(mContext).getIntValue("certification_status"))!=4
                            &&StatusManager.judgeOrganizationStatus(LocalConfig.getInstance(mContext).getIntValue("certification_status"))!=64) {
                        showToast("您还未认证成功!");
                        startActivity(new Intent(mContext, CertificationAc.class));
                        finish();
                    }
                }
            } else {
                showToast(baseEntry.message);
            }
        }
    }

    private boolean checkForm() {
        // Checks required fields in order and stops at the first failure with its own message; the
        // agreement gets a dialog instead of a toast, and packages are checked last.
        if (Tools.isNull(v.et_project_name)) {
            showToast("请填写项目名~");
            return false;
        }
        if (Tools.isNull(v.et_shuom)) {
            showToast("请填写项目说明~");
            return false;
        }
        if (Tools.isNull(v.et_contact_user)) {
            showToast("请填写联系人姓名");
            return false;
        }
        if (Tools.isNull(v.et_contact_number)) {
            showToast("请填写联系人电话");
            return false;
        }
        // Tools.isMobileNO decides which phone numbers pass.
        if (!Tools.isMobileNO(v.et_contact_number.getText().toString().trim())) {
            showToast("请填写正确的联系电话");
            return false;
        }
        if (Tools.isNull(v.et_financing)) {
            showToast("请填写融资金额");
            return false;
        }
        if (Tools.isNull(v.et_total_day)) {
            showToast("请填写筹集天数");
            return false;
        }
        if (Tools.isNull(v.tv_start_time)) {
            showToast("请填写开始时间");
            return false;
        }
        if (Tools.isNull(v.tv_start_time)) {
            showToast("请先填写开始时间");
            return false;
        }
        if(!v.cb_user_agreement.isChecked()){
            showConfrimDialog("温馨提示","请先同意《易启配服务协议》");
            return false;
        }
        if(projectDetailModel==null||projectDetailModel.getScheme()==null||projectDetailModel.getScheme().size()<=0){
            showToast("请先设置您的套餐");
            return false;
        }
        return true;
    }

    /**
     * 上传图片
     */
    private void uploadAvatar(final String fPath) {
        // Uploads one local picture to the path from OssUtil and shows the waiting dialog; the
        // result arrives as a message on handler. A missing file only shows a toast and is not
        // counted in upTime.
        File f = new File(fPath);
        if (f.exists()) {
            // The remote name adds the picture's place in pics to the current milliseconds, so
            // uploads started within the same millisecond still get names of their own.
            String mPicName = System.currentTimeMillis() + "_" + pics.indexOf(fPath) + ".jpg";
            String toPath = OssUtil.getToPath(3) + mPicName;
            startWationDialog();
            OssUtil.upFile(toPath, fPath, handler);
        } else {
            showToast("图片不存在~");
        }
    }

    Handler adapterHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
        }
    };

    /**
     * Receives OssUtil upload results; each message closes the waiting dialog. A success appends
     * its remote URL from obj to remoteUrl, with a comma unless it is the last picture counted,
     * and the last count calls addProject. Failures count the picture and show a toast but add no
     * URL.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeWationDialog();
            if (msg.what == OssUtil.TYPE_UP_SUCCESS) {
                upTime++;
                // With pics holding one remote URL first and two local paths, the loop leaves
                // upTime at 1; the first success makes 2 and appends obj plus a comma, the second
                // makes 3, appends obj alone and submits.
                if (upTime == pics.size()) {
                    remoteUrl.append(msg.obj);
                    MyLogger.e("dev_one", remoteUrl.toString());
                    addProject();
                } else {
                    remoteUrl.append(msg.obj + ",");
                }
            } else if (msg.what == OssUtil.TYPE_HTTP_WRONG) {
                upTime++;
                showToast("网络异常图片上传失败~");
            } else if (msg.what == OssUtil.TYPE_SERVER_WRONG) {
                upTime++;
                showToast("服务器异常~张图片上传失败~");
            } else {
                closeWationDialog();
            }
        }

        ;
    };

    /**
     * 上传图片（如果是网络图片就不用上传）
     */
    private void uploadAvatars() {
        // Needs at least one picture and a passing checkForm. Remote URLs are counted at once and
        // go into remoteUrl, while each local path starts an upload. When every picture is already
        // remote, the request goes out here without waiting for handler.
        if (pics.size() == 0) {
            showToast("请上传项目图片");
            return;
        }
        if (!checkForm()) {
            return;
        }
        // 每次提交重新统计
        upTime = 0;
        remoteUrl.setLength(0);
        int len = pics.size();
        for (int i = 0; i < len; i++) {
            if (pics.get(i).startsWith("http://") || pics.get(i).startsWith("https://")) {
                upTime++;
                if (i != pics.size() - 1) {
                    remoteUrl.append(pics.get(i) + ",");
                } else {
                    remoteUrl.append(pics.get(i));
                }
            } else {
                // Each local picture starts its own upload and waiting dialog.
                uploadAvatar(pics.get(i));
            }
        }
        if (upTime == pics.size()) {
            addProject();
        }
    }

    /**
     * 创建POPUPWINDOW
     */
    @SuppressLint("InflateParams")
    private void initPopupWindow() {
        // Builds the bottom picture-source popup, full width and focusable, closed by its buttons;
        // PopupDismissListener undoes the dimming on each close.
        View popupWindow_view = LayoutInflater.from(mContext).inflate(
                R.layout.popup_camera_layout, null);
        popupWindow = new PopupWindow(popupWindow_view,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.popWindow_animation);
        popupWindow.setOnDismissListener(new PopupDismissListener());

        tv_pop_camera = (TextView) popupWindow_view
                .findViewById(R.id.tv_pop_camera);
        tv_pop_photo = (TextView) popupWindow_view
                .findViewById(R.id.tv_pop_photo);
        tv_pop_cancel = (TextView) popupWindow_view
                .findViewById(R.id.tv_pop_cancel);

        tv_pop_camera.setOnClickListener(this);
        tv_pop_photo.setOnClickListener(this);
        tv_pop_cancel.setOnClickListener(this);
    }

    /**
     * 隐藏输入法
     */
    public void hiddenInputMethod() {
        // Hides the keyboard for whichever view has focus; nothing happens when no view is
        // focused.
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // Sets the alpha of the whole window: 0.8 while the popup shows, 1 after it closes.
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        mContext.getWindow().setAttributes(lp);
    }

    /**
     * Project id from the launch extras; 0 means a new project and keeps id out of the modify
     * request.
     */
    private int id = 0;

    /**
     * Opens this screen in edit mode for the given project id; the extra it adds makes initView
     * load the detail.
     */
    public static void gotoPager(final android.content.Context context, int id) {
        final Intent intent = new Intent(context, LaunchProjectAc.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }
}
