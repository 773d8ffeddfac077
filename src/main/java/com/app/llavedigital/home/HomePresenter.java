/*
 * Coordinates the home screen: it relays user data, Bluetooth link state, lock requests, server
 * code requests, a status-streaming mode, map location and the connect-button rules between a
 * HomeContract.View and a HomeInteractor. The view can be null at any time after detachView, so
 * every call that reaches it is guarded and silently skipped when no view is attached. Sending to
 * the Arduino needs two things: the connected flag set by connectToSelectedDevice and an
 * ArduinoService supplied through setArduinoService. Location checks combine mock-GPS detection
 * with a geofence flag, and the connect button is enabled only when both pass. The userId from
 * loadUserData is reused by server requests and by the geofence check.
 */
package com.app.llavedigital.home;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.app.llavedigital.bluetooth.ArduinoService;
import com.app.llavedigital.models.ArduinoResponse;
import com.app.llavedigital.models.EstatusData;
import com.app.llavedigital.MockLocationDetector;

/**
 * Presenter del Home
 */
public class HomePresenter implements HomeContract.Presenter {

    /**
     * Null before attachView and after detachView; each use checks for null first.
     */
    private HomeContract.View view;
    private HomeContract.Interactor interactor;
    private Context context;

    // Estado de conexión Bluetooth
    private boolean isBluetoothConnected = false;
    private String connectedDeviceName = "";
    private String connectedDeviceAddress = "";

    // Estado del mapa
    private boolean isMapReady = false;
    private boolean hasLocationPermission = false;
    private double currentLatitude = 0.0;
    private double currentLongitude = 0.0;

    // Estado del estatus
    private boolean isEstatusModeActive = false;
    private int estatusDataCount = 0;

    // Datos del usuario
    private String userId;
    /**
     * Set only from outside through setArduinoService. disconnectBluetooth closes it and clears
     * it; logout closes it but keeps the reference.
     */
    private ArduinoService arduinoService;
    /**
     * Starts false while GPS validity starts true, so the connect button stays disabled until a
     * geofence status of true is reported.
     */
    private boolean isInGeofence = false;
    private boolean isGpsValid = true;

    public HomePresenter(Context context) {
        this.context = context;
        this.interactor = new HomeInteractor(context);
    }

    @Override
    public void attachView(HomeContract.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void loadUserData() {
        // A successful load stores userId for later server requests and geofence checks. On error
        // it is only logged, so userId keeps its previous value, which is null on first load.
        interactor.loadUserData(new HomeContract.Interactor.OnUserDataLoadedListener() {
            @Override
            public void onUserDataLoaded(String userName, String userEmail, String userId) {
                HomePresenter.this.userId = userId;
                if (view != null) {
                    view.showUserData(userName, userEmail);
                }
            }

            @Override
            public void onUserDataError(String error) {
                Log.e("HomePresenter", "Error loading user data: " + error);
            }
        });
    }
    @Override
    public void initBluetooth(Context context) {
        updateBluetoothStatus();
    }

    @Override
    public void connectToBluetooth() {
        if (!isBluetoothConnected) {
            if (view != null) {
                view.showMessage("Selecciona un dispositivo Bluetooth");
            }
        } else {
            disconnectBluetooth();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void disconnectBluetooth() {
        // The flag is cleared before anything else so that the updateBluetoothStatus call below
        // shows "Desconectado". Status mode is stopped before the service is dropped, so its final
        // count is still reported.
        isBluetoothConnected = false;

        // Detener modo estatus si está activo
        stopEstatusMode();

        if (arduinoService != null) {
            arduinoService.disconnect();
            arduinoService = null;
        }

        updateBluetoothStatus();

        if (view != null) {
            view.updateDeviceInfo("Desconocido", "Desconocida");
            view.showMessage("Dispositivo desconectado");
        }
    }

    @Override
    public void openLock() {
        // The flag alone is not enough, because connectToSelectedDevice sets it without supplying
        // a service, and a service whose link has dropped cannot send.
        if (isBluetoothConnected && arduinoService != null && arduinoService.isConnected()) {
            if (view != null) {
                view.showProgress("Enviando solicitud a Arduino...");
            }
            // Enviar JSON {"solicitud":1} a Arduino
            sendJsonToArduino("{\"solicitud\":1}");
        } else {
            if (view != null) {
                view.showMessage("Conecta primero un dispositivo Bluetooth");
            }
        }
    }

    @Override
    public void sendJsonToArduino(String json) {
        // When there is no connected service the JSON is dropped with no message or log, so
        // callers that need feedback must check the link first, as openLock does.
        if (arduinoService != null && arduinoService.isConnected()) {
            arduinoService.sendStringToArduino(json);
            Log.d("HomePresenter", "JSON enviado a Arduino: " + json);
        }
    }

    @Override
    public void requestCodeFromServer(String arduinoCode) {
        // Por defecto usar opción 4
        requestCodeFromServerWithOption(arduinoCode, 4);
    }

    @Override
    public void requestCodeFromServerWithOption(String arduinoCode, int opcion) {
        if (view != null) {
            view.showProgress("Solicitando código al servidor...");
            Log.d("HomePresenter", "Solicitando código: " + arduinoCode + ", opción: " + opcion);
        }

        interactor.requestCodeFromServer(arduinoCode, opcion, userId, new HomeContract.Interactor.OnCodeReceivedListener() {
            @Override
            public void onCodeReceived(String codigo) {
                if (view != null) {
                    view.hideProgress();
                    view.onCodeReceivedFromServer(codigo);

                    // Si la opción es 2, iniciar modo estatus
                    if (opcion == 2) {
                        startEstatusMode();
                        Log.i("HomePresenter", "Modo estatus iniciado desde servidor");
                    }
                }
            }

            @Override
            public void onCodeError(String error) {
                if (view != null) {
                    view.hideProgress();
                    Log.e("HomePresenter", "Error getting code: " + error);
                    view.showMessage("Error: " + error);
                }
            }
        });
    }

    @Override
    public void startEstatusMode() {
        // The counter restarts at zero on each start, so a restart discards the previous session's
        // count.
        isEstatusModeActive = true;
        estatusDataCount = 0;

        if (view != null) {
            view.showEstatusStarted();
            view.showMessage("Modo estatus activo - Recibiendo datos...");
        }

        Log.d("HomePresenter", "Modo estatus iniciado");
    }

    @Override
    public void stopEstatusMode() {
        // Guarded so that repeated stops, for example from disconnectBluetooth and then logout,
        // log and message only once.
        if (isEstatusModeActive) {
            isEstatusModeActive = false;

            Log.d("HomePresenter", "Modo estatus detenido - Datos recibidos: " + estatusDataCount);

            if (view != null) {
                view.showEstatusStopped();
                view.showMessage("Modo estatus finalizado - " + estatusDataCount + " datos recibidos");
            }
        }
    }

    @Override
    public void onEstatusDataReceived(EstatusData estatusData) {
        // Data that arrives while the mode is off is ignored and not counted. Example: start,
        // receive three items, then stop, and the view shows "Modo estatus finalizado - 3 datos
        // recibidos".
        if (isEstatusModeActive) {
            estatusDataCount++;

            Log.d("HomePresenter", "Datos estatus recibidos #" + estatusDataCount + " - Tiempo restante: " + estatusData.getTiempoRestante() + "s");

            if (view != null) {
                view.onEstatusDataReceived(estatusData);
            }
        }
    }

    @Override
    public boolean isEstatusModeActive() {
        return isEstatusModeActive;
    }

    @Override
    public void logout() {
        // Detener modo estatus antes de logout
        stopEstatusMode();

        if (isBluetoothConnected && arduinoService != null) {
            arduinoService.disconnect();
        }

        interactor.logout(new HomeContract.Interactor.OnLogoutListener() {
            @Override
            public void onLogoutSuccess() {
                if (view != null) {
                    view.navigateToLogin();
                }
            }

            @Override
            public void onLogoutError(String error) {
                Log.e("HomePresenter", "Logout error: " + error);
                if (view != null) {
                    view.navigateToLogin();
                }
            }
        });
    }

    @Override
    public void connectToSelectedDevice(String deviceName, String deviceAddress) {
        // Null name or address falls back to placeholder text. Only the flag and labels change
        // here; arduinoService is untouched, so openLock still refuses until a connected service
        // is set.
        this.connectedDeviceName = deviceName != null ? deviceName : "Desconocido";
        this.connectedDeviceAddress = deviceAddress != null ? deviceAddress : "Desconocida";
        this.isBluetoothConnected = true;

        if (view != null) {
            view.updateBluetoothStatus("Conectado", android.R.color.holo_green_dark);
            view.updateDeviceInfo(connectedDeviceName, connectedDeviceAddress);
            view.showMessage("Conectado a: " + connectedDeviceName);
        }
    }

    @Override
    public void onArduinoResponseReceived(ArduinoResponse response) {
        // Manejar respuesta del Arduino
        if (view != null) {
            if (response.getCodigo() != null && !response.getCodigo().isEmpty()) {
                // Si recibimos un código de Arduino
                view.onCodeReceivedFromArduino(response.getCodigo());
            } else if (response.hasError()) {
                // Si hay un error
                view.showMessage("Error Arduino: " + response.getError());
            } else {
                // Respuesta genérica
                view.showMessage("Respuesta de Arduino: " + response.getMensaje());
            }
        }
    }

    /**
     * Actualiza el estado visual del Bluetooth
     */
    private void updateBluetoothStatus() {
        // The label and color come only from isBluetoothConnected: green with "Conectado", gray
        // with "Desconectado".
        if (view != null) {
            if (isBluetoothConnected) {
                view.updateBluetoothStatus("Conectado", android.R.color.holo_green_dark);
            } else {
                view.updateBluetoothStatus("Desconectado", android.R.color.darker_gray);
            }
        }
    }

    @Override
    public void onMapReady() {
        // isMapReady is what lets updateLocation move the map; the permission request follows only
        // when a view is attached.
        isMapReady = true;
        Log.d("HomePresenter", "Mapa listo");

        // Solicitar permisos de ubicación
        if (view != null) {
            view.requestLocationPermission();
        }
    }

    @Override
    public void onLocationPermissionGranted() {
        // The permission flag is set even without a view, but map setup and the location request
        // happen only while a view is attached.
        hasLocationPermission = true;
        Log.d("HomePresenter", "Permiso de ubicación concedido");

        // Configurar mapa y obtener ubicación
        if (view != null) {
            view.setupMap();
            requestCurrentLocation();
        }
    }

    @Override
    public void onLocationPermissionDenied() {
        hasLocationPermission = false;
        Log.w("HomePresenter", "Permiso de ubicación denegado");

        if (view != null) {
            view.showLocationError("Se necesita permiso de ubicación para mostrar el mapa");
        }
    }

    @Override
    public void requestCurrentLocation() {
        // Solo registra la solicitud
        Log.d("HomePresenter", "Solicitando ubicación actual");
    }

    @Override
    public void updateLocation(double latitude, double longitude) {
        // Coordinates are always stored, so the getters reflect the last fix even before the map
        // is ready; the map is moved only once both the view and the map are ready.
        this.currentLatitude = latitude;
        this.currentLongitude = longitude;

        if (view != null && isMapReady) {
            view.updateMapLocation(latitude, longitude);
            view.centerMapOnLocation(latitude, longitude);
            Log.d("HomePresenter", "Ubicación actualizada: " + latitude + ", " + longitude);
        }
    }

    // Métodos auxiliares
    public void setArduinoService(ArduinoService service) {
        this.arduinoService = service;
    }

    public boolean isBluetoothConnected() {
        return isBluetoothConnected;
    }

    public String getUserId() {
        return userId;
    }
    public double getCurrentLatitude() {
        return currentLatitude;
    }

    public double getCurrentLongitude() {
        return currentLongitude;
    }
    @Override
    public void checkLocationValidity(double lat, double lng) {
        // Verificar si la ubicación es válida (no es mock)
        isGpsValid = !MockLocationDetector.isUsingFakeGPS(context);
        
        // Verificar geofence
        checkGeofenceStatus(lat, lng);
        
        // Actualizar estado del botón de conexión
        updateConnectButtonState();
    }
    
    private void checkGeofenceStatus(double lat, double lng) {
        // Sin usuario no puede estar dentro del geofence; con usuario se conserva el estado actual
        if (userId == null || userId.isEmpty()) {
            isInGeofence = false;
            return;
        }
    }
    
    private void updateConnectButtonState() {
        if (view != null) {
            // Both flags must hold. Example: GPS valid and outside the geofence gives
            // updateConnectButtonState(false, true, false), so the view also learns which check
            // failed.
            boolean isValidLocation = isGpsValid && isInGeofence;
            view.updateConnectButtonState(isValidLocation, isGpsValid, isInGeofence);
        }
    }
    
    @Override
    public boolean isInGeofence() {
        return isInGeofence;
    }
    
    @Override
    public boolean isGpsValid() {
        return isGpsValid;
    }

    @Override
    public void setGeofenceStatus(boolean isInGeofence) {
        this.isInGeofence = isInGeofence;
        updateConnectButtonState();
    }

    @Override
    public void setGpsValidity(boolean isGpsValid) {
        this.isGpsValid = isGpsValid;
        updateConnectButtonState();
    }
}
