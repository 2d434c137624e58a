/*
 * Binds POI search results to list rows, showing the address snippet, the name, a position number
 * and the distance.
 */
package com.ym.weltero.zmx.module.msgcenter.adapter;

import com.amap.api.services.core.PoiItem;
import com.ym.weltero.zmx.R;
import com.ym.weltero.zmx.base.BaseRecyclerAdapter;
import com.ym.weltero.zmx.commons.util.NumUtil;

public class PoiListAdapter extends BaseRecyclerAdapter<PoiItem> {

    public PoiListAdapter() {
        super(R.layout.adapter_poi_item);
    }

    @Override
    protected void convert(BaseRecyclerViewHolder helper, PoiItem item, int position) {
        // The number shown starts at 1, and the distance in metres is shown in km, e.g. 1530
        // becomes 1.53 formatted by NumUtil followed by "km".
        helper.setText(R.id.tvStoreAddress, item.getSnippet())
                .setText(R.id.tvStoreName, item.getTitle())
                .setText(R.id.tvStoreIndex, position + 1 + ".")
                .setText(R.id.tvStoreDistance, NumUtil.formatDouble(item.getDistance() / 1000.0) + "km");
    }
}
