/*
 * Item decoration that gives each list row fixed offsets of 6 px on the left and right and -10 px
 * at the bottom, which pulls the next row up. A row whose layout position is at or past the
 * state's item count, such as one being removed, gets no offset.
 */
package app.calculator;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;

    public ItemSpacingDecoration(Drawable drawable) {
        this.divider = drawable;
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        if (((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition() >= state.getItemCount()) {
            rect.setEmpty();
        } else {
            rect.set(6, 0, 6, -10);
        }
    }
}
