/*
 * Stores one row per application in a single SQLite table: package path, display name, a number,
 * an active flag and a color. Each read rebuilds Application objects by parsing cursor strings
 * into ints in column order id, path, name, appNo, active, color, so the constructor and setter
 * mappings must keep that order. Lookups return one record by id, name or path, or lists of all
 * rows or only active ones; writes insert, update by id, update only the color, or delete. Every
 * method asks the helper for the writable database, which reopens it after closedb, deleteApp or
 * deleteAllApps have closed it.
 */
package lite.lighting.edge.edgelightinglite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "newapps";

    // Applications table name
    private static final String TABLE_APPLICATIONS = "newtable";

    // Applications Table Columns names
    private static final String KEY_ID = "id";
    /**
     * The path is stored in the column named name and the display name in phone_number, so SQL
     * here must use these constants rather than the literal column text.
     */
    private static final String KEY_PATH = "name";
    private static final String KEY_NAME = "phone_number";
    private static final String KEY_APPNO = "appNo";
    private static final String KEY_ACTIVE = "active";
    private static final String KEY_COLOR = "color";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is AUTOINCREMENT, so each inserted row gets a new id and addApp never writes the
        // Application's own id; the other columns carry no NOT NULL constraint.
        String CREATE_APPLICATIONS_TABLE = "CREATE TABLE " + TABLE_APPLICATIONS + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_PATH + " TEXT,"
                + KEY_NAME + " TEXT," + KEY_APPNO + " INTEGER," + KEY_ACTIVE + " INTEGER," + KEY_COLOR + " INTEGER" +")";
        Log.d("DATABASE","onCreate called");
        db.execSQL(CREATE_APPLICATIONS_TABLE);

    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APPLICATIONS);

        // Create tables again
        onCreate(db);
    }

    /**
     * Writes only the color column of the row with this id; an id that is not stored changes
     * nothing.
     */
    void updateColor(int id, int color){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(KEY_COLOR,color);
        db.update(TABLE_APPLICATIONS,cv,KEY_ID + " = ? ",new String[]{String.valueOf(id)});
    }

    // Adding new app
    void addApp(Application app) {
        SQLiteDatabase db = this.getWritableDatabase();

        // The id is left out so SQLite assigns one; an Application built without a color stores 0,
        // which ApplicationAdapter2 shows as its default tint.
        ContentValues values = new ContentValues();
        values.put(KEY_PATH, app.get_path());
        values.put(KEY_NAME, app.get_name());
        values.put(KEY_APPNO,app.get_appNo());
        values.put(KEY_ACTIVE,app.get_active());
        values.put(KEY_COLOR,app.get_color());

        // Inserting Row
        db.insert(TABLE_APPLICATIONS, null, values);
    }

    // close db
    void closedb() {
        // Closes the connection that getWritableDatabase hands out; a later call to any method
        // here opens it again.
        SQLiteDatabase db = this.getWritableDatabase();
        db.close();
    }

    // Getting single app
    Application getApplication(int id) {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.query(TABLE_APPLICATIONS, new String[] { KEY_ID,
                        KEY_PATH, KEY_NAME,KEY_APPNO,KEY_ACTIVE,KEY_COLOR}, KEY_ID + "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        // If no row matches, moveToFirst returns false and the reads below throw, which
        // ApplicationAdapter catches for getAppByPath; the finally still closes the cursor.
        if (cursor != null)
            cursor.moveToFirst();

        Application app;
        try {
            // Each column is read as a string and parsed, so a NULL in appNo, active or color
            // makes Integer.parseInt throw NumberFormatException.
            app = new Application(Integer.parseInt(cursor.getString(0)),
                    cursor.getString(1), cursor.getString(2),Integer.parseInt(cursor.getString(3)),Integer.parseInt(cursor.getString(4)),Integer.parseInt(cursor.getString(5)));
        } finally {
            cursor.close();
        }
        // return app
        return app;
    }

    // Getting single app
    Application getAppByName(String name) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Matches on the phone_number column, which holds the display name; with duplicate names
        // the first row the cursor returns is used.
        Cursor cursor = db.query(TABLE_APPLICATIONS, new String[] { KEY_ID,
                        KEY_PATH, KEY_NAME,KEY_APPNO,KEY_ACTIVE,KEY_COLOR}, KEY_NAME + "=?",
                new String[] { String.valueOf(name) }, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        Application app;
        try {
            app = new Application(Integer.parseInt(cursor.getString(0)),
                    cursor.getString(1), cursor.getString(2),Integer.parseInt(cursor.getString(3)),Integer.parseInt(cursor.getString(4)),Integer.parseInt(cursor.getString(5)));
        } finally {
            cursor.close();
        }
        // return app
        return app;
    }

    // Getting single app
    Application getAppByPath(String path) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Matches on the name column, which holds the package path; ApplicationAdapter calls this
        // on every row bind and every checkbox click.
        Cursor cursor = db.query(TABLE_APPLICATIONS, new String[] { KEY_ID,
                        KEY_PATH, KEY_NAME,KEY_APPNO,KEY_ACTIVE,KEY_COLOR}, KEY_PATH + "=?",
                new String[] { String.valueOf(path) }, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        Application app;
        try {
            app = new Application(Integer.parseInt(cursor.getString(0)),
                    cursor.getString(1), cursor.getString(2),Integer.parseInt(cursor.getString(3)),Integer.parseInt(cursor.getString(4)),Integer.parseInt(cursor.getString(5)));
        } finally {
            cursor.close();
        }
        // return app
        return app;
    }

    // Getting active apps
    public List<Application> getActiveApps() {
        List<Application> appsList = new ArrayList<Application>();

        SQLiteDatabase db = this.getWritableDatabase();

        // Selects rows whose active value is 1; ApplicationAdapter uses the size of this list to
        // cap active apps at four.
        Cursor cursor = db.query(TABLE_APPLICATIONS, new String[] { KEY_ID,
                        KEY_PATH, KEY_NAME,KEY_APPNO,KEY_ACTIVE,KEY_COLOR}, KEY_ACTIVE + "=?",
                new String[] { String.valueOf(1) }, null, null, null, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Application app = new Application();
                app.set_id(Integer.parseInt(cursor.getString(0)));
                app.set_path(cursor.getString(1));
                app.set_name(cursor.getString(2));
                app.set_appNo(Integer.parseInt(cursor.getString(3)));
                app.set_active(Integer.parseInt(cursor.getString(4)));
                app.set_color(Integer.parseInt(cursor.getString(5)));
                // Adding app to list
                appsList.add(app);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // return app list
        return appsList;
    }

    // Getting all apps
    public List<Application> getAllApps() {
        List<Application> appsList = new ArrayList<Application>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_APPLICATIONS;

        SQLiteDatabase db = this.getWritableDatabase();
        // SELECT * relies on the table's column order matching the indices 0 to 5 read below,
        // which onCreate defines as id, path, name, appNo, active, color.
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Application app = new Application();
                app.set_id(Integer.parseInt(cursor.getString(0)));
                app.set_path(cursor.getString(1));
                app.set_name(cursor.getString(2));
                app.set_appNo(Integer.parseInt(cursor.getString(3)));
                app.set_active(Integer.parseInt(cursor.getString(4)));
                app.set_color(Integer.parseInt(cursor.getString(5)));
                // Adding app to list
                appsList.add(app);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // return app list
        return appsList;
    }

    // Updating single app
    public int updateApp(Application application) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Matches by id and rewrites every other column; returns the number of rows changed, 0
        // when the id is not stored.
        ContentValues values = new ContentValues();
        values.put(KEY_PATH, application.get_path());
        values.put(KEY_NAME, application.get_name());
        values.put(KEY_APPNO,application.get_appNo());
        values.put(KEY_ACTIVE,application.get_active());
        values.put(KEY_COLOR,application.get_color());

        // updating row
        return db.update(TABLE_APPLICATIONS, values, KEY_ID + " = ?",
                new String[] { String.valueOf(application.get_id()) });
    }

    // Deleting single app
    public void deleteApp(Application application) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_APPLICATIONS, KEY_ID + " = ?",
                new String[] { String.valueOf(application.get_id()) });
        // Closes the database after the delete; the next call to any method here reopens it
        // through getWritableDatabase.
        db.close();
    }

    // Deleting all apps
    public void deleteAllApps() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row; the AUTOINCREMENT counter is kept, so later ids
        // continue past the old highest.
        db.delete(TABLE_APPLICATIONS,null,null);
        this.closedb();

    }

}
