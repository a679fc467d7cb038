package com.lorbevel.browser.listeners;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled to its end. Once the last page is in, reaching
 * the end calls onRefreshStarted a single time, so the loading row can be taken away.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        if (firstVisibleItemPosition < 0 || visibleItemCount + firstVisibleItemPosition < totalItemCount) {
            return;
        }
        if (isLastPage()) {
            if (!isRefreshing()) {
                onRefreshStarted();
            }
        } else if (!isLoading()) {
            loadNextPage();
        }
    }

    /** Requests the next page; the implementation marks itself loading until it arrives. */
    protected abstract void loadNextPage();

    /** The number of pages the list asks for at most. */
    public abstract int getPageLimit();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();

    public abstract boolean isRefreshing();

    /** Called once the end is reached after the last page: removes the loading row. */
    public abstract void onRefreshStarted();
}
