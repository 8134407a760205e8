package com.garnovo.yqp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.garnovo.yqp.base.BaseFg;

import java.util.ArrayList;

/**
 * Pages of the launch tab (进行中, 排期中, 待审核, 已结束, 未通过), in list order. A page that the
 * pager's saved state brings back from an earlier adapter is removed, and the given page is shown.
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
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (item != fragments.get(position)) {
            destroyItem(container, position, item);
            item = super.instantiateItem(container, position);
        }
        return item;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
