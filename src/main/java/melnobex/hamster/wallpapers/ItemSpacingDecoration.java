package melnobex.hamster.wallpapers;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces the items of a grid by the same offset on each side.
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int offset;

    public ItemSpacingDecoration(Context context, float offsetDp) {
        offset = Math.round(offsetDp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(offset, offset, offset, offset);
    }
}
