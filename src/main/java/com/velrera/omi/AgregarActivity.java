/*
 * Lets the user assemble a class schedule proposal for the major, cycle and time read from static
 * fields of MainActivity. coursesDownload fills the course lists, and the course segmented control
 * switches between cycle courses and all courses. Tapping a course sets courseForSections and runs
 * sectionsDownload to fill sections. Tapping a section runs addCourse, which checks it against the
 * static selection list for clashes before appending or replacing an entry; tapping a selected
 * entry runs deleteCourse. Every change to selection is written to default SharedPreferences as
 * JSON, and both download tasks share progressDialog, whose state decides whether their results
 * reach the screen.
 */
package com.velrera.omi;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.res.ResourcesCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgregarActivity extends Activity implements View.OnClickListener {

    /**
     * The course pair switches between cycle and all courses; in the section pair, left shows
     * sections of the tapped course and right shows the current selection.
     */
    Button buttonConsultarPensum, segmentedControlCursosLeft, segmentedControlCursosRight, segmentedControlSeccionesLeft, segmentedControlSeccionesRight;
    RelativeLayout relativeLayoutNavegacion, relativeLayoutContenedor, relativeLayoutHideContent;
    ImageButton buttonVolver;
    ListView listViewCursos, listViewSecciones, listViewCursosSeleccionados;
    /**
     * Set to 0 when the cycle-course segment is picked and to 1 for the all-course segment.
     */
    int indexSegmentedControl;
    /**
     * Filled by coursesDownload; cycleCourses keeps only names that also appear in allCourses, and
     * courses is assigned one of the two lists by reference, not copied, so it always shows
     * whichever list was picked last.
     */
    ArrayList<String> cycleCourses = new ArrayList<>(), allCourses = new ArrayList<>(), courses = new ArrayList<>();
    /**
     * One map per section of courseForSections, with keys section, professor, firstHour to
     * sixthHour and firstRoom to sixthRoom; optional hours and rooms missing from the response are
     * stored as empty strings.
     */
    List<Map<String,String>> sections = new ArrayList<>();
    /**
     * Shared by both download tasks and by every error path; onPostExecute binds results only
     * while this dialog is still showing, so an error path that dismisses it first keeps the lists
     * from being refreshed.
     */
    ProgressDialog progressDialog;
    /**
     * Set on each course tap before sectionsDownload starts; the task uses it for the request and
     * the JSON key, and addCourse stamps it into every entry it builds.
     */
    String courseForSections;
    /**
     * Static, so the proposal outlives this activity instance and is shown again by onCreate; each
     * entry holds course, section, professor, the six hours and rooms, and a label per hour.
     */
    public static List<Map<String,String>> selection = new ArrayList<>();

    /**
     * Loaded per major by setDrawablesForSegmentedControllers and reused by both segmented
     * controls, swapping selected and unselected pairs to mark the active side.
     */
    Drawable unselected_left, selected_left, unselected_right, selected_right;

    /**
     * Kept as a final field so anonymous listeners and background callbacks can build dialogs and
     * read preferences without qualifying the outer class.
     */
    final Context context = this;

    /**
     * Chooses the navigation bar artwork for one of five major names by exact string match; any
     * other value leaves the background from the layout in place.
     */
    public void setRelativeLayoutNavegacionBackground(String carrera) {
        if (carrera.equals("Administración de Empresas")) {
            relativeLayoutNavegacion.setBackgroundResource(R.drawable.navigation_administracion);
        } else if (carrera.equals("Administración de Hoteles y Restaurantes")) {
            relativeLayoutNavegacion.setBackgroundResource(R.drawable.navigation_hoteleria);
        } else if (carrera.equals("Contaduría Pública y Auditoría")) {
            relativeLayoutNavegacion.setBackgroundResource(R.drawable.navigation_contaduria);
        } else if (carrera.equals("Economía Empresarial")) {
            relativeLayoutNavegacion.setBackgroundResource(R.drawable.navigation_economia);
        } else if (carrera.equals("Mercadotecnia")) {
            relativeLayoutNavegacion.setBackgroundResource(R.drawable.navigation_mercadotecnia);
        }
    }

    /**
     * Loads the four segment drawables for the given major; a major outside the five cases leaves
     * the fields as they were, so the setBackground calls in onCreate then receive whatever those
     * fields already hold.
     */
    public void setDrawablesForSegmentedControllers(String carrera) {
        switch (carrera) {
            case "Administración de Empresas":
                selected_left = ResourcesCompat.getDrawable(getResources(), R.drawable.segmented_administracion_selected_left, null);
                selected_right = ResourcesCompat.getDrawable(getResources(), R.drawable.segmented_administracion_selected_right, null);
                unselected_left = ResourcesCompat.getDrawable(getResources(), R.drawable.segmented_administracion_unselected_left, null);
                unselected_right = ResourcesCompat.getDrawable(getResources(), R.drawable.segmented_administracion_unselected_right, null);
                break;
            case "Administración de Hoteles y Restaurantes":
                selected_left = ResourcesCompat.getDrawable(getResources(), R.drawable.segmented_hoteleria_selected_left, null);
                selected_right = ResourcesCompat.getDrawable(getResources(), R.drawable.segmented_hoteleria_selected_right, null);
                unselected_left = ResourcesCompat.getDrawable(getResources(), R.drawable.segmented_hoteleria_unselected_left, null);
                unselected_right = ResourcesCompat.getDrawable(getResources(), R.drawable.segmented_hoteleria_unselected_right, null);
                break;
            case "Contaduría Pública y Auditoría":
                selected_left = ResourcesCompat.getDrawable(getResources(), R.drawable.segmented_contaduria_selected_left, null);
                selected_right = ResourcesCompat.getDrawable(getResources(), R.drawable.segmented_contaduria_selected_right, null);
                unselected_left = ResourcesCompat.getDrawable(getResources(), R.drawable.segmented_contaduria_unselected_left, null);
                unselected_right = ResourcesCompat.getDrawable(getResources(), R.drawable.segmented_contaduria_unselected_right, null);
                break;
            case "Economía Empresarial":
                selected_left = ResourcesCompat.getDrawable(getResources(), R.drawable.segmented_economia_selected_left, null);
                selected_right = ResourcesCompat.getDrawable(getResources(), R.drawable.segmented_economia_selected_right, null);
                unselected_left = ResourcesCompat.getDrawable(getResources(), R.drawable.segmented_economia_unselected_left, null);
                unselected_right = ResourcesCompat.getDrawable(getResources(), R.drawable.segmented_economia_unselected_right, null);
                break;
            case "Mercadotecnia":
                selected_left = ResourcesCompat.getDrawable(getResources(), R.drawable.segmented_mercadotecnia_selected_left, null);
                selected_right = ResourcesCompat.getDrawable(getResources(), R.drawable.segmented_mercadotecnia_selected_right, null);
                unselected_left = ResourcesCompat.getDrawable(getResources(), R.drawable.segmented_mercadotecnia_unselected_left, null);
                unselected_right = ResourcesCompat.getDrawable(getResources(), R.drawable.segmented_mercadotecnia_unselected_right, null);
                break;
        }
    }

    /**
     * Serializes the whole selection list with Gson and stores it under morningSelection for
     * Matutina or eveningSelection for Vespertina; any other time value writes no key, and apply
     * still runs, saving asynchronously.
     */
    public void saveSelection(String time) {
        SharedPreferences sharedPreferencesDatos = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editorSharedPreferences = sharedPreferencesDatos.edit();

        Gson gsonInstance = new Gson();

        if (time.equals("Matutina")) {
            editorSharedPreferences.putString("morningSelection", gsonInstance.toJson(selection));
        } else if (time.equals("Vespertina")) {
            editorSharedPreferences.putString("eveningSelection", gsonInstance.toJson(selection));
        }

        editorSharedPreferences.apply();
    }

    /**
     * Decides what tapping section row position does by walking every selected entry. An entry of
     * another course that shares one of the candidate's hours is a clash: a dialog names it and
     * nothing is added. An entry of the same course with the same section gets a notice. One with
     * a different section offers a swap. Example: selection holds course A and course B; picking a
     * section of B whose hours match none of A's offers to change B's section, while a section of
     * C sharing an hour with A only shows a clash dialog for A.
     */
    public void addCourse(final int position) {
        // The plain append at the end runs only when all three flags stay false through the whole
        // loop.
        Boolean sectionRepeated = false, sectionChanged = false, courseOverlaped = false;
        // Stays null unless a same-course entry with another section is found without a prior
        // clash.
        Dialog sectionChangeDialog = null;

        for (int i = 0; i < selection.size(); i++) {
            // A final copy of the loop index so the change listener, which runs after the loop
            // ends, can remove the exact entry being replaced.
            final int actualI = i;
            Boolean entryOverlaped = false;
            // A candidate section overlaps when any of its six hours appears among all the values
            // (hours, rooms and texts) of a selected entry that belongs to a different course.
            // Entries for the same course are excluded because they are handled as a section
            // change instead. courseOverlaped records an overlap with any entry, entryOverlaped one
            // with this entry.
            if ((sections.get(position).get("firstHour") != "") && (selection.get(i).values().contains(sections.get(position).get("firstHour"))) && !courseForSections.equals(selection.get(i).get("course")) || (sections.get(position).get("secondHour") != "") && (selection.get(i).values().contains(sections.get(position).get("secondHour"))) && !courseForSections.equals(selection.get(i).get("course")) || (sections.get(position).get("thirdHour") != "") && (selection.get(i).values().contains(sections.get(position).get("thirdHour"))) && !courseForSections.equals(selection.get(i).get("course")) || (sections.get(position).get("fourthHour") != "") && (selection.get(i).values().contains(sections.get(position).get("fourthHour"))) && !courseForSections.equals(selection.get(i).get("course")) || (sections.get(position).get("fifthHour") != "") && (selection.get(i).values().contains(sections.get(position).get("fifthHour"))) && !courseForSections.equals(selection.get(i).get("course")) || (sections.get(position).get("sixthHour") != "") && (selection.get(i).values().contains(sections.get(position).get("sixthHour"))) && !courseForSections.equals(selection.get(i).get("course"))) {
                courseOverlaped = true;
                entryOverlaped = true;
            }

            // Same course as the candidate: this entry is not a clash but a repeat or a change of
            // section.
            if (courseForSections.equals(selection.get(i).get("course"))) {
                // Exact same course and section: tell the user and mark it so no entry is added.
                if (sections.get(position).get("section").equals(selection.get(i).get("section"))) {

                    final Dialog dialog = new Dialog(context);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.alert_misma_seccion);
                    TextView textViewAlertMismaSeccion = dialog.findViewById(R.id.textViewAlertMismaSeccion);
                    textViewAlertMismaSeccion.setText("Ya has agregado el curso " + courseForSections + " en esta sección.");
                    Button buttonAceptar = dialog.findViewById(R.id.buttonAlertMismaSeccionAceptar);
                    buttonAceptar.setTextColor(MainActivity.color);
                    buttonAceptar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();

                    sectionRepeated = true;
                } else if (!sections.get(position).get("section").equals(selection.get(i).get("section")) && !courseOverlaped) {

                    final Dialog dialog = new Dialog(context);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.alert_cambiar_seccion);

                    TextView textViewAlertCambiarSeccion = dialog.findViewById(R.id.textViewAlertCambiarSeccion);
                    textViewAlertCambiarSeccion.setText("El curso " + courseForSections + " ya ha sido agregado a la propuesta, ¿deseas cambiar de sección?");

                    Button buttonCambiarSeccion = dialog.findViewById(R.id.buttonAlertCambiarSeccionCambiar);
                    buttonCambiarSeccion.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Builds a new entry from the chosen section; each label joins the
                            // course with its room, so course X with firstRoom 201 gives firstText
                            // "X (201)". firstText is always written, and each later label is
                            // written only when its hour passes the check on its line.
                            Map<String,String> dictionary = new HashMap<>();

                            dictionary.put("course", courseForSections);
                            dictionary.put("section", sections.get(position).get("section"));
                            dictionary.put("professor", sections.get(position).get("professor"));
                            dictionary.put("firstHour", sections.get(position).get("firstHour"));
                            dictionary.put("secondHour", sections.get(position).get("secondHour"));
                            dictionary.put("thirdHour", sections.get(position).get("thirdHour"));
                            dictionary.put("fourthHour", sections.get(position).get("fourthHour"));
                            dictionary.put("fifthHour", sections.get(position).get("fifthHour"));
                            dictionary.put("sixthHour", sections.get(position).get("sixthHour"));
                            dictionary.put("firstRoom", sections.get(position).get("firstRoom"));
                            dictionary.put("secondRoom", sections.get(position).get("secondRoom"));
                            dictionary.put("thirdRoom", sections.get(position).get("thirdRoom"));
                            dictionary.put("fourthRoom", sections.get(position).get("fourthRoom"));
                            dictionary.put("fifthRoom", sections.get(position).get("fifthRoom"));
                            dictionary.put("sixthRoom", sections.get(position).get("sixthRoom"));
                            dictionary.put("firstText", dictionary.get("course") + " (" + dictionary.get("firstRoom") + ")");
                            if (dictionary.get("secondHour") != "") { dictionary.put("secondText", dictionary.get("course") + " (" + dictionary.get("secondRoom") + ")"); }
                            if (dictionary.get("thirdHour") != "") { dictionary.put("thirdText", dictionary.get("course") + " (" + dictionary.get("thirdRoom") + ")"); }
                            if (dictionary.get("fourthHour") != "") { dictionary.put("fourthText", dictionary.get("course") + " (" + dictionary.get("fourthRoom") + ")"); }
                            if (dictionary.get("fifthHour") != "") { dictionary.put("fifthText", dictionary.get("course") + " (" + dictionary.get("fifthRoom") + ")"); }
                            if (dictionary.get("sixthHour") != "") { dictionary.put("sixthText", dictionary.get("course") + " (" + dictionary.get("sixthRoom") + ")"); }
                            // Removing before appending moves the changed course to the end of the
                            // list; actualI still points at the right entry because the dialog
                            // cannot be dismissed by an outside touch and the list is not changed
                            // meanwhile.
                            selection.remove(actualI);
                            selection.add(dictionary);

                            // Saved at once so the stored proposal matches the list shown.
                            saveSelection(MainActivity.time);

                            // After a change the sections tab is disabled and the selected-courses
                            // tab is shown, with its adapter rebuilt over the updated list.
                            segmentedControlSeccionesLeft.setEnabled(false);
                            listViewSecciones.setVisibility(View.INVISIBLE);
                            segmentedControlSeccionesLeft.setTextColor(MainActivity.color);
                            segmentedControlSeccionesRight.setTextColor(Color.WHITE);
                            segmentedControlSeccionesLeft.setBackground(unselected_left);
                            segmentedControlSeccionesRight.setBackground(selected_right);

                            CursosSeleccionadosListViewAdapter adapterSelection = new CursosSeleccionadosListViewAdapter(AgregarActivity.this, selection, MainActivity.color);
                            listViewCursosSeleccionados.setAdapter(adapterSelection);
                            listViewCursosSeleccionados.setVisibility(View.VISIBLE);

                            dialog.dismiss();
                        }
                    });

                    Button buttonCancelar = dialog.findViewById(R.id.buttonAlertCambiarSeccionCancelar);
                    buttonCancelar.setTextColor(MainActivity.color);
                    buttonCancelar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // Shown after the loop, once no later entry is found to overlap.
                    sectionChangeDialog = dialog;

                    sectionChanged = true;
                }
            } else {
                // Another course that clashes: one dialog per clashing entry, so a section
                // clashing with two selected courses opens two dialogs.
                if (entryOverlaped) {
                    String overlapedCourse = selection.get(i).get("course");

                    final Dialog dialog = new Dialog(context);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.alert_traslape);
                    TextView textViewAlertTraslape = dialog.findViewById(R.id.textViewAlertTraslape);
                    textViewAlertTraslape.setText("El curso seleccionado traslapa en horario con " + overlapedCourse + ".");
                    Button buttonAceptar = dialog.findViewById(R.id.buttonAlertTraslapeAceptar);
                    buttonAceptar.setTextColor(MainActivity.color);
                    buttonAceptar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        }

        // Offer the section change only when the candidate clashes with no entry of any other
        // course.
        if (sectionChangeDialog != null && !courseOverlaped) {
            sectionChangeDialog.show();
        }

        // New course with no clash: append an entry built the same way as in the change dialog.
        if (!sectionRepeated && !sectionChanged && !courseOverlaped) {
            Map<String,String> dictionary = new HashMap<>();

            dictionary.put("course", courseForSections);
            dictionary.put("section", sections.get(position).get("section"));
            dictionary.put("professor", sections.get(position).get("professor"));
            dictionary.put("firstHour", sections.get(position).get("firstHour"));
            dictionary.put("secondHour", sections.get(position).get("secondHour"));
            dictionary.put("thirdHour", sections.get(position).get("thirdHour"));
            dictionary.put("fourthHour", sections.get(position).get("fourthHour"));
            dictionary.put("fifthHour", sections.get(position).get("fifthHour"));
            dictionary.put("sixthHour", sections.get(position).get("sixthHour"));
            dictionary.put("firstRoom", sections.get(position).get("firstRoom"));
            dictionary.put("secondRoom", sections.get(position).get("secondRoom"));
            dictionary.put("thirdRoom", sections.get(position).get("thirdRoom"));
            dictionary.put("fourthRoom", sections.get(position).get("fourthRoom"));
            dictionary.put("fifthRoom", sections.get(position).get("fifthRoom"));
            dictionary.put("sixthRoom", sections.get(position).get("sixthRoom"));
            dictionary.put("firstText", dictionary.get("course") + " (" + dictionary.get("firstRoom") + ")");
            if (dictionary.get("secondHour") != "") { dictionary.put("secondText", dictionary.get("course") + " (" + dictionary.get("secondRoom") + ")"); }
            if (dictionary.get("thirdHour") != "") { dictionary.put("thirdText", dictionary.get("course") + " (" + dictionary.get("thirdRoom") + ")"); }
            if (dictionary.get("fourthHour") != "") { dictionary.put("fourthText", dictionary.get("course") + " (" + dictionary.get("fourthRoom") + ")"); }
            if (dictionary.get("fifthHour") != "") { dictionary.put("fifthText", dictionary.get("course") + " (" + dictionary.get("fifthRoom") + ")"); }
            if (dictionary.get("sixthHour") != "") { dictionary.put("sixthText", dictionary.get("course") + " (" + dictionary.get("sixthRoom") + ")"); }
            // Appended at the end, so the selected-courses list shows courses in the order they
            // were added.
            selection.add(dictionary);
            saveSelection(MainActivity.time);

            // Same switch to the selected-courses tab as after a section change, leaving the
            // sections tab disabled until another course is tapped.
            segmentedControlSeccionesLeft.setEnabled(false);
            listViewSecciones.setVisibility(View.INVISIBLE);
            segmentedControlSeccionesLeft.setTextColor(MainActivity.color);
            segmentedControlSeccionesRight.setTextColor(Color.WHITE);
            segmentedControlSeccionesLeft.setBackground(unselected_left);
            segmentedControlSeccionesRight.setBackground(selected_right);

            CursosSeleccionadosListViewAdapter adapterSelection = new CursosSeleccionadosListViewAdapter(AgregarActivity.this, selection, MainActivity.color);
            listViewCursosSeleccionados.setAdapter(adapterSelection);
            listViewCursosSeleccionados.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks for confirmation before removing row position; the row index matches the selection
     * index because the adapter is built directly over that list in order.
     */
    public void deleteCourse(final int position) {
        String courseDeleted = selection.get(position).get("course");

        final Dialog dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_eliminar_curso);
        TextView textViewAlertEliminarCurso = dialog.findViewById(R.id.textViewAlertEliminarCurso);
        textViewAlertEliminarCurso.setText("¿En verdad deseas eliminar el curso " + courseDeleted + " de tu propuesta de horario?");

        Button buttonEliminar = dialog.findViewById(R.id.buttonAlertEliminarCursoEliminar);
        buttonEliminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removed, saved and redrawn only on confirm; cancelling leaves both the list and
                // the stored JSON unchanged.
                selection.remove(position);
                saveSelection(MainActivity.time);

                CursosSeleccionadosListViewAdapter adapterSelection = new CursosSeleccionadosListViewAdapter(AgregarActivity.this, selection, MainActivity.color);
                listViewCursosSeleccionados.setAdapter(adapterSelection);
                dialog.dismiss();
            }
        });

        Button buttonCancelar = dialog.findViewById(R.id.buttonAlertEliminarCursoCancelar);
        buttonCancelar.setTextColor(MainActivity.color);
        buttonCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A course tap resets the section segmented control to the enabled sections tab, empties
     * sections so rows of the previous course are not mixed in, and records the course before
     * starting the download that reads it.
     */
    public void clickOnListViewCursos() {
        listViewCursos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                relativeLayoutHideContent.setVisibility(View.VISIBLE);
                listViewSecciones.setVisibility(View.INVISIBLE);
                listViewCursosSeleccionados.setVisibility(View.INVISIBLE);
                segmentedControlSeccionesLeft.setEnabled(true);
                segmentedControlSeccionesLeft.setTextColor(Color.WHITE);
                segmentedControlSeccionesRight.setTextColor(MainActivity.color);
                segmentedControlSeccionesLeft.setBackground(selected_left);
                segmentedControlSeccionesRight.setBackground(unselected_right);
                segmentedControlSeccionesLeft.setVisibility(View.VISIBLE);
                segmentedControlSeccionesRight.setVisibility(View.VISIBLE);

                // Must happen before execute, because doInBackground appends to this same list.
                sections.clear();

                courseForSections = courses.get(position);
                new sectionsDownload().execute();

                listViewCursosSeleccionados.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * The row index maps straight into sections, since SeccionesListViewAdapter is built over that
     * list.
     */
    public void clickOnListViewSecciones() {
        listViewSecciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addCourse(position);
            }
        });
    }

    public void clickOnListViewCursosSeleccionados() {
        listViewCursosSeleccionados.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                deleteCourse(position);
            }
        });
    }

    /**
     * Views are bound first, then styled with static values from MainActivity; the major's
     * drawables must be loaded before the setBackground calls that follow use them. Any earlier
     * selection is shown before the course download starts, and each list gets a touch handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agregar);

        buttonVolver = findViewById(R.id.buttonVolver);
        buttonConsultarPensum = findViewById(R.id.buttonConsultarPensum);
        segmentedControlCursosLeft = findViewById(R.id.segmentedControlCursosZero);
        segmentedControlCursosRight = findViewById(R.id.segmentedControlCursosOne);
        segmentedControlSeccionesLeft = findViewById(R.id.segmentedControlSeccionesZero);
        segmentedControlSeccionesRight = findViewById(R.id.segmentedControlSeccionesOne);
        listViewCursos = findViewById(R.id.listViewCursos);
        listViewSecciones = findViewById(R.id.listViewSecciones);
        listViewCursosSeleccionados = findViewById(R.id.listViewCursosSeleccionadas);
        relativeLayoutNavegacion = findViewById(R.id.relativeLayoutNavegacion);
        relativeLayoutContenedor = findViewById(R.id.relativeLayoutContenedor);
        relativeLayoutHideContent = findViewById(R.id.relativeLayoutHideContent);

        // Starts on the cycle-course segment, matching the styling applied a few lines below.
        indexSegmentedControl = 0;
        // The left course segment is labelled with the current cycle name.
        segmentedControlCursosLeft.setText(MainActivity.cycle);

        listViewCursos.setDivider(new ColorDrawable(MainActivity.color));
        listViewCursos.setDividerHeight(1);

        listViewSecciones.setDivider(new ColorDrawable(MainActivity.color));
        listViewSecciones.setDividerHeight(1);

        listViewCursosSeleccionados.setDivider(new ColorDrawable(MainActivity.color));
        listViewCursosSeleccionados.setDividerHeight(1);

        setDrawablesForSegmentedControllers(MainActivity.major);
        setRelativeLayoutNavegacionBackground(MainActivity.major);

        relativeLayoutContenedor.setBackgroundColor(MainActivity.blur);

        segmentedControlCursosLeft.setTextColor(Color.WHITE);
        segmentedControlCursosRight.setTextColor(MainActivity.color);
        segmentedControlCursosLeft.setBackground(selected_left);
        segmentedControlCursosRight.setBackground(unselected_right);

        buttonVolver.setOnClickListener(this);
        buttonConsultarPensum.setOnClickListener(this);
        segmentedControlCursosLeft.setOnClickListener(this);
        segmentedControlCursosRight.setOnClickListener(this);
        segmentedControlSeccionesLeft.setOnClickListener(this);
        segmentedControlSeccionesRight.setOnClickListener(this);

        listViewCursos.setVisibility(View.INVISIBLE);
        listViewSecciones.setVisibility(View.INVISIBLE);

        // Because selection is static, entries from an earlier visit reappear; the sections tab
        // stays disabled until a course is tapped.
        if (selection.size() != 0) {
            CursosSeleccionadosListViewAdapter adapterSelection = new CursosSeleccionadosListViewAdapter(AgregarActivity.this, selection, MainActivity.color);
            listViewCursosSeleccionados.setAdapter(adapterSelection);

            segmentedControlSeccionesLeft.setEnabled(false);
            segmentedControlSeccionesLeft.setTextColor(MainActivity.color);
            segmentedControlSeccionesRight.setTextColor(Color.WHITE);
            segmentedControlSeccionesLeft.setBackground(unselected_left);
            segmentedControlSeccionesRight.setBackground(selected_right);
            listViewCursosSeleccionados.setVisibility(View.VISIBLE);
            segmentedControlSeccionesLeft.setVisibility(View.VISIBLE);
            segmentedControlSeccionesRight.setVisibility(View.VISIBLE);
        } else {
            segmentedControlSeccionesLeft.setVisibility(View.INVISIBLE);
            segmentedControlSeccionesRight.setVisibility(View.INVISIBLE);
            listViewCursosSeleccionados.setVisibility(View.INVISIBLE);
        }

        // Runs after the initial state is set so onPostExecute can show the course list over it.
        new coursesDownload().execute();

        clickOnListViewCursos();
        clickOnListViewSecciones();
        clickOnListViewCursosSeleccionados();

        // While a finger is down the parent is told not to intercept touches, so the list scrolls
        // by itself inside a scrolling parent; releasing lets the parent intercept again.
        listViewCursos.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // The event is passed on to the list's own handler so scrolling and item clicks
                // still work, and true is returned to consume it.
                v.onTouchEvent(event);
                return true;
            }
        });

        listViewSecciones.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                v.onTouchEvent(event);
                return true;
            }
        });

        listViewCursosSeleccionados.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                v.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * Run after the course list changes: the sections list is hidden and its tab disabled because
     * the loaded sections belong to the previous course. The selected list is shown if any entries
     * exist; with none, and that list hidden, the section controls are hidden. Either way the
     * right segment ends up styled as active.
     */
    public void valueChangedFirstSegmented() {
        if (selection.size() != 0) {
            segmentedControlSeccionesLeft.setTextColor(MainActivity.color);
            segmentedControlSeccionesRight.setTextColor(Color.WHITE);
            segmentedControlSeccionesLeft.setBackground(unselected_left);
            segmentedControlSeccionesRight.setBackground(selected_right);
            listViewCursosSeleccionados.setVisibility(View.VISIBLE);
        } else if ((selection.size() == 0) && listViewCursosSeleccionados.getVisibility() == View.INVISIBLE){
            segmentedControlSeccionesLeft.setVisibility(View.INVISIBLE);
            segmentedControlSeccionesRight.setVisibility(View.INVISIBLE);
        }
        segmentedControlSeccionesLeft.setEnabled(false);
        segmentedControlSeccionesLeft.setTextColor(MainActivity.color);
        segmentedControlSeccionesRight.setTextColor(Color.WHITE);
        segmentedControlSeccionesLeft.setBackground(unselected_left);
        segmentedControlSeccionesRight.setBackground(selected_right);
        listViewSecciones.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id, since this activity is the click listener for the back button,
        // the study-plan button and all four segments.
        switch (v.getId()) {
            case R.id.buttonVolver:
                finish();
                break;
            case R.id.buttonConsultarPensum:
                // Starts the study-plan screen through an implicit intent built from its action
                // string.
                Intent intentToPensum = new Intent("com.velrera.omi.PensumActivity");
                startActivity(intentToPensum);
                break;
            case R.id.segmentedControlCursosZero:
                indexSegmentedControl = 0;

                segmentedControlCursosLeft.setTextColor(Color.WHITE);
                segmentedControlCursosRight.setTextColor(MainActivity.color);
                segmentedControlCursosLeft.setBackground(selected_left);
                segmentedControlCursosRight.setBackground(unselected_right);

                // Points courses at the cycle list and rebuilds the adapter so the course list
                // shows it at once.
                courses = cycleCourses;

                ArrayAdapter<String> adapterCourses = new ArrayAdapter<String>(this, R.layout.layout_listview_cursos, R.id.textViewCurso, courses);
                listViewCursos.setAdapter(adapterCourses);

                valueChangedFirstSegmented();

                break;
            case R.id.segmentedControlCursosOne:
                indexSegmentedControl = 1;

                segmentedControlCursosLeft.setTextColor(MainActivity.color);
                segmentedControlCursosRight.setTextColor(Color.WHITE);
                segmentedControlCursosLeft.setBackground(unselected_left);
                segmentedControlCursosRight.setBackground(selected_right);

                // Same as the cycle case but over every course the download returned.
                courses = allCourses;

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.layout_listview_cursos, R.id.textViewCurso, courses);
                listViewCursos.setAdapter(adapter);

                valueChangedFirstSegmented();

                break;
            // Only reachable while the left section segment is enabled, that is after a course
            // tap.
            case R.id.segmentedControlSeccionesZero:
                listViewSecciones.setVisibility(View.VISIBLE);
                listViewCursosSeleccionados.setVisibility(View.INVISIBLE);
                segmentedControlSeccionesLeft.setTextColor(Color.WHITE);
                segmentedControlSeccionesRight.setTextColor(MainActivity.color);
                segmentedControlSeccionesLeft.setBackground(selected_left);
                segmentedControlSeccionesRight.setBackground(unselected_right);
                break;
            case R.id.segmentedControlSeccionesOne:
                listViewCursosSeleccionados.setVisibility(View.VISIBLE);
                listViewSecciones.setVisibility(View.INVISIBLE);
                segmentedControlSeccionesLeft.setTextColor(MainActivity.color);
                segmentedControlSeccionesRight.setTextColor(Color.WHITE);
                segmentedControlSeccionesLeft.setBackground(unselected_left);
                segmentedControlSeccionesRight.setBackground(selected_right);
                break;
        }
    }

    /**
     * Shared by every network and parsing failure path; it builds views, so callers on background
     * threads wrap it in runOnUiThread.
     */
    public void noConnectionAlert(){
        final Dialog dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_no_connection);
        Button buttonAceptar = dialog.findViewById(R.id.buttonAlertNoConnection);
        buttonAceptar.setTextColor(MainActivity.color);
        buttonAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Downloads the sections of courseForSections: a non-cancellable progress dialog blocks input
     * while doInBackground fetches and parses into sections, and onPostExecute binds the adapter
     * only if that dialog is still showing.
     */
    private class sectionsDownload extends AsyncTask<Void,Void,Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(AgregarActivity.this);
            progressDialog.setMessage("Cargando...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // Maps the time to the file prefix used in the request path; any value other than the
            // two known ones leaves the prefix empty.
            String file = "";
            if (MainActivity.time.equals("Matutina")) {
                file = "morning";
            } else if (MainActivity.time.equals("Vespertina")) {
                file = "evening";
            }

            String majorCurrent = MainActivity.major;
            String course = courseForSections;

            try {
                URLEncoder.encode(majorCurrent, "utf-8");
                // Encodes the course for the query string; for example, each space in the name
                // becomes a plus sign.
                course = URLEncoder.encode(course, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            HttpHandler sh = new HttpHandler();

            // Blocking GET on the background thread; a failure is reported inside HttpHandler,
            // which then returns null.
            String allSectionsJSON = sh.makeServiceCall("http://schedule-data.example/omi_data/"+file+"Sections.php?course=" + course);

            // With a null response nothing is parsed, sections stays empty, and onPostExecute
            // finds the progress dialog already dismissed by the error path.
            if (allSectionsJSON != null) {

                try {
                    JSONObject obj = new JSONObject(allSectionsJSON);

                    // The array is looked up under the unencoded course name; getJSONArray throws
                    // JSONException when the key is absent, which leads to the alert below.
                    JSONArray generalSectionsJSON = obj.getJSONArray(courseForSections);
                    if (generalSectionsJSON != null) {
                        for (int i = 0; i < generalSectionsJSON.length(); i++) {

                            Map<String,String> sectionMap = new HashMap<>();

                            // section, professor, firstHour and firstRoom are required: a missing
                            // one throws and stops parsing, keeping sections already added. Each
                            // later hour and room falls back to an empty string on its own.
                            sectionMap.put("section", generalSectionsJSON.getJSONObject(i).getString("section"));
                            sectionMap.put("professor", generalSectionsJSON.getJSONObject(i).getString("professor"));
                            sectionMap.put("firstHour", generalSectionsJSON.getJSONObject(i).getString("firstHour"));
                            try { sectionMap.put("secondHour", generalSectionsJSON.getJSONObject(i).getString("secondHour"));
                            } catch (Exception e) { sectionMap.put("secondHour",""); }
                            try { sectionMap.put("thirdHour", generalSectionsJSON.getJSONObject(i).getString("thirdHour"));
                            } catch (Exception e) { sectionMap.put("thirdHour",""); }
                            try { sectionMap.put("fourthHour", generalSectionsJSON.getJSONObject(i).getString("fourthHour"));
                            } catch (Exception e) { sectionMap.put("fourthHour",""); }
                            try { sectionMap.put("fifthHour", generalSectionsJSON.getJSONObject(i).getString("fifthHour"));
                            } catch (Exception e) { sectionMap.put("fifthHour",""); }
                            try { sectionMap.put("sixthHour", generalSectionsJSON.getJSONObject(i).getString("sixthHour"));
                            } catch (Exception e) { sectionMap.put("sixthHour",""); }
                            sectionMap.put("firstRoom", generalSectionsJSON.getJSONObject(i).getString("firstRoom"));
                            try { sectionMap.put("secondRoom", generalSectionsJSON.getJSONObject(i).getString("secondRoom"));
                            } catch (Exception e) { sectionMap.put("secondRoom",""); }
                            try { sectionMap.put("thirdRoom", generalSectionsJSON.getJSONObject(i).getString("thirdRoom"));
                            } catch (Exception e) { sectionMap.put("thirdRoom",""); }
                            try { sectionMap.put("fourthRoom", generalSectionsJSON.getJSONObject(i).getString("fourthRoom"));
                            } catch (Exception e) { sectionMap.put("fourthRoom",""); }
                            try { sectionMap.put("fifthRoom", generalSectionsJSON.getJSONObject(i).getString("fifthRoom"));
                            } catch (Exception e) { sectionMap.put("fifthRoom",""); }
                            try { sectionMap.put("sixthRoom", generalSectionsJSON.getJSONObject(i).getString("sixthRoom"));
                            } catch (Exception e) { sectionMap.put("sixthRoom",""); }

                            // Appended on the background thread; the adapter is only built over it
                            // in onPostExecute, after parsing ends.
                            sections.add(sectionMap);
                        }
                    }
                } catch (final JSONException e) {
                    // Dialogs must be touched on the UI thread; dismissing the progress dialog
                    // here also tells onPostExecute to skip binding.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            noConnectionAlert();
                            if (progressDialog.isShowing()) { progressDialog.dismiss(); }
                        }
                    });
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Binding is skipped when an error path has already dismissed the dialog, so after a
            // failure the sections list stays hidden.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();

                SeccionesListViewAdapter adapterSections = new SeccionesListViewAdapter(AgregarActivity.this, sections, MainActivity.color);
                listViewSecciones.setAdapter(adapterSections);
                listViewSecciones.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Downloads the course names for the current major and cycle, filling allCourses and
     * cycleCourses, then shows the cycle list; it shares progressDialog with sectionsDownload
     * under the same dismissal rule.
     */
    private class coursesDownload extends AsyncTask<Void,Void,Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(AgregarActivity.this);
            progressDialog.setMessage("Cargando...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            String file = "";
            if (MainActivity.time.equals("Matutina")) {
                file = "morning";
            } else if (MainActivity.time.equals("Vespertina")) {
                file = "evening";
            }

            String majorCurrent = MainActivity.major;
            String cycleCurrent = MainActivity.cycle;

            String major = null;
            String cycle = null;

            try {
                // Both values go into the query string, so each is URL-encoded; if encoding fails
                // they stay null and the literal text null is sent.
                major = URLEncoder.encode(majorCurrent, "utf-8");
                cycle = URLEncoder.encode(cycleCurrent, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            HttpHandler sh = new HttpHandler();

            String allCoursesJSON = sh.makeServiceCall("http://schedule-data.example/omi_data/"+file+"AllCourses.php?major=" + major + "&cycle=" + cycle);

            if (allCoursesJSON != null) {

                try {

                    JSONObject obj = new JSONObject(allCoursesJSON);

                    // The array key reuses the file prefix, for example morningCourses when the
                    // time is Matutina.
                    JSONArray generalCoursesJSON = obj.getJSONArray(file + "Courses");

                    if (generalCoursesJSON != null) {
                        for (int i = 0; i < generalCoursesJSON.length(); i++) {
                            allCourses.add(generalCoursesJSON.getString(i));
                        }
                    }

                    // Cycle courses are kept only if also offered in this time's list: with cycle
                    // courses [A, B] and all courses [A, C], cycleCourses becomes [A].
                    JSONArray cycleCoursesJSON = obj.getJSONArray("cycleCourses");

                    if (cycleCoursesJSON != null) {
                        for (int i = 0; i < cycleCoursesJSON.length(); i++) {
                            if (allCourses.contains(cycleCoursesJSON.getString(i))) {
                                cycleCourses.add(cycleCoursesJSON.getString(i));
                            }
                        }
                    }
                } catch (final JSONException e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            noConnectionAlert();
                            if (progressDialog.isShowing()) { progressDialog.dismiss(); }
                        }
                    });
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                // Shows the cycle list first, matching the left segment onCreate marks as
                // selected.
                courses = cycleCourses;

                ArrayAdapter<String> adapter = new ArrayAdapter<>(AgregarActivity.this, R.layout.layout_listview_cursos, R.id.textViewCurso, courses);
                listViewCursos.setAdapter(adapter);
                listViewCursos.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Wraps a single HTTP GET that returns the body as text, or null after showing the
     * no-connection alert.
     */
    public class HttpHandler {
        private final String TAG = HttpHandler.class.getSimpleName();

        /**
         * Any exception while opening, connecting or reading leaves response null; the alert is
         * posted to the UI thread because this runs inside doInBackground.
         */
        public String makeServiceCall(String reqUrl) {
            String response = null;
            try {
                URL url = new URL(reqUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // Reading the stream performs the request; a failed connection throws here and
                // lands in the catch below.
                InputStream in = new BufferedInputStream(conn.getInputStream());
                response = convertStreamToString(in);
            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        noConnectionAlert();
                        if (progressDialog.isShowing()) { progressDialog.dismiss(); }
                    }
                });
            }
            return response;
        }

        /**
         * Reads the body line by line and appends a newline after each, so line endings become
         * newlines and non-empty text ends with one. A read error shows the alert and returns what
         * was read so far; the stream is closed in finally in every case.
         */
        private String convertStreamToString(InputStream is) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder stringBuilder = new StringBuilder();

            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line).append('\n');
                }
            } catch (IOException e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        noConnectionAlert();
                        if (progressDialog.isShowing()) { progressDialog.dismiss(); }
                    }
                });
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            noConnectionAlert();
                            if (progressDialog.isShowing()) { progressDialog.dismiss(); }
                        }
                    });
                }
            }
            return stringBuilder.toString();
        }
    }
}
