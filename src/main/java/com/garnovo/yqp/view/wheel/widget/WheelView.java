/*
 * Keeps one scroll offset in pixels as the single source of truth. Drags add to it through
 * setPosition, while flings and snaps drive a Scroller whose frames computeScroll feeds back into
 * setPosition. setPosition clamps the offset and derives the current item by rounding, telling
 * listeners only when that index changes. On a release without a fling, or when a fling ends,
 * justify starts a short scroll to the nearest item boundary. Without an adapter only the two
 * selection lines are drawn.
 */
package com.garnovo.yqp.view.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.garnovo.yqp.view.wheel.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker: draws the visible items around the current one, which sits highlighted between
 * two lines in the middle. Dragging and flinging scroll it; when it stops it snaps to an item.
 */
public class WheelView extends View {

    private static final int COLOR_CURRENT = 0xFF323232;
    private static final int COLOR_OTHER = 0xFF999999;
    private static final int COLOR_LINE = 0xFFDDDDDD;

    private ArrayWheelAdapter<?> adapter;
    private int visibleItems = 5;
    private int currentItem = 0;
    /** Scroll position in px; item i is centred when it equals i * itemHeight. */
    private float position = 0;
    private int itemHeight;
    private boolean flinging;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private Scroller scroller;
    private GestureDetector gestureDetector;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rows are 40 dp tall; the measured height, the snap grid and the scroll limit all derive
        // from this value.
        itemHeight = (int) (40 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
        linePaint.setColor(COLOR_LINE);
        linePaint.setStrokeWidth(density);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any fling or snap in progress and clears the flag, so the
                // coming UP event snaps on its own.
                scroller.forceFinished(true);
                flinging = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Stops scrolling parents from taking over the gesture once vertical dragging has
                // begun.
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceY is the previous y minus the current y, so moving the finger up makes
                // it positive and moves toward later items.
                setPosition(position + distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                flinging = true;
                // Velocity is negated because a downward fling (positive velocityY) must lower
                // position; the range is 0..maxPosition, and the frames are applied in
                // computeScroll.
                scroller.fling(0, (int) position, 0, (int) -velocityY, 0, 0, 0, maxPosition());
                invalidate();
                return true;
            }
        });
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves straight to index; an index outside the items is ignored.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || index < 0 || index >= adapter.getItemsCount()) {
            return;
        }
        // The Scroller is stopped first so a running fling or snap cannot move position away again
        // on the next frame.
        scroller.forceFinished(true);
        position = index * itemHeight;
        updateCurrent(index);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int maxPosition() {
        // With 10 items and itemHeight 120 this is 9 * 120 = 1080; a missing or empty adapter
        // gives 0.
        return adapter == null ? 0 : Math.max(0, adapter.getItemsCount() - 1) * itemHeight;
    }

    private void setPosition(float p) {
        position = Math.max(0, Math.min(maxPosition(), p));
        // Example: with itemHeight 120, position 185 gives 1.54, which rounds to item 2, so the
        // current item switches halfway between rows.
        updateCurrent(Math.round(position / itemHeight));
        invalidate();
    }

    private void updateCurrent(int index) {
        // Listeners may fire many times during one scroll, but not for a repeated index.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener l : changingListeners) {
                l.onChanged(this, old, index);
            }
        }
    }

    /** Scrolls to the nearest item. */
    private void justify() {
        // With itemHeight 120 and position 185 the target is 240, so startScroll moves +55 over
        // 200 ms; because of the int cast, a position like 240.4 counts as already aligned.
        int target = Math.round(position / itemHeight) * itemHeight;
        if (target != (int) position) {
            scroller.startScroll(0, (int) position, 0, target - (int) position, 200);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // A fling snaps itself in computeScroll when it ends, so only a plain release or a
        // cancelled gesture snaps here.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flinging) {
            justify();
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            setPosition(scroller.getCurrY());
            // flinging is cleared before justify so the snap's own frames end without starting
            // another snap.
            if (scroller.isFinished() && flinging) {
                flinging = false;
                justify();
            }
        } else if (flinging) {
            flinging = false;
            justify();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: 5 rows of 120 px and no padding ask for 600, which resolveSize may still reduce
        // to fit the parent's limit.
        int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float half = itemHeight / 2f;
        canvas.drawLine(0, centerY - half, getWidth(), centerY - half, linePaint);
        canvas.drawLine(0, centerY + half, getWidth(), centerY + half, linePaint);
        if (adapter == null) {
            return;
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Shifts the baseline so the glyphs are centred vertically on y instead of sitting on it.
        float baseline = -(fm.ascent + fm.descent) / 2f;
        // Draws rows within half the height of position plus one spare on each side; e.g. height
        // 600, itemHeight 120, position 480 gives first 0 and last 7, cut to the last index.
        int first = Math.max(0, (int) ((position - centerY) / itemHeight) - 1);
        int last = Math.min(adapter.getItemsCount() - 1, (int) ((position + centerY) / itemHeight) + 1);
        for (int i = first; i <= last; i++) {
            CharSequence text = adapter.getItemText(i);
            if (text == null) {
                continue;
            }
            // Row i lands exactly on centerY when position equals i * itemHeight.
            float y = centerY + i * itemHeight - position;
            textPaint.setColor(i == currentItem ? COLOR_CURRENT : COLOR_OTHER);
            canvas.drawText(text, 0, text.length(), getWidth() / 2f, y + baseline, textPaint);
        }
    }
}
