/*
 * Login screen that acts as the view for a LoginPresenter. onCreate lays out the screen edge to
 * edge, binds the widgets, creates the presenter with this activity as both view and context,
 * wires listeners, and then asks the presenter to check for a saved session. A button tap sends
 * trimmed input through validation and login with remember-me on. The presenter answers through
 * the LoginContract.View callbacks below, ending in navigateToMainActivity on success. onDestroy
 * detaches the view so that late network results are dropped.
 */
package com.app.llavedigital.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.app.llavedigital.R;
import com.app.llavedigital.home.HomeActivity;
import com.app.llavedigital.models.User;
import com.google.android.material.snackbar.Snackbar;

public class LoginActivity extends AppCompatActivity implements LoginContract.View {

    private EditText etEmail, etPassword;
    private Button btnLogin;
    private ProgressBar progressBar;
    private LoginPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_login);

        // System bar sizes are applied as padding on the root view, so content is not drawn under
        // the status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        initViews();
        presenter = new LoginPresenter(this, this);
        setupListeners();

        // Verificar sesión guardada
        presenter.checkSavedSession();
    }

    private void initViews() {
        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        btnLogin = findViewById(R.id.btnLogin);
        progressBar = findViewById(R.id.progressBar);

        // Si progressBar es null, usar uno nuevo
        if (progressBar == null) {
            progressBar = new ProgressBar(this);
            progressBar.setIndeterminate(true);
        }
    }

    private void setupListeners() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, including the password, so "  abc  " is sent as "abc".
                String email = etEmail.getText().toString().trim();
                String password = etPassword.getText().toString().trim();

                // Validar antes de enviar
                presenter.validateCredentials(email, password);

                // Realizar login
                presenter.loginUser(email, password, true);
            }
        });

        // Listener adicional para cuando cambia el foco en el campo email
        etEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs only when the email field loses focus; empty text is not flagged here.
                if (!hasFocus) {
                    // Cuando pierde el foco el campo email, validar
                    String email = etEmail.getText().toString().trim();
                    if (!email.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        etEmail.setError("Email inválido");
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching makes the presenter ignore results that arrive after the activity is gone.
        if (presenter != null) {
            presenter.detachView();
        }
    }

    // Implementación de LoginContract.View
    @Override
    public void showProgress() {
        // The inputs are disabled while a request runs, so the form cannot be edited or
        // resubmitted until hideProgress runs.
        progressBar.setVisibility(View.VISIBLE);
        btnLogin.setEnabled(false);
        etEmail.setEnabled(false);
        etPassword.setEnabled(false);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        btnLogin.setEnabled(true);
        etEmail.setEnabled(true);
        etPassword.setEnabled(true);
    }

    @Override
    public void onLoginSuccess(String message, User user, String token) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onLoginError(String message) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onNetworkError() {
        Snackbar.make(findViewById(android.R.id.content),
                        "Sin conexión a internet. Verifica tu conexión.", Snackbar.LENGTH_LONG)
                .show();
    }

    @Override
    public void onValidationError(String field, String message) {
        // Keys "email" and "password" mark and focus one field, "fields" marks both, and any other
        // key falls back to a toast.
        switch (field) {
            case "email":
                etEmail.setError(message);
                etEmail.requestFocus();
                break;
            case "password":
                etPassword.setError(message);
                etPassword.requestFocus();
                break;
            case "fields":
                etEmail.setError(message);
                etPassword.setError(message);
                break;
            default:
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void navigateToMainActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        // Clearing the task means that pressing back on the home screen does not return to login.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
