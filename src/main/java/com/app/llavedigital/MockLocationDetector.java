/*
 * Checks a device for signs of simulated location: secure and global settings, single Location
 * fixes, installed packages from a fixed list, and the names of running services. Every
 * settings-based and per-fix check returns false when BuildConfig.BYPASS_MOCK_LOCATION is set, but
 * the package and service scans do not read that flag. fullDetection runs each check once and
 * stores the results in a DetectionResult. Its overall verdict counts only the system setting, the
 * configured mock app and the installed packages, while developer options and running services are
 * recorded but do not set it. The instance holds only a Context, used for its content resolver and
 * system services.
 */
package com.app.llavedigital;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.provider.Settings;
import android.util.Log;

public class MockLocationDetector {
    private static final String TAG = "MockLocationDetector";
    /**
     * Supplies getContentResolver, getPackageManager and getSystemService, and the same Context is
     * kept for the detector's lifetime.
     */
    private Context context;

    public MockLocationDetector(Context context) {
        this.context = context;
    }

    /**
     * True when isMockLocationEnabled() (developer options included) or a listed fake-GPS app is
     * installed.
     */
    public static boolean isUsingFakeGPS(Context context) {
        MockLocationDetector detector = new MockLocationDetector(context);
        // Because isMockLocationEnabled includes checkDeveloperOptions, a device with developer
        // options on is reported here even when no mock app is present.
        return detector.isMockLocationEnabled() || detector.areMockLocationAppsInstalled();
    }

    /**
     * Método principal para detectar GPS falso
     */
    public boolean isMockLocationEnabled() {
        // This is a short-circuit OR, so the first check that returns true skips the later checks
        // and their log lines.
        return checkSystemMockSetting() ||
                checkMockLocationApp() ||
                checkDeveloperOptions();
    }

    /**
     * 1. Chequear configuración del sistema (mock_location system setting)
     */
    private boolean checkSystemMockSetting() {
        if(!BuildConfig.BYPASS_MOCK_LOCATION) {
            String mockLocation = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
            // The setting is compared with the string "1". A null value, meaning the setting is
            // absent, or any other value gives false.
            boolean enabled = "1".equals(mockLocation);
            if (enabled) {
                Log.w(TAG, "Mock location habilitado en configuración del sistema");
            }
            return enabled;
        }else {
            return false;
        }
    }

    /**
     * 2. Verificar si hay una app de mock location configurada
     */
    private boolean checkMockLocationApp() {
        if(!BuildConfig.BYPASS_MOCK_LOCATION) {
            // Reads the secure setting under the literal key "mock_location_app". Only a non-null,
            // non-empty value counts as a configured app.
            String mockLocationApp = Settings.Secure.getString(context.getContentResolver(), "mock_location_app");
            if (mockLocationApp != null && !mockLocationApp.isEmpty()) {
                Log.w(TAG, "App de mock location configurada: " + mockLocationApp);
                return true;
            }
            return false;
        }else {
            return false;
        }

    }

    /**
     * 3. Chequear opciones de desarrollador
     */
    private boolean checkDeveloperOptions() {
        if(!BuildConfig.BYPASS_MOCK_LOCATION) {

            ContentResolver cr = context.getContentResolver();
            // getInt falls back to 0 when the global setting is missing, so an absent entry reads
            // as developer options off.
            boolean developerOptionsEnabled = Settings.Global.getInt(cr, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1;
            if (developerOptionsEnabled) {
                Log.d(TAG, "Opciones de desarrollador activadas");
            }
            return developerOptionsEnabled;
        }
        else {
            return false;
        }
    }

    /**
     * 4. Detectar cambios bruscos de ubicación
     */
    public boolean hasSuspiciousLocationChanges(Location lastLocation, Location currentLocation) {
        if(!BuildConfig.BYPASS_MOCK_LOCATION) {

            // Both fixes are needed for a comparison, so a missing one is treated as not
            // suspicious.
            if (lastLocation == null || currentLocation == null) return false;

            float distance = lastLocation.distanceTo(currentLocation);
            // Location.getTime is in milliseconds, so timeDiff is too, and a zero or negative gap
            // skips the speed test. For example, 1200 m over 2000 ms gives 1200 / 2000 * 1000 =
            // 600 m/s, which is above 500, so the pair is flagged.
            long timeDiff = currentLocation.getTime() - lastLocation.getTime();

            if (timeDiff > 0) {
                // Velocidad en m/s
                float speed = distance / timeDiff * 1000;
                // Si la velocidad es mayor a 500 m/s (1800 km/h) es sospechoso
                if (speed > 500) {
                    Log.w(TAG, "Velocidad sospechosa detectada: " + speed + " m/s");
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Verificar si la ubicación proviene de un proveedor mock
     */
    public boolean isMockLocation(Location location) {

        if (!BuildConfig.BYPASS_MOCK_LOCATION) {

            // A null fix returns false instead of throwing.
            if (location == null) return false;

            // Verificar si isFromMockProvider() devuelve true
            if (location.isFromMockProvider()) {
                Log.w(TAG, "Location.isFromMockProvider() devolvió true");
                return true;
            }

            // Verificar provider (algunos mock apps usan providers específicos)
            String provider = location.getProvider();
            // Because of the contains check, any provider name with "mock" anywhere in it matches,
            // such as "gpsmock" or "testmock".
            if (provider != null && (provider.equals("mock") || provider.equals("gpsmock") || provider.contains("mock"))) {
                Log.w(TAG, "Proveedor sospechoso: " + provider);
                return true;
            }

            // Verificar si la precisión es demasiado alta (algunos mock apps)
            float accuracy = location.getAccuracy();
            // Only accuracies strictly between 0 and 1 metre are flagged. Location.getAccuracy
            // returns 0.0 when the fix carries no accuracy, so such fixes pass.
            if (accuracy < 1.0f && accuracy > 0) {
                // Precisión sospechosamente alta (menos de 1 metro)
                Log.w(TAG, "Precisión sospechosamente alta: " + accuracy + " metros");
                return true;

            }

            return false;
        } else {
            return false;
        }

    }

    /**
     * Verificar apps de mock location instaladas (método adicional)
     */
    public boolean areMockLocationAppsInstalled() {
        // Unlike the settings checks, this scan ignores BYPASS_MOCK_LOCATION.
        PackageManager pm = context.getPackageManager();
        String[] mockPackages = {
                "com.lexa.fakegps",
                "com.incorporateapps.fakegps.freerun",
                "com.rosteam.fakegps",
                "com.joysoft.fakegps",
                "com.eyecolor.fakegps",
                "com.gpsfake",
                "com.byteace.fakegpstest",
                "com.xsoftware.fakegps",
                "com.droideveloper.fakelocation",
                "com.fakelocation",
                "com.gpsemulator",
                "com.mocklocation",
                "com.locationfaker",
                "com.gpsjoystick",
                "com.theappninjas.gpsjoystick",
                "com.incorporateapps.fakegps"
        };

        for (String packageName : mockPackages) {
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // and the catch swallows it so the loop tries the next name. The first name found
                // returns true.
                pm.getPackageInfo(packageName, 0);
                Log.w(TAG, "App de mock location instalada: " + packageName);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // Continuar con la siguiente app
            }
        }
        return false;
    }

    /**
     * Verificar servicios de mock location activos
     */
    public boolean isMockLocationServiceRunning() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Service class names are lowercased before matching, so a name containing "mock", "fake"
        // or "gps" in any letter case matches, and the first match returns true.
        for (ActivityManager.RunningServiceInfo service : am.getRunningServices(Integer.MAX_VALUE)) {
            String serviceName = service.service.getClassName().toLowerCase();
            if (serviceName.contains("mock") || serviceName.contains("fake") || serviceName.contains("gps")) {
                Log.w(TAG, "Servicio sospechoso en ejecución: " + service.service.getClassName());
                return true;
            }
        }
        return false;
    }

    /**
     * Método completo que verifica todo
     */
    public DetectionResult fullDetection() {
        DetectionResult result = new DetectionResult();

        // Each check is called directly instead of through isMockLocationEnabled, so all five run
        // and log even when an earlier one is true.
        result.systemMockEnabled = checkSystemMockSetting();
        result.mockAppConfigured = checkMockLocationApp();
        result.developerOptionsEnabled = checkDeveloperOptions();
        result.mockAppsInstalled = areMockLocationAppsInstalled();
        result.mockServiceRunning = isMockLocationServiceRunning();
        // The verdict leaves out developerOptionsEnabled and mockServiceRunning, which are only
        // reported.
        result.isMockLocationDetected = result.systemMockEnabled ||
                result.mockAppConfigured ||
                result.mockAppsInstalled;

        return result;
    }

    // Clase para almacenar resultados detallados
    public static class DetectionResult {
        public boolean systemMockEnabled;
        public boolean mockAppConfigured;
        public boolean developerOptionsEnabled;
        public boolean mockAppsInstalled;
        public boolean mockServiceRunning;
        public boolean isMockLocationDetected;

        /**
         * Builds one line per flag in a fixed order, followed by the overall verdict. It reads
         * only the fields, so it shows whatever values were last assigned.
         */
        public String getDetails() {
            StringBuilder sb = new StringBuilder();
            sb.append("📱 Detección de GPS Falso:\n\n");
            sb.append("• Mock system: ").append(systemMockEnabled ? "✅ SÍ" : "❌ NO").append("\n");
            sb.append("• App mock configurada: ").append(mockAppConfigured ? "✅ SÍ" : "❌ NO").append("\n");
            sb.append("• Apps mock instaladas: ").append(mockAppsInstalled ? "✅ SÍ" : "❌ NO").append("\n");
            sb.append("• Servicio mock activo: ").append(mockServiceRunning ? "✅ SÍ" : "❌ NO").append("\n");
            sb.append("• Opciones desarrollador: ").append(developerOptionsEnabled ? "✅ SÍ" : "❌ NO").append("\n\n");
            sb.append("🔴 DETECTADO: ").append(isMockLocationDetected ? "SÍ" : "NO");
            return sb.toString();
        }
    }
}
