/*
 * Robolectric tests that reach the add-courses screen the way a user does. Each test saves one
 * shift's user data and selection, opens that shift's schedule through AppRunner and clicks its
 * add-courses button. It then follows the started intent into AgregarActivity. Taps go through the
 * list views' item clicks. The tests check the list adapters, the static
 * AgregarActivity.selection, the saved preferences and any showing dialog, which they find by the
 * view and text it holds.
 */
package com.velrera.omi;

import static com.velrera.omi.AppRunner.entry;
import static com.velrera.omi.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AgregarActivityTest {

    static final String MATE_1 = entry("Matemática I", "1", "Lunes: 07:00-08:30", "A-101", "Miércoles: 07:00-08:30", "A-101");

    /**
     * Kept so a test can resume the schedule after the add screen finishes and read the redrawn
     * grid.
     */
    ActivityController<? extends Activity> horario;
    AgregarActivity agregar;
    ListView listViewCursos;
    ListView listViewSecciones;
    ListView listViewSeleccionados;

    /**
     * reset clears the app's statics and queues AsyncTask work until AppRunner.waitFor runs it.
     * serviceUp points the HTTP proxy at the stub schedule service. Every open() below relies on
     * both.
     */
    @Before
    public void setUp() throws Exception {
        AppRunner.reset();
        AppRunner.serviceUp();
    }

    /** Opens the add-courses screen from the shift's schedule, as the app does. */
    void open(String shift, String cycle, String... selection) {
        // Saves the shift's data and selection, launches home, clicks the shift button and sets up
        // the schedule, waiting until its loading dialog is gone.
        horario = AppRunner.openSchedule(shift, "Administración de Empresas", "2015", cycle, selection);
        horario.get().findViewById(R.id.buttonAgregarCursos).performClick();
        // Paused as the platform would when another screen covers it, so that resume() in the
        // pensum test is a valid lifecycle step.
        horario.pause();
        agregar = (AgregarActivity) AppRunner.follow(horario.get());
        listViewCursos = agregar.findViewById(R.id.listViewCursos);
        listViewSecciones = agregar.findViewById(R.id.listViewSecciones);
        listViewSeleccionados = agregar.findViewById(R.id.listViewCursosSeleccionadas);
        // The course list loads in background work. settle runs the queued work until no
        // ProgressDialog shows, so adapters are filled before any assertion.
        AppRunner.settle();
    }

    /**
     * Returns each adapter item's toString in adapter order, so results compare directly with
     * List.of. An empty adapter gives an empty list.
     */
    static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i).toString());
        }
        return items;
    }

    /**
     * Builds the row through the adapter and passes the position as both position and id, as a
     * real click on that row would.
     */
    static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Looks the course up by its shown name, then settles because a course tap loads its sections
     * in the background.
     */
    void tapCourse(String course) {
        tap(listViewCursos, items(listViewCursos).indexOf(course));
        AppRunner.settle();
    }

    @Test
    public void coursesOfTheCycleAndOfTheShiftSwapWithTheSegments() {
        open("Matutina", "Primer Ciclo");

        assertEquals("Primer Ciclo", text(agregar, R.id.segmentedControlCursosZero));
        assertEquals(View.VISIBLE, listViewCursos.getVisibility());
        assertEquals(List.of("Matemática I", "Introducción a la Administración", "Contabilidad I"), items(listViewCursos));

        agregar.findViewById(R.id.segmentedControlCursosOne).performClick();
        assertEquals(List.of("Matemática I", "Introducción a la Administración", "Contabilidad I", "Matemática II", "Contabilidad II"), items(listViewCursos));
        assertEquals(Color.WHITE, ((Button) agregar.findViewById(R.id.segmentedControlCursosOne)).getCurrentTextColor());

        agregar.findViewById(R.id.segmentedControlCursosZero).performClick();
        assertEquals(3, listViewCursos.getAdapter().getCount());
    }

    @Test
    public void cycleListKeepsOnlyTheCoursesGivenInTheShift() {
        open("Vespertina", "Segundo Ciclo");
        assertEquals(List.of("Administración I"), items(listViewCursos));
    }

    @Test
    public void tappingACourseListsItsSectionsUpToTheFirstEmptyPeriod() {
        open("Matutina", "Primer Ciclo");
        tapCourse("Matemática I");

        assertEquals(View.VISIBLE, listViewSecciones.getVisibility());
        assertEquals(3, listViewSecciones.getAdapter().getCount());
        View row = listViewSecciones.getAdapter().getView(1, null, listViewSecciones);
        assertEquals("Ing. Luis Gómez", text(row, R.id.textViewCatedratico));
        assertEquals("Sección 2", text(row, R.id.textViewSeccion));
        assertEquals("Martes: 08:40-10:10 – A-102", text(row, R.id.textViewPeriodo1));
        assertEquals("Jueves: 08:40-10:10 – A-102", text(row, R.id.textViewPeriodo2));
        assertEquals(View.VISIBLE, row.findViewById(R.id.textViewPeriodo2).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.textViewPeriodo3).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.textViewPeriodo6).getVisibility());
    }

    @Test
    public void tappingASectionAddsItOnceOrChangesIt() {
        open("Matutina", "Primer Ciclo");
        tapCourse("Matemática I");
        tap(listViewSecciones, 0);

        assertEquals(1, AgregarActivity.selection.size());
        assertTrue(AppRunner.saved("morningSelection").contains("Matemática I (A-101)"));
        assertEquals(View.VISIBLE, listViewSeleccionados.getVisibility());
        assertEquals(View.INVISIBLE, listViewSecciones.getVisibility());
        View row = listViewSeleccionados.getAdapter().getView(0, null, listViewSeleccionados);
        assertEquals("Sección 1", text(row, R.id.textViewSeccionSeleccionada));

        // The same section again only warns, with no change in size.
        tap(listViewSecciones, 0);
        assertNotNull(AppRunner.dialog(R.id.textViewAlertMismaSeccion, "Ya has agregado el curso Matemática I en esta sección."));
        assertEquals(1, AgregarActivity.selection.size());

        // A different section of a course already chosen asks first. Cambiar replaces the entry in
        // place, section "2" and room A-102, instead of adding one.
        tap(listViewSecciones, 1);
        Dialog change = AppRunner.dialog(R.id.textViewAlertCambiarSeccion, "El curso Matemática I ya ha sido agregado a la propuesta, ¿deseas cambiar de sección?");
        change.findViewById(R.id.buttonAlertCambiarSeccionCambiar).performClick();
        assertEquals("2", AgregarActivity.selection.get(0).get("section"));
        assertEquals(1, AgregarActivity.selection.size());
        assertTrue(AppRunner.saved("morningSelection").contains("Matemática I (A-102)"));
    }

    @Test
    public void anHourTakenByAnotherCourseClashesButOneOfTheSameCourseIsAChange() {
        open("Matutina", "Primer Ciclo", MATE_1);
        tapCourse("Contabilidad I");
        tap(listViewSecciones, 0);

        Dialog clash = AppRunner.dialog(R.id.textViewAlertTraslape, "El curso seleccionado traslapa en horario con Matemática I.");
        clash.findViewById(R.id.buttonAlertTraslapeAceptar).performClick();
        assertEquals(1, AgregarActivity.selection.size());

        tap(listViewSecciones, 1);
        assertEquals(2, AgregarActivity.selection.size());

        tapCourse("Matemática I");
        tap(listViewSecciones, 2);
        assertNull(AppRunner.dialog(R.id.textViewAlertTraslape, null));
        assertNotNull(AppRunner.dialog(R.id.textViewAlertCambiarSeccion, null));
    }

    @Test
    public void aClashWithACourseListedAfterTheSameCourseIsNoChangeAndNamesOnlyThatCourse() {
        open("Matutina", "Primer Ciclo", entry("Matemática I", "2", "Martes: 08:40-10:10", "A-102", "Jueves: 08:40-10:10", "A-102"),
                entry("Contabilidad I", "1", "Lunes: 07:00-08:30", "C-301", "Viernes: 07:00-08:30", "C-301"),
                entry("Introducción a la Administración", "1", "Martes: 07:00-08:30", "B-201", "Jueves: 07:00-08:30", "B-201"));
        tapCourse("Matemática I");
        tap(listViewSecciones, 0);

        assertNull(AppRunner.dialog(R.id.textViewAlertCambiarSeccion, null));
        assertNotNull(AppRunner.dialog(R.id.textViewAlertTraslape, "El curso seleccionado traslapa en horario con Contabilidad I."));
        assertNull(AppRunner.dialog(R.id.textViewAlertTraslape, "El curso seleccionado traslapa en horario con Introducción a la Administración."));
        assertEquals("2", AgregarActivity.selection.get(0).get("section"));
    }

    @Test
    public void tappingASelectedCourseAsksBeforeRemovingIt() {
        open("Matutina", "Primer Ciclo", MATE_1);
        assertEquals(View.VISIBLE, listViewSeleccionados.getVisibility());

        tap(listViewSeleccionados, 0);
        Dialog ask = AppRunner.dialog(R.id.textViewAlertEliminarCurso, "¿En verdad deseas eliminar el curso Matemática I de tu propuesta de horario?");
        ask.findViewById(R.id.buttonAlertEliminarCursoCancelar).performClick();
        assertFalse(ask.isShowing());
        assertEquals(1, AgregarActivity.selection.size());

        tap(listViewSeleccionados, 0);
        AppRunner.dialog(R.id.textViewAlertEliminarCurso, null).findViewById(R.id.buttonAlertEliminarCursoEliminar).performClick();
        assertEquals(0, AgregarActivity.selection.size());
        assertEquals("[]", AppRunner.saved("morningSelection"));
        assertEquals(0, listViewSeleccionados.getAdapter().getCount());
    }

    @Test
    public void sectionsSegmentSwitchesBetweenSectionsAndSelected() {
        open("Matutina", "Primer Ciclo", MATE_1);
        tapCourse("Contabilidad I");
        assertEquals(View.VISIBLE, listViewSecciones.getVisibility());
        assertEquals(View.INVISIBLE, listViewSeleccionados.getVisibility());

        agregar.findViewById(R.id.segmentedControlSeccionesOne).performClick();
        assertEquals(View.INVISIBLE, listViewSecciones.getVisibility());
        assertEquals(View.VISIBLE, listViewSeleccionados.getVisibility());

        agregar.findViewById(R.id.segmentedControlSeccionesZero).performClick();
        assertEquals(View.VISIBLE, listViewSecciones.getVisibility());
        assertEquals(View.INVISIBLE, listViewSeleccionados.getVisibility());
    }

    @Test
    public void pensumOpensAndVolverReturnsToTheUpdatedSchedule() {
        open("Matutina", "Primer Ciclo");
        agregar.findViewById(R.id.buttonConsultarPensum).performClick();
        assertEquals(PensumActivity.class, AppRunner.resolve(AppRunner.next(agregar)));

        tapCourse("Introducción a la Administración");
        tap(listViewSecciones, 0);
        agregar.findViewById(R.id.buttonVolver).performClick();
        assertTrue(agregar.isFinishing());

        horario.resume();
        assertEquals("Introducción a la Administración (B-201)", text(horario.get(), R.id.textViewM1));
    }

    @Test
    public void unreachableServiceShowsNoConnectionAndKeepsTheListHidden() throws Exception {
        open("Matutina", "Primer Ciclo");
        AppRunner.serviceDown();
        tapCourse("Matemática I");
        assertNotNull(AppRunner.dialog(R.id.buttonAlertNoConnection, null));
        assertEquals(View.INVISIBLE, listViewSecciones.getVisibility());

        AppRunner.reset();
        open("Matutina", "Primer Ciclo");
        assertNotNull(AppRunner.dialog(R.id.buttonAlertNoConnection, null));
        assertEquals(View.INVISIBLE, listViewCursos.getVisibility());
    }
}
