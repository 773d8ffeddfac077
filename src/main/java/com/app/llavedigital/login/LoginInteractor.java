/*
 * Performs the login request through the Retrofit service from ApiClient, saves the logged-in user
 * and session through SessionManager, and reports a remembered email. performLogin first checks
 * connectivity, then enqueues the call and maps every outcome onto one listener method. The
 * presenter calls saveUserToLocal after a successful login, with the rememberMe value it kept.
 */
package com.app.llavedigital.login;

import android.content.Context;
import android.util.Log;

import com.app.llavedigital.db.SessionManager;
import com.app.llavedigital.models.LoginResponse;
import com.app.llavedigital.models.User;
import com.app.llavedigital.network.ApiClient;
import com.app.llavedigital.network.NetworkUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginInteractor implements LoginContract.Interactor {

    private static final String TAG = "LoginInteractor";
    Context context;
    private SessionManager sessionManager;

    public LoginInteractor(Context context) {
        this.context = context;
        this.sessionManager = new SessionManager(context);
    }

    @Override
    public void performLogin(String mail, String password, OnLoginFinishedListener listener) {
        // Verificar conexión a internet
        if (!NetworkUtils.isNetworkAvailable(context)) {
            listener.onNetworkError();
            return;
        }

        // The entered email and password are wrapped in a User and sent as the request body.
        User user = new User(mail, password);
        Call<LoginResponse> call = ApiClient.getApiService(context).loginUser(user);

        call.enqueue(new Callback<LoginResponse>(){
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // A 2xx reply with a body gives the user and token when its success flag is set,
                // or the server's message otherwise. A non-2xx reply or a missing body takes the
                // error branch below.
                if (response.isSuccessful() && response.body() != null) {
                    LoginResponse loginResponse = response.body();

                    if (loginResponse.isSuccess()) {
                        User loggedUser = loginResponse.getUser();
                        String token = loginResponse.getToken();

                        listener.onLoginSuccess(loggedUser, token);
                    } else {
                        listener.onLoginError(loginResponse.getMessage());
                    }
                } else {
                    // Manejar diferentes tipos de errores HTTP
                    String errorMessage = "Error en la respuesta del servidor";
                    if (response.errorBody() != null) {
                        try {
                            // The whole error body is read as text. If reading fails, the default
                            // message is kept and the error is logged.
                            errorMessage = response.errorBody().string();
                        } catch (Exception e) {
                            Log.e(TAG, "Error parsing error body", e);
                        }
                    }
                    listener.onLoginError(errorMessage);
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                Log.e(TAG, "Login API call failed", t);
                listener.onLoginError("Error de conexión: " + t.getMessage());
            }
        });
    }

    @Override
    public void saveUserToLocal(User user, String token, boolean rememberMe) {
        // Guardar en SessionManager
        sessionManager.saveUserToLocalDB(
                user.getId(),
                user.getIdAdministrador(),
                user.getNombres(),
                user.getApellidos(),
                user.getMail(),
                user.getPass(),
                user.getTemp(),
                token, // Guardamos el token
                user.getCreatedAt(),
                user.getUpdatedAt()
        );

        // Guardar sesión activa
        sessionManager.createLoginSession(
                user.getMail(),
                user.getId(),
                token,
                user.getNombres(),
                user.getFullName(),
                rememberMe
        );
    }

    @Override
    public void checkStoredCredentials(OnStoredCredentialsListener listener) {
        // With remember-me off, or no stored email, the listener hears onNoCredentialsFound.
        if (sessionManager.isRememberMe()) {
            String email = sessionManager.getUserMail();
            if (!email.isEmpty()) {
                // Solo notificar que hay email guardado
                listener.onCredentialsFound(email, "");
            } else {
                listener.onNoCredentialsFound();
            }
        } else {
            listener.onNoCredentialsFound();
        }
    }
}
