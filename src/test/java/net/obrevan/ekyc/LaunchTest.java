/*
 * Smoke tests run each of the two launcher activities through setup: the demo MainActivity must
 * inflate its national ID field, and the other MainActivity must have a Flutter engine.
 */
package net.obrevan.ekyc;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void demoAppStarts() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(a.findViewById(R.id.nationalId));
    }

    @Test
    public void pkiAppStarts() {
        ir.co.quaberex.homa3.MainActivity a = Robolectric.buildActivity(ir.co.quaberex.homa3.MainActivity.class).setup().get();
        assertNotNull(a.getFlutterEngine());
    }
}
