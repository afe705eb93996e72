/*
 * Helpers that drive the app under Robolectric the way a user would. idle advances the main
 * looper's clock. popup, popupItem and choose find and tap items of the most recent popup menu.
 * waitFor polls for background work. nextCreated records the next activity created. freshProcess
 * clears the static state that Robolectric keeps between tests, and each test class calls it
 * before every test.
 */
package in.android.calculator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDelegate;

import app.calculator.CalculatorDatabase;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.function.BooleanSupplier;

/**
 * Drives the running app as a user does: the main looper's clock, popup menus, background work.
 */
final class Screen {
    private Screen() {}

    /**
     * Advances the main looper's clock by the given milliseconds and runs every task that falls
     * due. idle(0) runs only the tasks already due.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The items of the popup menu on screen. */
    static ListView popup(Activity activity) {
        // The content of the latest popup window is assumed to be a ListView; any other view makes
        // this cast fail.
        return (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
    }

    static MenuItem popupItem(Activity activity, int position) {
        return (MenuItem) popup(activity).getAdapter().getItem(position);
    }

    /** Taps the popup menu's item with this id. */
    static void choose(Activity activity, int itemId) {
        ListView list = popup(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (popupItem(activity, i).getItemId() == itemId) {
                // The click is performed with a null view and the item's id. idle(10) then lets
                // the menu's handling run before choose returns.
                list.performItemClick(null, i, itemId);
                idle(10);
                return;
            }
        }
        // No item in the popup has the id, so the test fails.
        throw new AssertionError("no menu item " + itemId);
    }

    /** Waits for work on the app's own threads; a condition that needs the main looper runs it. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is polled at most 500 times, 10 ms apart, which is about five seconds. It
        // is checked once more after the loop, so a success on the last try still counts.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** The activity that the app creates next, such as the one a recreation brings. */
    static Activity[] nextCreated(Application application) {
        // A one-slot array lets the callback store the activity. The callback is never
        // unregistered, so each later creation overwrites the slot and it holds the most recent
        // one.
        Activity[] created = new Activity[1];
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) { created[0] = activity; }
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
        return created;
    }

    /**
     * Robolectric gives each test a new application but keeps static state: each test starts with
     * its own history database, and with no earlier test's activities registered for AppCompat's
     * night-mode changes.
     */
    static void freshProcess() throws ReflectiveOperationException {
        // The private static instance field is cleared through reflection. An open database is
        // closed first, so its file is not held across tests.
        Field instance = CalculatorDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((CalculatorDatabase) instance.get(null)).close();
        }
        instance.set(null, null);
        // The public static database handle is cleared too, so nothing keeps using the previous
        // test's connection.
        CalculatorDatabase.database = null;
        // AppCompat keeps its night-mode delegates in a static collection. Clearing it drops the
        // activities left over from earlier tests.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }
}
