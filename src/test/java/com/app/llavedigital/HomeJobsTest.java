/*
 * Drives HomeActivity end to end under Robolectric. openHome starts TestSupport's server, opens
 * Home with a login intent and hands it a map, and each test then moves the simulated GPS, picks
 * the paired lock through DeviceListActivity and talks to ChapaStub over the socket's shadow
 * streams. The helpers build on one another in a fixed order: moveTo feeds a fix, enterZone waits
 * for the connect button, connectToLock pairs, picks and waits for Conectado, and startMode picks
 * a mode and waits for its screen. Replies arrive asynchronously, so every check on them goes
 * through waitUntil. The @After method stops ChapaStub, closes the static mock and stops the
 * server.
 */
package com.app.llavedigital;

import static com.app.llavedigital.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.llavedigital.bluetooth.ArduinoService;
import com.app.llavedigital.bluetooth.DeviceListActivity;
import com.app.llavedigital.home.HomeActivity;
import com.app.llavedigital.home.HomeContract;
import com.app.llavedigital.home.HomePresenter;
import com.app.llavedigital.models.GeofenceResponse;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import stubs.ChapaStub;
import stubs.ServidorStub;

/**
 * Home's zone, connect, handshake, modes and lock errors, with the server replacement and the
 * lock stand-in. Play services cannot run here: the test hands onMapReady a mock GoogleMap.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    private static final String LOCK_ADDRESS = "00:11:22:AA:BB:CC";
    /**
     * Spinner positions passed to setSelection by startMode, one per mode; position 0 is not used
     * here.
     */
    private static final int ABRIR_CHAPA = 1, CONFIGURACION = 2, ESTATUS = 3;

    private final Application app = RuntimeEnvironment.getApplication();
    private ServidorStub servidor;
    private MockedStatic<CameraUpdateFactory> camera;
    private LocationManager locationManager;
    private ActivityController<HomeActivity> homeScreen;
    private HomeActivity home;
    private BluetoothSocket socket;
    private ChapaStub chapa;

    @Before
    public void openHome() throws Exception {
        servidor = TestSupport.startServer();
        // While this MockedStatic is open, static CameraUpdateFactory calls return Mockito
        // defaults instead of running their own code. It must be closed after each test, because
        // Mockito refuses a second static mock of the same class on the same thread.
        camera = mockStatic(CameraUpdateFactory.class);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // Home sees Bluetooth support, and GPS is enabled as a provider, before the activity is
        // created.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        homeScreen = Robolectric.buildActivity(HomeActivity.class, TestSupport.login()).setup();
        home = homeScreen.get();
        // The map callback is invoked by hand; RETURNS_DEEP_STUBS makes chained calls on the map
        // return further mocks instead of null.
        home.onMapReady(mock(GoogleMap.class, RETURNS_DEEP_STUBS));
    }

    @After
    public void stopStandIns() throws Exception {
        if (chapa != null) chapa.stop();
        camera.close();
        servidor.stop();
    }

    private void moveTo(double latitude, double longitude) {
        // Advances the main looper clock 3 seconds first, so consecutive fixes in one test arrive
        // at least that far apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Accuracy 5 m, the current wall time and elapsed-realtime nanos make the fix complete and
        // current when it is delivered.
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);
    }

    private View view(int id) {
        return home.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void enterZone() {
        // The same point that test connectButtonShowsOnlyInsideAnAuthorisedZone shows to be inside
        // Oficina Centro.
        moveTo(19.4327, -99.1333);
        waitUntil(() -> view(R.id.btnConnectBluetooth).getVisibility() == View.VISIBLE);
    }

    /** Picks the paired lock in DeviceListActivity, as the system would hand back its result. */
    private void connectToLock() throws Exception {
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        // Enables the adapter and makes the lock its only bonded device, so the picker lists
        // exactly one row without any scan.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice lock = ShadowBluetoothDevice.newInstance(LOCK_ADDRESS);
        shadowOf(adapter).setBondedDevices(Collections.singleton(lock));
        socket = lock.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // ChapaStub reads what is written to this socket's output through the sink and answers
        // through the input feeder, which the app reads.
        chapa = new ChapaStub(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());

        enterZone();
        view(R.id.btnConnectBluetooth).performClick();
        // Captures the picker intent that the click made Home start, so the same intent can later
        // carry the result back.
        Intent pick = shadowOf(home).getNextStartedActivity();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, pick).setup().get();
        ListView rows = list.findViewById(R.id.listViewDevices);
        assertEquals(1, rows.getAdapter().getCount());
        // Clicking row 0 runs the picker's listener, which sets RESULT_OK with the lock's name and
        // address and finishes.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        shadowOf(home).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        waitUntil(() -> text(R.id.tvBluetoothStatus).equals("Conectado"));
    }

    /** Picks a mode and runs the handshake until the mode's screen loads. */
    private View startMode(int position) throws Exception {
        connectToLock();
        ((Spinner) view(R.id.spinnerOperationMode)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        view(R.id.btnComenzar).performClick();
        FrameLayout container = (FrameLayout) view(R.id.container_interfaces);
        // The mode screen is added to container_interfaces only after the handshake completes, so
        // its first child exists only then.
        waitUntil(() -> container.getChildCount() > 0);
        return container.getChildAt(0);
    }

    @Test
    public void connectButtonShowsOnlyInsideAnAuthorisedZone() {
        // Inside Bodega Norte; the zone names shown come from the server's geocercas reply.
        moveTo(19.4390, -99.1390);
        waitUntil(() -> view(R.id.btnConnectBluetooth).getVisibility() == View.VISIBLE);
        assertEquals("✅ Dentro de zona autorizada: Bodega Norte", text(R.id.tvLockStatus));

        // This point is inside no zone, so the connect button goes away and the out-of-zone
        // warning becomes visible.
        moveTo(19.4360, -99.1360);
        waitUntil(() -> view(R.id.btnConnectBluetooth).getVisibility() == View.GONE);
        assertEquals("⚠️ Fuera de zona autorizada", text(R.id.tvGeofenceWarning));
        assertEquals(View.VISIBLE, view(R.id.tvGeofenceWarning).getVisibility());

        enterZone();
        assertEquals("✅ Dentro de zona autorizada: Oficina Centro", text(R.id.tvLockStatus));
    }

    @Test
    public void geofenceWithoutATypeIsACircle() {
        // The JSON has no type field and gives every number as a string. The point tested is
        // 0.0001° off in both axes, about 11.1 m north and 10.5 m west, roughly 15 m in all, well
        // within the 150 m radius.
        GeofenceResponse.Geofence zone = new Gson().fromJson(
                "{\"name\":\"Patio\",\"latitude\":\"19.4326\",\"longitude\":\"-99.1332\",\"radius\":\"150\"}",
                GeofenceResponse.Geofence.class);

        assertTrue(zone.isPointInGeofence(19.4327, -99.1333));
    }

    @Test
    public void fakeGpsFoundOnReturnKeepsTheConnectButtonHiddenInsideAZone() {
        PackageInfo fakeGps = new PackageInfo();
        fakeGps.packageName = "com.gpsjoystick";
        shadowOf(app.getPackageManager()).installPackage(fakeGps);
        // Pausing and resuming makes the fake-GPS check run again with the newly installed
        // package, as it would when the user returns to Home.
        homeScreen.pause().resume();

        moveTo(19.4327, -99.1333);
        // Waiting for the in-zone text first proves the point is inside a zone, so the hidden
        // button can be due only to the spoofing check.
        waitUntil(() -> text(R.id.tvLockStatus).equals("✅ Dentro de zona autorizada: Oficina Centro"));

        assertEquals(View.GONE, view(R.id.btnConnectBluetooth).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.tvGpsSpoofingWarning).getVisibility());
    }

    @Test
    public void pickingThePairedLockConnectsToItAndTheSameButtonDisconnects() throws Exception {
        connectToLock();

        assertEquals(LOCK_ADDRESS, text(R.id.tvDeviceAddress));
        assertEquals(View.VISIBLE, view(R.id.spinnerOperationMode).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btnConnectBluetooth).getVisibility());
        assertEquals("DESCONECTAR BLUETOOTH", text(R.id.btnConnectBluetooth));

        // The same button now disconnects, and its label switches back once the status reads
        // Desconectado.
        view(R.id.btnConnectBluetooth).performClick();
        waitUntil(() -> text(R.id.tvBluetoothStatus).equals("Desconectado"));
        assertEquals("CONECTAR BLUETOOTH", text(R.id.btnConnectBluetooth));
    }

    @Test
    public void openLockOverADroppedLinkAsksToConnect() {
        // Uses the presenter alone, with a mocked view, so only the calls made on the view are
        // checked.
        HomeContract.View view = mock(HomeContract.View.class);
        HomePresenter presenter = new HomePresenter(app);
        presenter.attachView(view);
        presenter.connectToSelectedDevice("Chapa", LOCK_ADDRESS);
        // A new, never-connected ArduinoService is set after the device is chosen, so openLock
        // finds no open link.
        presenter.setArduinoService(new ArduinoService());

        presenter.openLock();

        verify(view).showMessage("Conecta primero un dispositivo Bluetooth");
        // never() proves openLock stops before sending anything, since the progress message would
        // appear only on the way to sending.
        verify(view, never()).showProgress("Enviando solicitud a Arduino...");
    }

    @Test
    public void handshakeLoadsTheChosenModesScreen() throws Exception {
        View screen = startMode(ABRIR_CHAPA);

        assertNotNull(screen.findViewById(R.id.btnOpenLock));
        assertNull(screen.findViewById(R.id.btnSaveConfig));
        List<String> sent = chapa.received();
        // First frame of the handshake is the request number alone; the second carries a six-digit
        // code, shown by the \d{6} pattern.
        assertEquals("{\"solicitud\":1}", sent.get(0));
        assertTrue(sent.get(1).matches("\\{\"codigo\":\"\\d{6}\"}"));
        // The mode spinner is hidden once a mode screen is loaded.
        assertEquals(View.GONE, view(R.id.spinnerOperationMode).getVisibility());
    }

    @Test
    public void abrirChapaSendsTheOrderWithTheTokenAndShowsTheReply() throws Exception {
        startMode(ABRIR_CHAPA).findViewById(R.id.btnOpenLock).performClick();

        waitUntil(() -> text(R.id.tvLockStatus).equals("Respuesta de Arduino: Chapa abierta"));
        List<String> sent = chapa.received();
        // The last frame sent has a hex token and the open order, and the lock's reply is echoed
        // into tvLockStatus.
        assertTrue(sent.get(sent.size() - 1).matches("\\{\"token\":\"[0-9a-f]+\",\"orden\":\"open\"}"));
    }

    @Test
    public void configuracionSavesOnlyWithANameAndAVersion() throws Exception {
        View screen = startMode(CONFIGURACION);
        ((RadioButton) screen.findViewById(R.id.radioV4)).setChecked(true);
        screen.findViewById(R.id.chkGPS).performClick();

        screen.findViewById(R.id.btnSaveConfig).performClick();
        assertTrue(TestSupport.screenText(home).contains("Datos incompletos"));
        // Two frames means only the handshake was sent: the save without a name sent nothing to
        // the lock.
        assertEquals(2, chapa.received().size());

        ((EditText) screen.findViewById(R.id.etDeviceName)).setText("Puerta \"Norte\"");
        // The quotes in the name must survive JSON escaping both ways, since the lock's reply
        // echoes the name back with them.
        screen.findViewById(R.id.btnSaveConfig).performClick();
        waitUntil(() -> text(R.id.tvLockStatus).equals(
                "Respuesta de Arduino: Configuración guardada: Puerta \"Norte\" V4 con GPS"));
    }

    @Test
    public void estatusFramesFillTheScreenWithTheirColours() throws Exception {
        View screen = startMode(ESTATUS);
        TextView estadoChapa = screen.findViewById(R.id.tvEstadoChapa);
        // The first status frame comes without any action: CERRADA in red, ParoMGps grey and GPS
        // SIN CONFIRMAR.
        waitUntil(() -> estadoChapa.getText().toString().equals("CERRADA"));
        assertEquals(Color.RED, estadoChapa.getCurrentTextColor());
        assertEquals(Color.GRAY, ((TextView) screen.findViewById(R.id.tvParoMGps)).getCurrentTextColor());
        assertEquals("SIN CONFIRMAR", ((TextView) screen.findViewById(R.id.tvGpsConfirmacion)).getText().toString());

        // Opening produces a new status frame that turns the lock green and ABIERTA and reports
        // ignition as ENCENDIDO.
        screen.findViewById(R.id.btnOpenLock).performClick();
        waitUntil(() -> estadoChapa.getText().toString().equals("ABIERTA"));
        assertEquals(Color.GREEN, estadoChapa.getCurrentTextColor());
        assertEquals("ENCENDIDO", ((TextView) screen.findViewById(R.id.tvIgn)).getText().toString());
        waitUntil(() -> text(R.id.tvLockStatus).startsWith("Recibidos "));
    }

    @Test
    public void lockErrorReplyShowsTheArduinoAlert() throws Exception {
        connectToLock();

        // Writing to the socket's output looks to ChapaStub like a frame the app sent with a wrong
        // code, and its error reply must surface as an ARDUINO alert.
        socket.getOutputStream().write("{\"codigo\":\"000000\"}".getBytes(StandardCharsets.UTF_8));

        waitUntil(() -> TestSupport.screenText(home).contains("Código incorrecto"));
        assertTrue(TestSupport.screenText(home).contains("ARDUINO"));
    }

    @Test
    public void replySplitOverTwoReadsIsHandledWhole() throws Exception {
        connectToLock();

        shadowOf(socket).getInputStreamFeeder().write("{\"error\":\"Chapa ".getBytes(StandardCharsets.UTF_8));
        // Waits until the app has read the first half, so the second half arrives in a separate
        // read; the message appears only if the app joins both parts before parsing.
        waitUntil(() -> {
            try {
                return socket.getInputStream().available() == 0;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        shadowOf(socket).getInputStreamFeeder().write("bloqueada\"}".getBytes(StandardCharsets.UTF_8));

        waitUntil(() -> TestSupport.screenText(home).contains("Chapa bloqueada"));
    }

    @Test
    public void rawTokenNullDisconnectsAndResets() throws Exception {
        startMode(ABRIR_CHAPA);

        // The token text arrives inside a bare line that is not a JSON object; on it Home
        // disconnects, hides the mode screen and resets the shown address to Desconocida.
        shadowOf(socket).getInputStreamFeeder().write("SESION \"token\":\"null\"".getBytes(StandardCharsets.UTF_8));

        waitUntil(() -> text(R.id.tvBluetoothStatus).equals("Desconectado"));
        assertEquals(View.GONE, view(R.id.container_interfaces).getVisibility());
        assertEquals("Desconocida", text(R.id.tvDeviceAddress));
    }
}
