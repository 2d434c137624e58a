/*
 * Runs a commute helper driven by ACC state and a server configuration. Three seconds after
 * creation, and again each time ACC turns on, checkHelperConfig requests the config with this
 * controller as the Retrofit callback, and onResponse acts on it only while accState is still on.
 * onSuccess may start AMap navigation from home to work or back, based on distance and time-window
 * flags. It then starts music, starts a random FM category, or stops playback. Turning ACC off
 * stops playback, exits navigation this controller began and cancels the pending request;
 * destruction stops playback and exits navigation the same way.
 */
package com.ym.weltero.zmx.module.helper;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.weltero.framework.components.gis.bean.CoordinateType;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.ximalaya.speechcontrol.IMainDataCallback;
import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.BuildConfig;
import com.ym.weltero.zmx.GlobalApplication;
import com.ym.weltero.zmx.commons.ActionDefine;
import com.ym.weltero.zmx.commons.BroadcastSender;
import com.ym.weltero.zmx.commons.DeviceInfoUtils;
import com.ym.weltero.zmx.commons.SpKeyConst;
import com.ym.weltero.zmx.commons.ThreadManager;
import com.ym.weltero.zmx.commons.http.RestApi;
import com.ym.weltero.zmx.commons.http.api.ApiMain;
import com.ym.weltero.zmx.commons.http.httprespone.HelperConfigResponse;
import com.ym.weltero.zmx.commons.http.params.HttpRequestParameters;
import com.ym.weltero.zmx.commons.http.params.InterfaceParameters;
import com.ym.weltero.zmx.commons.util.AmapUtil;
import com.ym.weltero.zmx.framework.AbstractController;
import com.ym.weltero.zmx.module.location.LocationConversion;
import com.landario.ting.TingControler;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HelperController extends AbstractController implements Callback<HelperConfigResponse> {
	
	/**
	 * The distance in metres (3 km) within which the car counts as being at home or at work.
	 */
	private static final int MAX_LINE_DISTANCE = 3 * 1000;
	/**
	 * Set only after gotoNavi returns normally, so stopRouteNav exits navigation only when this
	 * controller started it.
	 */
	private boolean isStartRouteNav;
	/**
	 * Holds only the latest request; each new check replaces it, so cancel reaches only the most
	 * recent call.
	 */
	private Call<HelperConfigResponse> mCall;
	private Random mRandom;
	private boolean accState;
	private static final int MAX_RETRY_COUNT = 3;
	/**
	 * Counts failed FM attempts and is reset to zero once it reaches MAX_RETRY_COUNT.
	 */
	private int retryCount;
	
	/**
	 * Search terms for the random FM pick; the index is drawn uniformly, so the same term can come
	 * up twice in a row.
	 */
	private final String[] contents = { "中国之声", "音乐", "逻辑思维", "体育", "交通", "汽车", "新闻", "相声", "笑话", "小说", "财经" };

	@Override
	public String getControllerName() {
		return "Controller_Helper";
	}

	@Override
	public void onCreate() {
		// ACC may already be on (sticky) before any ACC broadcast reaches this controller.
		accState = DeviceInfoUtils.getAccState(mEngineService);
		ThreadManager.postDelayed(ThreadManager.THREAD_UI,
				()-> checkHelperConfig(), 3000L);
	}

	@Override
	public List<String> getRegisterIntentActionList() {
		List<String> actionList = new ArrayList<>();
		actionList.add(ActionDefine.ACTION_IME_ACC_STATE);
		return actionList;
	}

	@Override
	public void handlerIntent(Intent intent) {
		if (intent == null || TextUtils.isEmpty(intent.getAction())) {
			return;
		}
		
		if (ActionDefine.ACTION_IME_ACC_STATE.equals(intent.getAction())) {
			Bundle bundle = intent.getBundleExtra(SpKeyConst.KEY_EXTRAS);
			if (bundle == null) {
				return;
			}
			// Updated before acting, so a response already in flight is ignored by onResponse once
			// ACC is off.
			accState = bundle.getBoolean("state", false);
			if (bundle.getBoolean("state", false)) {
				checkHelperConfig();
			} else {
				stopPlay();
				stopRouteNav();
				//停止获取网络数据
				if (mCall != null) {
					mCall.cancel();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		if (mCall != null) {
			mCall.cancel();
		}
		stopPlay();
		stopRouteNav();
		try {
			TingControler controler = TingControler.getInstance(GlobalApplication.getInstance().getApplicationContext());
			controler.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopPlay() {
		openFm(false);
		openMusic(false);
	}
	
	private void stopRouteNav() {
		if (!isStartRouteNav) {
			return;
		}
		isStartRouteNav = false;
		AmapUtil.exitNavi(mEngineService);
	}
	
	private void checkHelperConfig() {
		mCall = RestApi.getInstance().create(ApiMain.class)
				.getHelperConfig(new HttpRequestParameters(null).toString(), InterfaceParameters.TRANS_PARAM_V);
		// enqueue runs asynchronously and reports to onResponse or onFailure. onFailure ignores
		// errors, so a failed fetch is not retried until ACC turns on again.
		mCall.enqueue(this);
	}
	
	private void openGaodeMapToGuide(String dlat, String dlon, String dname) {
		try {
			// The coordinates arrive as strings; a null or unparsable value lands in the catch
			// without navigating or setting isStartRouteNav.
			double lat = Double.parseDouble(dlat.trim());
			double lng = Double.parseDouble(dlon.trim());
			
			DPoint dPoint = convertLatLng(lat, lng);
			AmapUtil.gotoNavi(mEngineService, dPoint, dname);
			isStartRouteNav = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * true开启音乐，false暂停音乐
	 */
	private void openMusic(boolean open) {
		if (open) {
			BroadcastSender.sendPlayBroadcast(mEngineService);
		} else {
			BroadcastSender.sendPauseBroadcast(mEngineService);
		}
	}
	
	/*
	 * true开启FM电台，false停止FM电台
	 */
	public void openFm(boolean open) {
		
		try {
			if (open) {
				mRandom = new Random();
				// nextInt(11) yields 0 to 10; for example, 5 selects the sixth term.
				int i = mRandom.nextInt(contents.length);
				setPlayModel(contents[i]);
			} else {
				TingControler controler = TingControler.getInstance(GlobalApplication.getInstance().getApplicationContext());
				controler.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setPlayModel(String content) {
		TingControler controler = TingControler.getInstance(GlobalApplication.getInstance().getApplicationContext());
		
		controler.setPlayModel(content, 0, new IMainDataCallback<String>() {

			@Override
			public void errCallBack(String errMsg) {
				// After the first failure come up to three retries, each with a fresh random term,
				// so at most four attempts in all. The counter then resets for the next openFm.
				if (retryCount >= MAX_RETRY_COUNT) {
					retryCount = 0;
					return;
				}
				++retryCount;
				
				mRandom = new Random();
				int i = mRandom.nextInt(contents.length);
				setPlayModel(contents[i]);
				
			}

			@Override
			public void successCallBack(String sucMsg) {
			}
		});
	}

	@Override
	public void onResponse(Call<HelperConfigResponse> call,
			Response<HelperConfigResponse> response) {
		// All three checks must pass; a failed body or ACC being off leaves playback and
		// navigation as they are.
		if (response.isSuccessful() && response.body() != null
				&& response.body().isSuccess()) {
			if (accState) {
				onSuccess(response.body());
			}
		}
	}

	private HelperConfigResponse.LocationRangeChecker checkConfigLocationRange(HelperConfigResponse body,
			HelperConfigResponse.LocationRangeChecker checker) {
		try {
			// The current position is taken in BD09 and compared with the config coordinates
			// without converting them, while navigation later converts them from the Baidu type in
			// convertLatLng.
			double lat = LocationConversion.getConversionLocation(CoordinateType.BD09).getLat();
			double lng = LocationConversion.getConversionLocation(CoordinateType.BD09).getLng();
			String companyLon = body.workLonStr;
			String companyLat = body.workLatStr;
			
			String homeLon = body.homeLonStr;
			String homeLat = body.homeLatStr;
			
			DPoint currentPoint = new DPoint(lat, lng);
			// Parsing can throw on a missing or malformed string; the catch then returns null, and
			// onSuccess leaves navigation untouched.
			DPoint companyPoint = new DPoint(Double.parseDouble(companyLat.trim()) , Double.parseDouble(companyLon.trim()));
			DPoint homePoint = new DPoint(Double.parseDouble(homeLat.trim()), Double.parseDouble(homeLon.trim()));
			
			float companyLineDistance = CoordinateConverter.calculateLineDistance(currentPoint, companyPoint);
			float homeLineDistance = CoordinateConverter.calculateLineDistance(currentPoint, homePoint);
			
			// Distances of 3000 m or less count as inside: 2999.5 m sets the flag true and 3000.1
			// m sets it false.
			checker.isCompanyLocation = companyLineDistance <= MAX_LINE_DISTANCE ? true : false;
			checker.isHomeLocation = homeLineDistance <= MAX_LINE_DISTANCE ? true : false;
			
			logger("公司与定位距离： " + companyLineDistance + " 家与定位距离：" + homeLineDistance + "\n checker: " + checker.toString());
			
			return checker;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public void onFailure(Call<HelperConfigResponse> call, Throwable t) {
	}
	
	private void onSuccess(HelperConfigResponse body) {
		
		final int playConfig = body.broadcastmusic;	//音乐
		final int locationConfig = body.broadcastload;
		
		if (locationConfig == 1) {
			// The checker carried in the response is filled in place; its time flags come from the
			// body, not from this method.
			HelperConfigResponse.LocationRangeChecker checker = checkConfigLocationRange(body, body.checker);
			if (checker != null) {
				// Home is tested first, so if both places are within 3 km and both time flags
				// hold, navigation goes to work.
				if (checker.isHomeLocation && checker.isOnHomeTime) {
					logger(" === 上班");
					openGaodeMapToGuide(body.workLatStr, body.workLonStr, body.companyAddr);
				} else if (checker.isCompanyLocation && checker.isOnCompanyTime) {
					logger(" === 下班");
					openGaodeMapToGuide(body.homeLatStr, body.homeLonStr, body.homeAddr);
				} else {
					stopRouteNav();
				}
			}
		} else {
			stopRouteNav();
		}
		
		// A value of 1 starts music by broadcast, 2 plays a random FM category, and any other
		// value stops both.
		if (playConfig == 1) {
			openMusic(true);	//音乐
		} else if (playConfig == 2) {
			openFm(true);	//电台
		} else {
			stopPlay();
		}
	}
	
	private DPoint convertLatLng(double latitude, double longitude) {
		// Converts Baidu coordinates to AMap's system for gotoNavi; if the conversion throws, the
		// raw coordinates are returned unchanged.
		CoordinateConverter converter  = new CoordinateConverter(GlobalApplication.getInstance().getApplicationContext());  
		// 待转换坐标类型
		converter.from(CoordinateConverter.CoordType.BAIDU);
		// sourceLatLng待转换坐标点 DPoint类型
		try {
			converter.coord(new DPoint(latitude, longitude));
			// 执行转换操作
			return converter.convert();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return new DPoint(latitude, longitude);
	}
	
	private void logger(String msg) {
		if (BuildConfig.DEBUG) {
			LogHelper.getInstance().d("helperTag", msg);
		}
	}
}
