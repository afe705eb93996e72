package app.calculator;

/**
 * Switches between the empty message and the list on the UI thread, after a background load.
 */
class EmptyStateUpdater implements Runnable {
    final HistoryDialog historyDialog;
    final int itemCount;

    EmptyStateUpdater(HistoryDialog historyDialog, int itemCount) {
        this.historyDialog = historyDialog;
        this.itemCount = itemCount;
    }

    @Override
    // java.lang.Runnable
    public void run() {
        // 0 is View.VISIBLE and 8 is View.GONE.
        if (this.itemCount == 0) {
            this.historyDialog.emptyView.setVisibility(0);
            this.historyDialog.recyclerView.setVisibility(8);
        } else {
            this.historyDialog.emptyView.setVisibility(8);
            this.historyDialog.recyclerView.setVisibility(0);
        }
    }

}
