/*
 * Supplies the fragment_my_join layout as the fragment's main view and adds nothing else beyond
 * BaseFg.
 */
package com.garnovo.yqp.modules.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnovo.yqp.R;
import com.garnovo.yqp.base.BaseFg;

public class MyJoinFragment extends BaseFg {
    @Override
    public View inflateMainView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_my_join, null);
    }
}
