/*
 * Home screen offering a morning and an evening schedule, plus a credits panel. Tapping either
 * schedule button checks the default shared preferences for that shift's saved data. When the data
 * is present, Gson parses it into the public static fields (time, major, pensum, cycle, and the
 * two colors derived from major), restores any saved course selection, and opens that shift's
 * schedule screen. Otherwise the career-choice screen opens so setup can begin. Other screens read
 * these static fields, so this class must fill them before those screens use them. The credits
 * cases swap the sun and moon images with a cross-fade and toggle which views are visible.
 */
package com.velrera.omi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Other activities share these as static state, and they keep their last values across screens
     * for as long as the process lives; a shift without saved data leaves major, pensum and cycle
     * as an earlier tap set them.
     */
    public static String time = "";
    public static String major = "";
    public static String pensum = "";
    public static String cycle = "";
    /**
     * ARGB color ints resolved from the major by getColorWithCarrera and getBlurColorWithCarrera;
     * PensumActivity uses color for its dividers and dialog button text, and blur for its
     * container background.
     */
    public static int color = 0;
    public static int blur = 0;

    /**
     * Last parsed saved-data map; the keys read from it are "time", "major", "pensum" and "cycle".
     */
    public static Map<String, String> userData = new HashMap<>();

    final Context context = this;

    Button buttonMatutina;
    Button buttonVespertina;
    ImageButton buttonCredits;
    RelativeLayout relativeCredits;
    ImageView imageViewMorning;
    ImageView imageViewEvening;
    TextView textViewMorningTitle;
    TextView textViewEveningTitle;

    /**
     * Start and end images of the cross-fades; every credits toggle reloads and reassigns them.
     */
    Drawable postSun;
    Drawable preSun;

    Drawable postMoon;
    Drawable preMoon;

    /**
     * Two-layer arrays handed to TransitionDrawable: layer 0 is shown first and layer 1 is faded
     * in.
     */
    Drawable[] sunVectorChange;
    Drawable[] moonVectorChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        buttonMatutina = findViewById(R.id.buttonMatutina);
        buttonVespertina = findViewById(R.id.buttonVespertina);
        buttonCredits = findViewById(R.id.buttonCredits);
        relativeCredits = findViewById(R.id.relativeCredits);
        imageViewMorning = findViewById(R.id.imageViewMatutina);
        imageViewEvening = findViewById(R.id.imageViewVespertina);
        textViewMorningTitle = findViewById(R.id.textViewMorningTitle);
        textViewEveningTitle = findViewById(R.id.textViewEveningTitle);

        buttonMatutina.setOnClickListener(this);
        buttonVespertina.setOnClickListener(this);
        relativeCredits.setOnClickListener(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps an exact career name to its theme color. Matching uses equals, so it is case- and
     * accent-sensitive. Any other name returns -1, which as an ARGB int is opaque white, and a
     * null name throws NullPointerException.
     */
    public int getColorWithCarrera(String carrera){

        if(carrera.equals("Administración de Empresas")){
            return ContextCompat.getColor(this, R.color.administracion);
        } else if(carrera.equals("Administración de Hoteles y Restaurantes")){
            return ContextCompat.getColor(this, R.color.hoteleria);
        } else if(carrera.equals("Contaduría Pública y Auditoría")){
            return ContextCompat.getColor(this, R.color.contaduria);
        } else if(carrera.equals("Economía Empresarial")){
            return ContextCompat.getColor(this, R.color.economia);
        } else if(carrera.equals("Mercadotecnia")){
            return ContextCompat.getColor(this, R.color.mercadotecnia);
        }

        return -1;
    }

    /**
     * Uses the same name matching as getColorWithCarrera but returns the background tint colors,
     * with the same -1 result for unmatched names.
     */
    public int getBlurColorWithCarrera(String carrera){

        if(carrera.equals("Administración de Empresas")){
            return ContextCompat.getColor(this, R.color.blurAdministracion);
        } else if(carrera.equals("Administración de Hoteles y Restaurantes")){
            return ContextCompat.getColor(this, R.color.blurHoteleria);
        } else if(carrera.equals("Contaduría Pública y Auditoría")){
            return ContextCompat.getColor(this, R.color.blurContaduria);
        } else if(carrera.equals("Economía Empresarial")){
            return ContextCompat.getColor(this, R.color.blurEconomia);
        } else if(carrera.equals("Mercadotecnia")){
            return ContextCompat.getColor(this, R.color.blurMercadotecnia);
        }

        return -1;
    }

    @Override
    public void onClick(View v) {

        Intent i;

        switch (v.getId()) {
            case R.id.buttonMatutina:

                // Default shift value, kept only when no saved morning data exists; otherwise the
                // stored "time" entry below replaces it.
                MainActivity.time = "Matutina";

                SharedPreferences sharedPreferencesDatos = PreferenceManager.getDefaultSharedPreferences(context);

                if(sharedPreferencesDatos.contains("morningData")){

                    Gson gson = new Gson();

                    // Gson turns the stored JSON object into a HashMap; the reads below expect
                    // string values under these four keys.
                    MainActivity.userData = gson.fromJson(sharedPreferencesDatos.getString("morningData", ""), HashMap.class);

                    MainActivity.time = MainActivity.userData.get("time");

                    MainActivity.major = MainActivity.userData.get("major");

                    MainActivity.pensum = MainActivity.userData.get("pensum");

                    MainActivity.cycle = MainActivity.userData.get("cycle");

                    // The colors are derived from the restored major rather than stored, so they
                    // follow the current color resources.
                    MainActivity.color = this.getColorWithCarrera(MainActivity.major);

                    MainActivity.blur = this.getBlurColorWithCarrera(MainActivity.major);

                    if(sharedPreferencesDatos.contains("morningSelection")){

                        // The saved morning selection is a JSON array restored into
                        // AgregarActivity.selection; without it, that field keeps whatever it held
                        // before.
                        AgregarActivity.selection = gson.fromJson(sharedPreferencesDatos.getString("morningSelection", ""), List.class);

                    }

                    // Implicit intent by action string; it opens whichever activity declares this
                    // action.
                    i = new Intent("com.velrera.omi.HorarioActivity");

                } else {

                    // This shift has no saved data, so the user goes through career setup first.
                    i = new Intent("com.velrera.omi.CarreraActivity");

                }

                startActivity(i);

                break;
            case R.id.buttonVespertina:

                // The evening path mirrors the morning one, using the "eveningData" and
                // "eveningSelection" keys and its own schedule action.
                MainActivity.time = "Vespertina";

                SharedPreferences sharedPreferencesDatosV = PreferenceManager.getDefaultSharedPreferences(context);

                if(sharedPreferencesDatosV.contains("eveningData")){

                    Gson gson = new Gson();

                    MainActivity.userData = gson.fromJson(sharedPreferencesDatosV.getString("eveningData", ""), HashMap.class);

                    MainActivity.time = MainActivity.userData.get("time");

                    MainActivity.major = MainActivity.userData.get("major");

                    MainActivity.pensum = MainActivity.userData.get("pensum");

                    MainActivity.cycle = MainActivity.userData.get("cycle");

                    MainActivity.color = this.getColorWithCarrera(MainActivity.major);

                    MainActivity.blur = this.getBlurColorWithCarrera(MainActivity.major);

                    if(sharedPreferencesDatosV.contains("eveningSelection")){

                        AgregarActivity.selection = gson.fromJson(sharedPreferencesDatosV.getString("eveningSelection", ""), List.class);

                    }

                    i = new Intent("com.velrera.omi.HorarioVespertinaActivity");

                } else {

                    i = new Intent("com.velrera.omi.CarreraActivity");

                }

                startActivity(i);

                break;
            // Shows the credits: hides both titles and the credits button, cross-fades both images
            // from their normal to their credits versions, and reveals the panel.
            case R.id.buttonCredits:

                textViewMorningTitle.setVisibility(View.GONE);
                textViewEveningTitle.setVisibility(View.GONE);
                buttonCredits.setVisibility(View.GONE);

                preSun = ResourcesCompat.getDrawable(getResources(), R.drawable.main_sol, null);
                postSun = ResourcesCompat.getDrawable(getResources(), R.drawable.main_sol_credits, null);

                preMoon = ResourcesCompat.getDrawable(getResources(), R.drawable.main_luna, null);
                postMoon = ResourcesCompat.getDrawable(getResources(), R.drawable.main_luna_credits, null);

                sunVectorChange = new Drawable[2];
                sunVectorChange[0] = preSun;
                sunVectorChange[1] = postSun;

                moonVectorChange = new Drawable[2];
                moonVectorChange[0] = preMoon;
                moonVectorChange[1] = postMoon;

                TransitionDrawable sunCrossFader = new TransitionDrawable(sunVectorChange);
                // With cross-fade on, layer 0 fades out while layer 1 fades in; without it, layer
                // 0 stays drawn under layer 1.
                sunCrossFader.setCrossFadeEnabled(true);
                imageViewMorning.setImageDrawable(sunCrossFader);
                // Runs from layer 0 to layer 1 over 500 ms.
                sunCrossFader.startTransition(500);

                TransitionDrawable moonCrossFader = new TransitionDrawable(moonVectorChange);
                moonCrossFader.setCrossFadeEnabled(true);
                imageViewEvening.setImageDrawable(moonCrossFader);
                moonCrossFader.startTransition(500);

                relativeCredits.setVisibility(View.VISIBLE);

                break;
            // Tapping the credits panel reverses the credits case: the layers are swapped so the
            // fade runs from the credits images back to the normal ones, and the hidden views
            // return.
            case R.id.relativeCredits:

                textViewMorningTitle.setVisibility(View.VISIBLE);
                textViewEveningTitle.setVisibility(View.VISIBLE);
                buttonCredits.setVisibility(View.VISIBLE);

                preSun = ResourcesCompat.getDrawable(getResources(), R.drawable.main_sol_credits, null);
                postSun = ResourcesCompat.getDrawable(getResources(), R.drawable.main_sol, null);

                preMoon = ResourcesCompat.getDrawable(getResources(), R.drawable.main_luna_credits, null);
                postMoon = ResourcesCompat.getDrawable(getResources(), R.drawable.main_luna, null);

                sunVectorChange = new Drawable[2];
                sunVectorChange[0] = preSun;
                sunVectorChange[1] = postSun;

                moonVectorChange = new Drawable[2];
                moonVectorChange[0] = preMoon;
                moonVectorChange[1] = postMoon;

                TransitionDrawable sunCrossFader2 = new TransitionDrawable(sunVectorChange);
                sunCrossFader2.setCrossFadeEnabled(true);
                imageViewMorning.setImageDrawable(sunCrossFader2);
                sunCrossFader2.startTransition(500);

                TransitionDrawable moonCrossFader2 = new TransitionDrawable(moonVectorChange);
                moonCrossFader2.setCrossFadeEnabled(true);
                imageViewEvening.setImageDrawable(moonCrossFader2);
                moonCrossFader2.startTransition(500);

                relativeCredits.setVisibility(View.GONE);

                break;
        }
    }
}
