/*
 * Runs at launch as a gate that checks for simulated location before sending the user to the home
 * or login screen. A one-time fullDetection decides first, and a positive verdict goes straight to
 * the MockLocation screen. Otherwise, with developer options on, it listens to live fixes for up
 * to five seconds and redirects if any fix looks simulated. Without developer options, or after
 * that wait, it continues after a two-second pause. The handler and location listener are fields
 * so that onDestroy can cancel pending navigation and stop updates.
 */
package com.app.llavedigital;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.app.llavedigital.db.SessionManager;
import com.app.llavedigital.home.HomeActivity;
import com.app.llavedigital.login.LoginActivity;

public class PortadaActivity extends AppCompatActivity {

    private Handler handler;
    private SessionManager sessionManager;
    private LocationManager locationManager;
    private LocationListener locationListener;
    private static final String TAG = "PortadaActivity";
    /**
     * Set once a live fix is judged simulated. After that, later fixes and the five-second timeout
     * do nothing, so only one redirect is made.
     */
    private boolean mockDetected = false;
    private MockLocationDetector mockDetector;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_portada);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        sessionManager = new SessionManager(this);
        mockDetector = new MockLocationDetector(this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Verificar GPS mock antes de proceder
        checkMockLocation();
    }
    private void checkMockLocation() {
        Log.d(TAG, "Iniciando verificación de mock location...");

        // Primero usar el detector completo
        MockLocationDetector.DetectionResult result = mockDetector.fullDetection();
        Log.d(TAG, result.getDetails());

        // Si el detector completo detecta mock, redirigir directamente
        if (result.isMockLocationDetected) {
            Log.w(TAG, "Mock location detectado!");
            redirectToMockLocation();
            return;
        }

        // Si hay apps de mock instaladas, redirigir
        if (result.mockAppsInstalled) {
            Log.w(TAG, "Apps de mock location instaladas detectadas!");
            redirectToMockLocation();
            return;
        }

        // Si las opciones de desarrollador están activadas, hacer una verificación adicional
        if (result.developerOptionsEnabled) {
            Log.d(TAG, "Opciones de desarrollador activadas, verificando ubicaciones...");
            verifyWithLocationListener();
        } else {
            // Si no hay opciones de desarrollador, proceder normalmente
            proceedToNextActivity();
        }
    }

    /**
     * Reached only when developer options are on and fullDetection found nothing. Without
     * fine-location permission it cannot listen, so it continues as if nothing were found.
     */
    private void verifyWithLocationListener() {
        // Verificar permisos
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Si no hay permisos, no podemos verificar, proceder normalmente
            proceedToNextActivity();
            return;
        }

        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(@NonNull Location location) {
                if (!mockDetected) {
                    Log.d(TAG, "Ubicación recibida: " + location.getProvider());

                    // Verificar si la ubicación es mock
                    if (mockDetector.isMockLocation(location)) {
                        Log.w(TAG, "¡Ubicación mock detectada en tiempo real!");
                        mockDetected = true;
                        // Stops updates from every provider this listener was registered on,
                        // before the screen is left.
                        locationManager.removeUpdates(this);
                        redirectToMockLocation();
                    }
                }
            }

            @Override
            public void onProviderEnabled(@NonNull String provider) {
                Log.d(TAG, "Proveedor habilitado: " + provider);
            }

            @Override
            public void onProviderDisabled(@NonNull String provider) {
                Log.d(TAG, "Proveedor deshabilitado: " + provider);
            }
        };

        // Each provider is asked for updates at least 1000 ms and 1 m apart. The network and fused
        // providers are added only if the device lists them.
        try {
            // Solicitar actualizaciones de GPS
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, locationListener);
            // También solicitar de red, si el dispositivo lo tiene
            if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, locationListener);
            }

            // También solicitar del proveedor fused si está disponible
            if (locationManager.getAllProviders().contains("fused")) {
                locationManager.requestLocationUpdates("fused", 1000, 1, locationListener);
            }

            // Timeout: si no hay ubicación en 5 segundos, proceder normalmente
            handler = new Handler();
            // The wait counts from when updates were requested. If it ends with no mock fix, the
            // listener is removed and proceedToNextActivity adds its own 2000 ms, so this path
            // takes about seven seconds.
            handler.postDelayed(() -> {
                if (!mockDetected && locationListener != null) {
                    locationManager.removeUpdates(locationListener);
                    proceedToNextActivity();
                }
            }, 5000);

        } catch (SecurityException e) {
            // If any request throws SecurityException, the flow continues without the live check.
            // Providers registered before the throw are removed later in onDestroy, since
            // locationListener is already set.
            Log.e(TAG, "Error al solicitar ubicación: " + e.getMessage());
            proceedToNextActivity();
        }
    }

    private void redirectToMockLocation() {
        Log.d(TAG, "Redirigiendo a MockLocation activity");
        Intent intent = new Intent(this, MockLocation.class);
        // NEW_TASK with CLEAR_TASK starts the warning screen in a fresh task with the existing
        // activities cleared, so Back cannot return to this screen or anything before it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void proceedToNextActivity() {
        // Replaces the handler field so onDestroy can cancel this pending navigation. The 2000 ms
        // delay applies on every path that continues normally.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (sessionManager.isLoggedIn()) {
                    Intent intent = new Intent(PortadaActivity.this, HomeActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(PortadaActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears any pending timeout or navigation so that no screen opens after this activity is
        // destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (locationListener != null && locationManager != null) {
            try {
                // Runs whenever a listener was created, even if its updates were already removed.
                locationManager.removeUpdates(locationListener);
            } catch (SecurityException e) {
                Log.e(TAG, "Error al remover updates: " + e.getMessage());
            }
        }
    }
}
