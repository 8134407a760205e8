/*
 * Runs an image banner that seems endless: the adapter reports Integer.MAX_VALUE pages and maps
 * each position to an image by position modulo the URL count, starting at count*1000 so the user
 * can swipe both ways. A Handler message with what=1 moves one page forward every 5 seconds while
 * the view is in a window; touching a page clears pending messages on down and schedules a new one
 * on up or cancel. init adds one dot per URL to the given layout, and the selected dot follows the
 * page modulo the count. A page click opens the scheme URL picked by the last selected position in
 * WebViewAc.
 */
package com.garnovo.yqp.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garnovo.yqp.R;
import com.garnovo.yqp.modules.web.WebViewAc;
import com.garnovo.yqp.utils.ImageLoaderUtil;
import com.garnovo.yqp.utils.MyLogger;

import java.util.ArrayList;
import java.util.List;

public class MyAutoScrollViewPager extends ViewPager {

    /**
     * Empty until init; the adapter and the attach check read it.
     */
    private ArrayList<String> urls = new ArrayList<>();
    private int currentItem = 0;
    private Handler handler = new Handler() {

        // Each what=1 message schedules the next one, so a chain keeps running on its own while the
        // banner is in a window. Every extra send of what=1 starts another chain.
        public void handleMessage(Message msg) {
            // getWindowToken is null once the view leaves its window; the chain then stops without
            // rescheduling, and onAttachedToWindow restarts it.
            if (msg.what == 1 && getWindowToken() != null) {
                currentItem = getCurrentItem();
                currentItem++;
                setCurrentItem(currentItem);
                Message message = new Message();
                message.what = 1;
                handler.sendMessageDelayed(message, 5000);
            }
        }

    };
    private List<ImageView> dots = new ArrayList<>();
    /**
     * Position of the last selected page; used to clear the previous dot and to choose the click
     * target.
     */
    private int prepositon;
    public ArrayList<String> schemeUrls = new ArrayList<>();

    public MyAutoScrollViewPager(Context context) {
        super(context);
        // urls is still empty here, so this is always 0; 0 modulo any count maps to the first dot,
        // the same as the start page count*1000.
        prepositon = urls.size() * 1000;
    }

    public MyAutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepositon = urls.size() * 1000;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A chain that ended while the banner was out of its window starts again.
        if (urls.size() != 0 && !handler.hasMessages(1)) {
            handler.sendEmptyMessageDelayed(1, 5000);
        }
    }

    public void init(ArrayList<String> urls, LinearLayout linearLayout, ArrayList<String> schemeUrls) {
        // Stored before the pages exist, since their click handlers index into it.
        this.schemeUrls = schemeUrls;
        init(urls, linearLayout);
    }

    public void init(final ArrayList<String> urls, LinearLayout linearLayout) {

        this.urls = urls;

        // One dot per URL, with 7px right and bottom margins; each call adds another set of dots
        // to the layout.
        for (int i = 0; i < urls.size(); i++) {
            ImageView ivdot = new ImageView(getContext());

            ivdot.setBackgroundResource(R.drawable.dot_selector);
            ivdot.setSelected(false);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            p.rightMargin = 7;
            p.bottomMargin = 7;

            dots.add(ivdot);
            linearLayout.addView(ivdot, p);
        }

        // 从中间位置开始，以便向两边循环滑动
        if (urls.size() != 0) {
            MypagerAdapter adapter = new MypagerAdapter(urls);

            setAdapter(adapter);
            // For 4 URLs this starts at page 4000, which maps to image 0 and leaves 4000 pages to
            // swipe back through.
            setCurrentItem(urls.size() * 1000);

            currentItem = urls.size() * 1000;
            Message message = new Message();
            message.what = 1;
            // Matches the start page, since 4000 % 4 = 0.
            dots.get(0).setSelected(true);
            handler.sendMessageDelayed(message, 5000);

            // Set after the jump to the start page, so that jump does not call onPageSelected;
            // prepositon stays 0, which maps to the same first dot.
            setOnPageChangeListener(new OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {

                    // For 4 URLs, moving from page 4000 to 4001 clears dot 0 and selects dot 1.
                    dots.get(prepositon % urls.size()).setSelected(false);
                    prepositon = position;
                    dots.get(position % urls.size()).setSelected(true);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    private class MyOntouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Clears every pending message, which pauses auto scrolling while a finger is
                    // down.
                    handler.removeCallbacksAndMessages(null);
                    break;
                // Lifting the finger or cancelling the gesture both resume auto scrolling after 5
                // seconds.
                case MotionEvent.ACTION_UP:
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessageDelayed(message, 5000);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    Message message1 = new Message();
                    message1.what = 1;
                    handler.sendMessageDelayed(message1, 5000);
                    break;

                default:
                    break;
            }
            // Returning false leaves the touch to the click listener and the pager's own swipe
            // handling.
            return false;
        }
    }

    public class MypagerAdapter extends PagerAdapter {

        private ArrayList<String> urls;

        public MypagerAdapter(ArrayList<String> urls) {
            this.urls = urls;
        }

        @Override
        public int getCount() {
            // An almost unbounded count lets the pager keep scrolling, while pages repeat through
            // the modulo below.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the ImageView returned by instantiateItem.
            container.removeView((ImageView) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // A null URL leaves the page blank instead of loading an image.
            if (urls.get(position % urls.size()) != null) {
                ImageLoaderUtil.displayImage(urls.get(position % urls.size()), imageView, ImageLoaderUtil.TYPE_RGB);
            }
            imageView.setOnTouchListener(new MyOntouchListener());
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (schemeUrls.size() > 0) {
                        // The index comes from the last selected position modulo the scheme list's
                        // own size, e.g. position 4001 with 4 schemes gives index 1.
                        int i = prepositon % schemeUrls.size();
                        MyLogger.e(schemeUrls.get(i));
                        String scheme = schemeUrls.get(i);
                        // An empty scheme means the image has no link, so nothing opens.
                        if (!scheme.equals("")) {
                            WebViewAc.goToPage(getContext(), scheme);
                        }
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }
    }
}
