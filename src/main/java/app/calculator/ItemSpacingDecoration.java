package app.calculator;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemSpacingDecoration extends RecyclerView.p_2 {
    private Drawable divider;

    public ItemSpacingDecoration(Drawable drawable) {
        this.divider = drawable;
    }

    @Override
    public void e(Rect rect, View view, RecyclerView recyclerView, RecyclerView.B_2 state) {
        // When the value from the layout params reaches the state's value, the item gets no
        // offset. Otherwise it gets 6 left and right and -10 bottom, which overlaps the next item
        // by 10.
        if (((RecyclerView.r_2) view.getLayoutParams()).a() >= state.b()) {
            rect.setEmpty();
        } else {
            rect.set(6, 0, 6, -10);
        }
    }
}
