/*
 * Measures mobile-data traffic in KB from the platform's TrafficStats totals and reports what has
 * accrued since a baseline kept in SharePreferenceUtil; calling setReportedMobileFlow after
 * reading getReportedMobileRx and getReportedMobileTx makes the next report start from the current
 * totals. getAppTrafficList separately scans installed packages and logs those whose received
 * traffic grew past a threshold, tracked in map. One lazily created instance holds that map.
 */
package com.ym.weltero.zmx.commons;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.util.Log;

import com.ym.weltero.zmx.GlobalApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 流量状态辅助类
 */
public class FlowUtil {
    
    private FlowUtil() {
        
    }

    private static FlowUtil instance;

    public static FlowUtil getInstance() {
        if(instance == null) {
            instance = new FlowUtil();
        }
        return instance;
    }

    /**
     * Package name to last recorded received KB; in memory only, so it starts empty in each
     * process.
     */
    private Map<String, Long> map = new HashMap<>();

    
    /**
     * 获取移动网络接收的数据量(单位为KB, 1KB = 1024B)
     */
    private int getMobileRxBytes() {
        // Integer division truncates, e.g. 5000 bytes gives 4 KB.
        return (int) (TrafficStats.getMobileRxBytes() / 1024);//下载量
    }

    /**
     * 获取移动网络发送的数据量(单位为KB, 1KB = 1024B)
     */
    private int getMobileTxBytes() {
        return (int) (TrafficStats.getMobileTxBytes() / 1024);//上传量
    }

    public int getReportedMobileRx() {
        long rx = SharePreferenceUtil.getInstance().getInt(SpKeyConst.KEY_MOBILE_RX);
        // Clamped at zero: baseline 800 and current 1000 give 200; baseline 1200 and current 1000
        // give 0.
        return (int) (getMobileRxBytes() - rx > 0 ? getMobileRxBytes() - rx : 0);
    }

    public int getReportedMobileTx() {
        long tx = SharePreferenceUtil.getInstance().getInt(SpKeyConst.KEY_MOBILE_TX);
        return (int) (getMobileTxBytes() - tx > 0 ? getMobileTxBytes() - tx : 0);
    }

    public void setReportedMobileFlow() {
        SharePreferenceUtil.getInstance().putInt(SpKeyConst.KEY_MOBILE_RX, getMobileRxBytes());
        SharePreferenceUtil.getInstance().putInt(SpKeyConst.KEY_MOBILE_TX, getMobileTxBytes());
    }


    /**
     * 获取不同应用的流量
     */
    public void getAppTrafficList() {
        PackageManager pm = GlobalApplication.getInstance().getContext().getPackageManager();
        // GET_PERMISSIONS makes requestedPermissions filled in, which the loop below needs.
        List<PackageInfo> pinfos = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_PERMISSIONS);
        for (PackageInfo pinfo : pinfos) {
            String[] premissions = pinfo.requestedPermissions;
            if (premissions != null && premissions.length > 0) {
                for (String premission : premissions) {
                    if ("android.permission.INTERNET".equals(premission)) {
                        //如果这个包名的应用申请了网络权限,就会有流量的统计
                        int uId = pinfo.applicationInfo.uid;
                        String name = pinfo.packageName;
                        long rx = TrafficStats.getUidRxBytes(uId);
                        long tx = TrafficStats.getUidTxBytes(uId);
                        // Negative counters mean the platform reports no data for that uid, so the
                        // package is skipped.
                        if (rx < 0 || tx < 0) {
                            continue;
                        }
                        // A missing or zero entry just stores the current KB; otherwise logging
                        // and storing happen only when growth exceeds 50 KB, e.g. 1000 stored and
                        // 1051 now logs and stores 1051, while 1040 keeps 1000.
                        if (map.get(name) != null && map.get(name) != 0) {
                            if (rx / 1024 - map.get(name) > 50) {
                                Log.e("FlowUtil", "uId:" + uId);
                                Log.e("FlowUtil", name);
                                Log.e("FlowUtil", "rx:" + rx / 1024 + "kb");
                                Log.e("FlowUtil", "--------------------------------------");
                                map.put(name, rx / 1024);
                            }
                        } else {
                            map.put(name, rx / 1024);
                        }
                    }
                }
            }
        }

    }


}
