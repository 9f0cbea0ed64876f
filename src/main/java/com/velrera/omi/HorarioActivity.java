/*
 * Shows a weekly timetable grid of twenty cells (five weekdays by four time slots), filled from
 * the course maps in the static `selection` list shared with AgregarActivity, and refreshes those
 * courses from a server when the screen is created. onCreate binds the views, applies the colours
 * held in MainActivity's static fields, and starts updateCourses if any course is selected. That
 * task builds a query of numbered course/section pairs and fetches JSON through HttpHandler. It
 * then rewrites each course's hours, rooms and cell texts, drops courses whose section the server
 * reports as closed, and saves the list as JSON in the default SharedPreferences. onPostExecute
 * lists removed and room-changed courses in dialogs whose buttons repaint the grid through
 * assignCourses, which onResume also calls; back, home and new-proposal reset the shared static
 * state.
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
import android.widget.LinearLayout;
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

import static com.velrera.omi.AgregarActivity.selection;
import static com.velrera.omi.MainActivity.blur;
import static com.velrera.omi.MainActivity.color;
import static com.velrera.omi.MainActivity.cycle;
import static com.velrera.omi.MainActivity.major;
import static com.velrera.omi.MainActivity.pensum;
import static com.velrera.omi.MainActivity.time;
import static com.velrera.omi.MainActivity.userData;

/**
 * Screen logic for the timetable; onClick dispatches on the clicked view's id, and the lists
 * alertCourses and deletedSections collect course names during the background update for the
 * dialogs shown afterwards.
 */
public class HorarioActivity extends Activity implements View.OnClickListener {

    /**
     * Holds this activity so dialogs and preferences can be built from anonymous listeners and the
     * AsyncTask, where `this` would name the inner object instead.
     */
    final Context context = this;

    //UI
    TextView
            textViewHora,
            textViewL1, textViewL2, textViewL3, textViewL4,
            textViewM1, textViewM2, textViewM3, textViewM4,
            textViewMi1, textViewMi2, textViewMi3, textViewMi4,
            textViewJ1, textViewJ2, textViewJ3, textViewJ4,
            textViewV1, textViewV2, textViewV3, textViewV4;
    LinearLayout
            linearLayoutHoras, linearLayoutDias, linearLayoutContenedor;
    RelativeLayout
            relativeLayoutNavegacion;

    //Variables
    ArrayList<String>
            alertCourses = new ArrayList<String>(),
            deletedSections = new ArrayList<String>();
    /**
     * Created in onPreExecute; every background error path dismisses it through runOnUiThread, and
     * onPostExecute shows its result dialogs only while it is still showing, so after an error no
     * update alerts appear.
     */
    ProgressDialog
            progressDialog;

    //Asignar cursos a las celdas
    public void assignCourses() {
        // Each cell asks textForCell for a period string, and that string must be a substring of a
        // course's stored hour value, because matching uses contains. A cell with no matching
        // course gets "", which also clears anything it showed before.
        textViewL1.setText(textForCell("Lunes: 07:00-08:30"));
        textViewL2.setText(textForCell("Lunes: 08:40-10:10"));
        textViewL3.setText(textForCell("Lunes: 10:40-12:10"));
        textViewL4.setText(textForCell("Lunes: 12:20-13:50"));
        textViewM1.setText(textForCell("Martes: 07:00-08:30"));
        textViewM2.setText(textForCell("Martes: 08:40-10:10"));
        textViewM3.setText(textForCell("Martes: 10:40-12:10"));
        textViewM4.setText(textForCell("Martes: 12:20-13:50"));
        textViewMi1.setText(textForCell("Miércoles: 07:00-08:30"));
        textViewMi2.setText(textForCell("Miércoles: 08:40-10:10"));
        textViewMi3.setText(textForCell("Miércoles: 10:40-12:10"));
        textViewMi4.setText(textForCell("Miércoles: 12:20-13:50"));
        textViewJ1.setText(textForCell("Jueves: 07:00-08:30"));
        textViewJ2.setText(textForCell("Jueves: 08:40-10:10"));
        textViewJ3.setText(textForCell("Jueves: 10:40-12:10"));
        textViewJ4.setText(textForCell("Jueves: 12:20-13:50"));
        textViewV1.setText(textForCell("Viernes: 07:00-08:30"));
        textViewV2.setText(textForCell("Viernes: 08:40-10:10"));
        textViewV3.setText(textForCell("Viernes: 10:40-12:10"));
        textViewV4.setText(textForCell("Viernes: 12:20-13:50"));
    }
    /**
     * Scans the selected courses in list order and, for each, tests its six hour slots in order;
     * the first slot containing the period returns that slot's Text value. For example, a course
     * whose secondHour holds "Martes: 08:40-10:10" gives its secondText for that Tuesday cell.
     * With an empty selection or no match the result is "". Every map reached must hold non-null
     * values for the hour keys tested, or contains throws.
     */
    public String textForCell(String period) {
        String s = "";

        // The break stops at the first match, so if two courses share a period only the earlier
        // one in the list is shown.
        for (int i=0; i<selection.size(); i++) {
            if (selection.get(i).get("firstHour").contains(period)) {
                s = selection.get(i).get("firstText");
                break;
            }
            else if (selection.get(i).get("secondHour").contains(period)) {
                s = selection.get(i).get("secondText");
                break;
            }
            else if (selection.get(i).get("thirdHour").contains(period)) {
                s = selection.get(i).get("thirdText");
                break;
            }
            else if (selection.get(i).get("fourthHour").contains(period)) {
                s = selection.get(i).get("fourthText");
                break;
            }
            else if (selection.get(i).get("fifthHour").contains(period)) {
                s = selection.get(i).get("fifthText");
                break;
            }
            else if (selection.get(i).get("sixthHour").contains(period)) {
                s = selection.get(i).get("sixthText");
                break;
            }
        }

        return s;
    }

    //Color
    public void setRelativeLayoutNavegacionBackground(String carrera) {
        // Matches the major by exact string; any other value, including "", leaves the navigation
        // bar's background as the layout set it.
        if (carrera.equals("Administración de Empresas")) relativeLayoutNavegacion.setBackgroundResource(R.drawable.navigation_administracion);
        else if (carrera.equals("Administración de Hoteles y Restaurantes")) relativeLayoutNavegacion.setBackgroundResource(R.drawable.navigation_hoteleria);
        else if (carrera.equals("Contaduría Pública y Auditoría")) relativeLayoutNavegacion.setBackgroundResource(R.drawable.navigation_contaduria);
        else if (carrera.equals("Economía Empresarial")) relativeLayoutNavegacion.setBackgroundResource(R.drawable.navigation_economia);
        else if (carrera.equals("Mercadotecnia")) relativeLayoutNavegacion.setBackgroundResource(R.drawable.navigation_mercadotecnia);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repaints from the shared selection every time the screen comes to the front, such as
        // after returning from the add-courses screen.
        assignCourses();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horario);

        //UI
        textViewHora = findViewById(R.id.textViewHora);
        linearLayoutHoras = findViewById(R.id.linearLayoutHoras);
        linearLayoutDias = findViewById(R.id.linearLayoutDias);
        linearLayoutContenedor = findViewById(R.id.linearLayoutContenedor);
        relativeLayoutNavegacion = findViewById(R.id.relativeLayoutNavegacion);
        textViewL1 = findViewById(R.id.textViewL1);
        textViewL2 = findViewById(R.id.textViewL2);
        textViewL3 = findViewById(R.id.textViewL3);
        textViewL4 = findViewById(R.id.textViewL4);
        textViewM1 = findViewById(R.id.textViewM1);
        textViewM2 = findViewById(R.id.textViewM2);
        textViewM3 = findViewById(R.id.textViewM3);
        textViewM4 = findViewById(R.id.textViewM4);
        textViewMi1 = findViewById(R.id.textViewMi1);
        textViewMi2 = findViewById(R.id.textViewMi2);
        textViewMi3 = findViewById(R.id.textViewMi3);
        textViewMi4 = findViewById(R.id.textViewMi4);
        textViewJ1 = findViewById(R.id.textViewJ1);
        textViewJ2 = findViewById(R.id.textViewJ2);
        textViewJ3 = findViewById(R.id.textViewJ3);
        textViewJ4 = findViewById(R.id.textViewJ4);
        textViewV1 = findViewById(R.id.textViewV1);
        textViewV2 = findViewById(R.id.textViewV2);
        textViewV3 = findViewById(R.id.textViewV3);
        textViewV4 = findViewById(R.id.textViewV4);

        //Background colors
        textViewHora.setBackgroundColor(color);
        // color and blur come from MainActivity's static fields and are applied before the update
        // starts, so the bars match the chosen major.
        linearLayoutHoras.setBackgroundColor(color);
        linearLayoutDias.setBackgroundColor(color);
        linearLayoutContenedor.setBackgroundColor(blur);
        setRelativeLayoutNavegacionBackground(major);

        //Update data
        if (selection.size() != 0) {
            // Runs only with at least one course, since an empty selection would produce a request
            // with no query pairs; it runs again whenever onCreate runs.
            new updateCourses().execute();
        }

    }

    @Override
    public void onBackPressed() {
        // Back resets the profile strings and colours but keeps selection and userData, unlike the
        // Home button which clears both lists. super.onBackPressed is not called; CLEAR_TOP brings
        // MainActivity forward and closes the activities above it in the task.
        time = "";
        major = "";
        pensum = "";
        cycle = "";
        color = 0;
        blur = 0;
        Intent intentDestroy = new Intent(getApplicationContext(), MainActivity.class);
        intentDestroy.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentDestroy);
    }

    public void onClick(View onClick) {
        // The ids handled here are the three buttons of this screen; any other id falls through
        // the switch and does nothing.
        switch (onClick.getId()) {

            case R.id.buttonNuevaPropuesta:
                // Asks for confirmation before discarding the current proposal; touches outside
                // the dialog do not close it.
                final Dialog dialog = new Dialog(context);
                dialog.setCanceledOnTouchOutside(false);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.alert_nueva_propuesta);

                //UI
                TextView textViewAlertNuevaPropuesta = dialog.findViewById(R.id.textViewAlertNuevaPropuesta);
                textViewAlertNuevaPropuesta.setText("Al crear una nueva propuesta de horario se eliminará la actual, ¿deseas continuar?");
                Button buttonNuevaPropuesta = dialog.findViewById(R.id.buttonAlertNuevaPropuestaNuevaPropuesta);
                buttonNuevaPropuesta.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        SharedPreferences sharedPreferencesDatos = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor editorSharedPreferences = sharedPreferencesDatos.edit();
                        editorSharedPreferences.remove("morningData");
                        editorSharedPreferences.remove("morningSelection");
                        editorSharedPreferences.apply();

                        // Clears the in-memory lists shared with other screens and zeroes the
                        // colours, so MainActivity starts blank after the stored morning entries
                        // are removed.
                        selection.clear();
                        userData.clear();
                        time = "";
                        major = "";
                        pensum = "";
                        cycle = "";
                        color = 0;
                        blur = 0;

                        Intent intentDestroy = new Intent(getApplicationContext(), MainActivity.class);
                        intentDestroy.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intentDestroy);
                        // The dialog is dismissed after startActivity, so it closes together with
                        // this screen.
                        dialog.dismiss();
                    }
                });
                Button buttonCancelar = dialog.findViewById(R.id.buttonAlertNuevaPropuestaCancelar);
                // Cancel uses the major's colour so it matches the rest of the screen.
                buttonCancelar.setTextColor(color);
                buttonCancelar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;

            case R.id.buttonAgregarCursos:
                // Starts AgregarActivity through an implicit intent with its action string, using
                // request code 1.
                Intent intentToAgregar = new Intent("com.velrera.omi.AgregarActivity");
                startActivityForResult(intentToAgregar, 1);
                break;

            case R.id.buttonHome:
                // Home does the same reset as a confirmed new proposal except that nothing in
                // SharedPreferences is removed.
                selection.clear();
                userData.clear();
                time = "";
                major = "";
                pensum = "";
                cycle = "";
                color = 0;
                blur = 0;
                Intent intentDestroy = new Intent(getApplicationContext(), MainActivity.class);
                intentDestroy.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentDestroy);
                break;
        }
    }

    /**
     * Shows a modal notice dialog; it builds views, so it must run on the UI thread, which is why
     * background callers wrap it in runOnUiThread.
     */
    public void noConnectionAlert() {
        final Dialog dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_no_connection);
        Button buttonAceptar = dialog.findViewById(R.id.buttonAlertNoConnection);
        buttonAceptar.setTextColor(color);
        buttonAceptar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //For non-UI thread
    public class HttpHandler {
        private final String TAG = HttpHandler.class.getSimpleName();
        public HttpHandler() {

        }
        /**
         * Sends a GET and reads the whole body as text. Any exception, including an HTTP error
         * status for which getInputStream throws, returns null after posting the alert and the
         * progress-dialog dismissal to the UI thread, so callers must check for null.
         */
        public String makeServiceCall(String reqUrl) {
            String response = null;
            try {
                URL url = new URL(reqUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                InputStream in = new BufferedInputStream(conn.getInputStream()); //readstream
                response = convertStreamToString(in);
            } catch (final Exception e) {
                // Called from doInBackground, so the alert and the dismissal are posted to the
                // main thread, where views may be touched.
                runOnUiThread(new Runnable() {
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
         * Reads line by line with the platform default charset and appends '\n' after each line,
         * so a body "a\r\nb" comes back as "a\nb\n". If reading fails part way, the text read so
         * far is returned, not null, while the alert is also shown.
         */
        private String convertStreamToString(InputStream is) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line).append('\n');
                }
            } catch (final IOException e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                    noConnectionAlert();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    }
                });
            } finally {
                // Closes the stream whatever happened while reading; a failure to close raises the
                // same alert.
                try {
                    is.close();
                } catch (final IOException e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                        noConnectionAlert();
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        }
                    });
                }
            }
            return stringBuilder.toString();
        }
    }

    private class updateCourses extends AsyncTask<Void, Void, Void> {
        /**
         * Runs on the UI thread before doInBackground; the dialog cannot be cancelled, so the user
         * waits for the update or for an error to dismiss it.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(HorarioActivity.this);
            progressDialog.setMessage("Cargando...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        protected Void doInBackground(Void... arg0) {
            //Server file and server request
            String file = "";
            // Chooses the server script by schedule: "Matutina" gives morningUpdate.php and
            // "Vespertina" gives eveningUpdate.php; any other value leaves the prefix empty.
            if (time.equals("Matutina")) file = "morning";
            else if (time.equals("Vespertina")) file = "evening";
            String updateURL = "";
            // Builds numbered query pairs starting at 1, joined by "&" with none after the last
            // pair. With two courses the result is course1=X&section1=Y&course2=Z&section2=W.
            for (int i=0; i<selection.size(); i++) {
                String course = selection.get(i).get("course");
                String section = selection.get(i).get("section");
                try {
                    // Encoding keeps spaces, "&" and "=" in names from breaking the query;
                    // URLEncoder turns a space into "+". UTF-8 must be supported by every Java
                    // platform, so the catch is not expected to run, and if it did the raw value
                    // would be sent.
                    course = URLEncoder.encode(course, "utf-8");
                    section = URLEncoder.encode(section, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String courseNumber = "course" + String.valueOf(i+1);
                String sectionNumber = "section" + String.valueOf(i+1);
                String courseRequest = courseNumber + "=" + course;
                String sectionRequest = sectionNumber + "=" + section;
                updateURL += courseRequest + "&" + sectionRequest;
                if (i != selection.size()-1) updateURL += "&";
            }
            HttpHandler handler = new HttpHandler();
            // For a morning schedule the request becomes the morningUpdate.php address followed by
            // "?course1=...&section1=...".
            String coursesUpdateJSON = handler.makeServiceCall("http://omi-data.example/omi_data/" + file + "Update.php?" + updateURL);

            //Save new data
            if (coursesUpdateJSON != null) {
                try {
                    for (int i=0; i<selection.size(); i++) {
                        //Parse the response and get the entry for this course
                        JSONObject jsonObj = new JSONObject(coursesUpdateJSON);
                        JSONObject dictionaryUpdateJSON = jsonObj.getJSONObject(selection.get(i).get("course"));
                        if (dictionaryUpdateJSON != null) {
                            //Section exists in database
                            if (dictionaryUpdateJSON.getString("exists").equals("yes")) {
                                //Asignar variable:
                                String jsonSecondHour = "", jsonThirdHour = "", jsonFourthHour = "", jsonFifthHour = "", jsonSixthHour = "";
                                String jsonSecondRoom = "", jsonThirdRoom = "", jsonFourthRoom = "", jsonFifthRoom = "", jsonSixthRoom = "";

                                //Verificar que no vengan vacíos
                                try {
                                    // Slots two to six are optional: a missing key throws inside
                                    // its own try and the value stays "". firstHour and firstRoom
                                    // are read without a guard, so their absence throws and ends
                                    // the loop.
                                    jsonSecondHour = dictionaryUpdateJSON.getString("secondHour");
                                } catch (Exception e) {
                                }
                                try {
                                    jsonThirdHour = dictionaryUpdateJSON.getString("thirdHour");
                                } catch (Exception e) {
                                }
                                try {
                                    jsonFourthHour = dictionaryUpdateJSON.getString("fourthHour");
                                } catch (Exception e) {
                                }
                                try {
                                    jsonFifthHour = dictionaryUpdateJSON.getString("fifthHour");
                                } catch (Exception e) {
                                }
                                try {
                                    jsonSixthHour = dictionaryUpdateJSON.getString("sixthHour");
                                } catch (Exception e) {
                                }
                                try {
                                    jsonSecondRoom = dictionaryUpdateJSON.getString("secondRoom");
                                } catch (Exception e) {
                                }
                                try {
                                    jsonThirdRoom = dictionaryUpdateJSON.getString("thirdRoom");
                                } catch (Exception e) {
                                }
                                try {
                                    jsonFourthRoom = dictionaryUpdateJSON.getString("fourthRoom");
                                } catch (Exception e) {
                                }
                                try {
                                    jsonFifthRoom = dictionaryUpdateJSON.getString("fifthRoom");
                                } catch (Exception e) {
                                }
                                try {
                                    jsonSixthRoom = dictionaryUpdateJSON.getString("sixthRoom");
                                } catch (Exception e) {
                                }

                                //Verificar si hubo cambios, para luego colocarlo en el alertCourse
                                if (!selection.get(i).get("firstRoom").equals(dictionaryUpdateJSON.getString("firstRoom")) || !selection.get(i).get("secondRoom").equals(jsonSecondRoom) || !selection.get(i).get("thirdRoom").equals(jsonThirdRoom) || !selection.get(i).get("fourthRoom").equals(jsonFourthRoom) || !selection.get(i).get("fifthRoom").equals(jsonFifthRoom) || !selection.get(i).get("sixthRoom").equals(jsonSixthRoom)) {
                                    // This comparison must run before the puts below overwrite the
                                    // stored rooms, or it would always find them equal. For
                                    // example, a stored secondRoom "A-1" with no secondRoom in the
                                    // response compares against "" and flags the course.
                                    alertCourses.add(selection.get(i).get("course"));
                                }

                                //Put the data in the Array
                                selection.get(i).put("professor", dictionaryUpdateJSON.optString("professor", selection.get(i).get("professor")));
                                // Hours are replaced outright, so a slot the server no longer
                                // lists becomes "" and no longer matches any grid period.
                                selection.get(i).put("firstHour", dictionaryUpdateJSON.getString("firstHour"));
                                selection.get(i).put("secondHour", jsonSecondHour);
                                selection.get(i).put("thirdHour", jsonThirdHour);
                                selection.get(i).put("fourthHour", jsonFourthHour);
                                selection.get(i).put("fifthHour", jsonFifthHour);
                                selection.get(i).put("sixthHour", jsonSixthHour);
                                selection.get(i).put("firstRoom", dictionaryUpdateJSON.getString("firstRoom"));
                                selection.get(i).put("secondRoom", jsonSecondRoom);
                                selection.get(i).put("thirdRoom", jsonThirdRoom);
                                selection.get(i).put("fourthRoom", jsonFourthRoom);
                                selection.get(i).put("fifthRoom", jsonFifthRoom);
                                selection.get(i).put("sixthRoom", jsonSixthRoom);
                                // Cell text is "course (room)", for example "Cálculo (B-12)", and
                                // the first slot is always rebuilt.
                                selection.get(i).put("firstText", selection.get(i).get("course") + " (" + selection.get(i).get("firstRoom") + ")");
                                // Slots two to six are rebuilt only when their hour is not the ""
                                // literal assigned as a default above; an absent slot keeps its
                                // older text, which textForCell never reaches because an empty
                                // hour contains no period.
                                if (selection.get(i).get("secondHour") != "") selection.get(i).put("secondText", selection.get(i).get("course") + " (" + selection.get(i).get("secondRoom") + ")");
                                if (selection.get(i).get("thirdHour") != "") selection.get(i).put("thirdText", selection.get(i).get("course") + " (" + selection.get(i).get("thirdRoom") + ")");
                                if (selection.get(i).get("fourthHour") != "") selection.get(i).put("fourthText", selection.get(i).get("course") + " (" + selection.get(i).get("fourthRoom") + ")");
                                if (selection.get(i).get("fifthHour") != "") selection.get(i).put("fifthText", selection.get(i).get("course") + " (" + selection.get(i).get("fifthRoom") + ")");
                                if (selection.get(i).get("sixthHour") != "") selection.get(i).put("sixthText", selection.get(i).get("course") + " (" + selection.get(i).get("sixthRoom") + ")");

                                //Save in SharedPreferences
                                SharedPreferences.Editor editorSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
                                Gson gsonInstance = new Gson();
                                if (time.equals("Matutina")) editorSharedPreferences.putString("morningSelection", gsonInstance.toJson(selection));
                                else if (time.equals("Vespertina")) editorSharedPreferences.putString("eveningSelection", gsonInstance.toJson(selection));
                                editorSharedPreferences.apply();
                            }

                            //Section doesn't exist in database
                            else if (dictionaryUpdateJSON.getString("exists").equals("no")) {

                                //Alert this section was deleted
                                String deletedCourse = selection.get(i).get("course");
                                // Recorded for the closed-sections dialog shown in onPostExecute.
                                deletedSections.add(deletedCourse);

                                //Remove this specific courses
                                for (int ii = 0; ii<selection.size(); ii++) {
                                    // Removes every entry with this course name, not only index i;
                                    // ii-- makes the element that shifts into the freed index get
                                    // checked too.
                                    if (selection.get(ii).get("course").equals(deletedCourse)){
                                        selection.remove(ii);
                                        ii--;
                                    }
                                }
                                //The next course has moved into index i
                                i--;

                                //Update SharedPreferences
                                SharedPreferences.Editor editorSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
                                // Saves the shortened list under the same schedule key as the
                                // update branch.
                                Gson gsonInstance = new Gson();
                                if (time.equals("Matutina")) editorSharedPreferences.putString("morningSelection", gsonInstance.toJson(selection));
                                else if (time.equals("Vespertina")) editorSharedPreferences.putString("eveningSelection", gsonInstance.toJson(selection));
                                editorSharedPreferences.apply();
                            }
                        }
                    }
                } catch (final JSONException e) {
                    // Malformed or incomplete JSON shows the same no-connection alert and
                    // dismisses the progress dialog.
                    runOnUiThread(new Runnable() {
                        public void run() {
                        noConnectionAlert();
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        }
                    });
                }
            }
            return null;
        }
        /**
         * Runs on the UI thread after doInBackground. When both lists are non-empty both dialogs
         * are shown, and the room-change dialog is created last.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // If an error path already dismissed the dialog, no result alerts are shown, even if
            // some courses were updated before the failure.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();

                //Alert deleted sections
                if (deletedSections.size() != 0) {

                    //Assign the variables
                    String messageText = "", subTitleText, initialMessageText, finalMessageText;
                    // Singular and plural wording differ; with one closed section the message is
                    // just that course name.
                    if (deletedSections.size() == 1) {

                        subTitleText = "Sección cerrada";
                        initialMessageText = "Se ha removido el siguiente curso de tu propuesta de horario, debido a que la sección que habías elegido ha sido cerrada:";
                        messageText = deletedSections.get(0);
                        finalMessageText = "Puedes consultar de nuevo el curso para elegir una nueva sección.";
                    }
                    else {
                        subTitleText = "Secciones cerradas";
                        initialMessageText = "Se han removido los siguientes cursos de tu propuesta de horario, debido a que las secciones que habías elegido han sido cerradas:";
                        finalMessageText = "Puedes consultar de nuevo los cursos para elegir nuevas secciones.";
                        // Joins names Spanish style: ["A", "B", "C"] gives "A, B y C" and ["A",
                        // "B"] gives "A y B".
                        for (int i = 0; i < deletedSections.size(); i++) {
                            if (i == deletedSections.size()-2) {
                                messageText += (deletedSections.get(i)) + " y ";
                            }
                            else if (i == deletedSections.size()-1) {
                                messageText += (deletedSections.get(i));
                            }
                            else {
                                messageText += ((deletedSections.get(i)) + ", ") ;
                            }
                        }
                    }

                    //Alert dialog initialization
                    final Dialog dialog = new Dialog(context);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.alert_update);

                    //UI and show dialog
                    TextView textViewTitle = dialog.findViewById(R.id.textViewTitleUpdate);
                    textViewTitle.setText(subTitleText);
                    TextView textViewMessage = dialog.findViewById(R.id.textViewTextUpdate);
                    // Produces, for example, the opening sentence followed by " A y B." and then a
                    // blank line before the closing advice.
                    textViewMessage.setText(initialMessageText + " " + messageText + ".\n\n" + finalMessageText);
                    Button buttonAceptar = dialog.findViewById(R.id.buttonUpdate);
                    buttonAceptar.setTextColor(color);
                    buttonAceptar.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // Repaints the grid with the updated selection before closing, since
                            // onResume ran before the update finished.
                            assignCourses();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }

                //Alert classroom changes
                if (alertCourses.size() != 0) {

                    //Assign the variables
                    String messageText = "";
                    // Same joining as above: three changed courses A, B and C read "A, B y C".
                    if (alertCourses.size() == 1) {
                        messageText = alertCourses.get(0);
                    }
                    else {
                        for (int i = 0; i < alertCourses.size(); i++) {
                            if (i == alertCourses.size()-2) {
                                messageText += (alertCourses.get(i) + " y ");
                            }
                            else if (i == alertCourses.size()-1) {
                                messageText += (alertCourses.get(i));
                            }
                            else {
                                messageText += (alertCourses.get(i) + ", ");
                            }
                        }
                    }

                    //Alert dialog initialization
                    final Dialog dialog = new Dialog(context);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //Eliminar barra de la aplicación
                    dialog.setContentView(R.layout.alert_update);

                    //UI and show dialog
                    TextView textViewTitle = dialog.findViewById(R.id.textViewTitleUpdate);
                    textViewTitle.setText("Cambios en tu horario");
                    TextView textViewMessage = dialog.findViewById(R.id.textViewTextUpdate);
                    // The course list is appended after the colon with no closing period.
                    textViewMessage.setText("Se han actualizado los salones de clase para los siguientes cursos: " + messageText);
                    Button buttonAceptar = dialog.findViewById(R.id.buttonUpdate);
                    buttonAceptar.setTextColor(color);
                    buttonAceptar.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // Repaints the grid so new rooms appear in the cell texts before the
                            // dialog closes.
                            assignCourses();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        }
    }

}
