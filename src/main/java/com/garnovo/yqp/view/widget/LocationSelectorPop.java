/*
 * Shows a full-screen, focusable popup with two linked wheels for province and city, filled from
 * the LocationUtil singleton's data when built. Turning the province wheel rebuilds the city wheel
 * for that province and resets it to the first city; turning the city wheel updates the chosen
 * city name. getCurrentName reports the current pair, and showPopupWindow toggles the popup under
 * an anchor view.
 */
package com.garnovo.yqp.view.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.garnovo.yqp.R;
import com.garnovo.yqp.utils.LocationUtil;
import com.garnovo.yqp.view.wheel.widget.OnWheelChangedListener;
import com.garnovo.yqp.view.wheel.widget.WheelView;
import com.garnovo.yqp.view.wheel.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationSelectorPop extends PopupWindow implements OnWheelChangedListener {


    WheelView wv_city;

    WheelView wv_province;

    public String[] mProvinceDatas;

    /**
     * Maps a province name to its city names; the constructor replaces it with the map held by
     * LocationUtil.
     */
    public Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();

    public String mCurrentProviceName;

    public String mCurrentCityName;

    private Activity mContext;

    private LocationUtil locationUtilIntance = null;

    public LocationSelectorPop(final Activity context) {
        this.mContext = context;
        final View view = LayoutInflater.from(context).inflate(
                R.layout.pop_location_select, null);
        setContentView(view);
        setFocusable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(false);// 设置外部是否可以点击
        wv_province = (WheelView) view.findViewById(R.id.wv_province);
        wv_city = (WheelView) view.findViewById(R.id.wv_city);

        locationUtilIntance = LocationUtil.getLocationUtilIntance(mContext);
        mProvinceDatas = locationUtilIntance.mProvinceDatas;
        mCitisDatasMap = locationUtilIntance.mCitisDatasMap;
        // These start values are overwritten at once by updateCities below.
        mCurrentProviceName = locationUtilIntance.mCurrentProviceName;
        mCurrentCityName = locationUtilIntance.mCurrentCityName;

        // The province adapter must be set before updateCities, which reads the province wheel's
        // current item.
        wv_province.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mProvinceDatas));
        wv_province.setVisibleItems(5);
        // 设置可见条目数量
        wv_province.setVisibleItems(5);
        updateCities();
        // Listeners are added only after the first fill, so setting up the city wheel does not
        // call onChanged.
        wv_city.addChangingListener(this);
        wv_province.addChangingListener(this);
    }

    /**
     * 根据当前的省，更新市单位
     */
    private void updateCities() {
        // The wheel's index selects the province name, e.g. index 2 gives mProvinceDatas[2], whose
        // cities are then looked up by name.
        int pCurrent = wv_province.getCurrentItem();
        mCurrentProviceName = mProvinceDatas[pCurrent];
        String[] cities = mCitisDatasMap.get(mCurrentProviceName);
        if (cities == null) {
            // A province without a city entry gets one empty item, so the wheel still shows a row
            // and the city name becomes "".
            cities = new String[]{""};
        }
        mCurrentCityName = cities[0];
        wv_city.setViewAdapter(new ArrayWheelAdapter<String>(mContext, cities));
        // Keeps the wheel in step with mCurrentCityName, which was set to the first city just
        // above.
        wv_city.setCurrentItem(0);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // The same listener serves both wheels, so the source is told apart by reference.
        if (wheel == wv_province) {
            updateCities();
        } else if (wheel == wv_city) {
            // Reads the wheel's current item rather than newValue, then looks up the city in the
            // current province's list.
            int cCurrent = wv_city.getCurrentItem();
            String[] cities = mCitisDatasMap.get(mCurrentProviceName);
            // A province with no city entry shows the one empty city that updateCities gave it.
            mCurrentCityName = cities == null ? "" : cities[cCurrent];
        }
    }

    /**
     * 显示popupWindow
     */
    public void showPopupWindow(View parent) {
        // A first call shows the popup below the anchor; a call while it is showing closes it.
        if (!this.isShowing()) {

            // 以下拉方式显示popupwindow
            this.showAsDropDown(parent);
        } else {
            this.dismiss();
        }
    }

    /**
     * 获取当前省市名称
     */
    public List getCurrentName() {
        // Index 0 holds the province name and index 1 the city name.
        List<String> stringList = new ArrayList<String>();
        stringList.add(mCurrentProviceName);
        stringList.add(mCurrentCityName);
        return stringList;
    }
}
