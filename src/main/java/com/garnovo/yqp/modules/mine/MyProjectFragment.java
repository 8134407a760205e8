/*
 * Supplies the fragment_my_project layout as its main view, with lv_record bound by @InjectAll.
 */
package com.garnovo.yqp.modules.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.pc.ioc.inject.InjectAll;
import com.garnovo.yqp.R;
import com.garnovo.yqp.base.BaseFg;
import com.garnovo.yqp.modules.chat.chat.MessageEntity;
import com.garnovo.yqp.view.refresh.XListView;

import java.util.List;

public class MyProjectFragment extends BaseFg {
    private List<MessageEntity> messageEntitys;

    @InjectAll
    XListView lv_record;

    @Override
    public View inflateMainView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_my_project, null);
    }

    /**
     * Empty, with no super call, so BaseFg's initView is not run for this fragment.
     */
    @Override
    public void initView() {
    }

}
