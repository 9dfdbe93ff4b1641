/*
 * Static helpers over a SQLite database with the tables levels, types_of_fields and
 * types_of_levels, where each level row is found by its type id and level number. Methods taking a
 * Context open a DBHelper and close it before returning, while those given a database or DBHelper
 * leave closing to the caller. The num_stars column holds both earned stars and the LEVEL_CLOSED
 * and FIRST_PLAY markers, and record_time and record_steps use -1 for no record yet. Single-row
 * lookups read only the first matching row and return a default when none matches.
 */
package ru.dalvenia.patnashki;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**Здесь сосредоточены все методы для работы с базой данных*/

public class WorkWithDatabase {

    /**
     * No instances; every member is static.
     */
    private WorkWithDatabase() {
    }

    /**Найти id из таблицы fields для каждого определенного поля*/
    public static int selectIdOfField(SQLiteDatabase db, int id_types, int act) {
        String table = "levels";

        String selection = "num_of_level = ? and id_of_type = ?";
        String[] selectionArgs = new String[]{String.valueOf(act), String.valueOf(id_types)};

        String[] columns = new String[]{"id_of_field"};

        Cursor c = db.query(table, columns, selection, selectionArgs, null, null, null);
        // Stays 0 when no level matches; the caller's database is left open.
        int idOfField = 0;
        if (c.moveToFirst()) {
            int idColIndex = c.getColumnIndex("id_of_field");
            idOfField = c.getInt(idColIndex);
        }
        c.close();
        return idOfField;
    }

    /**Найти количество уровней определенного типа*/
    public static int getNumOfLevels(Context ctx, int id_types) {
        DBHelper dbHelper = new DBHelper(ctx, false);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String table = "levels";

        String selection = "id_of_type = ?";
        String[] selectionArgs = new String[]{String.valueOf(id_types)};

        Cursor c = db.query(table, null, selection, selectionArgs, null, null, null);
        // Counts every row of the type, so an unknown type gives 0; WinDialog treats this count as
        // the number of the last level.
        int numOfLevels = c.getCount();
        c.close();
        dbHelper.close();
        return numOfLevels;
    }

    /**Найти название файла с фишками уровня*/
    public static String selectNameOfChips(Context ctx, int id_types, int act) {
        // Returned unchanged when no level matches.
        String nameOfChips = "";
        DBHelper dbHelper = new DBHelper(ctx, false);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String table = "levels";

        String selection = "num_of_level = ? and id_of_type = ?";
        String[] selectionArgs = new String[]{String.valueOf(act), String.valueOf(id_types)};

        String[] columns = new String[]{"name_of_file"};

        Cursor c = db.query(table, columns, selection, selectionArgs, null, null, null);
        if (c.moveToFirst()) {
            int idColIndex = c.getColumnIndex("name_of_file");
            nameOfChips = c.getString(idColIndex);
        }
        c.close();
        dbHelper.close();
        return nameOfChips;
    }

    /**Получить поле для игры по его id*/
    public static int[][] selectFieldById(SQLiteDatabase db, int idOfField) {
        String table = "types_of_fields";

        String selection = "_id = ?";
        String[] selectionArgs = new String[]{String.valueOf(idOfField)};
        int width;
        int hight;
        String field;
        int[][] arrayOfLevelField;


        Cursor c = db.query(table, null, selection, selectionArgs, null, null, null);
        width = 0;
        hight = 0;
        field = "";
        if (c.moveToFirst()) {
            int idColIndex = c.getColumnIndex("width");
            width = c.getInt(idColIndex);
            idColIndex = c.getColumnIndex("hight");
            hight = c.getInt(idColIndex);
            idColIndex = c.getColumnIndex("field");
            field = c.getString(idColIndex);
        }
        c.close();
        // With no matching row both sizes stay 0, giving an empty array and no parsing.
        arrayOfLevelField = new int[hight][width];
        String[] arrayOfField = field.split(",");
        int count = 0;
        // The comma-separated field string fills the grid column by column: width 2, hight 3 and
        // "1,2,3,4,5,6" give rows [1,4], [2,5] and [3,6]. It needs at least width*hight integer
        // tokens, or the indexing or parseInt throws.
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < hight; j++) {
                arrayOfLevelField[j][i] = Integer.parseInt(arrayOfField[count++]);
            }
        }
        return arrayOfLevelField;
    }

    /**Получить количество звезд для всех уровней одного типа*/
    public static int[] getNumStarsForLevels(Context ctx, int id_types) {
        DBHelper dbHelper = new DBHelper(ctx, false);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        int[] starsArray = null;
        String table = "levels";

        String selection = "id_of_type = ?";
        String[] selectionArgs = new String[]{String.valueOf(id_types)};


        String[] columns;
        String orderBy;

        columns = new String[]{"num_stars"};
        // Ordering by level number puts the lowest-numbered level at index 0. The array is sized
        // from the row count, so an unknown type gives an empty array.
        orderBy = "num_of_level";

        Cursor c = db.query(table, columns, selection, selectionArgs, null, null, orderBy);
        starsArray = new int[c.getCount()];
        int count = 0;

        if (c.moveToFirst()) {
            // определяем номера столбцов по имени в выборке
            int idColIndex = c.getColumnIndex("num_stars");


            do {
                starsArray[count] = c.getInt(idColIndex);
                count++;

            } while (c.moveToNext());
        }
        c.close();
        dbHelper.close();
        return starsArray;
    }

    /**Функция, которая занимается сохранением результатов
     * она записывает количество звезд уровня в базу данных и открывает следующий уровень*/

    public static void SaveRatingForLevelsInBase(Context ctx, int id_types, int newLevels, int rating, int countOfLevels) {
        DBHelper dbHelper = new DBHelper(ctx, false);
        // Opened for writing because it may update both the finished level and the next one.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String table = "levels";

        String selection = "num_of_level = ? and id_of_type = ?";
        String[] selectionArgs = new String[]{String.valueOf(newLevels), String.valueOf(id_types)};


        int key_id = 0;
        int key_stars = 0;

        Cursor c;

        // key_id and key_stars stay 0 if the finished level's row is missing.
        c = db.query(table, null, selection, selectionArgs, null, null, null);
        int key_id_index = 0;
        int key_stars_index = 0;

        if (c.moveToFirst()) {
            // определяем номера столбцов по имени в выборке
            key_id_index = c.getColumnIndex("_id");
            key_stars_index = c.getColumnIndex("num_stars");

            key_stars = c.getInt(key_stars_index);
            key_id = c.getInt(key_id_index);
        }
        c.close();

        // The stored value is replaced when the new rating is higher or when it still holds the
        // FIRST_PLAY marker, so a first finish is written whatever its rating.
        if (key_stars < rating || key_stars == PreferencesOfApplication.FIRST_PLAY) writeStarsInBase(rating, key_id, db);

        // A following level exists only while its number is within countOfLevels, so finishing
        // level 5 of 5 unlocks nothing.
        if (newLevels + 1 <= countOfLevels) {
            selectionArgs = new String[]{String.valueOf(newLevels + 1), String.valueOf(id_types)};

            c = db.query(table, null, selection, selectionArgs, null, null, null);


            if (c.moveToFirst()) {
                // The column indices from the first query are reused, which works because both
                // queries read all columns of the same table.
                key_stars = c.getInt(key_stars_index);
                key_id = c.getInt(key_id_index);

            }
            c.close();

            // Only a LEVEL_CLOSED next level is changed, to FIRST_PLAY, so stars already earned
            // there are kept.
            if (key_stars == PreferencesOfApplication.LEVEL_CLOSED) writeStarsInBase(PreferencesOfApplication.FIRST_PLAY, key_id, db);
        }
        dbHelper.close();
    }

    private static void writeStarsInBase(int rating, int key_id, SQLiteDatabase db) {
        // Both values are ints written straight into the statement, and the row is chosen by its
        // _id.
        String sqlUpdate = "update levels set num_stars = " + rating + " where _id = " + key_id + ";";
        db.execSQL(sqlUpdate);
    }

    public static String getSoundOfLevel(Context ctx, int id_types, int act) {
        // Kept as the default when no level matches; a matching row returns win_sound as stored.
        String nameOfSound = PreferencesOfApplication.STANDARD_PHRASE;
        DBHelper dbHelper = new DBHelper(ctx, false);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String table = "levels";

        String selection = "num_of_level = ? and id_of_type = ?";
        String[] selectionArgs = new String[]{String.valueOf(act), String.valueOf(id_types)};

        Cursor c = db.query(table, null, selection, selectionArgs, null, null, null);

        int key_sound_index = 0;

        if (c.moveToFirst()) {
            // определяем номера столбцов по имени в выборке
            key_sound_index = c.getColumnIndex("win_sound");
            nameOfSound = c.getString(key_sound_index);
        }
        c.close();
        dbHelper.close();
        return nameOfSound;
    }

    public static int getNumOfTypes(DBHelper dbHelper) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String table = "types_of_levels";

        Cursor c = db.query(table, null, null, null, null, null, null);
        // Uses the caller's helper and does not close it.
        int num = c.getCount();
        c.close();
        return num;
    }

    /**Метод, который вытаскивает из базы данных все типы картинок для отображения их в интерфейсе*/
    public static String[][] getImagesAndNameOfType(DBHelper mDatabaseHelper, int count) {
        // count must be at least the number of rows, normally taken from getNumOfTypes, or the
        // loop runs past the array; unused rows stay null. Column 0 holds name_of_type and column
        // 1 name_of_image.
        String[][] array = new String[count][2];
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        String table = "types_of_levels";

        int key_name_type_index = 0;
        int key_name_of_i_index = 0;

        Cursor c = db.query(table, null, null, null, null, null, null);
        int count2 = 0;
        if (c.moveToFirst()) {
            key_name_type_index = c.getColumnIndex("name_of_type");
            key_name_of_i_index = c.getColumnIndex("name_of_image");
            do {
                array[count2][0] = c.getString(key_name_type_index);
                array[count2][1] = c.getString(key_name_of_i_index);
                count2++;

            } while (c.moveToNext());
        }
        c.close();
        return array;
    }

    /**Метод, который выбирает информацию об уровне*/

    public static String getInformationAboutLevel(Context ctx, int id_types, int act) {
        // The text "null" is returned when no level matches.
        String information = "null";
        DBHelper dbHelper = new DBHelper(ctx, false);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String table = "levels";

        String selection = "num_of_level = ? and id_of_type = ?";
        String[] selectionArgs = new String[]{String.valueOf(act), String.valueOf(id_types)};

        int info_about_level;

        Cursor c = db.query(table, null, selection, selectionArgs, null, null, null);
        if (c.moveToFirst()) {
            info_about_level = c.getColumnIndex("information");
            information = c.getString(info_about_level);
            // For a NULL column getString gives null and the replace is skipped, so null is
            // returned; otherwise each '|' becomes a line break.
            if (!c.isNull(info_about_level))
                information = information.replace("|", "\n");
        }
        c.close();
        dbHelper.close();
        return information;
    }

    /**Запись в базу данных времени и количества ходов, которые потрачены на достижение результата*/
    public static void saveRecordsInDatabase(Context ctx, int id_types, int act, int steps, long time) {
        DBHelper dbHelper = new DBHelper(ctx, false);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String table = "levels";

        String selection = "num_of_level = ? and id_of_type = ?";
        String[] selectionArgs = new String[]{String.valueOf(act), String.valueOf(id_types)};

        // When no level matches, nothing is written.
        Cursor c = db.query(table, null, selection, selectionArgs, null, null, null);
        int record_steps_index;
        int key_id;
        int key_time_index;
        int id_of_level;
        int record_time;
        int record_steps;
        if (c.moveToFirst()) {
            // определяем номера столбцов по имени в выборке
            key_id = c.getColumnIndex("_id");
            record_steps_index = c.getColumnIndex("record_steps");
            key_time_index = c.getColumnIndex("record_time");

            id_of_level = c.getInt(key_id);
            record_time = c.getInt(key_time_index);
            record_steps = c.getInt(record_steps_index);
            // Each record is kept separately, lower wins and -1 means none: stored time 90 and
            // steps -1 with a new result of 120 s and 40 steps keeps 90 and writes 40.
            if (record_time == -1 || record_time > time) {
                Log.d("Rat","WRITE_TIME "+id_of_level);
                String sqlUpdate = "update levels set record_time = " + time + " where _id = " + id_of_level + ";";
                db.execSQL(sqlUpdate);
            }

            if (record_steps == -1 || record_steps > steps) {
                String sqlUpdate = "update levels set record_steps = " + steps + " where _id = " + id_of_level + ";";
                db.execSQL(sqlUpdate);
            }
            Log.d("Rat","Time "+time+"Steps "+steps);
        Log.d("Rat","oldTime "+record_time+"oldSteps "+record_steps);
        }
        c.close();
        dbHelper.close();
    }

    /**Метод, который забирает с базы данных время, в котором игрок справился с текущим заданием*/
    public static int getTimeRecordFromDatabase(Context context, int numOfLevel, int id_type) {
        int recordTime;
        DBHelper dbHelper = new DBHelper(context, false);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String table = "levels";

        String selection = "num_of_level = ? and id_of_type = ?";
        String[] selectionArgs = new String[]{String.valueOf(numOfLevel), String.valueOf(id_type)};

        // Arguments come as level number then type, the reverse of the other lookups.
        Cursor c = db.query(table, null, selection, selectionArgs, null, null, null);
        int key_time_index;
        if (c.moveToFirst()) {
            key_time_index = c.getColumnIndex("record_time");
            recordTime = c.getInt(key_time_index);
        } else recordTime = -1;
        c.close();
        dbHelper.close();
        Log.d("Rat","timeRecord "+recordTime);
        return recordTime;
    }
}
