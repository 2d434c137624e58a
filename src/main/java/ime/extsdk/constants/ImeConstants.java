/*
 * Intent action strings broadcast by the SDK classes. Each value must match what the receiving
 * side registers character for character, so changing one silently stops that feature.
 */
package ime.extsdk.constants;

public class ImeConstants {

    // externalsdk
    public static final String ACTION_TTS_SPEACK = "ime.service.intent.action.TTS_SPEACK";
    public static final String ACTION_FORMAT_SDCARD = "ime.service.intent.action.ACTION_FORMAT_SDCARD_EX";
    public static final String ACTION_IME_SET_APN = "ime.intent.action.ACTION_IME_SET_APN";
    public static final String ACTION_DRIVING_REDORD_CHANGE = "ime.intent.action.ACTION_DRIVING_REDORD_CHANGE";
    public static final String ACTION_RECORDER_STATE_CTRL = "ime.service.intent.action.ACTION_RECORDER_STATE_CTRL";
    public static final String ACTION_REBOOT_SYSTEM = "ime.service.intent.action.ACTION_REBOOT_SYSTEM";
    public static final String ACTION_REBOOT_IMMEDIATELY = "com.ime.service.intent.ACTION_REBOOT_IMMEDIATELY";
    public static final String ACTION_SET_DATA_ROAMING = "ime.service.intent.action.ACTION_SET_DATA_ROAMING";
    public static final String ACTION_FORCE_RESTORE_FACTORY = "ime.service.intent.action.ACTION_FORCE_RESTORE_FACTORY";

    /**
     * Shared by every mtklog command; ImeSettingsManager tells them apart with the cmd_name and
     * cmd_target extras.
     */
    public static final String ADB_CMD = "com.mediatek.mtklogger.ADB_CMD";

    /**
     * Unlike the other actions, this value has no package-style prefix.
     */
    public static final String ACTION_TAKE_ALARM = "takealarmpic";
    public static final String ACTION_TAKE_PICTURE = "ime.service.intent.action.ACTION_TAKE_PICTURE";
    public static final String ACTION_RECORD_VIDEO = "ime.service.intent.action.ACTION_RECORD_VIDEO";

}
