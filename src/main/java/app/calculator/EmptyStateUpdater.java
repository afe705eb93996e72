/*
 * Runnable that switches the history dialog between its empty message and its list, based on how
 * many items were loaded. It changes views, so it must run on the UI thread, as HistoryDialog does
 * from runOnUiThread.
 */
package app.calculator;

import android.view.View;

class EmptyStateUpdater implements Runnable {
    final HistoryDialog historyDialog;
    final int itemCount;

    EmptyStateUpdater(HistoryDialog historyDialog, int itemCount) {
        this.historyDialog = historyDialog;
        this.itemCount = itemCount;
    }

    @Override
    public void run() {
        if (this.itemCount == 0) {
            this.historyDialog.emptyView.setVisibility(View.VISIBLE);
            this.historyDialog.recyclerView.setVisibility(View.GONE);
        } else {
            this.historyDialog.emptyView.setVisibility(View.GONE);
            this.historyDialog.recyclerView.setVisibility(View.VISIBLE);
        }
    }

}
