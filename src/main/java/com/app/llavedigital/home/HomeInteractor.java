/*
 * Serves the home screen's data needs. It reads the stored user fields from SessionManager, logs
 * out through it, and asks the server for a code through ApiRepository. Every outcome goes back
 * only through the listener passed to each call. loadUserData and logout call their listener
 * before returning. requestCodeFromServer reports from inside the CodigoCallback that
 * ApiRepository invokes.
 */
package com.app.llavedigital.home;

import android.content.Context;
import android.util.Log;

import com.app.llavedigital.db.SessionManager;
import com.app.llavedigital.models.CodigoRequest;
import com.app.llavedigital.models.CodigoResponse;
import com.app.llavedigital.repository.ApiRepository;

public class HomeInteractor implements HomeContract.Interactor {

    /**
     * The context is only passed to SessionManager and ApiRepository in the constructor.
     */
    private Context context;
    private SessionManager sessionManager;
    private ApiRepository apiRepository;

    public HomeInteractor(Context context) {
        this.context = context;
        this.sessionManager = new SessionManager(context);
        this.apiRepository = new ApiRepository(context);
    }

    @Override
    public void loadUserData(OnUserDataLoadedListener listener) {
        try {
            String userName = sessionManager.getUserName();
            String fullName = sessionManager.getUserFullName();
            String userEmail = sessionManager.getUserMail();
            String userId = sessionManager.getUserId();

            // Example: a full name of "A B" replaces userName. When both names are empty the
            // result is "Usuario". A full name of " ", built from empty parts, still wins because
            // it is not empty.
            if (!fullName.isEmpty()) {
                userName = fullName;
            } else if (userName.isEmpty()) {
                userName = "Usuario";
            }

            listener.onUserDataLoaded(userName, userEmail, userId);
        } catch (Exception e) {
            // Any exception while reading preferences becomes a fixed message, so the listener
            // always gets exactly one callback.
            Log.e("HomeInteractor", "Error loading user data: " + e.getMessage());
            listener.onUserDataError("Error al cargar datos del usuario");
        }
    }

    @Override
    public void logout(OnLogoutListener listener) {
        try {
            // logoutUser clears preferences before deleting rows. If the database step throws,
            // preferences are already empty when onLogoutError runs.
            sessionManager.logoutUser();
            listener.onLogoutSuccess();
        } catch (Exception e) {
            Log.e("HomeInteractor", "Error during logout: " + e.getMessage());
            listener.onLogoutError("Error al cerrar sesión");
        }
    }

    @Override
    public void requestCodeFromServer(String arduinoCode, int opcion, String userId, OnCodeReceivedListener listener) {
        Log.d("HomeInteractor", "Solicitando código al servidor: " + arduinoCode + ", opción: " + opcion);

        CodigoRequest request = new CodigoRequest(arduinoCode, opcion, userId);

        apiRepository.generarCodigo(request, new ApiRepository.CodigoCallback() {
            @Override
            public void onSuccess(CodigoResponse response) {
                // Only status 1 counts as success. Any other value, such as 0, sends the server's
                // message to onCodeError.
                if (response.getStatus() == 1) {
                    String codigo = response.getCodigo();
                    Log.i("HomeInteractor", "Código recibido del servidor: " + codigo);
                    listener.onCodeReceived(codigo);
                } else {
                    Log.e("HomeInteractor", "Error del servidor: " + response.getMessage());
                    listener.onCodeError("Error del servidor: " + response.getMessage());
                }
            }

            @Override
            public void onError(String errorMessage) {
                // Transport failures get a different prefix from server-side failures, so the two
                // cases stay distinguishable in the message.
                Log.e("HomeInteractor", "Error de conexión: " + errorMessage);
                listener.onCodeError("Error de conexión: " + errorMessage);
            }
        });
    }
}
