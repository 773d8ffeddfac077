/*
 * Starts DeviceListActivity under Robolectric and, by sending the discovery broadcasts from the
 * application, checks that Scan shows the scanning note, that a device reported twice gives one
 * row and that the finish broadcast hides the note.
 */
package com.app.llavedigital;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.app.llavedigital.bluetooth.DeviceListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** The scan of the lock picker (job 7). */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

    @Test
    public void scanAddsEachFoundDeviceOnceAndHidesTheNoteWhenDone() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the scan and connect permissions before setup, so the activity's Bluetooth calls
        // in onCreate and startScan are permitted.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.listViewDevices);

        list.findViewById(R.id.btnScan).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.tvScanning).getVisibility());
        BluetoothDevice found = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        // The same device is broadcast twice, so the final count of 1 proves the contains check
        // and not just a single delivery.
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        }
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // The broadcasts are queued on the main looper, and idle delivers them to the receiver
        // before the assertions run.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(View.GONE, list.findViewById(R.id.tvScanning).getVisibility());
    }
}
