/*
 * Keeps the expanded flag and expanded-component id for a view that implements ExpandableWidget,
 * saving and restoring both through a Bundle. When state comes back expanded, a CoordinatorLayout
 * parent is told the view changed so its dependent views update. Only restoreState changes the
 * expanded flag.
 */
package app.expandable;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.expandable.ExpandableWidget;

public final class ExpandableWidgetHelper {
    private final View view;
    private int expandedComponentId = 0;
    private boolean expanded = false;

    public ExpandableWidgetHelper(ExpandableWidget widget) {
        // The widget must also be a View; anything else throws ClassCastException here.
        view = (View) widget;
    }

    public int getExpandedComponentId() {
        return expandedComponentId;
    }

    public void setExpandedComponentId(int id) {
        this.expandedComponentId = id;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public Bundle saveState() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("expanded", expanded);
        bundle.putInt("expandedComponentIdHint", expandedComponentId);
        return bundle;
    }

    public void restoreState(Bundle bundle) {
        expanded = bundle.getBoolean("expanded", false);
        // Missing keys fall back to collapsed and id 0.
        expandedComponentId = bundle.getInt("expandedComponentIdHint", 0);

        if (expanded) {
            updateParentLayout();
        }
    }

    private void updateParentLayout() {
        ViewParent parent = view.getParent();
        if (parent instanceof CoordinatorLayout) {
            ((CoordinatorLayout) parent).dispatchDependentViewsChanged(view);
        }
    }
}
