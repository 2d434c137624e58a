/*
 * Turns a JSON array of message configs into view-specific module objects for the message center.
 * The shared fields of each entry are read once, then copied into a ModuleOneData, ModuleTwoData
 * or ModuleThreeData chosen by viewType. The optional detail object then fills the fields
 * particular to that type. The base setter is not called, so the inherited result text stays
 * empty.
 */
package com.ym.weltero.zmx.commons.http.httprespone;

import com.ym.weltero.zmx.module.msgcenter.data.AbstractModuleData;
import com.ym.weltero.zmx.module.msgcenter.data.ModuleOneData;
import com.ym.weltero.zmx.module.msgcenter.data.ModuleThreeData;
import com.ym.weltero.zmx.module.msgcenter.data.ModuleTwoData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgListResponse extends BaseResponse {

	public List<AbstractModuleData> msgList;

	@Override public void setResponseResult(String result) throws Exception {
		JSONArray resultArray = new JSONArray(result);
		// An empty array returns before the list is created, so msgList stays null rather than
		// empty; callers must handle both a null value and a list.
		if(resultArray.length() <= 0) {
			return;
		}
		msgList = new ArrayList<>();
		for(int i = 0; i < resultArray.length(); i++) {
			// Non-object entries are skipped without stopping the loop.
			JSONObject data = resultArray.optJSONObject(i);
			if(data == null) {
				continue;
			}
			// Every read except content uses the opt methods, so absent keys become 0, 0L or empty
			// strings instead of errors.
			int viewType = data.optInt("viewType");
			String configID = data.optString("configId");
			int showMoment = data.optInt("showMoment");
			long startTime = data.optLong("startTime");
			long endTime = data.optLong("endTime");
			String terminalId = data.optString("terminalId");
			int priority = data.optInt("priority");
			// Unlike the other reads, getString throws when content is missing, which aborts the
			// whole parse and leaves msgList partly filled.
			String content = data.getString("content");
			int frequency = data.optInt("frequency");
			int read = data.optInt("read");
			int showStatus = data.optInt("showStatus");
			int eventCode = data.optInt("eventCode");
			// Any viewType other than 1, 2 or 3, including a missing one read as 0, produces no
			// item.
			switch(viewType) {
				case 1:
					ModuleOneData moduleOneData = new ModuleOneData();
					moduleOneData.configId = configID;
					moduleOneData.viewType = viewType;
					moduleOneData.showMoment = showMoment;
					moduleOneData.startTime = startTime;
					moduleOneData.endTime = endTime;
					moduleOneData.terminalId = terminalId;
					moduleOneData.priority = priority;
					moduleOneData.content = content;
					moduleOneData.frequency = frequency;
					moduleOneData.read = read;
					moduleOneData.showStatus = showStatus;
					moduleOneData.eventCode = eventCode;
					JSONObject detail = data.optJSONObject("detail");
					// Without a detail object the type-specific fields keep their defaults, but
					// the item is still added.
					if(detail != null) {
						moduleOneData.audible = detail.optInt("audible");
						moduleOneData.duration = detail.optInt("duration");
						moduleOneData.voiceWords = detail.optString("voiceWords");
						moduleOneData.iconName = detail.optString("iconName");
						moduleOneData.iconUrl = detail.optString("iconUrl");
						moduleOneData.poi = detail.optString("poi");
						moduleOneData.poiScope = detail.optInt("poiScope");
					}
					// Items keep the order of the array, minus any skipped entries.
					msgList.add(moduleOneData);
					break;
				case 2:
					ModuleTwoData moduleTwoData = new ModuleTwoData();
					moduleTwoData.configId = configID;
					moduleTwoData.viewType = viewType;
					moduleTwoData.showMoment = showMoment;
					moduleTwoData.startTime = startTime;
					moduleTwoData.endTime = endTime;
					moduleTwoData.terminalId = terminalId;
					moduleTwoData.priority = priority;
					moduleTwoData.content = content;
					moduleTwoData.frequency = frequency;
					moduleTwoData.read = read;
					moduleTwoData.showStatus = showStatus;
					moduleTwoData.eventCode = eventCode;
					detail = data.optJSONObject("detail");
					if(detail != null) {
						moduleTwoData.imgUrl = detail.optString("imgUrl");
						moduleTwoData.duration = detail.optInt("duration");
						moduleTwoData.link = detail.optString("link");
					}
					msgList.add(moduleTwoData);
					break;
				case 3:
					ModuleThreeData moduleThreeData = new ModuleThreeData();
					moduleThreeData.configId = configID;
					moduleThreeData.viewType = viewType;
					moduleThreeData.showMoment = showMoment;
					moduleThreeData.startTime = startTime;
					moduleThreeData.endTime = endTime;
					moduleThreeData.terminalId = terminalId;
					moduleThreeData.priority = priority;
					moduleThreeData.content = content;
					moduleThreeData.frequency = frequency;
					moduleThreeData.read = read;
					moduleThreeData.showStatus = showStatus;
					moduleThreeData.eventCode = eventCode;
					detail = data.optJSONObject("detail");
					if(detail != null) {
						// For this type the detail's own content key fills desc, separate from the
						// top-level content already copied above.
						moduleThreeData.desc = detail.optString("content");
						moduleThreeData.duration = detail.optInt("duration");
						moduleThreeData.iconUrl = detail.optString("iconUrl");
						moduleThreeData.link = detail.optString("link");
						moduleThreeData.title = detail.optString("title");
					}
					msgList.add(moduleThreeData);
					break;
			}
		}
	}
}
