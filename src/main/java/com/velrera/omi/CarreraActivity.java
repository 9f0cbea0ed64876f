/*
 * Lets the user step through five majors with arrow buttons, cross-fading the major's image and
 * the bottom bar color between neighbours, then pick a cycle from a list. The button's own text is
 * the screen's state: a major name means browsing, and "Cambiar Carrera" means the cycle list is
 * shown, with actionSeleccionCarrera switching between the two. Choosing a cycle writes the major,
 * pensum, cycle and colors into static fields of MainActivity. It then saves MainActivity.userData
 * as JSON in the default shared preferences under a key picked by MainActivity.time, and opens a
 * schedule screen for that time. onCreate must run first, since every handler reads the views it
 * looks up.
 */
package com.velrera.omi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

public class CarreraActivity extends FragmentActivity implements View.OnClickListener {

    // Declaracion de los componentes gráficos.

    Button buttonLeftArrow;
    Button buttonRightArrow;
    Button buttonCarrera;
    TextView textViewLabel;
    ListView listViewDatos;
    ImageView imageViewVector;
    /**
     * Bar whose background cross-fades between major colors while browsing and turns white while
     * the cycle list is shown.
     */
    LinearLayout linearLayoutBottomBar;

    /**
     * Image and bar drawables for the major being left and the one being reached;
     * createDrawableTransitions fills all four before each arrow animation.
     */
    Drawable carreraFuente;
    Drawable carreraDestino;
    /**
     * Two-layer sets built from the four drawables above by createDrawableSets; index 0 is the
     * start layer and index 1 the end layer of the cross-fade.
     */
    Drawable[] cambioCarrera;
    Drawable colorCarreraFuente;
    Drawable colorCarreraDestino;
    Drawable[] colorCambioCarrera;

    /**
     * Layers for the fade between a major's image and its blurred form when the cycle list opens
     * or closes; rebuilt on each call to actionSeleccionCarrera.
     */
    Drawable carreraSeleccionada[];
    Drawable carreraSeleccionadaBlur;
    Drawable carreraSeleccionadaOriginal;

    // Declaración del contexto.

    final Context context = this;

    // Arreglo de ciclos para las demás carreras.

    ArrayList<String> array9Ciclos = new ArrayList<String>()
    {{
            // Thirteen entries, ending at Noveno Ciclo; shown for the three majors handled in the
            // last branch of actionSeleccionCarrera. The chosen item's text becomes
            // MainActivity.cycle unchanged, so the exact wording is what gets stored.
            add("Primer Ciclo");
            add("Primer Interciclo");
            add("Segundo Ciclo");
            add("Tercer Ciclo");
            add("Tercer Interciclo");
            add("Cuarto Ciclo");
            add("Quinto Ciclo");
            add("Quinto Interciclo");
            add("Sexto Ciclo");
            add("Séptimo Ciclo");
            add("Séptimo Interciclo");
            add("Octavo Ciclo");
            add("Noveno Ciclo");
    }};

    // Arreglo de ciclos para Administración y Mercadotecnia.

    ArrayList<String> array8Ciclos = new ArrayList<String>()
    {{
            // Twelve entries, one fewer than above, ending at Octavo Ciclo; shown only for
            // Administración de Empresas and Mercadotecnia.
            add("Primer Ciclo");
            add("Primer Interciclo");
            add("Segundo Ciclo");
            add("Tercer Ciclo");
            add("Tercer Interciclo");
            add("Cuarto Ciclo");
            add("Quinto Ciclo");
            add("Quinto Interciclo");
            add("Sexto Ciclo");
            add("Séptimo Ciclo");
            add("Séptimo Interciclo");
            add("Octavo Ciclo");
    }};

    /**
     * Packs the current source and destination drawables into the two-layer arrays. It must run
     * after all four fields are set and before transitionDrawableSettings, which builds its fades
     * from these arrays.
     */
    public void createDrawableSets() {
        cambioCarrera = new Drawable[2];
        cambioCarrera[0] = carreraFuente;
        cambioCarrera[1] = carreraDestino;
        colorCambioCarrera = new Drawable[2];
        colorCambioCarrera[0] = colorCarreraFuente;
        colorCambioCarrera[1] = colorCarreraDestino;
    }

    /**
     * Runs two cross-fades at once, on the vector image and on the bottom bar background, each
     * from layer 0 to layer 1. With cross-fade enabled, the first layer fades out while the second
     * fades in, instead of the second only being drawn over it. A new TransitionDrawable is made
     * on every call, so each arrow press fades from its own source.
     */
    public void transitionDrawableSettings() {
        TransitionDrawable crossFaderCambioCarrera = new TransitionDrawable(cambioCarrera);
        crossFaderCambioCarrera.setCrossFadeEnabled(true);
        imageViewVector.setImageDrawable(crossFaderCambioCarrera);
        // Both fades use the same 500 ms, so the image and the bar finish together.
        crossFaderCambioCarrera.startTransition(500);
        TransitionDrawable crossFaderColorCambioCarrera = new TransitionDrawable(colorCambioCarrera);
        crossFaderColorCambioCarrera.setCrossFadeEnabled(true);
        linearLayoutBottomBar.setBackground(crossFaderColorCambioCarrera);
        crossFaderColorCambioCarrera.startTransition(500);
    }

    /**
     * Maps a major's exact display name to its color resource; the text must match character for
     * character, accents included. Any other name gives -1, which as an ARGB int is opaque white.
     */
    public int getColorWithCarrera(String carrera) {
        if (carrera.equals("Administración de Empresas"))  {
            return ContextCompat.getColor(this, R.color.administracion);
        } else if (carrera.equals("Administración de Hoteles y Restaurantes")) {
            return ContextCompat.getColor(this, R.color.hoteleria);
        } else if (carrera.equals("Contaduría Pública y Auditoría")) {
            return ContextCompat.getColor(this, R.color.contaduria);
        } else if (carrera.equals("Economía Empresarial")) {
            return ContextCompat.getColor(this, R.color.economia);
        } else if (carrera.equals("Mercadotecnia")) {
            return ContextCompat.getColor(this, R.color.mercadotecnia);
        }
        return -1;
    }

    /**
     * Same matching as getColorWithCarrera but for the blur color variant; its result is stored in
     * MainActivity.blur when a cycle is chosen.
     */
    public int getBlurColorWithCarrera(String carrera) {
        if (carrera.equals("Administración de Empresas"))  {
            return ContextCompat.getColor(this, R.color.blurAdministracion);
        } else if (carrera.equals("Administración de Hoteles y Restaurantes")) {
            return ContextCompat.getColor(this, R.color.blurHoteleria);
        } else if (carrera.equals("Contaduría Pública y Auditoría")) {
            return ContextCompat.getColor(this, R.color.blurContaduria);
        } else if (carrera.equals("Economía Empresarial")) {
            return ContextCompat.getColor(this, R.color.blurEconomia);
        } else if (carrera.equals("Mercadotecnia")) {
            return ContextCompat.getColor(this, R.color.blurMercadotecnia);
        }
        return -1;
    }

    /**
     * Loads the image and bar drawables for one move between neighbouring majors and starts the
     * fade. Only the ten ordered pairs the arrows produce are handled, five going right and five
     * going left around the ring. Any other pair, including a major paired with itself, does
     * nothing and leaves the current image in place.
     */
    public void createDrawableTransitions(String stringCarreraFuente, String stringCarreraDestino) {
        // Right-arrow moves: each major to the next in the ring Administración de Empresas,
        // Hoteles, Contaduría, Economía, Mercadotecnia, and back to the start.
        if (stringCarreraFuente.equals("Administración de Empresas") && stringCarreraDestino.equals("Administración de Hoteles y Restaurantes")) {
            carreraFuente = ResourcesCompat.getDrawable(getResources(), R.drawable.administracion, null);
            carreraDestino = ResourcesCompat.getDrawable(getResources(), R.drawable.hoteleria, null);
            colorCarreraFuente = ResourcesCompat.getDrawable(getResources(), R.drawable.drawable_administracion, null);
            colorCarreraDestino = ResourcesCompat.getDrawable(getResources(), R.drawable.drawable_hoteleria, null);
            createDrawableSets();
            transitionDrawableSettings();
        } else if (stringCarreraFuente.equals("Administración de Hoteles y Restaurantes") && stringCarreraDestino.equals("Contaduría Pública y Auditoría")) {
            carreraFuente = ResourcesCompat.getDrawable(getResources(), R.drawable.hoteleria, null);
            carreraDestino = ResourcesCompat.getDrawable(getResources(), R.drawable.contaduria, null);
            colorCarreraFuente = ResourcesCompat.getDrawable(getResources(), R.drawable.drawable_hoteleria, null);
            colorCarreraDestino = ResourcesCompat.getDrawable(getResources(), R.drawable.drawable_contaduria, null);
            createDrawableSets();
            transitionDrawableSettings();
        } else if (stringCarreraFuente.equals("Contaduría Pública y Auditoría") && stringCarreraDestino.equals("Economía Empresarial")) {
            carreraFuente = ResourcesCompat.getDrawable(getResources(), R.drawable.contaduria, null);
            carreraDestino = ResourcesCompat.getDrawable(getResources(), R.drawable.economia, null);
            colorCarreraFuente = ResourcesCompat.getDrawable(getResources(), R.drawable.drawable_contaduria, null);
            colorCarreraDestino = ResourcesCompat.getDrawable(getResources(), R.drawable.drawable_economia, null);
            createDrawableSets();
            transitionDrawableSettings();
        } else if (stringCarreraFuente.equals("Economía Empresarial") && stringCarreraDestino.equals("Mercadotecnia")) {
            carreraFuente = ResourcesCompat.getDrawable(getResources(), R.drawable.economia, null);
            carreraDestino = ResourcesCompat.getDrawable(getResources(), R.drawable.mercadotecnia, null);
            colorCarreraFuente = ResourcesCompat.getDrawable(getResources(), R.drawable.drawable_economia, null);
            colorCarreraDestino = ResourcesCompat.getDrawable(getResources(), R.drawable.drawable_mercadotecnia, null);
            createDrawableSets();
            transitionDrawableSettings();
        } else if (stringCarreraFuente.equals("Mercadotecnia") && stringCarreraDestino.equals("Administración de Empresas")){
            carreraFuente = ResourcesCompat.getDrawable(getResources(), R.drawable.mercadotecnia, null);
            carreraDestino = ResourcesCompat.getDrawable(getResources(), R.drawable.administracion, null);
            colorCarreraFuente = ResourcesCompat.getDrawable(getResources(), R.drawable.drawable_mercadotecnia, null);
            colorCarreraDestino = ResourcesCompat.getDrawable(getResources(), R.drawable.drawable_administracion, null);
            createDrawableSets();
            transitionDrawableSettings();
        } else if (stringCarreraFuente.equals("Administración de Empresas") && stringCarreraDestino.equals("Mercadotecnia")) {
            carreraFuente = ResourcesCompat.getDrawable(getResources(), R.drawable.administracion, null);
            carreraDestino = ResourcesCompat.getDrawable(getResources(), R.drawable.mercadotecnia, null);
            colorCarreraFuente = ResourcesCompat.getDrawable(getResources(), R.drawable.drawable_administracion, null);
            colorCarreraDestino = ResourcesCompat.getDrawable(getResources(), R.drawable.drawable_mercadotecnia, null);
            createDrawableSets();
            transitionDrawableSettings();
        } else if (stringCarreraFuente.equals("Administración de Hoteles y Restaurantes") && stringCarreraDestino.equals("Administración de Empresas")) {
            carreraFuente = ResourcesCompat.getDrawable(getResources(), R.drawable.hoteleria, null);
            carreraDestino = ResourcesCompat.getDrawable(getResources(), R.drawable.administracion, null);
            colorCarreraFuente = ResourcesCompat.getDrawable(getResources(), R.drawable.drawable_hoteleria, null);
            colorCarreraDestino = ResourcesCompat.getDrawable(getResources(), R.drawable.drawable_administracion, null);
            createDrawableSets();
            transitionDrawableSettings();
        } else if (stringCarreraFuente.equals("Contaduría Pública y Auditoría") && stringCarreraDestino.equals("Administración de Hoteles y Restaurantes")) {
            carreraFuente = ResourcesCompat.getDrawable(getResources(), R.drawable.contaduria, null);
            carreraDestino = ResourcesCompat.getDrawable(getResources(), R.drawable.hoteleria, null);
            colorCarreraFuente = ResourcesCompat.getDrawable(getResources(), R.drawable.drawable_contaduria, null);
            colorCarreraDestino = ResourcesCompat.getDrawable(getResources(), R.drawable.drawable_hoteleria, null);
            createDrawableSets();
            transitionDrawableSettings();
        } else if (stringCarreraFuente.equals("Economía Empresarial") && stringCarreraDestino.equals("Contaduría Pública y Auditoría")) {
            carreraFuente = ResourcesCompat.getDrawable(getResources(), R.drawable.economia, null);
            carreraDestino = ResourcesCompat.getDrawable(getResources(), R.drawable.contaduria, null);
            colorCarreraFuente = ResourcesCompat.getDrawable(getResources(), R.drawable.drawable_economia, null);
            colorCarreraDestino = ResourcesCompat.getDrawable(getResources(), R.drawable.drawable_contaduria, null);
            createDrawableSets();
            transitionDrawableSettings();
        } else if (stringCarreraFuente.equals("Mercadotecnia") && stringCarreraDestino.equals("Economía Empresarial")) {
            carreraFuente = ResourcesCompat.getDrawable(getResources(), R.drawable.mercadotecnia, null);
            carreraDestino = ResourcesCompat.getDrawable(getResources(), R.drawable.economia, null);
            colorCarreraFuente = ResourcesCompat.getDrawable(getResources(), R.drawable.drawable_mercadotecnia, null);
            colorCarreraDestino = ResourcesCompat.getDrawable(getResources(), R.drawable.drawable_economia, null);
            createDrawableSets();
            transitionDrawableSettings();
        }
    }

    /**
     * Toggles between browsing majors and choosing a cycle, keyed on the button text. With
     * "Cambiar Carrera" showing, it returns to browsing the saved major. With a major name
     * showing, it fades that major's image into its blurred form, shows the matching cycle list
     * and hides the arrows, so the major cannot change while a cycle is picked.
     */
    public void actionSeleccionCarrera() {
        if (buttonCarrera.getText().equals("Cambiar Carrera")) {
            switch (buttonCarrera.getText().toString()) {
                case "Administración de Empresas" :
                    carreraSeleccionadaOriginal = ResourcesCompat.getDrawable(getResources(), R.drawable.blur_administracion, null);
                    carreraSeleccionadaBlur = ResourcesCompat.getDrawable(getResources(), R.drawable.administracion, null);
                    break;
                case "Administración de Hoteles y Restaurantes" :
                    carreraSeleccionadaOriginal = ResourcesCompat.getDrawable(getResources(), R.drawable.blur_hoteleria, null);
                    carreraSeleccionadaBlur = ResourcesCompat.getDrawable(getResources(), R.drawable.hoteleria, null);
                    break;
                case "Contaduría Pública y Auditoría" :
                    carreraSeleccionadaOriginal = ResourcesCompat.getDrawable(getResources(), R.drawable.blur_contaduria, null);
                    carreraSeleccionadaBlur = ResourcesCompat.getDrawable(getResources(), R.drawable.contaduria, null);
                    break;
                case "Economía Empresarial" :
                    carreraSeleccionadaOriginal = ResourcesCompat.getDrawable(getResources(), R.drawable.blur_economia, null);
                    carreraSeleccionadaBlur = ResourcesCompat.getDrawable(getResources(), R.drawable.economia, null);
                    break;
                case "Mercadotecnia" :
                    carreraSeleccionadaOriginal = ResourcesCompat.getDrawable(getResources(), R.drawable.blur_mercadotecnia, null);
                    carreraSeleccionadaBlur = ResourcesCompat.getDrawable(getResources(), R.drawable.mercadotecnia, null);
                    break;
            }

            carreraSeleccionada = new Drawable[2];
            carreraSeleccionada[0] = carreraSeleccionadaBlur;
            carreraSeleccionada[1] = carreraSeleccionadaOriginal;
            TransitionDrawable crossFaderCarreraToBlur = new TransitionDrawable(carreraSeleccionada);
            crossFaderCarreraToBlur.setCrossFadeEnabled(true);
            imageViewVector.setImageDrawable(crossFaderCarreraToBlur);
            crossFaderCarreraToBlur.startTransition(500);
            // Button text and bar color are restored from MainActivity before those fields are
            // cleared below; reversing the order would show an empty label and color 0, which is
            // fully transparent.
            buttonCarrera.setTextColor(Color.WHITE);
            buttonCarrera.setText(MainActivity.major);
            linearLayoutBottomBar.setBackgroundColor(MainActivity.color);
            // Clearing the choice means a later cycle click needs a new major, which setArray
            // reads when it derives the pensum.
            MainActivity.major = "";
            MainActivity.pensum = "";
            MainActivity.cycle = "";
            MainActivity.color = 0;
            // Back in browsing mode, the list is hidden and the arrows are usable again.
            textViewLabel.setVisibility(View.INVISIBLE);
            listViewDatos.setVisibility(View.INVISIBLE);
            buttonLeftArrow.setVisibility(View.VISIBLE);
            buttonRightArrow.setVisibility(View.VISIBLE);
        } else if (buttonCarrera.getText().equals("Administración de Empresas") || buttonCarrera.getText().equals(("Mercadotecnia"))) {
            switch (buttonCarrera.getText().toString()) {
                case "Administración de Empresas" :
                    carreraSeleccionadaOriginal = ResourcesCompat.getDrawable(getResources(), R.drawable.administracion, null);
                    carreraSeleccionadaBlur = ResourcesCompat.getDrawable(getResources(), R.drawable.blur_administracion, null);
                    // The color is stored now so that the button text color below and the restore
                    // path above can use it.
                    MainActivity.color = getColorWithCarrera("Administración de Empresas");
                    break;
                case "Mercadotecnia" :
                    carreraSeleccionadaOriginal = ResourcesCompat.getDrawable(getResources(), R.drawable.mercadotecnia, null);
                    carreraSeleccionadaBlur = ResourcesCompat.getDrawable(getResources(), R.drawable.blur_mercadotecnia, null);
                    MainActivity.color = getColorWithCarrera("Mercadotecnia");
                    break;
            }

            carreraSeleccionada = new Drawable[2];
            carreraSeleccionada[0] = carreraSeleccionadaOriginal;
            carreraSeleccionada[1] = carreraSeleccionadaBlur;
            TransitionDrawable crossFaderCarreraToBlur = new TransitionDrawable(carreraSeleccionada);
            crossFaderCarreraToBlur.setCrossFadeEnabled(true);
            imageViewVector.setImageDrawable(crossFaderCarreraToBlur);
            crossFaderCarreraToBlur.startTransition(500);

            // The adapter places each string in R.id.textViewCelda inside rows inflated from
            // R.layout.layout_listview.
            ArrayAdapter<String> adapterCiclos = new ArrayAdapter<String>(this, R.layout.layout_listview, R.id.textViewCelda, array8Ciclos);
            listViewDatos.setAdapter(adapterCiclos);
            // Registers the item click listener again on every entry into the list;
            // setOnItemClickListener replaces the previous one, so only one listener is active.
            setArray();
            // Major is taken from the button before its text is overwritten below; swapping these
            // steps would store "Cambiar Carrera" as the major.
            MainActivity.major = buttonCarrera.getText().toString();
            textViewLabel.setVisibility(View.VISIBLE);
            listViewDatos.setVisibility(View.VISIBLE);
            // This exact label text is what setArray's listener checks before acting on a click.
            textViewLabel.setText("Selecciona el Ciclo");
            buttonCarrera.setText("Cambiar Carrera");
            buttonCarrera.setTextColor(MainActivity.color);
            // The button text takes the major's color on a white bar, the reverse of the browsing
            // look.
            linearLayoutBottomBar.setBackgroundColor(Color.WHITE);
            // GONE rather than INVISIBLE, so the arrows also give up their layout space.
            buttonLeftArrow.setVisibility(View.GONE);
            buttonRightArrow.setVisibility(View.GONE);
        } else {
            // Covers Hoteles, Contaduría and Economía, which get the thirteen-entry list.
            switch (buttonCarrera.getText().toString()) {
                case "Administración de Hoteles y Restaurantes" :
                    carreraSeleccionadaOriginal = ResourcesCompat.getDrawable(getResources(), R.drawable.hoteleria, null);
                    carreraSeleccionadaBlur = ResourcesCompat.getDrawable(getResources(), R.drawable.blur_hoteleria, null);
                    MainActivity.color = getColorWithCarrera("Administración de Hoteles y Restaurantes");
                    break;
                case "Contaduría Pública y Auditoría" :
                    carreraSeleccionadaOriginal = ResourcesCompat.getDrawable(getResources(), R.drawable.contaduria, null);
                    carreraSeleccionadaBlur = ResourcesCompat.getDrawable(getResources(), R.drawable.blur_contaduria, null);
                    MainActivity.color = getColorWithCarrera("Contaduría Pública y Auditoría");
                    break;
                case "Economía Empresarial" :
                    carreraSeleccionadaOriginal = ResourcesCompat.getDrawable(getResources(), R.drawable.economia, null);
                    carreraSeleccionadaBlur = ResourcesCompat.getDrawable(getResources(), R.drawable.blur_economia, null);
                    MainActivity.color = getColorWithCarrera("Economía Empresarial");
                    break;
            }

            carreraSeleccionada = new Drawable[2];
            carreraSeleccionada[0] = carreraSeleccionadaOriginal;
            carreraSeleccionada[1] = carreraSeleccionadaBlur;
            TransitionDrawable crossFaderCarreraToBlur = new TransitionDrawable(carreraSeleccionada);
            crossFaderCarreraToBlur.setCrossFadeEnabled(true);
            imageViewVector.setImageDrawable(crossFaderCarreraToBlur);
            crossFaderCarreraToBlur.startTransition(500);
            // Same steps as the branch above, differing only in which list is shown.
            ArrayAdapter<String> adapterCiclos = new ArrayAdapter<String>(this, R.layout.layout_listview, R.id.textViewCelda, array9Ciclos);
            listViewDatos.setAdapter(adapterCiclos);
            setArray();
            MainActivity.major = buttonCarrera.getText().toString();
            textViewLabel.setVisibility(View.VISIBLE);
            listViewDatos.setVisibility(View.VISIBLE);
            textViewLabel.setText("Selecciona el Ciclo");
            buttonCarrera.setText("Cambiar Carrera");
            buttonCarrera.setTextColor(MainActivity.color);
            linearLayoutBottomBar.setBackgroundColor(Color.WHITE);
            buttonLeftArrow.setVisibility(View.GONE);
            buttonRightArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the task to the background, clears every selection field in MainActivity and finishes
     * this screen. super.onBackPressed is not called, so the default back handling does not run.
     */
    @Override
    public void onBackPressed() {
        // With false, the task is moved only when this activity is the root of its task; otherwise
        // the call has no effect.
        this.moveTaskToBack(false);

        MainActivity.time = "";
        MainActivity.major = "";
        MainActivity.pensum = "";
        MainActivity.cycle = "";
        MainActivity.color = 0;
        MainActivity.blur = 0;

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carrera);

        // Referencia de los componentes gráficos con el código.

        buttonLeftArrow = findViewById(R.id.buttonLeftArrow);
        buttonRightArrow = findViewById(R.id.buttonRightArrow);
        buttonCarrera = findViewById(R.id.buttonCarrera);
        textViewLabel = findViewById(R.id.textViewLabel);
        listViewDatos = findViewById(R.id.listViewDatos);
        imageViewVector = findViewById(R.id.imageViewVector);
        linearLayoutBottomBar = findViewById(R.id.linearLayoutBottomBar);

        // Declaración onClick de los componentes gráficos.

        buttonLeftArrow.setOnClickListener(this);
        // All three buttons share this activity's onClick, which tells them apart by view id.
        buttonRightArrow.setOnClickListener(this);
        buttonCarrera.setOnClickListener(this);
        // Touching the image while a major name shows acts like pressing the button. The first
        // event of a gesture sets the text to "Cambiar Carrera", so the later move and up events
        // of that touch are ignored. Returning false leaves the event unconsumed.
        imageViewVector.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!buttonCarrera.getText().equals("Cambiar Carrera")) {
                    actionSeleccionCarrera();
                }
                return false;
            }
        });
        // Escuchador para el listViewDatos.
        listViewDatos.setOnTouchListener(new ListView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Handle ListView touch events.
                v.onTouchEvent(event);
                // The list has already been given the event through onTouchEvent; returning true
                // marks it consumed, so the view does not pass it to onTouchEvent a second time.
                return true;
            }
        });
    }

    /**
     * Stores MainActivity.userData as a JSON string from Gson under morningData for "Matutina" or
     * eveningData for "Vespertina"; any other time writes nothing. apply updates the in-memory
     * preferences at once and writes to disk in the background, so the call does not block.
     */
    public void saveUserData(String time) {
        SharedPreferences sharedPreferencesDatos = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editorSharedPreferences = sharedPreferencesDatos.edit();
        Gson gsonInstance = new Gson();
        if (time.equals("Matutina")) {
            editorSharedPreferences.putString("morningData", gsonInstance.toJson(MainActivity.userData));
        } else if (time.equals("Vespertina")) {
            editorSharedPreferences.putString("eveningData", gsonInstance.toJson(MainActivity.userData));
        }
        editorSharedPreferences.apply();
    }

    /**
     * Installs the cycle click handler. It acts only while the label reads "Selecciona el Ciclo",
     * then derives the pensum from the major, fills userData, sets both colors, saves, and opens
     * the schedule screen for the current time.
     */
    public void setArray() {
        listViewDatos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (textViewLabel.getText().equals("Selecciona el Ciclo")) {
                    // The clicked item's text is stored as given, e.g. position 2 gives "Segundo
                    // Ciclo" in either list.
                    MainActivity.cycle = parent.getItemAtPosition(position).toString();
                    // E.g. Mercadotecnia gives "2015", while Economía Empresarial gives "2013".
                    if (MainActivity.major.equals("Administración de Empresas") || MainActivity.major.equals("Mercadotecnia")) {
                        MainActivity.pensum = "2015";
                    } else {
                        MainActivity.pensum = "2013";
                    }
                    // userData is filled before saveUserData so that the saved JSON holds this
                    // choice.
                    MainActivity.userData.put("time", MainActivity.time);
                    MainActivity.userData.put("major", MainActivity.major);
                    MainActivity.userData.put("pensum", MainActivity.pensum);
                    MainActivity.userData.put("cycle", MainActivity.cycle);
                    // Both colors come from the major name; a name outside the five gives -1 for
                    // each.
                    MainActivity.color = getColorWithCarrera(MainActivity.major);
                    MainActivity.blur = getBlurColorWithCarrera(MainActivity.major);
                    saveUserData(MainActivity.time);
                    // Screens are started by action string. When time is neither value, nothing is
                    // saved and no screen opens.
                    if (MainActivity.time.equals("Matutina")) {
                        Intent toMatutina = new Intent("com.velrera.omi.HorarioActivity");
                        startActivity(toMatutina);
                    } else if (MainActivity.time.equals("Vespertina")) {
                        Intent toVespertina = new Intent("com.velrera.omi.HorarioVespertinaActivity");
                        startActivity(toVespertina);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View onClick) {

        // The arrow buttons step the major one place around the ring and animate the change; the
        // middle button toggles the cycle list.
        switch (onClick.getId()) {

            // Left goes backwards around the ring. The new text is set first, then the fade from
            // the old major to the new one runs.
            case R.id.buttonLeftArrow:
                if (buttonCarrera.getText().equals("Administración de Empresas")) {
                    buttonCarrera.setText("Mercadotecnia");
                    createDrawableTransitions("Administración de Empresas", "Mercadotecnia");
                }
                else if (buttonCarrera.getText().equals("Administración de Hoteles y Restaurantes")) {
                    buttonCarrera.setText("Administración de Empresas");
                    createDrawableTransitions("Administración de Hoteles y Restaurantes", "Administración de Empresas");
                }
                else if (buttonCarrera.getText().equals("Contaduría Pública y Auditoría")) {
                    buttonCarrera.setText("Administración de Hoteles y Restaurantes");
                    createDrawableTransitions("Contaduría Pública y Auditoría", "Administración de Hoteles y Restaurantes");
                }
                else if (buttonCarrera.getText().equals("Economía Empresarial")) {
                    buttonCarrera.setText("Contaduría Pública y Auditoría");
                    createDrawableTransitions("Economía Empresarial", "Contaduría Pública y Auditoría");
                }
                else if (buttonCarrera.getText().equals("Mercadotecnia")) {
                    buttonCarrera.setText("Economía Empresarial");
                    createDrawableTransitions("Mercadotecnia", "Economía Empresarial");
                }
                break;

            case R.id.buttonCarrera:
                actionSeleccionCarrera();
                break;

            // Right goes forwards, e.g. Economía Empresarial to Mercadotecnia, and Mercadotecnia
            // wraps to Administración de Empresas.
            case R.id.buttonRightArrow:
                if (buttonCarrera.getText().equals("Administración de Empresas")) {
                    buttonCarrera.setText("Administración de Hoteles y Restaurantes");
                    createDrawableTransitions("Administración de Empresas", "Administración de Hoteles y Restaurantes");
                }
                else if (buttonCarrera.getText().equals("Administración de Hoteles y Restaurantes")) {
                    buttonCarrera.setText("Contaduría Pública y Auditoría");
                    createDrawableTransitions("Administración de Hoteles y Restaurantes", "Contaduría Pública y Auditoría");
                }
                else if (buttonCarrera.getText().equals("Contaduría Pública y Auditoría")) {
                    buttonCarrera.setText("Economía Empresarial");
                    createDrawableTransitions("Contaduría Pública y Auditoría", "Economía Empresarial");
                }
                else if (buttonCarrera.getText().equals("Economía Empresarial")) {
                    buttonCarrera.setText("Mercadotecnia");
                    createDrawableTransitions("Economía Empresarial", "Mercadotecnia");
                }
                else if (buttonCarrera.getText().equals("Mercadotecnia")) {
                    buttonCarrera.setText("Administración de Empresas");
                    createDrawableTransitions("Mercadotecnia", "Administración de Empresas");
                }
                break;
        }
    }
}
