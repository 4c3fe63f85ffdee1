/*
 * Tests ScaleProtocolService against simulated scales in three cases. The first is a full
 * weighing, from scan through the user profile, temporary and final weight, to body details. The
 * second is a disconnect requested right after connect(), and the third is close() with two scales
 * connected. Each test starts its own service and lists only the broadcasts it awaits.
 */
package com.ralvinor.bleframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ralvinor.host.ScalePeripheral;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScaleProtocolServiceTest extends ServiceTestBase {

    private static final String ADDRESS = "C0:11:22:33:44:55";

    @Test
    public void weighingFromScanToBodyDetails() {
        ScalePeripheral scale = new ScalePeripheral(ADDRESS);
        ScaleProtocolService service = start(ScaleProtocolService.class,
                ScaleProtocolService.ACTION_SCALE_CONNECT_COMPLETE, ScaleProtocolService.ACTION_SCALE_SET_PROFILE_RESPONSE,
                ScaleProtocolService.ACTION_SCALE_TEMP_WEIGHT_RESPONSE, ScaleProtocolService.ACTION_SCALE_FINAL_WEIGHT_RESPONSE,
                ScaleProtocolService.ACTION_SCALE_BODY_DETAIL_RESPONSE, BluetoothLeService.ACTION_GATT_DISCONNECTED);
        connect(service, scale, scale::advertise, ScaleProtocolService.ACTION_SCALE_CONNECT_COMPLETE);

        // Scale data is switched on before the profile is sent and the scale weighs.
        assertEquals(ScaleProtocolService.SCALE_BLE_PROTOCOL_ERROR_NONE, service.gettingScaleData(ADDRESS, true));
        service.setUserProfile(ADDRESS, ScaleProtocolService.SCALE_GENDER_MALE, 30, 175, 70);
        assertTrue(await(ScaleProtocolService.ACTION_SCALE_SET_PROFILE_RESPONSE)
                .getBooleanExtra(ScaleProtocolService.EXTRA_SET_PROFILE_RESULT, false));
        // Exactly one write, the profile, has reached the scale characteristic.
        assertEquals(1, scale.writesTo(ScalePeripheral.CHARACTERISTIC).size());

        // The assertions below tie the arguments to their broadcasts: temporary weights 40.2,
        // final weight 72.4, fat 21.5, metabolism 1650, visceral fat 9.0, metabolic age 31. The
        // other values are not checked.
        scale.weigh(new float[] { 40.2f }, 72.4f, 21.5f, 55.1f, 4.2f, 38.0f, 1650, 23.6f, 9.0f, 31);
        assertEquals(40.2f, await(ScaleProtocolService.ACTION_SCALE_TEMP_WEIGHT_RESPONSE)
                .getFloatExtra(ScaleProtocolService.EXTRA_WEIGHT_DATA, 0), 0.001f);
        assertEquals(72.4f, await(ScaleProtocolService.ACTION_SCALE_FINAL_WEIGHT_RESPONSE)
                .getFloatExtra(ScaleProtocolService.EXTRA_WEIGHT_DATA, 0), 0.001f);
        // All body details checked here arrive in this one broadcast.
        Intent detail = await(ScaleProtocolService.ACTION_SCALE_BODY_DETAIL_RESPONSE);
        assertEquals(21.5f, detail.getFloatExtra(ScaleProtocolService.EXTRA_FAT_DATA, 0), 0.001f);
        assertEquals(1650, detail.getIntExtra(ScaleProtocolService.EXTRA_METABOLISM_DATA, 0));
        assertEquals(9.0f, detail.getFloatExtra(ScaleProtocolService.EXTRA_VISCERAL_FAT, 0), 0.001f);
        assertEquals(31, detail.getIntExtra(ScaleProtocolService.EXTRA_METABOLIC_AGE, 0));

        // The test waits for the link to drop before it ends.
        service.disconnect();
        await(BluetoothLeService.ACTION_GATT_DISCONNECTED);
    }

    @Test
    public void aDisconnectAskedWhileConnectingIsSentOnceTheLinkIsUp() {
        ScalePeripheral scale = new ScalePeripheral(ADDRESS);
        ScaleProtocolService service = start(ScaleProtocolService.class, BluetoothLeService.ACTION_GATT_DISCONNECTED);
        // Connects by address with no scan, and disconnect() follows without waiting for
        // connect-complete.
        assertTrue(service.connect(ADDRESS));
        service.disconnect();
        await(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        // After the disconnect broadcast, the scale must report no connection.
        assertFalse(scale.isConnected());
    }

    @Test
    public void closeReleasesEveryConnection() {
        // These peripherals are created only for their effect; the references are not kept.
        new ScalePeripheral(ADDRESS);
        new ScalePeripheral("C0:11:22:33:44:66");
        ScaleProtocolService service = start(ScaleProtocolService.class, ScaleProtocolService.ACTION_SCALE_CONNECT_COMPLETE);
        assertTrue(service.connect(ADDRESS));
        await(ScaleProtocolService.ACTION_SCALE_CONNECT_COMPLETE);
        // Both scales are connected at once. The second await matches only a new broadcast,
        // because await removed the first.
        assertTrue(service.connect("C0:11:22:33:44:66"));
        await(ScaleProtocolService.ACTION_SCALE_CONNECT_COMPLETE);

        service.close();
        // close() leaves the device list empty, covering both connections.
        assertEquals(0, service.mDeviceList.getDeviceNumber());
    }
}
