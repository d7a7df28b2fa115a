/*
 * Calls loadMoreItems from onScrolled when a downward scroll shows items within four of the end.
 * Subclasses supply the loading itself.
 */
package talnenix.howto.diy.crafts.guide.list;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when a scroll down brings the end of the list near.
 */
public abstract class GuideRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    private static final int THRESHOLD = 4;

    private final LinearLayoutManager mLayoutManager;

    public GuideRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Example: with the first visible item at 10, 6 items on screen and 20 in all, 16 >= 16,
        // so it loads. This fires on every downward scroll event near the end, so loadMoreItems
        // should ignore repeat calls.
        if (dy > 0 && mLayoutManager.findFirstVisibleItemPosition() + mLayoutManager.getChildCount()
                >= mLayoutManager.getItemCount() - THRESHOLD) {
            loadMoreItems();
        }
    }

    protected abstract void loadMoreItems();
}
