/*
 * init stores the url list and the label, installs a fresh PicAdapter and sets the label for page
 * 0; after that, the page-change listener added in the constructor updates the label on each
 * selection. PicAdapter reads the outer urls field on each call, so it follows the latest init.
 * Each page is a new ImageView loaded through ImageLoaderUtil and removed when the pager destroys
 * it. Its click handler reads onClickListener at click time, so setOnclicks works before or after
 * init.
 */
package com.garnovo.yqp.view.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnovo.yqp.utils.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture pager: init shows one picture per url and keeps "n/total" in the given label. A tap on a
 * picture goes to the listener set with setOnclicks.
 */
public class MyViewPager extends ViewPager {

    /**
     * Never null: it starts empty and init replaces null with an empty list, so getCount and
     * showPage need no null checks.
     */
    private List<String> urls = new ArrayList<>();
    private TextView pageLabel;
    private OnClickListener onClickListener;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
    }

    public void setOnclicks(OnClickListener l) {
        this.onClickListener = l;
    }

    /**
     * Called again on every bind; null urls show no pages and an empty label.
     */
    public void init(List<String> urls, TextView pageLabel) {
        this.urls = urls == null ? new ArrayList<String>() : urls;
        this.pageLabel = pageLabel;
        setAdapter(new PicAdapter());
        // The label is set here for page 0 directly instead of waiting for the page-change
        // listener.
        showPage(0);
    }

    private void showPage(int position) {
        if (pageLabel != null) {
            // Example: position 2 with 5 urls reads 3/5; with no urls the label is emptied.
            pageLabel.setText(urls.size() == 0 ? "" : (position + 1) + "/" + urls.size());
        }
    }

    private class PicAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key is the ImageView itself, returned from instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoaderUtil.displayImage(urls.get(position), imageView, ImageLoaderUtil.TYPE_RGB);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null) {
                        onClickListener.onClick(v);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
