package com.garviren.dictadomusical_lite;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.garviren.dictadomusical_lite.graph.DictationView;
import com.garviren.dictadomusical_lite.model.IndexPair;
import com.garviren.dictadomusical_lite.model.Settings;
import com.garviren.dictadomusical_lite.music.TextUtil;

/**
 * Pantalla principal del juego.
 *
 * <p>Hospeda el banner y la pantalla intersticial (AdMob), registra las analíticas de
 * Firebase, lanza los ajustes y la pantalla de resultados y guarda los ajustes al pausarse;
 * el propio juego lo dibuja y lo lleva {@link DictationView}, al que este activity incrusta.
 *
 *@see DictationView juego
 *@see ResultadoAct pantalla de resultados devuelta al acabar el juego
 *@see Settings ajustes del dictado, guardados en las SharedPreferences
 */
public class MainAct extends Activity {

    /** Vista que dibuja el juego y gestiona la entrada táctil; incrustada como contenido de la ventana. */
    private DictationView dictadoView;
    /** Pantalla intersticial cargada después de algunos dictados con errores. */
    private InterstitialAd interstitialAd;
    /** Analíticas de Firebase. */
    private FirebaseAnalytics analytics;
    /** Momento en que el activity se reanudó, utilizado para medir la duración del dictado. */
    private long sessionStart;
    /** Id. de bloque de unidad de anuncios del intersticial, leído de los recursos al crear. */
    private String interstitialAdUnitId;

    /** Construye la petición de anuncio para el banner. */
    private AdRequest createAdRequest() {
        // The banner and the interstitial both use this builder, so anything added here applies to
        // both.
        return new AdRequest.Builder().build();
    }

    /**
     * Registra el acabado de un dictado como propiedad de usuario de Firebase con sus aciertos y errores.
     *
     * @param okNotes cuántas notas se acertaron
     * @param failNotes cuántas se fallaron
     */
    private void logResult(int okNotes, int failNotes) {
        // This is stored as one "ok-fail" string. For example, 7 hits and 3 misses give "7-3".
        // Each call replaces the user property's previous value.
        String result = okNotes + "-" + failNotes;
        analytics.setUserProperty("resultado", result);
    }

    /** Abre {@link ResultadoAct} con el par aciertos/errores del dictado terminado. */
    private void openResultScreen(IndexPair score) {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        // onActivityResult checks for 28 to show the interstitial once the result screen closes,
        // so keep the two values in step.
        int requestCode = 28;
        Intent intent = new Intent(this, ResultadoAct.class);
        Bundle bundle = new Bundle();
        bundle.putInt("aciertos", score.getFirst());
        bundle.putInt("errores", score.getSecond());
        intent.putExtras(bundle);
        // If the result screen cannot start, nothing is shown and no interstitial appears for this
        // dictation.
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            //nada
        }
    }

    /**
     * Construye la pantalla intersticial para {@code adId} y comienza a cargarla.
     *
     * <p>La carga es asíncrona: el anuncio se muestra más tarde en
     * {@link #showInterstitialIfReady()} si ya ha terminado de cargarse.
     */
    private void loadInterstitial(String adId) {
        //crear intersticial
        interstitialAd = new InterstitialAd(this);
        if (interstitialAd != null) {
            interstitialAd.setAdUnitId(adId);
            // Loading is asynchronous. show() is never called here, only from
            // showInterstitialIfReady after the result screen returns.
            interstitialAd.loadAd(createAdRequest());
        }
    }

    /**
     * Devuelve {@code true} cuando este dictado debe preparar ahora el anuncio intersticial.
     *
     * <p>Cada dictado con errores incrementa un recuento en las preferencias; cuando el recuento
     * guardado ya ha llegado a tres, se reinicia a cero y se devuelve {@code true}.
     *
     * @param numErrors cuántas notas se fallaron en este dictado
     * @return {@code true} cuando debe prepararse ahora la pantalla intersticial
     */
    private boolean shouldShowInterstitial(int numErrors) {
        boolean showInters = false;
        int failedCount = 0;
        // A perfect dictation neither advances the counter nor triggers the interstitial.
        if (numErrors == 0) {
            return false;
        }
        SharedPreferences sharedPreferences = getSharedPreferences("dictadolite-shared-prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Each failed dictation moves the stored value 0→1→2→3. The next failure finds 3, resets
        // it to 0 and returns true, so every fourth failed dictation triggers, counting from a
        // fresh install.
        failedCount = sharedPreferences.getInt("big-banner", 0);
        if (failedCount >= 3) {
            editor.putInt("big-banner", 0);
            showInters = true;
        } else {
            editor.putInt("big-banner", failedCount + 1);
        }
        // apply writes to disk in the background, but the in-memory value changes at once, so the
        // next call already sees it.
        editor.apply();
        return showInters;
    }

    /** Muestra la pantalla intersticial si existe y ya ha terminado de cargarse. */
    private void showInterstitialIfReady() {
        if (interstitialAd != null) {
            // If the ad has not finished loading when the result screen closes, this round shows
            // nothing. A new load only starts on a later qualifying dictation.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    /** Lanza {@link DictadoSettingsAct} con los ajustes actuales del dictado. */
    private void openSettings() {
        Intent intent = new Intent(this, DictadoSettingsAct.class);
        Bundle bundle = new Bundle();
        // These keys must match the ones read back in onActivityResult.
        bundle.putInt("tonica", dictadoView.getSettings().getTone());
        bundle.putInt("numNotas", dictadoView.getSettings().getNumNotes());
        bundle.putInt("instrumento", dictadoView.getSettings().getInstrument());
        bundle.putInt("tempo", dictadoView.getSettings().getTempo());
        bundle.putInt("random", dictadoView.getSettings().getRandom());
        bundle.putBoolean("infoNota", dictadoView.getSettings().isInfoNote());
        bundle.putBoolean("followNota", dictadoView.getSettings().isFollowNote());
        bundle.putBooleanArray("intervalos_atonal", dictadoView.getSettings().getIntervals());
        bundle.putInt("tonalidadIndex", dictadoView.getSettings().getScaleIndex());
        bundle.putInt("octava", dictadoView.getSettings().getOctave());
        bundle.putInt("altSus", dictadoView.getSettings().getAlteration());

        intent.putExtras(bundle);
        try {
            // onActivityResult checks for 55 to apply the returned settings.
            startActivityForResult(intent, 55);
        } catch (ActivityNotFoundException e) {
            //nada
        }
    }

    /** Persiste en las SharedPreferences los ajustes actuales, para sobrevivir a un reinicio del activity. */
    private void saveSettings() {
        SharedPreferences sharedPreferences = getSharedPreferences("dictadolite-shared-prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // These keys are the stored format. Renaming one drops the value saved under the old key.
        editor.putInt("dct-tono", dictadoView.getSettings().getTone());
        editor.putInt("dct-num-notas", dictadoView.getSettings().getNumNotes());
        editor.putInt("dct-instrumento", dictadoView.getSettings().getInstrument());
        editor.putInt("dct-tempo", dictadoView.getSettings().getTempo());
        editor.putInt("dct-random", dictadoView.getSettings().getRandom());
        editor.putBoolean("dct-info-nota", dictadoView.getSettings().isInfoNote());
        editor.putBoolean("dct-follow-nota", dictadoView.getSettings().isFollowNote());
        // The boolean array is stored as a string through TextUtil.encodeBits, under a key of its
        // own.
        editor.putString("dct-intervalos-v2", TextUtil.encodeBits(dictadoView.getSettings().getIntervals()));
        editor.putInt("dct-scl-idx", dictadoView.getSettings().getScaleIndex());
        editor.putInt("dct-oct", dictadoView.getSettings().getOctave());
        editor.putInt("dct-alt", dictadoView.getSettings().getAlteration());
        editor.apply();
    }

    /** Parámetros de diseño del banner: anclado al borde inferior y centrado. */
    private RelativeLayout.LayoutParams buildBannerParams() {
        RelativeLayout.LayoutParams bannerParams
                = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return bannerParams;
    }

    /** Envía a Firebase los segundos transcurridos desde el último inicio y marca un nuevo inicio. */
    private void logSessionDuration() {
        long timestamp = System.currentTimeMillis();
        // This counts whole seconds, truncated: 90,500 ms gives 90. The start is reset so the next
        // report covers only what follows.
        long elapsed = (timestamp - sessionStart) / 1000;
        sessionStart = timestamp;
        analytics.setUserProperty("duracion_dictado", String.valueOf(elapsed));
    }

    /**
     * Administra el resultado de los activity lanzados: los ajustes, que se aplican al juego, y la
     * pantalla de resultados, tras la que se muestra el intersticial si está cargado.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, such as back pressed on the result screen, skips both branches: no
        // settings are applied and no interstitial is shown.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (requestCode == 55) {
                // Missing keys read as 0 or false, so every key written in openSettings has to
                // come back in this bundle.
                Settings s = new Settings();
                assert bundle != null;
                s.setTone(bundle.getInt("tonica"));
                s.setNumNotes(bundle.getInt("numNotas"));
                s.setInstrument(bundle.getInt("instrumento"));
                s.setTempo(bundle.getInt("tempo"));
                s.setRandom(bundle.getInt("random"));
                s.setInfoNote(bundle.getBoolean("infoNota"));
                s.setFollowNote(bundle.getBoolean("followNota"));
                s.setIntervals(bundle.getBooleanArray("intervalos_atonal"));
                s.setScaleIndex(bundle.getInt("tonalidadIndex"));
                s.setOctave(bundle.getInt("octava"));
                s.setAlteration(bundle.getInt("altSus"));
                dictadoView.applySettings(s);
                dictadoView.resetDisplay();
            } else if (requestCode == 28) {
                // Resultado completado, mostrar intersticial (si procede)
                showInterstitialIfReady();
            }
        }
    }

    /** Crea la pantalla del juego con el banner, inicializa los anuncios y las analíticas, y atiende los eventos del juego. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        RelativeLayout rl = new RelativeLayout(this);
        dictadoView = new DictationView(this);
        dictadoView.setup();
        // Inicializar AdMob
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        String bannerAdUnitId = this.getResources()
                .getString(R.string.admob_banner_id);
        // This is kept in a field because the interstitial is only built later, from the event
        // listener.
        interstitialAdUnitId = this.getResources()
                .getString(R.string.admob_interstitial_id);
        AdView mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(bannerAdUnitId);
        AdRequest adRequest = createAdRequest();
        mAdView.loadAd(adRequest);
        RelativeLayout.LayoutParams bannerParams = buildBannerParams();
        // It is added before the banner so the banner, as the later child, draws over the bottom
        // of the game view.
        rl.addView(dictadoView);
        rl.addView(mAdView, bannerParams);
        setContentView(rl);

        // Event ids: 0 restarts, 1 ends the dictation and 2 opens settings. Any other id is
        // ignored.
        dictadoView.setEventListener(new DictationView.EventListener() {
            @Override
            public void onEvent(int eventID) {
                switch (eventID) {
                    case 0:
                        dictadoView.restart();
                        logSessionDuration();
                        break;
                    case 1:

                        IndexPair resultado = dictadoView.computeResult();
                        // cargar el intersticial si procede
                        if (shouldShowInterstitial(resultado.getSecond())) {
                            loadInterstitial(interstitialAdUnitId);
                        }
                        //mostrar resultado
                        openResultScreen(resultado);
                        logResult(resultado.getFirst(), resultado.getSecond());
                        break;
                    case 2: //settings
                        openSettings();
                        break;
                }
            }
        });
        // This is assigned after the listener is set. It is only used from events, and those come
        // from touches after onCreate returns.
        analytics = FirebaseAnalytics.getInstance(this);
        // This counts a launch for the rating prompt on every creation, including recreation after
        // rotation.
        RateDialog.showIfDue(this, getFragmentManager());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dictadoView.releasePlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Settings are saved on every pause, because the process may be killed afterwards with no
        // further callback.
        saveSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The duration clock restarts on each resume, so time spent in the background is not
        // counted.
        sessionStart = System.currentTimeMillis();
    }

}
