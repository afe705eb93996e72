/*
 * Chooses the theme and AppCompat's process-wide night mode from the "night_mode" preference
 * before the activity is created. On a first start only, it then adds CalculatorFragment as the
 * whole content. applyNightMode relies on recreate rerunning onCreate, so the preference is read
 * again.
 */
package in.android.calculator;

import app.calculator.AppUtils;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

/**
 * The start: hosts CalculatorFragment in the day or night theme that "night_mode" selects.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme and night mode are set before the fragment's views are inflated.
        if (AppUtils.getPreferences(this).getBoolean("night_mode", AppUtils.nightModeDefault)) {
            setTheme(R.style.CalculatorThemeDark_Rounded);
            // setDefaultNightMode is static, so the choice applies to every AppCompat activity in
            // the process, not only this one.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        super.onCreate(savedInstanceState);
        AppUtils.enableEdgeToEdge(this);
        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // Replacing the fragment here on a recreation would discard the restored fragment and
            // its state.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new CalculatorFragment())
                    .commit();
        }
    }

    /**
     * Shows the screen again so that onCreate applies the new "night_mode" value.
     */
    public void applyNightMode() {
        recreate();
    }
}
