/*
 * Holds the activity so it can start the camera or the gallery for a result and reset the window
 * alpha; the results return to that activity with the two request codes here. Every button
 * dismisses the popup before anything else, so the alpha reset happens on cancel as well as on a
 * choice. The camera is given a file Uri under external storage named by fileName, so the caller
 * reads the picture from that file.
 */
package com.garnovo.yqp.view.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.garnovo.yqp.R;

import java.io.File;

/**
 * Bottom popup to get a picture: the camera writes to fileName under the external storage root
 * (result code 288), the gallery returns the picked Uri (304). Dismissing it restores the window
 * alpha that callers may have dimmed.
 */
public class PicSelectorPop extends PopupWindow implements View.OnClickListener {

    /**
     * Passed to startActivityForResult, so the activity receives them as the requestCode of each
     * result.
     */
    private static final int REQUEST_CAMERA = 288;
    private static final int REQUEST_GALLERY = 304;

    private Activity mContext;
    private String fileName;

    public PicSelectorPop(Activity context, String fileName) {
        this.mContext = context;
        this.fileName = fileName;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_pic_selector, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(false);
        setAnimationStyle(R.style.popWindow_animation);
        view.findViewById(R.id.tv_pic_selector_camera).setOnClickListener(this);
        view.findViewById(R.id.tv_pic_selector_gallery).setOnClickListener(this);
        view.findViewById(R.id.tv_pic_selector_cancel).setOnClickListener(this);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Sets the activity window's alpha back to 1, undoing any dimming applied when the
                // popup was shown.
                WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
                lp.alpha = 1f;
                mContext.getWindow().setAttributes(lp);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the cancel button needs no branch of its own.
        dismiss();
        int id = v.getId();
        if (id == R.id.tv_pic_selector_camera) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The capture app writes the full-size picture to this file, which the caller later
            // opens using the same fileName.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName)));
            mContext.startActivityForResult(intent, REQUEST_CAMERA);
        } else if (id == R.id.tv_pic_selector_gallery) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            // Limits the picker to images in shared external media; the chosen item's Uri comes
            // back as the result's data.
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            mContext.startActivityForResult(intent, REQUEST_GALLERY);
        }
    }
}
