/*
 * Starts MainActivity under Robolectric and checks its first screen: the workspace tab layout with
 * three tabs, the third labelled "Workspace 3", the digit 7 key, and the evaluate button.
 * Screen.freshProcess runs first so no earlier test's database or AppCompat delegates are left
 * over.
 */
package in.android.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Button;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

    @Before
    public void freshProcess() throws ReflectiveOperationException {
        Screen.freshProcess();
    }

    @Test
    public void startShowsThreeWorkspaceTabsAndTheKeys() {
        // setup() drives the activity through create, start and resume, so its views exist before
        // they are looked up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.calculator_workspace_tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Workspace 3", tabs.getTabAt(2).getText().toString());
        assertEquals("7", ((Button) activity.findViewById(R.id.digit_7)).getText().toString());
        assertNotNull(activity.findViewById(R.id.button_EvaluatePushButton));
    }
}
