package app.collage.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import collage.collagemaker.photoeditor.R;

/**
 * Spreads the home screen's tool tiles over the screen's width: each tile gets an equal space on
 * both sides (none when they don't fit).
 */
public final class EditTopItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public EditTopItemDecoration(Context context, int count) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int tile = context.getResources().getDimensionPixelSize(R.dimen.home_top_item_width);
        space = count > 0 ? Math.max(0, (width - count * tile) / (count * 2)) : 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space, 0, space, 0);
    }
}
