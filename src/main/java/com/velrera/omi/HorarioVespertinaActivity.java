/*
 * Shows an evening timetable as a grid of six day columns by two time slots, filling each cell
 * from the shared course list in AgregarActivity.selection and styling it from static values in
 * MainActivity. onResume writes the cell text, and onWindowFocusChanged sizes the columns and rows
 * once the container has been measured. When a selection exists, onCreate starts an AsyncTask that
 * sends the chosen courses and sections to a server. The task rewrites hours and rooms in the
 * shared selection, drops courses the server reports as gone, saves the list to SharedPreferences
 * as JSON, and then reports removed or changed courses in dialogs. Network and parse failures all
 * lead to one no-connection dialog, which also closes the progress dialog.
 */
package com.velrera.omi;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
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

import org.json.JSONException;
import org.json.JSONObject;

public class HorarioVespertinaActivity extends Activity implements View.OnClickListener {

    /**
     * Holds the activity itself so anonymous listeners and the inner task can build dialogs and
     * read preferences without qualifying this.
     */
    final Context context = this;

    /**
     * Created in onPreExecute and read by every error path and by onPostExecute. Its showing state
     * decides whether the post-update reports appear, so it must exist before any of those run.
     */
    ProgressDialog progressDialog;

    /**
     * The numbered layouts are the grid cells, with 1 and 2 marking the two slots of each day.
     * onWindowFocusChanged resizes them, and the matching text views fill them.
     */
    RelativeLayout relativeLayoutContenedor, relativeLayoutNavegacion, relativeLayoutLunes1, relativeLayoutLunes2, relativeLayoutMartes1, relativeLayoutMartes2, relativeLayoutMiercoles1, relativeLayoutMiercoles2, relativeLayoutJueves1, relativeLayoutJueves2, relativeLayoutViernes1, relativeLayoutViernes2, relativeLayoutSabado1, relativeLayoutSabado2;
    TextView textViewHoraIzquierda, textViewHoraDerecha, textViewHoraI1, textViewHoraI2, textViewHoraD1, textViewHoraD2, textViewLunes, textViewMartes, textViewMiercoles, textViewJueves, textViewViernes, textViewSabado, textViewL1, textViewL2, textViewM1, textViewM2, textViewMi1, textViewMi2, textViewJ1, textViewJ2, textViewV1, textViewV2, textViewS1, textViewS2;
    ImageButton buttonHome, buttonNuevaPropuesta, buttonAgregarCursos;

    /**
     * Course names whose set of rooms changed on the server. They are gathered in doInBackground
     * and listed together in one dialog by onPostExecute. Only the update task adds to this list,
     * and onCreate starts that task at most once per instance.
     */
    ArrayList<String> alertCourses = new ArrayList<>();
    /**
     * Course names that the server reported as no longer existing. onPostExecute joins them into
     * the closed-sections dialog.
     */
    ArrayList<String> deletedSections = new ArrayList<>();

    /**
     * Writes all twelve cells from the current selection, so an empty selection blanks every cell.
     * Each label has to appear inside an hour value stored in the selection, because textForCell
     * matches with contains; for example, "Sábado: 07:00-08:30" fills the first Saturday cell.
     */
    public void assignCourses() {

        textViewL1.setText(textForCell("Lunes: 17:30-19:00"));
        textViewL2.setText(textForCell("Lunes: 19:30-21:00"));
        textViewM1.setText(textForCell("Martes: 17:30-19:00"));
        textViewM2.setText(textForCell("Martes: 19:30-21:00"));
        textViewMi1.setText(textForCell("Miércoles: 17:30-19:00"));
        textViewMi2.setText(textForCell("Miércoles: 19:30-21:00"));
        textViewJ1.setText(textForCell("Jueves: 17:30-19:00"));
        textViewJ2.setText(textForCell("Jueves: 19:30-21:00"));
        textViewV1.setText(textForCell("Viernes: 17:30-19:00"));
        textViewV2.setText(textForCell("Viernes: 19:30-21:00"));
        textViewS1.setText(textForCell("Sábado: 07:00-08:30"));
        textViewS2.setText(textForCell("Sábado: 08:40-10:10"));

    }

    /**
     * Scans the selection in list order and stops at the first entry whose first through sixth
     * hour field contains the label. It returns the text of that same slot, and "" when nothing
     * matches. Slots are checked first to sixth, so an entry that matches in two slots yields the
     * earlier one. For example, an entry with secondHour "Martes: 17:30-19:00" and secondText
     * "Física (B-2)" makes the first Tuesday cell show "Física (B-2)".
     */
    public String textForCell(String hour) {

        String text = "";

        for (int i = 0; i < AgregarActivity.selection.size(); i++) {
            if (AgregarActivity.selection.get(i).get("firstHour").contains(hour)) {
                text = AgregarActivity.selection.get(i).get("firstText");
                break;
            } else if (AgregarActivity.selection.get(i).get("secondHour").contains(hour)) {
                text = AgregarActivity.selection.get(i).get("secondText");
                break;
            } else if (AgregarActivity.selection.get(i).get("thirdHour").contains(hour)) {
                text = AgregarActivity.selection.get(i).get("thirdText");
                break;
            } else if (AgregarActivity.selection.get(i).get("fourthHour").contains(hour)) {
                text = AgregarActivity.selection.get(i).get("fourthText");
                break;
            } else if (AgregarActivity.selection.get(i).get("fifthHour").contains(hour)) {
                text = AgregarActivity.selection.get(i).get("fifthText");
                break;
            } else if (AgregarActivity.selection.get(i).get("sixthHour").contains(hour)) {
                text = AgregarActivity.selection.get(i).get("sixthText");
                break;
            }
        }

        return text;
    }

    /**
     * Picks the navigation bar drawable by exact major name. Any other string, including the empty
     * string the reset paths store, leaves the background as it was.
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
     * Paints every hour and day header with the shared accent color from MainActivity. The buttons
     * in this activity's dialogs reuse the same value for their text.
     */
    public void setTextViewHorasDiasBackground() {

        textViewHoraIzquierda.setBackgroundColor(MainActivity.color);
        textViewHoraDerecha.setBackgroundColor(MainActivity.color);
        textViewHoraI1.setBackgroundColor(MainActivity.color);
        textViewHoraI2.setBackgroundColor(MainActivity.color);
        textViewHoraD1.setBackgroundColor(MainActivity.color);
        textViewHoraD2.setBackgroundColor(MainActivity.color);
        textViewLunes.setBackgroundColor(MainActivity.color);
        textViewMartes.setBackgroundColor(MainActivity.color);
        textViewMiercoles.setBackgroundColor(MainActivity.color);
        textViewJueves.setBackgroundColor(MainActivity.color);
        textViewViernes.setBackgroundColor(MainActivity.color);
        textViewSabado.setBackgroundColor(MainActivity.color);

    }

    /**
     * Refills the cells on every resume: the first one right after onCreate, and each return from
     * the course picker. Changes made elsewhere to the shared selection therefore show without
     * recreating the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();

        assignCourses();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views can only be looked up after setContentView, and they must be assigned before the
        // styling helpers below, which use them.
        setContentView(R.layout.activity_horario_vespertina);

        relativeLayoutContenedor = findViewById(R.id.relativeLayoutContenedor);
        relativeLayoutNavegacion = findViewById(R.id.relativeLayoutNavegacion);

        textViewHoraIzquierda = findViewById(R.id.textViewHoraIzquierda);
        textViewHoraDerecha = findViewById(R.id.textViewHoraDerecha);

        textViewHoraI1 = findViewById(R.id.textViewHoraI1);
        textViewHoraI2 = findViewById(R.id.textViewHoraI2);

        textViewHoraD1 = findViewById(R.id.textViewHoraD1);
        textViewHoraD2 = findViewById(R.id.textViewHoraD2);

        textViewLunes = findViewById(R.id.textViewLunes);
        textViewMartes = findViewById(R.id.textViewMartes);
        textViewMiercoles = findViewById(R.id.textViewMiercoles);
        textViewJueves = findViewById(R.id.textViewJueves);
        textViewViernes = findViewById(R.id.textViewViernes);
        textViewSabado = findViewById(R.id.textViewSabado);

        textViewL1 = findViewById(R.id.textViewL1);
        textViewL2 = findViewById(R.id.textViewL2);

        relativeLayoutLunes1 = findViewById(R.id.relativeLayoutLunes1);
        relativeLayoutLunes2 = findViewById(R.id.relativeLayoutLunes2);

        relativeLayoutMartes1 = findViewById(R.id.relativeLayoutMartes1);
        relativeLayoutMartes2 = findViewById(R.id.relativeLayoutMartes2);

        relativeLayoutMiercoles1 = findViewById(R.id.relativeLayoutMiercoles1);
        relativeLayoutMiercoles2 = findViewById(R.id.relativeLayoutMiercoles2);

        relativeLayoutJueves1 = findViewById(R.id.relativeLayoutJueves1);
        relativeLayoutJueves2 = findViewById(R.id.relativeLayoutJueves2);

        relativeLayoutViernes1 = findViewById(R.id.relativeLayoutViernes1);
        relativeLayoutViernes2 = findViewById(R.id.relativeLayoutViernes2);

        relativeLayoutSabado1 = findViewById(R.id.relativeLayoutSabado1);
        relativeLayoutSabado2 = findViewById(R.id.relativeLayoutSabado2);

        textViewM1 = findViewById(R.id.textViewM1);
        textViewM2 = findViewById(R.id.textViewM2);

        textViewMi1 = findViewById(R.id.textViewMi1);
        textViewMi2 = findViewById(R.id.textViewMi2);

        textViewJ1 = findViewById(R.id.textViewJ1);
        textViewJ2 = findViewById(R.id.textViewJ2);

        textViewV1 = findViewById(R.id.textViewV1);
        textViewV2 = findViewById(R.id.textViewV2);

        textViewS1 = findViewById(R.id.textViewS1);
        textViewS2 = findViewById(R.id.textViewS2);

        buttonHome = findViewById(R.id.buttonHome);
        buttonNuevaPropuesta = findViewById(R.id.buttonNuevaPropuesta);
        buttonAgregarCursos = findViewById(R.id.buttonAgregarCursos);

        setTextViewHorasDiasBackground();

        // The grid background uses MainActivity.blur, which the home and new-proposal paths reset
        // to 0, a fully transparent color int.
        relativeLayoutContenedor.setBackgroundColor(MainActivity.blur);

        // MainActivity.major must be non-null here, since the helper calls equals on it.
        setRelativeLayoutNavegacionBackground(MainActivity.major);

        // The update task only runs with at least one selected course. With none, no request is
        // sent and progressDialog is never created in this instance.
        if (AgregarActivity.selection.size() != 0) {
            new updateCourses().execute();
        }

    }

    /**
     * Sizes the grid here rather than in onCreate, because measured widths and heights are zero
     * until layout has run. It runs on focus gain and loss alike and recomputes from the current
     * container size each time.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Divides the width left after the left hour column by five, and the height below the
        // header row by two. For example, a 1080 px wide container with an 80 px hour column gives
        // 200 px per day, and a 600 px tall container with a 100 px header gives 250 px per slot.
        // Integer division drops remainders.
        int diaWidth = (relativeLayoutContenedor.getWidth() - textViewHoraIzquierda.getWidth()) / 5;
        int horaHeight = (relativeLayoutContenedor.getHeight() - textViewHoraIzquierda.getHeight()) / 2;

        // Day headers take the column width so they line up over the cells below them.
        RelativeLayout.LayoutParams layoutParamsLunes = (RelativeLayout.LayoutParams) textViewLunes.getLayoutParams();
        layoutParamsLunes.width = diaWidth;
        textViewLunes.setLayoutParams(layoutParamsLunes);

        RelativeLayout.LayoutParams layoutParamsMartes = (RelativeLayout.LayoutParams) textViewMartes.getLayoutParams();
        layoutParamsMartes.width = diaWidth;
        textViewMartes.setLayoutParams(layoutParamsMartes);

        RelativeLayout.LayoutParams layoutParamsMiercoles = (RelativeLayout.LayoutParams) textViewMiercoles.getLayoutParams();
        layoutParamsMiercoles.width = diaWidth;
        textViewMiercoles.setLayoutParams(layoutParamsMiercoles);

        RelativeLayout.LayoutParams layoutParamsJueves = (RelativeLayout.LayoutParams) textViewJueves.getLayoutParams();
        layoutParamsJueves.width = diaWidth;
        textViewJueves.setLayoutParams(layoutParamsJueves);

        RelativeLayout.LayoutParams layoutParamsViernes = (RelativeLayout.LayoutParams) textViewViernes.getLayoutParams();
        layoutParamsViernes.width = diaWidth;
        textViewViernes.setLayoutParams(layoutParamsViernes);

        RelativeLayout.LayoutParams layoutParamsSabado = (RelativeLayout.LayoutParams) textViewSabado.getLayoutParams();
        layoutParamsSabado.width = diaWidth;
        textViewSabado.setLayoutParams(layoutParamsSabado);

        // Hour labels on both sides take the slot height so they line up with each row of cells.
        RelativeLayout.LayoutParams layoutParamsHoraI1 = (RelativeLayout.LayoutParams) textViewHoraI1.getLayoutParams();
        layoutParamsHoraI1.height = horaHeight;
        textViewHoraI1.setLayoutParams(layoutParamsHoraI1);

        RelativeLayout.LayoutParams layoutParamsHoraI2 = (RelativeLayout.LayoutParams) textViewHoraI2.getLayoutParams();
        layoutParamsHoraI2.height = horaHeight;
        textViewHoraI2.setLayoutParams(layoutParamsHoraI2);

        RelativeLayout.LayoutParams layoutParamsHoraD1 = (RelativeLayout.LayoutParams) textViewHoraD1.getLayoutParams();
        layoutParamsHoraD1.height = horaHeight;
        textViewHoraD1.setLayoutParams(layoutParamsHoraD1);

        RelativeLayout.LayoutParams layoutParamsHoraD2 = (RelativeLayout.LayoutParams) textViewHoraD2.getLayoutParams();
        layoutParamsHoraD2.height = horaHeight;
        textViewHoraD2.setLayoutParams(layoutParamsHoraD2);

        // Each cell container gets both dimensions, and the same pattern repeats for every day.
        RelativeLayout.LayoutParams layoutParamsL1 = (RelativeLayout.LayoutParams) relativeLayoutLunes1.getLayoutParams();
        layoutParamsL1.width = diaWidth;
        layoutParamsL1.height = horaHeight;
        relativeLayoutLunes1.setLayoutParams(layoutParamsL1);

        RelativeLayout.LayoutParams layoutParamsL2 = (RelativeLayout.LayoutParams) relativeLayoutLunes2.getLayoutParams();
        layoutParamsL2.width = diaWidth;
        layoutParamsL2.height = horaHeight;
        relativeLayoutLunes2.setLayoutParams(layoutParamsL2);

        // Fresh params carry no layout rules, so any placement the XML gave this text view inside
        // its cell is replaced by a plain fill of the resized cell.
        RelativeLayout.LayoutParams layoutParamsTextViewL1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        textViewL1.setLayoutParams(layoutParamsTextViewL1);

        RelativeLayout.LayoutParams layoutParamsTextViewL2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        textViewL2.setLayoutParams(layoutParamsTextViewL2);

        RelativeLayout.LayoutParams layoutParamsM1 = (RelativeLayout.LayoutParams) relativeLayoutMartes1.getLayoutParams();
        layoutParamsM1.width = diaWidth;
        layoutParamsM1.height = horaHeight;
        relativeLayoutMartes1.setLayoutParams(layoutParamsM1);

        RelativeLayout.LayoutParams layoutParamsM2 = (RelativeLayout.LayoutParams) relativeLayoutMartes2.getLayoutParams();
        layoutParamsM2.width = diaWidth;
        layoutParamsM2.height = horaHeight;
        relativeLayoutMartes2.setLayoutParams(layoutParamsM2);

        RelativeLayout.LayoutParams layoutParamsTextViewM1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        textViewM1.setLayoutParams(layoutParamsTextViewM1);

        RelativeLayout.LayoutParams layoutParamsTextViewM2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        textViewM2.setLayoutParams(layoutParamsTextViewM2);

        RelativeLayout.LayoutParams layoutParamsMi1 = (RelativeLayout.LayoutParams) relativeLayoutMiercoles1.getLayoutParams();
        layoutParamsMi1.width = diaWidth;
        layoutParamsMi1.height = horaHeight;
        relativeLayoutMiercoles1.setLayoutParams(layoutParamsMi1);

        RelativeLayout.LayoutParams layoutParamsMi2 = (RelativeLayout.LayoutParams) relativeLayoutMiercoles2.getLayoutParams();
        layoutParamsMi2.width = diaWidth;
        layoutParamsMi2.height = horaHeight;
        relativeLayoutMiercoles2.setLayoutParams(layoutParamsMi2);

        RelativeLayout.LayoutParams layoutParamsTextViewMi1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        textViewMi1.setLayoutParams(layoutParamsTextViewMi1);

        RelativeLayout.LayoutParams layoutParamsTextViewMi2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        textViewMi2.setLayoutParams(layoutParamsTextViewMi2);

        RelativeLayout.LayoutParams layoutParamsJ1 = (RelativeLayout.LayoutParams) relativeLayoutJueves1.getLayoutParams();
        layoutParamsJ1.width = diaWidth;
        layoutParamsJ1.height = horaHeight;
        relativeLayoutJueves1.setLayoutParams(layoutParamsJ1);

        RelativeLayout.LayoutParams layoutParamsJ2 = (RelativeLayout.LayoutParams) relativeLayoutJueves2.getLayoutParams();
        layoutParamsJ2.width = diaWidth;
        layoutParamsJ2.height = horaHeight;
        relativeLayoutJueves2.setLayoutParams(layoutParamsJ2);

        RelativeLayout.LayoutParams layoutParamsTextViewJ1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        textViewJ1.setLayoutParams(layoutParamsTextViewJ1);

        RelativeLayout.LayoutParams layoutParamsTextViewJ2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        textViewJ2.setLayoutParams(layoutParamsTextViewJ2);

        RelativeLayout.LayoutParams layoutParamsV1 = (RelativeLayout.LayoutParams) relativeLayoutViernes1.getLayoutParams();
        layoutParamsV1.width = diaWidth;
        layoutParamsV1.height = horaHeight;
        relativeLayoutViernes1.setLayoutParams(layoutParamsV1);

        RelativeLayout.LayoutParams layoutParamsV2 = (RelativeLayout.LayoutParams) relativeLayoutViernes2.getLayoutParams();
        layoutParamsV2.width = diaWidth;
        layoutParamsV2.height = horaHeight;
        relativeLayoutViernes2.setLayoutParams(layoutParamsV2);

        RelativeLayout.LayoutParams layoutParamsTextViewV1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        textViewV1.setLayoutParams(layoutParamsTextViewV1);

        RelativeLayout.LayoutParams layoutParamsTextViewV2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        textViewV2.setLayoutParams(layoutParamsTextViewV2);

        RelativeLayout.LayoutParams layoutParamsS1 = (RelativeLayout.LayoutParams) relativeLayoutSabado1.getLayoutParams();
        layoutParamsS1.width = diaWidth;
        layoutParamsS1.height = horaHeight;
        relativeLayoutSabado1.setLayoutParams(layoutParamsS1);

        RelativeLayout.LayoutParams layoutParamsS2 = (RelativeLayout.LayoutParams) relativeLayoutSabado2.getLayoutParams();
        layoutParamsS2.width = diaWidth;
        layoutParamsS2.height = horaHeight;
        relativeLayoutSabado2.setLayoutParams(layoutParamsS2);

        RelativeLayout.LayoutParams layoutParamsTextViewS1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        textViewS1.setLayoutParams(layoutParamsTextViewS1);

        RelativeLayout.LayoutParams layoutParamsTextViewS2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        textViewS2.setLayoutParams(layoutParamsTextViewS2);

    }

    /**
     * Returns to MainActivity without calling super. FLAG_ACTIVITY_CLEAR_TOP closes the activities
     * above an existing MainActivity in the task, this one included. Unlike the home button, this
     * path keeps the shared selection and user data.
     */
    @Override
    public void onBackPressed() {

        Intent intentDestroy = new Intent(getApplicationContext(), MainActivity.class);
        intentDestroy.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentDestroy);

    }

    /**
     * Dispatches the three navigation buttons by view id; any other id falls through to the empty
     * default.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonHome:

                // Clears the shared in-memory state before leaving, so MainActivity starts with an
                // empty selection, empty strings and zero colors. Saved preferences are left
                // untouched.
                AgregarActivity.selection.clear();
                MainActivity.userData.clear();
                MainActivity.time = "";
                MainActivity.major = "";
                MainActivity.pensum = "";
                MainActivity.cycle = "";
                MainActivity.color = 0;
                MainActivity.blur = 0;

                Intent intentDestroy = new Intent(getApplicationContext(), MainActivity.class);
                intentDestroy.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentDestroy);

                break;
            case R.id.buttonNuevaPropuesta:

                // Asks for confirmation in a dialog that ignores outside taps, so only its two
                // buttons close it.
                final Dialog dialog = new Dialog(context);
                dialog.setCanceledOnTouchOutside(false);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.setContentView(R.layout.alert_nueva_propuesta);

                TextView textViewAlertNuevaPropuesta = dialog.findViewById(R.id.textViewAlertNuevaPropuesta);
                textViewAlertNuevaPropuesta.setText("Al crear una nueva propuesta de horario se eliminará la actual, ¿deseas continuar?");

                Button buttonNuevaPropuesta = dialog.findViewById(R.id.buttonAlertNuevaPropuestaNuevaPropuesta);
                buttonNuevaPropuesta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Confirming removes the saved evening data and selection keys, then
                        // resets the same in-memory state as the home button and returns to
                        // MainActivity. The evening keys are removed whatever MainActivity.time
                        // holds.
                        SharedPreferences sharedPreferencesDatos = PreferenceManager.getDefaultSharedPreferences(context);

                        SharedPreferences.Editor editorSharedPreferences = sharedPreferencesDatos.edit();

                        editorSharedPreferences.remove("eveningData");
                        editorSharedPreferences.remove("eveningSelection");

                        editorSharedPreferences.apply();

                        AgregarActivity.selection.clear();
                        MainActivity.userData.clear();
                        MainActivity.time = "";
                        MainActivity.major = "";
                        MainActivity.pensum = "";
                        MainActivity.cycle = "";
                        MainActivity.color = 0;
                        MainActivity.blur = 0;

                        Intent intentDestroy = new Intent(getApplicationContext(), MainActivity.class);
                        intentDestroy.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intentDestroy);

                        // The dialog is dismissed after the new activity is requested, while this
                        // activity still exists.
                        dialog.dismiss();

                    }
                });

                Button buttonCancelar = dialog.findViewById(R.id.buttonAlertNuevaPropuestaCancelar);
                // Cancel keeps all state and only closes the dialog.
                buttonCancelar.setTextColor(MainActivity.color);
                buttonCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();

                break;
            case R.id.buttonAgregarCursos:

                // Opens the course picker by its action string with request code 1. When it
                // returns, onResume redraws the cells from whatever selection the picker left.
                Intent intentToAgregar = new Intent("com.velrera.omi.AgregarActivity");
                startActivityForResult(intentToAgregar, 1);

                break;
            default:
                break;
        }
    }

    /**
     * Failure dialog shared by the network helper and the JSON error path; it only informs and
     * changes no state. It touches views, so every caller on the worker thread reaches it through
     * runOnUiThread.
     */
    public void noConnectionAlert() {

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
     * Runs the server check off the UI thread. onPreExecute shows a blocking progress dialog,
     * doInBackground requests the data and applies it to the shared selection, and onPostExecute
     * reports removals and room changes.
     */
    private class updateCourses extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Showing progress dialog
            progressDialog = new ProgressDialog(HorarioVespertinaActivity.this);
            progressDialog.setMessage("Cargando...");
            // Not cancelable, so the user cannot use the screen until the task or an error path
            // dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            String file = "";

            // MainActivity.time must be non-null here. Any value other than the two periods leaves
            // the prefix empty, so the path starts directly with "Update.php".
            if (MainActivity.time.equals("Matutina")) {
                file = "morning";
            } else if (MainActivity.time.equals("Vespertina")) {
                file = "evening";
            }

            String updateURL = "";

            // Builds the numbered query from every selected course, starting at 1. For example,
            // two courses give "course1=A&section1=1&course2=B&section2=2". The trailing "&" is
            // left off after the last pair.
            for (int i = 0; i < AgregarActivity.selection.size(); i++) {

                String course = AgregarActivity.selection.get(i).get("course");
                String section = AgregarActivity.selection.get(i).get("section");

                // If encoding fails, the raw value is sent as is. URLEncoder turns spaces into "+"
                // and accented letters into percent escapes; for example, "Contabilidad I" becomes
                // "Contabilidad+I".
                try {
                    course = URLEncoder.encode(course, "utf-8");
                    section = URLEncoder.encode(section, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Numbering is i + 1, so index 0 sends course1 and section1.
                String courseNumber = "course" + String.valueOf(i + 1);
                String sectionNumber = "section" + String.valueOf(i + 1);

                String courseRequest = courseNumber + "=" + course;
                String sectionRequest = sectionNumber + "=" + section;

                updateURL = updateURL + courseRequest + "&" + sectionRequest;

                if (i != AgregarActivity.selection.size() - 1) {
                    updateURL = updateURL + "&";
                }

            }

            HttpHandler httpHandlerCoursesUpdate = new HttpHandler();

            // The whole query goes in one GET request. A null result means the handler has already
            // posted the failure dialog, so parsing is skipped and onPostExecute runs with both
            // name lists empty.
            String coursesUpdateJSON = httpHandlerCoursesUpdate.makeServiceCall("http://schedule-server.example/omi_data/" + file + "Update.php?" + updateURL);

            if (coursesUpdateJSON != null) {
                try {
                    // The response must be an object keyed by course name, and each value carries
                    // "exists". A course name missing from the response makes getJSONObject throw,
                    // which ends the loop for all later entries and shows the failure dialog.
                    // Entries already processed keep their changes.
                    for (int i = 0; i < AgregarActivity.selection.size(); i++) {

                        JSONObject jsonObjectCoursesUpdate = new JSONObject(coursesUpdateJSON);
                        JSONObject dictionaryUpdateJSON = jsonObjectCoursesUpdate.getJSONObject(AgregarActivity.selection.get(i).get("course"));

                        if (dictionaryUpdateJSON != null) {
                            if (dictionaryUpdateJSON.getString("exists").equals("yes")) {

                                // Slots two to six and their rooms are optional: a missing key
                                // makes getString throw, the empty catch swallows it, and the
                                // field stays "". firstHour and firstRoom are read with plain
                                // getString below, so if either is absent a JSONException goes to
                                // the outer handler.
                                String jsonSecondHour = "";
                                String jsonThirdHour = "";
                                String jsonFourthHour = "";
                                String jsonFifthHour = "";
                                String jsonSixthHour = "";
                                String jsonSecondRoom = "";
                                String jsonThirdRoom = "";
                                String jsonFourthRoom = "";
                                String jsonFifthRoom = "";
                                String jsonSixthRoom = "";

                                try {
                                    jsonSecondHour = dictionaryUpdateJSON.getString("secondHour");
                                } catch (Exception e) {}

                                try {
                                    jsonThirdHour = dictionaryUpdateJSON.getString("thirdHour");
                                } catch (Exception e) {}

                                try {
                                    jsonFourthHour = dictionaryUpdateJSON.getString("fourthHour");
                                } catch (Exception e) {}

                                try {
                                    jsonFifthHour = dictionaryUpdateJSON.getString("fifthHour");
                                } catch (Exception e) {}

                                try {
                                    jsonSixthHour = dictionaryUpdateJSON.getString("sixthHour");
                                } catch (Exception e) {}

                                try {
                                    jsonSecondRoom = dictionaryUpdateJSON.getString("secondRoom");
                                } catch (Exception e) {}

                                try {
                                    jsonThirdRoom = dictionaryUpdateJSON.getString("thirdRoom");
                                } catch (Exception e) {}

                                try {
                                    jsonFourthRoom = dictionaryUpdateJSON.getString("fourthRoom");
                                } catch (Exception e) {}

                                try {
                                    jsonFifthRoom = dictionaryUpdateJSON.getString("fifthRoom");
                                } catch (Exception e) {}

                                try {
                                    jsonSixthRoom = dictionaryUpdateJSON.getString("sixthRoom");
                                } catch (Exception e) {}

                                // Flags the course when any of its six stored rooms differs from
                                // the server value, with absent optional rooms compared as "". For
                                // example, a stored firstRoom "A-12" against a server "B-03" adds
                                // the course once, however many of its rooms changed. A change in
                                // hours alone does not flag it. The comparison has to run before
                                // the puts below overwrite the stored rooms.
                                if (!AgregarActivity.selection.get(i).get("firstRoom").equals(dictionaryUpdateJSON.getString("firstRoom")) || !AgregarActivity.selection.get(i).get("secondRoom").equals(jsonSecondRoom) || !AgregarActivity.selection.get(i).get("thirdRoom").equals(jsonThirdRoom) || !AgregarActivity.selection.get(i).get("fourthRoom").equals(jsonFourthRoom) || !AgregarActivity.selection.get(i).get("fifthRoom").equals(jsonFifthRoom) || !AgregarActivity.selection.get(i).get("sixthRoom").equals(jsonSixthRoom)) {
                                    alertCourses.add(AgregarActivity.selection.get(i).get("course"));
                                }

                                // optString keeps the stored professor when the server omits it,
                                // whereas hours and rooms are always overwritten.
                                AgregarActivity.selection.get(i).put("professor", dictionaryUpdateJSON.optString("professor", AgregarActivity.selection.get(i).get("professor")));
                                AgregarActivity.selection.get(i).put("firstHour", dictionaryUpdateJSON.getString("firstHour"));
                                AgregarActivity.selection.get(i).put("secondHour", jsonSecondHour);
                                AgregarActivity.selection.get(i).put("thirdHour", jsonThirdHour);
                                AgregarActivity.selection.get(i).put("fourthHour", jsonFourthHour);
                                AgregarActivity.selection.get(i).put("fifthHour", jsonFifthHour);
                                AgregarActivity.selection.get(i).put("sixthHour", jsonSixthHour);

                                AgregarActivity.selection.get(i).put("firstRoom", dictionaryUpdateJSON.getString("firstRoom"));
                                AgregarActivity.selection.get(i).put("secondRoom", jsonSecondRoom);
                                AgregarActivity.selection.get(i).put("thirdRoom", jsonThirdRoom);
                                AgregarActivity.selection.get(i).put("fourthRoom", jsonFourthRoom);
                                AgregarActivity.selection.get(i).put("fifthRoom", jsonFifthRoom);
                                AgregarActivity.selection.get(i).put("sixthRoom", jsonSixthRoom);

                                // Cell text is the course name followed by its room in
                                // parentheses, for example "Cálculo (A-12)". textForCell shows
                                // these texts slot by slot.
                                AgregarActivity.selection.get(i).put("firstText", AgregarActivity.selection.get(i).get("course") + " (" + AgregarActivity.selection.get(i).get("firstRoom") + ")");

                                // Texts for slots two to six are rebuilt only when their hour
                                // passes this check; otherwise the entry keeps its earlier text
                                // for that slot.
                                if (AgregarActivity.selection.get(i).get("secondHour") != "") {
                                    AgregarActivity.selection.get(i).put("secondText", AgregarActivity.selection.get(i).get("course") + " (" + AgregarActivity.selection.get(i).get("secondRoom") + ")");
                                }

                                if (AgregarActivity.selection.get(i).get("thirdHour") != "") {
                                    AgregarActivity.selection.get(i).put("thirdText", AgregarActivity.selection.get(i).get("course") + " (" + AgregarActivity.selection.get(i).get("thirdRoom") + ")");
                                }

                                if (AgregarActivity.selection.get(i).get("fourthHour") != "") {
                                    AgregarActivity.selection.get(i).put("fourthText", AgregarActivity.selection.get(i).get("course") + " (" + AgregarActivity.selection.get(i).get("fourthRoom") + ")");
                                }

                                if (AgregarActivity.selection.get(i).get("fifthHour") != "") {
                                    AgregarActivity.selection.get(i).put("fifthText", AgregarActivity.selection.get(i).get("course") + " (" + AgregarActivity.selection.get(i).get("fifthRoom") + ")");
                                }

                                if (AgregarActivity.selection.get(i).get("sixthHour") != "") {
                                    AgregarActivity.selection.get(i).put("sixthText", AgregarActivity.selection.get(i).get("course") + " (" + AgregarActivity.selection.get(i).get("sixthRoom") + ")");
                                }

                                // The whole selection is serialized and saved after each updated
                                // course, under the morning or evening key chosen by
                                // MainActivity.time. apply writes asynchronously, and any other
                                // period value saves nothing.
                                SharedPreferences preferencesSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                                SharedPreferences.Editor editorSharedPreferences = preferencesSharedPreferences.edit();
                                Gson gsonInstance = new Gson();

                                if (MainActivity.time.equals("Matutina")) {
                                    editorSharedPreferences.putString("morningSelection", gsonInstance.toJson(AgregarActivity.selection));
                                } else if (MainActivity.time.equals("Vespertina")) {
                                    editorSharedPreferences.putString("eveningSelection", gsonInstance.toJson(AgregarActivity.selection));
                                }

                                editorSharedPreferences.apply();

                            } else if (dictionaryUpdateJSON.getString("exists").equals("no")) {

                                String deletedCourse = AgregarActivity.selection.get(i).get("course");
                                deletedSections.add(deletedCourse);

                                // Entries are matched by course name, so every selected entry with
                                // that name is removed, not only the one at index i. The next
                                // course then stands at index i, so i steps back to refresh it.
                                for (int ii = 0; ii < AgregarActivity.selection.size(); ii++) {
                                    if (AgregarActivity.selection.get(ii).get("course").equals(deletedCourse)) {
                                        AgregarActivity.selection.remove(ii);
                                        ii--;
                                    }
                                }
                                i--;

                                // Saving here as well keeps the preferences in line with the
                                // shortened list, even when no later course is updated.
                                SharedPreferences preferencesSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                                SharedPreferences.Editor editorSharedPreferences = preferencesSharedPreferences.edit();
                                Gson gsonInstance = new Gson();

                                if (MainActivity.time.equals("Matutina")) {
                                    editorSharedPreferences.putString("morningSelection", gsonInstance.toJson(AgregarActivity.selection));
                                } else if (MainActivity.time.equals("Vespertina")) {
                                    editorSharedPreferences.putString("eveningSelection", gsonInstance.toJson(AgregarActivity.selection));
                                }

                                editorSharedPreferences.apply();
                            }
                        }
                    }
                } catch (final JSONException e) {
                    // Any JSON error stops the remaining updates and posts the failure dialog.
                    // Both the alert and the dismiss have to run on the UI thread. Once the
                    // progress dialog has been dismissed here, onPostExecute finds it hidden and
                    // shows neither report.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            noConnectionAlert();
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                }
            }

            // Returns nothing. Results travel through the shared selection and the two name lists,
            // which onPostExecute reads.
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The reports appear only while the progress dialog is still showing, so a run whose
            // error path already dismissed it reports nothing.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();

                if (deletedSections.size() != 0) {

                    String titulo = "";
                    String mensaje1 = "";
                    String mensaje2 = "";
                    String mensaje3 = "";

                    // One name gets singular wording. Several names are joined with commas and a
                    // final "y": for example, ["A", "B", "C"] gives "A, B y C", and two names give
                    // "A y B".
                    if (deletedSections.size() == 1) {

                        titulo = "Sección cerrada";
                        mensaje1 = "Se ha removido el siguiente curso de tu propuesta de horario, debido a que la sección que habías elegido ha sido cerrada:";
                        mensaje2 = deletedSections.get(0);
                        mensaje3 = "Puedes consultar de nuevo el curso para elegir una nueva sección.";

                    } else {

                        titulo = "Secciones cerradas";
                        mensaje1 = "Se han removido los siguientes cursos de tu propuesta de horario, debido a que las secciones que habías elegido han sido cerradas:";
                        mensaje3 = "Puedes consultar de nuevo los cursos para elegir nuevas secciones.";

                        for (int i = 0; i < deletedSections.size(); i++) {
                            if (i == deletedSections.size() - 2) {
                                mensaje2 = mensaje2 + deletedSections.get(i) + " y ";
                            } else if (i == deletedSections.size() - 1) {
                                mensaje2 = mensaje2 + deletedSections.get(i);
                            } else {
                                mensaje2 = mensaje2 + deletedSections.get(i) + ", ";
                            }
                        }
                    }

                    // Only Aceptar closes this dialog, and it redraws the cells from the updated
                    // selection before dismissing.
                    final Dialog dialog = new Dialog(context);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.alert_update);

                    TextView textViewTitle = dialog.findViewById(R.id.textViewTitleUpdate);
                    textViewTitle.setText(titulo);

                    TextView textViewMessage = dialog.findViewById(R.id.textViewTextUpdate);
                    // With one closed course "Química", the message is the intro sentence, "
                    // Química.", a blank line, and then the advice sentence.
                    textViewMessage.setText(mensaje1 + " " + mensaje2 + ".\n\n" + mensaje3);

                    Button buttonAceptar = dialog.findViewById(R.id.buttonUpdate);
                    buttonAceptar.setTextColor(MainActivity.color);
                    buttonAceptar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            assignCourses();
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }

                // The room-change report is built separately and can open right after the
                // closed-sections dialog, so both can be open at once with the later one on top.
                // Names are joined the same way as above.
                if (alertCourses.size() != 0) {

                    String mensaje = "";

                    if (alertCourses.size() == 1) {

                        mensaje = alertCourses.get(0);

                    } else {

                        for (int i = 0; i < alertCourses.size(); i++) {
                            if (i == alertCourses.size() - 2) {
                                mensaje = mensaje + alertCourses.get(i) + " y ";
                            } else if (i == alertCourses.size() - 1) {
                                mensaje = mensaje + alertCourses.get(i);
                            } else {
                                mensaje = mensaje + alertCourses.get(i) + ", ";
                            }
                        }
                    }

                    final Dialog dialog = new Dialog(context);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.alert_update);

                    TextView textViewTitle = dialog.findViewById(R.id.textViewTitleUpdate);
                    textViewTitle.setText("Cambios en tu horario");

                    TextView textViewMessage = dialog.findViewById(R.id.textViewTextUpdate);
                    textViewMessage.setText("Se han actualizado los salones de clase para los siguientes cursos: " + mensaje);

                    Button buttonAceptar = dialog.findViewById(R.id.buttonUpdate);
                    buttonAceptar.setTextColor(MainActivity.color);
                    buttonAceptar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            assignCourses();
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            }

        }
    }

    /**
     * A non-static inner class, so its error paths can reach runOnUiThread, noConnectionAlert and
     * progressDialog of the activity. It is called from the worker thread, which is why every UI
     * step is posted.
     */
    public class HttpHandler {

        private final String TAG = HttpHandler.class.getSimpleName();

        public HttpHandler() {
        }

        /**
         * Sends a GET request and returns the whole body as text, or null when building the URL,
         * connecting or reading the response throws. Any such exception posts the failure dialog
         * and dismisses the progress dialog.
         */
        public String makeServiceCall(String reqUrl) {
            String response = null;
            try {
                URL url = new URL(reqUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");

                // getInputStream throws for HTTP error statuses of 400 and above, and that lands
                // in the catch below like any other failure.
                InputStream in = new BufferedInputStream(conn.getInputStream());

                response = convertStreamToString(in);
            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        noConnectionAlert();
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
            }
            return response;
        }

        /**
         * Reads line by line and appends "\n" after each line, the last one included, so a
         * one-line body "{...}" comes back as "{...}\n". The reader uses the platform default
         * charset, which is UTF-8 on Android. On a read error it posts the failure dialog and
         * returns the text read so far.
         */
        private String convertStreamToString(InputStream is) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();

            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append('\n');
                }
            } catch (IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        noConnectionAlert();
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
            } finally {
                // Closing in finally releases the stream on both paths. A close failure posts the
                // same dialog, but the collected text is still returned.
                try {
                    is.close();
                } catch (IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            noConnectionAlert();
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                }
            }
            return sb.toString();
        }
    }
}
