/*
 * SQLite store for calculation history in one table, "Calculator", with ID, INPUT, OUTPUT and
 * WORK_SPACE columns. getInstance keeps one helper per process, and the constructor opens the
 * writable database into the static field that queryHistory and insertEntry use. Schema version is
 * 2, and an upgrade adds WORK_SPACE with a default of 1, so rows from before it fall into
 * workspace 1.
 */
package app.calculator;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CalculatorDatabase extends SQLiteOpenHelper {
    /**
     * Set by each construction; it is null until the first helper is built, so getInstance must
     * run before any query or insert.
     */
    public static SQLiteDatabase database;
    private static CalculatorDatabase instance;

    public CalculatorDatabase(Context context) {
        super(context, "Calculator.db", null, 2);
        database = getWritableDatabase();
    }

    public static synchronized CalculatorDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the process-wide helper from holding on to an
            // activity.
            instance = new CalculatorDatabase(context.getApplicationContext());
        }
        return instance;
    }

    public Cursor queryHistory() {
        // All columns, in descending ID order, which HistoryDialog takes as its page order.
        return database.query("Calculator", null, null, null, null, null, "ID DESC", null);
    }

    public boolean insertEntry(String id, String input, String output, int workspace) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID", id);
        contentValues.put("INPUT", input);
        contentValues.put("OUTPUT", output);
        contentValues.put("WORK_SPACE", workspace);
        // SQLiteDatabase.insert returns -1 on failure, which becomes false here.
        return database.insert("Calculator", null, contentValues) != -1;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table Calculator (ID INTEGER ,INPUT INTEGER, OUTPUT INTEGER, WORK_SPACE INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            db.execSQL("ALTER TABLE Calculator ADD COLUMN WORK_SPACE INTEGER DEFAULT 1");
        }
    }
}
