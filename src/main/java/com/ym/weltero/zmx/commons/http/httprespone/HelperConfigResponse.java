/*
 * Parses the assistant configuration reply into two broadcast settings, two time flags stored in a
 * fresh LocationRangeChecker, and home and work places taken from a list of typed entries. The raw
 * text is also kept through the base setter. Each call replaces the checker. The place fields are
 * written only when a matching entry appears, so earlier values survive a reply that lacks one.
 */
package com.ym.weltero.zmx.commons.http.httprespone;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelperConfigResponse extends BaseResponse {

    public static final int TYPE_MUSIC = 1;
    public static final int TYPE_FM = 2;
    public static final int TYPE_OFF = 3;

    public int broadcastload;
    public int broadcastmusic;
    public String companyAddr;
    public String homeAddr;
    public String workLonStr;
    public String workLatStr;
    public String homeLatStr;
    public String homeLonStr;

    public LocationRangeChecker checker;

    @Override
    public void setResponseResult(String result) throws Exception {
        // Stored before parsing, so the base result holds the raw text even if the JSON parsing
        // below throws.
        super.setResponseResult(result);

        JSONObject js = new JSONObject(result);
        broadcastload = js.optInt("broadcastload");
        broadcastmusic = js.optInt("broadcastmusic");

        // Only the two time flags are set here; isHomeLocation and isCompanyLocation start false.
        checker = new LocationRangeChecker();
        checker.isOnHomeTime = js.optInt("workingFlag") == 1;
        checker.isOnCompanyTime = js.optInt("homeFlag") == 1;
        js.optJSONObject("userDailyBehaviorDto");

        // locationType: 1 家, 2 公司
        JSONArray array = js.optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject place = array.optJSONObject(i);
                String lat = place.optString("lat");
                String lng = place.optString("lng");
                String address = place.optString("address");
                int locationType = place.optInt("locationType");
                // When several entries share a type, the last one wins. Missing keys give empty
                // strings, and types other than 1 or 2 are ignored.
                if (locationType == 1) {
                    homeLatStr = lat;
                    homeLonStr = lng;
                    homeAddr = address;
                } else if (locationType == 2) {
                    workLatStr = lat;
                    workLonStr = lng;
                    companyAddr = address;
                }
            }
        }
    }


    public static class LocationRangeChecker {
        public boolean isHomeLocation;
        public boolean isCompanyLocation;
        public boolean isOnHomeTime;
        public boolean isOnCompanyTime;

        @Override
        public String toString() {
            return "LocationRangeChecker{" +
                    "isHomeLocation=" + isHomeLocation +
                    ", isCompanyLocation=" + isCompanyLocation +
                    ", isOnHomeTime=" + isOnHomeTime +
                    ", isOnCompanyTime=" + isOnCompanyTime +
                    '}';
        }
    }
}
