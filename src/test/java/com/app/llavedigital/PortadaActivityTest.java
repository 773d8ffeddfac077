/*
 * Starts PortadaActivity under Robolectric in different device states and checks which activity it
 * launches. With nothing suspicious, LoginActivity opens after the splash. A mock-location
 * setting, a chosen mock-location app or a listed fake-GPS package opens MockLocation at once.
 * With developer options on, a live location check decides: a mock fix opens the warning, no fix
 * lets login open after a timeout, and leaving the splash cancels everything. Time advances only
 * through idle, which moves the main looper clock, and startedClass gives null when nothing was
 * started.
 */
package com.app.llavedigital;

import static com.app.llavedigital.TestSupport.startedClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.app.llavedigital.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The start and its fake-location gate (jobs 1 and 2). */
@RunWith(RobolectricTestRunner.class)
public class PortadaActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs everything posted on the main looper within the next given seconds of looper time.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private PortadaActivity start() {
        return Robolectric.buildActivity(PortadaActivity.class).setup().get();
    }

    @Test
    public void withoutSessionOrFakeLocationTheSplashOpensLogin() {
        PortadaActivity portada = start();

        // Two seconds of looper time are enough for the splash delay when no live check runs.
        idle(2);

        assertEquals(LoginActivity.class.getName(), startedClass(portada));
    }

    @Test
    public void mockLocationSettingOpensTheWarning() {
        // Setting mock_location to 1 alone is enough for the warning, and it opens without any
        // idle.
        Settings.Secure.putString(app.getContentResolver(), "mock_location", "1");

        assertEquals(MockLocation.class.getName(), startedClass(start()));
    }

    @Test
    public void chosenMockLocationAppOpensTheWarning() {
        Settings.Secure.putString(app.getContentResolver(), "mock_location_app", "com.example.ruta");

        assertEquals(MockLocation.class.getName(), startedClass(start()));
    }

    @Test
    public void installedFakeGpsAppOpensTheWarning() {
        PackageInfo fakeGps = new PackageInfo();
        fakeGps.packageName = "com.gpsjoystick";
        shadowOf(app.getPackageManager()).installPackage(fakeGps);

        assertEquals(MockLocation.class.getName(), startedClass(start()));
    }

    /**
     * Turns on developer options, grants fine location and enables GPS, the state in which the
     * splash waits for a live fix.
     */
    private LocationManager developerOptionsWithLocation() {
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return locationManager;
    }

    @Test
    public void withDeveloperOptionsAMockFixOpensTheWarning() {
        LocationManager locationManager = developerOptionsWithLocation();
        PortadaActivity portada = start();
        idle(1);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(19.4327);
        fix.setLongitude(-99.1333);
        fix.setAccuracy(8);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // setMock(true) marks the fix as coming from a mock provider, and that flag alone triggers
        // the warning.
        fix.setMock(true);
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(MockLocation.class.getName(), startedClass(portada));
    }

    @Test
    public void withDeveloperOptionsAndNoFixLoginOpensAfterTheTimeoutAndTheSplash() {
        developerOptionsWithLocation();
        PortadaActivity portada = start();

        // After 6 seconds nothing has started; one more second, 7 in all, covers the live check's
        // timeout followed by the splash delay.
        idle(6);
        assertNull(startedClass(portada));
        idle(1);

        assertEquals(LoginActivity.class.getName(), startedClass(portada));
    }

    @Test
    public void leavingTheSplashDuringTheLiveCheckOpensNothingLater() {
        developerOptionsWithLocation();
        ActivityController<PortadaActivity> splash = Robolectric.buildActivity(PortadaActivity.class).setup();
        idle(1);

        // Destroying after 1 second and then idling 7 more, past the whole timeout, proves no
        // pending callback starts an activity later.
        splash.pause().stop().destroy();
        idle(7);

        assertNull(startedClass(splash.get()));
    }

    @Test
    public void warningStaysWithoutCountdown() {
        MockLocation warning = Robolectric.buildActivity(MockLocation.class).setup().get();
        // After 5 seconds of looper time the warning still shows, its counter stays hidden and
        // nothing else has been started.
        idle(5);

        String text = ((TextView) warning.findViewById(R.id.tvWarning)).getText().toString();
        assertTrue(text.startsWith("⚠️ GPS Falso Detectado ⚠️"));
        assertTrue(text.endsWith("La aplicación se cerrará al salir."));
        assertEquals(View.GONE, warning.findViewById(R.id.tvDebugCounter).getVisibility());
        assertNull(startedClass(warning));
    }
}
