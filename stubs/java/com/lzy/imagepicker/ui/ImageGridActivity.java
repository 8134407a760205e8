// Replacement for lzy ImagePicker's ImageGridActivity: a grid of the device's pictures (MediaStore); a tap returns the picture as result 104 with extra "extra_result_items".
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class ImageGridActivity extends Activity {
    private static final int RESULT_CODE_ITEMS = 104;
    private static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    private final List<String> paths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads every image path at once on the main thread, newest first, with no folder
        // grouping; lzy's grid loads them through a LoaderManager in the background.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public Object getItem(int position) {
                return paths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = (ImageView) convertView;
                if (image == null) {
                    image = new ImageView(ImageGridActivity.this);
                    image.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                ImagePicker.getInstance().getImageLoader().displayImage(paths.get(position), image, size, size);
                return image;
            }
        });
        // A tap finishes at once with that one picture; lzy's grid lets the user mark pictures and
        // returns them from a confirm button.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageItem item = new ImageItem();
                item.path = paths.get(position);
                ArrayList<ImageItem> items = new ArrayList<ImageItem>();
                items.add(item);
                setResult(RESULT_CODE_ITEMS, new Intent().putExtra(EXTRA_RESULT_ITEMS, items));
                finish();
            }
        });
        setContentView(grid);
    }
}
