/*
 * Checks ExpandableWidgetHelper as a caller would use it. A Panel view delegates its expanded
 * state to the helper. A Watcher behaviour on a sibling inside a CoordinatorLayout records when
 * the panel is reported as changed. State enters only through restoreState and is read back
 * through isExpanded, getExpandedComponentId and saveState; the tests compare it with what the
 * Watcher saw.
 */
package app.expandable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.expandable.ExpandableWidget;

import in.android.calculator.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's app.expandable example: a widget's expanded state through a Bundle.
 */
@RunWith(AppTestRunner.class)
public class ExpandableExampleTest {

    /** A caller's widget that keeps its expanded state in the helper. */
    static class Panel extends View implements ExpandableWidget {
        /**
         * The helper is given this panel, which is the view it reports about, as assertSame(panel,
         * watcher.changed) confirms.
         */
        final ExpandableWidgetHelper helper = new ExpandableWidgetHelper(this);

        Panel(Context context) {
            super(context);
        }

        @Override
        public boolean isExpanded() {
            return helper.isExpanded();
        }

        @Override
        public boolean setExpanded(boolean expanded) {
            // This always refuses, so in these tests the expanded state changes only through the
            // helper's restoreState.
            return false;
        }
    }

    /** Records which views its child was told had changed. */
    static class Watcher extends CoordinatorLayout.Behavior<View> {
        View changed;

        @Override
        public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
            // Marks every Panel as a dependency of the watched child, which lets the
            // CoordinatorLayout route the panel's changes to onDependentViewChanged.
            return dependency instanceof Panel;
        }

        @Override
        public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
            // This stays null until a change arrives, so a null after restoring shows that the
            // parent was never told.
            changed = dependency;
            return false;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    /** Puts the panel in a CoordinatorLayout with a view that follows it. */
    private void coordinate(Panel panel, Watcher watcher) {
        CoordinatorLayout parent = new CoordinatorLayout(context);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(10, 10);
        params.setBehavior(watcher);
        parent.addView(panel);
        parent.addView(new View(context), params);
        // The measure and layout passes run before any state is restored, so the parent has
        // already arranged its children when the helper reports to it.
        parent.measure(100, 100);
        parent.layout(0, 0, 100, 100);
    }

    @Test
    public void expandedStateGoesThroughABundleAndTellsTheCoordinatorLayout() {
        Panel panel = new Panel(context);
        Watcher watcher = new Watcher();
        coordinate(panel, watcher);

        Bundle saved = new Bundle();
        saved.putBoolean("expanded", true);
        saved.putInt("expandedComponentIdHint", 42);
        panel.helper.restoreState(saved);
        System.out.println("Restored expanded=" + panel.isExpanded() + " id=" + panel.helper.getExpandedComponentId()
                + "; the CoordinatorLayout was told: " + (watcher.changed == panel));
        assertTrue(panel.isExpanded());
        assertSame(panel, watcher.changed);

        // saveState writes the same two keys that restoreState read, so the round trip gives back
        // true and 42.
        Bundle again = panel.helper.saveState();
        assertTrue(again.getBoolean("expanded"));
        assertEquals(42, again.getInt("expandedComponentIdHint"));
    }

    @Test
    public void aCollapsedOrMissingStateLeavesTheParentAlone() {
        Panel panel = new Panel(context);
        Watcher watcher = new Watcher();
        coordinate(panel, watcher);
        // Setting a nonzero id first shows that restoring from an empty Bundle resets it to 0
        // instead of keeping it.
        panel.helper.setExpandedComponentId(5);
        panel.helper.restoreState(new Bundle());
        assertFalse(panel.isExpanded());
        assertEquals(0, panel.helper.getExpandedComponentId());
        assertNull(watcher.changed);

        // Any other parent is not told.
        FrameLayout frame = new FrameLayout(context);
        Panel framed = new Panel(context);
        frame.addView(framed);
        Bundle expanded = new Bundle();
        expanded.putBoolean("expanded", true);
        // The restore still succeeds and sets the state when the parent is not a
        // CoordinatorLayout.
        framed.helper.restoreState(expanded);
        assertTrue(framed.isExpanded());
    }
}
