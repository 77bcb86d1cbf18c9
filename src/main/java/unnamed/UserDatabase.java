package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prirebex.catcher.exo_fake_video_call.model.UserData;

import java.util.ArrayList;

/**
 * The contacts that can call, in one SQLite table. Ids are AUTOINCREMENT, so the bundled users,
 * inserted first, get 1..9 in AppDataProvider's order and a deleted id is never reused.
 */
public class UserDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "users.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_USERS = "users";

    public UserDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_USERS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "type INTEGER, name TEXT, contact TEXT, image TEXT, video TEXT, pro INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS);
        onCreate(db);
    }

    /**
     * Adds the user as a new row; its id field is ignored and a new id is given.
     */
    public void insertUser(UserData user) {
        ContentValues values = toValues(user);
        values.put("pro", user.isPro() ? 1 : 0);
        getWritableDatabase().insert(TABLE_USERS, null, values);
    }

    /**
     * Every stored user, in id order.
     */
    public ArrayList<UserData> getAllUsers() {
        ArrayList<UserData> users = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_USERS, null, null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                users.add(new UserData(
                        cursor.getInt(cursor.getColumnIndexOrThrow("id")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("type")),
                        cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("contact")),
                        cursor.getString(cursor.getColumnIndexOrThrow("image")),
                        cursor.getString(cursor.getColumnIndexOrThrow("video")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("pro")) != 0));
            }
        } finally {
            cursor.close();
        }
        return users;
    }

    /**
     * Removes the user's row, found by its id.
     */
    public void deleteUser(UserData user) {
        getWritableDatabase().delete(TABLE_USERS, "id = ?", new String[]{String.valueOf(user.getId())});
    }

    /**
     * The id the last insert was given, or 0 when nothing was ever inserted.
     */
    public int getLastInsertedId() {
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT seq FROM sqlite_sequence WHERE name = ?", new String[]{TABLE_USERS});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Writes the data's type, name, contact, image and video into the row with the given id.
     */
    public void updateUser(int id, UserData data) {
        getWritableDatabase().update(TABLE_USERS, toValues(data), "id = ?", new String[]{String.valueOf(id)});
    }

    private static ContentValues toValues(UserData user) {
        ContentValues values = new ContentValues();
        values.put("type", user.getType());
        values.put("name", user.getName());
        values.put("contact", user.getContact());
        values.put("image", user.getImage());
        values.put("video", user.getVideo());
        return values;
    }
}
