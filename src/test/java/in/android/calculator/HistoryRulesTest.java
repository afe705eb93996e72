/*
 * Tests how CalculatorDatabase upgrades a version-1 history table and how HistoryDialog pages one
 * workspace's rows into its RecyclerView. Before each test, Screen.freshProcess drops the database
 * singleton, so every test opens its own file. The dialog reads rows on a background thread and
 * posts them to the main looper. The tests therefore alternate waitFor, which polls, with idle,
 * which advances the looper clock, before asserting on the adapter's items or the list's children.
 */
package in.android.calculator;

import static in.android.calculator.Screen.idle;
import static in.android.calculator.Screen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.calculator.CalculatorDatabase;
import app.calculator.HistoryDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The history table's schema upgrade and the history dialog's paging.
 */
@RunWith(AppTestRunner.class)
public class HistoryRulesTest {

    @Before
    public void freshProcess() throws ReflectiveOperationException {
        Screen.freshProcess();
    }

    @Test
    public void upgradeFromVersionOneGivesOldRowsWorkspaceOne() {
        Context context = RuntimeEnvironment.getApplication();
        // The old file is built by hand, with the three-column Calculator table stamped as version
        // 1, before getInstance opens it. That way the open runs the upgrade.
        try (SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("Calculator.db"), null)) {
            old.execSQL("create table Calculator (ID INTEGER ,INPUT INTEGER, OUTPUT INTEGER)");
            old.execSQL("insert into Calculator values ('2026-01-01, 10:00:00', '1+1', '2')");
            old.setVersion(1);
        }
        // Column 1 is the input and column 3 the workspace. The old row, which had no workspace
        // column, must come back with workspace 1.
        try (Cursor cursor = CalculatorDatabase.getInstance(context).queryHistory()) {
            assertTrue(cursor.moveToFirst());
            assertEquals("1+1", cursor.getString(1));
            assertEquals(1, cursor.getInt(3));
        }
    }

    @Test
    public void workspaceThreeHistoryPagesPastTwentyOfItsOwnRows() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CalculatorDatabase database = CalculatorDatabase.getInstance(activity);
        // The loop inserts 45 workspace-3 rows, "3+10" through "3+54". For i of 10 and 11 it also
        // adds a workspace-1 row with a later timestamp, so those rows sit between the oldest
        // workspace-3 rows.
        for (int i = 10; i < 55; i++) {
            // Newest first, 45 rows of workspace 3 in a run across both page boundaries; the
            // oldest of them alternate with rows of workspace 1.
            database.insertEntry("2026-01-01, 10:" + i + ":00", "3+" + i, "x", 3);
            if (i < 12) {
                database.insertEntry("2026-01-01, 10:" + i + ":30", "1+" + i, "y", 1);
            }
        }
        new HistoryDialog(activity).showHistory(3);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.history_recycler_view);
        // The test keeps one reference to the adapter's items list and reads it again after each
        // load. This works because the dialog grows that same list in place.
        List<?> items = ((app.calculator.HistoryAdapter) list.getAdapter()).items;
        // idle(0) runs whatever the background read has posted, until the first 20 rows have
        // arrived.
        waitFor(() -> {
            idle(0);
            return items.size() == 20;
        });
        idle(100);
        // Scrolling to the last loaded row starts the next page. Until that page arrives, a null
        // entry stands at index 20.
        list.scrollToPosition(19);
        idle(10);
        assertNull(items.get(20));
        idle(200);
        // After the second page the list holds 41 entries. Scrolling to index 40 then starts a
        // third load, with its own null at index 41.
        assertEquals(41, items.size());
        list.scrollToPosition(40);
        idle(10);
        assertNull(items.get(41));
        idle(200);
        assertEquals(45, items.size());
        assertTrue(items.get(0).toString().endsWith("\n3+54\n= x"));
        // Entries are newest first. The last one is the oldest row, in the form "Info: time", then
        // the input, then "= output".
        assertEquals("Info: 2026-01-01, 10:10:00\n3+10\n= x", items.get(44));
        // All 45 entries run from 3+54 down to 3+10 with no gap. The workspace-1 rows are skipped
        // without breaking the run.
        for (int k = 0; k < items.size(); k++) {
            assertTrue(items.get(k).toString().endsWith("\n3+" + (54 - k) + "\n= x"));
        }
    }

    @Test
    public void rowsReadAfterTheListIsLaidOutStillShow() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CalculatorDatabase database = CalculatorDatabase.getInstance(activity);
        database.insertEntry("2026-01-01, 10:00:00", "1+1", "2", 1);
        database.insertEntry("2026-01-01, 10:00:30", "2+2", "4", 1);
        // A slow database: the dialog is laid out before its rows are read.
        CalculatorDatabase.database.beginTransaction();
        new HistoryDialog(activity).showHistory(1);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.history_recycler_view);
        // The dialog is shown and laid out with an empty list before any rows are read.
        idle(100);
        CalculatorDatabase.database.endTransaction();
        waitFor(() -> {
            idle(0);
            return list.getAdapter().getItemCount() > 0;
        });
        idle(300);
        // Both rows must be bound as child views even though they arrive after layout. The newest,
        // 2+2, comes first.
        assertEquals(2, list.getChildCount());
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().endsWith("\n2+2\n= 4"));
    }
}
