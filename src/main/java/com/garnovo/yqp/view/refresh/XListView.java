/*
 * The header is a container that starts at height 0. Its height follows finger drags, reduced by
 * the damping factor, and a Scroller stepped from computeScroll animates it back. On release at
 * the top of the list, onTouchEvent starts a refresh if the height went past mHeaderHeight, then
 * slides the header back. mPullRefreshing and mPullLoading block repeat callbacks until
 * stopRefresh or stopLoadMore clears them.
 */
package com.garnovo.yqp.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.garnovo.yqp.R;

/**
 * ListView with a pull-down refresh header and a load-more footer. Pulling the header past its
 * full height and releasing calls onRefresh; tapping the footer calls onLoadMore. The caller ends
 * either state with stopRefresh / stopLoadMore. The header counts as list position 0.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Drag distance is divided by 1.8, so a 90 px finger move grows the header by 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f; // 拖动阻尼
    private static final int SCROLL_DURATION = 400;

    private IXListViewListener mListener;
    private Scroller mScroller;
    /**
     * -1 means no touch position has been recorded yet.
     */
    private float mLastY = -1;

    private LinearLayout mHeaderContainer;
    private View mHeaderContent;
    private TextView mHeaderState, mHeaderTime;
    private int mHeaderHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    private TextView mFooterState;
    private boolean mEnablePullLoad = true;
    private boolean mPullLoading = false;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        float density = context.getResources().getDisplayMetrics().density;
        // 60 dp is both the header's full height and the threshold for a refresh on release.
        mHeaderHeight = (int) (60 * density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        mHeaderState = new TextView(context);
        mHeaderState.setText(R.string.xlistview_header_hint_normal);
        mHeaderTime = new TextView(context);
        mHeaderTime.setTextSize(12);
        mHeaderTime.setVisibility(View.GONE);
        content.addView(mHeaderState);
        content.addView(mHeaderTime);
        mHeaderContent = content;
        // The header is shown by growing its container's height from 0; the content sits at the
        // container's bottom. The list measures the outer view, which wraps the container.
        mHeaderContainer = new LinearLayout(context);
        mHeaderContainer.setGravity(Gravity.BOTTOM);
        mHeaderContainer.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight));
        LinearLayout headerView = new LinearLayout(context);
        headerView.addView(mHeaderContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // The header is registered as not selectable, so taps on it are not list item clicks.
        addHeaderView(headerView, null, false);

        mFooterState = new TextView(context);
        mFooterState.setGravity(Gravity.CENTER);
        mFooterState.setText(R.string.xlistview_footer_hint_normal);
        mFooterState.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        LinearLayout footerView = new LinearLayout(context);
        footerView.addView(mFooterState, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * density)));
        addFooterView(footerView, null, false);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // INVISIBLE hides the labels but keeps their layout size. With refresh disabled,
        // onTouchEvent no longer grows the header.
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shows or hides the footer; while hidden it takes no space.
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            // Re-enabling clears any pending load so a tap can start a new one.
            mPullLoading = false;
            mFooterState.setText(R.string.xlistview_footer_hint_normal);
            mFooterState.setVisibility(View.VISIBLE);
        } else {
            // GONE collapses the footer row, and startLoadMore also ignores taps while loading is
            // disabled.
            mFooterState.setVisibility(View.GONE);
        }
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
        mHeaderTime.setVisibility(View.VISIBLE);
    }

    public void stopRefresh() {
        // The guard makes extra calls harmless. With refreshing cleared, resetHeaderHeight slides
        // the header to 0.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderState.setText(R.string.xlistview_header_hint_normal);
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            // The footer stays visible; callers hide it with setPullLoadEnable(false).
            mFooterState.setText(R.string.xlistview_footer_hint_normal);
        }
    }

    private void startLoadMore() {
        // Taps are ignored while loading is disabled or a load is still pending.
        if (mEnablePullLoad && !mPullLoading) {
            mPullLoading = true;
            mFooterState.setText(R.string.xlistview_footer_hint_loading);
            if (mListener != null) {
                mListener.onLoadMore();
            }
        }
    }

    private int getVisibleHeight() {
        // The height comes from the layout params, which setVisibleHeight keeps current; it starts
        // at 0 from init.
        return mHeaderContainer.getLayoutParams().height;
    }

    private void setVisibleHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
        // Upward drags give negative deltas, so the height is clamped at 0.
        lp.height = Math.max(0, height);
        mHeaderContainer.setLayoutParams(lp);
    }

    private void updateHeaderHeight(float delta) {
        setVisibleHeight((int) delta + getVisibleHeight());
        if (mEnablePullRefresh && !mPullRefreshing) {
            // The label switches only while not refreshing, so the loading text stays up during a
            // refresh.
            mHeaderState.setText(getVisibleHeight() > mHeaderHeight
                    ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
        }
        // Pinning the selection at the top keeps the list from scrolling away while the header
        // grows.
        setSelection(0);
    }

    /**
     * Slides the header back: to its full height while refreshing, otherwise out of sight.
     */
    private void resetHeaderHeight() {
        int height = getVisibleHeight();
        // Nothing to do when the header is already hidden, or when refreshing and not past full
        // height. In the second case a partly pulled header stays where it is.
        if (height == 0 || (mPullRefreshing && height <= mHeaderHeight)) {
            return;
        }
        int finalHeight = mPullRefreshing ? mHeaderHeight : 0;
        // Animates from the current height toward finalHeight over 400 ms. computeScroll applies
        // each step as the new height.
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Records a start point when no ACTION_DOWN reached this view since the last release.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (getVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                }
                break;
            default:
                // Every action other than DOWN and MOVE, including UP and CANCEL, is handled as a
                // release.
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // Example at density 2 (threshold 120 px): releasing at 130 px starts a
                    // refresh and slides the header to 120. Releasing at 100 px slides it to 0
                    // with no refresh.
                    if (mEnablePullRefresh && !mPullRefreshing && getVisibleHeight() > mHeaderHeight) {
                        mPullRefreshing = true;
                        mHeaderState.setText(R.string.xlistview_header_hint_loading);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                }
                break;
        }
        // super still handles the list's own scrolling and clicks.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Each frame sets the header height to the scroller's current value and asks for
            // another frame until the animation ends.
            setVisibleHeight(mScroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }
}
