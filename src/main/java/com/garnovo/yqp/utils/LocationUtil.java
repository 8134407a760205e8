/*
 * Loads the province and city list from a JSON array in assets once per process and keeps it in a
 * singleton. Each element gives a province "name" and a "city" array, which fill the province
 * array and the province-to-cities map. The current province and city start as the first entries
 * and are public fields for pickers to change.
 */
package com.garnovo.yqp.utils;

import android.app.Activity;

import com.garnovo.yqp.http.RequestDataModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 省市数据, 读取assets/province_city.json
 */
public class LocationUtil {
    private static final String DATA_FILE = "province_city.json";

    private static LocationUtil instance;

    // 所有省
    public String[] mProvinceDatas;
    // 省 -> 市
    public Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    public String mCurrentProviceName;
    public String mCurrentCityName;

    private LocationUtil(Activity context) {
        initProvinceDatas(context);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. The Activity matters
     * only for the first call; later calls ignore it.
     */
    public static synchronized LocationUtil getLocationUtilIntance(Activity context) {
        if (instance == null) {
            instance = new LocationUtil(context);
        }
        return instance;
    }

    private void initProvinceDatas(Activity context) {
        try {
            byte[] data = new RequestDataModel(context).receiveData(context.getAssets().open(DATA_FILE));
            JSONArray provinces = new JSONArray(new String(data, "UTF-8"));
            mProvinceDatas = new String[provinces.length()];
            for (int i = 0; i < provinces.length(); i++) {
                JSONObject province = provinces.getJSONObject(i);
                mProvinceDatas[i] = province.getString("name");
                JSONArray cities = province.getJSONArray("city");
                String[] cityNames = new String[cities.length()];
                for (int j = 0; j < cities.length(); j++) {
                    cityNames[j] = cities.getString(j);
                }
                mCitisDatasMap.put(mProvinceDatas[i], cityNames);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any read or parse error the province list becomes empty, but provinces parsed
            // before the failure stay in the map.
            mProvinceDatas = new String[0];
        }
        // With no provinces, both current names stay null.
        if (mProvinceDatas.length > 0) {
            mCurrentProviceName = mProvinceDatas[0];
            String[] cities = mCitisDatasMap.get(mCurrentProviceName);
            if (cities != null && cities.length > 0) {
                mCurrentCityName = cities[0];
            }
        }
    }
}
