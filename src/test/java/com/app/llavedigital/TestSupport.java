/*
 * Shared helpers for the Robolectric tests. They start ServidorStub on the port of
 * R.string.base_url, fill LoginActivity's fields and tap its button, and wait for asynchronous
 * results by idling the main looper. They also read either the next started activity or every
 * visible text on a screen. login() builds on typeLogin and waitUntil, so tests call startServer
 * first to give the login a server to reach.
 */
package com.app.llavedigital;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.llavedigital.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URI;
import java.util.function.BooleanSupplier;

import stubs.ServidorStub;

/** Shared steps of the app's tests. */
final class TestSupport {

    /** A user of stubs/servidor.json. */
    static final String MAIL = "ana@llavedigital.mx";
    static final String PASS = "chapa2026";

    private TestSupport() {
    }

    /** The server replacement, on the port that R.string.base_url names. */
    static ServidorStub startServer() throws IOException {
        String baseUrl = RuntimeEnvironment.getApplication().getString(R.string.base_url);
        return new ServidorStub(URI.create(baseUrl).getPort(), "stubs/servidor.json");
    }

    /** Runs the main looper until the condition holds, for up to 10 s of real time. */
    static void waitUntil(BooleanSupplier condition) {
        // The deadline uses wall-clock time because replies come from real threads; idle() alone
        // runs only the tasks already due on the main looper.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep lets those threads progress between idles, so the loop does not
                // spin.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens LoginActivity, types mail and pass and taps btnLogin. */
    static LoginActivity typeLogin(String mail, String pass) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etEmail)).setText(mail);
        ((EditText) login.findViewById(R.id.etPassword)).setText(pass);
        // The click runs at once, but what it starts may finish later, which is why callers wait
        // afterwards.
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** Signs in as MAIL through the Login screen and waits for it to open the next screen. */
    static Intent login() {
        LoginActivity login = typeLogin(MAIL, PASS);
        // peek leaves the intent queued, so the get below can take it and return it.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /**
     * Takes, and removes, the next intent the activity started, so a second call sees the one
     * after it. Gives null when the activity started none.
     */
    static String startedClass(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The visible texts on the activity's window, one per line; an empty field by its [hint]. */
    static String screenText(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden view hides its whole subtree, so the walk stops here.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText and Button extend TextView, so their texts and hints are collected too. An
        // empty view with no hint adds nothing.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                texts.append(text.getText()).append('\n');
            } else if (text.getHint() != null) {
                texts.append('[').append(text.getHint()).append("]\n");
            }
        } else if (view instanceof ViewGroup) {
            // Children are visited in child order, so the lines follow the order the views hold in
            // the tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
