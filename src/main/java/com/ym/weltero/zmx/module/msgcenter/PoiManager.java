/*
 * Runs an AMap asynchronous POI search for a keyword within a circle around the last stored
 * position, and hands the found items to one CallBack. search builds a query for the city with a
 * page size of 10, bounds it by the given radius around latitude and longitude read from shared
 * preferences, starts the search and then keeps the callback. onPoiSearched passes the POI list to
 * the callback on result code 1000 and null on any other code. onDestroy drops the search and the
 * callback, so a result arriving later is discarded.
 */
package com.ym.weltero.zmx.module.msgcenter;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.SpKeyConst;
import com.ym.weltero.zmx.commons.util.NumUtil;
import com.ym.weltero.zmx.module.uploader.interf.CallBack;

import java.util.List;

public class PoiManager implements PoiSearch.OnPoiSearchListener {

    private final Context mContext;
    /**
     * Reset to 1 by onDestroy; no shown code moves it forward, so each search asks for the first
     * page only.
     */
    private int currentPage = 1;
    private CallBack<List<PoiItem>> mCallback;
    private PoiSearch mPoiSearch;

    PoiManager(Context context) {
        this.mContext = context;
    }

    void search(int scope, String poiKey, String cityCode, CallBack<List<PoiItem>> callBack) {
        PoiSearch.Query query = new PoiSearch.Query(poiKey, "", cityCode);
        //poiKey表示搜索字符串，
        //第二个参数表示poi搜索类型，
        //cityCode表示poi搜索区域
        //设置每页最多返回多少条poiitem
        query.setPageSize(10);
        //设置查询页码
        query.setPageNum(currentPage);

        //获取当前位置的经纬度
        double latitude = NumUtil.parseDouble(SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_LATITUDE));
        double longitude = NumUtil.parseDouble(SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_LONGITUDE));

        mPoiSearch = new PoiSearch(mContext, query);
        mPoiSearch.setOnPoiSearchListener(this);
        // The radius is in metres, which is why the fragment multiplies the message scope by 1000.
        mPoiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), scope));//设置周边搜索的中心点以及半径
        mPoiSearch.searchPOIAsyn();

        mCallback = callBack;
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // 1000: search succeeded
        if (rCode == 1000) {
            List<PoiItem> poiItems = result.getPois();
            // The null check drops results that arrive after onDestroy has cleared the callback.
            if (mCallback != null) mCallback.callBack(poiItems);
        } else {
            if (mCallback != null) mCallback.callBack(null);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {
    }

    public void onDestroy() {
        currentPage = 1;
        mPoiSearch = null;
        mCallback = null;
    }
}
