/*
 * Shows the stored history of one workspace in an AlertDialog with a paged list. showHistory
 * clears the shared list, builds a day or night themed dialog around a single reused view, and
 * starts a worker thread that reads up to 20 matching rows from an open cursor and hands them to
 * the UI thread. Scrolling to the last item appends a null placeholder, and 100 ms later
 * loadNextPage continues the same cursor on the main thread. The loading flag keeps these steps
 * from overlapping. The Clear button deletes the workspace's rows on another thread after a
 * confirmation.
 */
package app.calculator;

import in.android.calculator.R;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class HistoryDialog {
    public Activity activity;
    /**
     * Shared by the worker in loadInitialHistory and by loadNextPage on the main thread; it stays
     * open between pages and is closed only when the next initial load replaces it.
     */
    Cursor cursor;
    CalculatorDatabase database;
    androidx.appcompat.app.AlertDialog dialog;
    TextView emptyView;
    HistoryAdapter adapter;
    RecyclerView recyclerView;
    LayoutInflater inflater;
    /**
     * Workspace number from showHistory; a row is kept when its WORK_SPACE column equals it, and
     * deleteHistory removes rows by it.
     */
    int historyMode;
    /**
     * The same list object the adapter shows, so every change must be followed by a notify call; a
     * null entry is the loading placeholder.
     */
    ArrayList historyItems = new ArrayList();
    /**
     * True while a page is pending: from showHistory until the first page arrives, and from
     * placeholder insertion until loadNextPage ends.
     */
    boolean loading = false;
    /**
     * Inflated once and given to every dialog this object builds; each dialog's cancel or dismiss
     * handler detaches it so the next builder can attach it again.
     */
    private View dialogView;

    public HistoryDialog(Activity activity) {
        this.activity = activity;
        this.database = CalculatorDatabase.getInstance(activity);
        this.inflater = LayoutInflater.from(this.activity);
        this.dialogView = this.inflater.inflate(R.layout.history_dialog, (ViewGroup) null);
        this.recyclerView = this.dialogView.findViewById(R.id.history_recycler_view);
        this.emptyView = this.dialogView.findViewById(R.id.history_empty_text);
        // Added once here rather than on each showing, so decorations do not stack when the dialog
        // is reopened.
        this.recyclerView.addItemDecoration(new ItemSpacingDecoration(this.activity.getDrawable(R.drawable.history_divider)));
    }

    private void deleteHistory() {
        // Only the database changes; historyItems and the open cursor are left as they are.
        this.database.getWritableDatabase().execSQL("DELETE FROM Calculator WHERE WORK_SPACE='" + this.historyMode + "'");
    }

    private void deleteHistoryAsync() {
        // The delete runs on a new thread, and nothing is notified when it finishes.
        new Thread(() -> deleteHistory()).start();
    }

    private void loadHistoryAsync() {
        new Thread(() -> loadInitialHistory()).start();
    }

    private void loadInitialHistory() {
        // Parses the ID column text; the second pattern rewrites it for display with a short month
        // name and 12-hour time in the default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss", Locale.getDefault());
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd-MMM-yyyy h:mma", Locale.getDefault());
        // The cursor is kept open so loadNextPage continues from the row where this read stopped.
        // The one that it replaces is closed.
        if (this.cursor != null) {
            this.cursor.close();
        }
        this.cursor = this.database.queryHistory();
        // Rows are gathered here and handed to the UI thread, which alone changes historyItems.
        ArrayList page = new ArrayList();
        // Counts kept rows only; rows from other workspaces are read past without counting, so one
        // page may scan far more than 20 rows.
        int i = 0;
        // Modes 1, 2 and 3 keep rows whose WORK_SPACE matches. Any other mode loads nothing, so
        // the empty view is shown.
        if (this.historyMode != 1) {
            if (this.historyMode != 2) {
                if (this.historyMode == 3) {
                    // The loop ends after 20 kept rows or at the cursor's end, leaving the cursor
                    // just past the last row read for loadNextPage.
                    while (i < 20 && this.cursor.moveToNext()) {
                        if (this.cursor.getInt(3) == 3) {
                            try {
                                // Columns follow the table's creation order: 0 ID, 1 INPUT, 2
                                // OUTPUT, 3 WORK_SPACE; a row whose ID fails to parse is skipped
                                // and not counted.
                                String format = simpleDateFormat2.format(simpleDateFormat.parse(this.cursor.getString(0)));
                                // Three lines per entry: a fixed prefix with the formatted time,
                                // the input, then "= " and the output.
                                page.add("\ud83d\udd52 " + format + "\n" + this.cursor.getString(1) + "\n= " + this.cursor.getString(2));
                                i++;
                            } catch (ParseException exception) {
                            }
                        }
                    }
                }
            } else {
                i = 0;
                while (i < 20 && this.cursor.moveToNext()) {
                    if (this.cursor.getInt(3) == 2) {
                        try {
                            String format2 = simpleDateFormat2.format(simpleDateFormat.parse(this.cursor.getString(0)));
                            page.add("\ud83d\udd52 " + format2 + "\n" + this.cursor.getString(1) + "\n= " + this.cursor.getString(2));
                            i++;
                        } catch (ParseException exception2) {
                        }
                    }
                }
            }
        } else {
            i = 0;
            while (i < 20 && this.cursor.moveToNext()) {
                if (this.cursor.getInt(3) == 1) {
                    try {
                        String format3 = simpleDateFormat2.format(simpleDateFormat.parse(this.cursor.getString(0)));
                        page.add("\ud83d\udd52 " + format3 + "\n" + this.cursor.getString(1) + "\n= " + this.cursor.getString(2));
                        i++;
                    } catch (ParseException exception3) {
                    }
                }
            }
        }
        // i counts only the rows added in this pass; zero shows the empty message. Next pages may
        // load once this page is in.
        int count = i;
        // The lambda captures page and count, which the worker does not touch afterwards.
        this.activity.runOnUiThread(() -> {
            this.historyItems.addAll(page);
            // A full refresh, since the list was empty before these rows were added.
            this.adapter.notifyDataSetChanged();
            this.loading = false;
            // Run directly, not posted, since this code is already on the UI thread.
            new EmptyStateUpdater(this, count).run();
        });
    }

    private void setupAdapter() {
        // The adapter holds historyItems itself, so later additions appear after a notify.
        this.adapter = new HistoryAdapter(this.historyItems);
        this.recyclerView.setAdapter(this.adapter);
    }

    private void setupScrollListener() {
        // The list view is reused, so the listener of an earlier showing is removed first.
        this.recyclerView.clearOnScrollListeners();
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int i) {
                super.onScrollStateChanged(recyclerView, i);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int i, int i2) {
                super.onScrolled(recyclerView, i, i2);
                // The cast throws ClassCastException if the list uses another kind of layout
                // manager.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Fires only when no page is pending and the layout manager's
                // findLastCompletelyVisibleItemPosition() equals the last index of historyItems. The
                // loading flag blocks repeat triggers until loadNextPage, or the first page's
                // arrival, clears it.
                if (HistoryDialog.this.loading || linearLayoutManager == null || linearLayoutManager.findLastCompletelyVisibleItemPosition() != HistoryDialog.this.historyItems.size() - 1) {
                    return;
                }
                // Example: with 20 items and index 19 fully visible, a null is appended at index
                // 20 and loadNextPage is scheduled.
                HistoryDialog.this.addLoadingItem();
                HistoryDialog.this.loading = true;
            }
        });
    }

    private void onNightDialogHide(DialogInterface dialogInterface) {
        // The view must leave the old dialog's container before the next setView; adding a view
        // that still has a parent throws IllegalStateException.
        if (this.dialogView.getParent() != null) {
            ((ViewGroup) this.dialogView.getParent()).removeView(this.dialogView);
        }
    }

    private void onNightDialogShow(DialogInterface dialogInterface) {
        if (this.dialogView.getParent() != null) {
            ((ViewGroup) this.dialogView.getParent()).removeView(this.dialogView);
        }
    }

    private void onDayDialogHide(DialogInterface dialogInterface) {
        if (this.dialogView.getParent() != null) {
            ((ViewGroup) this.dialogView.getParent()).removeView(this.dialogView);
        }
    }

    private void onDayDialogShow(DialogInterface dialogInterface) {
        if (this.dialogView.getParent() != null) {
            ((ViewGroup) this.dialogView.getParent()).removeView(this.dialogView);
        }
    }

    private void showClearConfirmDialog() {
        // The theme follows the "night_mode" preference, falling back to AppUtils.nightModeDefault
        // when none is stored.
        if (AppUtils.getPreferences(this.activity).getBoolean("night_mode", AppUtils.nightModeDefault)) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.activity, R.style.HistoryDialogTheme_Night);
            builder.setMessage(R.string.history_clear_confirm);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Deletion starts only after the user confirms.
                    HistoryDialog.this.deleteHistoryAsync();
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Cancel closes just this confirmation; the history dialog stays open.
                    dialogInterface.cancel();
                }
            });
            androidx.appcompat.app.AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // Set after show and still applied, so the back key closes the confirmation.
            alertDialog.setCancelable(true);
            return;
        }
        // The day branch uses the activity's default dialog theme, not HistoryDialogTheme.
        androidx.appcompat.app.AlertDialog.Builder builder2 = new androidx.appcompat.app.AlertDialog.Builder(this.activity);
        builder2.setMessage(R.string.history_clear_confirm);
        builder2.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                HistoryDialog.this.deleteHistoryAsync();
            }
        });
        builder2.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        androidx.appcompat.app.AlertDialog alertDialog2 = builder2.create();
        alertDialog2.show();
        alertDialog2.setCancelable(true);
    }


    /**
     * Runs on the main thread from addLoadingItem's Handler and reads the cursor there, continuing
     * from where the previous read stopped.
     */
    private void loadNextPage() {
        // Remove the loading placeholder before appending the next page
        this.historyItems.remove(this.historyItems.size() - 1);
        int size = this.historyItems.size();
        // After the removal, size equals the placeholder's former index.
        this.adapter.notifyItemRemoved(size);
        // Example: size 20 gives i 40; rows are added while size is at most 40, so the loop stops
        // at 41 after 21 kept rows, or earlier at the cursor's end.
        int i = size + 20;
        int i2 = this.historyMode;
        if (i2 == 1) {
            while (true) {
                if (size - 1 < i && this.cursor.moveToNext()) {
                    if (this.cursor.getInt(3) == 1) {
                        // Later pages show "Info: " and the raw ID text, not the reformatted time
                        // the first page uses.
                        this.historyItems.add("Info: " + this.cursor.getString(0) + "\n" + this.cursor.getString(1) + "\n= " + this.cursor.getString(2));
                        size++;
                    }
                } else {
                    break;
                }
            }
        } else if (i2 == 2) {
            while (true) {
                if (size - 1 < i && this.cursor.moveToNext()) {
                    if (this.cursor.getInt(3) == 2) {
                        this.historyItems.add("Info: " + this.cursor.getString(0) + "\n" + this.cursor.getString(1) + "\n= " + this.cursor.getString(2));
                        size++;
                    }
                } else {
                    break;
                }
            }
        } else if (i2 == 3) {
            while (true) {
                if (size - 1 < i && this.cursor.moveToNext()) {
                    if (this.cursor.getInt(3) == 3) {
                        this.historyItems.add("Info: " + this.cursor.getString(0) + "\n" + this.cursor.getString(1) + "\n= " + this.cursor.getString(2));
                        size++;
                    }
                } else {
                    break;
                }
            }
        }
        this.adapter.notifyDataSetChanged();
        // At the cursor's end nothing is added but the flag is still cleared, so scrolling to the
        // bottom again repeats the placeholder cycle.
        this.loading = false;
    }

    private void addLoadingItem() {
        this.historyItems.add(null);
        this.adapter.notifyItemInserted(this.historyItems.size() - 1);
        // new Handler() binds to the calling thread's looper, the main thread from the scroll
        // callback, so loadNextPage runs there 100 ms later.
        new Handler().postDelayed(() -> loadNextPage(), 100L);
    }

    /**
     * Does nothing while a dialog from this object is still showing, so repeated calls do not
     * stack dialogs.
     */
    public void showHistory(int mode) {
        androidx.appcompat.app.AlertDialog currentDialog = this.dialog;
        if (currentDialog == null || !currentDialog.isShowing()) {
            this.historyItems.clear();

            this.historyMode = mode;
            // Example: mode 2 gives the history title, then "(", the workspace label, a space, "2"
            // and ")".
            String title = this.activity.getResources().getString(R.string.history_title) + "(" + this.activity.getResources().getString(R.string.workspace) + " " + this.historyMode + ")";
            if (AppUtils.getPreferences(this.activity).getBoolean("night_mode", AppUtils.nightModeDefault)) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.activity, R.style.HistoryDialogTheme_Night);
                builder.setView(this.dialogView);
                builder.setCancelable(true);
                builder.setTitle(title);
                builder.setOnCancelListener(dialogInterface -> onNightDialogShow(dialogInterface));
                builder.setOnDismissListener(dialogInterface -> onNightDialogHide(dialogInterface));
                builder.setNeutralButton(this.activity.getResources().getString(R.string.history_clear), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i2) {
                        showClearConfirmDialog();
                    }

                });
                this.dialog = builder.create();
                // When the activity is finishing, the night branch skips show but still starts the
                // load below.
                if (!this.activity.isFinishing()) {
                    this.dialog.show();
                }
            } else {
                androidx.appcompat.app.AlertDialog.Builder builder2 = new androidx.appcompat.app.AlertDialog.Builder(this.activity, R.style.HistoryDialogTheme);
                builder2.setView(this.dialogView);
                builder2.setCancelable(true);
                builder2.setTitle(title);
                builder2.setOnDismissListener(dialogInterface2 -> HistoryDialog.this.onDayDialogShow(dialogInterface2));
                builder2.setOnCancelListener(dialogInterface3 -> HistoryDialog.this.onDayDialogHide(dialogInterface3));
                builder2.setNeutralButton(this.activity.getResources().getString(R.string.history_clear), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i2) {
                        showClearConfirmDialog();
                    }

                });
                this.dialog = builder2.create();
                this.dialog.show();
            }
            // A new load and a new adapter over the cleared list are started on every showing. No
            // next page is read while the first is loading.
            this.loading = true;
            loadHistoryAsync();
            // Set after the load starts, yet still in time: this method runs on the UI thread, so
            // the worker's posted result cannot run before it returns and finds adapter set.
            setupAdapter();
            setupScrollListener();
        }
    }
}
