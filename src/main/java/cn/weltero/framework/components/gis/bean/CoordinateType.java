/*
 * Lists the three supported coordinate systems, each with a short lowercase code and a
 * description, and maps codes back to constants.
 */
package cn.weltero.framework.components.gis.bean;

/**
 * 地理坐标类型
 */
public enum CoordinateType {

    WGS84("wgs84", "原始坐标"),
    GCJ02("gcj02", "火星坐标"),
    BD09("bd09", "百度坐标")
    ;

    private String code;
    private String desc;

    CoordinateType(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Matches codes without regard to case, so "WGS84" and "wgs84" both find WGS84; an unknown
     * code, or null (equalsIgnoreCase(null) is false), returns null.
     */
    public static CoordinateType of(String code) {
        for (CoordinateType value : CoordinateType.values()) {
            if (value.code.equalsIgnoreCase(code)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Reports true only when of finds a matching constant.
     */
    public static boolean valid(String code) {
        return of(code) != null;
    }
}
