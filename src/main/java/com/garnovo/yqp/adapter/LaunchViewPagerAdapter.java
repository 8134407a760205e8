package com.garnovo.yqp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garnovo.yqp.base.BaseFg;

import java.util.ArrayList;

/**
 * Pages of the launch tab (进行中, 排期中, 待审核, 已结束, 未通过), in list order.
 */
public class LaunchViewPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<BaseFg> fragments;

    public LaunchViewPagerAdapter(FragmentManager fm, ArrayList<BaseFg> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
