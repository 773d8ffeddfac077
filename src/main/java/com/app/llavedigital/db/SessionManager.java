/*
 * Keeps the logged-in user in two stores. One is a private SharedPreferences file holding the
 * login flag, mail, id, token, names and remember-me. The other is the openers table, reached
 * through DatabaseManager. Profile reads come from preferences only, while the token falls back to
 * SQLite when preferences lack it. isLoggedIn requires both a true flag and a non-empty token in
 * the table, and logoutUser empties both stores. Each database step opens and closes its own
 * DatabaseManager, so no connection outlives a method.
 */
package com.app.llavedigital.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

public class SessionManager {

    private static final String PREF_NAME = "LlaveDigitalSession";
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    private static final String KEY_USER_MAIL = "userMail";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_USER_TOKEN = "userToken";
    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_USER_FULLNAME = "userFullName";
    private static final String KEY_REMEMBER_ME = "rememberMe";

    private Context context;
    private SharedPreferences sharedPreferences;
    /**
     * This one editor is shared by every method. Each group of puts ends with apply, which updates
     * the in-memory values at once and writes to disk asynchronously.
     */
    private SharedPreferences.Editor editor;

    public SessionManager(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * Guarda datos de sesión
     */
    public void createLoginSession(String mail, String userId, String token, String userName, String fullName, boolean rememberMe) {
        // Only the preference side is written here, so isLoggedIn also needs a row with a
        // non-empty token from saveUserToLocalDB.
        editor.putBoolean(KEY_IS_LOGGED_IN, true);
        editor.putString(KEY_USER_MAIL, mail);
        editor.putString(KEY_USER_ID, userId);
        editor.putString(KEY_USER_TOKEN, token);
        editor.putString(KEY_USER_NAME, userName);
        editor.putString(KEY_USER_FULLNAME, fullName);
        editor.putBoolean(KEY_REMEMBER_ME, rememberMe);
        editor.apply();
    }

    /**
     * Guarda usuario en SQLite
     */
    public void saveUserToLocalDB(String id, String idAdministrador,
                                  String nombres, String apellidos,
                                  String mail, String pass, String temp,
                                  String token, String createdAt, String updatedAt) {
        DatabaseManager dbManager = new DatabaseManager(context);
        dbManager.open();

        // Eliminamos el usuario previo con ese mail para reemplazarlo con los nuevos datos
        dbManager.deleteUser(mail);

        // Insertamos el usuario con todos los datos
        dbManager.insertOpener(
                id, idAdministrador, nombres, apellidos,
                mail, pass, temp, token, createdAt, updatedAt
        );

        dbManager.close();
    }

    public boolean isLoggedIn() {
        // Example: after logoutUser the flag is false, so the result is false. If the flag is true
        // but onUpgrade dropped the table, userInDB is false and so is the result.
        boolean sessionActive = sharedPreferences.getBoolean(KEY_IS_LOGGED_IN, false);

        DatabaseManager dbManager = new DatabaseManager(context);
        dbManager.open();
        boolean userInDB = dbManager.isUserLoggedIn();
        dbManager.close();

        return sessionActive && userInDB;
    }

    public Cursor getLoggedUserData() {
        String userMail = getUserMail();
        // Returns null rather than an empty cursor when no mail is stored, so callers must check
        // for null.
        if (userMail.isEmpty()) {
            return null;
        }

        DatabaseManager dbManager = new DatabaseManager(context);
        dbManager.open();
        Cursor cursor = dbManager.getUserByMail(userMail);
        // getCount fills the cursor's window, so its rows stay readable once the database closes.
        cursor.getCount();
        dbManager.close();

        // The caller owns the cursor and must close it.
        return cursor;
    }

    public String getUserMail() {
        return sharedPreferences.getString(KEY_USER_MAIL, "");
    }

    public String getUserId() {
        return sharedPreferences.getString(KEY_USER_ID, "");
    }

    public String getUserToken() {
        String token = sharedPreferences.getString(KEY_USER_TOKEN, "");

        // Si no hay token guardado, intentar obtenerlo desde SQLite
        if (token.isEmpty()) {
            DatabaseManager dbManager = new DatabaseManager(context);
            dbManager.open();
            token = dbManager.getSavedToken();
            dbManager.close();

            // Si encuentra el token en SQLite, guardarlo en shared preferences
            if (!token.isEmpty()) {
                // Caching the recovered token lets later calls return it without opening the
                // database.
                editor.putString(KEY_USER_TOKEN, token);
                editor.apply();
            }
        }

        return token;
    }

    public String getUserName() {
        return sharedPreferences.getString(KEY_USER_NAME, "");
    }

    public String getUserFullName() {
        return sharedPreferences.getString(KEY_USER_FULLNAME, "");
    }

    public boolean isRememberMe() {
        return sharedPreferences.getBoolean(KEY_REMEMBER_ME, false);
    }

    public void updateToken(String newToken) {
        // Actualizar en Shared Preferences
        editor.putString(KEY_USER_TOKEN, newToken);
        // Preferences are always updated. SQLite changes only when a mail is stored, and only the
        // row with that mail.
        editor.apply();

        // Actualizar en SQLite
        String userMail = getUserMail();
        if (!userMail.isEmpty()) {
            DatabaseManager dbManager = new DatabaseManager(context);
            dbManager.open();
            dbManager.updateToken(userMail, newToken);
            dbManager.close();
        }
    }

    /**
     * Cierra la sesión del usuario
     */
    public void logoutUser() {
        // clear removes every key, including rememberMe, so isRememberMe returns false and
        // getUserMail returns empty afterwards.
        editor.clear();
        editor.apply();

        DatabaseManager dbManager = new DatabaseManager(context);
        dbManager.open();
        // Deletes every stored opener, not only the current user's row.
        dbManager.deleteAllUsers();
        dbManager.close();
    }

    /**
     * Valida credenciales contra la base de datos local
     */
    public boolean checkCredentials(String mail, String pass) {
        DatabaseManager dbManager = new DatabaseManager(context);
        dbManager.open();
        // Opens and closes a connection just for this check and writes nothing to either store.
        boolean isValid = dbManager.checkLogin(mail, pass);
        dbManager.close();

        return isValid;
    }

    /**
     * Carga los datos del usuario desde SQLite después de un login exitoso
     * y actualiza las SharedPreferences con esos datos
     */
    public void loadUserDataAfterLogin(String mail) {
        DatabaseManager dbManager = new DatabaseManager(context);
        dbManager.open();
        Cursor cursor = dbManager.getUserByMail(mail);

        // When no row has this mail, preferences are left untouched and any earlier session data
        // stays as it was.
        if (cursor != null && cursor.moveToFirst()) {
            String id = cursor.getString(cursor.getColumnIndexOrThrow(DataBaseHelper.COLUMN_ID));
            String nombres = cursor.getString(cursor.getColumnIndexOrThrow(DataBaseHelper.COLUMN_NOMBRES));
            String apellidos = cursor.getString(cursor.getColumnIndexOrThrow(DataBaseHelper.COLUMN_APELLIDOS));
            String token = cursor.getString(cursor.getColumnIndexOrThrow(DataBaseHelper.COLUMN_TOKEN));
            // Java turns a null part into the text "null": nombres "A" with apellidos null gives
            // "A null". Two empty parts give " ", which is not empty.
            String fullName = nombres + " " + apellidos;

            // Actualizar SharedPreferences con los datos correctos desde SQLite
            editor.putBoolean(KEY_IS_LOGGED_IN, true);
            editor.putString(KEY_USER_MAIL, mail);
            editor.putString(KEY_USER_ID, id);
            editor.putString(KEY_USER_TOKEN, token);
            editor.putString(KEY_USER_NAME, nombres);
            editor.putString(KEY_USER_FULLNAME, fullName);
            editor.apply();
        }

        if (cursor != null) {
            cursor.close();
        }

        dbManager.close();
    }
}
