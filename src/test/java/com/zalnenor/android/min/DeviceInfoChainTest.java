/*
 * Checks a layered DeviceInfo chain in which each layer answers the values it knows and passes the
 * rest to the next layer, ending at FallbackDeviceInfo. The first test shows which values come
 * from which layer and that identity getters throw when no layer supplies them. The second test
 * checks that the assembled Models.Device message leaves missing values unset.
 */
package com.zalnenor.android.min;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.zalnenor.proto.Models;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoChainTest {

    @Test
    public void layersAnswerWhatTheyKnowAndFallBackForTheRest() {
        Context context = RuntimeEnvironment.getApplication();
        // The outer ConnectionTypeProvider wraps DeviceInfo2, which in turn wraps the fallback, so
        // each query goes through that order.
        DeviceInfo chain = new ConnectionTypeProvider(context,
                new DeviceInfo2(new FallbackDeviceInfo(), context, Locale::getLanguage));

        // Format, language and orientation come from the context-aware layer; under Robolectric's
        // default configuration they read phone, the default locale's language and portrait.
        assertEquals(DeviceFormat.DeviceFormatPhone, chain.getDeviceFormat());
        assertEquals(Locale.getDefault().getLanguage(), chain.getLanguage());
        assertEquals(DeviceOrientation.DeviceOrientationPortrait, chain.getDeviceOrientation());
        // from the fallback layer
        assertEquals("00000000-0000-0000-0000-000000000000", chain.getAdvertisingId());
        // The carrier and the screen density come from the fallback as null and 0.
        assertNull(chain.getCarrier());
        assertEquals(0, chain.getScreenDensity());
        // no network state permission: connection type 0
        assertEquals(0, chain.getConnectionType());
        // identity values have no fallback
        assertThrows(RuntimeException.class, chain::getPackageName);
        assertThrows(RuntimeException.class, chain::getDevice);
    }

    @Test
    public void deviceMessageLeavesMissingValuesUnset() {
        Context context = RuntimeEnvironment.getApplication();
        // Unlike the chain above, the chain from VideoTestSupport.device can build a full Device
        // message.
        DeviceInfo chain = VideoTestSupport.device(context);

        Models.Device device = chain.getDevice();
        assertEquals(context.getPackageName(), device.getPackageName());
        assertEquals(DeviceFormat.DeviceFormatPhone, device.getDeviceFormat());
        // A null carrier leaves the protobuf string field unset, and an unset field reads back as
        // the empty string.
        assertEquals("", device.getCarrier());
        assertEquals(chain.getScreenWidth(), device.getScreenWidth());
    }
}
