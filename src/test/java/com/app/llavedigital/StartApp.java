/*
 * A manual runner rather than a check: it asserts nothing and prints each screen it reaches. It
 * launches the splash and opens whatever activity the splash started. Only if that activity is
 * LoginActivity and a mail property is set does it type the credentials. It then either opens the
 * screen the login starts or prints the login screen's texts.
 */
package com.app.llavedigital;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.app.llavedigital.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The app's start under Robolectric (README: mvn -q test -Dtest=StartApp): launches
 * PortadaActivity, lets the splash run, and prints the screen it lands on with its texts. Given
 * -Dmail and -Dpass, it signs in there against the server at R.string.base_url and prints the
 * screen that follows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity portada = Robolectric.buildActivity(PortadaActivity.class).setup().get();
        // Lets up to 2 s of the splash's delayed work run in virtual time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        if (open(shadowOf(portada).getNextStartedActivity()) instanceof LoginActivity
                && System.getProperty("mail") != null) {
            Activity login = TestSupport.typeLogin(System.getProperty("mail"), System.getProperty("pass", ""));
            // Waits for either a started activity or any screen text containing "Error". peek
            // leaves the intent queued for the get below.
            TestSupport.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null
                    || TestSupport.screenText(login).contains("Error"));
            Intent next = shadowOf(login).getNextStartedActivity();
            if (next != null) {
                open(next);
            } else {
                // No screen was started, so the login screen's texts, including its error, are
                // printed instead.
                System.out.print(TestSupport.screenText(login));
            }
        }
    }

    /**
     * Builds the Activity class the intent names, passing the intent so its extras reach the
     * activity. It idles the looper so posted work settles, then prints the simple class name and
     * every visible text.
     */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Activity screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Pantalla: " + screen.getClass().getSimpleName());
        System.out.print(TestSupport.screenText(screen));
        return screen;
    }
}
