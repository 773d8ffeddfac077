/*
 * Exercises sign-in end to end under Robolectric: each test gets a fresh ServidorStub from
 * TestSupport, drives LoginActivity, LoginPresenter, PortadaActivity or HomeActivity, and then
 * checks three things. These are what SessionManager holds, how many user rows DatabaseManager
 * finds for the mail, and which activity was started next. Replies are awaited with
 * TestSupport.waitUntil, which polls while idling the main looper, rather than checked straight
 * after the tap.
 */
package com.app.llavedigital;

import static com.app.llavedigital.TestSupport.MAIL;
import static com.app.llavedigital.TestSupport.PASS;
import static com.app.llavedigital.TestSupport.startedClass;
import static com.app.llavedigital.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.app.llavedigital.db.DataBaseHelper;
import com.app.llavedigital.db.DatabaseManager;
import com.app.llavedigital.db.SessionManager;
import com.app.llavedigital.home.HomeActivity;
import com.app.llavedigital.login.LoginActivity;
import com.app.llavedigital.login.LoginContract;
import com.app.llavedigital.login.LoginPresenter;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubs.ServidorStub;

/** Login, saved session, Home's user data and logout, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

    /**
     * Recreated for every test by startServer, so its loginRequests count starts at zero and the
     * no-request tests can rely on it.
     */
    private ServidorStub servidor;
    /**
     * The Robolectric application; the SessionManager and DatabaseManager objects built from it in
     * a test read the same stored session and user rows the app wrote during that test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        servidor = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        // stop(0) closes the server at once, freeing the port before the next test binds it again.
        servidor.stop();
    }

    /**
     * Counts the rows getUserByMail returns for a mail: 1 after a good login, 0 after a refused
     * login or a logout. It closes the cursor and then the database, so each call leaves nothing
     * open.
     */
    private int storedOpeners(String mail) {
        DatabaseManager db = new DatabaseManager(context);
        db.open();
        Cursor cursor = db.getUserByMail(mail);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    @Test
    public void goodLoginStoresTheUserAndTheSessionAndOpensHome() {
        // Runs the whole login through the screen with the right password and returns the Intent
        // LoginActivity started next.
        Intent next = TestSupport.login();

        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The user object from the login reply must have been stored exactly once.
        assertEquals(1, storedOpeners(MAIL));
        SessionManager session = new SessionManager(context);
        assertTrue(session.isLoggedIn());
        // The full name comes from the server's user record, so the expected text must match
        // stubs/servidor.json.
        assertEquals("Ana López", session.getUserFullName());
        // ServidorStub makes a random token for every login, so only non-emptiness can be checked.
        assertFalse(session.getUserToken().isEmpty());
        Cursor user = session.getLoggedUserData();
        assertTrue(user.moveToFirst());
        // COLUMN_NOMBRES holds only the given names, not the full name checked above.
        assertEquals("Ana", user.getString(user.getColumnIndexOrThrow(DataBaseHelper.COLUMN_NOMBRES)));
        user.close();
    }

    @Test
    public void loginWithoutRememberMeIsNotRemembered() {
        // Calls the presenter directly with a mocked view and skips LoginActivity, so
        // remember-me=false reaches the session without a checkbox.
        new LoginPresenter(mock(LoginContract.View.class), context).loginUser(MAIL, PASS, false);

        // isLoggedIn turning true marks that the login reply was handled, so the remember-me flag
        // is read only after that.
        waitUntil(() -> new SessionManager(context).isLoggedIn());
        assertFalse(new SessionManager(context).isRememberMe());
    }

    @Test
    public void refusedLoginShowsTheServerMessageAndSavesNoSession() {
        // With a wrong password ServidorStub answers status 0 with its message, and the screen
        // shows that message after the "Error de login: " prefix.
        LoginActivity login = TestSupport.typeLogin(MAIL, "otra");

        waitUntil(() -> TestSupport.screenText(login).contains("Error de login: Correo o contraseña incorrectos"));
        assertFalse(new SessionManager(context).isLoggedIn());
        // A refused login must not store the user row either.
        assertEquals(0, storedOpeners(MAIL));
    }

    @Test
    public void emptyFieldIsFlaggedAndSendsNoRequest() {
        // An empty mail fails the form check before any call is made.
        LoginActivity login = TestSupport.typeLogin("", PASS);

        assertEquals("Todos los campos son obligatorios", ((EditText) login.findViewById(R.id.etEmail)).getError());
        // No waitUntil is needed, because the error is already set when the click returns. The
        // zero count shows that no request reached the server.
        assertEquals(0, servidor.loginRequests());
    }

    @Test
    public void withoutNetworkTheNetworkMessageShows() {
        // Clearing the shadow's active network makes the app see no connection. The check runs
        // before any request, so the server's count stays at 0.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        LoginActivity login = TestSupport.typeLogin(MAIL, PASS);

        waitUntil(() -> TestSupport.screenText(login).contains("Sin conexión a internet"));
        assertEquals(0, servidor.loginRequests());
    }

    @Test
    public void savedSessionTakesTheStartToHome() {
        // Only the saved session matters here, so the returned intent is ignored.
        TestSupport.login();

        PortadaActivity portada = Robolectric.buildActivity(PortadaActivity.class).setup().get();
        // Advances the main looper by 2 s of virtual time, so a splash step delayed up to that
        // long runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(HomeActivity.class.getName(), startedClass(portada));
    }

    @Test
    public void homeShowsTheSignedInUsersNameAndMail() {
        // HomeActivity is built with the very intent that login produced, so any extras it carries
        // are present.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, TestSupport.login()).setup().get();

        // HomeActivity prefixes the name with the emoji, so the expected text includes it.
        assertEquals("👤 Ana López", ((TextView) home.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals(MAIL, ((TextView) home.findViewById(R.id.tvUserEmail)).getText().toString());
    }

    @Test
    public void logoutClearsSessionAndDatabaseAndOpensLogin() {
        // Logout is a two-step action: selecting the bottom-navigation item opens a confirmation
        // dialog, and its positive button does the work.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, TestSupport.login()).setup().get();

        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the dialog's click, which includes starting LoginActivity,
        // before the checks read its effects.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new SessionManager(context).isLoggedIn());
        assertEquals(0, storedOpeners(MAIL));
        // Both the session and the user row must be gone, and the next screen must be Login.
        assertEquals(LoginActivity.class.getName(), startedClass(home));
    }
}
