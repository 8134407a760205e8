/*
 * Hosts a three-page ViewPager of project lists under a title, with three text tabs and an
 * underline image that slides under the selected tab. initView sizes the underline, colors the
 * tabs from currIndex, then builds the pager and wires the tab clicks. A tab click moves the
 * pager. The page-change listener then recolors the tabs and animates the underline from the old
 * page's slot to the new one, reading currIndex as the old page before overwriting it. currIndex,
 * offset and position_one are the state these steps share.
 */
package com.garnovo.yqp.modules.project;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.garnovo.yqp.R;
import com.garnovo.yqp.app.App;
import com.garnovo.yqp.base.BaseFg;

import java.util.ArrayList;

/**
 * Description: 项目
 */
public class ProjectFragment extends BaseFg implements View.OnClickListener {
    public static final int num = 3;

    @Override
    public View inflateMainView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_fragment_project, null);
    }

    /**
     * Selected page index: 0 ongoing, 1 ready, 2 over. As a field it outlives a rerun of initView,
     * so the highlighted tab and the pager page can be restored from it.
     */
    private int currIndex = 0;
    private int offset = 0;
    private int bottomLineWidth;

    /**
     * X offset of the underline under page 1. Page 2 sits at twice this value and page 0 at
     * offset.
     */
    private int position_one;


    private TranslateAnimation animation;

    @InjectAll Views v;

    class Views {
        TextView tv_title, tv_ready, tv_ongoing, tv_over;
        ViewPager viewPager;
        ImageView iv_bottom_line;
    }

    Resources resources;

    @Override
    public void initView() {
        super.initView();
        initTitle();
        // resources must be assigned before initTextView and the page listener call getColor on
        // it. initWidth must run before any page change so that position_one is set for the
        // animation.
        resources = getResources();
        initWidth();
        //初始化TextView
        initTextView();
        //初始化ViewPager
        initViewPager();
        //初始化TextView点击事件
        initTextViewClick();

    }

    private void initTitle() {
        v.tv_title.setText("项目");
    }

    private void initTextViewClick() {
        v.tv_ready.setOnClickListener(this);
        v.tv_ongoing.setOnClickListener(this);
        v.tv_over.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Maps tv_ongoing to page 0, tv_ready to 1 and tv_over to 2. This follows the order in
        // which initViewPager adds the fragments, not the order of the view fields.
        switch (v.getId()) {
            case R.id.tv_ongoing:
                this.v.viewPager.setCurrentItem(0);
                this.currIndex = 0;
                break;
            case R.id.tv_ready:
                this.v.viewPager.setCurrentItem(1);
                this.currIndex = 1;
                break;
            case R.id.tv_over:
                this.v.viewPager.setCurrentItem(2);
                this.currIndex = 2;
                break;

        }
    }

    ProjectOnGoingFragment projectOnGoingFragment;
    ProjectReadyFragment projectReadyFragment;
    ProjectOverFragment projectOverFragment;

    private ArrayList<Fragment> fragmentsList;
    private MyFragmentPagerAdapter myFragmentPagerAdapter;

    private MyOnPageChangeListener myOnPageChangeListener;


    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        // The order of additions fixes the page indices: 0 ongoing, 1 ready, 2 over. onClick,
        // initTextView and onPageSelected all rely on this order.
        fragmentsList = new ArrayList<Fragment>();


        projectOnGoingFragment = new ProjectOnGoingFragment();
        projectReadyFragment = new ProjectReadyFragment();
        projectOverFragment = new ProjectOverFragment();

        fragmentsList.add(projectOnGoingFragment);
        fragmentsList.add(projectReadyFragment);
        fragmentsList.add(projectOverFragment);


        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        myFragmentPagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentsList);
        myOnPageChangeListener = new MyOnPageChangeListener();
        v.viewPager.setAdapter(myFragmentPagerAdapter);
        v.viewPager.setOnPageChangeListener(myOnPageChangeListener);

        // Restores the last selected page. On the first run currIndex is 0.
        v.viewPager.setCurrentItem(currIndex);

    }

    /**
     * 设置TextView
     */
    private void initTextView() {
        // Every tab goes gray first and only the tab for currIndex is recolored, so exactly one
        // tab is highlighted for indices 0 to 2.
        setAllTextGray();

        if (currIndex == 0) {
            v.tv_ongoing.setTextColor(resources.getColor(R.color.title_bg));
        } else if (currIndex == 1) {
            v.tv_ready.setTextColor(resources.getColor(R.color.title_bg));
        } else if (currIndex == 2) {
            v.tv_over.setTextColor(resources.getColor(R.color.title_bg));
        }
    }


    /**
     * 初始化屏幕宽度
     */
    private void initWidth() {
        ViewGroup.LayoutParams lp = v.iv_bottom_line.getLayoutParams();
        // Scales a 152 px line from a 720 px design to the real screen. Multiplying before
        // dividing keeps integer precision; on a 1080-wide screen the width is 1080*152/720 = 228.
        lp.width = App.screenWidth * 152 / 720;
        bottomLineWidth = v.iv_bottom_line.getLayoutParams().width;


        offset = 0;
        int screenW = App.screenWidth;
        // With offset 0, page 1's slot is half the space left after the line's width. For 1080 and
        // 228 this is (1080-228)/2 = 426, so page 2 starts at 852 and its line ends at 852+228 =
        // 1080, the right edge.
        int avg = (screenW - bottomLineWidth) / 2;

        position_one = offset + avg;

    }

    /**
     * 设置全部字体为灰色
     */
    private void setAllTextGray() {
        v.tv_ready.setTextColor(resources.getColor(R.color.gray_c4));
        v.tv_ongoing.setTextColor(resources.getColor(R.color.gray_c4));
        v.tv_over.setTextColor(resources.getColor(R.color.gray_c4));
    }


    /**
     * ViewPager适配器
     */
    public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<Fragment> fragmentsList;

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragmentsList = fragments;
        }

        @Override
        public int getCount() {
            return fragmentsList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same prebuilt instance for a position every time, so a page fragment
            // keeps its fields, such as its loaded list, when the adapter asks for it again.
            return fragmentsList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // The superclass result keeps existing pages in place when the adapter is notified of
            // changes.
            return super.getItemPosition(object);
        }

    }

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            setAllTextGray();

            // position is 0 to 2 because the adapter holds three pages. Any added page needs its own
            // case here so that animation is set.
            switch (position) {
                case 0:
                    // Slides from the old slot, currIndex*position_one, back to offset 0. It reads
                    // currIndex before that field is overwritten below.
                    animation = new TranslateAnimation(currIndex * position_one, offset, 0, 0);
                    v.tv_ongoing.setTextColor(resources.getColor(R.color.title_bg));
                    break;
                case 1:
                    // Any previous index other than 0 starts the line at page 2's slot,
                    // 2*position_one.
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(offset, position_one, 0, 0);

                    } else {
                        animation = new TranslateAnimation(2 * position_one, position_one, 0, 0);
                    }
                    v.tv_ready.setTextColor(resources.getColor(R.color.title_bg));
                    break;
                case 2:
                    // Starts at the old slot. For example, from page 0 with position_one 426 the
                    // line moves from 0 to 852.
                    animation = new TranslateAnimation(currIndex * position_one, position_one * 2, 0, 0);
                    v.tv_over.setTextColor(resources.getColor(R.color.title_bg));
                    break;
            }
            // Updated only after the switch, because each case needs the previous page to pick its
            // start point.
            currIndex = position;
            animation.setFillAfter(true);//True:图片停在动画结束位置
            animation.setDuration(300);
            v.iv_bottom_line.startAnimation(animation);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }


}
