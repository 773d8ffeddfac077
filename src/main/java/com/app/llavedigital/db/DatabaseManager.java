/*
 * Reads and writes the openers table: inserts, lookups by mail or id, updates and deletes keyed by
 * mail, and checks for a stored token. Every method uses the database field, so open must run
 * before any other call and close must run after the last one. SessionManager makes a fresh
 * instance for each operation. Methods that return a Cursor pass ownership to the caller, who must
 * close it. The boolean, count and token helpers close their own cursors before returning.
 */
package com.app.llavedigital.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseManager {

    private DataBaseHelper dbHelper;
    /**
     * Stays null until open is called, and every query method dereferences it.
     */
    private SQLiteDatabase database;

    public DatabaseManager(Context context) {
        dbHelper = new DataBaseHelper(context);
    }

    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        // Closes the database that open obtained, through the helper.
        // SessionManager.getLoggedUserData fills its cursor before calling this.
        dbHelper.close();
    }

    public long insertOpener(String id, String idAdministrador,
                             String nombres, String apellidos,
                             String mail, String pass, String temp,
                             String token, String createdAt, String updatedAt) {
        ContentValues values = new ContentValues();
        values.put(DataBaseHelper.COLUMN_ID, id);
        values.put(DataBaseHelper.COLUMN_ID_ADMINISTRADOR, idAdministrador);
        values.put(DataBaseHelper.COLUMN_NOMBRES, nombres);
        values.put(DataBaseHelper.COLUMN_APELLIDOS, apellidos);
        values.put(DataBaseHelper.COLUMN_MAIL, mail);
        values.put(DataBaseHelper.COLUMN_PASS, pass);
        values.put(DataBaseHelper.COLUMN_TEMP, temp);
        values.put(DataBaseHelper.COLUMN_TOKEN, token);
        values.put(DataBaseHelper.COLUMN_CREATED_AT, createdAt);
        values.put(DataBaseHelper.COLUMN_UPDATED_AT, updatedAt);

        // SQLiteDatabase.insert returns the new rowid, or -1 when the row is rejected. That
        // happens, for example, when the id or mail is already present, because of the PRIMARY KEY
        // and UNIQUE constraints.
        return database.insert(DataBaseHelper.TABLE_OPENERS, null, values);
    }

    public boolean checkLogin(String mail, String pass) {
        String[] columns = { DataBaseHelper.COLUMN_ID };
        // Both values are bound as arguments, and the result is true only when one row has exactly
        // this mail and this pass.
        String selection = DataBaseHelper.COLUMN_MAIL + " = ? AND " +
                DataBaseHelper.COLUMN_PASS + " = ?";
        String[] selectionArgs = { mail, pass };

        Cursor cursor = database.query(
                DataBaseHelper.TABLE_OPENERS,
                columns,
                selection,
                selectionArgs,
                null, null, null
        );

        // Because mail is UNIQUE, the count is either 0 or 1.
        boolean isValid = cursor.getCount() > 0;
        cursor.close();
        return isValid;
    }

    public Cursor getUserByMail(String mail) {
        // Null columns select every column. At most one row can match, and the caller must close
        // the cursor.
        String[] columns = null;
        String selection = DataBaseHelper.COLUMN_MAIL + " = ?";
        String[] selectionArgs = { mail };

        return database.query(
                DataBaseHelper.TABLE_OPENERS,
                columns,
                selection,
                selectionArgs,
                null, null, null
        );
    }

    /**
     * Obtiene un usuario por ID
     */
    public Cursor getUserById(String id) {
        String[] columns = null;
        // id is the primary key, so the cursor holds zero or one row.
        String selection = DataBaseHelper.COLUMN_ID + " = ?";
        String[] selectionArgs = { id };

        return database.query(
                DataBaseHelper.TABLE_OPENERS,
                columns,
                selection,
                selectionArgs,
                null, null, null
        );
    }

    /**
     * Returns the number of rows changed: 0 when no row has this mail, otherwise 1.
     */
    public int updateToken(String mail, String token) {
        ContentValues values = new ContentValues();
        values.put(DataBaseHelper.COLUMN_TOKEN, token);

        String whereClause = DataBaseHelper.COLUMN_MAIL + " = ?";
        String[] whereArgs = { mail };

        return database.update(
                DataBaseHelper.TABLE_OPENERS,
                values,
                whereClause,
                whereArgs
        );
    }

    /**
     * Only these five columns are rewritten. id, id_administrador, token and created_at keep their
     * stored values.
     */
    public int updateUser(String mail, String nombres, String apellidos,
                          String pass, String temp, String updatedAt) {
        ContentValues values = new ContentValues();
        values.put(DataBaseHelper.COLUMN_NOMBRES, nombres);
        values.put(DataBaseHelper.COLUMN_APELLIDOS, apellidos);
        values.put(DataBaseHelper.COLUMN_PASS, pass);
        values.put(DataBaseHelper.COLUMN_TEMP, temp);
        values.put(DataBaseHelper.COLUMN_UPDATED_AT, updatedAt);

        String whereClause = DataBaseHelper.COLUMN_MAIL + " = ?";
        String[] whereArgs = { mail };

        return database.update(
                DataBaseHelper.TABLE_OPENERS,
                values,
                whereClause,
                whereArgs
        );
    }

    /**
     * Returns 1 when a row with this mail existed and 0 otherwise.
     */
    public int deleteUser(String mail) {
        String whereClause = DataBaseHelper.COLUMN_MAIL + " = ?";
        String[] whereArgs = { mail };

        return database.delete(
                DataBaseHelper.TABLE_OPENERS,
                whereClause,
                whereArgs
        );
    }

    public void deleteAllUsers() {
        // A null where clause deletes every row, not just one user's. logoutUser relies on this.
        database.delete(DataBaseHelper.TABLE_OPENERS, null, null);
    }

    public boolean isUserLoggedIn() {
        // A row counts only when its token is neither NULL nor the empty string. A user saved with
        // no token therefore leaves this false.
        Cursor cursor = database.rawQuery(
                "SELECT COUNT(*) FROM " + DataBaseHelper.TABLE_OPENERS + " WHERE " +
                        DataBaseHelper.COLUMN_TOKEN + " IS NOT NULL AND " +
                        DataBaseHelper.COLUMN_TOKEN + " != ''",
                null
        );

        // COUNT(*) always produces one row, so the moveToFirst check mainly guards the getInt
        // read.
        boolean isLoggedIn = cursor.moveToFirst() && cursor.getInt(0) > 0;
        cursor.close();
        return isLoggedIn;
    }

    /**
     * Obtiene un token guardado (para usuario logueado)
     */
    public String getSavedToken() {
        // This empty value is what the method returns when no row qualifies, so callers test
        // isEmpty rather than null.
        String token = "";

        // Only rows with a non-empty token qualify, and LIMIT 1 returns the first one SQLite
        // yields.
        Cursor cursor = database.rawQuery(
                "SELECT " + DataBaseHelper.COLUMN_TOKEN + " FROM " + DataBaseHelper.TABLE_OPENERS +
                        " WHERE " + DataBaseHelper.COLUMN_TOKEN + " IS NOT NULL AND " +
                        DataBaseHelper.COLUMN_TOKEN + " != '' LIMIT 1",
                null
        );

        if (cursor.moveToFirst()) {
            token = cursor.getString(0);
        }
        cursor.close();

        return token;
    }


    public Cursor getAllOpeners() {
        // Returns all rows with all columns, and the caller must close the cursor.
        return database.query(DataBaseHelper.TABLE_OPENERS, null, null, null, null, null, null);
    }

    public int getOpenersCount() {
        // COUNT(*) always yields a single row, so count is set whenever the query succeeds.
        String countQuery = "SELECT COUNT(*) FROM " + DataBaseHelper.TABLE_OPENERS;
        Cursor cursor = database.rawQuery(countQuery, null);
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }
}
