/*
 * Lets the user edit the settings of a dictation exercise and hands them back to the screen that
 * opened it: number of notes, instrument, tempo, octave, scale, tonic, allowed atonal intervals, a
 * difficulty level and two display flags. Settings arrive as a Bundle, either the saved state or
 * the launching intent's extras, and live in fields while the screen is open. On OK they leave in
 * a Bundle with the same keys; Cancel returns no data. Changes to scale, tonic, instrument, tempo
 * or octave rewrite a private MIDI file holding the scale going up and down, which a toggle plays
 * through one static NotePlayer. The userInteracted flag separates the widgets' first programmatic
 * callbacks from real user changes.
 */
package com.garviren.dictadomusical_lite;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.garviren.dictadomusical_lite.audio.MidiWriter;
import com.garviren.dictadomusical_lite.audio.NotePlayer;
import com.garviren.dictadomusical_lite.data.Constants;
import com.garviren.dictadomusical_lite.graph.SCB;
import com.garviren.dictadomusical_lite.model.Note;
import com.garviren.dictadomusical_lite.model.Triplet;
import com.garviren.dictadomusical_lite.music.ScaleTables;
import com.garviren.dictadomusical_lite.music.TextUtil;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DictadoSettingsAct extends Activity implements NotePlayer.PlaybackListener, SCB.OnCheckedChangeListener  {

    /**
     * One flag per checkbox in intervalIds, in the same order. It is only assigned in restoreState
     * and when OK is pressed, so unticking boxes and then cancelling leaves it untouched.
     */
    private boolean[] intervalosAtonal;
    /**
     * numNotas ranges 2..16 and tempo 15..250, matching the spinner option lists. random ranges
     * 0..4, the seek bar's range. instrumento indexes Constants.INSTRUMENT_PROGRAMS.
     */
    private int numNotas, tonica, instrumento, tempo, random ;
    private boolean infoNota, followNota;
	/**
	 * tonalidadIndex 0 means atonal; every other value selects a row of Constants.SCALES. octava
	 * is 0 or 1 once set through octavaToIndex. tonicaIndex is the tonic's position in the tonic
	 * spinner; it is not saved and is recomputed in onResume.
	 */
	private int tonalidadIndex, octava, altSus,tonicaIndex;
    /**
     * Static, so it outlives a recreated instance; releasePlayer must run before it is replaced or
     * when the screen closes.
     */
    private static NotePlayer player;
    private LinearLayout untunedContainer, tunedContainer;
    private float textSize, smallTextSize;
    private ToggleButton escalaPlayer;
    private ScaleTables scaleTable;
    private TextView infoNotaText, followNotaText, scaleText, intervalsTitle;
    private Spinner tonicaSpinner;
    private SeekBar difficultySeek;
    private FirebaseAnalytics analytics;
    private int darkTextColor, dimmedTextColor;
    private LayoutSizes layoutSizes;
    /**
     * Twelve atonal interval boxes, labelled 1 to 12 in onCreate.
     */
    private final int[] intervalIds = {
            R.id.inter_cool_0,
            R.id.inter_cool_1,
            R.id.inter_cool_2,
            R.id.inter_cool_3,
            R.id.inter_cool_4,
            R.id.inter_cool_5,
            R.id.inter_cool_6,
            R.id.inter_cool_7,
            R.id.inter_cool_8,
            R.id.inter_cool_9,
            R.id.inter_cool_10,
            R.id.inter_cool_11
    };
    /**
     * Stays false until the first touch or key event, so listener calls caused by setSelection,
     * setChecked or adapter changes during setup are told apart from user edits.
     */
    private boolean userInteracted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature must be requested before setContentView installs the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_dictado_settings);

        // A recreated screen finds the player of the one before it.
        releasePlayer();
        player = new NotePlayer();
        player.setListener(this);

        // The screen expects its settings from one of these two bundles; intervalosAtonal is only
        // assigned there and is read by the checkbox loop below.
        if( savedInstanceState != null ){
            restoreState(savedInstanceState);
        }else if ((savedInstanceState = getIntent().getExtras()) != null){
            restoreState(savedInstanceState);
        }

        analytics =  FirebaseAnalytics.getInstance(this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        layoutSizes = createLayoutSizes(dm.widthPixels);

        // adjFactor also sets the SCB text size, truncated to an int.
        final float adjFactor = TextUtil.fitTextSizeToScreen (dm, getResources().getDimension(R.dimen.settings_padding_portrait), 0.15f,getResources().getString(R.string.text_ref), getResources().getDimension(R.dimen.ajustes_text_size));
        // Tablets use factor 1 and other devices 1.3, whatever the orientation.
        final float adjFactorLandscape = getResources().getBoolean(R.bool.isTablet) ? 1f : 1.3f ;
        textSize = getResources().getDimension(R.dimen.ajustes_text_size) * adjFactor * adjFactorLandscape;
        smallTextSize = .9f * textSize;

        int highlightedTextColor = ContextCompat.getColor(getApplicationContext(), R.color.texto_resaltado);
        darkTextColor = ContextCompat.getColor(getApplicationContext(), R.color.colorTextoDark);
        dimmedTextColor = ContextCompat.getColor(getApplicationContext(), R.color.texto_dimmed);

        // Intervalos
        untunedContainer = (LinearLayout)findViewById(R.id.intervalos_untuned_container);
        tunedContainer = (LinearLayout)findViewById(R.id.intervalos_tuned_container);
        intervalsTitle = (TextView)findViewById(R.id.intervalos_title);

        TextView textView;
        styleTitle(R.id.title_notas);
        styleTitle(R.id.title_instrumentos);
        styleTitle(R.id.title_tempo);
        styleTitle(R.id.title_tonica);
        styleTitle(R.id.title_tonalidad);
        styleTitle(R.id.title_octava);

        // Spinner Numero Notas
        Spinner spinner = createSpinner(R.id.spinner_num_notas, getNumNotasOptions(), numNotas - 2);
        spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                numNotas = position + 2;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        //Spinner Instrumentos
        spinner = createSpinner(R.id.spinner_instrumentos, getInstrumentNames(), instrumento);
        spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                instrumento = position;
                // Skipping the rewrite before interaction keeps the spinner's initial callback
                // from rebuilding the file.
                if ( userInteracted)
                    writeMidiFile();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        //Spinner Tempo
        spinner = createSpinner(R.id.spinner_tempo, getTempoOptions(),  tempo - 15);
        spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                tempo = position + 15;
                if ( userInteracted)
                    writeMidiFile();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        // Spinner Octava
        spinner = createSpinner(R.id.spinner_octava, getOctavaSymbols(),  octava);
        spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                octava = octavaToIndex(position);
                if (userInteracted)
                    writeMidiFile();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        //Spinner Tonalidad
        spinner = createSpinner(R.id.spinner_tonalidad, getResources().getStringArray(R.array.escalas),  tonalidadIndex);
        spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // A real scale change asks scaleTable for the matching tonic position and
                // alteration set, based on the old scale and the old tonicaIndex. The first,
                // programmatic selection only draws the interval title. tonica itself is assigned
                // only in the tonic listener and in restoreState.
                if ( userInteracted ){
                    if (tonalidadIndex != position){
                        Triplet scalePitch = scaleTable.getScalePitch(tonalidadIndex,position,tonicaIndex );
                        tonalidadIndex = position;
                        tonicaIndex = scalePitch.getSecond();
                        altSus = scalePitch.getThird();
                    }
                }else{
                    updateIntervalTitle();
                }
                // These three run on every call, including the first, which fills the tonic
                // spinner for the first time and shows the right interval container. They use
                // scaleTable, which onResume creates.
                writeMidiFile();
                refreshTonicaSpinner();
                updateIntervalVisibility();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        // Spinner Tonica
        tonicaSpinner = (Spinner)findViewById(R.id.spinner_tonica);
        tonicaSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // Calls caused by refreshTonicaSpinner before any interaction are ignored; after
                // that, each selection recomputes tonica and altSus from the scale table.
                if( userInteracted){
                    Triplet pitch = scaleTable.getPitch(tonalidadIndex, position);
                    // Tonica, tonicaIndex y altSus se modifica aqui
                    tonica = pitch.getFirst();
                    altSus = pitch.getThird();
                    tonicaIndex = position;

                    updateIntervalTitle();
                    writeMidiFile();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        scaleText = (TextView)findViewById(R.id.intervalos_tuned_escala);
        scaleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);

        //Intervalos no tonales
        for (int i = 0; i < intervalIds.length; i++){

            // Each interval box gets this activity as its listener, so onCheckedChanged can stop
            // the last ticked box from being cleared.
            SCB cb = (SCB)findViewById(intervalIds[i]);
            cb.setOnCheckedChangeListener(this);
            cb.setIntervaloValue("" + (i+1));
            cb.setTextSize((int)adjFactor);

            MarginLayoutParams params = (MarginLayoutParams) cb.getLayoutParams();
            // Width and height both take the inner size, cellSize minus both margins, so the boxes
            // stay square.
            params.width = layoutSizes.getInnerSize();
            params.height = layoutSizes.getInnerSize();
            params.setMargins(layoutSizes.margin, 0,layoutSizes.margin, 0);
            cb.setLayoutParams(params);

            if( intervalosAtonal[i])
                cb.setChecked(true);
        }

        // Seek Random
        textView = (TextView)findViewById(R.id.random_val);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(highlightedTextColor);
        // The bar stores 0..4 and the label shows 1..5.
        textView.setText(String.format(getResources().getString(R.string.dificultad), random + 1));

        difficultySeek = (SeekBar)findViewById(R.id.dificultad_seek);
        // The secondary progress marks the last released value; onStopTrackingTouch moves it after
        // each drag.
        difficultySeek.setSecondaryProgress(difficultySeek.getProgress());
        difficultySeek.setMax(4);
        difficultySeek.setProgress(random);
        difficultySeek.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
                random = progress;
                textView.setText(String.format(getResources().getString(R.string.dificultad), random + 1));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                difficultySeek.setSecondaryProgress(difficultySeek.getProgress());
            }
        });
        difficultySeek.getProgressDrawable().setColorFilter(highlightedTextColor, PorterDuff.Mode.SRC_IN);
        difficultySeek.getThumb().setColorFilter( highlightedTextColor, PorterDuff.Mode.SRC_IN);

        // Texto Información Nota
        infoNotaText = (TextView)findViewById(R.id.info_nota_text);
        infoNotaText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        infoNotaText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
            Toast toast = Toast.makeText(getApplicationContext(), R.string.tip_nota_info,Toast.LENGTH_LONG);
            toast.show();
                    // Returning false reports the long click as not consumed.
                    return false;
        }});

        // Texto Visual
        followNotaText = (TextView)findViewById(R.id.follow_nota_text);
        followNotaText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        followNotaText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.tip_visual, Toast.LENGTH_LONG);
                toast.show();
                return false;
        }});

        SCB infoNotaCb = (SCB)findViewById(R.id.info_nota_cb);
        infoNotaCb.setOnCheckedChangeListener(this);
        infoNotaCb.setIntervaloValue(getResources().getString(R.string.nota_info_icon));
        infoNotaCb.setTextSize((int)adjFactor);

        SCB followNotaCb = (SCB)findViewById(R.id.follow_nota_cb);
        followNotaCb.setOnCheckedChangeListener(this);
        followNotaCb.setIntervaloValue(getResources().getString(R.string.nota_follow_icon));
        followNotaCb.setTextSize((int)adjFactor);

        // This one params object, taken from infoNotaCb, is given to both boxes, so both get the
        // same size and margins.
        MarginLayoutParams params = (MarginLayoutParams) infoNotaCb.getLayoutParams();
        params.width = layoutSizes.getInnerSize();
        params.height = layoutSizes.getInnerSize();
        params.setMargins(0, 0, (int)getResources().getDimension(R.dimen.ajustes_hor_margin_inner_modulos), 0);

        infoNotaCb.setLayoutParams(params);
        infoNotaCb.setChecked(infoNota);
        followNotaCb.setLayoutParams(params);
        followNotaCb.setChecked(followNota);

        // Boton OK
        Button button = (Button)findViewById(R.id.settings_done);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        button.setTextColor(darkTextColor);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // recupero de los checkbox

                for (int i = 0; i < intervalIds.length; i++) {
                    SCB cb = (SCB) findViewById(intervalIds[i]);
                    intervalosAtonal[i] = cb.isChecked();
                }

                // The static player is released before finishing, so the next instance does not
                // start with a prepared player.
                releasePlayer();
                sendAnalyticsEvents();

                Bundle bundle = createStateBundle();
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        // Boton Cancelar
        button = (Button)findViewById(R.id.settings_cancel);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        button.setTextColor(darkTextColor);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                releasePlayer();
                Intent intent = new Intent();
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
        });
        
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onCreate has already restored tonica, altSus and tonalidadIndex; the table turns them
        // back into a tonic spinner position.
        scaleTable = new ScaleTables();
        tonicaIndex = scaleTable.getStep(tonalidadIndex, tonica, altSus);

        escalaPlayer  = (ToggleButton)findViewById(R.id.escala_player);
        MarginLayoutParams params = (MarginLayoutParams) escalaPlayer.getLayoutParams();
        // The play toggle is 20% larger than an interval box.
        params.width = (int) (1.2 * layoutSizes.getInnerSize());
        params.height = (int) (1.2 * layoutSizes.getInnerSize());
        escalaPlayer.setLayoutParams(params);
        escalaPlayer.setChecked(false);
        escalaPlayer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Before the user has interacted, a programmatic change of the toggle state
                // neither starts nor stops playback.
                if (userInteracted){
                    if( isChecked){
                        startPlayback();
                    }else{
                        stopPlayback();
                    }
                }
            }
        });
    }

    private Spinner createSpinner(int spinnerId, String[] data, int position){
        Spinner spinner;

        spinner = (Spinner) findViewById(spinnerId);
        ArrayAdapter<String> adapter = new ScaledArrayAdapter(this, R.layout.spinner_item, data);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(adapter);
        // The octava spinner stores its value in index form, so its position is converted first.
        if ( spinnerId == R.id.spinner_octava ){
            spinner.setSelection(octavaToIndex(position));
        }else{
            spinner.setSelection(position);
        }
        return spinner;
    }

    private void styleTitle(int titleId){
        TextView textView = (TextView)findViewById(titleId);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        textView.setTextColor(darkTextColor);
    }

    /**
     * Before any interaction, for example while the checkboxes are being set during setup, the
     * color is set at once. Afterwards it fades over 200 ms, with ArgbEvaluator blending each
     * channel separately.
     */
    private void animateTextColor(final int source, final int dest, final TextView target){
        if (userInteracted){
            ValueAnimator colorAnimation = new ValueAnimator ();
            colorAnimation.setIntValues(source, dest);
            colorAnimation.setEvaluator(new ArgbEvaluator());
            colorAnimation.setDuration(200);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    target.setTextColor((int) animator.getAnimatedValue());
                }
            });
            colorAnimation.start();
        }else{
            target.setTextColor(dest);
        }
    }

    /**
     * Reads the same keys that createStateBundle writes. Keys missing from the bundle leave ints
     * at 0, booleans false and intervalosAtonal null.
     */
    private void restoreState ( Bundle savedInstanceState ){

        tonica = savedInstanceState.getInt("tonica");
        numNotas = savedInstanceState.getInt("numNotas");
        instrumento = savedInstanceState.getInt("instrumento");
        tempo = savedInstanceState.getInt("tempo");
        random = savedInstanceState.getInt("random");
        infoNota = savedInstanceState.getBoolean("infoNota");
        followNota = savedInstanceState.getBoolean("followNota");
        intervalosAtonal = savedInstanceState.getBooleanArray("intervalos_atonal");
        tonalidadIndex = savedInstanceState.getInt("tonalidadIndex");
        octava = savedInstanceState.getInt("octava");
        altSus = savedInstanceState.getInt("altSus");
    }

    /**
     * Position 0 gives 1; any other position gives 0.
     */
    private int octavaToIndex(int position){
        return position == 0 ? 1: 0;
    }

    /**
     * The caller reads this bundle from the result intent, and onSaveInstanceState reuses it, so
     * the keys must match restoreState.
     */
    private Bundle createStateBundle  (){

        Bundle bundle = new Bundle();
        bundle.putInt("tonica", tonica);
        bundle.putInt("numNotas", numNotas);
        bundle.putInt("instrumento", instrumento);
        bundle.putInt("tempo", tempo);
        bundle.putInt("random", random);
        bundle.putBoolean("infoNota", infoNota);
        bundle.putBoolean("followNota", followNota);
        bundle.putBooleanArray("intervalos_atonal", intervalosAtonal);
        bundle.putInt("tonalidadIndex", tonalidadIndex);
        bundle.putInt("octava", octava);
        bundle.putInt("altSus", altSus);

        return bundle;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Playback is stopped before the state is captured.
        if ( player.isPlaying()){
            player.stopPlayback();
        }

        savedInstanceState.putAll(createStateBundle());

    }

    /**
     * Pitch = scale step mod 12 + tonica + 48 + (octava + 1) * 12. For example, step 4, tonica 2
     * and octava 0 give 4 + 2 + 48 + 12 = 66; octava 1 gives 78.
     */
    private int noteMidi(int index) {
        return Constants.SCALES[tonalidadIndex][index] % 12 + tonica + 48 +  (octava + 1) * 12;
    }

    /**
     * Replaces the adapter with the current scale's note names, then selects tonicaIndex.
     * Selecting an item can make the tonic listener fire.
     */
    private void refreshTonicaSpinner (){
        ArrayAdapter<String> adapter = new ScaledArrayAdapter(this, R.layout.spinner_item, getScaleNoteNames());
        adapter.setDropDownViewResource(R.layout.spinner_item);
        tonicaSpinner.setAdapter(adapter);
        tonicaSpinner.setSelection(tonicaIndex);

    }

    /**
     * The width inside the padding is divided into 6 to 12 cells in portrait, or 12 to 23 in
     * landscape. Example: width 1080, padding 40, portrait: innerWidth 1000, min 83, max 166,
     * delta 83, margin 41, inner size 166 - 82 = 84. The cast applies to innerWidth before the
     * integer division.
     */
    private LayoutSizes createLayoutSizes(int displayWidth){
        LayoutSizes layoutSizes = new LayoutSizes ();
        float innerWidth =  (displayWidth - 2 * getResources().getDimension(R.dimen.settings_padding_portrait));
        float orient = getResources().getConfiguration().orientation;
        int minCellSize = (int)innerWidth/(orient == Configuration.ORIENTATION_LANDSCAPE ? 23 : 12);
        int maxCellSize = (int)innerWidth/(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 12 : 6);
        layoutSizes.cellSize = maxCellSize;

        layoutSizes.margin = 1;
        if ( layoutSizes.cellSize > minCellSize){
            float delta = (layoutSizes.cellSize - minCellSize);
            // Both branches give floor(delta / 2): an even delta is halved, and an odd delta drops
            // one first.
            layoutSizes.margin = delta % 2 == 0 ? (int)(delta/2) : (int)((delta - 1)/2);
        }else{
            layoutSizes.cellSize = maxCellSize;
        }
        return layoutSizes;
    }

    private void updateIntervalTitle (){

        intervalsTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // tonalidadIndex 0 is the atonal case. Every positive index selects a row of
        // Constants.SCALES.
        if (tonalidadIndex > 0 ){
            intervalsTitle.setText(getResources().getString(R.string.intervalos_tonal));
        }else{
            intervalsTitle.setText(getResources().getString(R.string.intervalos_atonal));
        }

        // Builds the scale as note names, each followed by two spaces, then repeats the first
        // degree to close the octave. Each name is found by shifting the scale step by tonica,
        // taking the result mod 12, and looking it up in the alteration set chosen by altSus.
        if( tonalidadIndex > 0){
            String[] notas = getIntervalNames();
            StringBuilder builder = new StringBuilder();

            for ( int i = 0; i < Constants.SCALES[tonalidadIndex].length; i ++) {
                builder.append(notas[(Constants.SCALES[tonalidadIndex][i] + tonica) % 12]).append("  ");
            }
            builder.append(notas[(Constants.SCALES[tonalidadIndex][0]+ tonica) % 12]);
            scaleText.setText(builder.toString());
        }
    }

    /**
     * Any prepared playback is stopped before the file it reads is replaced. The old file is
     * deleted and written again from buildNoteSequence with the chosen instrument program and
     * tempo. Failures are dropped without a message.
     */
    private void writeMidiFile(){
        MidiWriter writer;
        FileOutputStream fop;

        if( player.isPrepared()){
            stopPlayback();
        }

        writer = new MidiWriter();
        try {
            getApplicationContext().deleteFile("xkl.mid");
            fop =  getApplicationContext().openFileOutput("xkl.mid", Context.MODE_PRIVATE); //overwrite
            writer.writeFile(fop, buildNoteSequence(), Constants.INSTRUMENT_PROGRAMS[instrumento], tempo);
        }catch (Exception e){
        }
    }

    /**
     * openFileOutput writes into getFilesDir(), so this path reaches the same file that
     * writeMidiFile produced. The stream is closed in finally on every path.
     */
    private void startPlayback(){

        FileInputStream fis = null;

        try {
            fis = new FileInputStream(getFilesDir().getPath() + "/xkl.mid");
             FileDescriptor fd = fis.getFD();
            player.loadDescriptor(fd);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
        } finally {
            try {
                if (fis != null) fis.close();
            } catch (IOException e) {
            }
        }
    }

    private void stopPlayback (){
        player.stopPlayback();
    }

    /**
     * Called by NotePlayer when playback ends. Clearing the toggle sends its listener through
     * stopPlayback once the user has interacted.
     */
    @Override
    public void onFinished () {
    	escalaPlayer.setChecked(false);
    }

    /**
     * Stops playback if prepared, then resets and releases the player and clears the static
     * reference, so a second call does nothing.
     */
    private void releasePlayer() {

        if (player != null) {
            if (player.isPrepared()) {
                player.stopPlayback();
            }
                player.reset();
                player.release();
                player = null;
        }
    }

    /**
     * Maps each step returned for the current scale to its entry in the notas_all resource.
     */
    private String[] getScaleNoteNames(){
        int[] notas = scaleTable.getScaleSteps(tonalidadIndex);

        String[] noteNames = new String[notas.length];
        String[] allNotas = getResources().getStringArray(R.array.notas_all);
        for (int i = 0;  i < notas.length; i++){
            noteNames[i] = allNotas[notas[i]];
        }
        return noteNames;
    }

    /**
     * altSus picks which row of Constants.NOTE_SETS names the twelve pitch classes; each entry
     * indexes notas_all.
     */
    private String[] getIntervalNames(){
        String[] notas = new String[Constants.NOTE_SETS[altSus].length];
        String[] allNotas = getResources().getStringArray(R.array.notas_all);

        for (int i = 0;  i < Constants.NOTE_SETS[altSus].length; i++){
            notas[i] = allNotas[Constants.NOTE_SETS[altSus][i]];
        }
        return notas;
    }

    /**
     * The atonal choice shows the interval checkboxes; any scale shows the scale text instead.
     */
    private void updateIntervalVisibility (){
        if ( tonalidadIndex < 1 ){
            untunedContainer.setVisibility(View.VISIBLE);
            tunedContainer.setVisibility(View.GONE);
        }else{
            untunedContainer.setVisibility(View.GONE);
            tunedContainer.setVisibility(View.VISIBLE);
        }

    }

    private void sendAnalyticsEvents (){
        analytics.setUserProperty("numero_notas", String.valueOf(numNotas));
        analytics.setUserProperty("instrumento", String.valueOf(instrumento));
        // TextUtil.encodeBits turns the twelve flags into a single string property.
        analytics.setUserProperty("intervalos_atonal", TextUtil.encodeBits(intervalosAtonal));
        analytics.setUserProperty("melodic_random", String.valueOf(random));
    }

    /**
     * Reads the boxes' current state rather than intervalosAtonal, which is only filled when OK is
     * pressed.
     */
    private boolean allIntervalsUnchecked (){
        boolean allUnchecked = true;
        int size = intervalIds.length;

        for ( int i = 0; i < size; i++){
            if ( ((SCB)findViewById(intervalIds[i])).isChecked() ){
                allUnchecked = false;
                break;
            }
        }
        return allUnchecked;
    }

    private String[] getOctavaSymbols(){
        return getResources().getStringArray(R.array.octavas_simbolos);
    }

    /**
     * Fifteen labels, "2" to "16".
     */
    private String[] getNumNotasOptions(){
        String[] notas = new String[15];
        for ( int i = 0; i < notas.length; i++ ){
            notas[i] = "" + (i + 2);
        }
        return notas;
    }

    private String[] getInstrumentNames(){
        return getResources().getStringArray(R.array.instrumentos);
    }

    /**
     * 236 labels, "15" to "250".
     */
    private String[] getTempoOptions(){
        String[] tempos = new String[236];
        for ( int i = 0; i < tempos.length; i++ ){
            tempos[i] = "" + (i + 15);
        }
        return tempos;
    }

    /**
     * Builds the scale going up, the octave above the first note, and the scale going down. It
     * ends with the notes stored at list positions 2 and 4 and the octave again; for a
     * seven-degree scale these are the third and the fifth. Even degrees last 125 and odd degrees
     * 100 in both directions. The octave notes, the last degree coming down and the closing notes
     * use start step 8 and keep Note's default duration.
     */
    private ArrayList<Note> buildNoteSequence(){
        ArrayList<Note> noteSequence = new ArrayList<>();
        Note note;

        for ( int i = 0; i < Constants.SCALES[tonalidadIndex].length; i++){
            note = new Note();
            note.setPitch( noteMidi(i));
            note.setStartStep(4);
            note.setDuration( i % 2 == 0 ? 125 : 100);
            noteSequence.add(note);
        }

        note = new Note();
        // The first degree shifted 12 semitones up.
        note.setPitch(noteSequence.get(0).getPitch() + 12);
        note.setStartStep(8);
        noteSequence.add(note);
        
        // Each degree gets the same duration coming down as going up.
        for ( int i = Constants.SCALES[tonalidadIndex].length - 1; i >= 0; i--){
            note = new Note();
            note.setPitch( noteMidi(i));
            note.setStartStep(  i == 0 ? 8 : 4);
            note.setDuration( i % 2 != 0 ? 100 : 125);
            noteSequence.add(note);
        }

        note = new Note();
        // get(2) and get(4) always exist, since the list already holds 2n + 1 notes. With fewer
        // than five degrees, position 4 is no longer an ascending degree.
        note.setPitch(noteSequence.get(2).getPitch());
        note.setStartStep(8);
        noteSequence.add(note);

        note = new Note();
        note.setPitch(noteSequence.get(4).getPitch());
        note.setStartStep(8);
        noteSequence.add(note);

        note = new Note();
        note.setPitch(noteSequence.get(0).getPitch() + 12);
        note.setStartStep(8);
        noteSequence.add(note);

        return noteSequence;
    }

    /**
     * Handles both display flags and the twelve interval boxes. The flags store their value and
     * fade their label between the dimmed and dark colors.
     */
    @Override
    public void onCheckedChanged(final SCB cb, boolean isChecked) {

        int source = 0, dest = 0;
        TextView target  = null;

        switch (cb.getId()){

            case R.id.info_nota_cb: {
                infoNota = isChecked;
                target = infoNotaText;
                if( isChecked ){
                    source = dimmedTextColor;
                    dest = darkTextColor;
                }else{
                    source = darkTextColor;
                    dest = dimmedTextColor;
                }
                break;
            }
            case R.id.follow_nota_cb :{
                followNota = isChecked;
                target = followNotaText;
                if( isChecked ){
                    source = dimmedTextColor;
                    dest = darkTextColor;
                }else{
                    source = darkTextColor;
                    dest = dimmedTextColor;
                }
                break;
            }
            default:{
                // Interval boxes do not update intervalosAtonal here. Clearing the last ticked box
                // ticks it again, so at least one interval always stays selected, and the method
                // returns before any color animation.
                if (allIntervalsUnchecked()){
                    // Makes sure at least one value is checked.
                    cb.setChecked(true);
                }
                return;
            }
        }

        animateTextColor(source, dest, target);
    }

    /**
     * The framework calls this for every touch or key event dispatched to the activity; from the
     * first one on, listeners act on changes.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        userInteracted = true;
    }

    /**
     * Sets only the selected-item view of a spinner to textSize; getDropDownView is not
     * overridden, so the rows of the open list keep the layout's size.
     */
    class ScaledArrayAdapter extends ArrayAdapter<String> {

        ScaledArrayAdapter (final Context context, int resId, String[] data){
            super(context, resId, data);
        }

        @Override
        public View getView (int position, View convertView, ViewGroup parent){

            // The cast requires spinner_item to be a bare TextView.
            View view = super.getView(position, convertView, parent);
            ((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            return view;
        }
    }

    /**
     * cellSize is the full slot width for one box; margin is taken from each side, and
     * getInnerSize gives what is left for the box itself.
     */
    class LayoutSizes {
        int cellSize, margin;

        int getInnerSize(){
            return cellSize - margin * 2;
        }
    }

}
