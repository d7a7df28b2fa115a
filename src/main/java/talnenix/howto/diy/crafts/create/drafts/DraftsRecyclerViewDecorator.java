/*
 * Adds a gap of one density-independent pixel under each row of a list.
 */
package talnenix.howto.diy.crafts.create.drafts;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Space between the rows of a one-column list.
 */
public class DraftsRecyclerViewDecorator extends RecyclerView.ItemDecoration {

    private final int mSpace;

    public DraftsRecyclerViewDecorator(Context context) {
        // One dp in pixels, truncated to int: a density of 1.5 gives 1, and a density of 0.75
        // gives 0.
        mSpace = (int) (1 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom offset is set, so every row gets the gap beneath it, the last row
        // included.
        outRect.set(0, 0, 0, mSpace);
    }
}
