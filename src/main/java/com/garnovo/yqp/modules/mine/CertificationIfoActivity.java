/*
 * Shows a user's submitted certification details, either personal or company, as read-only views.
 * gotoPager starts the screen with an int "type" extra. initView reads that extra, reveals the
 * matching scroll view, sets the title and sends one request tagged with a request code. onSuccess
 * uses that code to pick personData2View or companyData2View, which copy model fields into the
 * injected widgets and load images through ImageLoaderUtil. Both layouts sit in one Views holder,
 * and only the one chosen by type is made visible.
 */
package com.garnovo.yqp.modules.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectLayer;
import com.garnovo.yqp.R;
import com.garnovo.yqp.base.BaseAc;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.http.HttpRes;
import com.garnovo.yqp.model.ComPanyCertificationDetailModel;
import com.garnovo.yqp.model.Entry.ComPanyCertificationDetailEntry;
import com.garnovo.yqp.model.Entry.PersionCertificationDetailEntry;
import com.garnovo.yqp.model.PersionCertificationDetailModel;
import com.garnovo.yqp.utils.ImageLoaderUtil;

import java.util.HashMap;

/**
 * Desc:认证信息Ac
 */

@InjectLayer(value = R.layout.activity_certification_ifo, parent = R.id.rl_ba_body)
public class CertificationIfoActivity extends BaseAc {
	int type = 0;

	@Override
	public void initView() {
		super.initView();

		// getExtras() returns null when the intent carries no extras, so starting this screen
		// without the Bundle that gotoPager builds throws here. Only the value 1 selects the
		// personal layout; any other value, including 0 when the key is missing from the Bundle,
		// selects the company layout.
		int type = getIntent().getExtras().getInt("type");
		if (type == 1) {
			views.sc_persion.setVisibility(View.VISIBLE);
			// The same type is sent to the server as the "type" parameter, so this request always
			// sends "1".
			loadPersonData(type);
			setTitle("个人认证");
		} else {
			views.sc_company.setVisibility(View.VISIBLE);
			// Here the server gets whatever non-1 value was passed, e.g. type 2 is sent as "2".
			loadCompanyData(type);
			setTitle("企业认证");
		}
	}

	private void loadPersonData(int type) {//个人
		HashMap<String, String> params = new HashMap<>();
		params.put("type", type + "");
		ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_PERSION_CERTIFICATION_DETAIL), params, HttpRes.REQUEST_CODE_PERSION_CERTIFICATION_DETAIL);
	}

	private void loadCompanyData(int type) {//公司的
		HashMap<String, String> params = new HashMap<>();
		params.put("type", type + "");
		ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_COMPANY_CERTIFICATION_DETAIL), params, HttpRes.REQUEST_CODE_COMPANY_CERTIFICATION_DETAIL);
	}

	@InjectAll
	Views views;

	/**
	 * Holds the widgets for both layouts: the first group fills sc_persion and the second, with
	 * tv_name2, fills sc_company.
	 */
	class Views {
		//个人
		ScrollView sc_persion;
		TextView tv_name;
		TextView tv_id;
		TextView tv_num;
		ImageView iv_id;
		ImageView iv_id_other;
		TextView tv_adress;
		//公司
		ScrollView sc_company;
		TextView tv_name2;
		TextView tv_company;
		ImageView iv_license_pic;
		TextView tv_license_number;
		TextView tv_company_adress;
		TextView tv_company_num;
		ImageView iv_id_card_pic1;
		ImageView iv_id_card_pic2;
	}

	/**
	 * Fills the personal layout with the ID number, name, area and contact number, then loads both
	 * ID card images. It is called only from onSuccess after a successful personal reply.
	 */
	private void personData2View(final PersionCertificationDetailModel persionCertificationDetailModel) {
		views.tv_id.setText(persionCertificationDetailModel.getId_card());
		views.tv_name.setText(persionCertificationDetailModel.getName());
		views.tv_adress.setText(persionCertificationDetailModel.getArea());
		views.tv_num.setText(persionCertificationDetailModel.getContact_number());
		ImageLoaderUtil.displayImage(persionCertificationDetailModel.getId_card_pic1(), views.iv_id);
		ImageLoaderUtil.displayImage(persionCertificationDetailModel.getId_card_pic2(), views.iv_id_other);
	}

	/**
	 * Fills the company layout with the company name, licence number, area, contact name and
	 * number, then loads the licence picture and both ID card pictures.
	 */
	private void companyData2View(final ComPanyCertificationDetailModel comPanyCertificationDetailModel) {
		views.tv_company.setText(comPanyCertificationDetailModel.getCompany());
		views.tv_license_number.setText(comPanyCertificationDetailModel.getLicense_number());
		views.tv_company_adress.setText(comPanyCertificationDetailModel.getArea());
		views.tv_name2.setText(comPanyCertificationDetailModel.getName());
		views.tv_company_num.setText(comPanyCertificationDetailModel.getContact_number());
		ImageLoaderUtil.displayImage(comPanyCertificationDetailModel.getLicense_pic(), views.iv_license_pic);
		ImageLoaderUtil.displayImage(comPanyCertificationDetailModel.getId_card_pic1(), views.iv_id_card_pic1);
		ImageLoaderUtil.displayImage(comPanyCertificationDetailModel.getId_card_pic2(), views.iv_id_card_pic2);
	}

	@Override
	public void onSuccess(BaseEntry baseEntry) {
		super.onSuccess(baseEntry);
		// A reply whose status is false is not handled past super.onSuccess, so the revealed
		// layout keeps its empty widgets.
		if (baseEntry.status == true) {
			// The key is the request code passed to ajax in loadPersonData (10026) or loadCompanyData (10027).
			// Each cast below depends on that pairing staying in step.
			if (baseEntry.key == HttpRes.REQUEST_CODE_PERSION_CERTIFICATION_DETAIL) {
				PersionCertificationDetailEntry entry = (PersionCertificationDetailEntry) baseEntry;
				personData2View(entry.persionCertificationDetailModel);
			} else if (baseEntry.key == HttpRes.REQUEST_CODE_COMPANY_CERTIFICATION_DETAIL) {
				ComPanyCertificationDetailEntry entry = (ComPanyCertificationDetailEntry) baseEntry;
				companyData2View(entry.comPanyCertificationDetailModel);
			}


		}
	}

	/**
	 * Entry point for this screen: pass 1 for personal certification and any other int for
	 * company. The value is put in a Bundle under "type", which initView reads.
	 */
	public static void gotoPager(Context mContext, int type) {
		Intent intent = new Intent(mContext, CertificationIfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

}
