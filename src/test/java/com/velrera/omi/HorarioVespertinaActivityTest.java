/*
 * Exercises the evening schedule screen under Robolectric. Each test opens it for the Economía
 * Empresarial 2013 first-cycle degree with a chosen list of course entries. It then checks the day
 * grid, the refresh against the schedule service, and the buttons that leave the screen. The
 * selection lives in the static AgregarActivity.selection, the chosen shift and degree in static
 * MainActivity fields, and saved data under keys such as eveningSelection, which is why setUp
 * calls AppRunner.reset and serviceUp before every test. Opening the screen already runs the
 * refresh, so a test that needs the service down switches it before calling open.
 */
package com.velrera.omi;

import static com.velrera.omi.AppRunner.entry;
import static com.velrera.omi.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.HorizontalScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HorarioVespertinaActivityTest {

    /**
     * Course entries are given as course, section, then hour and room pairs. This one holds both
     * Saturday periods, 07:00 and 08:40, in E-102, and they land in Saturday's first and second
     * slots (S1, S2).
     */
    static final String MATE_2 = entry("Matemática I", "2", "Sábado: 07:00-08:30", "E-102", "Sábado: 08:40-10:10", "E-102");
    /**
     * Tuesday 17:30 goes to M1 and Thursday 19:30 goes to J2, so in the evening grid the 17:30
     * period is slot 1 and the 19:30 period is slot 2.
     */
    static final String INTRO_1 = entry("Introducción a la Administración", "1", "Martes: 17:30-19:00", "E-201", "Jueves: 19:30-21:00", "E-201");

    /**
     * Kept so tests can drive window focus and pause/resume on the same activity.
     */
    ActivityController<? extends Activity> controller;
    HorarioVespertinaActivity horario;

    @Before
    public void setUp() throws Exception {
        AppRunner.reset();
        AppRunner.serviceUp();
    }

    void open(String... selection) {
        // Only the selection varies between tests. The fixed evening degree is why the colours
        // checked below are the economia ones.
        controller = AppRunner.openSchedule("Vespertina", "Economía Empresarial", "2013", "Primer Ciclo", selection);
        horario = (HorarioVespertinaActivity) controller.get();
    }

    @Test
    public void gridFillsTwelveCellsAndSizesThemWhenTheWindowGetsFocus() {
        // Two courses fill four of the twelve cells (six days, two slots each). L1 and V2 stand
        // for the eight cells that must stay blank rather than keep stale text.
        open(MATE_2, INTRO_1);

        assertEquals("Matemática I (E-102)", text(horario, R.id.textViewS1));
        assertEquals("Matemática I (E-102)", text(horario, R.id.textViewS2));
        assertEquals("Introducción a la Administración (E-201)", text(horario, R.id.textViewM1));
        assertEquals("Introducción a la Administración (E-201)", text(horario, R.id.textViewJ2));
        assertEquals("", text(horario, R.id.textViewL1));
        assertEquals("", text(horario, R.id.textViewV2));
        // The Saturday header takes the degree colour and the grid container takes its blur
        // variant.
        assertEquals(horario.getColor(R.color.economia), ((ColorDrawable) horario.findViewById(R.id.textViewSabado).getBackground()).getColor());
        assertEquals(horario.getColor(R.color.blurEconomia), ((ColorDrawable) horario.findViewById(R.id.relativeLayoutContenedor).getBackground()).getColor());

        // Widths and heights are only checked after focus is given, the point at which the
        // activity sizes the cells.
        controller.windowFocusChanged(true);

        View container = horario.findViewById(R.id.relativeLayoutContenedor);
        View hourColumn = horario.findViewById(R.id.textViewHoraIzquierda);
        assertTrue(container.getWidth() > 0);
        // Five day columns share the container width left after the hour column, and the two slots
        // share the height left after the hour header. For a 480 by 600 container with an 80 by
        // 100 hour cell that gives 80 and 250, with integer division dropping any remainder.
        int dayWidth = (container.getWidth() - hourColumn.getWidth()) / 5;
        int slotHeight = (container.getHeight() - hourColumn.getHeight()) / 2;
        assertEquals(dayWidth, horario.findViewById(R.id.textViewMiercoles).getLayoutParams().width);
        assertEquals(dayWidth, horario.findViewById(R.id.relativeLayoutSabado2).getLayoutParams().width);
        assertEquals(slotHeight, horario.findViewById(R.id.relativeLayoutSabado2).getLayoutParams().height);
        assertEquals(slotHeight, horario.findViewById(R.id.textViewHoraD1).getLayoutParams().height);

        // Five columns already fill the visible width, so Saturday starts off screen and only
        // shows once the horizontal scroll view is scrolled fully right.
        View sabado = horario.findViewById(R.id.relativeLayoutSabado1);
        assertFalse(sabado.getGlobalVisibleRect(new Rect()));
        ((HorizontalScrollView) horario.findViewById(R.id.textViewSabado).getParent().getParent()).fullScroll(View.FOCUS_RIGHT);
        // The scroll is processed on the main looper, so the looper is idled before visibility is
        // checked again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sabado.getGlobalVisibleRect(new Rect()));

        // The first entry is the Matemática section, as S1 going blank shows. Resume redraws the
        // grid from the current selection, so the cell empties without reopening the screen.
        AgregarActivity.selection.remove(0);
        controller.pause().resume();
        assertEquals("", text(horario, R.id.textViewS1));
    }

    @Test
    public void refreshDoesNotSkipTheCourseAfterAClosedOne() {
        open(entry("Contabilidad I", "7", "Lunes: 19:30-21:00", "E-300"),
                entry("Matemática I", "1", "Lunes: 17:30-19:00", "E-900", "Miércoles: 17:30-19:00", "E-900"), INTRO_1);

        // Only the closed section is dropped; the other two entries stay.
        assertEquals(2, AgregarActivity.selection.size());
        // The room now comes from the refresh rather than from the entry as passed in, and the
        // professor field ends up empty.
        assertEquals("E-101", AgregarActivity.selection.get(0).get("firstRoom"));
        assertEquals("", AgregarActivity.selection.get(0).get("professor"));
        // The refreshed text is already persisted under eveningSelection before the change dialog
        // is confirmed.
        assertTrue(AppRunner.saved("eveningSelection").contains("Matemática I (E-101)"));
        // The refresh produces two dialogs: one for the closed section and one listing the courses
        // whose rooms changed.
        assertNotNull(AppRunner.dialog(R.id.textViewTitleUpdate, "Sección cerrada"));
        Dialog changes = AppRunner.dialog(R.id.textViewTitleUpdate, "Cambios en tu horario");
        assertEquals("Se han actualizado los salones de clase para los siguientes cursos: Matemática I", AppRunner.text(changes, R.id.textViewTextUpdate));

        // After confirming, Monday's first slot shows the new room. Its second slot, which the
        // closed Contabilidad section held at 19:30, stays empty.
        changes.findViewById(R.id.buttonUpdate).performClick();
        assertEquals("Matemática I (E-101)", text(horario, R.id.textViewL1));
        assertEquals("", text(horario, R.id.textViewL2));
    }

    @Test
    public void refreshWithoutServiceShowsNoConnection() throws Exception {
        // The service goes down before open because opening runs the refresh. A failed refresh
        // shows the no-connection dialog and never the update one.
        AppRunner.serviceDown();
        open(MATE_2);
        assertNotNull(AppRunner.dialog(R.id.buttonAlertNoConnection, null));
        assertNull(AppRunner.dialog(R.id.textViewTitleUpdate, null));
    }

    @Test
    public void newProposalAsksFirstThenRemovesOnlyTheEveningData() {
        // A morning selection is saved so the test can show that a new evening proposal leaves the
        // other shift's data alone.
        AppRunner.save("morningSelection", "[]");
        open(MATE_2);

        horario.findViewById(R.id.buttonNuevaPropuesta).performClick();
        Dialog ask = AppRunner.dialog(R.id.textViewAlertNuevaPropuesta, null);
        // Cancelling only closes the question; the saved evening selection is kept.
        ask.findViewById(R.id.buttonAlertNuevaPropuestaCancelar).performClick();
        assertFalse(ask.isShowing());
        assertNotNull(AppRunner.saved("eveningSelection"));

        horario.findViewById(R.id.buttonNuevaPropuesta).performClick();
        // Confirming clears both evening keys, the in-memory selection and the chosen shift, then
        // returns home.
        AppRunner.dialog(R.id.textViewAlertNuevaPropuesta, null).findViewById(R.id.buttonAlertNuevaPropuestaNuevaPropuesta).performClick();

        assertNull(AppRunner.saved("eveningData"));
        assertNull(AppRunner.saved("eveningSelection"));
        assertNotNull(AppRunner.saved("morningSelection"));
        assertEquals(0, AgregarActivity.selection.size());
        assertEquals("", MainActivity.time);
        HorarioActivityTest.assertHome(AppRunner.next(horario));
    }

    @Test
    public void homeBackAndAddCoursesButtons() {
        open(MATE_2);

        // Adding courses opens AgregarActivity; back and home both lead to the home screen.
        horario.findViewById(R.id.buttonAgregarCursos).performClick();
        assertEquals(AgregarActivity.class, AppRunner.resolve(AppRunner.next(horario)));

        horario.onBackPressed();
        HorarioActivityTest.assertHome(AppRunner.next(horario));

        // Home clears the in-memory selection and degree but, unlike a new proposal, keeps the
        // saved evening selection.
        horario.findViewById(R.id.buttonHome).performClick();
        assertEquals(0, AgregarActivity.selection.size());
        assertEquals("", MainActivity.major);
        assertNotNull(AppRunner.saved("eveningSelection"));
        HorarioActivityTest.assertHome(AppRunner.next(horario));
    }
}
