/*
 * Shows or hides the clear icon by swapping the right compound drawable in or out, keeping the
 * other three, whenever the text or the focus changes. A touch released on the strip between the
 * total and the plain right padding, where the right drawable sits, empties the text before normal
 * touch handling runs. The delete listener is optional and is called after the text is cleared.
 */
package com.garnovo.yqp.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText showing a clear icon on the right while it has focus and text. Tapping the icon empties
 * the box and calls the DeleteListern. The icon is the right compound drawable from XML, or the
 * system clear icon.
 */
public class ClearEditText extends EditText {

    public interface DeleteListern {
        void onDelete();
    }

    private Drawable mClearDrawable;
    private DeleteListern mDeleteListern;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Index 2 is the right drawable; one from XML keeps its own bounds, while the fallback
        // gets a square one text line high, because setCompoundDrawables uses bounds as given.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
            int size = getLineHeight();
            mClearDrawable.setBounds(0, 0, size, size);
        }
        setClearIconVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks focus as well as length, so text set from code in an unfocused field does
                // not show the icon.
                setClearIconVisible(hasFocus() && s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void stOnDeleteListern(DeleteListern listern) {
        mDeleteListern = listern;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setClearIconVisible(focused && length() > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The right drawable exists only while the icon shows, so taps are ignored when it is
        // hidden; the x range covers the icon and its drawable padding but not the plain right
        // padding.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()
                && event.getX() < getWidth() - getPaddingRight()) {
            setText("");
            if (mDeleteListern != null) {
                mDeleteListern.onDelete();
            }
        }
        // The event still reaches EditText so cursor and focus handling run as usual.
        return super.onTouchEvent(event);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] d = getCompoundDrawables();
        setCompoundDrawables(d[0], d[1], visible ? mClearDrawable : null, d[3]);
    }
}
