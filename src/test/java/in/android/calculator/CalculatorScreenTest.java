/*
 * Drives the calculator screen end to end. Each test may seed preferences or database rows, then
 * starts MainActivity. It presses keys by view id or sends key and touch events, and checks the
 * workspace inputs and results, SharedPreferences, the Calculator history table, toasts and
 * dialogs. The three workspaces live in three panels that share view ids, so every lookup goes
 * through the panel first. Screen.idle is called before checks on delayed work, and waitFor polls
 * until a condition holds.
 */
package in.android.calculator;

import static in.android.calculator.Screen.choose;
import static in.android.calculator.Screen.idle;
import static in.android.calculator.Screen.popupItem;
import static in.android.calculator.Screen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.calculator.AppUtils;
import app.calculator.CalculatorDatabase;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The calculator screen's jobs, each started from MainActivity as a user starts the app.
 */
@RunWith(AppTestRunner.class)
public class CalculatorScreenTest {
    /**
     * Workspace n maps to index n − 1, so input(2) looks inside the second panel.
     */
    private static final int[] PANELS = {R.id.workspace_1_panel, R.id.workspace_2_panel, R.id.workspace_3_panel};

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void freshProcess() throws ReflectiveOperationException {
        Screen.freshProcess();
    }

    private SharedPreferences preferences() {
        return AppUtils.getPreferences(RuntimeEnvironment.getApplication());
    }

    private void start() {
        // setup runs create through resume and makes the activity visible before a test presses
        // anything.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private CalculatorEditText input(int workspace) {
        return activity.findViewById(PANELS[workspace - 1]).findViewById(R.id.CalculatorInputEditText);
    }

    private TextView result(int workspace) {
        return activity.findViewById(PANELS[workspace - 1]).findViewById(R.id.textView_InputResult);
    }

    private void press(int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
    }

    private void pressKey(int workspace, int action, int keyCode, int meta) {
        // Builds the event with zero times and no repeat, carrying only the action, key code and
        // meta state that the tests vary.
        input(workspace).dispatchKeyEvent(new KeyEvent(0, 0, action, keyCode, 0, meta));
    }

    private int historyRows(int workspace) {
        // Counts rows straight from the database for one workspace number; the cursor is closed by
        // the try.
        try (Cursor cursor = CalculatorDatabase.getInstance(activity).getReadableDatabase().rawQuery(
                "SELECT * FROM Calculator WHERE WORK_SPACE = ?", new String[]{String.valueOf(workspace)})) {
            return cursor.getCount();
        }
    }

    private TabLayout tabs() {
        return activity.findViewById(R.id.calculator_workspace_tab_layout);
    }

    @Test
    public void startSelectsTheStoredWorkspaceAndLoadsTheInputs() {
        // This is committed before start because the test checks the selection right after
        // creation.
        preferences().edit().putString("calc_workspace", "workspace2").commit();
        start();
        assertEquals(1, tabs().getSelectedTabPosition());
        assertEquals("2", ((TextView) activity.findViewById(R.id.button_WorkspaceName)).getText().toString());
        for (int workspace = 1; workspace <= 3; workspace++) {
            // Every workspace starts with 12 here, which is the input the other tests build on.
            assertEquals("12", input(workspace).getText().toString());
        }
        assertEquals("12", result(2).getText().toString());
    }

    @Test
    public void keysEditTheInputAndTheLiveResultFollows() {
        start();
        press(R.id.op_add, R.id.digit_3);
        assertEquals("12+3", input(1).getText().toString());
        // The live result follows every key without pressing evaluate.
        assertEquals("15", result(1).getText().toString());
        press(R.id.op_mul, R.id.digit_2);
        // Multiplication binds first: 12+3×2 is 18, not 30.
        assertEquals("18", result(1).getText().toString());
        press(R.id.op_sub, R.id.fun_sin);
        assertEquals("12+3×2−sin(", input(1).getText().toString());
        assertEquals(input(1).length(), input(1).getSelectionStart());
        // The second point is ignored, so the number stays 1.5.
        press(R.id.sci_pi, R.id.bracket_close, R.id.op_add, R.id.digit_1, R.id.dot, R.id.digit_5, R.id.dot);
        assertEquals("12+3×2−sin(π)+1.5", input(1).getText().toString());
        // 12 + 6 − sin(π) + 1.5 gives 19.5; sin(π) is only about 1e-16, and that difference does
        // not show in the displayed result.
        assertEquals("19.5", result(1).getText().toString());
        press(R.id.op_mul, R.id.sci_e, R.id.sci_e);
        // A second e right after e is ignored as well.
        assertEquals("12+3×2−sin(π)+1.5×e", input(1).getText().toString());
        // 12 + 6 − 0 + 1.5 × 2.71828… is 22.0774…, shown rounded to 22.08.
        assertEquals("22.08", result(1).getText().toString());
    }

    @Test
    public void evaluateMovesTheResultIntoTheInputAndStoresTheRow() throws Exception {
        start();
        press(R.id.op_add, R.id.digit_3, R.id.button_EvaluatePushButton);
        // Evaluation finishes after a delay, so the test waits before reading the input.
        idle(1000);
        assertEquals("15", input(1).getText().toString());
        try (Cursor row = CalculatorDatabase.getInstance(activity).queryHistory()) {
            assertTrue(row.moveToFirst());
            // Columns 1 to 3 of the history row hold the expression, the result and the workspace
            // number.
            assertEquals("12+3", row.getString(1));
            assertEquals("15", row.getString(2));
            assertEquals(1, row.getInt(3));
        }
        press(R.id.digit_4);
        // A digit after an evaluation replaces the result instead of appending to it.
        assertEquals("4", input(1).getText().toString());
        press(R.id.button_EvaluatePushButton);
        idle(1000);
        press(R.id.op_add, R.id.digit_1);
        // An operator after an evaluation continues from the result.
        assertEquals("4+1", input(1).getText().toString());
        // Enter evaluates too.
        pressKey(1, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER, 0);
        idle(1000);
        assertEquals("5", input(1).getText().toString());
    }

    @Test
    public void aBadExpressionShowsTheErrorInTheHighlightColour() {
        start();
        // Builds 12 divided by 0 from the starting 12.
        press(R.id.op_div, R.id.digit_0, R.id.button_EvaluatePushButton);
        idle(2000);
        assertEquals(activity.getString(R.string.error_divide_by_zero), result(1).getText().toString());
        // Errors are shown in the highlight colour.
        assertEquals(activity.getColor(R.color.highlight), result(1).getCurrentTextColor());
        press(R.id.del);
        idle(2000);
        // After the clear, the input 1+ ends with an operator, and the evaluator reports it as a
        // syntax error.
        press(R.id.digit_1, R.id.op_add, R.id.button_EvaluatePushButton);
        idle(2000);
        assertEquals(activity.getString(R.string.error_syntax), result(1).getText().toString());
    }

    @Test
    public void evaluatingAnEmptyInputStoresNothing() {
        start();
        press(R.id.del);
        idle(2000);
        // The count is taken after the clear's own row has been stored, so only the evaluate press
        // could change it.
        int rows = historyRows(1);
        press(R.id.button_EvaluatePushButton);
        assertEquals("Nothing To Calculate", ShadowToast.getTextOfLatestToast());
        assertEquals(rows, historyRows(1));
    }

    @Test
    public void holdingBackspaceDeletesAndRepeats() {
        start();
        press(R.id.digit_3, R.id.digit_4, R.id.digit_5);
        // The backspace key has the id tabErrorIndicator.
        View backspace = activity.findViewById(R.id.tabErrorIndicator);
        // The finger's events go through the window, as on a device.
        int[] at = new int[2];
        backspace.getLocationInWindow(at);
        // Aims at the view's centre so that the window's hit test lands on it.
        float x = at[0] + backspace.getWidth() / 2f;
        float y = at[1] + backspace.getHeight() / 2f;
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(0);
        // The press deletes one character at once, before any repeat.
        assertEquals("1234", input(1).getText().toString());
        idle(240);
        // One repeat has deleted again by 240 ms after the press, and another follows 120 ms
        // later.
        assertEquals("123", input(1).getText().toString());
        idle(120);
        assertEquals("12", input(1).getText().toString());
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle(1000);
        // After lifting, a full second passes with no further deletion.
        assertEquals("12", input(1).getText().toString());
        // A cancelled hold stops as a lifted one does.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(0);
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, x, y, 0));
        idle(1000);
        // The new press deleted one character before the cancel, and nothing was deleted after it.
        assertEquals("1", input(1).getText().toString());
    }

    @Test
    public void eachClearEmptiesTheInputAndStoresTheRow() {
        start();
        // Four ways to clear: the del key, the clear-input button, a long press on clear, and a
        // forward-delete key release.
        Runnable[] clears = {
                () -> press(R.id.del),
                () -> press(R.id.button_ClearInput),
                () -> activity.findViewById(R.id.clear).performLongClick(),
                () -> pressKey(1, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_FORWARD_DEL, 0),
        };
        for (int i = 0; i < clears.length; i++) {
            clears[i].run();
            idle(2000);
            assertEquals("", input(1).getText().toString());
            // Each clear adds exactly one history row, so the count grows by one per pass.
            assertEquals(i + 1, historyRows(1));
            // Gives the next clear something to clear.
            press(R.id.digit_7);
        }
        press(R.id.del);
        idle(2000);
        press(R.id.del);
        // A clear on an already empty input shows a toast instead.
        assertEquals("Nothing To Clear", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void workspacesKeepTheirOwnInputs() {
        start();
        // Tab position 1 is workspace 2, where the input also starts at 12.
        tabs().getTabAt(1).select();
        press(R.id.op_add, R.id.digit_1);
        assertEquals("13", result(2).getText().toString());
        assertEquals("workspace2", preferences().getString("calc_workspace", ""));

        press(R.id.button_WorkspaceName);
        // Popup item 1 is workspace 2, and it is checked because that workspace is current.
        assertTrue(popupItem(activity, 1).isChecked());
        choose(activity, R.id.workspace3Instant);
        assertEquals(2, tabs().getSelectedTabPosition());
        assertEquals("workspace3", preferences().getString("calc_workspace", ""));

        // Ctrl+Left moves one workspace back; it is sent to whichever workspace's input is
        // current, first 3 and then 2.
        pressKey(3, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.META_CTRL_ON);
        pressKey(2, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.META_CTRL_ON);
        assertEquals(0, tabs().getSelectedTabPosition());
        // Switching leaves the inputs alone: workspace 1 still holds 12 and workspace 2 keeps
        // 12+1.
        assertEquals("12", input(1).getText().toString());
        assertEquals("12+1", input(2).getText().toString());
        pressKey(1, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.META_CTRL_ON);
        // Ctrl+Right from workspace 1 lands on workspace 2, shown as 2 on the name button.
        assertEquals("2", ((TextView) activity.findViewById(R.id.button_WorkspaceName)).getText().toString());
    }

    @Test
    public void inputsAreStoredOnPauseAndLoadedOnResume() {
        start();
        press(R.id.op_mul, R.id.digit_2);
        // Pausing alone is enough for the input and the result to reach the preferences.
        controller.pause();
        assertEquals("12×2", preferences().getString("calc_workspace1_input", ""));
        assertEquals("24", preferences().getString("calc_workspace1_output", ""));
        controller.stop().destroy();

        // This is a new activity, not a recreation, so the values come back from the preferences.
        start();
        assertEquals("12×2", input(1).getText().toString());
        assertEquals("24", result(1).getText().toString());
    }

    @Test
    public void savedInstanceStateRestoresTheExpressionAndDisplayState() {
        // savedata is turned off before the first start, so stored inputs are not what this test
        // relies on.
        preferences().edit().putBoolean("savedata", false).commit();
        start();
        press(R.id.digit_9, R.id.op_sub, R.id.digit_4, R.id.button_EvaluatePushButton);
        idle(1000);
        // recreate builds a new MainActivity, so activity must be fetched again before any press.
        controller.recreate();
        activity = controller.get();
        assertEquals("5", input(1).getText().toString());
        // Restored as a result, so a digit starts a new expression.
        press(R.id.digit_7);
        assertEquals("7", input(1).getText().toString());
    }

    @Test
    public void exponentialResultsToggleFromTheResultAndTheMenu() {
        start();
        // Tapping the result switches the exponential preference on, shows a toast and reformats
        // the shown 12 at once.
        result(1).performClick();
        assertTrue(preferences().getBoolean("show_exponential_result", false));
        assertEquals("Result Will Be Shown In Exponential Expression", ShadowToast.getTextOfLatestToast());
        // 12 in the pattern 0.#####E0 is 1.2E1.
        assertEquals("1.2E1", result(1).getText().toString());

        press(R.id.button_OverflowMenu);
        // Item 1 of the overflow popup is the exponential toggle, which is checked while it is on.
        assertTrue(popupItem(activity, 1).isChecked());
        choose(activity, R.id.showExponential);
        assertFalse(preferences().getBoolean("show_exponential_result", true));
        assertEquals("12", result(1).getText().toString());
    }

    @Test
    public void nightModeShowsTheScreenAgainInTheDarkTheme() {
        start();
        // This is asked for before the menu choice; created[0] is read afterwards as the activity
        // that the night mode switch brings up.
        Activity[] created = Screen.nextCreated(activity.getApplication());
        press(R.id.button_OverflowMenu);
        choose(activity, R.id.night_mode);
        idle(100);
        assertTrue(preferences().getBoolean("night_mode", false));
        // The static default is what MainActivity's onCreate set for the recreated screen.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        View pad = created[0].findViewById(R.id.numeric_pad);
        // The pad of the new activity, not the old one, carries the night-mode pad colour.
        assertEquals(0xFF202124, ((ColorDrawable) pad.getBackground()).getColor());
    }

    @Test
    public void privacyAndTermsOpenTheirLinks() {
        start();
        press(R.id.button_OverflowMenu);
        choose(activity, R.id.privacy);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://app.example/index.php/privacy-policy/", intent.getDataString());
        press(R.id.button_OverflowMenu);
        choose(activity, R.id.terms);
        assertEquals("https://app.example/index.php/terms-conditions/", shadowOf(activity).getNextStartedActivity().getDataString());

        // Robolectric now fails starts that no installed activity can handle, and the screen
        // answers with a toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        press(R.id.button_OverflowMenu);
        choose(activity, R.id.privacy);
        assertEquals("No browser application found to open link", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void padButtonsMoveThePadPager() {
        start();
        ViewPager pager = activity.findViewById(R.id.workspace_view_pager);
        View next = activity.findViewById(R.id.button_next_tab);
        View previous = activity.findViewById(R.id.button_previous_tab);
        press(R.id.button_next_tab);
        // The next button moves the pager to page 1 and hides itself while previous appears;
        // previous does the reverse.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(View.VISIBLE, previous.getVisibility());
        press(R.id.button_previous_tab);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals(View.GONE, previous.getVisibility());
    }

    @Test
    public void historyListsTheWorkspaceRowsAndClearsThem() throws Exception {
        start();
        // Adds one row for workspace 1 and one for workspace 2, both with a fixed timestamp.
        CalculatorDatabase.getInstance(activity).insertEntry("2026-01-01, 10:00:00", "1+1", "2", 1);
        CalculatorDatabase.getInstance(activity).insertEntry("2026-01-01, 10:00:00", "2+2", "4", 2);
        // Evaluating 12+3 adds a second workspace 1 row with the current time.
        press(R.id.op_add, R.id.digit_3, R.id.button_EvaluatePushButton);
        idle(1000);
        // This button opens the history dialog for the current workspace.
        press(R.id.button_ClearWorkspace);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.history_recycler_view);
        // The list fills after a delay, so idle is called repeatedly until rows appear.
        waitFor(() -> {
            idle(0);
            return list.getAdapter().getItemCount() > 0;
        });
        // The end of the list shows a loading row for 100 ms.
        idle(200);
        // Only workspace 1's two rows are listed; the workspace 2 row is left out.
        assertEquals(2, list.getAdapter().getItemCount());
        // The first child is the newest row, the evaluation just made.
        String newest = ((TextView) list.getChildAt(0)).getText().toString();
        assertTrue(newest, newest.matches("\uD83D\uDD52 \\d\\d-\\w+-\\d{4} \\d+:\\d\\d\\w\\w\n12\\+3\n= 15"));
        assertEquals("History (Workspace 1)", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());

        // The neutral button asks for confirmation in a second dialog, whose positive button
        // deletes the rows.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        waitFor(() -> historyRows(1) == 0);
        // Only workspace 1 is emptied; the workspace 2 row survives.
        assertEquals(1, historyRows(2));
        dialog.dismiss();
        idle(100);

        // Ctrl+H opens it again, now with the empty message.
        pressKey(1, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_H, KeyEvent.META_CTRL_ON);
        View empty = ShadowDialog.getLatestDialog().findViewById(R.id.history_empty_text);
        // The empty message appears after the same delayed load, so the check polls for it.
        waitFor(() -> {
            idle(0);
            return empty.getVisibility() == View.VISIBLE;
        });
    }
}
