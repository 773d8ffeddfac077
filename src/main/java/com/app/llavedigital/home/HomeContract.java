/*
 * Declares the home screen's contract as three nested interfaces. View lists what can be shown:
 * user data, progress, the map and location errors, Bluetooth and lock status, estatus mode, and
 * received codes. Presenter lists the events it accepts, covering view attachment, user actions,
 * Bluetooth setup, activity results, permission and map callbacks, GPS and geofence state, and
 * device or server responses. Interactor covers user data, logout and server code requests, and
 * reports each outcome only through the listener passed in with the call.
 */
package com.app.llavedigital.home;

import android.content.Context;
import android.content.Intent;

import com.app.llavedigital.models.ArduinoResponse;
import com.app.llavedigital.models.EstatusData;

public interface HomeContract {

    interface View {
        void showUserData(String userName, String userEmail);
        void showMessage(String message);
        void showProgress(String message);
        void hideProgress();
        void navigateToLogin();

        // Métodos para GPS
        void setupMap();
        void requestLocationPermission();
        void updateMapLocation(double latitude, double longitude);
        void centerMapOnLocation(double latitude, double longitude);
        void showLocationError(String message);
        void showGeofenceError(String message);
        void showGpsSpoofingError(String message);

        // Métodos para Bluetooth
        void updateBluetoothStatus(String status, int color);
        void updateDeviceInfo(String deviceName, String deviceAddress);
        /**
         * Receives the GPS-validity and geofence flags together with the enabled state in a single
         * call.
         */
        void updateConnectButtonState(boolean enabled, boolean gpsValid, boolean inGeofence);
        void showBluetoothError(String message);

        // Métodos para Lock Status
        void updateLockStatus(String status, int color);
        void showLockButton(boolean show);

        // Métodos para Estatus Mode
        void showEstatusStarted();
        void showEstatusStopped();
        /**
         * View and Presenter both declare a handler taking EstatusData, so the same object type
         * flows through both layers.
         */
        void onEstatusDataReceived(EstatusData data);

        // Métodos para recibir códigos
        void onCodeReceivedFromArduino(String code);
        void onCodeReceivedFromServer(String code);
    }

    interface Presenter {
        void attachView(View view);
        void detachView();
        void loadUserData();
        void logout();

        // Métodos para Bluetooth
        void initBluetooth(Context context);
        void connectToBluetooth();
        void connectToSelectedDevice(String deviceName, String deviceAddress);
        void disconnectBluetooth();
        void openLock();
        /**
         * Uses the same parameters as the Activity result callback, so results can be forwarded
         * unchanged.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);
        void sendJsonToArduino(String json);

        // Métodos para Estatus Mode
        void startEstatusMode();
        void stopEstatusMode();
        boolean isEstatusModeActive();
        void onEstatusDataReceived(EstatusData data);

        // Métodos para GPS
        void requestCurrentLocation();
        void updateLocation(double latitude, double longitude);
        boolean isGpsValid();
        /**
         * Presenter exposes both a setter and a getter for GPS validity and for geofence status.
         */
        void setGpsValidity(boolean isValid);
        void checkLocationValidity(double latitude, double longitude);
        boolean isInGeofence();
        void setGeofenceStatus(boolean isInside);
        void onLocationPermissionGranted();
        void onLocationPermissionDenied();
        void onMapReady();

        // Métodos para recibir respuestas
        void onArduinoResponseReceived(ArduinoResponse response);
        void requestCodeFromServer(String arduinoCode);
        /**
         * Interactor.requestCodeFromServer always takes an option. The one-argument form here
         * therefore has to supply one itself.
         */
        void requestCodeFromServerWithOption(String arduinoCode, int option);
    }

    interface Interactor {
        void loadUserData(OnUserDataLoadedListener listener);
        void logout(OnLogoutListener listener);
        /**
         * userId is passed in by the caller. HomeInteractor forwards it into the request and does
         * not read it from the session.
         */
        void requestCodeFromServer(String arduinoCode, int opcion, String userId, OnCodeReceivedListener listener);

        interface OnUserDataLoadedListener {
            /**
             * userName may be the full name or a fallback, depending on the implementation.
             * HomeInteractor prefers the full name.
             */
            void onUserDataLoaded(String userName, String userEmail, String userId);
            void onUserDataError(String error);
        }

        interface OnLogoutListener {
            void onLogoutSuccess();
            void onLogoutError(String error);
        }

        /**
         * Exactly one of these methods is called per request: codigo on success, a message on
         * failure.
         */
        interface OnCodeReceivedListener {
            void onCodeReceived(String codigo);
            void onCodeError(String error);
        }
    }
}
