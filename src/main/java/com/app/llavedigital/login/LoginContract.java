/*
 * Declares the login screen's MVP roles. The view shows progress and results, the interactor does
 * the network login, local saving and stored-credential lookup through callback listeners, and the
 * presenter validates input and passes results between the two.
 */
package com.app.llavedigital.login;

import com.app.llavedigital.models.User;

public interface LoginContract {

    // Vista (Activity)
    interface View {
        void showProgress();
        void hideProgress();
        void onLoginSuccess(String message, User user, String token);
        void onLoginError(String error);
        void onNetworkError();
        void onValidationError(String field, String error);
        void navigateToMainActivity();
    }

    // Interactor
    interface Interactor {
        /**
         * LoginInteractor calls exactly one of these for each performLogin call; onNetworkError is
         * used only when the device is offline before the request.
         */
        interface OnLoginFinishedListener {
            void onLoginSuccess(User user, String token);
            void onLoginError(String error);
            void onNetworkError();
        }

        void performLogin(String email, String password, OnLoginFinishedListener listener);
        /**
         * The token is stored with the user record and with the session.
         */
        void saveUserToLocal(User user, String token, boolean rememberMe);

        // Interfaz para credenciales guardadas
        interface OnStoredCredentialsListener {
            /**
             * LoginInteractor always passes an empty password here; only the email is stored for
             * reuse.
             */
            void onCredentialsFound(String email, String password);
            void onNoCredentialsFound();
        }

        void checkStoredCredentials(OnStoredCredentialsListener listener);
    }

    // Presenter
    interface Presenter {
        void attachView(View view);
        void detachView();
        boolean isViewAttached();
        void loginUser(String email, String password, boolean rememberMe);
        void validateCredentials(String email, String password);
        void checkSavedSession();
        void logout();
    }
}
