// Stand-in for the XRefreshView library (com.andview.refreshview, not served by any registry): only the members this app calls.
package com.andview.refreshview.callback;

/** Implemented by a header view given to XRefreshView.setCustomHeaderView. */
public interface IHeaderCallBack {
    /** Pulled less than the header height: letting go does not refresh. */
    void onStateNormal();

    /** Pulled past the header height: letting go refreshes. */
    void onStateReady();

    void onStateRefreshing();

    void onStateFinish(boolean success);

    /** headerMovePercent = offsetY / header height; deltaY = the last move. */
    void onHeaderMove(double headerMovePercent, int offsetY, int deltaY);

    void setRefreshTime(long lastRefreshTime);

    void hide();

    void show();

    int getHeaderHeight();
}
