/*
 * Converts a Coordinate between the WGS84, GCJ02 and BD09 systems by picking one
 * CoordinateConvertor routine for the source and target pair. Both types must be non-null, and the
 * same type on both sides returns a copy without any conversion. Each call reads longitude and
 * latitude from the input and returns a new Coordinate built by the convertor.
 */
package cn.weltero.framework.components.gis;

import cn.weltero.framework.components.gis.bean.Coordinate;
import cn.weltero.framework.components.gis.bean.CoordinateType;
import cn.weltero.framework.components.gis.core.CoordinateConvertor;

/**
 * 坐标相关工具类
 */
public abstract class CoordinateUtil {

    /**
     * 坐标转换
     *
     * @param coord    原坐标
     * @param fromType 当前坐标系
     * @param toType   目标坐标系
     * @return 转换后坐标
     */
    public static Coordinate convert(Coordinate coord, CoordinateType fromType, CoordinateType toType) {
        if (fromType == null) {
            throw new IllegalArgumentException("fromType cannot be null");
        }
        if (toType == null) {
            throw new IllegalArgumentException("toType cannot be null");
        }
        // Returning a new object rather than coord itself keeps callers from sharing one mutable
        // Coordinate, since its setters change it in place; a null coord throws
        // NullPointerException here.
        if (fromType == toType) {
            return new Coordinate(coord.getLng(), coord.getLat());
        }
        // Every pair of distinct constants among the three enum values has a branch below; toCoord
        // keeps this null only if no branch matches.
        Coordinate toCoord = null;
        if (fromType == CoordinateType.WGS84) {
            if (toType == CoordinateType.BD09) {
                // The convertor takes latitude first, the reverse of the Coordinate constructor's
                // (lng, lat) order.
                toCoord = CoordinateConvertor.wgs84ToBd09(coord.getLat(), coord.getLng());
            }
            if (toType == CoordinateType.GCJ02) {
                toCoord = CoordinateConvertor.wgs84ToGcj02(coord.getLat(), coord.getLng());
            }
        } else if (fromType == CoordinateType.GCJ02) {
            if (toType == CoordinateType.BD09) {
                toCoord = CoordinateConvertor.gcj02ToBd09(coord.getLat(), coord.getLng());
            }
            if (toType == CoordinateType.WGS84) {
                toCoord = CoordinateConvertor.gcj02ToWgs84(coord.getLat(), coord.getLng());
            }
        } else if (fromType == CoordinateType.BD09) {
            if (toType == CoordinateType.GCJ02) {
                toCoord = CoordinateConvertor.bd09ToGcj02(coord.getLat(), coord.getLng());
            }
            if (toType == CoordinateType.WGS84) {
                toCoord = CoordinateConvertor.bd09ToWgs84(coord.getLat(), coord.getLng());
            }
        }
        return toCoord;
    }
}
