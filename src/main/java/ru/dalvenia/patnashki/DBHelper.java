/*
 * Copies a bundled SQLite database from the assets folder into the app's database path and keeps
 * per-level progress when that file is replaced. When built with isInitialize true, initialize
 * compares the version stored in default SharedPreferences with ACTUAL_DATABASE_VERSION. On a
 * mismatch, copyInfoFromDatabase reads the star, time and step columns of every levels row into
 * three parallel lists, and the file is deleted. createDatabase then copies the asset, stores the
 * new version and calls pastInfoToDatabase, which writes the saved values back by row _id. The
 * nested helpers opened along the way are built with isInitialize false, so they do not rerun this
 * sequence.
 */
package ru.dalvenia.patnashki;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * This helper class  allows you manage to database
 */

class DBHelper extends SQLiteAssetHelper {

    static final String KEY_NAME_OF_TYPE = "name_of_type";
    static final String KEY_NUM_STARS = "num_stars";

    private final static String NAME_OF_ASSETS_DATABASE_FOLDER = "databases";

    /**
     * Version passed to SQLiteAssetHelper; the replacement check in initialize uses
     * ACTUAL_DATABASE_VERSION and the preference value instead.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * Written to preferences under SP_KEY_DB_VER after each asset copy that finishes without an
     * IOException; any other stored value makes initialize replace the file.
     */
    private static final int ACTUAL_DATABASE_VERSION = 3;
    private static final String SP_KEY_DB_VER = "db_ver";
    private static final String TAG = "DBHelper";

    static final String TABLE_TYPES_OF_LEVELS = "types_of_levels";
    static final String TABLE_FIELDS = "types_of_fields";
    static final String TABLE_LEVELS = "levels";

    public static final String DATABASE_NAME = "game_database.db";

    static final String KEY_ID_OF_TYPE = "id_of_type";
    static final String KEY_NAME_OF_IMAGE = "name_of_image";
    static final String KEY_NAME_OF_SOUND_LEVEL = "win_sound";

    static final String KEY_ID = "_id";
    static final String KEY_INFORMATION = "information";

    static final String KEY_ID_OF_LEVEL = "num_of_level";
    static final String KEY_TIME_RECORD = "record_time";
    static final String KEY_STEPS_RECORD = "record_steps";

    static final String KEY_ID_OF_FIELD = "id_of_field";
    static final String KEY_NAME_OF_CHIPS = "name_of_file";
    static final String KEY_FIELD = "field";
    static final String KEY_WIDTH = "width";
    static final String KEY_HIGHT = "hight";

    private Context mContext;


    /**
     * Parallel lists: index i in all three holds the values of the i-th levels row read by
     * copyInfoFromDatabase, and pastInfoToDatabase writes them back to _id i+1.
     */
    private ArrayList<String> mNumStarsColumn = new ArrayList<>();
    private ArrayList<String> mRecordTimeColumn = new ArrayList<>();
    private ArrayList<String> mRecordStepsColumn = new ArrayList<>();

    DBHelper(Context context, boolean isInitialize) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
        if (isInitialize) {
            initialize();
        }
    }

    private void initialize() {
        if (databaseExists()) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            // A missing preference counts as DATABASE_VERSION, so an existing file with no stored
            // version is read as 2, which differs from 3, and is replaced too.
            int dbVer = preferences.getInt(SP_KEY_DB_VER, DATABASE_VERSION);
            Log.d(TAG, "initialize: " + dbVer + " " + DATABASE_VERSION);
            if (ACTUAL_DATABASE_VERSION != dbVer) {
                // Progress is read before the delete, since these lists are the only copy that
                // survives until pastInfoToDatabase runs.
                copyInfoFromDatabase();
                File dbFile = mContext.getDatabasePath(DATABASE_NAME);
                if (!dbFile.delete()) {
                    Log.d(TAG, "Unable to update database");
                }
            }
        }
        // Checked again rather than in an else branch, so a file just deleted above is recreated
        // in the same call; if the delete failed, the old file stays and no copy is made.
        if (!databaseExists()) {
            createDatabase();
        }
    }

    private void copyInfoFromDatabase() {
        // A second helper with isInitialize false opens the existing file without triggering
        // initialize again.
        DBHelper dbHelper = new DBHelper(mContext, false);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_LEVELS, null, null, null, null, null, null);

        int nameOfStarIndex = cursor.getColumnIndex(KEY_NUM_STARS);
        int nameOfRecordTimeIndex = cursor.getColumnIndex(KEY_TIME_RECORD);
        int nameOfRecordStepsIndex = cursor.getColumnIndex(KEY_STEPS_RECORD);

        if (cursor.moveToFirst()) {
            do {
                mNumStarsColumn.add(cursor.getString(nameOfStarIndex));
                mRecordStepsColumn.add(cursor.getString(nameOfRecordStepsIndex));
                mRecordTimeColumn.add(cursor.getString(nameOfRecordTimeIndex));
            } while (cursor.moveToNext());
        }
        cursor.close();
        dbHelper.close();
    }


    private void pastInfoToDatabase() {
        // Empty lists mean no replacement happened in this instance, so nothing is written.
        if (mNumStarsColumn.size() != 0) {
            DBHelper dbHelper = new DBHelper(mContext, false);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            for (int i = 0; i < mNumStarsColumn.size(); i++) {
                ContentValues updatedValues = new ContentValues();
                updatedValues.put(KEY_NUM_STARS, mNumStarsColumn.get(i));
                updatedValues.put(KEY_STEPS_RECORD, mRecordStepsColumn.get(i));
                updatedValues.put(KEY_TIME_RECORD, mRecordTimeColumn.get(i));
                // Rows are matched by position: the third row read earlier goes to _id 3.
                String where = KEY_ID + "=" + (i + 1);
                db.update(TABLE_LEVELS, updatedValues, where, null);
            }
            Log.d(TAG, " mNumStarsColumn " + mNumStarsColumn.size());

            // If the last saved level's star value is below LEVEL_CLOSED and the new table has
            // more rows, the row after it gets FIRST_PLAY; for example, 10 saved rows and a 12-row
            // table update _id 11. parseInt throws if that stored value is null or not a number.
            if (Integer.parseInt(mNumStarsColumn.get(mNumStarsColumn.size() - 1)) < PreferencesOfApplication.LEVEL_CLOSED) {
                Log.d(TAG, "pastInfoToDatabase: low " + mNumStarsColumn.size());
                Cursor cursor = db.query(TABLE_LEVELS, null, null, null, null, null, null);
                int numOfNotes = cursor.getCount();
                cursor.close();
                if (numOfNotes > mNumStarsColumn.size()) {
                    Log.d(TAG, "pastInfoToDatabase: bigger notes ");
                    ContentValues updatedValues = new ContentValues();
                    updatedValues.put(KEY_NUM_STARS, PreferencesOfApplication.FIRST_PLAY);
                    String where = KEY_ID + "=" + (mNumStarsColumn.size() + 1);
                    db.update(TABLE_LEVELS, updatedValues, where, null);
                }
            }
            dbHelper.close();
        }
    }

    private boolean databaseExists() {
        File dbFile = mContext.getDatabasePath(DATABASE_NAME);
        return dbFile.exists();
    }

    private void createDatabase() {
        String parentPath = mContext.getDatabasePath(DATABASE_NAME).getParent();
        String path = mContext.getDatabasePath(DATABASE_NAME).getPath();

        File dir = new File(parentPath);
        // mkdir creates only the final directory; if it cannot, no copy is made and the version is
        // not recorded.
        if (!dir.exists() && !dir.mkdir()) {
            Log.d(TAG, "Unable to create database directory");
            return;
        }

        InputStream is = null;
        OutputStream os = null;
        try {
            is = mContext.getAssets().open(NAME_OF_ASSETS_DATABASE_FOLDER + "/" + DATABASE_NAME);
            os = new FileOutputStream(path);

            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1024-byte chunks until read returns 0 or -1 at the end of the stream.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            os.flush();

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = preferences.edit();
            // The new version is stored only after a copy that threw no IOException, so a failed
            // copy leaves the stored value unchanged.
            editor.putInt(SP_KEY_DB_VER, ACTUAL_DATABASE_VERSION);
            editor.apply();
            // Restores saved progress into the freshly copied file; it runs on this instance,
            // whose lists were filled by copyInfoFromDatabase.
            pastInfoToDatabase();
            Log.d(TAG, "createDatabase: ");
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "error: " + e.toString());
        } finally {
            // Each stream is closed in its own try, so a failure closing the input does not skip
            // closing the output.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
    }
}
