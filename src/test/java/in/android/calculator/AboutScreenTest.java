/*
 * Drives the About activity the way a user reaches it. open starts MainActivity, taps the overflow
 * menu's about item, checks the started intent and launches About with it. Each test then clicks
 * About's views and checks texts, visibilities, started intents, toasts, animations and colours.
 * Screen.idle is called before checks that depend on elapsed time.
 */
package in.android.calculator;

import static in.android.calculator.Screen.choose;
import static in.android.calculator.Screen.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;

import app.calculator.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The About screen's jobs, reached from the calculator's overflow menu.
 */
@RunWith(AppTestRunner.class)
public class AboutScreenTest {

    @Before
    public void freshProcess() throws ReflectiveOperationException {
        // Runs before every test, so each test starts from Screen.freshProcess rather than from
        // whatever the previous test left.
        Screen.freshProcess();
    }

    private About open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_OverflowMenu).performClick();
        choose(main, R.id.about);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // A failure here means the menu item started something other than About.
        assertEquals(About.class.getName(), intent.getComponent().getClassName());
        // About is built from the captured intent, so it sees exactly what MainActivity sent.
        return Robolectric.buildActivity(About.class, intent).setup().get();
    }

    private String text(About about, int id) {
        return ((TextView) about.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithItsToolbarAndTheDeviceDetails() {
        About about = open();
        ActionBar bar = about.getSupportActionBar();
        assertEquals(about.getString(R.string.action_about), bar.getTitle());
        // Only this one bit of the display options is checked, since other bits may also be set.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The up button's parent is MainActivity, so navigating up returns to the calculator.
        assertEquals(MainActivity.class.getName(), about.getSupportParentActivityIntent().getComponent().getClassName());
        assertEquals("Your Device:- " + Build.MANUFACTURER + ", " + Build.MODEL, text(about, R.id.device_info));
        assertEquals("Version: 7 (11)", text(about, R.id.calculator_info));
        assertEquals("Build: 22", text(about, R.id.calculator_text));
        // SDK 35 is above TIRAMISU.
        assertEquals("This App Is Fully Compatible With This Device \uD83D\uDC4D ", text(about, R.id.device_version));
    }

    @Test
    public void expandAndCollapseShowAndHideTheDetails() {
        About about = open();
        // expandButton and the other toggles are fields of About, so the test clicks them directly
        // instead of looking them up by id.
        about.expandButton.performClick();
        assertEquals(View.VISIBLE, about.expandableView.getVisibility());
        assertEquals(View.VISIBLE, about.collapseButton.getVisibility());
        assertEquals(View.GONE, about.expandButton.getVisibility());
        about.collapseButton.performClick();
        assertEquals(View.GONE, about.expandableView.getVisibility());
        assertEquals(View.VISIBLE, about.expandButton.getVisibility());
    }

    @Test
    public void versionCardToastsOnceWithinTwoSeconds() {
        About about = open();
        View card = about.findViewById(R.id.device_version_layout);
        // The first click shows the toast. The two clicks that follow at once fall inside the
        // two-second window, so the count stays at one.
        card.performClick();
        assertEquals("You Are On Multi Workspace Calculator Version 7 (11)", ShadowToast.getTextOfLatestToast());
        card.performClick();
        card.performClick();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void siteAndContactOpenTheirLinks() {
        About about = open();
        about.findViewById(R.id.site_layout).performClick();
        Intent site = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://vendor.example", site.getDataString());
        about.findViewById(R.id.site_layout_text).performClick();
        assertEquals("https://calculator.vendor.example", shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.contact_layout).performClick();
        assertEquals("mailto:contact@vendor.example", shadowOf(about).getNextStartedActivity().getDataString());

        // From here Robolectric resolves started intents against installed activities. With no
        // browser installed the start fails, and About shows its toast instead.
        shadowOf(about.getApplication()).checkActivities(true);
        about.findViewById(R.id.site_layout).performClick();
        assertEquals("No browser application found to open link", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoTapPlaysTheLogoAnimations() {
        About about = open();
        View logo = about.findViewById(R.id.app_logo);
        // There is no animation before the click, so the one found afterwards comes from the tap.
        assertNull(logo.getAnimation());
        logo.performClick();
        assertNotNull(logo.getAnimation());
        // One Animation object is set on both the logo and the version text, so the two play
        // together.
        assertSame(logo.getAnimation(), about.findViewById(R.id.device_version).getAnimation());
    }

    @Test
    public void fabShowsTheSnackbarForFiveSeconds() {
        About about = open();
        about.findViewById(R.id.fab).performClick();
        // At 4.5 seconds the snackbar is still showing; after 6 seconds in all it has been removed
        // from the view tree.
        idle(4500);
        TextView message = about.findViewById(R.id.snackbar_text);
        assertEquals(about.getString(R.string.about_snackbar_string), message.getText().toString());
        assertEquals(Color.WHITE, message.getCurrentTextColor());
        idle(1500);
        assertNull(about.findViewById(R.id.snackbar_text));
    }

    @Test
    public void nightModeGivesTheDarkColours() {
        // This is stored before open, since MainActivity reads night_mode only in onCreate.
        AppUtils.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("night_mode", true).commit();
        About about = open();
        // The card colour is read as its ColorStateList's default, the only state checked.
        int card = ((CardView) about.findViewById(R.id.contact_layout)).getCardBackgroundColor().getDefaultColor();
        assertEquals(Color.parseColor("#33343B"), card);
        assertEquals(Color.parseColor("#4d4e56"), ((ColorDrawable) about.findViewById(R.id.nestedScrollView).getBackground()).getColor());
        assertEquals(Color.parseColor("#4d4e56"), ((ColorDrawable) about.findViewById(R.id.toolbar).getBackground()).getColor());
    }
}
