/*
 * Shows a list of points of interest for a message, in one of two modes chosen by the "type"
 * argument. Type 1 runs a nearby search through PoiManager using the message's poi keyword and
 * radius, and appends results through callBack. Any other type asks the server for a VIP list with
 * the device id and a WGS84 position, and reports the outcome to the hosting
 * MsgCenterPoiListActivity through vipGone and countDown. Tapping an item converts its coordinates
 * where needed, starts navigation to it and finishes the activity. onActivityCreate depends on
 * initView having found the recycler view first.
 */
package com.ym.weltero.zmx.module.msgcenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.weltero.framework.components.gis.CoordinateUtil;
import cn.weltero.framework.components.gis.bean.Coordinate;
import cn.weltero.framework.components.gis.bean.CoordinateType;

import com.amap.api.location.DPoint;
import com.amap.api.services.core.PoiItem;
import com.ym.weltero.zmx.R;
import com.ym.weltero.zmx.base.BaseFragment;
import com.ym.weltero.zmx.base.BaseRecyclerAdapter;
import com.ym.weltero.zmx.commons.DeviceInfoUtils;
import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.SpKeyConst;
import com.ym.weltero.zmx.commons.http.RestApi;
import com.ym.weltero.zmx.commons.http.api.ApiMsgCenter;
import com.ym.weltero.zmx.commons.http.callback.CallbackHandler;
import com.ym.weltero.zmx.commons.http.httprespone.MsgVipPoiResponse;
import com.ym.weltero.zmx.commons.http.params.HttpRequestParameters;
import com.ym.weltero.zmx.commons.http.params.InterfaceParameters;
import com.ym.weltero.zmx.commons.util.AmapUtil;
import com.ym.weltero.zmx.module.location.LocationConversion;
import com.ym.weltero.zmx.module.msgcenter.adapter.PoiListAdapter;
import com.ym.weltero.zmx.module.msgcenter.data.ModuleOneData;
import com.ym.weltero.zmx.module.uploader.interf.CallBack;

import java.util.List;

public class PoiListFragment extends BaseFragment implements CallBack<List<PoiItem>>, BaseRecyclerAdapter.OnItemClickListener<PoiItem> {

    private PoiManager mPoiManager;
    private PoiListAdapter mPoiAdapter;
    private RecyclerView recyclerView;
    private String poiKey;
    private int poiScope;
    private int fragmentType;
    private String cityCode;

    /**
     * Stores the mode under "type"; the code reads 0 as the VIP list and 1 as the nearby search.
     */
    public static Fragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);

        PoiListFragment poiListFragment = new PoiListFragment();
        poiListFragment.setArguments(bundle);

        return poiListFragment;
    }

    /**
     * Returns the label for this list: type 0 gives the VIP string, and any other type or missing
     * arguments give the recommend string.
     */
    @Override
    public String toString() {
        if (getArguments() != null) {
            int type = getArguments().getInt("type");
            return getContext().getString(type == 0 ? R.string.poi_vip : R.string.poi_recommend);
        } else {
            return getContext().getString(R.string.poi_recommend);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_msg_center_poi;
    }

    @Override
    protected void initView(View rootView) {
        this.recyclerView = rootView.findViewById(R.id.recyclerView);
    }

    @Override
    protected void onActivityCreate() {
        // The adapter is created and attached before any request starts, so the callbacks below
        // always have an adapter to fill.
        mPoiAdapter = new PoiListAdapter();
        mPoiAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(mPoiAdapter);

        if (getArguments() != null) {
            fragmentType = getArguments().getInt("type");

            if (getActivity() != null) {
                // The message comes from the host activity's intent, not from the fragment
                // arguments; without it poiKey stays null and poiScope stays 0.
                ModuleOneData moduleOneData = (ModuleOneData) getActivity().getIntent().getSerializableExtra("msgInfoDetail");
                if (moduleOneData != null) {
                    poiKey = moduleOneData.poi;
                    // Multiplied by 1000 to turn the message's scope into a radius in metres for
                    // the search bound, e.g. 3 becomes 3000.
                    poiScope = moduleOneData.poiScope * 1000;
                }
            }
        }

        // Only type 1 uses the nearby search; 0 and every other value load the VIP list.
        if (fragmentType == 1) {
            requestPoiData();
        } else {
            requestVipList();
        }
    }

    private void requestPoiData() {
        // With no keyword no search is made, the list stays empty and the activity is not
        // notified.
        if (TextUtils.isEmpty(poiKey)) return;
        cityCode = SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_CITY_CODE);
        // A new manager is built on each call and this fragment is passed as its result callback.
        mPoiManager = new PoiManager(getContext());
        mPoiManager.search(poiScope, poiKey, cityCode, this);
    }

    private void requestVipList() {
        String deviceNo = DeviceInfoUtils.getIMEI(getContext());
        // The position is fetched and converted to WGS84 twice, once per coordinate, which matches
        // the "WGS84" tag sent below.
        String latitude = String.valueOf(LocationConversion.getConversionLocation(CoordinateType.WGS84).getLat());
        String longitude = String.valueOf(LocationConversion.getConversionLocation(CoordinateType.WGS84).getLng());

        HttpRequestParameters params = new HttpRequestParameters(ApiMsgCenter.VIP_POI_PARAM, deviceNo,
                poiKey, poiScope / 1000 + "", longitude, latitude, "WGS84");
        RestApi.getInstance().create(ApiMsgCenter.class).getVipPoi(params.toString(), InterfaceParameters.TRANS_PARAM_V)
                .enqueue(new CallbackHandler<MsgVipPoiResponse>() {
                    @Override
                    protected void onSuccess(@NonNull MsgVipPoiResponse msgVipPoiResponse) {
                        // A null or empty list is handled the same way as a failed request.
                        if (msgVipPoiResponse.itemList == null || msgVipPoiResponse.itemList.isEmpty()) {
                            vipGone();
                            return;
                        }
                        mPoiAdapter.setNewData(msgVipPoiResponse.itemList);

                        // The cast requires the host to be MsgCenterPoiListActivity; countDown
                        // runs once on success here, or once in vipGone on the other paths.
                        if (getActivity() != null) {
                            MsgCenterPoiListActivity msgCenterPoiListActivity = (MsgCenterPoiListActivity) getActivity();
                            msgCenterPoiListActivity.countDown();
                        }
                    }

                    @Override
                    protected void onFailure(String errCode, String msg) {
                        vipGone();
                    }
                });
    }

    private void vipGone() {
        if (getActivity() != null) {
            MsgCenterPoiListActivity msgCenterPoiListActivity = (MsgCenterPoiListActivity) getActivity();
            msgCenterPoiListActivity.vipGone();
            msgCenterPoiListActivity.countDown();
        }
    }

    @Override
    public void callBack(List<PoiItem> poiItems) {
        // PoiManager reports failed searches as null, so both failures and empty results leave the
        // list unchanged.
        if ((poiItems == null || poiItems.isEmpty())) {
            return;
        }
        // Results are appended, not swapped in, so the list keeps any items already shown.
        mPoiAdapter.addData(poiItems);
    }

    @Override
    public void onItemClick(View parent, PoiItem item, int position) {
        if (item.getLatLonPoint() == null || getContext() == null) return;

        DPoint desLatLng;
        // VIP items carry BD09 coordinates that are converted to GCJ02 before navigation; nearby
        // search results are passed through unchanged. Coordinate takes longitude first, while
        // DPoint takes latitude first.
        if (fragmentType == 0) {
            Coordinate coordinate = new Coordinate(item.getLatLonPoint().getLongitude(),
                    item.getLatLonPoint().getLatitude());
            Coordinate coordinateResult = CoordinateUtil.convert(coordinate, CoordinateType.BD09, CoordinateType.GCJ02);
            desLatLng = new DPoint(coordinateResult.getLat(), coordinateResult.getLng());
        } else {
            desLatLng = new DPoint(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude());
        }

        AmapUtil.gotoNavi(getContext(), desLatLng, item.getSnippet());

        // The screen closes once navigation has been started.
        if (getActivity() != null) getActivity().finish();
    }
}
