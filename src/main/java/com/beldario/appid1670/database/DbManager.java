/*
 * Base SQLiteOpenHelper for the table classes, each of which supplies its table name and CREATE
 * statement through getTableName and getCreateTable. Both constructors open the writable database
 * at once, so SQLiteOpenHelper runs onCreate or onUpgrade when the file is new or its stored
 * version differs. The shared db handle then backs the transaction calls, insert, update, delete
 * and the select helpers, which all act on getTableName(). closeDatabase nulls that handle and
 * initDatabase reopens it. copyDatabaseFromAsset copies a language-specific main.sqlite from the
 * assets into the app's database folder.
 */
package com.beldario.appid1670.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.SparseArray;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class DbManager extends SQLiteOpenHelper {

	/**
	 * Package-private, so subclasses such as RouteTable log under the same tag.
	 */
	String LOG_TAG = "DbManager";
	/**
	 * Set by the constructors and null after closeDatabase until initDatabase runs; insert,
	 * update, delete, selectCursor and createTableIfNotExists use it without a null check, so
	 * reopen before calling them.
	 */
	SQLiteDatabase db = null;
	/**
	 * Schema version for the two-argument constructor; the user_db.sqlite tables use the
	 * three-argument one and pass 4.
	 */
	final static int MY_DB_VER = 1;
	Context context;
	String dbName = ""; // used fot control location schema creation in onCreate

    /**
     * insert holds the read lock for the length of its insert call.
     */
    private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
    private final Lock r = rwl.readLock();
    @SuppressWarnings("unused")
	private final Lock w = rwl.writeLock();

	/**
	 * Opens the named database at version MY_DB_VER.
	 */
	public DbManager(Context context, String DATABASE_NAME) {

        super(context, DATABASE_NAME, null, MY_DB_VER);
        // dbName must be set before getWritableDatabase, because that call can run onCreate, which
        // reads it.
        dbName = DATABASE_NAME;
        Log.d(LOG_TAG, "constructor called");
        this.context = context;
        db = getWritableDatabase();
        
    }
	
	/**
	 * Same as the two-argument constructor but with a caller-chosen version, which decides whether
	 * onUpgrade runs on open.
	 */
	public DbManager(Context context, String DATABASE_NAME, int MY_DB_VER) {

        super(context, DATABASE_NAME, null, MY_DB_VER);
        dbName = DATABASE_NAME;
        Log.d(LOG_TAG, "constructor called");
        this.context = context;
        db = getWritableDatabase();
        
    }

    /**
     * SQLiteOpenHelper calls this only when the file is first created, so in user_db.sqlite only
     * the table of whichever class opens it first is made here. The others depend on
     * createTableIfNotExists or isTableExists, which call this directly. For any other database
     * name it creates nothing.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    	if(dbName.equals("user_db.sqlite")) {
    		db.execSQL(getCreateTable());
    	}
    	
    }

    /**
     * Example: a file stored at version 1 opened with version 4 gives oldVersion 1, which is below
     * 4, so coupons is dropped. Nothing here recreates it; createTable, createTableIfNotExists or
     * isTableExists must do that.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	Log.d(LOG_TAG, "onUpgrade() called. Old version = " + oldVersion + ", new version = " + newVersion);
    	Log.d(LOG_TAG, "Удалим старую таблицу с купонами");
    	
    	if(oldVersion < 4) {
    		db.execSQL("DROP TABLE IF EXISTS coupons");
    	}
    }

    /**
     * A selected row as values to insert: each column under its name.
     */
    public static ContentValues toContentValues (HashMap<String, String> row) {
        // Every value is stored as a String, so each column's SQLite affinity decides how it is
        // kept.
        ContentValues values = new ContentValues();
        for (HashMap.Entry<String, String> column : row.entrySet()) {
            values.put(column.getKey(), column.getValue());
        }
        return values;
    }

    /**
     * Subclasses that map tables of a pre-filled database return null or an empty string; onCreate
     * and createTable pass this to execSQL without checking it.
     */
    public abstract String getCreateTable ();

    public abstract String getTableName ();

    // удаление таблицы
    public String getDropTable(){
    	// Only builds the statement; the caller must execute it.
    	return "DROP TABLE IF EXISTS " + getTableName();
    }

    /**
     * Reads the open file's user_version, so db must not be null.
     */
    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }
    
    /**
     * Запуск транзакции
     */
    public void beginTransaction () {
    	
    	// Each transaction method is a no-op while the database is closed. Use begin, then
    	// setTransactionSuccessful, then endTransaction; ending a transaction without marking it
    	// successful rolls it back.
    	if (db!=null) {
    		db.beginTransaction();
    	}
    }
    
    /**
     * проверка запущена ли транзакция, чтобы завершить ее корректно
     */
    public boolean inTransaction () {
    	// Reports false when the database is closed, so callers can skip endTransaction.
    	return (db == null) ? false : db.inTransaction();
    }
    
    /**
     * Завершение транзакции
     */
    public void setTransactionSuccessful () {
    	
    	if (db!=null) {
    		db.setTransactionSuccessful();
    	}
    }
    
    /**
     * Завершение транзакции
     */
    public void endTransaction () {
    	
    	if (db!=null) {
    		db.endTransaction();
    	}
    }

    /**
     * Returns false only when the database is closed. If the table already exists, execSQL throws
     * SQLException here, unless the statement itself has IF NOT EXISTS, as in MarkersVirtualTable.
     */
    public boolean createTable () {

        if (db == null) {
            Log.d(LOG_TAG, "DB IS NULL!!!!");
            return false;
        } else {
        	db.execSQL(getCreateTable());
        	return true;
        }

    }

    // обычная вставка строки в таблицу
    public long insert (ContentValues cv) {
    	
    	// With a null nullColumnHack, an empty ContentValues cannot be inserted.
    	return insert(cv,null);
    }
    
    // вставка с указанием nullColumnHack
    public long insert (ContentValues cv, String nullColumnHack) {

        // Returns the new row id or -1. SQLiteDatabase.insert reports most failures as -1 itself,
        // and any exception that escapes is logged and also ends in -1. The finally block releases
        // the lock on every path.
        r.lock();

        try {
            return db.insert(getTableName(),nullColumnHack, cv);
        } catch (SQLiteException e) {
            Log.d(LOG_TAG,"SQLiteException= " + e);
        } catch (Exception ex) {
            Log.d(LOG_TAG, "1 Exception= " + ex);
        } finally {
            r.unlock();
        }

        // Reached only after an exception was caught.
        return -1;
    }

    // закрыть БД
    public void closeDatabase () {

        // Nulling the handle lets initDatabase know it must reopen, and turns the null-checked
        // methods into no-ops.
        if (db != null) {
            Log.d(LOG_TAG, "Закрыли DB");
            db.close();
            db = null;
        }
    }
    
    /**
     * переоткрыть БД после закрытия
     */
    public void initDatabase() {
    	
    	if (db==null) {
    		// Does nothing while a handle is already open.
    		db = this.getWritableDatabase();
    	}
    }

    /**
     * обновление строки
     */
    public void update (ContentValues cv, String where, String[] whereArgs) {

        // The count of changed rows is discarded, and any exception is only logged, so the caller
        // cannot tell whether a row changed.
        try {

            db.update(getTableName(), cv, where, whereArgs);

        } catch (Exception ex) {
            Log.d(LOG_TAG, "2 Exception= " + ex);
        }

    }

    // удаление строк по условию
    public int delete (String where, String[] selectionArgs) {
        // передаем условие удаления и аргумент
        return db.delete(getTableName(), where, selectionArgs);
    }

    // удаление всех строк
    public int delete () {
        // A null where clause makes SQLiteDatabase.delete remove every row, and it returns how
        // many it removed.
        return delete(null,null);
    }

    
    public Cursor selectCursor (String[] columns) {
    	
    	// A null orderBy leaves the row order to SQLite. The caller owns the returned cursor and
    	// must close it.
    	return selectCursor(columns, null);
    }
    
    public Cursor selectCursor (String[] columns, String orderBy) {
    	
    	return db.query(getTableName(), columns, null, null, null, null, orderBy, null);
    }
    
    // Выборка массива  HashMap <название колонки таблицы, значение>
    // можно условия отдельно задать для дальнейших развитий
    public SparseArray<HashMap<String, String>> select (String[] columns) {

    	// Each select overload fills in nulls and ends in the seven-argument form.
    	return select(columns, null);
    }
    
    public SparseArray<HashMap<String, String>> select (String[] columns, String orderBy) {

    	return select(columns, null, null, null, null, orderBy, null);
    }
    
    public SparseArray<HashMap<String, String>> select (String[] columns, String selection, String[] selectionArgs) {

    	return select(columns, selection, selectionArgs, null, null, null, null);
    }
    
    public SparseArray<HashMap<String, String>> select (String[] columns, String selection, String[] selectionArgs, String orderBy) {

    	return select(columns, selection, selectionArgs, null, null, orderBy, null);
    }
    
    /**
     * Builds a SparseArray keyed by row position in cursor order, each value mapping the requested
     * column names to string values. Only the listed columns are read, so columns must be a real
     * list. SQLiteException and IllegalArgumentException are logged, and the rows collected so far
     * are returned, possibly none.
     */
    public SparseArray<HashMap<String, String>> select (String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {

    	SparseArray<HashMap<String, String>> listLocations = new SparseArray<HashMap<String, String>>();

        try {

            Cursor dbCursor = db.query(getTableName(), columns, selection, selectionArgs, null, null, orderBy, limit);

            if (dbCursor != null) {

                if (dbCursor.moveToFirst()) {
                    // Keys run from 0 up; three matching rows give keys 0, 1 and 2.
                    int pos = 0;

                    do {
                        HashMap<String, String> values = new HashMap<String, String>();

                        for (String column: columns) {
                            // getString returns null for an SQL NULL, so a map can hold null
                            // values.
                            values.put(column, dbCursor.getString(dbCursor.getColumnIndex(column)));
                        }

                        listLocations.put(pos,values);

                        pos++;
                    } while (dbCursor.moveToNext());
                }

                // Closed only on the normal path.
                dbCursor.close();
            } 	

        } catch (SQLiteException ex) {
            Log.d(LOG_TAG, "SQLiteException select");
        } catch (IllegalArgumentException e) {
            Log.d(LOG_TAG, "IllegalArgumentException select");
        }

        return listLocations;
    }
    
    
    // Проверка наличия таблицы, если не существует то создание ее
 	public boolean isTableExists () {

         // Returns true only if the table was already there. If it is missing, onCreate runs,
         // which creates it only for user_db.sqlite. table_exists is never set, so the result
         // stays false even when onCreate has just made the table.
         boolean table_exists = false;

         if (db != null) {

             // DISTINCT together with getCount() > 0 only tests whether sqlite_master has any
             // entry with that table name.
             Cursor dbCursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + getTableName() + "'", null);

             if (dbCursor != null) {

                 if (dbCursor.getCount() > 0) {
                     dbCursor.close();
                     return true;
                 }

                 dbCursor.close();
             }

             onCreate (db);
         }

         return table_exists;
     }
 	
 	// Проверка наличия в БД таблицы без ее создания
 	public boolean isTableExistsWithoutCreating () {

         return isTableExistsWithoutCreating(db);
     }
 	
 	/**
 	 * Same lookup as isTableExists, but it never creates anything; it returns false when db is
 	 * null.
 	 */
 	private boolean isTableExistsWithoutCreating(SQLiteDatabase db) {

         boolean table_exists = false;

         if (db != null) {

             Cursor dbCursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + getTableName() + "'", null);

             if (dbCursor != null) {

                 if (dbCursor.getCount() > 0) {
                     table_exists = true;
                     dbCursor.close();
                 } else {

                     dbCursor.close();

                 }
             }
         }

         return table_exists;
     }
 	
 	/**
 	 * Uses a throwaway in-memory database, so the result does not depend on this helper's open or
 	 * closed state. The query yields one row, so the loop appends just one value to the empty
 	 * string.
 	 */
 	public String getSqliteVersion() {
 	    /**
 	     * Открываем временную БД в памяти
 	     */
 	    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(":memory:", null);
 	    /**
 	     * Формируем запрос на получение значений
 	     */
 	    Cursor c = db.rawQuery("select sqlite_version() AS sqlite_version", null);
 	    String result="";
 	    /**
 	     * Пробегаемся по результатам выборки
 	     */
 	    while (c.moveToNext()) {
 	        result = result+c.getString(0);
 	    }
 	    /**
 	     * Закрывем курсор
 	     */
 	    c.close();
 	    db.close();
 	    return result;
 	}

 	// Создает таблицу БД
 	public void createTableIfNotExists() {
        // Creates the table through onCreate, so for databases other than user_db.sqlite it
        // creates nothing even when the table is missing.
        Cursor dbCursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + getTableName() + "'", null);

        if (dbCursor != null)
        {
            if (dbCursor.getCount() > 0)
            {
                dbCursor.close();
                return;
            }
            dbCursor.close();
        }

        onCreate (db);
    }
    
    /**
     * Компирует файл базы данных из ASSETS и записывает в приложение для использования
     */
    public void copyDatabaseFromAsset () {

        // Chooses the asset folder from the default locale's language. One of the nine listed
        // codes gives that code plus "/", and anything else gives "en/". For example, "de" reads
        // de/main.sqlite and "nl" reads en/main.sqlite. The copy goes to main.sqlite beside
        // user_db.sqlite and replaces any file already there. An IOException is only logged.
        try {
            // Открываем стандартную папку базы данных
    		String dbFolder = context.getDatabasePath("user_db.sqlite").getParent();
            
            String DB_DIR_NAME = "";
            
            String setLanguage = Locale.getDefault().getLanguage();
            
        	if(setLanguage.equals("ru") 
					|| setLanguage.equals("de") 
					|| setLanguage.equals("fr") 
					|| setLanguage.equals("es") 
					|| setLanguage.equals("pt") 
					|| setLanguage.equals("it") 
					|| setLanguage.equals("ja") 
					|| setLanguage.equals("zh") 
					|| setLanguage.equals("ko")) {
        		DB_DIR_NAME = Locale.getDefault().getLanguage() + "/";
        	} else {
        		DB_DIR_NAME = "en/";
        	}

            // Открываем поток данных из файла базы данных
            InputStream is = context.getAssets().open(DB_DIR_NAME + "main.sqlite");
            // Загружаем подготовленные данные в начальную базу данных
            String outputFileName = dbFolder + "/main.sqlite";

            Log.d(LOG_TAG,"outputFileName= " + outputFileName);

            OutputStream os = new FileOutputStream(outputFileName);

            // Copies in 1024-byte chunks until read returns 0 or -1.
            byte[] buffer = new byte[1024];

            int len;

            while ((len = is.read(buffer)) > 0) {
                os.write(buffer, 0, len);
            }

            os.flush();
            os.close();
            is.close();

        } catch (IOException ex) {
            Log.d(LOG_TAG,"IOException");
        }
    }
}
