/*
 * Static helpers shared by the screens: window-insets listeners that pad or offset views away from
 * the system bars and display cutout, edge-to-edge window setup, a view intent for links, and
 * reads of the app's default preferences file named after the package. The methods hold no state
 * and do not depend on each other, apart from openUrl, which the constructor calls. The insets
 * listeners matter once the window no longer fits content to the bars, which enableEdgeToEdge sets
 * up by turning off decor fitting.
 */
package app.calculator;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import java.text.DecimalFormat;

public class AppUtils {
    /**
     * Fallback for the "night_mode" preference when no value is stored; a static shared by all
     * callers that stays false until something assigns it.
     */
    public static boolean nightModeDefault;

    /**
     * Opens the contact link, as the About screen's contact card asks.
     */
    public AppUtils(Activity activity) {
        // A missing handler shows a toast inside openUrl, so the constructor does not throw for
        // it.
        openUrl(activity, "mailto:contact@vendor.example");
    }

    /**
     * Sets view2's top padding from bars.top and view3's bottom padding from bars.bottom, keeping their
     * other padding. A null view is skipped.
     */
    public static void applySystemBarPadding(View view, View view2, View view3) {
        // This replaces any earlier listener on view, and padding is recomputed from the current
        // insets on every dispatch, so repeated dispatches do not add up.
        ViewCompat.setOnApplyWindowInsetsListener(view, (insetView, insets) -> {
            // Bars and cutout are asked for together, so a cutout taller than the status bar
            // pushes view2 further down.
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            if (view2 != null) {
                view2.setPadding(view2.getPaddingLeft(), bars.top, view2.getPaddingRight(), view2.getPaddingBottom());
            }
            if (view3 != null) {
                view3.setPadding(view3.getPaddingLeft(), view3.getPaddingTop(), view3.getPaddingRight(), bars.bottom);
            }

            // Returning CONSUMED keeps these insets from reaching view's children, so they do not
            // pad themselves a second time.
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Like applySystemBarPadding, but view3 is moved with layout margins instead of padding, and
     * whether the insets are passed on depends on the API level.
     */
    public static void applyInsetsWithMargin(View view, View view2, View view3, boolean z) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (insetView, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            if (view2 != null) {
                if (z) {
                    if (Build.VERSION.SDK_INT >= 28) {
                        // With z true, API 28 and above add 12 px on top of bars.top.
                        view2.setPadding(view2.getPaddingLeft(), bars.top + 12, view2.getPaddingRight(), view2.getPaddingBottom());
                    } else {
                        // Below API 28 the top padding is exactly bars.top, with nothing added.
                        view2.setPadding(view2.getPaddingLeft(), bars.top, view2.getPaddingRight(), view2.getPaddingBottom());
                    }
                } else {
                    view2.setPadding(view2.getPaddingLeft(), -150, view2.getPaddingRight(), view2.getPaddingBottom());
                }
            }
            if (view3 != null) {
                // Margins use the system bars alone, so a side cutout does not widen view3's
                // margins the way it can change view2's padding.
                Insets marginBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                // The cast needs view3's parent to give MarginLayoutParams; other layout params
                // throw ClassCastException.
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view3.getLayoutParams();
                marginLayoutParams.leftMargin = marginBars.left;
                // Example: a 48 px navigation bar gives a bottom margin of 60 px.
                marginLayoutParams.bottomMargin = marginBars.bottom + 12;
                marginLayoutParams.rightMargin = marginBars.right;
                // Setting the params again requests a new layout; changing the fields alone would
                // not move the view.
                view3.setLayoutParams(marginLayoutParams);
            }

            // Above API 35 the listener returns WindowInsetsCompat.CONSUMED instead of passing the received insets on.
            if (Build.VERSION.SDK_INT > 35) {
                return WindowInsetsCompat.CONSUMED;
            }
            // On API 35 and below the same insets go on to the children unchanged.
            return insets;
        });
    }

    public static DecimalFormat createDecimalFormat() {
        // At most two fraction digits, and no trailing zeros, so a whole number prints without a
        // decimal point; separators come from the default locale.
        return new DecimalFormat("##,##,###.##");
    }

    public static SharedPreferences getPreferences(Context context) {
        // Mode 0 is MODE_PRIVATE; the "<package>_preferences" name matches the file the platform's
        // default shared preferences use.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", 0);
    }

    public static boolean getPreferenceBoolean(String str, boolean z, Context context) {
        // Reads the same file as getPreferences, so both see the same values.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", 0).getBoolean(str, z);
    }

    public static void openUrl(Activity activity, String str) {
        try {
            // ACTION_VIEW with the parsed URI lets the system choose a handler by scheme, so
            // mailto and web links can open in different apps.
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(str));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            // Only ActivityNotFoundException is caught; any other failure
            // propagates.
            Toast.makeText(activity, "No browser application found to open link", Toast.LENGTH_SHORT).show();
        }
    }

    public static void enableEdgeToEdge(ComponentActivity componentActivity) {
        if (Build.VERSION.SDK_INT >= 29) {
            EdgeToEdge.enable(componentActivity);
            WindowCompat.setDecorFitsSystemWindows(componentActivity.getWindow(), false);
        } else {
            EdgeToEdge.enable(componentActivity);
            WindowCompat.setDecorFitsSystemWindows(componentActivity.getWindow(), false);
        }
        // Colour 0 is fully transparent, so content drawn behind the navigation bar stays visible.
        componentActivity.getWindow().setNavigationBarColor(0);
        if (Build.VERSION.SDK_INT >= 29) {
            // Contrast enforcement only exists from API 29, hence the guard; turning it off keeps
            // the system from laying a scrim over the transparent bar.
            componentActivity.getWindow().setNavigationBarContrastEnforced(false);
        }
    }
}
