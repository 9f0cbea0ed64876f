/*
 * Checks the pensum screen, reached as a user would: a morning schedule with nothing selected, its
 * add-courses button, then the consult-pensum button. Tests read cycle headers and course rows
 * straight from the list's adapter. They check that every cycle starts expanded, how headers are
 * styled and how prerequisites are written. They also check that an unreachable service leaves the
 * list hidden behind the no-connection dialog.
 */
package com.velrera.omi;

import static com.velrera.omi.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PensumActivityTest {

    PensumActivity pensum;
    ExpandableListView list;

    @Before
    public void setUp() throws Exception {
        AppRunner.reset();
        AppRunner.serviceUp();
    }

    /** Opens the pensum from the add-courses screen of a morning schedule with nothing selected. */
    void open(String major, String year) {
        // Each step's new activity is taken with AppRunner.follow. settle is called after the
        // add-courses and pensum screens open, before their views are clicked or read.
        Activity horario = AppRunner.openSchedule("Matutina", major, year, "Primer Ciclo").get();
        horario.findViewById(R.id.buttonAgregarCursos).performClick();
        Activity agregar = AppRunner.follow(horario);
        AppRunner.settle();
        agregar.findViewById(R.id.buttonConsultarPensum).performClick();
        pensum = (PensumActivity) AppRunner.follow(agregar);
        list = pensum.findViewById(R.id.expandableListViewPensum);
        AppRunner.settle();
    }

    String prerequisites(int group, int child) {
        // Builds a fresh child view from the adapter with no view to recycle, so rows can be read
        // whether or not the list has laid them out.
        return text(list.getExpandableListAdapter().getChildView(group, child, false, null, list), R.id.textViewPensumPrerrequisito);
    }

    @Test
    public void everyCycleIsExpandedWithItsCoursesAndPrerequisites() {
        open("Administración de Empresas", "2015");

        assertEquals("Pensum: 2015", text(pensum, R.id.textViewPensum));
        assertEquals(View.VISIBLE, list.getVisibility());
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The 2015 Administración plan has three cycles, and all of them start expanded.
        assertEquals(3, adapter.getGroupCount());
        for (int i = 0; i < 3; i++) {
            assertTrue(list.isGroupExpanded(i));
        }
        // The first header uses its own drawable, while the header at index 2, named Segundo
        // Ciclo, takes the degree's plain colour.
        View first = adapter.getGroupView(0, true, null, list);
        assertEquals("Primer Ciclo", text(first, R.id.textViewCiclo));
        assertEquals(R.drawable.first_group_administracion, shadowOf(first.findViewById(R.id.textViewCiclo).getBackground()).getCreatedFromResId());
        View second = adapter.getGroupView(2, true, null, list);
        assertEquals("Segundo Ciclo", text(second, R.id.textViewCiclo));
        assertEquals(pensum.getColor(R.color.administracion), ((ColorDrawable) second.findViewById(R.id.textViewCiclo).getBackground()).getColor());

        assertEquals("Matemática II", text(adapter.getChildView(2, 0, false, null, list), R.id.textViewPensumCurso));
        assertEquals("", prerequisites(0, 0));
        assertEquals("Matemática I", prerequisites(2, 0));
        assertEquals("* Contabilidad I\n* Matemática I", prerequisites(2, 2));

        // Volver just finishes the screen.
        pensum.findViewById(R.id.buttonVolver).performClick();
        assertTrue(pensum.isFinishing());
    }

    @Test
    public void fourPrerequisitesAreListedAndThe2013PlanIsNamed() {
        open("Contaduría Pública y Auditoría", "2013");

        assertEquals("Pensum: 2013", text(pensum, R.id.textViewPensum));
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // Four prerequisites are all listed, one bulleted line each, in the order shown.
        assertEquals("* Contabilidad I\n* Matemática I\n* Expresión Oral y Escrita\n* Introducción a la Administración", prerequisites(1, 1));
    }

    @Test
    public void unreachableServiceShowsNoConnection() throws Exception {
        AppRunner.serviceDown();
        // The screen is started straight from its intent action with only the static major set, so
        // the failure path is checked without going through a schedule. The list stays INVISIBLE
        // rather than GONE.
        MainActivity.major = "Mercadotecnia";
        pensum = (PensumActivity) AppRunner.start(new Intent("com.velrera.omi.PensumActivity"));
        AppRunner.settle();

        assertNotNull(AppRunner.dialog(R.id.buttonAlertNoConnection, null));
        assertEquals(View.INVISIBLE, pensum.findViewById(R.id.expandableListViewPensum).getVisibility());
    }
}
