/*
 * Robolectric tests for the degree and cycle picker that either shift button on home opens. They
 * step through the degree ring with the arrow buttons and open a degree's cycles with the degree
 * button, or by tapping its image. A cycle is then chosen by item click. Checks cover button text,
 * list counts, the transition drawables, the MainActivity statics, the saved shift data and the
 * intent started after a choice. No service is needed, so setUp only resets the statics.
 */
package com.velrera.omi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarreraActivityTest {

    CarreraActivity carrera;
    Button buttonCarrera;
    ListView listViewDatos;

    @Before
    public void setUp() {
        AppRunner.reset();
    }

    /**
     * Launches from the launcher intent, clicks the shift button and follows the started intent
     * into CarreraActivity.
     */
    void open(int shiftButton) {
        MainActivity home = AppRunner.launch();
        home.findViewById(shiftButton).performClick();
        carrera = (CarreraActivity) AppRunner.follow(home);
        buttonCarrera = carrera.findViewById(R.id.buttonCarrera);
        listViewDatos = carrera.findViewById(R.id.listViewDatos);
    }

    /**
     * The degree button shows the current degree while browsing and "Cambiar Carrera" once a
     * degree is chosen.
     */
    String degree() {
        return buttonCarrera.getText().toString();
    }

    /**
     * Passes the position as both position and id. In the evening test, position 2 yields "Segundo
     * Ciclo".
     */
    void chooseCycle(int position) {
        listViewDatos.performItemClick(listViewDatos.getAdapter().getView(position, null, listViewDatos), position, position);
    }

    @Test
    public void arrowsStepTheRingBothWays() {
        open(R.id.buttonMatutina);
        assertEquals("Administración de Empresas", degree());

        String[] ring = {"Administración de Hoteles y Restaurantes", "Contaduría Pública y Auditoría", "Economía Empresarial", "Mercadotecnia", "Administración de Empresas"};
        for (String next : ring) {
            carrera.findViewById(R.id.buttonRightArrow).performClick();
            assertEquals(next, degree());
        }
        TransitionDrawable image = (TransitionDrawable) ((ImageView) carrera.findViewById(R.id.imageViewVector)).getDrawable();
        assertEquals(R.drawable.mercadotecnia, shadowOf(image.getDrawable(0)).getCreatedFromResId());
        assertEquals(R.drawable.administracion, shadowOf(image.getDrawable(1)).getCreatedFromResId());

        carrera.findViewById(R.id.buttonLeftArrow).performClick();
        assertEquals("Mercadotecnia", degree());
        carrera.findViewById(R.id.buttonLeftArrow).performClick();
        assertEquals("Economía Empresarial", degree());
        TransitionDrawable bar = (TransitionDrawable) carrera.findViewById(R.id.linearLayoutBottomBar).getBackground();
        assertEquals(carrera.getColor(R.color.mercadotecnia), ((ColorDrawable) bar.getDrawable(0)).getColor());
        assertEquals(carrera.getColor(R.color.economia), ((ColorDrawable) bar.getDrawable(1)).getColor());
    }

    @Test
    public void choosingADegreeShowsItsCyclesAndChangingReturnsToBrowsing() {
        open(R.id.buttonMatutina);
        buttonCarrera.performClick();

        TextView label = carrera.findViewById(R.id.textViewLabel);
        assertEquals("Selecciona el Ciclo", label.getText().toString());
        assertEquals(View.VISIBLE, listViewDatos.getVisibility());
        assertEquals(12, listViewDatos.getAdapter().getCount());
        assertEquals("Cambiar Carrera", degree());
        assertEquals(carrera.getColor(R.color.administracion), buttonCarrera.getCurrentTextColor());
        assertEquals(View.GONE, carrera.findViewById(R.id.buttonLeftArrow).getVisibility());
        assertEquals(View.GONE, carrera.findViewById(R.id.buttonRightArrow).getVisibility());

        buttonCarrera.performClick();

        assertEquals("Administración de Empresas", degree());
        assertEquals(View.INVISIBLE, listViewDatos.getVisibility());
        assertEquals(View.VISIBLE, carrera.findViewById(R.id.buttonLeftArrow).getVisibility());

        // A press and release on the image also chooses. After one right step this is Hoteles,
        // which has thirteen cycles and sets MainActivity.major.
        carrera.findViewById(R.id.buttonRightArrow).performClick();
        View image = carrera.findViewById(R.id.imageViewVector);
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("Cambiar Carrera", degree());
        assertEquals(13, listViewDatos.getAdapter().getCount());
        assertEquals("Administración de Hoteles y Restaurantes", MainActivity.major);
    }

    @Test
    public void choosingACycleSavesTheUserDataAndOpensTheShiftsSchedule() throws Exception {
        open(R.id.buttonVespertina);
        buttonCarrera.performClick();
        chooseCycle(2);

        assertEquals("Segundo Ciclo", MainActivity.cycle);
        assertEquals("2015", MainActivity.pensum);
        JSONObject saved = new JSONObject(AppRunner.saved("eveningData"));
        assertEquals("Vespertina", saved.getString("time"));
        assertEquals("Administración de Empresas", saved.getString("major"));
        assertEquals("2015", saved.getString("pensum"));
        assertEquals("Segundo Ciclo", saved.getString("cycle"));
        assertEquals(null, AppRunner.saved("morningData"));
        assertEquals(HorarioVespertinaActivity.class, AppRunner.resolve(AppRunner.next(carrera)));
    }

    @Test
    public void eachDegreeGetsItsCycleCountPensumYearAndColour() {
        open(R.id.buttonMatutina);
        String[] degrees = {"Administración de Empresas", "Administración de Hoteles y Restaurantes", "Contaduría Pública y Auditoría", "Economía Empresarial", "Mercadotecnia"};
        int[] cycles = {12, 13, 13, 13, 12};
        String[] years = {"2015", "2013", "2013", "2013", "2015"};
        int[] colours = {R.color.administracion, R.color.hoteleria, R.color.contaduria, R.color.economia, R.color.mercadotecnia};
        for (int i = 0; i < degrees.length; i++) {
            assertEquals(degrees[i], degree());
            buttonCarrera.performClick();
            assertEquals(cycles[i], listViewDatos.getAdapter().getCount());
            chooseCycle(0);
            assertEquals(years[i], MainActivity.pensum);
            assertEquals(carrera.getColor(colours[i]), MainActivity.color);
            assertEquals(HorarioActivity.class, AppRunner.resolve(AppRunner.next(carrera)));
            buttonCarrera.performClick();
            carrera.findViewById(R.id.buttonRightArrow).performClick();
        }
    }

    @Test
    public void backClearsTheChoiceAndLeaves() {
        open(R.id.buttonMatutina);
        buttonCarrera.performClick();

        carrera.onBackPressed();

        assertEquals("", MainActivity.time);
        assertEquals("", MainActivity.major);
        assertEquals(0, MainActivity.color);
        assertTrue(carrera.isFinishing());
    }
}
