package com.velrera.omi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        AppRunner.reset();
    }

    @Test
    public void launcherOpensHome() {
        MainActivity home = AppRunner.launch();

        assertEquals("Matutina", ((TextView) home.findViewById(R.id.buttonMatutina)).getText().toString());
        assertEquals("Vespertina", ((TextView) home.findViewById(R.id.buttonVespertina)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.relativeCredits).getVisibility());
        Menu menu = new RoboMenu(home);
        assertTrue(home.onCreateOptionsMenu(menu));
        assertTrue(home.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void morningWithNothingSavedOpensDegrees() {
        MainActivity home = AppRunner.launch();
        home.findViewById(R.id.buttonMatutina).performClick();

        assertEquals("Matutina", MainActivity.time);
        assertTrue(AppRunner.follow(home) instanceof CarreraActivity);
    }
}
