/*
 * Opens DictadoSettingsAct the way the game does, by tapping the third button in the top band of
 * MainAct's DictationView, then drives its spinners, check boxes, seek bar and buttons.
 * Robolectric only records the started intent, so the settings activity is built from it by hand,
 * and its result is handed back to MainAct with receiveResult. The fixed screen qualifiers keep
 * the tap coordinates, taken from the view's StaffLayout, on the button. The tests check that the
 * screen opens on the game's current settings, that OK maps every widget to a Settings value, that
 * Cancel changes nothing, and that the scale demo writes and plays a MIDI file.
 */
package com.garviren.dictadomusical_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garviren.dictadomusical_lite.data.Constants;
import com.garviren.dictadomusical_lite.graph.DictationView;
import com.garviren.dictadomusical_lite.graph.SCB;
import com.garviren.dictadomusical_lite.model.Settings;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/** Job 6: the settings screen opened from the game's third button, and its OK and Cancel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class SettingsScreenTest {
    /**
     * The game activity; it receives the settings result and holds the Settings under test.
     */
    private MainAct main;
    private DictationView game;
    /**
     * The intent the game started; it is also passed to receiveResult so MainAct matches the
     * result to its request.
     */
    private Intent open;
    private DictadoSettingsAct settings;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainAct.class).setup().get();
        ViewGroup content = main.findViewById(android.R.id.content);
        // The DictationView is taken as the first child of the layout root, so a change to the
        // main layout breaks this lookup.
        game = (DictationView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        // Runs posted work before the touch coordinates are read from the layout measurements.
        ShadowLooper.idleMainLooper();
        openSettings();
    }

    private void openSettings() {
        // Five sixths of the width and a quarter of the band's height is the centre of the right
        // third, upper half; on a width of 1233 px that is x = 1027.5.
        float y = game.getMedidas().getTopZoneHeight() / 4f;
        float x = game.getMedidas().getWidth() * 5 / 6f;
        game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // 55 is the request code the game uses for the settings screen, and receiveResult later
        // relies on it through the same intent.
        assertEquals(55, started.requestCode);
        open = started.intent;
        settings = Robolectric.buildActivity(DictadoSettingsAct.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        settings.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /**
     * Spinner ids come from the settings layout, so a wrong id gives null rather than a failure
     * here.
     */
    private Spinner spinner(int id) {
        return settings.findViewById(id);
    }

    private void select(int id, int position) {
        // Spinner selection callbacks are delivered through the main looper, so idling is needed
        // before their effects are checked.
        spinner(id).setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Maps interval index 0..11 to its check box; the same index is the position in
     * Settings.getIntervals().
     */
    private SCB box(int i) {
        int[] ids = {R.id.inter_cool_0, R.id.inter_cool_1, R.id.inter_cool_2, R.id.inter_cool_3, R.id.inter_cool_4,
                R.id.inter_cool_5, R.id.inter_cool_6, R.id.inter_cool_7, R.id.inter_cool_8, R.id.inter_cool_9,
                R.id.inter_cool_10, R.id.inter_cool_11};
        return settings.findViewById(ids[i]);
    }

    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithCurrentSettingsAndOkAppliesEveryChange() {
        // Spinner position 4 stands for the default of 6 notes; position 8 later yields 10, so
        // position is the note count minus 2.
        assertEquals(4, spinner(R.id.spinner_num_notas).getSelectedItemPosition());
        assertEquals(0, spinner(R.id.spinner_instrumentos).getSelectedItemPosition());
        assertEquals("60", spinner(R.id.spinner_tempo).getSelectedItem());
        assertEquals(1, spinner(R.id.spinner_octava).getSelectedItemPosition());
        assertEquals(0, spinner(R.id.spinner_tonalidad).getSelectedItemPosition());
        // The tonic list holds 18 spellings and starts on G, the default tonic.
        assertEquals(18, spinner(R.id.spinner_tonica).getCount());
        assertEquals("G", spinner(R.id.spinner_tonica).getSelectedItem());
        // Only intervals 1 and 2 are checked by default.
        for (int i = 0; i < 12; i++) assertEquals(i == 1 || i == 2, box(i).isChecked());
        // The default scale is atonal, so the untuned interval boxes show and the tuned scale row
        // is hidden.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.intervalos_untuned_container).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.intervalos_tuned_container).getVisibility());
        // The label shows the seek bar's progress plus one: default 3 here, progress 4 later shows
        // 5 and gives getRandom() 4.
        assertEquals(String.format(settings.getString(R.string.dificultad), 3), text(R.id.random_val));
        assertTrue(((SCB) settings.findViewById(R.id.info_nota_cb)).isChecked());
        assertTrue(((SCB) settings.findViewById(R.id.follow_nota_cb)).isChecked());

        // Unchecking 1 leaves 2 as the only checked box, so clicking 2 must be refused and 6 is
        // then added; the final intervals are 2 and 6.
        box(1).performClick();
        box(2).performClick();
        assertTrue("the last checked box stays checked", box(2).isChecked());
        box(6).performClick();
        select(R.id.spinner_num_notas, 8);
        select(R.id.spinner_instrumentos, 3);
        select(R.id.spinner_tempo, 105);
        select(R.id.spinner_octava, 0);
        ((SeekBar) settings.findViewById(R.id.dificultad_seek)).setProgress(4);
        assertEquals(String.format(settings.getString(R.string.dificultad), 5), text(R.id.random_val));
        settings.findViewById(R.id.info_nota_cb).performClick();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(settings.getColor(R.color.texto_dimmed), ((TextView) settings.findViewById(R.id.info_nota_text)).getCurrentTextColor());
        // A long press on the follow label shows its tip as a toast.
        settings.findViewById(R.id.follow_nota_text).performLongClick();
        assertEquals(settings.getString(R.string.tip_visual), ShadowToast.getTextOfLatestToast());

        // Switching to the major scale keeps the tonic on G and shows the G major scale, spelled
        // with F#.
        select(R.id.spinner_tonalidad, 1);
        assertEquals("G", spinner(R.id.spinner_tonica).getSelectedItem());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.intervalos_tuned_container).getVisibility());
        assertEquals("G  A  B  C  D  E  F#  G", text(R.id.intervalos_tuned_escala));
        // Tonic position 4 of the major list is Eb, spelled with flats; it comes back as tone 3
        // and alteration 3, the flat row of Constants.NOTE_SETS.
        select(R.id.spinner_tonica, 4);
        assertEquals("Eb  F  G  Ab  Bb  C  D  Eb", text(R.id.intervalos_tuned_escala));

        // OK both sets RESULT_OK and records the chosen instrument as the analytics user property.
        settings.findViewById(R.id.settings_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals("3", FirebaseAnalytics.getInstance(main).getUserProperty("instrumento"));
        // Robolectric does not deliver results between activities, so the settings result is
        // handed to the game by hand.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(settings).getResultIntent());

        Settings s = game.getSettings();
        assertEquals(10, s.getNumNotes());
        assertEquals(3, s.getInstrument());
        // Tempo position 105 yields a tempo of 120, and octave position 0 yields octave 1.
        assertEquals(120, s.getTempo());
        assertEquals(1, s.getOctave());
        assertEquals(4, s.getRandom());
        assertEquals(1, s.getScaleIndex());
        assertEquals(3, s.getTone());
        assertEquals(3, s.getAlteration());
        assertFalse(s.isInfoNote());
        assertTrue(s.isFollowNote());
        boolean[] intervals = s.getIntervals();
        // Only the boxes left checked, 2 and 6, come back true.
        for (int i = 0; i < 12; i++) assertEquals(i == 2 || i == 6, intervals[i]);
    }

    @Test
    public void scaleDemoWritesTheScaleAndPlaysUntilItEnds() throws Exception {
        // Every media file reports a 2000 ms length with no prepare delay, so playback ends after
        // two seconds of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Instrument 1 of the list, the minor scale and its tonic position 2, D, as the comment
        // below spells out.
        select(R.id.spinner_instrumentos, 1);
        select(R.id.spinner_tonalidad, 2);
        select(R.id.spinner_tonica, 2);
        ToggleButton toggle = settings.findViewById(R.id.escala_player);
        toggle.performClick();
        ShadowLooper.idleMainLooper();
        // The player is a static field, hence the null owner passed to get().
        Field field = DictadoSettingsAct.class.getDeclaredField("player");
        field.setAccessible(true);
        assertTrue(((MediaPlayer) field.get(null)).isPlaying());

        // The demo is written to xkl.mid in the app's files directory; its first track holds every
        // event.
        Track track = MidiSystem.getSequence(new File(settings.getFilesDir(), "xkl.mid")).getTracks()[0];
        List<Integer> pitches = new ArrayList<>();
        int program = -1;
        for (int i = 0; i < track.size(); i++) {
            // Meta events carry no pitch and are skipped.
            if (!(track.get(i).getMessage() instanceof ShortMessage)) continue;
            ShortMessage m = (ShortMessage) track.get(i).getMessage();
            // Note ends are written as note-ons of velocity 0, so only positive velocities count
            // as played pitches.
            if (m.getCommand() == ShortMessage.PROGRAM_CHANGE) program = m.getData1();
            else if (m.getData2() > 0) pitches.add(m.getData1());
        }
        assertEquals(Constants.INSTRUMENT_PROGRAMS[1], program);
        // D minor (tonic index 2 of the minor list) from D4: up, the octave, down, then F, A and the octave
        assertEquals(Arrays.asList(62, 64, 65, 67, 69, 70, 72, 74, 72, 70, 69, 67, 65, 64, 62, 65, 69, 74),
                pitches);

        // 2500 ms is past the 2000 ms length set above, so the completion callback has run.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertFalse("unchecks when playback ends", toggle.isChecked());
    }

    @Test
    public void cancelKeepsTheOldSettings() {
        // Held before any change so the Settings after Cancel can be compared to it.
        Settings before = game.getSettings();
        select(R.id.spinner_num_notas, 10);
        select(R.id.spinner_tonalidad, 2);
        settings.findViewById(R.id.settings_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
        shadowOf(main).receiveResult(open, Activity.RESULT_CANCELED, shadowOf(settings).getResultIntent());
        // Beyond equality, the note count and scale index are checked against the defaults of 6
        // and atonal.
        assertEquals(before, game.getSettings());
        assertEquals(6, game.getSettings().getNumNotes());
        assertEquals(0, game.getSettings().getScaleIndex());
    }
}
