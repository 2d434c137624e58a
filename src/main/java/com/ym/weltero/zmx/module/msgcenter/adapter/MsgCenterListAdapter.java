/*
 * Binds each message in the message-center list to one row, showing only its content text; every
 * other field of the item is ignored here.
 */
package com.ym.weltero.zmx.module.msgcenter.adapter;

import androidx.annotation.NonNull;

import com.ym.weltero.zmx.R;
import com.ym.weltero.zmx.base.BaseRecyclerAdapter;
import com.ym.weltero.zmx.module.msgcenter.data.AbstractModuleData;

public class MsgCenterListAdapter extends BaseRecyclerAdapter<AbstractModuleData> {

    public MsgCenterListAdapter() {
        super(R.layout.adapter_msg_center_list);
    }

    @Override
    protected void convert(@NonNull BaseRecyclerViewHolder helper, AbstractModuleData item, int position) {
        helper.setText(R.id.tvMsgContent, item.content);
    }
}
