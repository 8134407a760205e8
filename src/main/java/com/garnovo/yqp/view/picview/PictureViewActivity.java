/*
 * Builds its layout in code: a ViewPager filling a black FrameLayout, with a page counter overlaid
 * near the bottom. PicAdapter creates one ImageView per url when the pager asks for a page, loads
 * it through ImageLoaderUtil, and removes it when the pager drops that page. Both the page-change
 * listener and the initial selection go through showPage, so the counter always matches the shown
 * picture.
 */
package com.garnovo.yqp.view.picview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnovo.yqp.utils.ImageLoaderUtil;

import java.util.ArrayList;

/**
 * Full-screen picture viewer. Extras: "list" (ArrayList<String> of picture urls) and "currentUrl"
 * (the one to open at). Swipe between pictures; "n/total" shows at the bottom; a tap closes it.
 */
public class PictureViewActivity extends Activity {

    private ArrayList<String> urls;
    private TextView tvPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        urls = getIntent().getStringArrayListExtra("list");
        // A missing extra leaves an empty list: the pager shows no pages and the counter is blank.
        if (urls == null) {
            urls = new ArrayList<>();
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        root.addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        tvPage = new TextView(this);
        tvPage.setTextColor(Color.WHITE);
        tvPage.setTextSize(16);
        FrameLayout.LayoutParams pageLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        pageLp.bottomMargin = (int) (24 * getResources().getDisplayMetrics().density);
        root.addView(tvPage, pageLp);
        setContentView(root);

        pager.setAdapter(new PicAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        // indexOf gives -1 when currentUrl is missing or not in the list, and max turns that into
        // the first picture. With duplicate urls the first match opens.
        int current = Math.max(0, urls.indexOf(getIntent().getStringExtra("currentUrl")));
        pager.setCurrentItem(current);
        // Called directly because selecting page 0, which is already current, fires no page-change
        // callback.
        showPage(current);
    }

    private void showPage(int position) {
        // Positions are 0-based, so position 2 of 5 pictures shows "3/5".
        tvPage.setText(urls.size() == 0 ? "" : (position + 1) + "/" + urls.size());
    }

    private class PicAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned by instantiateItem is the ImageView itself, so an identity check
            // matches page and view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(PictureViewActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoaderUtil.displayImage(urls.get(position), imageView, ImageLoaderUtil.TYPE_RGB);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the ImageView that instantiateItem added for this page.
            container.removeView((View) object);
        }
    }
}
