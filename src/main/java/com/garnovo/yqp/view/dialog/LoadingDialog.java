/*
 * Builds the whole dialog view in the constructor, sizing padding, corner radius and spinner by
 * screen density, and offers goShow as a guarded show().
 */
package com.garnovo.yqp.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnovo.yqp.R;

/**
 * Wait dialog: a small spinner over the text 加载中..., in a rounded dark box built in code.
 */
public class LoadingDialog extends Dialog {

    private Context mContext;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        float density = context.getResources().getDisplayMetrics().density;
        // pad is 16 dp in pixels, and horizontal padding is twice that. At density 2 this gives 32
        // px top and bottom and 64 px at the sides.
        int pad = (int) (16 * density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad * 2, pad, pad * 2, pad);
        GradientDrawable bg = new GradientDrawable();
        // An alpha of 0xCC makes the black box about 80% opaque.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * density);
        box.setBackgroundDrawable(bg);
        box.addView(new ProgressBar(context), new LinearLayout.LayoutParams((int) (36 * density), (int) (36 * density)));
        TextView text = new TextView(context);
        text.setText(R.string.loading_dialog_text);
        text.setTextColor(Color.WHITE);
        text.setTextSize(14);
        text.setPadding(0, pad / 2, 0, 0);
        box.addView(text);
        setContentView(box);
    }

    /**
     * Shows the dialog unless its activity is already finishing, where show() would fail.
     */
    public void goShow() {
        // Only an Activity context can be checked, so with any other context the dialog always
        // shows.
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        show();
    }
}
