/*
 * Builds a bottom tab entirely in code as a vertical, centred, clickable column: a frame holding a
 * 24dp icon with a badge pinned to its top-right corner, and a title below it. setTabIcon stores
 * both icon resource ids and shows the one that matches the current selected state. setTabSelected
 * later swaps the icon and title colour using those stored ids, so setTabIcon has to run first;
 * until then both fields hold 0. The badge starts hidden and is shown only by setTabUnreadCount.
 */
package com.garnovo.yqp.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnovo.yqp.R;

/**
 * Bottom tab: an icon over a title, with a red unread badge on the icon's top-right corner.
 * Selecting it swaps in the selected icon and title colour.
 */
public class TabIndicatorView extends LinearLayout {

    private ImageView ivIcon;
    private TextView tvTitle;
    private TextView tvBadge;
    /**
     * Kept so setTabSelected can swap icons without the caller passing the ids again.
     */
    private int iconDefault, iconSelected;

    public TabIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Converts dp to pixels: each size below is a dp value times density, truncated by the int
        // cast. For example, 24dp at density 1.5 gives 36 px.
        float density = getResources().getDisplayMetrics().density;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);

        FrameLayout iconBox = new FrameLayout(context);
        ivIcon = new ImageView(context);
        FrameLayout.LayoutParams iconLp = new FrameLayout.LayoutParams((int) (24 * density), (int) (24 * density));
        // The 10dp side margins make the frame wider than the icon, so the badge pinned top-right
        // sits in that margin by the icon's corner instead of over its middle.
        iconLp.setMargins((int) (10 * density), (int) (4 * density), (int) (10 * density), 0);
        iconBox.addView(ivIcon, iconLp);
        tvBadge = new TextView(context);
        tvBadge.setTextColor(Color.WHITE);
        tvBadge.setTextSize(9);
        tvBadge.setGravity(Gravity.CENTER);
        tvBadge.setPadding((int) (4 * density), 0, (int) (4 * density), 0);
        GradientDrawable badgeBg = new GradientDrawable();
        badgeBg.setColor(Color.RED);
        badgeBg.setCornerRadius(7 * density);
        tvBadge.setBackgroundDrawable(badgeBg);
        // Stays hidden until setTabUnreadCount gets a positive count.
        tvBadge.setVisibility(View.GONE);
        iconBox.addView(tvBadge, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        addView(iconBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        tvTitle = new TextView(context);
        tvTitle.setTextSize(12);
        // Starts in the unselected colour; only setTabSelected changes it.
        tvTitle.setTextColor(getResources().getColor(R.color.tab_indicator_text_normal));
        addView(tvTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTabTitle(String title) {
        tvTitle.setText(title);
    }

    public void setTabIcon(int defaultRes, int selectedRes) {
        iconDefault = defaultRes;
        iconSelected = selectedRes;
        // Reads the view's own selected state, so calling this after setTabSelected(true) still
        // shows the selected icon.
        ivIcon.setImageResource(isSelected() ? selectedRes : defaultRes);
    }

    public void setTabSelected(boolean selected) {
        setSelected(selected);
        // Uses the ids stored by setTabIcon, so calling this first would pass resource 0.
        ivIcon.setImageResource(selected ? iconSelected : iconDefault);
        tvTitle.setTextColor(getResources().getColor(selected
                ? R.color.tab_indicator_text_selected : R.color.tab_indicator_text_normal));
    }

    /**
     * Shows the count on the badge, "**" above 99, and hides the badge for 0 or less.
     */
    public void setTabUnreadCount(int count) {
        if (count > 0) {
            tvBadge.setText(count > 99 ? "**" : String.valueOf(count));
            tvBadge.setVisibility(View.VISIBLE);
        } else {
            tvBadge.setVisibility(View.GONE);
        }
    }
}
