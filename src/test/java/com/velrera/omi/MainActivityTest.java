/*
 * Checks the home screen. Tests cover what the launcher shows and how the Matutina and Vespertina
 * buttons behave: with nothing saved for that shift they open the degree list, otherwise they
 * restore the saved degree and selection and open that shift's schedule. They also cover the
 * credits panel, which swaps the titles for cross-faded images, and the lookup of degree colours
 * by name. Each test resets the app and launches home again, then stores any saved data with
 * AppRunner.save before clicking, since the buttons read it at click time. Results are read from
 * the static MainActivity and AgregarActivity fields and from the next started activity.
 */
package com.velrera.omi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.TransitionDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * One saved section in its stored shape: six hour and six room fields, blank after the first,
     * plus firstText, the text the grid shows. The morning restore test reads firstText back.
     */
    static final String SECTION = "{\"course\":\"Matemática I\",\"section\":\"1\",\"professor\":\"Lic. Ana Pérez\","
            + "\"firstHour\":\"Lunes: 07:00-08:30\",\"secondHour\":\"\",\"thirdHour\":\"\",\"fourthHour\":\"\",\"fifthHour\":\"\",\"sixthHour\":\"\","
            + "\"firstRoom\":\"A-101\",\"secondRoom\":\"\",\"thirdRoom\":\"\",\"fourthRoom\":\"\",\"fifthRoom\":\"\",\"sixthRoom\":\"\","
            + "\"firstText\":\"Matemática I (A-101)\"}";

    MainActivity home;

    @Before
    public void setUp() {
        AppRunner.reset();
        home = AppRunner.launch();
    }

    /**
     * Builds the saved degree data, for example userData("Matutina", "Mercadotecnia") gives
     * {"time":"Matutina","major":"Mercadotecnia","pensum":"2013","cycle":"Segundo Ciclo"}. Pensum
     * and cycle are fixed, and the arguments are pasted in unescaped, so they must hold no quote
     * or backslash.
     */
    static String userData(String time, String major) {
        return "{\"time\":\"" + time + "\",\"major\":\"" + major + "\",\"pensum\":\"2013\",\"cycle\":\"Segundo Ciclo\"}";
    }

    @Test
    public void launcherOpensHome() {
        assertEquals("Matutina", ((TextView) home.findViewById(R.id.buttonMatutina)).getText().toString());
        assertEquals("Vespertina", ((TextView) home.findViewById(R.id.buttonVespertina)).getText().toString());
        // getCreatedFromResId tells which drawable resource each image was loaded from.
        assertEquals(R.drawable.main_sol, shadowOf(((ImageView) home.findViewById(R.id.imageViewMatutina)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.main_luna, shadowOf(((ImageView) home.findViewById(R.id.imageViewVespertina)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, home.findViewById(R.id.textViewMorningTitle).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.buttonCredits).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.relativeCredits).getVisibility());

        // A standalone Robolectric menu is enough to build the options. Selecting settings is
        // reported as handled yet starts no activity.
        Menu menu = new RoboMenu(home);
        assertTrue(home.onCreateOptionsMenu(menu));
        assertTrue(home.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void morningWithNothingSavedOpensDegrees() {
        // With no morningData saved, the button only records the shift and goes to the degree
        // list.
        home.findViewById(R.id.buttonMatutina).performClick();

        assertEquals("Matutina", MainActivity.time);
        assertTrue(AppRunner.follow(home) instanceof CarreraActivity);
    }

    @Test
    public void morningWithSavedDataRestoresItAndOpensTheSchedule() {
        // The saved degree data and selection are restored into the static fields, and both
        // colours are derived from the major; Contaduría here gives contaduria and blurContaduria.
        AppRunner.save("morningData", userData("Matutina", "Contaduría Pública y Auditoría"));
        AppRunner.save("morningSelection", "[" + SECTION + "]");

        home.findViewById(R.id.buttonMatutina).performClick();

        assertEquals("Matutina", MainActivity.time);
        assertEquals("Contaduría Pública y Auditoría", MainActivity.major);
        assertEquals("2013", MainActivity.pensum);
        assertEquals("Segundo Ciclo", MainActivity.cycle);
        assertEquals(home.getColor(R.color.contaduria), MainActivity.color);
        assertEquals(home.getColor(R.color.blurContaduria), MainActivity.blur);
        assertEquals("Matemática I (A-101)", AgregarActivity.selection.get(0).get("firstText"));
        // A morning restore opens HorarioActivity, while the evening one below opens
        // HorarioVespertinaActivity.
        assertEquals(HorarioActivity.class, AppRunner.resolve(AppRunner.next(home)));
    }

    @Test
    public void eveningOpensDegreesOrTheSavedSchedule() {
        home.findViewById(R.id.buttonVespertina).performClick();
        assertEquals("Vespertina", MainActivity.time);
        assertEquals(CarreraActivity.class, AppRunner.resolve(AppRunner.next(home)));

        // The morning selection saved next to the evening data must not be loaded into the evening
        // session, which the zero-size check guards.
        AppRunner.save("morningSelection", "[" + SECTION + "]");
        AppRunner.save("eveningData", userData("Vespertina", "Economía Empresarial"));
        home.findViewById(R.id.buttonVespertina).performClick();

        assertEquals("Economía Empresarial", MainActivity.major);
        assertEquals(home.getColor(R.color.economia), MainActivity.color);
        assertEquals(home.getColor(R.color.blurEconomia), MainActivity.blur);
        assertEquals("a selection of the other shift stays out", 0, AgregarActivity.selection.size());
        assertEquals(HorarioVespertinaActivity.class, AppRunner.resolve(AppRunner.next(home)));
    }

    @Test
    public void creditsShowAndHide() {
        // Opening credits hides both titles and the credits button, shows the credits panel and
        // cross-fades each image to its credits version. Clicking the panel reverses every step.
        home.findViewById(R.id.buttonCredits).performClick();

        assertEquals(View.GONE, home.findViewById(R.id.textViewMorningTitle).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.textViewEveningTitle).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.buttonCredits).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.relativeCredits).getVisibility());
        assertEquals(R.drawable.main_sol_credits, finalImage(R.id.imageViewMatutina));
        assertEquals(R.drawable.main_luna_credits, finalImage(R.id.imageViewVespertina));

        home.findViewById(R.id.relativeCredits).performClick();

        assertEquals(View.VISIBLE, home.findViewById(R.id.textViewMorningTitle).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.textViewEveningTitle).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.buttonCredits).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.relativeCredits).getVisibility());
        assertEquals(R.drawable.main_sol, finalImage(R.id.imageViewMatutina));
        assertEquals(R.drawable.main_luna, finalImage(R.id.imageViewVespertina));
    }

    /** The image that a cross-fade ends on. */
    int finalImage(int imageViewId) {
        TransitionDrawable fade = (TransitionDrawable) ((ImageView) home.findViewById(imageViewId)).getDrawable();
        // Index 1 is the layer a TransitionDrawable fades to; index 0 would be the layer it fades
        // from.
        return shadowOf(fade.getDrawable(1)).getCreatedFromResId();
    }

    @Test
    public void degreeColoursFollowTheExactName() {
        // Colours are looked up by exact name. A missing accent or a lowercase first letter finds
        // no degree and gives -1, for the main and the blur colour alike.
        assertEquals(home.getColor(R.color.administracion), home.getColorWithCarrera("Administración de Empresas"));
        assertEquals(home.getColor(R.color.blurHoteleria), home.getBlurColorWithCarrera("Administración de Hoteles y Restaurantes"));
        assertEquals(home.getColor(R.color.mercadotecnia), home.getColorWithCarrera("Mercadotecnia"));
        assertEquals(-1, home.getColorWithCarrera("Administracion de Empresas"));
        assertEquals(-1, home.getBlurColorWithCarrera("mercadotecnia"));
    }
}
