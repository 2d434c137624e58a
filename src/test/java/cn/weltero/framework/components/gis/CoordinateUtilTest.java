package cn.weltero.framework.components.gis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import cn.weltero.framework.components.gis.bean.Coordinate;
import cn.weltero.framework.components.gis.bean.CoordinateType;

import org.junit.Test;

/**
 * Conversions against published reference points (Tiananmen area, lng 116.404 / lat 39.915)
 * and the identity outside China; distance by the spherical law of cosines.
 */
public class CoordinateUtilTest {

    private static final Coordinate P = new Coordinate(116.404, 39.915);

    private static void near(double lng, double lat, Coordinate c, double eps) {
        assertEquals(lng, c.getLng(), eps);
        assertEquals(lat, c.getLat(), eps);
    }

    @Test
    public void convertsBetweenWgs84Gcj02AndBd09() {
        near(116.41024449916938, 39.91640428150164, CoordinateUtil.convert(P, CoordinateType.WGS84, CoordinateType.GCJ02), 1e-9);
        near(116.41036949371029, 39.92133699351022, CoordinateUtil.convert(P, CoordinateType.GCJ02, CoordinateType.BD09), 1e-9);
        near(116.39762729119315, 39.90865673957631, CoordinateUtil.convert(P, CoordinateType.BD09, CoordinateType.GCJ02), 1e-9);
        // The inverses are numeric: each undoes its forward transform to well under a metre.
        Coordinate gcj = CoordinateUtil.convert(P, CoordinateType.WGS84, CoordinateType.GCJ02);
        near(116.404, 39.915, CoordinateUtil.convert(gcj, CoordinateType.GCJ02, CoordinateType.WGS84), 1e-7);
        Coordinate bd = CoordinateUtil.convert(P, CoordinateType.WGS84, CoordinateType.BD09);
        near(116.404, 39.915, CoordinateUtil.convert(bd, CoordinateType.BD09, CoordinateType.WGS84), 5e-6);
        // Outside China GCJ02 is WGS84.
        Coordinate paris = new Coordinate(2.35, 48.85);
        near(2.35, 48.85, CoordinateUtil.convert(paris, CoordinateType.WGS84, CoordinateType.GCJ02), 0);
        Coordinate same = CoordinateUtil.convert(P, CoordinateType.BD09, CoordinateType.BD09);
        assertNotSame(P, same);
        near(116.404, 39.915, same, 0);
        assertEquals(CoordinateType.GCJ02, CoordinateType.of("GCJ02"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void nullTypeIsRefused() {
        CoordinateUtil.convert(P, null, CoordinateType.WGS84);
    }

    @Test
    public void distanceInMetres() {
        // One degree of latitude on this sphere: 60 nm * 1.1515 mi * 1609.344 m.
        assertEquals(111190, DistanceUtil.computeDistance(new Coordinate(116.0, 39.0), new Coordinate(116.0, 40.0)), 1);
        assertEquals(0, DistanceUtil.computeDistance(116.4, 39.9, 116.4, 39.9), 0);
    }
}
