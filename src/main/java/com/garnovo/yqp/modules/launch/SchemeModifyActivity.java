/*
 * Lets the user edit a project's list of scheme entries (price, picture, summary) and then save
 * them in one of two ways, chosen by the needGoback extra. When needGoback is true, the list comes
 * from the model in the intent, and saving returns the updated model to the caller through
 * setResult. Otherwise the project is fetched from the server by id, and saving posts the list as
 * JSON. Picking a picture for a row starts at the adapter, which posts a message to mHandler.
 * chosePic then opens the picker, onActivityResult compresses the chosen image into fromPath and
 * uploads it, and handler passes the uploaded path back to the adapter.
 */
package com.garnovo.yqp.modules.launch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.loader.GlideImageLoader;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.garnovo.yqp.R;
import com.garnovo.yqp.adapter.SchemeModifyAdapter;
import com.garnovo.yqp.app.App;
import com.garnovo.yqp.base.BaseAc;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.http.HttpRes;
import com.garnovo.yqp.http.oss.OssUtil;
import com.garnovo.yqp.model.Entry.ProjectDetailEntry;
import com.garnovo.yqp.model.ProjectDetailModel;
import com.garnovo.yqp.utils.DateUtils;
import com.garnovo.yqp.utils.FileUtils;
import com.garnovo.yqp.utils.MyLogger;
import com.garnovo.yqp.utils.Tools;
import com.garnovo.yqp.view.widget.ListViewForScrollView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 套餐设置
 */

@InjectLayer(parent = R.id.rl_ba_body, value = R.layout.activity_scheme_modify)
public class SchemeModifyActivity extends BaseAc {

	/**
	 * Used as the request code for the image picker and also as the result code when the edited
	 * model is returned in needGoback mode (0X0110 is 272), so the caller must check for 272.
	 */
	private static final int CODE_IMAGE_PICKER = 0X0110;
	/**
	 * True means edit the model passed in the intent and hand it back, with no server calls. False
	 * means load and save through the server using id.
	 */
	private boolean needGoback = false;
	private int id = 0;
	/**
	 * Holds the rows that onRight and the add button validate and that get saved; data2View gives
	 * this same list to the adapter.
	 */
	private List<ProjectDetailModel.SchemeBean> schemes = new ArrayList<>();
	private ProjectDetailModel projectDetailModel;

	private int pos = 0;
	private ProjectDetailModel.SchemeBean scheme;
	private String orgPicture = null;
	@InjectView
	ImageView iv_add_sc;
	@InjectView
	ListViewForScrollView lv_sc;
	@InjectView
	ScrollView sc_content;
	private SchemeModifyAdapter schemeModifyAdapter;
	private ImagePicker imagePicker;


	/**
	 * initVariable must run before initViews, because initViews reads needGoback and schemes,
	 * which it fills from the intent.
	 */
	@Override
	public void initView() {
		super.initView();
		setTitle("编辑套餐");
		initVariable();
		initViews();
		initClick();

	}



	/**
	 * Expects the extras written by gotoPage or getIntent; with no extras at all, bundle is null
	 * and the first getInt fails.
	 */
	private void initVariable() {
		Bundle bundle = getIntent().getExtras();
		id = bundle.getInt("id");
		needGoback = bundle.getBoolean("needGoback", false);
		projectDetailModel = (ProjectDetailModel) bundle.getSerializable("projectDetailModel");
		if (projectDetailModel != null){
			schemes = projectDetailModel.getScheme();
		}

		// ImagePicker is a shared instance, so these settings stay in place for the whole app
		// after this screen opens.
		imagePicker = ImagePicker.getInstance();
		imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
		imagePicker.setMultiMode(false);
		imagePicker.setShowCamera(true);                      //显示拍照按钮
		imagePicker.setCrop(false);


	}

	private void initViews() {
		setRightText("保存");

		// The local path draws the list at once; the server path draws it later from onSuccess.
		if (needGoback){
			data2View();
		}else {
			loadProjectDetails();
		}

	}

	/**
	 * Rows are checked in order and the first failure stops the save. For example, with three rows
	 * where row 2 has no picture, the toast names row 2 and nothing is sent or returned. An empty
	 * or null list gets its own toast.
	 */
	@Override
	public void onRight() {
		super.onRight();
		if (schemes != null && schemes.size() > 0) {
			int len = schemes.size();
			for (int i = 0; i < len; i++) {
				ProjectDetailModel.SchemeBean bean = schemes.get(i);
				if (Tools.isNull(bean.getPrice() + "") || bean.getPrice() == 0f) {
					showToast("请先填写第" + (i + 1) + "条的套餐价格");
					return;
				} else if (Tools.isNull(bean.getPic())) {
					showToast("请先添加第" + (i + 1) + "条的图片");
					return;
				} else if (Tools.isNull(bean.getSummary())) {
					showToast("请先填写第" + (i + 1) + "条的套餐介绍");
					return;
				}

			}
			if (needGoback){
				Intent intentSave = new Intent();
				Bundle bundle = new Bundle();
				// The model is created only when none was passed in, so other fields of a
				// passed-in model go back to the caller unchanged.
				if (projectDetailModel == null){
					projectDetailModel = new ProjectDetailModel();
				}
				projectDetailModel.setScheme(schemes);
				bundle.putSerializable("projectDetailModel",projectDetailModel);
				intentSave.putExtras(bundle);
				setResult(CODE_IMAGE_PICKER,intentSave);
				finish();
			}else {
				loadScheme();
			}

		}else {
			showToast("请先添加套餐");
		}

	}

	@Override
	public void onLeft() {
		showConfrimDialogs("取消修改", "确定取消修改?");

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			showConfrimDialogs("取消修改", "确定取消修改?");
			handled = false;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onConfirmDgOk() {
		super.onConfirmDgOk();
		finish();
	}


	/**
	 * setContentView is called after show(), so the custom layout replaces the dialog's content
	 * once its window exists. Tapping outside does not dismiss it, so the user must choose a
	 * button.
	 */
	public void showConfrimDialogs(String title, String content) {
		View convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_order_finished_layout, null);
		final Dialog dialog = new AlertDialog.Builder(mContext).create();
		dialog.setCanceledOnTouchOutside(false);

		dialog.show();
		dialog.setContentView(convertView);
		WindowManager wm = mContext.getWindowManager();
		Display display = wm.getDefaultDisplay();  //按屏幕宽度设置对话框宽度
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes(); // 获取对话框的参数
		// The dialog width is 80% of the display width, truncated to an int; a 1080-pixel display
		// gives 864.
		lp.width = (int) (display.getWidth() * 0.8);
		dialog.getWindow().setAttributes(lp); // 设置对话框参数

		TextView okTv = (TextView) convertView.findViewById(R.id.dialog_btn_ok);
		TextView cancelTv = (TextView) convertView.findViewById(R.id.dialog_btn_cancel);
		View btnDivider = convertView.findViewById(R.id.dialog_btn_divider);
		TextView titleTv = (TextView) convertView.findViewById(R.id.dialog_title);
		TextView msgTv = (TextView) convertView.findViewById(R.id.dialog_message);


		titleTv.setText(title);
		msgTv.setText(content);

		cancelTv.setVisibility(View.VISIBLE);
		btnDivider.setVisibility(View.VISIBLE);

		okTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onConfirmDgOk();

			}
		});
		cancelTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});


	}

	private void initClick() {
		iv_add_sc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until the adapter exists, which for the server path means until project details
				// arrive, the button does nothing.
				if (schemeModifyAdapter != null) {
					if (schemes != null && schemes.size() > 0) {
						int len = schemes.size();
						for (int i = 0; i < len; i++) {
							ProjectDetailModel.SchemeBean bean = schemes.get(i);
							if (Tools.isNull(bean.getPrice() + "") || bean.getPrice() == 0f) {
								showToast("请先填写第" + (i + 1) + "条的套餐价格");
								return;
							} else if (Tools.isNull(bean.getPic())) {
								showToast("请先添加第" + (i + 1) + "条的图片");
								return;
							} else if (Tools.isNull(bean.getSummary())) {
								showToast("请先填写第" + (i + 1) + "条的套餐介绍");
								return;
							}

						}
					}
					// A new row is added only after every existing row passes the same checks
					// onRight uses, so no more than one incomplete row can be added at a time.
					schemeModifyAdapter.addScheme();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only handles a result code of 104 with data and this screen's request code; any other
		// result leaves the row's picture unchanged. Only the first selected image is used.
		if (resultCode == 104 && data != null && requestCode == CODE_IMAGE_PICKER) {
			//添加图片返回
			ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
			if (images != null && images.size() > 0) {
				orgPicture = null;
				// This must run before the upload, because it writes the compressed file path into
				// fromPath, which upFile reads. If decoding fails, fromPath is null and nothing
				// is uploaded.
				saveFeedbackImg(images.get(0).path, FILEMAXSIZE);
				if (fromPath == null) {
					return;
				}
				// The remote name is the current time in milliseconds plus .jpg, for example
				// 1700000000000.jpg, placed under the prefix from OssUtil.getToPath(3).
				String mPicName = System.currentTimeMillis() + ".jpg";
				String toPath = OssUtil.getToPath(3) + mPicName;
				startWationDialog();
				OssUtil.upFile(toPath, fromPath, handler);
			}
		}
	}

	//套餐图片上传结果Handler
	Handler handler = new Handler() {
		// Every upload result closes the wait dialog opened in onActivityResult. On success,
		// msg.obj is the uploaded path, which the adapter receives through notifyPic.
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);

			closeWationDialog();
			if (msg.what == OssUtil.TYPE_UP_SUCCESS) {
				if (schemeModifyAdapter != null) {
					schemeModifyAdapter.notifyPic(msg.obj.toString());
					MyLogger.e("xiaotang", msg.obj.toString());
				}
			} else if (msg.what == OssUtil.TYPE_HTTP_WRONG) {
				showToast("网络异常图片上传失败~");
			} else if (msg.what == OssUtil.TYPE_SERVER_WRONG) {
				showToast("服务器异常~张图片上传失败~");
			} else {
				closeWationDialog();
			}
		}
	};

	private String fromPath;
	public static final int FILEMAXSIZE = 200;

	private void saveFeedbackImg(String imgPath, int maxsize) {
		MyLogger.e("saveFeedbackImg " + imgPath);
		Bitmap bitmap = FileUtils.compressImageFromFile(imgPath);
		// fromPath becomes the compressed copy, or null when the source does not decode to a
		// bitmap.
		fromPath = null;
		if (bitmap != null) {
			fromPath = getFilePath();
			File imgFile = new File(fromPath);
			// FILEMAXSIZE is passed through here as maxsize. The bitmap is recycled only after it
			// has been written, since nothing reads it afterward.
			FileUtils.compressBmpToFile(bitmap, imgFile, maxsize);
			bitmap.recycle();
		}
	}

	//压缩图片后生成的新文件路径
	private String getFilePath() {
		// The file name comes from DateUtils.toCompactString of the current time. The directory is
		// created before createNewFile, which needs it. A creation failure is only printed, and
		// the path is still returned.
		String savePath = FileUtils.getExternalCacheDir(App.getAppContext(), "files").getPath() + "/" + DateUtils.toCompactString(new Date()) + ".jpg";
		Tools.makeDir(FileUtils.getExternalCacheDir(App.getAppContext(), "files").getPath());
		File file = new File(savePath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return savePath;
	}

	private void chosePic() {

		sc_content.clearFocus();

		Intent intent = new Intent(this, ImageGridActivity.class);
		startActivityForResult(intent, CODE_IMAGE_PICKER);



	}

	/**
	 * When the list is empty or null, one blank row is added so there is always something to edit.
	 */
	private void data2View() {
		if (schemes == null || schemes.size() == 0) {
			schemes = new ArrayList<>();
			schemes.add(new ProjectDetailModel.SchemeBean());
		}
		schemeModifyAdapter = new SchemeModifyAdapter(schemes, mContext, mHandler);
		lv_sc.setAdapter(schemeModifyAdapter);
	}

	private void loadProjectDetails() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", id + "");
		ajax("project_detail", params, HttpRes.REQUEST_CODE_PROJECT_DETAIL);
	}

	/**
	 * Sends id plus the whole list serialized by Gson. The TypeToken gives Gson the generic
	 * element type of the list. The response arrives in onSuccess under
	 * REQUEST_CODE_SCHEME_DO_MODIFY.
	 */
	private void loadScheme() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", id + "");
		Gson gson = new Gson();
		Type type = new TypeToken<List<ProjectDetailModel.SchemeBean>>() {
		}.getType();
		String json = gson.toJson(schemes, type);
		params.put("scheme", json);
		ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_SCHEME_DO_MODIFY), params, HttpRes.REQUEST_CODE_SCHEME_DO_MODIFY);
	}

	/**
	 * Responses are routed by baseEntry.key. Any response with status false shows the same toast,
	 * whichever request it answers.
	 */
	@Override
	public void onSuccess(BaseEntry baseEntry) {
		super.onSuccess(baseEntry);
		if (baseEntry.status) {
			if (baseEntry.key == HttpRes.REQUEST_CODE_PROJECT_DETAIL) {
				ProjectDetailEntry projectDetailEntry = (ProjectDetailEntry) baseEntry;
				// If the server returns no scheme list, the list from the intent (or null) is
				// kept, and data2View then adds a blank row if it is empty.
				if (projectDetailEntry != null && projectDetailEntry.projectDetailModel != null && projectDetailEntry.projectDetailModel.getScheme() != null) {
					schemes = projectDetailEntry.projectDetailModel.getScheme();
				}
				data2View();
			} else if (baseEntry.key == HttpRes.REQUEST_CODE_SCHEME_DO_MODIFY) {
				showToast("套餐修改成功");
				finish();
			}
		} else {
			showToast("数据异常");
		}
	}


	/**
	 * The adapter posts here to ask for a picture: what carries the row position and obj carries
	 * that row's bean. Both are stored before the picker opens.
	 */
	Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			pos = msg.what;
			scheme = (ProjectDetailModel.SchemeBean) msg.obj;
			chosePic();

		}
	};

	/**
	 * Starts the editor without waiting for a result, which suits the server path, where saving
	 * ends with finish() and no result is returned.
	 */
	public static void gotoPage(Context mContext,int id,boolean needGoback,ProjectDetailModel projectDetailModel) {
		Bundle bundle = new Bundle();
		bundle.putInt("id", id);
		bundle.putBoolean("needGoback", needGoback);
		bundle.putSerializable("projectDetailModel", projectDetailModel);
		Intent intent = new Intent(mContext, SchemeModifyActivity.class);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}


	/**
	 * Builds the same extras as gotoPage but returns the intent instead of starting it, so a
	 * caller can use startActivityForResult and receive the model under result code
	 * CODE_IMAGE_PICKER.
	 */
	public static Intent getIntent(Context mContext,int id,boolean needGoback,ProjectDetailModel projectDetailModel){
		Bundle bundle = new Bundle();
		bundle.putInt("id", id);
		bundle.putBoolean("needGoback", needGoback);
		bundle.putSerializable("projectDetailModel", projectDetailModel);
		Intent intent = new Intent(mContext, SchemeModifyActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

}
