/*
 * Any data change sets mDataChanged and requests a layout, and the next onMeasure discards all
 * children and asks the adapter for a fresh view at each position. onLayout places the children
 * side by side starting at -mOffset and sets mMaxOffset to how far the row overruns the view.
 * Drags and Scroller frames both go through scrollToOffset, which clamps the offset and shifts the
 * existing children without laying them out again. Touches reach the children first and then the
 * gesture detector.
 */
package com.garnovo.yqp.view.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * AdapterView laying out all of its adapter's views in one row, scrolled sideways by drag and
 * fling. Every row view is built again when the data changes; it suits short lists such as the
 * picture strip.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private boolean mDataChanged;
    /**
     * Pixels scrolled from the left, kept within 0..mMaxOffset.
     */
    private int mOffset;
    /**
     * Total child width minus view width, or 0 when the row fits; set in onLayout.
     */
    private int mMaxOffset;
    private Scroller mScroller;
    private GestureDetector mGesture;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            // Invalidated data scrolls back to the start, then takes the same rebuild path as a
            // change.
            mOffset = 0;
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceX is positive when the finger moves left, which reveals content further
                // right.
                scrollToOffset(mOffset + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Negating velocityX makes a leftward swipe raise the offset; Scroller x is the
                // offset itself, bounded to 0..mMaxOffset.
                mScroller.fling(mOffset, 0, (int) -velocityX, 0, 0, mMaxOffset, 0, 0);
                invalidate();
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // A new adapter starts at the left, and calling onChanged directly forces the rebuild
        // before the adapter reports anything.
        mOffset = 0;
        mObserver.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDataChanged) {
            mDataChanged = false;
            // Rebuilding in onMeasure lets the new children be measured in the same pass; getView
            // gets a null convertView, so each rebuild creates new views.
            removeAllViewsInLayout();
            int count = mAdapter == null ? 0 : mAdapter.getCount();
            for (int i = 0; i < count; i++) {
                View child = mAdapter.getView(i, null, this);
                LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, lp, true);
            }
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // With an exact height, children get that spec; otherwise they are measured unbounded and
        // the tallest sets the height, e.g. rows of 80 and 96 px with 8 px padding on each side
        // give 112 before resolveSize.
        int childHeightSpec = heightMode == MeasureSpec.EXACTLY ? heightMeasureSpec
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Width is always unbounded, so each child takes its natural width and the row can
            // exceed the view.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
                        : resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int total = 0;
        for (int i = 0; i < getChildCount(); i++) {
            total += getChildAt(i).getMeasuredWidth();
        }
        // Example: three 150 px children in a 300 px wide view give a total of 450 and mMaxOffset
        // 150.
        mMaxOffset = Math.max(0, total - (right - left));
        // Clamps again because fewer items or a wider view can shrink the range below the saved
        // offset.
        mOffset = Math.max(0, Math.min(mMaxOffset, mOffset));
        int x = -mOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    private void scrollToOffset(int offset) {
        offset = Math.max(0, Math.min(mMaxOffset, offset));
        // Raising the offset by 20 shifts every child 20 px left; offsetting the children avoids a
        // layout pass on each drag frame.
        int dx = mOffset - offset;
        mOffset = offset;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(dx);
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollToOffset(mScroller.getCurrX());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The gesture detector sees every event whatever the children returned, so a drag that
        // starts on a child still scrolls the row.
        boolean handled = super.dispatchTouchEvent(ev);
        return mGesture.onTouchEvent(ev) || handled;
    }
}
