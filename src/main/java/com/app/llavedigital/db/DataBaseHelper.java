/*
 * Defines the single SQLite table that stores openers and lets SQLiteOpenHelper create it the
 * first time the database is opened. The public column constants are the names that
 * DatabaseManager and SessionManager use to build queries and read cursors, so renaming one here
 * changes every query that uses it.
 */
package com.app.llavedigital.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "llave_digital.db";
    /**
     * Raising this number makes the framework call onUpgrade on the next open, which drops and
     * recreates the table.
     */
    private static final int DATABASE_VERSION = 1;
    public static final String TABLE_OPENERS = "openers";

    // Columnas tabla openers
    public static final String COLUMN_ID = "id";
    /**
     * In the schema, id is the primary key and mail is UNIQUE, so each table holds at most one row
     * per mail. DatabaseManager keys its updates and deletes on mail.
     */
    public static final String COLUMN_ID_ADMINISTRADOR = "id_administrador";

    public static final String COLUMN_NOMBRES = "nombres";
    public static final String COLUMN_APELLIDOS = "apellidos";
    public static final String COLUMN_MAIL = "mail";
    public static final String COLUMN_PASS = "pass";
    public static final String COLUMN_TEMP = "temp";
    public static final String COLUMN_TOKEN = "token";


    public static final String COLUMN_CREATED_AT = "created_at";
    public static final String COLUMN_UPDATED_AT = "updated_at";


    // SQL para crear tabla openers
    private static final String CREATE_TABLE_OPENERS =
            "CREATE TABLE " + TABLE_OPENERS + " (" +
                    COLUMN_ID + " TEXT PRIMARY KEY," +
                    COLUMN_ID_ADMINISTRADOR + " TEXT," +
                    COLUMN_NOMBRES + " TEXT," +
                    COLUMN_APELLIDOS + " TEXT," +
                    COLUMN_MAIL + " TEXT UNIQUE," +
                    COLUMN_PASS + " TEXT," +
                    COLUMN_TEMP + " TEXT DEFAULT ''," +
                    COLUMN_TOKEN + " TEXT," +
                    COLUMN_CREATED_AT + " TEXT," +
                    COLUMN_UPDATED_AT + " TEXT" +
                    ");";

    public DataBaseHelper(Context context) {
        // A null cursor factory means queries return the framework's default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_OPENERS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table throws away every stored row before onCreate rebuilds an empty
        // schema. That includes the token that SessionManager.isLoggedIn needs.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_OPENERS);
        onCreate(db);
    }
}
