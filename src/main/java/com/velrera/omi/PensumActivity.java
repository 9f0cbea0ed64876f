/*
 * Shows the study plan for the major held in MainActivity. onCreate themes the screen from
 * MainActivity's static major, pensum and colors, hides the list, and starts a background
 * download. The task fetches a JSON document for the URL-encoded major and turns it into a list of
 * cycle names plus a parallel list of course maps per cycle. It then builds an expandable list
 * with every group expanded. A network, read or parse error posts a no-connection dialog to the UI
 * thread and dismisses the progress dialog, which also tells onPostExecute not to build the list.
 */
package com.velrera.omi;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PensumActivity extends Activity implements View.OnClickListener {

    final Context context = this;

    ImageButton buttonVolver;
    TextView textViewPensum;
    ExpandableListView expandableListViewPensum;
    RelativeLayout relativeLayoutNavegacion;
    RelativeLayout relativeLayoutContenedor;

    /**
     * Group names in server order; index i here matches index i in cycles, because the same loop
     * fills both in the same order.
     */
    ArrayList<String> allCycles = new ArrayList<>();
    /**
     * One inner list per cycle, holding one map per course with the keys course, firstPre,
     * secondPre, thirdPre and fourthPre.
     */
    ArrayList<ArrayList<Map<String, String>>> cycles = new ArrayList<>();

    /**
     * Created in onPreExecute; onPostExecute uses whether it is still showing to tell success from
     * an error path.
     */
    ProgressDialog progressDialog;

    /**
     * Picks the navigation bar drawable by exact career name; any other name leaves the layout's
     * default background in place.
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
     * Returns the first-group drawable for the career, or null for an unmatched name; the result
     * is passed straight to the adapter.
     */
    public Drawable getDrawableFirstGroup(String carrera) {

        if (carrera.equals("Administración de Empresas")) {

            return ContextCompat.getDrawable(this, R.drawable.first_group_administracion);

        } else if (carrera.equals("Administración de Hoteles y Restaurantes")) {

            return ContextCompat.getDrawable(this, R.drawable.first_group_hoteleria);

        } else if (carrera.equals("Contaduría Pública y Auditoría")) {

            return ContextCompat.getDrawable(this, R.drawable.first_group_contaduria);

        } else if (carrera.equals("Economía Empresarial")) {

            return ContextCompat.getDrawable(this, R.drawable.first_group_economia);

        } else if (carrera.equals("Mercadotecnia")) {

            return ContextCompat.getDrawable(this, R.drawable.first_group_mercadotecnia);

        }

        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pensum);

        buttonVolver = findViewById(R.id.buttonVolver);
        textViewPensum = findViewById(R.id.textViewPensum);
        expandableListViewPensum = findViewById(R.id.expandableListViewPensum);
        relativeLayoutNavegacion = findViewById(R.id.relativeLayoutNavegacion);
        relativeLayoutContenedor = findViewById(R.id.relativeLayoutContenedor);

        this.setRelativeLayoutNavegacionBackground(MainActivity.major);

        textViewPensum.setText("Pensum: " + MainActivity.pensum);

        relativeLayoutContenedor.setBackgroundColor(MainActivity.blur);

        expandableListViewPensum.setDivider(new ColorDrawable(MainActivity.color));
        expandableListViewPensum.setDividerHeight(1);
        expandableListViewPensum.setChildDivider(new ColorDrawable(MainActivity.color));

        // Stays invisible until onPostExecute has set the adapter and expanded every group, so a
        // half-built list is never shown.
        expandableListViewPensum.setVisibility(View.INVISIBLE);

        // Runs once per activity creation; the run appends to allCycles and cycles, which start
        // empty here.
        new pensumDownload().execute();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.buttonVolver:

                finish();

                break;
        }

    }

    public void noConnectionAlert() {

        // Outside touches are disabled, so only the button closes the dialog; the button text
        // takes the major's color.
        final Dialog NCAlert = new Dialog(context);
        NCAlert.setCanceledOnTouchOutside(false);
        NCAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        NCAlert.setContentView(R.layout.alert_no_connection);
        Button buttonAceptar = NCAlert.findViewById(R.id.buttonAlertNoConnection);

        buttonAceptar.setTextColor(MainActivity.color);

        buttonAceptar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                NCAlert.dismiss();
            }
        });

        NCAlert.show();
    }

    private class pensumDownload extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(PensumActivity.this);
            progressDialog.setMessage("Cargando...");
            // Not cancelable, so the user waits until success or an error path dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... v) {

            String major = null;

            try {
                // Encodes the major as a query value; for example, "Economía Empresarial" becomes
                // "Econom%C3%ADa+Empresarial".
                major = URLEncoder.encode(MainActivity.major, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            HttpHandler httpHandler = new HttpHandler();

            // Returns null after a connection failure; by then the alert is already posted, and
            // parsing is skipped.
            String pensumJSON = httpHandler.makeServiceCall("http://omi-data.example/omi_data/pensumList.php?major="+major);

            if(pensumJSON != null){

                try {

                    JSONObject pensumObject = new JSONObject(pensumJSON);

                    // The document must hold an "allCycles" array of names, and each name is also
                    // a key whose array lists that cycle's courses; a missing key throws
                    // JSONException, which the catch below handles.
                    JSONArray JSONAllCycles = pensumObject.getJSONArray("allCycles");

                    if(JSONAllCycles != null){

                        for(int i = 0; i < JSONAllCycles.length(); i++){

                            String cycle = JSONAllCycles.getString(i);

                            allCycles.add(cycle);
                        }
                    }

                    for(int i = 0; i < allCycles.size(); i++){

                        // For example, if allCycles is ["Ciclo 1"], this reads the array stored
                        // under "Ciclo 1".
                        JSONArray JSONcycle = pensumObject.getJSONArray(allCycles.get(i));

                        ArrayList<Map<String, String>> retainer = new ArrayList<>();

                        for(int ii = 0; ii < JSONcycle.length(); ii++){

                            Map<String, String> coursesMap = new HashMap<>();

                            // The course name is required: unlike the prerequisites, a missing
                            // "course" throws and aborts the whole parse.
                            coursesMap.put("course", JSONcycle.getJSONObject(ii).getString("course"));

                            String firstPre;
                            String secondPre;
                            String thirdPre;
                            String fourthPre;

                            // Each prerequisite is optional: an absent key makes getString throw,
                            // and the empty string is stored instead, so every map has all four
                            // keys.
                            try {

                                firstPre = JSONcycle.getJSONObject(ii).getString("firstPre");
                                coursesMap.put("firstPre", firstPre);

                            } catch (Exception e) {

                                coursesMap.put("firstPre", "");

                            }

                            try {

                                secondPre = JSONcycle.getJSONObject(ii).getString("secondPre");
                                coursesMap.put("secondPre", secondPre);

                            } catch (Exception e) {

                                coursesMap.put("secondPre", "");

                            }

                            try {

                                thirdPre = JSONcycle.getJSONObject(ii).getString("thirdPre");
                                coursesMap.put("thirdPre", thirdPre);

                            } catch (Exception e) {

                                coursesMap.put("thirdPre", "");

                            }

                            try {

                                fourthPre = JSONcycle.getJSONObject(ii).getString("fourthPre");
                                coursesMap.put("fourthPre", fourthPre);

                            } catch (Exception e) {

                                coursesMap.put("fourthPre", "");

                            }

                            retainer.add(coursesMap);
                        }

                        cycles.add(retainer);
                    }

                } catch (final JSONException e) {
                    // UI work from doInBackground must run on the main thread; dismissing the
                    // dialog here also makes onPostExecute skip building the list.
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

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The dialog is still showing only if no error path dismissed it, so this check
            // separates success from failure.
            if(progressDialog.isShowing()){

                progressDialog.dismiss();

                PensumExpandableListViewAdapter pensumExpandableListViewAdapter = new PensumExpandableListViewAdapter(PensumActivity.this, allCycles, cycles, MainActivity.color, getDrawableFirstGroup(MainActivity.major));

                expandableListViewPensum.setAdapter(pensumExpandableListViewAdapter);

                // Expands every cycle so all courses are visible at once.
                for (int i = 0; i < pensumExpandableListViewAdapter.getGroupCount(); i++) {
                    expandableListViewPensum.expandGroup(i);
                }

                expandableListViewPensum.setVisibility(View.VISIBLE);

            }

        }
    }

    /**
     * Plain GET helper that reports failures through the activity's alert instead of throwing, so
     * callers see only a null or partial string.
     */
    public class HttpHandler {

        private final String TAG = HttpHandler.class.getSimpleName();

        public HttpHandler() {
        }

        public String makeServiceCall(String reqUrl) {
            // Stays null if opening the connection or its input stream throws, for example on an
            // HTTP error status.
            String response = null;
            try {
                URL url = new URL(reqUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // read the response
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

        private String convertStreamToString(InputStream is) {

            // InputStreamReader without a charset uses the platform default, which is UTF-8 on
            // Android.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();

            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    // Each line gets '\n' appended, so "a\nb" comes back as "a\nb\n"; the JSON
                    // parser treats the extra trailing newline as whitespace.
                    sb.append(line).append('\n');
                }
            } catch (final IOException e) {
                // After a read error, the lines read so far are still returned to the caller.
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
                try {
                    // Closing in finally releases the stream whether or not reading succeeded.
                    is.close();
                } catch (final IOException e) {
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
