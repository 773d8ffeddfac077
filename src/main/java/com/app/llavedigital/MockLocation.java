/*
 * Shows the fake-GPS warning screen and, only when the build flag BYPASS_MOCK_LOCATION is set,
 * counts down three seconds and then opens the home or login screen based on the stored session.
 * With the flag off no timer is started, so nothing on this screen navigates away by itself. The
 * countdown runs on a Handler whose Runnable reposts itself once a second. onDestroy clears that
 * Handler so a pending tick cannot open another screen after this one is gone.
 */
package com.app.llavedigital;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.app.llavedigital.db.SessionManager;
import com.app.llavedigital.home.HomeActivity;
import com.app.llavedigital.login.LoginActivity;

public class MockLocation extends AppCompatActivity {

    private TextView tvWarning;
    private TextView tvDebugCounter;
    private Handler handler;
    /**
     * Seconds left in the countdown. Each tick decrements it before showing it, so the label reads
     * 2, then 1, and the redirect happens on the third tick, about three seconds after onCreate.
     */
    private int counter = 3;
    private SessionManager sessionManager;
    private boolean bypassEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_mock_location);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        sessionManager = new SessionManager(this);
        // Read once from the build-time flag, so the mode cannot change while the activity is
        // alive.
        bypassEnabled = BuildConfig.BYPASS_MOCK_LOCATION;

        tvWarning = findViewById(R.id.tvWarning);
        tvDebugCounter = findViewById(R.id.tvDebugCounter);

        if (bypassEnabled) {
            // Modo debug - mostrar contador
            tvDebugCounter.setVisibility(View.VISIBLE);
            startDebugCounter();
            tvWarning.setText("⚠️ GPS Falso Detectado ⚠️\n\n" +
                    "Esta aplicación no permite el uso de aplicaciones de GPS falso.\n\n" +
                    "Por favor:\n" +
                    "• Desactiva las opciones de desarrollador\n" +
                    "• Desinstala cualquier app de GPS falso\n" +
                    "• Desactiva 'Permitir ubicaciones simuladas'\n\n" +
                    "🔧 MODO DEBUG - Acceso permitido en 3 segundos 🔧");
        } else {
            // Versión de producción
            tvDebugCounter.setVisibility(View.GONE);
            tvWarning.setText("⚠️ GPS Falso Detectado ⚠️\n\n" +
                    "Esta aplicación no permite el uso de aplicaciones de GPS falso.\n\n" +
                    "Por favor:\n" +
                    "• Desactiva las opciones de desarrollador\n" +
                    "• Desinstala cualquier app de GPS falso\n" +
                    "• Desactiva 'Permitir ubicaciones simuladas'\n\n" +
                    "La aplicación se cerrará al salir.");
        }
    }

    private void startDebugCounter() {
        handler = new Handler();
        // The first tick is posted after 1000 ms, and the Runnable reposts itself with the same
        // delay while counter stays above zero.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                counter--;
                tvDebugCounter.setText("Acceso permitido en: " + counter + " segundos");

                if (counter > 0) {
                    handler.postDelayed(this, 1000);
                } else {
                    // When counter reaches 0, this text replaces the "0 segundos" label set just
                    // above in the same tick, so that label is never seen.
                    tvDebugCounter.setText("Redirigiendo...");
                    redirectToLogin();
                }
            }
        }, 1000);
    }

    private void redirectToLogin() {
        // Chooses the destination from the stored login state, and finish() then removes this
        // warning screen so Back does not return to it.
        if (sessionManager.isLoggedIn()) {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // handler stays null in the production branch, because startDebugCounter never ran there.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
