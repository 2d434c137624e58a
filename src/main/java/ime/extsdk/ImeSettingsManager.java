/*
 * Holds the device settings this SDK exposes and sends the broadcasts that change the rest. Guard,
 * edog, sensor level and Wi-Fi AP password are read from DbUtils records when an instance is
 * built, cached in fields and written back by their setters. Roaming is read from Settings.Global,
 * and the mtklog state is read on a background thread. APN, roaming, mtklog, SD card format,
 * factory reset and reboot go out as broadcasts. A ContentObserver on DbUtils.CONTENT_URI re-reads
 * the edog record and passes a changed value to the static callback, which outlives each instance
 * that getImeSettingsManager replaces.
 */
package ime.extsdk;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.Settings;

import ime.extsdk.constants.ImeConstants;
import ime.extsdk.utils.AdbShellUtils;
import ime.extsdk.utils.DbUtils;
import ime.extsdk.utils.Logger;

public class ImeSettingsManager {

    private static final Logger LOGGER = new Logger(ImeSettingsManager.class);

    private Context mContext;

    private int mGuardState = 0; //guard open state
    private int mEdogState = 0; //electronic dog open state
    private int mSensorLevel = 0; //sensor sensitivity level
    private int mRoamState = 0; //gprs roaming state
    /**
     * Stays 0 until the thread started by initMtkLogState reads the property, and also if that
     * read returns null.
     */
    private int mMtkLogState = 0; //MtkLog open state
    private String mApPwd; //wifi ap password

    public interface SettingsChangeCallBack {
        void notifyEdogStateChange(int enable);
    }

    /**
     * Static, so a callback registered through one instance keeps receiving edog changes after
     * getImeSettingsManager replaces that instance.
     */
    private static SettingsChangeCallBack mSettingsChangeCallBack;

    private static ImeSettingsManager mInstance;

    /**
     * With a null Handler, onChange runs on the thread that delivers the notification, not the
     * main thread, and so does the callback.
     */
    private ContentObserver mObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Any change under CONTENT_URI lands here because descendants are watched, but only
            // the edog record is compared.
            int storedEdogState = DbUtils.getRecord(mContext, "edog", 0);
            // setEdogState updates mEdogState before writing the record. If that write notifies
            // this observer, the values compare equal here and the change is not echoed to the
            // callback.
            if (mEdogState != storedEdogState) {
                mEdogState = storedEdogState;
                if (mSettingsChangeCallBack != null) {
                    mSettingsChangeCallBack.notifyEdogStateChange(mEdogState);
                }
            }
        }
    };

    private ImeSettingsManager(Context context) {
        this.mContext = context;
        initSettings();
        LOGGER.info("ImeSettingsManager....");
    }

    private void initSettings() {
        mGuardState = DbUtils.getRecord(mContext, "guard", 0);
        mEdogState = DbUtils.getRecord(mContext, "edog", 0);
        mSensorLevel = DbUtils.getRecord(mContext, "guard_sensitivity_setting", 0);
        // The fallback has 8 characters, the minimum that setWifiApPwd accepts.
        mApPwd = DbUtils.getRecord(mContext, "wifiappassword", "12345678");
        try {
            // getInt without a default throws when the setting is missing, and mRoamState then
            // keeps 0.
            mRoamState = Settings.Global.getInt(mContext.getContentResolver(), "data_roaming");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs asynchronously, so getMtklogState can return 0 for a short time after construction
        // even when logging is on.
        initMtkLogState();

        LOGGER.info("registerContentObserver..");
        // Registered last, after every field is loaded, so onChange compares against the stored
        // edog value.
        mContext.getContentResolver().registerContentObserver(DbUtils.CONTENT_URI, true, mObserver);
    }

    /**
     * Every call builds a new instance, which re-reads the settings and registers its observer in
     * place of the previous instance's. The static field keeps only the latest instance.
     */
    public static ImeSettingsManager getImeSettingsManager(Context context) {
        synchronized (ImeSettingsManager.class) {
            if (mInstance != null) {
                mInstance.mContext.getContentResolver().unregisterContentObserver(mInstance.mObserver);
            }
            mInstance = new ImeSettingsManager(context);
        }
        return mInstance;
    }

    public void registerSettingsChangeCallBack(SettingsChangeCallBack callBack) {
        mSettingsChangeCallBack = callBack;
    }

    /**
     * set guard state
     */
    public void setGuardState(int state) {
        mGuardState = state;
        DbUtils.updateRecord(mContext, "guard", mGuardState);
        LOGGER.info("-->setGuardState state " + state);
    }

    public int getGuardState() {
        return mGuardState;
    }

    /**
     * set electronic dog state
     */
    public void setEdogState(int state) {
        mEdogState = state;
        DbUtils.updateRecord(mContext, "edog", mEdogState);
        LOGGER.info("...setEdogState.." + state);
    }

    public int getEdogState() {
        return mEdogState;
    }

    /**
     * Sensor sensitivity 0-20
     */
    public void setSensorLevel(int level) {

        // Bounds are inclusive: 0 and 20 pass, while -1 or 21 throw before the field or record
        // changes.
        if (level > 20 || level < 0) {
            throw new IllegalArgumentException("level > 20 || level < 0");
        }
        mSensorLevel = level;

        DbUtils.updateRecord(mContext, "guard_sensitivity_setting", mSensorLevel);
        LOGGER.info("...setSensorLevel.." + level);
    }

    public int getSensorLevel() {
        return mSensorLevel;
    }

    /**
     * clean sdcard
     *
     * @param path sdcard to format
     */
    public void formatSdcard(String path) {

        Intent intent = new Intent(ImeConstants.ACTION_FORMAT_SDCARD);
        // The path is sent unchecked; a null path becomes a null extra.
        intent.putExtra("path", path);
        mContext.sendBroadcast(intent);

        LOGGER.info("...formatSdcard..");
    }

    /*
     * set wifi ap password
     */
    public void setWifiApPwd(String pwd) {
        // A null or 7-character password throws and leaves the stored password untouched; 8 or
        // more characters are accepted.
        if (pwd == null || pwd.length() < 8) {
            throw new IllegalArgumentException("pwd == null || pwd.length() < 8");
        }
        mApPwd = pwd;
        DbUtils.updateRecord(mContext, "wifiappassword", mApPwd);
        LOGGER.info("...setWifiApPwd..");
    }

    public String getWifiApPwd() {
        return mApPwd;
    }

    /*
     * set apn info
     */
    public void setApn(String name, String apn, String mnc, String mcc, String user, String password) {

        Intent i = new Intent();
        i.setAction(ImeConstants.ACTION_IME_SET_APN);
        i.putExtra("name", name);
        i.putExtra("apn", apn);
        i.putExtra("mnc", mnc);
        i.putExtra("mcc", mcc);
        i.putExtra("user", user);
        i.putExtra("password", password);
        mContext.sendBroadcast(i);

        // The password extra is left out of the log line.
        LOGGER.info("...setApn.." + name + ", " + apn + ", " + mnc + ", " + mcc + ", " + user);
    }

    /*
     * set GPRS data roaming state
     */
    public void setRoamState(int state) {

        // Only the field and the broadcast change, and Settings.Global is not re-read, so
        // getRoamState reports the last requested value.
        mRoamState = state;
        Intent i = new Intent();
        i.setAction(ImeConstants.ACTION_SET_DATA_ROAMING);
        i.putExtra("state", mRoamState);
        mContext.sendBroadcast(i);

        LOGGER.info("...setRoamState.state : " + state);
    }

    public int getRoamState() {
        return mRoamState;
    }

    private void initMtkLogState() {

        new Thread() {
            @Override
            public void run() {
                String mbRunStateStr = AdbShellUtils.exec("getprop debug.MB.running");
                if (mbRunStateStr != null) {
                    // Any output containing 1, such as "1" followed by a newline, counts as
                    // running; an empty result gives 0 and a null result leaves the current value.
                    if (mbRunStateStr.contains("1")) {
                        mMtkLogState = 1;
                    } else {
                        mMtkLogState = 0;
                    }
                }
                LOGGER.info("length : " + (mbRunStateStr == null ? 0 : mbRunStateStr.length()) +
                        ", ...mbRunStateStr : " + mbRunStateStr + ", mMtkLogState : " + mMtkLogState);
            }
        }.start();

    }

    /**
     * mtklog open state
     *
     * @param state 1 OPEN, otherwise CLOSE
     */
    public void setMtklogState(int state) {

        mMtkLogState = state;
        Intent commandIntent = new Intent(ImeConstants.ADB_CMD);
        // Only exactly 1 starts logging. Any other value, 2 for example, takes the stop branch yet
        // is still stored and returned by getMtklogState.
        if (mMtkLogState == 1) {

            // Auto-start is switched on before logging starts, and the output path is set between
            // the two broadcasts.
            Intent autoStartIntent = new Intent(ImeConstants.ADB_CMD);
            autoStartIntent.putExtra("cmd_name", "set_auto_start_1");
            autoStartIntent.putExtra("cmd_target", 1);
            mContext.sendBroadcast(autoStartIntent);

            // write mtklog output to internal storage
            String result = AdbShellUtils.exec("setprop persist.mtklog.log2sd.path internal_sd");
            LOGGER.info("set mtklog internal_sd result : " + result);

            commandIntent.putExtra("cmd_name", "start");
            commandIntent.putExtra("cmd_target", 1);
            mContext.sendBroadcast(commandIntent);
        } else {
            // The stop branch clears auto-start first and then stops logging, without touching the
            // output path.
            Intent autoStartIntent = new Intent(ImeConstants.ADB_CMD);
            autoStartIntent.putExtra("cmd_name", "set_auto_start_0");
            autoStartIntent.putExtra("cmd_target", 1);
            mContext.sendBroadcast(autoStartIntent);

            commandIntent.putExtra("cmd_name", "stop");
            commandIntent.putExtra("cmd_target", 1);
            mContext.sendBroadcast(commandIntent);
        }

    }

    public int getMtklogState() {
        return mMtkLogState;
    }

    /**
     * force factory reset
     */
    public void factoryReset() {
        Intent intent = new Intent(ImeConstants.ACTION_FORCE_RESTORE_FACTORY);
        mContext.sendBroadcast(intent);
        LOGGER.info("...resetFacMode..");
    }

    /**
     * reboot system
     */
    public void rebootDevice() {
        LOGGER.info("...rebootDevice ");

        // The system reboot action is broadcast first, then the immediate reboot action.
        Intent intent = new Intent(ImeConstants.ACTION_REBOOT_SYSTEM);
        mContext.sendBroadcast(intent);

        Intent imIntent = new Intent(ImeConstants.ACTION_REBOOT_IMMEDIATELY);
        mContext.sendBroadcast(imIntent);
    }
}
