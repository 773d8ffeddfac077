/*
 * Validates login input, starts the request through LoginInteractor and receives the result itself
 * as the OnLoginFinishedListener. Every entry point and callback returns early when no view is
 * attached, so results that arrive after detachView are dropped. rememberMe is kept from loginUser
 * until onLoginSuccess, where it is passed on when saving the user. On success it saves locally
 * first, then tells the view and asks it to navigate.
 */
package com.app.llavedigital.login;

import android.content.Context;
import android.util.Patterns;

import com.app.llavedigital.models.User;

public class LoginPresenter implements LoginContract.Presenter, LoginContract.Interactor.OnLoginFinishedListener {

    private LoginContract.View view;
    private LoginContract.Interactor interactor;
    /**
     * Kept in step with view; isViewAttached requires both the flag and a non-null view.
     */
    private boolean isViewAttached = false;
    private boolean rememberMe;

    public LoginPresenter(LoginContract.View view, Context context) {
        this.view = view;
        this.interactor = new LoginInteractor(context);
        this.isViewAttached = true;
    }

    @Override
    public void attachView(LoginContract.View view) {
        this.view = view;
        this.isViewAttached = true;
    }

    @Override
    public void detachView() {
        this.view = null;
        this.isViewAttached = false;
    }

    @Override
    public boolean isViewAttached() {
        return isViewAttached && view != null;
    }

    @Override
    public void loginUser(String email, String password, boolean rememberMe) {
        if (!isViewAttached()) return;

        // Progress is shown before validation, so each failing check below must hide it again
        // before returning.
        view.showProgress();

        // Validaciones básicas
        if (email.isEmpty() || password.isEmpty()) {
            view.hideProgress();
            view.onValidationError("fields", "Todos los campos son obligatorios");
            return;
        }

        // Validar email
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            view.hideProgress();
            view.onValidationError("email", "Email inválido");
            return;
        }

        // Realizar login
        this.rememberMe = rememberMe;
        interactor.performLogin(email, password, this);
    }

    @Override
    public void validateCredentials(String email, String password) {
        if (!isViewAttached()) return;

        // Validaciones individuales por campo
        if (email.isEmpty()) {
            view.onValidationError("email", "Email es requerido");
            return;
        }

        if (password.isEmpty()) {
            view.onValidationError("password", "Contraseña es requerida");
            return;
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            view.onValidationError("email", "Formato de email inválido");
            return;
        }
    }

    @Override
    public void checkSavedSession() {
        if (!isViewAttached()) return;

        interactor.checkStoredCredentials(new LoginContract.Interactor.OnStoredCredentialsListener() {
            @Override
            public void onCredentialsFound(String email, String password) {
                if (isViewAttached()) {
                }
            }

            @Override
            public void onNoCredentialsFound() {
                // No hay sesión guardada, mostrar login normal
            }
        });
    }

    @Override
    public void onLoginSuccess(User user, String token) {
        // If the view was detached, the return comes before saveUserToLocal, so the user and
        // session are not saved either.
        if (!isViewAttached()) return;

        // The user is saved with the rememberMe value passed to loginUser.
        view.hideProgress();

        // Guardar en local
        interactor.saveUserToLocal(user, token, rememberMe);

        view.onLoginSuccess("Login exitoso",user,token);

        // Navegar a MainActivity
        view.navigateToMainActivity();
    }

    @Override
    public void onLoginError(String error) {
        if (!isViewAttached()) return;

        view.hideProgress();
        // The server or transport text gets a prefix; for example, "timeout" becomes "Error de
        // login: timeout".
        view.onLoginError("Error de login: " + error);
    }

    @Override
    public void onNetworkError() {
        if (!isViewAttached()) return;

        view.hideProgress();
        view.onNetworkError();
    }

    @Override
    public void logout() {
    }
}
