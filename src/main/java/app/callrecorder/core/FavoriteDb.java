/*
 * Stores two single-column SQLite tables, one for recording paths marked as favorite and one for
 * contact phone numbers, behind static methods that all go through the shared helper made by init.
 * init has to run before any of them, since each dereferences instance. Each query or write locks
 * on FavoriteDb.class, so the loader and mover tasks touch the database one call at a time. Writes
 * run in a transaction that commits only when no exception is thrown; errors are printed and
 * swallowed, and the two existence checks answer false on error.
 */
package app.callrecorder.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import com.ralroza.callrecorder.model.Record;

import java.util.ArrayList;
import java.util.List;

public class FavoriteDb extends SQLiteOpenHelper {
    /**
     * Set by init and null before it.
     */
    public static FavoriteDb instance;

    public FavoriteDb(Context context) {
        // Schema version 2; a file still at version 1 reaches onUpgrade, which adds the contacts
        // table.
        super(context, "favorite.db", null, 2);
    }

    public static boolean isFavorite(Record record) {
        synchronized (FavoriteDb.class) {
            return isFavoritePath(record.getPath());
        }
    }

    public static boolean isFavoritePath(String path) {
        synchronized (FavoriteDb.class) {
            Cursor cursor = null;
            SQLiteDatabase db = instance.getReadableDatabase();
            try {
                cursor = db.query("favorite", null,
                        "path like ?", new String[]{path}, null, null, null);
                // moveToFirst is true only if at least one row matched, so one or several stored
                // rows with this path all yield true.
                return cursor.moveToFirst();
            } catch (Exception e) {
                return false;
            } finally {
                closeCursor(cursor);
            }
        }
    }

    public static boolean isContact(String number) {
        synchronized (FavoriteDb.class) {
            Cursor cursor = null;
            SQLiteDatabase db = instance.getReadableDatabase();
            try {
                cursor = db.query("contacts", null,
                        "phone like ?", new String[]{number}, null, null, null);
                return cursor.moveToFirst();
            } catch (Exception e) {
                return false;
            } finally {
                closeCursor(cursor);
            }
        }
    }

    public static void clearContacts() {
        synchronized (FavoriteDb.class) {
            SQLiteDatabase db = instance.getWritableDatabase();
            // endTransaction in the finally block commits only if setTransactionSuccessful was
            // reached; otherwise the delete is rolled back.
            db.beginTransaction();
            try {
                db.delete("contacts", null, null);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }

    public static void removeFavorite(Record record) {
        synchronized (FavoriteDb.class) {
            removeFavoritePath(record.getPath());
        }
    }

    public static void removeFavoritePath(String path) {
        synchronized (FavoriteDb.class) {
            SQLiteDatabase db = instance.getWritableDatabase();
            db.beginTransaction();
            try {
                // Deletes every matching row, so duplicates added earlier disappear together.
                db.delete("favorite", "path like ?", new String[]{path});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Tolerates null and prints close errors instead of throwing, so a finally block cannot
     * replace the method's result with an exception.
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static List<String> getContacts() {
        synchronized (FavoriteDb.class) {
            List<String> numbers = new ArrayList<>();
            Cursor cursor = null;
            SQLiteDatabase db = instance.getReadableDatabase();
            try {
                cursor = db.query("contacts", null, null, null, null, null, null);
                // Throws if the column is missing; the catch then returns the list empty, or
                // holding the numbers read before a later error.
                int index = cursor.getColumnIndexOrThrow("phone");
                while (cursor.moveToNext()) {
                    numbers.add(cursor.getString(index));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursor(cursor);
            }
            return numbers;
        }
    }

    public static void init(@NonNull Context context) {
        // Each call replaces the helper; the application context keeps it from holding on to an
        // Activity.
        instance = new FavoriteDb(context.getApplicationContext());
    }

    public static void addFavorite(Record record) {
        synchronized (FavoriteDb.class) {
            addFavoritePath(record.getPath());
        }
    }

    public static void addFavoritePath(String path) {
        synchronized (FavoriteDb.class) {
            SQLiteDatabase db = instance.getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put("path", path);
                // The table has no unique constraint, so adding a path twice stores two rows;
                // isFavoritePath still answers true for it.
                db.insert("favorite", null, values);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }

    public static void addContacts(List<String> values) {
        synchronized (FavoriteDb.class) {
            SQLiteDatabase db = instance.getWritableDatabase();
            db.beginTransaction();
            try {
                // Every number goes into the same transaction, which commits once after the whole
                // list; an empty list commits nothing.
                for (String v : values) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("phone", v);
                    db.insert("contacts", null, contentValues);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs only when the database file is first created, and makes both tables at once.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS favorite(path TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS contacts(phone TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int before, int after) {
        // A database below version 2 gets the contacts table added; existing favorite rows are
        // kept.
        if (before < 2)
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS contacts(phone TEXT)");
    }


}
