/*
 * Runs the About screen: onCreate applies the night_mode preference to theme and colors, binds the
 * views and fills in device and build text. It then registers this activity as click listener for
 * the logo, the expand and collapse buttons, and the site, contact and version views. onClick
 * routes each tap by view id to the logo animation chain, the expandable device details, links
 * through AppUtils or the version tap handler. dispatchTouchEvent wraps every touch so that
 * lifting a finger outside the focused text field hides the keyboard or drops focus.
 */
package in.android.calculator;

import app.calculator.AppUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.lang.reflect.Field;

public class About extends AppCompatActivity implements View.OnClickListener, TextToSpeech.OnInitListener, PopupMenu.OnMenuItemClickListener {
    private NestedScrollView scrollView;
    private Toolbar toolbar;
    private CardView siteCard;
    private CardView contactCard;
    private CardView versionCard;
    private TextView deviceVersionText;
    private TextView deviceInfoText;
    private TextView calculatorSiteText;
    private TextView appSiteText;
    private ImageView appLogo;
    public Button expandButton;
    public Button collapseButton;
    public RelativeLayout expandableView;
    private TextView versionInfoText;
    private TextView buildInfoText;
    /**
     * Kept so a toast that is still showing can be cancelled before the next one is shown.
     */
    private Toast toast;
    private int tapCount = 0;
    /**
     * Zero means no tap yet; otherwise it holds the time in milliseconds of the tap that opened
     * the current two-second window.
     */
    private long lastTapTime = 0;

    @Override
    public void onInit(int status) {

    }

    private void animateLogo() {
        ImageView logo = findViewById(R.id.app_logo);
        Animation logoZoomOut = AnimationUtils.loadAnimation(getBaseContext(), R.anim.app_logo_zoom_out);
        Animation flipZoom = AnimationUtils.loadAnimation(getBaseContext(), R.anim.egg_flip_zoom);
        Animation flipZoomOut = AnimationUtils.loadAnimation(getBaseContext(), R.anim.egg_flip_zoom_out);
        AnimationUtils.loadAnimation(getBaseContext(), R.anim.egg_flip);

        // animateLogo is called from onClick on the UI thread, and runOnUiThread runs the action
        // at once there. So both runnables finish in order, and the flipZoom listener is set
        // before flipZoom can start.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logo.startAnimation(flipZoomOut);
                deviceVersionText.startAnimation(flipZoomOut);
                // The chain runs as follows: when flipZoomOut ends, the logo starts flipZoom, and
                // when flipZoom ends, the logo starts logoZoomOut. The listener is attached after
                // start, but end callbacks arrive later, so it is in place when one fires.
                flipZoomOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        logo.startAnimation(flipZoom);
                    }
                });
            }
        });

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                flipZoom.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        logo.startAnimation(logoZoomOut);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });

    }

    private void showAndroidVersion() {
        // Collects the public VERSION_CODES constants, whose static values getInt reads; the
        // object argument has no effect for static fields. On a device with SDK_INT 30, the
        // constant R matches and codeName becomes "(R)". If no constant matches, codeName stays
        // empty.
        Field[] fields = Build.VERSION_CODES.class.getFields();
        String codeName = "";
        for (Field field : fields) {
            try {
                if (field.getInt(Build.VERSION_CODES.class) == Build.VERSION.SDK_INT) {
                    codeName = "(" + field.getName() + ")";
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        // The three ranges (at most R, S through TIRAMISU, above TIRAMISU) do not overlap, so
        // exactly one message is set.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            deviceVersionText.setText("Your Device Is Running On Android " + Build.VERSION.RELEASE + codeName + "\n" + "Your Device Is Fully Compatible With This App \uD83D\uDC4D ");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
            deviceVersionText.setText("Your Device Is Running On Android " + Build.VERSION.RELEASE + codeName + "\n" + "This App Is Ready To Rock On Your Latest Operating System \uD83D\uDC4D ");
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            deviceVersionText.setText("This App Is Fully Compatible With This Device \uD83D\uDC4D ");
        }
    }

    private void onVersionTapped() {
        long v = System.currentTimeMillis();
        // Example: a tap at t=10000 opens a window and shows the toast. A tap at 11500 is 1500 ms
        // later, so it only raises the count to 2. A tap at 12500 is 2500 ms after 10000, so it
        // opens a new window and shows the toast again, because lastTapTime is not moved by later
        // taps.
        if ((lastTapTime == 0) || (v - lastTapTime > 2000)) {
            lastTapTime = v;
            tapCount = 1;
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(this, "You Are On Multi Workspace Calculator Version 7 (11)", Toast.LENGTH_SHORT);
            toast.show();
        } else {
            tapCount++;
        }
    }

    /**
     * Shows a popup menu anchored to the given view, with this activity receiving item clicks.
     */
    public void adviser_profile(View v) {

        // Using PopupMenu
        PopupMenu popupMenu = new PopupMenu(this, v);
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();


    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning false reports the item click as not consumed.
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before the event is dispatched, so the checks below apply to the view that
        // was focused when the touch arrived. The dispatch can hide that view and leave no view
        // focused, and then there is nothing to measure.
        View v = getCurrentFocus();
        boolean handled = super.dispatchTouchEvent(ev);
        if (v instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // This converts the raw screen position into the focused view's parent coordinates:
            // screen x minus the view's left edge on screen, plus its left within the parent. The
            // result can then be compared with getLeft and getRight.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            // Only the finger lifting outside the field counts, so a tap inside the field or a
            // drag still in progress keeps the keyboard.
            if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow((getWindow().getCurrentFocus()).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        // EditText is a TextView, so for an edit field this block runs too, and focus is cleared
        // as well as the keyboard hidden.
        if (v instanceof TextView && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                w.clearFocus();
            }
        }
        return handled;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.app_logo: {
                animateLogo();
                break;
            }
            case R.id.expand_button: {
                expandButton.setVisibility(View.GONE);
                collapseButton.setVisibility(View.VISIBLE);
                expandableView.setVisibility(View.VISIBLE);
                // Focus ends on deviceInfoText, the last view asked, which is made selectable in
                // onCreate.
                expandableView.requestFocus();
                deviceInfoText.requestFocus();
                break;
            }
            case R.id.collapse_button: {
                expandButton.setVisibility(View.VISIBLE);
                collapseButton.setVisibility(View.GONE);
                expandableView.setVisibility(View.GONE);
                break;
            }
            case R.id.contact_layout: {
                new AppUtils(this);
                break;
            }
            case R.id.site_layout: {
                AppUtils.openUrl(this, "https://vendor.example");
                break;
            }
            case R.id.device_version_layout: {
                onVersionTapped();
                break;
            }
            case R.id.site_layout_text: {
                AppUtils.openUrl(this, "https://calculator.vendor.example");
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check if Night Mode is enabled
        SharedPreferences preferences = AppUtils.getPreferences(this);
        boolean nightMode = preferences.getBoolean("night_mode", AppUtils.nightModeDefault);

        if (nightMode) {
            // setTheme comes before setContentView so that the dark theme applies to the inflated
            // layout.
            setTheme(R.style.CalculatorThemeDark_Rounded);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The status bar color is set only on API 23 and up, as the version check
                // requires.
                getWindow().setStatusBarColor(Color.parseColor("#ffffff"));
            }
        }

        setContentView(R.layout.activity_about);
        AppUtils.enableEdgeToEdge(this);

        scrollView = findViewById(R.id.nestedScrollView);

        toolbar = findViewById(R.id.toolbar);
        siteCard = findViewById(R.id.site_layout);
        versionCard = findViewById(R.id.device_version_layout);
        contactCard = findViewById(R.id.contact_layout);
        calculatorSiteText = findViewById(R.id.site_layout_text);
        Toolbar myToolBar = findViewById(R.id.toolbar);

        // Check if Night Mode is enabled
        if (preferences.getBoolean("night_mode", AppUtils.nightModeDefault)) {
            siteCard.setCardBackgroundColor(Color.parseColor("#33343B"));
            scrollView.setBackgroundColor(Color.parseColor("#4d4e56"));
            versionCard.setCardBackgroundColor(Color.parseColor("#33343B"));
            contactCard.setCardBackgroundColor(Color.parseColor("#33343B"));
            calculatorSiteText.setTextColor(Color.parseColor("#ffffff"));
            myToolBar.setBackgroundColor(Color.parseColor("#4d4e56"));
        } else {
            myToolBar.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        // The toolbar must become the action bar here, or getSupportActionBar below would have
        // nothing to configure.
        setSupportActionBar(myToolBar);
        appSiteText = findViewById(R.id.site_layout_app);
        deviceVersionText = findViewById(R.id.device_version);
        deviceInfoText = findViewById(R.id.device_info);
        appLogo = findViewById(R.id.app_logo);
        expandButton = findViewById(R.id.expand_button);
        collapseButton = findViewById(R.id.collapse_button);
        expandableView = findViewById(R.id.expandable_view);
        versionInfoText = findViewById(R.id.calculator_info);
        buildInfoText = findViewById(R.id.calculator_text);

        String deviceModel = Build.MODEL;
        String deviceMan = Build.MANUFACTURER;


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            deviceVersionText.setBackgroundColor(Color.parseColor("#bb15c6"));

        }

        // This must run after deviceVersionText is bound, because it writes the version message
        // into that view.
        showAndroidVersion();

        appLogo.setOnClickListener(this);
        expandButton.setOnClickListener(this);
        collapseButton.setOnClickListener(this);

        buildInfoText.setText(getResources().getString(R.string.about_calculator_info_build) + "22");
        // Keep this version text matching the one in the toast in onVersionTapped.
        versionInfoText.setText(getResources().getString(R.string.about_app_version) + "7 (11)");


        deviceInfoText.setText("Your Device:- " + deviceMan + ", " + deviceModel);

        deviceInfoText.setTextIsSelectable(true);

        deviceVersionText.setTextIsSelectable(true);

        siteCard.setOnClickListener(this);
        versionCard.setOnClickListener(this);
        contactCard.setOnClickListener(this);
        calculatorSiteText.setOnClickListener(this);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar snackbar = Snackbar.make(view, getResources().getString(R.string.about_snackbar_string), Snackbar.LENGTH_LONG);
                TextView snackbarTextView = snackbar.getView().findViewById(R.id.snackbar_text);
                snackbarTextView.setTextColor(Color.WHITE);
                // A custom duration of 5000 ms replaces the LENGTH_LONG given to make.
                snackbar.setDuration(5000);
                snackbar.show();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.action_about);

        AppUtils.applyInsetsWithMargin(getWindow().getDecorView().getRootView(), null, null, true);
    }

}
