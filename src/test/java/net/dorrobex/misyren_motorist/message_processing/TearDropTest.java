/*
 * Checks ActiveMessageProcessor.pointInTearDrop against drops measured from one fixed origin. Each
 * test places points by distance in metres and compass heading. The asserted edges show the drop's
 * shape. It is a circle some way ahead along the heading, joined back to the origin by a triangle.
 * The whole shape turns with the drop's heading.
 */
package net.dorrobex.misyren_motorist.message_processing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import net.dorrobex.javacommon.model.TearDrop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TearDropTest {

    private static final LatLng ORIGIN = new LatLng(44.0, -77.0);

    /**
     * Offsets ORIGIN by a distance in metres along a heading in degrees clockwise from north, on
     * the sphere, so test distances match the processor's own geometry.
     */
    private static LatLng at(double meters, double heading) {
        return SphericalUtil.computeOffset(ORIGIN, meters, heading);
    }

    /**
     * Same as the single-origin helper, but from any point, so a test can step sideways from a
     * point along the axis.
     */
    private static LatLng at(LatLng from, double meters, double heading) {
        return SphericalUtil.computeOffset(from, meters, heading);
    }

    private final ActiveMessageProcessor processor = new ActiveMessageProcessor(RuntimeEnvironment.getApplication(), 3);

    @Test
    public void theCircleAheadHoldsTheUser() {
        // 2 km ahead to the north, 3 km around
        TearDrop drop = new TearDrop(20, 30, 0);
        // The far edge of the circle lies 2 km ahead plus 3 km around, at 5 km, so 4.5 km north is
        // inside and 5.5 km is 500 m beyond it.
        assertTrue(processor.pointInTearDrop(ORIGIN, drop, at(4500, 0)));
        assertFalse(processor.pointInTearDrop(ORIGIN, drop, at(5500, 0)));
    }

    @Test
    public void theTriangleJoinsTheOriginToTheCircle() {
        // 5 km ahead, 1 km around: at 3 km along the way the drop is 0.6 km wide each side
        TearDrop drop = new TearDrop(50, 10, 0);
        LatLng threeKmAhead = at(3000, 0);
        // At 3 km of 5 the triangle's half-width is 3/5 of the 1 km radius, 600 m. So 400 m east
        // stays in and 900 m east falls out.
        assertTrue(processor.pointInTearDrop(ORIGIN, drop, threeKmAhead));
        assertTrue(processor.pointInTearDrop(ORIGIN, drop, at(threeKmAhead, 400, 90)));
        assertFalse(processor.pointInTearDrop(ORIGIN, drop, at(threeKmAhead, 900, 90)));
        // One kilometre south lies behind the origin, where neither the triangle nor the far
        // circle reaches.
        assertFalse(processor.pointInTearDrop(ORIGIN, drop, at(1000, 180)));
    }

    @Test
    public void theHeadingTurnsTheDrop() {
        // A heading of 90 points the drop east; the same 4 km offset west or north then lies
        // outside it.
        TearDrop east = new TearDrop(50, 10, 90);
        assertTrue(processor.pointInTearDrop(ORIGIN, east, at(4000, 90)));
        assertFalse(processor.pointInTearDrop(ORIGIN, east, at(4000, 270)));
        assertFalse(processor.pointInTearDrop(ORIGIN, east, at(4000, 0)));
    }
}
