/*
 * Builds a picker from a single devices list that starts with the adapter's bonded devices and
 * grows as the discovery receiver adds new finds. The ArrayAdapter, the receiver and the click
 * listener all read that same list, so a ListView position is always an index into it. The
 * receiver is registered in onCreate, before Scan can be pressed, and unregistered in onDestroy,
 * which also cancels any discovery still running. With no Bluetooth adapter the list stays empty
 * and Scan does nothing.
 */
package com.app.llavedigital.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.app.llavedigital.R;
import com.app.llavedigital.databinding.ListItemDeviceBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired devices and, after a scan, the ones discovery finds. A tapped device goes back
 * to the caller as SELECTED_DEVICE_NAME and SELECTED_DEVICE_ADDRESS.
 */
public class DeviceListActivity extends AppCompatActivity {

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Backing list shared by the adapter and both listeners; it changes only on the main thread,
     * in onCreate and in the receiver, and each change is followed by notifyDataSetChanged.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private ArrayAdapter<BluetoothDevice> deviceAdapter;
    private TextView tvScanning;

    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // contains relies on BluetoothDevice equality, which compares addresses, so a
                // device reported twice, or one already bonded, gets no second row.
                if (device != null && !devices.contains(device)) {
                    devices.add(device);
                    deviceAdapter.notifyDataSetChanged();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                // Only the scanning note is hidden; devices found so far stay listed, and a later
                // scan appends to them.
                tvScanning.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);

        tvScanning = findViewById(R.id.tvScanning);
        ListView listViewDevices = findViewById(R.id.listViewDevices);
        bluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();

        // Layout id 0 is never inflated, because getView is overridden and builds every row from
        // ListItemDeviceBinding.
        deviceAdapter = new ArrayAdapter<BluetoothDevice>(this, 0, devices) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // A recycled row is rebound rather than inflated again; bind works because every
                // convertView is a root this getView returned.
                ListItemDeviceBinding row = convertView == null
                        ? ListItemDeviceBinding.inflate(getLayoutInflater(), parent, false)
                        : ListItemDeviceBinding.bind(convertView);
                BluetoothDevice device = devices.get(position);
                // A device whose getName is null shows as Dispositivo, while the address is always
                // shown.
                row.tvDeviceName.setText(device.getName() != null ? device.getName() : "Dispositivo");
                row.tvDeviceAddress.setText(device.getAddress());
                return row.getRoot();
            }
        };
        listViewDevices.setAdapter(deviceAdapter);
        listViewDevices.setOnItemClickListener((parent, view, position, id) -> {
            BluetoothDevice device = devices.get(position);
            Intent result = new Intent();
            // The name extra is null for a device without a name, so the caller must not rely on
            // it; the address extra is always set.
            result.putExtra("SELECTED_DEVICE_NAME", device.getName());
            result.putExtra("SELECTED_DEVICE_ADDRESS", device.getAddress());
            setResult(RESULT_OK, result);
            finish();
        });

        findViewById(R.id.btnScan).setOnClickListener(v -> startScan());

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        ContextCompat.registerReceiver(this, discoveryReceiver, filter, ContextCompat.RECEIVER_EXPORTED);

        // Without an adapter, for example on hardware with no Bluetooth, the list opens empty.
        if (bluetoothAdapter != null) {
            devices.addAll(bluetoothAdapter.getBondedDevices());
            deviceAdapter.notifyDataSetChanged();
        }
    }

    private void startScan() {
        if (bluetoothAdapter == null) return;
        // A running discovery is cancelled first, so pressing Scan again restarts the scan.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        tvScanning.setVisibility(View.VISIBLE);
        bluetoothAdapter.startDiscovery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering before cancelDiscovery keeps the ACTION_DISCOVERY_FINISHED that cancelling
        // sends from reaching this finished activity's views.
        unregisterReceiver(discoveryReceiver);
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }
    }
}
