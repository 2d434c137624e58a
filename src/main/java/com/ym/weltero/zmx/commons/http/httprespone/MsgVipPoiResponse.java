/*
 * Builds map POI items from the nested data.list array of the reply. Each entry's distance is
 * converted from kilometres to whole metres, and its array index becomes the item id.
 */
package com.ym.weltero.zmx.commons.http.httprespone;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgVipPoiResponse extends BaseResponse {
	public List<PoiItem> itemList;
	public int totalCount;

	@Override public void setResponseResult(String result) throws Exception {
		// The list is replaced on every call and stays empty when there is no data or list.
		itemList = new ArrayList<>();
		JSONObject jsonObject = new JSONObject(result).optJSONObject("data");
		JSONArray jsonArray = jsonObject == null ? null : jsonObject.optJSONArray("list");
		if(jsonArray != null) {
			for(int i = 0; i < jsonArray.length(); i++) {
				JSONObject poi = jsonArray.optJSONObject(i);
				String name = poi.optString("name");
				String address = poi.optString("address");
				double lat = poi.optDouble("lat");
				double lng = poi.optDouble("lng");
				//距离
				double distanceKm = poi.optDouble("distance");
				// The cast truncates, so 1.2345 km gives 1234 m; a missing distance is NaN, which
				// casts to 0.
				int distance = (int) (distanceKm * 1000);

				// The id is the index as a string, so ids restart at "0" on every reply.
				PoiItem item = new PoiItem("" + i, new LatLonPoint(lat, lng), name, address);
				item.setDistance(distance);
				itemList.add(item);
			}
		}
	}
}
