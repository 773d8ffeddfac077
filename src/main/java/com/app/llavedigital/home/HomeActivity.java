/*
 * Implements the home screen, which lets the user open a Bluetooth link to a lock device only from
 * an authorized zone, and then runs a token handshake with that device. Location fixes feed a
 * mock-location check and a geofence test against a zone list that is fetched from the server
 * once. The connect button appears only when isGpsValid and isInGeofence are both true. After
 * connecting, the user picks a mode and presses Comenzar, which sends a request to the device. The
 * device's code goes to the presenter with the chosen option, and the server's code is written
 * back to the device. The token in the device's reply unlocks a mode interface whose buttons send
 * token-bearing orders. Most view work is wrapped in runOnUiThread because the Bluetooth and
 * network callbacks can arrive on other threads.
 */
package com.app.llavedigital.home;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.app.llavedigital.R;
import com.app.llavedigital.bluetooth.ArduinoService;
import com.app.llavedigital.bluetooth.DeviceListActivity;
import com.app.llavedigital.login.LoginActivity;
import com.app.llavedigital.maps.MapsHelper;
import com.app.llavedigital.models.ArduinoResponse;
import com.app.llavedigital.models.EstatusData;
import com.app.llavedigital.models.GeofenceRequest;
import com.app.llavedigital.models.GeofenceResponse;
import com.app.llavedigital.network.ApiClient;
import com.app.llavedigital.utils.AlertManager;
import com.app.llavedigital.MockLocationDetector;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts both as the presenter's HomeContract.View, receiving user, Bluetooth, code and location
 * callbacks from HomePresenter, and as the map's OnMapReadyCallback. Screen state lives in plain
 * fields, not in the presenter. That state is which mode is chosen, whether a device token is
 * held, whether the fix is genuine and whether it lies inside a loaded zone.
 */
public class HomeActivity extends AppCompatActivity implements HomeContract.View, OnMapReadyCallback {

    // UI Components
    private TextView tvUserName, tvUserEmail, tvBluetoothStatus, tvDeviceName, tvDeviceAddress, tvLockStatus;
    private View viewBluetoothStatus;
    private Button btnConnectBluetooth;
    private MaterialButton btnComenzar;
    private BottomNavigationView bottomNavigationView;
    private GoogleMap googleMap;
    private AlertManager alertManager;
    private Spinner spinnerOperationMode;
    private FrameLayout containerInterfaces;

    // Geofence UI components
    private TextView tvGeofenceWarning;
    private TextView tvGpsSpoofingWarning;

    /**
     * Shapes drawn for the zones are kept here so a later redraw can remove just these shapes
     * instead of clearing the whole map.
     */
    private List<Circle> geofenceCircles = new ArrayList<>();
    private List<Polygon> geofencePolygons = new ArrayList<>();
    /**
     * The first zone drawing clears the entire map with googleMap.clear(). Later drawings remove
     * only the shapes tracked in the two lists above.
     */
    private boolean isFirstDraw = true;

    // Bluetooth
    private BluetoothAdapter bluetoothAdapter;
    private ArduinoService arduinoService;
    /**
     * Request code routed in onActivityResult. A RESULT_OK here leads straight to the device
     * picker.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Request code for the grouped Bluetooth and location permission request from
     * checkPermissions, handled in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSIONS = 2;
    /**
     * Request code for DeviceListActivity. Its result carries the chosen device's address in the
     * SELECTED_DEVICE_ADDRESS extra.
     */
    private static final int REQUEST_SELECT_DEVICE = 101;

    // Presenter
    private HomePresenter presenter;

    // Mapas
    private MapsHelper mapsHelper;

    // Estado
    private int selectedOpcion = 0;
    private boolean isEstatusMode = false;

    // Token management
    private boolean hasValidToken = false;
    /**
     * Token from the device's last successful reply. It is written into every open, close, reboot
     * and save order. It is empty until a token arrives, and resetAllStates or choosing "Modo de
     * Operación" empties it again.
     */
    private String tokenFromArduino = "";

    // Estatus
    private boolean isReceivingEstatusData = false;

    // Geofence State
    private boolean isInGeofence = false;
    /**
     * Written only by checkLocationRequirements from MockLocationDetector. A false value outranks
     * the geofence result in updateConnectButtonUI and shows the spoofing warning.
     */
    private boolean isGpsValid = true; // Inicialmente true, se verificará

    // Ubicación en tiempo real
    private LocationManager locationManager;
    /**
     * Built once, the first time getRealTimeLocation runs, and reused afterwards. Because the same
     * instance is registered each time, stopLocationUpdates can unregister it with removeUpdates.
     */
    private LocationListener locationListener;
    private static final long LOCATION_UPDATE_INTERVAL = 5000; // 5 segundos
    /**
     * Created on the main thread in onCreate, so its posted runnables run on the UI thread. It
     * carries the delayed first geofence load, and onDestroy drops anything still pending on it.
     */
    private Handler locationUpdateHandler;

    // Variables para geofences
    private boolean isLoadingGeofences = false;
    /**
     * Holds the server's zone list once the first successful load stores it. Every membership test
     * and every map drawing iterates this list.
     */
    private List<GeofenceResponse.Geofence> nearbyGeofences = new ArrayList<>();
    /**
     * Once true, later server responses never replace nearbyGeofences. Location fixes then only
     * recheck membership against the stored list.
     */
    private boolean hasLoadedGeofences = false;
    /**
     * Milliseconds that onMapReady waits before the first geofence load attempt: 2000 ms after the
     * map is ready.
     */
    private static final long GEOFENCE_LOAD_DELAY = 2000; // 2 segundos

    /**
     * Name of the most recently matched zone. checkIfInAnyGeofence sets it on a match and does not
     * clear it when the user leaves.
     */
    String insideGeofenceName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The presenter must exist before the views are wired, because the
        // listeners call it. initViews must run before setupSpinner, loadUserData and
        // initBluetooth, because those touch the views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        alertManager = new AlertManager(this);
        presenter = new HomePresenter(this);
        presenter.attachView(this);

        setSupportActionBar(findViewById(R.id.toolbar));

        initViews();
        setupSpinner();
        setupBottomNavigation();
        presenter.loadUserData();
        initBluetooth();
        setupMapFragment();

        // new Handler() binds to the looper of the calling thread, which is the main thread in
        // onCreate.
        locationUpdateHandler = new Handler();
        setupListeners();

        // This field is what stopLocationUpdates and getLastKnownLocationForGeofence use.
        // getRealTimeLocation and getRealTimeLocationForGeofences look the service up again into
        // locals.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // At start nothing is connected and no zone is confirmed. The spinner, Comenzar and the
        // interface container are hidden, and updateConnectButtonUI keeps showing "Verificando
        // ubicación...".
        updateUIState();
        updateConnectButtonUI();
    }

    /**
     * Caches every view this screen touches. The connect button starts hidden and is shown later
     * only by updateConnectButtonUI, once the location checks pass.
     */
    private void initViews() {
        tvUserName = findViewById(R.id.tvUserName);
        tvUserEmail = findViewById(R.id.tvUserEmail);
        tvBluetoothStatus = findViewById(R.id.tvBluetoothStatus);
        viewBluetoothStatus = findViewById(R.id.viewBluetoothStatus);
        btnConnectBluetooth = findViewById(R.id.btnConnectBluetooth);
        btnComenzar = findViewById(R.id.btnComenzar);
        tvDeviceName = findViewById(R.id.tvDeviceName);
        tvDeviceAddress = findViewById(R.id.tvDeviceAddress);
        tvLockStatus = findViewById(R.id.tvLockStatus);
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        spinnerOperationMode = findViewById(R.id.spinnerOperationMode);
        containerInterfaces = findViewById(R.id.container_interfaces);

        // Geofence views
        tvGeofenceWarning = findViewById(R.id.tvGeofenceWarning);
        tvGpsSpoofingWarning = findViewById(R.id.tvGpsSpoofingWarning);

        btnConnectBluetooth.setVisibility(View.GONE);
        tvGeofenceWarning.setVisibility(View.VISIBLE);
        tvGpsSpoofingWarning.setVisibility(View.GONE);

        tvGeofenceWarning.setText("Verificando ubicación...");
        tvGeofenceWarning.setTextColor(Color.parseColor("#FF9800"));
    }

    /**
     * Maps the selected label to selectedOpcion by exact string match against
     * R.array.operation_modes. Renaming an entry in that array silently stops its mode from being
     * chosen, and an unmatched label keeps the previous option. Example: choosing "Estatus" sets
     * selectedOpcion to 2, which later makes cargarInterfaz inflate R.layout.estatus.
     */
    private void setupSpinner() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.operation_modes, R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerOperationMode.setAdapter(adapter);

        spinnerOperationMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = parent.getItemAtPosition(position).toString();

                // Option 4 selects the lock-control interface, and the same number is sent to the
                // server together with the device code.
                if (selectedItem.equals("Abrir Chapa")) {
                    selectedOpcion = 4;
                    isEstatusMode = false;
                } else if (selectedItem.equals("Configuración")) {
                    selectedOpcion = 3;
                    isEstatusMode = false;
                } else if (selectedItem.equals("Estatus")) {
                    selectedOpcion = 2;
                    isEstatusMode = true;
                } else if (selectedItem.equals("Modo de Operación")) {
                    selectedOpcion = 0;
                    isEstatusMode = false;
                    hasValidToken = false;
                    tokenFromArduino = "";
                    containerInterfaces.setVisibility(View.GONE);
                }

                // Recomputes visibility. For example, connected with no token and option 3 shows
                // the spinner and Comenzar and hides the container.
                updateUIState();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Only the option is reset. A token that is already held stays, and the container
                // then hides because selectedOpcion is 0.
                selectedOpcion = 0;
                updateUIState();
            }
        });
    }

    /**
     * Visibility rules: the spinner shows only while connected without a token. Comenzar shows
     * only while connected, with a mode chosen and no token. The interface container shows only
     * with both a token and a mode. While connected, the connect button shows as the disconnect
     * button. When disconnected, this method leaves its visibility to updateConnectButtonUI.
     */
    private void updateUIState() {
        // runOnUiThread runs the block at once when already on the main thread and posts it
        // otherwise. Callers from Bluetooth callback threads are therefore handled the same way.
        runOnUiThread(() -> {
            boolean btConnected = presenter.isBluetoothConnected();

            if (btConnected && !hasValidToken) {
                spinnerOperationMode.setVisibility(View.VISIBLE);
            } else {
                spinnerOperationMode.setVisibility(View.GONE);
            }

            if (btConnected && selectedOpcion != 0 && !hasValidToken) {
                btnComenzar.setVisibility(View.VISIBLE);
            } else {
                btnComenzar.setVisibility(View.GONE);
            }

            if (hasValidToken && selectedOpcion != 0) {
                containerInterfaces.setVisibility(View.VISIBLE);
            } else {
                containerInterfaces.setVisibility(View.GONE);
            }

            if (btConnected) {
                btnConnectBluetooth.setText("DESCONECTAR BLUETOOTH");
                btnConnectBluetooth.setVisibility(View.VISIBLE);
            } else {
                btnConnectBluetooth.setText("CONECTAR BLUETOOTH");
            }
        });
    }

    /**
     * Only the logout item does anything. The other items return true so they show as selected,
     * and an unknown id returns false so the selection is refused.
     */
    private void setupBottomNavigation() {
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int id = item.getItemId();

                if (id == R.id.navigation_home) {
                    return true;
                } else if (id == R.id.navigation_dashboard) {
                    Log.i("NAVIGATION", "Dashboard seleccionado");
                    return true;
                } else if (id == R.id.navigation_notifications) {
                    Log.i("NAVIGATION", "Notificaciones seleccionado");
                    return true;
                } else if (id == R.id.navigation_logout) {
                    logout();
                    return true;
                }

                return false;
            }
        });

        // Marking home as selected fires the listener above, which just returns true.
        bottomNavigationView.setSelectedItemId(R.id.navigation_home);
    }

    /**
     * Asks for confirmation first. Only the positive button reaches presenter.logout, and "No"
     * dismisses the dialog with no other effect.
     */
    private void logout() {
        new AlertDialog.Builder(this)
                .setTitle("Cerrar Sesión")
                .setMessage("¿Estás seguro de que deseas cerrar sesión?")
                .setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.logout();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * The two early exits leave Bluetooth unusable by disabling the connect button. Otherwise it
     * requests permissions and initializes the presenter right away. onRequestPermissionsResult
     * calls presenter.initBluetooth a second time once every permission has been granted.
     */
    private void initBluetooth() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            alertManager.showAlert("Bluetooth no soportado",
                    "Tu dispositivo no soporta Bluetooth",
                    AlertManager.AlertType.ERROR);
            btnConnectBluetooth.setEnabled(false);
            return;
        }

        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        // The adapter is kept in a field because enableBluetooth and onActivityResult need it
        // later to check state and resolve the chosen address.
        bluetoothAdapter = bluetoothManager.getAdapter();

        if (bluetoothAdapter == null) {
            alertManager.showAlert("Bluetooth no disponible",
                    "El adaptador Bluetooth no está disponible",
                    AlertManager.AlertType.ERROR);
            btnConnectBluetooth.setEnabled(false);
            return;
        }

        checkPermissions();
        presenter.initBluetooth(this);
    }

    /**
     * Requests the whole set together as soon as any one permission is missing, and stops looping
     * after that single request. The answer for all three then arrives in one
     * onRequestPermissionsResult call.
     */
    private void checkPermissions() {
        String[] permissions = {
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION
        };

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
                return;
            }
        }
    }

    /**
     * The connect button toggles. When not connected it starts the enable-and-pick flow. When
     * connected it disconnects and then clears the token state.
     */
    private void setupListeners() {
        btnConnectBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!presenter.isBluetoothConnected()) {
                    enableBluetooth();
                } else {
                    presenter.disconnectBluetooth();
                    // Clears the token after disconnecting, so a token from the old link can never
                    // be placed in orders to a newly connected device.
                    resetAllStates();
                }
            }
        });

        btnComenzar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iniciarProceso();
            }
        });
    }

    /**
     * Keeps selectedOpcion as it is, so the chosen spinner mode survives a disconnect. Only the
     * token and the visible interface are dropped.
     */
    private void resetAllStates() {
        hasValidToken = false;
        tokenFromArduino = "";
        containerInterfaces.setVisibility(View.GONE);
        updateUIState();
    }

    /**
     * First step of the handshake. It needs an open link, a service instance and a chosen mode. It
     * sends the fixed request {"solicitud":1}, and the device's answer comes back later through
     * the presenter as onCodeReceivedFromArduino.
     */
    private void iniciarProceso() {
        if (!presenter.isBluetoothConnected() || arduinoService == null || selectedOpcion == 0) {
            alertManager.showAlert("Acción requerida",
                    "Primero conecta el dispositivo Bluetooth y selecciona un modo",
                    AlertManager.AlertType.WARNING);
            return;
        }

        String jsonSolicitud = "{\"solicitud\":1}";
        Log.i("PROCESO", "Solicitando código al Arduino...");
        tvLockStatus.setText("Solicitando código...");
        tvLockStatus.setTextColor(ContextCompat.getColor(this, android.R.color.holo_blue_dark));

        arduinoService.sendStringToArduino(jsonSolicitud);
        Log.d("ARDUINO_ENVIADO", jsonSolicitud);
    }

    /**
     * If the layout lacks the map fragment, onMapReady never runs. The geofence load and location
     * checks started there then never happen, and the connect button stays hidden.
     */
    private void setupMapFragment() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Starts live location only when fine location is already granted. It then schedules the first
     * geofence load for two seconds later and checks mock location and zone membership right away.
     * The delayed load skips itself if that immediate check, or anything else, has already loaded
     * or started loading the list.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        mapsHelper = new MapsHelper(map);
        presenter.onMapReady();

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            googleMap.getUiSettings().setCompassEnabled(true);

            getRealTimeLocation();
        }

        locationUpdateHandler.postDelayed(() -> {
            if (!hasLoadedGeofences && !isLoadingGeofences) {
                loadNearbyGeofences();
            }
        }, GEOFENCE_LOAD_DELAY);
        checkLocationRequirements();
    }

    /**
     * Guard against duplicate loads: it returns while a load is in flight, after a successful
     * load, or while no user id is known. isLoadingGeofences is set before the asynchronous fix
     * request. The failure paths in getRealTimeLocationForGeofences and the server callbacks clear
     * it again.
     */
    private void loadNearbyGeofences() {
        if (hasLoadedGeofences || isLoadingGeofences || presenter.getUserId() == null) {
            Log.d("GEOFENCE", "Geocercas ya cargadas o cargando, ignorando solicitud");
            return;
        }

        isLoadingGeofences = true;
        Log.d("GEOFENCE", "Cargando geocercas del servidor (única vez)...");

        getRealTimeLocationForGeofences();
    }

    /**
     * Asks for one fresh GPS fix rather than a cached one, and sends it to the server as an
     * initial load. Each early exit clears isLoadingGeofences so a later call to
     * loadNearbyGeofences is not blocked.
     */
    private void getRealTimeLocationForGeofences() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            isLoadingGeofences = false;
            return;
        }

        try {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showLocationError("GPS desactivado. Actívalo para cargar las zonas");
                isLoadingGeofences = false;
                return;
            }

            // The listener is delivered on the main looper, so checkGeofenceWithServer and the
            // field writes in it run on the UI thread.
            locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, new LocationListener() {
                @Override
                public void onLocationChanged(@NonNull Location location) {
                    if (location != null) {
                        checkGeofenceWithServer(location.getLatitude(), location.getLongitude(), true);
                    } else {
                        isLoadingGeofences = false;
                        showLocationError("No se pudo obtener ubicación GPS real");
                    }
                }

                @Override
                public void onProviderDisabled(@NonNull String provider) {
                    isLoadingGeofences = false;
                    showLocationError("GPS desactivado. Actívalo para cargar las zonas");
                }

            }, Looper.getMainLooper());

        } catch (SecurityException e) {
            isLoadingGeofences = false;
            Log.e("GEOFENCE", "Error de seguridad: " + e.getMessage());
        }
    }

    /**
     * Fallback used when the presenter holds no position yet. It tries the cached GPS fix, then
     * the cached network fix, and sends whichever is found as an initial load. A cached fix can be
     * old, so the zone result is only as current as that fix.
     */
    private void getLastKnownLocationForGeofence() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            try {
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location == null) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }

                if (location != null) {
                    checkGeofenceWithServer(location.getLatitude(), location.getLongitude(), true);
                } else {
                    Log.w("GEOFENCE", "No se pudo obtener ubicación para cargar geocercas");
                }
            } catch (SecurityException e) {
                Log.e("GEOFENCE", "Error de seguridad: " + e.getMessage());
            }
        }
    }

    // ==================== HomeContract.View Implementation ====================

    @Override
    public void showUserData(String name, String email) {
        runOnUiThread(() -> {
            tvUserName.setText("👤 " + name);
            tvUserEmail.setText(email);
        });
    }

    @Override
    public void updateBluetoothStatus(String status, int colorResId) {
        // Connection state drives which controls are visible, so each status change also
        // recomputes visibility through updateUIState.
        runOnUiThread(() -> {
            tvBluetoothStatus.setText(status);
            viewBluetoothStatus.setBackgroundResource(colorResId);
            updateUIState();
        });
    }

    @Override
    public void showBluetoothError(String message) {
        runOnUiThread(() -> {
            alertManager.showAlert("Error Bluetooth", message, AlertManager.AlertType.ERROR);
            tvBluetoothStatus.setText("Error");
            viewBluetoothStatus.setBackgroundResource(android.R.color.holo_red_light);
        });
    }

    @Override
    public void updateDeviceInfo(String name, String address) {
        runOnUiThread(() -> {
            tvDeviceName.setText(name);
            tvDeviceAddress.setText(address);
        });
    }

    @Override
    public void showProgress(String message) {
        runOnUiThread(() -> {
            Log.i("PROGRESO", message);
            tvLockStatus.setText(message);
            tvLockStatus.setTextColor(ContextCompat.getColor(this, android.R.color.holo_blue_dark));
        });
    }

    @Override
    public void hideProgress() {
        runOnUiThread(() -> Log.i("PROGRESO", "Operación completada"));
    }

    @Override
    public void showMessage(String message) {
        runOnUiThread(() -> {
            Log.i("MENSAJE", message);
            tvLockStatus.setText(message);
            tvLockStatus.setTextColor(ContextCompat.getColor(this, android.R.color.holo_green_dark));
        });
    }

    /**
     * Second handshake step. The device's code is forwarded with selectedOpcion, so the server
     * receives both the code and the mode the user picked, for example option 2 for "Estatus".
     */
    @Override
    public void onCodeReceivedFromArduino(String code) {
        runOnUiThread(() -> {
            tvLockStatus.setText("Código Arduino: " + code);
            tvLockStatus.setTextColor(ContextCompat.getColor(this, android.R.color.holo_blue_dark));
            Log.i("ARDUINO_RECIBIDO", "Código: " + code);

            Log.d("SERVIDOR_ENVIADO", "Enviando código al servidor: " + code);
            presenter.requestCodeFromServerWithOption(code, selectedOpcion);
        });
    }

    /**
     * Third handshake step. The server's code is written back to the device. The device's next
     * JSON reply carries the token, which onJsonReceived stores.
     */
    @Override
    public void onCodeReceivedFromServer(String code) {
        runOnUiThread(() -> {
            tvLockStatus.setText("Código Servidor: " + code);
            tvLockStatus.setTextColor(ContextCompat.getColor(this, android.R.color.holo_green_dark));
            Log.i("SERVIDOR_RECIBIDO", "Código: " + code);
            sendJsonCodeToArduino(code);
        });
    }

    /**
     * NEW_TASK together with CLEAR_TASK empties the back stack, so pressing back on the login
     * screen cannot return to this activity.
     */
    @Override
    public void navigateToLogin() {
        runOnUiThread(() -> {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });
    }

    @Override
    public void updateLockStatus(String status, int colorResId) {
        runOnUiThread(() -> {
            tvLockStatus.setText(status);
            tvLockStatus.setTextColor(ContextCompat.getColor(this, colorResId));
        });
    }

    /**
     * Runs only when both the map and MapsHelper exist. It zooms to level 12 before live location
     * starts, then registers the shared location listener again through getRealTimeLocation.
     */
    @Override
    public void setupMap() {
        runOnUiThread(() -> {
            if (mapsHelper != null && googleMap != null) {
                mapsHelper.setupMap();

                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    googleMap.setMyLocationEnabled(true);
                    googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                    googleMap.getUiSettings().setZoomControlsEnabled(true);
                    googleMap.getUiSettings().setCompassEnabled(true);
                    googleMap.moveCamera(CameraUpdateFactory.zoomTo(12));

                    getRealTimeLocation();
                }
            }
        });
    }

    /**
     * Uses Dexter to request fine location. The rationale callback simply continues the request
     * without showing any explanation, and the outcome is passed on to the presenter.
     */
    @Override
    public void requestLocationPermission() {
        runOnUiThread(() -> {
            Dexter.withContext(this)
                    .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            presenter.onLocationPermissionGranted();
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            presenter.onLocationPermissionDenied();
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            token.continuePermissionRequest();
                        }
                    }).check();
        });
    }

    @Override
    public void showLocationError(String message) {
        runOnUiThread(() -> alertManager.showAlert("Error de Ubicación", message, AlertManager.AlertType.ERROR));
    }

    /**
     * Moves the camera to the new position at zoom 15. It re-evaluates zone membership only after
     * the list has loaded and is non-empty, so an empty list leaves isInGeofence unchanged here.
     */
    @Override
    public void updateMapLocation(double latitude, double longitude) {
        runOnUiThread(() -> {
            if (mapsHelper != null && googleMap != null) {
                LatLng latLng = new LatLng(latitude, longitude);
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            }

            if (hasLoadedGeofences && !nearbyGeofences.isEmpty()) {
                checkIfInAnyGeofence(latitude, longitude);
                updateConnectButtonUI();
            }
        });
    }

    @Override
    public void centerMapOnLocation(double latitude, double longitude) {
        runOnUiThread(() -> {
            if (googleMap != null) {
                LatLng latLng = new LatLng(latitude, longitude);
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            }
        });
    }

    /**
     * Registers GPS updates with a minimum of 3000 ms and 5 m between fixes, delivered on the main
     * looper. If GPS is off it shows an error and registers nothing. It only runs once fine
     * location is granted.
     */
    private void getRealTimeLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        try {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showLocationError("GPS desactivado. Actívalo para usar la aplicación");
                return;
            }

            if (locationListener == null) {
                locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(@NonNull Location location) {
                        if (location != null) {
                            double latitude = location.getLatitude();
                            double longitude = location.getLongitude();

                            // The presenter keeps the latest position. checkLocationRequirements,
                            // drawGeofencesOnMap and updateGeofenceStatusText read it back through
                            // getCurrentLatitude and getCurrentLongitude.
                            presenter.updateLocation(latitude, longitude);

                            // Once a list is loaded, every fix rechecks membership. With an empty
                            // list the loop finds nothing and isInGeofence becomes false.
                            if (hasLoadedGeofences) {
                                checkIfInAnyGeofence(latitude, longitude);
                                updateConnectButtonUI();
                            }
                        }
                    }

                    @Override
                    public void onProviderDisabled(@NonNull String provider) {
                        showLocationError("GPS desactivado");
                    }

                    @Override
                    public void onProviderEnabled(@NonNull String provider) {}

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {}
                };
            }

            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    3000,
                    5,
                    locationListener,
                    Looper.getMainLooper()
            );

        } catch (SecurityException e) {
            Log.e("LOCATION", "Error de seguridad: " + e.getMessage());
        }
    }

    /**
     * Undoes the registration made in getRealTimeLocation. If no listener was ever built, it does
     * nothing.
     */
    private void stopLocationUpdates() {
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
            Log.d("LOCATION", "Actualizaciones de ubicación detenidas");
        }
    }

    /**
     * If Bluetooth is off, it asks the system to turn it on, and onActivityResult continues to the
     * device picker on RESULT_OK. If Bluetooth is already on, it goes straight to the picker.
     */
    private void enableBluetooth() {
        if (bluetoothAdapter == null) {
            alertManager.showAlert("Bluetooth no disponible",
                    "El adaptador Bluetooth no está disponible",
                    AlertManager.AlertType.ERROR);
            return;
        }

        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
                    == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        } else {
            startDeviceDiscovery();
        }
    }

    private void startDeviceDiscovery() {
        Intent intent = new Intent(this, DeviceListActivity.class);
        startActivityForResult(intent, REQUEST_SELECT_DEVICE);
    }

    /**
     * Each connection attempt creates a fresh ArduinoService and stores it in the field before
     * connecting. The callbacks below can arrive off the main thread, so their view work is
     * wrapped in runOnUiThread.
     */
    private void connectToBluetoothDevice(BluetoothDevice device) {
        arduinoService = new ArduinoService();
        arduinoService.connectToDevice(device, new ArduinoService.ArduinoCallback() {
            @Override
            public void onConnectionSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // getName below needs BLUETOOTH_CONNECT. Without it, the permission is
                            // requested under code 102 and the presenter is never told of the
                            // device, so the screen stays in its disconnected state.
                            if (ActivityCompat.checkSelfPermission(HomeActivity.this,
                                    Manifest.permission.BLUETOOTH_CONNECT)
                                    != PackageManager.PERMISSION_GRANTED) {
                                Log.w("BLUETOOTH", "Solicitando permiso BLUETOOTH_CONNECT...");
                                ActivityCompat.requestPermissions(HomeActivity.this,
                                        new String[]{Manifest.permission.BLUETOOTH_CONNECT},
                                        102);
                                return;
                            }

                            // A device with no readable name is shown as "Dispositivo". The
                            // address is always taken from the device.
                            String deviceName = device.getName() != null ? device.getName() : "Dispositivo";
                            String deviceAddress = device.getAddress();

                            // The presenter learns the device first and then receives the service
                            // instance it can use. updateUIState runs after both calls.
                            presenter.connectToSelectedDevice(deviceName, deviceAddress);
                            presenter.setArduinoService(arduinoService);

                            updateUIState();
                            Log.i("BLUETOOTH", "✅ Conectado a: " + deviceName + " (" + deviceAddress + ")");
                            tvLockStatus.setText("Conectado: " + deviceName);
                            tvLockStatus.setTextColor(ContextCompat.getColor(HomeActivity.this,
                                    android.R.color.holo_green_dark));
                            Toast.makeText(HomeActivity.this, "Conectado a " + deviceName, Toast.LENGTH_SHORT).show();

                        } catch (Exception e) {
                            Log.e("BLUETOOTH", "Error en conexión: " + e.getMessage());
                            alertManager.showAlert("Error de Conexión",
                                    "No se pudo completar la conexión: " + e.getMessage(),
                                    AlertManager.AlertType.ERROR);
                        }
                    }
                });
            }

            @Override
            public void onConnectionError(String errorMessage) {
                runOnUiThread(() -> {
                    alertManager.showAlert("Error de conexión", "Error de conexión: " + errorMessage, AlertManager.AlertType.ERROR);
                    updateUIState();
                });
            }

            @Override
            public void onDataReceived(String data) {
                Log.d("ARDUINO_DATOS", "Datos recibidos: " + data);
                checkForErrorOrTokenNull(data);
            }

            @Override
            public void onJsonReceived(ArduinoResponse response) {
                Log.d("ARDUINO_RESPONSE", "=== RESPUESTA ARDUINO ===");
                Log.d("ARDUINO_RESPONSE", "Status: " + response.getStatus());
                Log.d("ARDUINO_RESPONSE", "Mensaje: " + response.getMensaje());
                Log.d("ARDUINO_RESPONSE", "Token presente: " + (response.getToken() != null));
                Log.d("ARDUINO_RESPONSE", "Error: " + response.getError());
                Log.d("ARDUINO_RESPONSE", "Codigo: " + response.getCodigo());

                runOnUiThread(() -> {
                    if (response.hasError()) {
                        alertManager.showAlert("Error Arduino", response.getError(), AlertManager.AlertType.ARDUINO);
                    } else {
                        presenter.onArduinoResponseReceived(response);

                        if (response.getToken() != null && !response.getToken().isEmpty()) {
                            tokenFromArduino = response.getToken();
                            hasValidToken = true;
                            Log.i("TOKEN", "Token recibido");
                            tvLockStatus.setText("Token recibido: " + response.getToken());
                            tvLockStatus.setTextColor(ContextCompat.getColor(HomeActivity.this,
                                    android.R.color.holo_green_dark));

                            cargarInterfaz();

                            // In the Estatus mode, option 2, the token also enables handling of
                            // the status stream in onEstatusDataReceived below.
                            if (selectedOpcion == 2) {
                                Log.i("ESTATUS", "✅ Modo Estatus activado - Esperando datos...");
                                isReceivingEstatusData = true;
                                showMessage("Modo Estatus activado - Recibiendo datos...");
                            }
                        } else if (response.getToken() == null && response.getError() != null) {
                            alertManager.showAlert("Error Arduino", response.getError(), AlertManager.AlertType.ERROR);
                        }
                    }
                });
            }

            @Override
            public void onEstatusDataReceived(EstatusData data) {
                Log.d("ESTATUS_DATA", "Datos #" + data.getContador() + " - Tiempo restante: " + data.getTiempoRestante() + "s");
                Log.d("ESTATUS_DATA", "Estado Chapa: " + data.getEstadoChapa());
                Log.d("ESTATUS_DATA", "Estado Out GPS: " + data.getEstadoOutGps());

                runOnUiThread(() -> {
                    presenter.onEstatusDataReceived(data);
                    if (isReceivingEstatusData) {
                        updateEstatusUI(data);
                        if (data.getContador() % 10 == 0) {
                            String mensaje = String.format("Recibidos %d datos", data.getContador());
                            tvLockStatus.setText(mensaje);
                        }
                    }
                });
            }

            @Override
            public void onError(String errorMessage) {
                runOnUiThread(() -> {
                    alertManager.showAlert("Error", "Error: " + errorMessage, AlertManager.AlertType.ERROR);
                    updateUIState();
                });
            }
        });
    }

    /**
     * Uses plain substring checks, not JSON parsing, so it matches only the exact spelling
     * "token":"null" with no spaces. A null token drops the link and clears the token state. A
     * reply with only an error key is just logged here, because the alert for it comes from
     * onJsonReceived.
     */
    private void checkForErrorOrTokenNull(String jsonString) {
        try {
            if (jsonString.contains("\"token\":\"null\"") || jsonString.contains("\"error\":")) {
                runOnUiThread(() -> {
                    if (jsonString.contains("\"token\":\"null\"")) {
                        Log.e("TOKEN_NULL", "Token null recibido, cerrando conexión");
                        alertManager.showAlert("Token Inválido", "El token ha expirado o es inválido", AlertManager.AlertType.ERROR);
                        presenter.disconnectBluetooth();
                        resetAllStates();
                    } else if (jsonString.contains("\"error\":")) {
                        Log.e("ARDUINO_ERROR", "Error recibido: " + jsonString);
                    }
                });
            }
        } catch (Exception e) {
            Log.e("ERROR_CHECK", "Error al verificar JSON: " + e.getMessage());
        }
    }

    /**
     * Shows the interface for the current mode. removeAllViews guarantees one child, which
     * updateEstatusUI relies on when it reads child 0. Option 2 inflates estatus, 3 configuracion
     * and 4 abrir_chapa. Inflating with attachToRoot false and then calling addView keeps the
     * container's layout parameters.
     */
    private void cargarInterfaz() {
        runOnUiThread(() -> {
            if (!hasValidToken || selectedOpcion == 0) return;

            containerInterfaces.removeAllViews();

            int layoutId = 0;
            switch (selectedOpcion) {
                case 2: layoutId = R.layout.estatus; break;
                case 3: layoutId = R.layout.configuracion; break;
                case 4: layoutId = R.layout.abrir_chapa; break;
            }

            if (layoutId != 0) {
                View view = getLayoutInflater().inflate(layoutId, containerInterfaces, false);
                containerInterfaces.addView(view);
                setupInterfaceListeners(view);
                containerInterfaces.setVisibility(View.VISIBLE);
                Log.i("INTERFAZ", "Interfaz cargada: " + layoutId);
                tvLockStatus.setText("Interfaz cargada");
            }

            // With a token now held, this hides the spinner and Comenzar and keeps the container
            // visible.
            updateUIState();
        });
    }

    /**
     * Wires the buttons of the freshly inflated layout. Every lookup is null-checked because each
     * layout holds a different set of buttons. Options 2 and 4 get open, close and reboot, and
     * option 3 gets save and reboot.
     */
    private void setupInterfaceListeners(View view) {
        if (selectedOpcion == 4) {
            Button btnOpen = view.findViewById(R.id.btnOpenLock);
            Button btnClose = view.findViewById(R.id.btnCloseLock);
            Button btnRestart = view.findViewById(R.id.btnRestartLock);
            if (btnOpen != null) btnOpen.setOnClickListener(v -> sendOrderToArduino("open"));
            if (btnClose != null) btnClose.setOnClickListener(v -> sendOrderToArduino("close"));
            if (btnRestart != null) btnRestart.setOnClickListener(v -> sendOrderToArduino("reboot"));
        } else if (selectedOpcion == 3) {
            Button btnSave = view.findViewById(R.id.btnSaveConfig);
            Button btnRestart = view.findViewById(R.id.btnRestartLock);
            EditText etDeviceName = view.findViewById(R.id.etDeviceName);
            RadioGroup radioGroup = view.findViewById(R.id.radioGroupVersion);
            CheckBox chkGPS = view.findViewById(R.id.chkGPS);
            if (btnSave != null) {
                btnSave.setOnClickListener(v -> {
                    // The name is trimmed, so "  Puerta " becomes "Puerta", and a name of only
                    // spaces counts as empty. Both the name and a chosen version are required
                    // before anything is sent.
                    String deviceName = etDeviceName != null ? etDeviceName.getText().toString().trim() : "";
                    boolean gpsEnabled = chkGPS != null && chkGPS.isChecked();
                    String selectedVersion = "";
                    if (radioGroup != null) {
                        int selectedId = radioGroup.getCheckedRadioButtonId();
                        // getCheckedRadioButtonId returns -1 when no button is checked. The
                        // version is the text of the checked RadioButton.
                        if (selectedId != -1) {
                            RadioButton selectedRadioButton = view.findViewById(selectedId);
                            selectedVersion = selectedRadioButton.getText().toString();
                        }
                    }
                    if (!deviceName.isEmpty() && !selectedVersion.isEmpty()) {
                        sendSaveOrderToArduino(deviceName, selectedVersion, gpsEnabled);
                    } else {
                        alertManager.showAlert("Datos incompletos", "Ingresa el nombre del dispositivo y selecciona la versión", AlertManager.AlertType.WARNING);
                    }
                });
            }
            if (btnRestart != null) btnRestart.setOnClickListener(v -> sendOrderToArduino("reboot"));
        } else if (selectedOpcion == 2) {
            Button btnOpen = view.findViewById(R.id.btnOpenLock);
            Button btnClose = view.findViewById(R.id.btnCloseLock);
            Button btnRestart = view.findViewById(R.id.btnRestartLock);
            if (btnOpen != null) btnOpen.setOnClickListener(v -> sendOrderToArduino("open"));
            if (btnClose != null) btnClose.setOnClickListener(v -> sendOrderToArduino("close"));
            if (btnRestart != null) btnRestart.setOnClickListener(v -> sendOrderToArduino("reboot"));
        }
    }

    /**
     * Needs a link, a service and a token. It sends, for example, {"token":"<held
     * token>","orden":"open"}. The order words used are open, close and reboot, and the held token
     * is inserted as it came from the device.
     */
    private void sendOrderToArduino(String orden) {
        if (!presenter.isBluetoothConnected() || arduinoService == null || !hasValidToken) {
            alertManager.showAlert("No conectado", "Primero conecta el dispositivo Bluetooth y obtén un token", AlertManager.AlertType.WARNING);
            return;
        }
        String jsonOrden = String.format("{\"token\":\"%s\",\"orden\":\"%s\"}", tokenFromArduino, orden);
        Log.d("ARDUINO_ENVIADO", "orden: " + orden);
        arduinoService.sendStringToArduino(jsonOrden);
        Log.i("ORDEN", "Orden '" + orden + "' enviada al Arduino");
        tvLockStatus.setText("Orden enviada: " + orden);
    }

    private void sendSaveOrderToArduino(String deviceName, String version, boolean gpsEnabled) {
        if (!presenter.isBluetoothConnected() || arduinoService == null || !hasValidToken) {
            alertManager.showAlert("No conectado", "Primero conecta el dispositivo Bluetooth y obtén un token", AlertManager.AlertType.WARNING);
            return;
        }
        // The device name is user input, so it is quoted and escaped as a JSON string
        String jsonConfig = String.format(
                "{\"token\":\"%s\",\"mensaje\":\"Token generado exitosamente\",\"orden\":\"save\",\"name\":%s,\"version\":\"%s\",\"gps\":%b}",
                tokenFromArduino, JSONObject.quote(deviceName), version, gpsEnabled
        );
        Log.d("ARDUINO_ENVIADO", "orden: save");
        arduinoService.sendStringToArduino(jsonConfig);
        Log.i("SAVE", "Configuración guardada: " + deviceName + " - " + version + " - GPS: " + gpsEnabled);
        tvLockStatus.setText("Configuración guardada");
    }

    /**
     * Checks the service's own isConnected rather than the presenter's state. It wraps the server
     * code as {"codigo":"<code>"} and then waits for the device's token reply.
     */
    private void sendJsonCodeToArduino(String code) {
        if (arduinoService != null && arduinoService.isConnected()) {
            String jsonCode = "{\"codigo\":\"" + code + "\"}";
            Log.d("ARDUINO_ENVIADO", jsonCode);
            arduinoService.sendStringToArduino(jsonCode);
            Log.i("CODIGO", "Código enviado a Arduino: " + code);
            tvLockStatus.setText("Esperando token...");
        } else {
            alertManager.showAlert("No conectado", "⚠️ Arduino no conectado", AlertManager.AlertType.WARNING);
        }
    }

    /**
     * The enable request leads to the device picker on RESULT_OK and to a warning otherwise. A
     * successful pick resolves the returned address into a BluetoothDevice and connects to it. The
     * name extra is only logged, and the connection itself needs BLUETOOTH_CONNECT.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                Log.i("BLUETOOTH", "Bluetooth activado correctamente");
                startDeviceDiscovery();
            } else {
                alertManager.showAlert("Bluetooth No Activado", "El Bluetooth no fue activado", AlertManager.AlertType.WARNING);
            }
        } else if (requestCode == REQUEST_SELECT_DEVICE && resultCode == RESULT_OK && data != null) {
            String deviceName = data.getStringExtra("SELECTED_DEVICE_NAME");
            String deviceAddress = data.getStringExtra("SELECTED_DEVICE_ADDRESS");
            Log.i("BLUETOOTH", "Dispositivo seleccionado: " + deviceName + " (" + deviceAddress + ")");
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
                    == PackageManager.PERMISSION_GRANTED) {
                BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
                if (device != null) {
                    connectToBluetoothDevice(device);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A single denial of any requested permission shows an alert and stops. Only when every
        // permission is granted is the presenter's Bluetooth setup run again.
        if (requestCode == REQUEST_PERMISSIONS) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    alertManager.showAlert("Permisos Requeridos", "Se necesitan permisos para usar Bluetooth", AlertManager.AlertType.ERROR);
                    return;
                }
            }
            presenter.initBluetooth(this);
            Log.i("PERMISOS", "Todos los permisos concedidos");
        }
    }

    /**
     * Reloads user data, registers for location updates again and reruns the location checks.
     * Both need the map and location permission.
     */
    @Override
    protected void onResume() {
        super.onResume();
        presenter.loadUserData();
        updateUIState();
        if (googleMap != null && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            getRealTimeLocation();
            checkLocationRequirements();
        }
    }

    /**
     * Stops location updates while the screen is in the background; onResume registers them
     * again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopLocationUpdates();
    }

    /**
     * Tears down in this order: location updates, any open alert, the presenter's view link and
     * the device link. Finally it drops any runnable still pending on the handler, such as the
     * delayed first geofence load.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLocationUpdates();
        alertManager.hideAlert();
        presenter.detachView();
        if (arduinoService != null) arduinoService.disconnect();
        if (locationUpdateHandler != null) locationUpdateHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Fills the Estatus layout from one frame, but only while option 2 is chosen and an interface
     * child exists. Colors follow the exact strings: ABIERTA, CONFIRMADO and ENCENDIDO show green
     * and other values red, while ACTIVO shows red and other values gray. Any exception is logged,
     * so a bad frame does not stop later frames.
     */
    private void updateEstatusUI(EstatusData data) {
        runOnUiThread(() -> {
            if (containerInterfaces.getChildCount() > 0 && selectedOpcion == 2) {
                View estatusView = containerInterfaces.getChildAt(0);
                try {
                    TextView tvEstadoChapa = estatusView.findViewById(R.id.tvEstadoChapa);
                    TextView tvEstadoOutGps = estatusView.findViewById(R.id.tvEstadoOutGps);
                    TextView tvGpsConfirmacion = estatusView.findViewById(R.id.tvGpsConfirmacion);
                    TextView tvSensorChapa = estatusView.findViewById(R.id.tvSensorChapa);
                    TextView tvParoMGps = estatusView.findViewById(R.id.tvParoMGps);
                    TextView tvIgn = estatusView.findViewById(R.id.tvIgn);
                    if (tvEstadoChapa != null) {
                        tvEstadoChapa.setText(data.getEstadoChapa());
                        if ("ABIERTA".equals(data.getEstadoChapa())) tvEstadoChapa.setTextColor(Color.GREEN);
                        else tvEstadoChapa.setTextColor(Color.RED);
                    }
                    if (tvEstadoOutGps != null) {
                        tvEstadoOutGps.setText(String.valueOf(data.getEstadoOutGps()));
                    }
                    if (tvGpsConfirmacion != null) {
                        tvGpsConfirmacion.setText(data.getGpsConfirmacion());
                        if ("CONFIRMADO".equals(data.getGpsConfirmacion())) tvGpsConfirmacion.setTextColor(Color.GREEN);
                        else tvGpsConfirmacion.setTextColor(Color.RED);
                    }
                    if (tvSensorChapa != null) {
                        tvSensorChapa.setText(String.valueOf(data.getSensorChapa()));
                    }
                    if (tvParoMGps != null) {
                        tvParoMGps.setText(data.getParoMGps());
                        if ("ACTIVO".equals(data.getParoMGps())) tvParoMGps.setTextColor(Color.RED);
                        else tvParoMGps.setTextColor(Color.GRAY);
                    }
                    if (tvIgn != null) {
                        tvIgn.setText(data.getIgn());
                        if ("ENCENDIDO".equals(data.getIgn())) tvIgn.setTextColor(Color.GREEN);
                        else tvIgn.setTextColor(Color.RED);
                    }
                    Log.d("ESTATUS_UI", "Datos actualizados: #" + data.getContador());
                } catch (Exception e) {
                    Log.e("ESTATUS_UI", "Error actualizando UI: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Contract callback that only logs. The visible status update is driven from the
     * ArduinoService callback in connectToBluetoothDevice.
     */
    @Override
    public void onEstatusDataReceived(EstatusData data) {
        Log.d("HomeActivity", "Datos estatus recibidos: " + data.getContador());
    }

    @Override
    public void showEstatusStarted() {
        runOnUiThread(() -> {
            Log.i("ESTATUS", "Modo estatus iniciado");
            tvLockStatus.setText("Modo Estatus: Recibiendo datos...");
            tvLockStatus.setTextColor(ContextCompat.getColor(this, android.R.color.holo_green_dark));
        });
    }

    @Override
    public void showEstatusStopped() {
        runOnUiThread(() -> {
            Log.i("ESTATUS", "Modo estatus finalizado");
            tvLockStatus.setText("Modo Estatus: Finalizado");
            tvLockStatus.setTextColor(ContextCompat.getColor(this, android.R.color.darker_gray));
        });
    }

    /**
     * A mock location ends the check at once with isGpsValid false. Otherwise, with a known
     * position, it rechecks locally when a non-empty list is loaded and asks the server when it is
     * not. With no position it falls back to the cached fix. A latitude or longitude of exactly
     * 0.0 counts as "no position yet".
     */
    private void checkLocationRequirements() {
        boolean isFakeGPS = MockLocationDetector.isUsingFakeGPS(this);
        isGpsValid = !isFakeGPS;

        if (isFakeGPS) {
            showGpsSpoofingError();
            updateConnectButtonUI();
            return;
        }

        if (presenter.getCurrentLatitude() != 0.0 && presenter.getCurrentLongitude() != 0.0) {
            if (hasLoadedGeofences && !nearbyGeofences.isEmpty()) {
                checkIfInAnyGeofence(presenter.getCurrentLatitude(), presenter.getCurrentLongitude());
                updateConnectButtonUI();
            } else {
                checkGeofenceWithServer(presenter.getCurrentLatitude(), presenter.getCurrentLongitude(), true);
            }
        } else {
            getLastKnownLocationForGeofence();
        }
    }

    /**
     * Any failure path (no user id, HTTP error, unsuccessful body, network failure) sets
     * isInGeofence to false, so the connect button stays hidden. The geofence list is stored only
     * on the first successful load with isInitialLoad set. Later calls only recheck membership
     * against that list. A finished request clears isLoadingGeofences, so loadNearbyGeofences can
     * be called again.
     */
    private void checkGeofenceWithServer(double latitude, double longitude, boolean isInitialLoad) {
        // Without a user id no request is built, so the user is treated as outside every zone.
        if (presenter.getUserId() == null) {
            Log.w("GEOFENCE", "User ID es null, no se puede verificar geocerca");
            isInGeofence = false;
            updateConnectButtonUI();
            return;
        }

        Log.d("GEOFENCE", "Verificando geocerca para: " + latitude + ", " + longitude);

        GeofenceRequest request = new GeofenceRequest(
                presenter.getUserId(),
                latitude,
                longitude,
                5000.0
        );

        // The call is enqueued, so the response arrives later through the callbacks below. Field
        // writes there can interleave with location callbacks.
        Call<GeofenceResponse> call = ApiClient.getApiService(this).getNearbyGeofences(request);

        call.enqueue(new Callback<GeofenceResponse>() {
            @Override
            public void onResponse(Call<GeofenceResponse> call, Response<GeofenceResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    GeofenceResponse geofenceResponse = response.body();

                    if (geofenceResponse.isSuccess() && geofenceResponse.getGeofences() != null) {
                        if (isInitialLoad && !hasLoadedGeofences) {
                            nearbyGeofences = geofenceResponse.getGeofences();
                            hasLoadedGeofences = true;
                            drawGeofencesOnMap();
                            Log.i("GEOFENCE", "✅ " + nearbyGeofences.size() + " geocercas cargadas");
                        }
                        // Membership is always decided on the device with isPointInGeofence, even
                        // right after the list is fetched, and always against the stored list.
                        checkIfInAnyGeofence(latitude, longitude);
                    } else {
                        Log.w("GEOFENCE", "No hay geocercas disponibles");
                        isInGeofence = false;
                    }
                } else {
                    Log.e("GEOFENCE", "Error en respuesta del servidor");
                    isInGeofence = false;
                }
                isLoadingGeofences = false;
                updateConnectButtonUI();
            }

            @Override
            public void onFailure(Call<GeofenceResponse> call, Throwable t) {
                Log.e("GEOFENCE", "Error de conexión: " + t.getMessage());
                isInGeofence = false;
                isLoadingGeofences = false;
                updateConnectButtonUI();
            }
        });
    }

    /**
     * Scans the zones in list order and stops at the first one containing the point. Messages and
     * labels change only on a transition. Example: if isInGeofence was false and the fix falls
     * inside zone "Norte", the state flips to true and "Zona autorizada: Norte" is shown. Further
     * fixes inside that zone change nothing.
     */
    private void checkIfInAnyGeofence(double latitude, double longitude) {
        boolean nowInGeofence = false;
        String geofenceName = "";

        for (GeofenceResponse.Geofence geofence : nearbyGeofences) {
            if (geofence.isPointInGeofence(latitude, longitude)) {
                nowInGeofence = true;
                geofenceName = geofence.getName();
                insideGeofenceName = geofenceName; // Guardar el nombre
                Log.i("GEOFENCE", "✅ Dentro de geocerca: " + geofenceName);
                break;
            }
        }

        // Comparing before writing detects a transition. Without the comparison, every fix would
        // repeat the message and the label update.
        boolean stateChanged = (isInGeofence != nowInGeofence);
        isInGeofence = nowInGeofence;

        if (stateChanged) {
            updateConnectButtonUI();
            if (nowInGeofence) {
                showMessage("✅ Dentro de zona autorizada: " + insideGeofenceName);
                runOnUiThread(() -> {
                    tvGeofenceWarning.setText("✅ Zona autorizada: " + insideGeofenceName);
                    tvGeofenceWarning.setTextColor(Color.parseColor("#4CAF50"));
                });
            } else if (!nearbyGeofences.isEmpty()) {
                showMessage("⚠️ Fuera de zona autorizada");
                runOnUiThread(() -> {
                    tvGeofenceWarning.setText("⚠️ Fuera de zona autorizada");
                    tvGeofenceWarning.setTextColor(Color.parseColor("#FF9800"));
                });
            }
        }
    }

    /**
     * Draws the loaded zones, then rechecks membership with the presenter's last position and
     * refreshes the status label. It does nothing without a map or with an empty list. Entries
     * whose type is not one of the four accepted spellings are skipped.
     */
    private void drawGeofencesOnMap() {
        if (googleMap == null || nearbyGeofences.isEmpty()) return;

        runOnUiThread(() -> {
            if (isFirstDraw) {
                googleMap.clear();
                isFirstDraw = false;
            } else {
                for (Circle circle : geofenceCircles) {
                    if (circle != null) circle.remove();
                }
                for (Polygon polygon : geofencePolygons) {
                    if (polygon != null) polygon.remove();
                }
                geofenceCircles.clear();
                geofencePolygons.clear();
            }

            Log.i("GEOFENCE", "Dibujando " + nearbyGeofences.size() + " geocercas...");

            for (GeofenceResponse.Geofence geofence : nearbyGeofences) {
                try {
                    if ("circular".equals(geofence.getType()) || "circle".equals(geofence.getType())) {
                        Circle circle = drawCircleGeofence(geofence);
                        if (circle != null) geofenceCircles.add(circle);
                    } else if ("polygon".equals(geofence.getType()) || "poligono".equals(geofence.getType())) {
                        Polygon polygon = drawPolygonGeofence(geofence);
                        if (polygon != null) geofencePolygons.add(polygon);
                    }
                } catch (Exception e) {
                    Log.e("GEOFENCE_DRAW", "Error: " + e.getMessage());
                }
            }

            if (presenter.getCurrentLatitude() != 0.0 && presenter.getCurrentLongitude() != 0.0) {
                checkIfInAnyGeofence(presenter.getCurrentLatitude(), presenter.getCurrentLongitude());
            }

            updateGeofenceStatusText();
        });
    }

    /**
     * An entry with a zero latitude or longitude, or a radius of zero or less, is not drawn and
     * returns null, so it is never tracked. The radius is passed to CircleOptions, which takes
     * metres. The fill alpha is 30 out of 255.
     */
    private Circle drawCircleGeofence(GeofenceResponse.Geofence geofence) {
        if (geofence.getLatitude() == 0.0 || geofence.getLongitude() == 0.0 || geofence.getRadius() <= 0) {
            return null;
        }

        LatLng center = new LatLng(geofence.getLatitude(), geofence.getLongitude());

        CircleOptions circleOptions = new CircleOptions()
                .center(center)
                .radius(geofence.getRadius())
                .strokeWidth(3)
                .strokeColor(Color.BLUE)
                .fillColor(Color.argb(30, 0, 0, 255));

        return googleMap.addCircle(circleOptions);
    }

    /**
     * Draws a polygon from the entry's point list. A null or empty list returns null and nothing
     * is drawn.
     */
    private Polygon drawPolygonGeofence(GeofenceResponse.Geofence geofence) {
        List<LatLng> points = geofence.getPolygonLatLngs();

        if (points == null || points.isEmpty()) {
            return null;
        }

        PolygonOptions polygonOptions = new PolygonOptions()
                .addAll(points)
                .strokeWidth(3)
                .strokeColor(Color.RED)
                .fillColor(Color.argb(40, 255, 0, 0));

        return googleMap.addPolygon(polygonOptions);
    }

    /**
     * Conditions are checked in order: an empty list first, then outside with a known latitude,
     * then inside. When the user is outside and latitude is still 0.0, the label keeps its current
     * text.
     */
    private void updateGeofenceStatusText() {
        runOnUiThread(() -> {
            if (nearbyGeofences.isEmpty()) {
                tvGeofenceWarning.setText("No hay zonas autorizadas en esta área");
                tvGeofenceWarning.setTextColor(Color.parseColor("#F44336"));
            } else if (!isInGeofence && presenter.getCurrentLatitude() != 0.0) {
                tvGeofenceWarning.setText("⚠️ Fuera de zona autorizada");
                tvGeofenceWarning.setTextColor(Color.parseColor("#FF9800"));
            } else if (isInGeofence) {
                tvGeofenceWarning.setText("✅ Zona autorizada verificada");
                tvGeofenceWarning.setTextColor(Color.parseColor("#4CAF50"));
            }
        });
    }

    private int parseColorSafe(String colorHex, String defaultColor) {
        try {
            if (colorHex == null || colorHex.isEmpty()) {
                return Color.parseColor(defaultColor);
            }
            if (!colorHex.startsWith("#")) {
                colorHex = "#" + colorHex;
            }
            if (colorHex.length() == 9) {
                return Color.parseColor(colorHex);
            }
            if (colorHex.length() == 7) {
                return Color.parseColor(colorHex);
            }
            return Color.parseColor(defaultColor);
        } catch (Exception e) {
            Log.w("COLOR_PARSE", "Color inválido: " + colorHex + ", usando default: " + defaultColor);
            return Color.parseColor(defaultColor);
        }
    }

    /**
     * Visibility rules for the connect controls: the button is shown only when isGpsValid and
     * isInGeofence are both true. While connected it is left visible for updateUIState to manage
     * as the disconnect button. The spoofing warning takes precedence over the zone warning. The
     * zone warning says "Fuera de zona autorizada" once a non-empty list is loaded, and
     * "Verificando ubicación..." before that.
     */
    private void updateConnectButtonUI() {
        runOnUiThread(() -> {
            Log.d("UI_UPDATE", "GPS válido: " + isGpsValid + ", En geocerca: " + isInGeofence);

            if (isGpsValid && isInGeofence) {
                if (!presenter.isBluetoothConnected()) {
                    btnConnectBluetooth.setVisibility(View.VISIBLE);
                }
                tvGeofenceWarning.setVisibility(View.GONE);
                tvGpsSpoofingWarning.setVisibility(View.GONE);
                btnConnectBluetooth.setEnabled(true);
                Log.i("UI_UPDATE", "✅ Botón CONECTAR activado");
            } else {
                btnConnectBluetooth.setVisibility(View.GONE);

                if (!isGpsValid) {
                    tvGpsSpoofingWarning.setVisibility(View.VISIBLE);
                    tvGeofenceWarning.setVisibility(View.GONE);
                    Log.w("UI_UPDATE", "❌ GPS falso detectado");
                } else if (!isInGeofence) {
                    tvGeofenceWarning.setVisibility(View.VISIBLE);
                    tvGpsSpoofingWarning.setVisibility(View.GONE);

                    if (hasLoadedGeofences && !nearbyGeofences.isEmpty()) {
                        tvGeofenceWarning.setText("⚠️ Fuera de zona autorizada");
                        tvGeofenceWarning.setTextColor(Color.parseColor("#FF9800"));
                        Log.w("UI_UPDATE", "❌ Fuera de geocerca");
                    } else {
                        tvGeofenceWarning.setText("Verificando ubicación...");
                        tvGeofenceWarning.setTextColor(Color.parseColor("#FF9800"));
                    }
                }
            }
        });
    }

    /**
     * Shows a fixed alert with steps for the user. checkLocationRequirements and the contract
     * method below both route here.
     */
    private void showGpsSpoofingError() {
        runOnUiThread(() -> {
            alertManager.showAlert(
                    "GPS Falso Detectado",
                    "Se detectó ubicación falsa.\n\nPor favor:\n" +
                            "1. Desactiva el modo desarrollador\n" +
                            "2. Desinstala apps de GPS falso\n" +
                            "3. Activa ubicación real",
                    AlertManager.AlertType.ERROR
            );
            Log.w("GPS", "GPS falso detectado");
        });
    }

    private void centerMapOnGeofencesIfNoLocation() {
        if (googleMap == null || nearbyGeofences.isEmpty() || presenter.getCurrentLatitude() != 0.0) {
            return;
        }

        try {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            boolean hasPoints = false;

            for (GeofenceResponse.Geofence geofence : nearbyGeofences) {
                if (geofence.getLatitude() != 0.0 && geofence.getLongitude() != 0.0) {
                    builder.include(new LatLng(geofence.getLatitude(), geofence.getLongitude()));
                    hasPoints = true;
                }
            }

            if (hasPoints) {
                LatLngBounds bounds = builder.build();
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
            }
        } catch (Exception e) {
            Log.e("MAP_CENTER", "Error centrando mapa: " + e.getMessage());
        }
    }

    /**
     * The message argument is ignored, and the same fixed alert as the private overload is shown.
     */
    @Override
    public void showGpsSpoofingError(String errorMessage) {
        showGpsSpoofingError();
    }

    @Override
    public void showGeofenceError(String errorMessage) {
        // No hacer nada
    }

    // Implementación vacía de métodos no usados
    @Override
    public void showLockButton(boolean show) {}

    @Override
    public void updateConnectButtonState(boolean enabled, boolean gpsValid, boolean inGeofence) {}
}
