/*
 * Adds four density-independent pixels on every side of each card in a guide grid.
 */
package talnenix.howto.diy.crafts.guide.list;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing around the cards of a guide grid.
 */
public class GuideRecyclerViewDecorator extends RecyclerView.ItemDecoration {

    private final int mSpace;

    public GuideRecyclerViewDecorator(Context context) {
        // Four dp in pixels, truncated to int: a density of 2 gives 8 pixels per side.
        mSpace = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbouring cards each add their own offset, so the gap between two cards is twice the
        // gap at the list's edge.
        outRect.set(mSpace, mSpace, mSpace, mSpace);
    }
}
