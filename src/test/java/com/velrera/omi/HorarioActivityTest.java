/*
 * Robolectric tests for the morning schedule screen. Each opens it with a saved selection through
 * AppRunner.openSchedule and lets it load against the stub service. They check the weekly grid
 * drawn from AgregarActivity.selection and the degree colours. They also check the refresh that
 * compares saved sections with the service, reports closed sections and changed rooms, and writes
 * the result back. The no-connection path and the new-proposal, home and add-courses buttons are
 * covered too. Update dialogs are told apart by their title text.
 */
package com.velrera.omi;

import static com.velrera.omi.AppRunner.entry;
import static com.velrera.omi.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HorarioActivityTest {

    /**
     * These hours and rooms match what the stub returns, so opening with them reports no changes.
     */
    static final String MATE_1 = entry("Matemática I", "1", "Lunes: 07:00-08:30", "A-101", "Miércoles: 07:00-08:30", "A-101");
    static final String INTRO_1 = entry("Introducción a la Administración", "1", "Martes: 07:00-08:30", "B-201", "Jueves: 07:00-08:30", "B-201");

    /**
     * Kept so a test can pause and resume the screen to make it redraw.
     */
    ActivityController<? extends android.app.Activity> controller;
    HorarioActivity horario;

    @Before
    public void setUp() throws Exception {
        AppRunner.reset();
        AppRunner.serviceUp();
    }

    void open(String... selection) {
        controller = AppRunner.openSchedule("Matutina", "Administración de Empresas", "2015", "Primer Ciclo", selection);
        horario = (HorarioActivity) controller.get();
    }

    /**
     * Both update dialogs use textViewTitleUpdate, so the title picks the one wanted; null comes
     * back when it is not showing.
     */
    Dialog update(String title) {
        return AppRunner.dialog(R.id.textViewTitleUpdate, title);
    }

    @Test
    public void gridShowsEachSelectedHourInTheDegreesColoursAndIsRedrawnOnResume() {
        open(MATE_1, INTRO_1);

        assertEquals("Matemática I (A-101)", text(horario, R.id.textViewL1));
        assertEquals("Matemática I (A-101)", text(horario, R.id.textViewMi1));
        assertEquals("Introducción a la Administración (B-201)", text(horario, R.id.textViewM1));
        assertEquals("Introducción a la Administración (B-201)", text(horario, R.id.textViewJ1));
        assertEquals("", text(horario, R.id.textViewL2));
        assertEquals("", text(horario, R.id.textViewV4));
        assertNull("nothing changed", update("Cambios en tu horario"));
        int color = horario.getColor(R.color.administracion);
        assertEquals(color, ((ColorDrawable) horario.findViewById(R.id.textViewHora).getBackground()).getColor());
        assertEquals(color, ((ColorDrawable) horario.findViewById(R.id.relativeLayoutNavegacion).getBackground()).getColor());
        assertEquals(horario.getColor(R.color.blurAdministracion), ((ColorDrawable) horario.findViewById(R.id.linearLayoutContenedor).getBackground()).getColor());

        AgregarActivity.selection.remove(1);
        controller.pause().resume();

        assertEquals("", text(horario, R.id.textViewM1));
        assertEquals("Matemática I (A-101)", text(horario, R.id.textViewL1));
    }

    @Test
    public void refreshAppliesNewRoomsRemovesClosedSectionsAndReportsBoth() {
        open(entry("Matemática I", "2", "Martes: 08:40-10:10", "A-900", "Jueves: 08:40-10:10", "A-900").replace("\"professor\":\"\"", "\"professor\":\"Ing. Luis Gómez\""),
                entry("Contabilidad I", "7", "Viernes: 12:20-13:50", "C-300"), INTRO_1);

        assertEquals(2, AgregarActivity.selection.size());
        assertEquals("A-102", AgregarActivity.selection.get(0).get("secondRoom"));
        assertEquals("Ing. Luis Gómez", AgregarActivity.selection.get(0).get("professor"));
        String saved = AppRunner.saved("morningSelection");
        assertTrue(saved.contains("Matemática I (A-102)"));
        assertFalse(saved.contains("Contabilidad I"));

        Dialog closed = update("Sección cerrada");
        assertNotNull(closed);
        assertTrue(text(closed, R.id.textViewTextUpdate).contains("cerrada: Contabilidad I.\n\n"));
        Dialog changes = update("Cambios en tu horario");
        assertEquals("Se han actualizado los salones de clase para los siguientes cursos: Matemática I", text(changes, R.id.textViewTextUpdate));

        // The grid keeps its old cells until the changes dialog's button is pressed, which closes
        // it and redraws from the refreshed selection.
        assertEquals("Matemática I (A-900)", text(horario, R.id.textViewM2));
        assertEquals("Contabilidad I (C-300)", text(horario, R.id.textViewV4));
        changes.findViewById(R.id.buttonUpdate).performClick();
        assertFalse(changes.isShowing());
        assertEquals("Matemática I (A-102)", text(horario, R.id.textViewM2));
        assertEquals("", text(horario, R.id.textViewV4));
    }

    @Test
    public void refreshJoinsSeveralNamesWithCommasAndY() {
        open(entry("Contabilidad I", "7", "Lunes: 12:20-13:50", "C-300"), INTRO_1.replace("B-201", "B-200"),
                entry("Matemática I", "9", "Martes: 12:20-13:50", "A-100"), entry("Contabilidad II", "1", "Martes: 12:20-13:50", "C-000"),
                entry("Matemática II", "5", "Jueves: 12:20-13:50", "A-100"));

        Dialog closed = update("Secciones cerradas");
        assertTrue(text(closed, R.id.textViewTextUpdate).contains("cerradas: Contabilidad I, Matemática I y Matemática II.\n\n"));
        assertEquals("Se han actualizado los salones de clase para los siguientes cursos: Introducción a la Administración y Contabilidad II",
                text(update("Cambios en tu horario"), R.id.textViewTextUpdate));
    }

    @Test
    public void refreshWithoutServiceOrWithoutTheCourseShowsNoConnection() throws Exception {
        AppRunner.serviceDown();
        open(MATE_1);
        assertNotNull(AppRunner.dialog(R.id.buttonAlertNoConnection, null));
        assertEquals(1, AgregarActivity.selection.size());

        AppRunner.serviceUp();
        AppRunner.reset();
        open(entry("Auditoría I", "1", "Lunes: 07:00-08:30", "D-101"));
        assertNotNull(AppRunner.dialog(R.id.buttonAlertNoConnection, null));
    }

    @Test
    public void cellShowsTheFirstCourseWhoseHourHoldsItsLabel() {
        open();
        List<Map<String, String>> selection = new ArrayList<>();
        selection.add(AppRunner.fromJson(entry("Matemática I", "1", "Martes: 07:00-08:30", "A-101", "Lunes: 07:00-08:30", "A-105")));
        selection.add(AppRunner.fromJson(entry("Contabilidad I", "1", "Lunes: 07:00-08:30", "C-301")));
        AgregarActivity.selection = selection;

        assertEquals("Matemática I (A-105)", horario.textForCell("Lunes: 07:00-08:30"));
        assertEquals("Matemática I (A-101)", horario.textForCell("Martes: 07:00-08:30"));
        assertEquals("", horario.textForCell("Lunes: 08:40-10:10"));
    }

    @Test
    public void newProposalAsksFirstThenRemovesOnlyThisShiftsData() {
        AppRunner.save("eveningData", "{}");
        open(MATE_1);

        horario.findViewById(R.id.buttonNuevaPropuesta).performClick();
        Dialog ask = AppRunner.dialog(R.id.textViewAlertNuevaPropuesta, "Al crear una nueva propuesta de horario se eliminará la actual, ¿deseas continuar?");
        ask.findViewById(R.id.buttonAlertNuevaPropuestaCancelar).performClick();
        assertFalse(ask.isShowing());
        assertNotNull(AppRunner.saved("morningData"));
        assertEquals(1, AgregarActivity.selection.size());

        horario.findViewById(R.id.buttonNuevaPropuesta).performClick();
        AppRunner.dialog(R.id.textViewAlertNuevaPropuesta, null).findViewById(R.id.buttonAlertNuevaPropuestaNuevaPropuesta).performClick();

        assertNull(AppRunner.saved("morningData"));
        assertNull(AppRunner.saved("morningSelection"));
        assertNotNull(AppRunner.saved("eveningData"));
        assertEquals(0, AgregarActivity.selection.size());
        assertEquals("", MainActivity.major);
        assertHome(AppRunner.next(horario));
    }

    @Test
    public void homeButtonClearsTheStateAndBackKeyTheChoice() {
        open(MATE_1);
        horario.onBackPressed();

        assertEquals("", MainActivity.time);
        assertEquals("", MainActivity.major);
        assertEquals(0, MainActivity.color);
        assertEquals(1, AgregarActivity.selection.size());
        assertHome(AppRunner.next(horario));

        horario.findViewById(R.id.buttonHome).performClick();

        assertEquals(0, AgregarActivity.selection.size());
        assertNotNull(AppRunner.saved("morningSelection"));
        assertHome(AppRunner.next(horario));
    }

    /**
     * Home is MainActivity started with the FLAG_ACTIVITY_CLEAR_TOP bit set.
     */
    static void assertHome(Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void addCoursesOpensTheAddScreen() {
        open();
        horario.findViewById(R.id.buttonAgregarCursos).performClick();
        assertEquals(AgregarActivity.class, AppRunner.resolve(AppRunner.next(horario)));
    }
}
