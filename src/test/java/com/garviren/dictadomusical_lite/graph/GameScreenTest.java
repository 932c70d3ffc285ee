/*
 * Drives MainAct's DictationView with synthetic touches placed from the view's StaffLayout and
 * checks playback, answering, new dictations, checking and settings. Before each start the game's
 * preferences preset instrument 2 and tempo 90, and the media player reports every file as 3000 ms
 * long. Private state is read by reflection: the note list, the player, and the note index the
 * staff renderer follows. Drawing is checked by counting pixels of colour resources below the
 * band, and results of started activities are handed back with receiveResult. Player status is
 * compared as raw numbers: 4 while playing, 3 after a pause, 2 after stop or when playback ends.
 */
package com.garviren.dictadomusical_lite.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garviren.dictadomusical_lite.MainAct;
import com.garviren.dictadomusical_lite.R;
import com.garviren.dictadomusical_lite.ResultadoAct;
import com.garviren.dictadomusical_lite.data.Constants;
import com.garviren.dictadomusical_lite.model.Note;
import com.garviren.dictadomusical_lite.model.Settings;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;

/** Jobs 2 to 5 and 8 of the game screen, each driven by touches on MainAct's DictationView. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class GameScreenTest {
    /**
     * Kept so a test can destroy the activity and start a new one on the same preferences.
     */
    private ActivityController<MainAct> controller;
    private MainAct act;
    private DictationView view;

    @Before
    public void setUp() {
        // Every media file reports 3000 ms with no prepare delay; the seek and end-of-playback
        // checks rely on this length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Set before start() so the first dictation file already uses them: program
        // INSTRUMENT_PROGRAMS[2] and 60000000 / 90 = 666666 µs per quarter.
        prefs().edit().putInt("dct-instrumento", 2).putInt("dct-tempo", 90).commit();
        start();
    }

    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("dictadolite-shared-prefs", Context.MODE_PRIVATE);
    }

    private void start() {
        controller = Robolectric.buildActivity(MainAct.class).setup();
        act = controller.get();
        ViewGroup content = act.findViewById(android.R.id.content);
        view = (DictationView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads only fields declared on the owner's own class, not inherited ones.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @SuppressWarnings("unchecked")
    private ArrayList<Note> notes() throws Exception {
        // One Note per dictation note, holding both the dictated pitch and the user's answer.
        return (ArrayList<Note>) field(view, "notasDictadoAndUser");
    }

    private DictationView.Player player() throws Exception {
        return (DictationView.Player) field(view, "player");
    }

    private void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /**
     * The band is split into three equal columns; a tap at the centre of column index, a quarter
     * down the band, hits that button. On a 1233 px wide view index 2 lands at x = 1027.5.
     */
    private void tapButton(int index) {
        float width = view.getMedidas().getWidth() / 3f;
        tap(width * index + width / 2, view.getMedidas().getTopZoneHeight() / 4f);
    }

    /**
     * Controls sit in the lower half of the band: x = band / 4 is play and pause, x = band * 0.75
     * is stop, and from x = band on lies the seek bar.
     */
    private void tapControl(float x) {
        tap(x, view.getMedidas().getTopZoneHeight() * 0.75f);
    }

    /** Presses note i, drags it by the given number of semitone steps, and optionally releases it. */
    private void drag(int index, int steps, boolean release) {
        // Notes fill rows left to right, each column one note plus its margins and accidental;
        // with 4 notes per row, index 5 is column 1 of row 1.
        StaffLayout m = view.getMedidas();
        int perRow = m.getNotesPerRow();
        int colWidth = m.getNoteWidth() + m.getLeftMargin() + m.getAccidentalWidth() + m.getRightMargin();
        int rowHeight = m.getNotesAreaHeight() / m.getNoteRows();
        float x = (index % perRow) * colWidth + colWidth / 2f;
        float y = m.getTopZoneHeight() + (index / perRow) * rowHeight + rowHeight / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Each move goes one pixel past the drag step, so it counts as exactly one semitone; a
        // smaller y raises the pitch for positive steps.
        float step = m.getDragStep() + 1;
        for (int s = 0; s < Math.abs(steps); s++) {
            y -= Math.signum(steps) * step;
            touch(MotionEvent.ACTION_MOVE, x, y);
        }
        // Leaving the note held lets tests inspect the held drawing or change settings mid-drag.
        if (release) {
            touch(MotionEvent.ACTION_UP, x, y);
        }
    }

    private Bitmap draw() {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Counts from the band's bottom on every second pixel, so only the dictation area is measured.
     */
    private int pixels(Bitmap bitmap, int colorRes) {
        int color = act.getColor(colorRes);
        int count = 0;
        for (int y = view.getMedidas().getTopZoneHeight(); y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                if (bitmap.getPixel(x, y) == color) count++;
            }
        }
        return count;
    }

    private int status() throws Exception {
        return player().getPlaybackState().getStatus();
    }

    private int followed() throws Exception {
        // The note index the staff renderer highlights, -1 while nothing is followed.
        return (int) field(field(view, "staffRenderer"), "playingIndex");
    }

    @Test
    public void listenPlaysPausesResumesSeeksAndStops() throws Exception {
        // The dictation file inner2.mid is written at start; its first track holds all events.
        Sequence sequence = MidiSystem.getSequence(new File(act.getFilesDir(), "inner2.mid"));
        List<Integer> on = new ArrayList<>();
        int off = 0, instrument = -1, tempo = -1;
        for (int i = 0; i < sequence.getTracks()[0].size(); i++) {
            MidiEvent event = sequence.getTracks()[0].get(i);
            if (event.getMessage() instanceof ShortMessage) {
                ShortMessage m = (ShortMessage) event.getMessage();
                if (m.getCommand() == ShortMessage.PROGRAM_CHANGE) instrument = m.getData1();
                else if (m.getCommand() == ShortMessage.NOTE_ON && m.getData2() > 0) on.add(m.getData1());
                else if (m.getCommand() == ShortMessage.NOTE_ON) off++;
            } else if (((MetaMessage) event.getMessage()).getType() == 0x51) {
                byte[] d = ((MetaMessage) event.getMessage()).getData();
                tempo = ((d[0] & 0xff) << 16) | ((d[1] & 0xff) << 8) | (d[2] & 0xff);
            }
        }
        List<Integer> pitches = new ArrayList<>();
        for (Note note : notes()) pitches.add(note.getPitch());
        // The file plays the notes in dictation order, one note-on each, and ends each once with a
        // velocity-0 note-on.
        assertEquals(pitches, on);
        assertEquals(pitches.size(), off);
        assertEquals(Constants.INSTRUMENT_PROGRAMS[2], instrument);
        assertEquals(60000000 / 90, tempo);

        float band = view.getMedidas().getTopZoneHeight();
        tapControl(band / 4);
        assertEquals(4, status());
        assertTrue(player().isPlaying());
        // 1.6 s of playback moves the followed note past the first one and draws it in the playing
        // colour.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        assertTrue(followed() > 0);
        assertTrue("followed note drawn", pixels(draw(), R.color.nota_playing) > 0);

        tapControl(band / 4);
        assertEquals(3, status());
        assertFalse(player().isPlaying());
        tapControl(band / 4);
        assertEquals(4, status());
        assertTrue(player().isPlaying());

        float barStart = band;
        // A quarter along the seek bar, from x = band to the width, seeks to 3000 / 4 = 750 ms,
        // within 60 ms, and keeps playing.
        tapControl(barStart + (view.getMedidas().getWidth() - barStart) / 4);
        ShadowLooper.idleMainLooper();
        assertEquals(750, player().getCurrentPosition(), 60);
        assertEquals(4, status());

        // Stop clears the followed note and its colour.
        tapControl(band * 0.75f);
        assertEquals(2, status());
        assertEquals(-1, followed());
        assertEquals(0, pixels(draw(), R.color.nota_playing));

        tapControl(band / 4);
        // 3.5 s is past the 3000 ms length, so playback has finished and the player is back at
        // status 2.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        assertEquals(2, status());
        assertFalse(player().isPlaying());

        // With no media info the player cannot prepare the file, so play must leave it stopped
        // with nothing followed.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        tapControl(band / 4);
        assertEquals("a file the player can't read leaves it stopped", 2, status());
        assertEquals(-1, followed());
    }

    @Test
    @Config(qualifiers = "+land")
    public void landscapeBandHasButtonsLeftAndControlsRight() throws Exception {
        StaffLayout m = view.getMedidas();
        // 2 is the landscape orientation; the band then holds the buttons in its left half and the
        // controls in its right half.
        assertEquals(2, m.getOrientation());
        float band = m.getTopZoneHeight();
        float half = m.getWidth() / 2f;
        float settingsButton = half * 5 / 6;
        // A press that starts on the settings button but is released over the controls must not
        // open settings.
        touch(MotionEvent.ACTION_DOWN, settingsButton, band / 2);
        touch(MotionEvent.ACTION_UP, half + band * 3, band / 2);
        assertNull("released over the controls", shadowOf(act).getNextStartedActivityForResult());
        tap(settingsButton, band / 2);
        assertNotNull(shadowOf(act).getNextStartedActivityForResult());

        // Play is half a band height into the right half, stop one band height further.
        tap(half + band / 2, band / 2);
        assertEquals(4, status());
        tap(half + band * 1.5f, band / 2);
        assertEquals(2, status());
    }

    @Test
    public void answerMovesHeldNoteBySemitonesBetweenLowestNoteAnd83() throws Exception {
        int start = notes().get(0).getUserPitch();
        // Held without release, so the note's name, drawn in black text, can be checked while
        // held.
        drag(0, 2, false);
        assertEquals(start + 2, notes().get(0).getUserPitch());
        assertTrue("name shown while held", pixels(draw(), R.color.texto_negro) > 0);
        // Releasing anywhere below the band lets the held note go and hides its name.
        touch(MotionEvent.ACTION_UP, 0, view.getMedidas().getTopZoneHeight() + 10);
        assertEquals(0, pixels(draw(), R.color.texto_negro));

        // 40 semitones past either end is clamped: up to 83, down to 60.
        drag(0, 40, true);
        assertEquals(83, notes().get(0).getUserPitch());
        drag(0, -40, true);
        assertEquals(60, notes().get(0).getUserPitch());
        // Only the dragged note moves; the second keeps the shared starting answer.
        assertEquals(start, notes().get(1).getUserPitch());
    }

    @Test
    public void newDictationRevealsNewNotesOneByOne() throws Exception {
        ArrayList<Note> before = notes();
        // The first button replaces the notes with a new dictation of the default 6 and records
        // its length in analytics.
        tapButton(0);
        assertNotEquals(before, notes());
        assertEquals(6, notes().size());
        assertNotNull(FirebaseAnalytics.getInstance(act).getUserProperty("duracion_dictado"));
        // Right after the new dictation no note is drawn; each later draw reveals one more, six
        // draws in all.
        int shown = pixels(draw(), R.color.nota_base);
        assertEquals(0, shown);
        for (int i = 0; i < 6; i++) {
            int next = pixels(draw(), R.color.nota_base);
            assertTrue(next > shown);
            shown = next;
        }
    }

    /**
     * The second button starts ResultadoAct; OK is pressed only for RESULT_OK, and the result is
     * handed back to the game by hand.
     */
    private Intent check(int resultCode) {
        tapButton(1);
        Intent intent = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(ResultadoAct.class.getName(), intent.getComponent().getClassName());
        ResultadoAct result = Robolectric.buildActivity(ResultadoAct.class, intent).setup().get();
        if (resultCode == Activity.RESULT_OK) {
            result.findViewById(R.id.btn_ok_res).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
        }
        shadowOf(act).receiveResult(intent, resultCode, shadowOf(result).getResultIntent());
        return intent;
    }

    /**
     * ShadowLog keeps every log of the test, so one shown interstitial stays visible to later
     * calls.
     */
    private static boolean interstitialShown() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InterstitialAd")) {
            if (item.msg.startsWith("interstitial shown")) return true;
        }
        return false;
    }

    @Test
    public void checkWithWrongAnswersShowsFailureAndInterstitialOnFourthFailure() throws Exception {
        // One semitone above the dictated pitch, or 82 when that is 83, so the answer is surely
        // wrong and stays in range.
        int wrongAnswer = notes().get(1).getPitch() == 83 ? 82 : notes().get(1).getPitch() + 1;
        drag(1, wrongAnswer - notes().get(1).getUserPitch(), true);
        int right = 0;
        // Counted over all notes, since other starting answers may already match their pitches.
        for (Note n : notes()) if (n.getUserPitch() == n.getPitch()) right++;
        int wrong = notes().size() - right;

        // The first three checks show no interstitial; the fourth does.
        for (int i = 1; i <= 3; i++) {
            check(Activity.RESULT_OK);
            assertFalse(interstitialShown());
        }
        Intent intent = check(Activity.RESULT_OK);
        assertTrue(interstitialShown());
        assertEquals(right, intent.getIntExtra("aciertos", -1));
        assertEquals(wrong, intent.getIntExtra("errores", -1));
        // The analytics result is right-dash-wrong, such as 5-1 for five right and one wrong.
        assertEquals(right + "-" + wrong, FirebaseAnalytics.getInstance(act).getUserProperty("resultado"));

        ResultadoAct result = Robolectric.buildActivity(ResultadoAct.class, intent).setup().get();
        assertEquals(act.getString(R.string.res_failed), ((TextView) result.findViewById(R.id.res_title)).getText().toString());
        String body = ((TextView) result.findViewById(R.id.res_body)).getText().toString();
        // The body holds the plural texts for both counts.
        assertTrue(body.contains(act.getResources().getQuantityString(R.plurals.res_ok_all, right, right)));
        assertTrue(body.contains(act.getResources().getQuantityString(R.plurals.res_error_all, wrong, wrong)));

        // After a check the wrong answer is drawn soft red, its dictated note dimmed, and right
        // notes in the base colour.
        Bitmap after = draw();
        assertTrue("wrong answer", pixels(after, R.color.nota_failed_soft) > 0);
        assertTrue("its dictation note", pixels(after, R.color.nota_dimmed) > 0);
        assertTrue("right notes", pixels(after, R.color.nota_base) > 0);
    }

    @Test
    public void checkAllRightShowsSuccessAndCancelShowsNoInterstitial() throws Exception {
        for (int i = 0; i < notes().size(); i++) {
            // Drags each answer onto its dictated pitch, making every note right.
            drag(i, notes().get(i).getPitch() - notes().get(i).getUserPitch(), true);
        }
        Intent intent = check(Activity.RESULT_OK);
        assertEquals(0, intent.getIntExtra("errores", -1));
        ResultadoAct result = Robolectric.buildActivity(ResultadoAct.class, intent).setup().get();
        assertEquals(act.getString(R.string.res_super), ((TextView) result.findViewById(R.id.res_title)).getText().toString());
        assertEquals(act.getString(R.string.res_super_body), ((TextView) result.findViewById(R.id.res_body)).getText().toString());

        // Even with big-banner set to 3, a cancelled check must show no interstitial.
        prefs().edit().putInt("big-banner", 3).commit();
        // One semitone away from the pitch, downward at 83, so the check has an error.
        drag(0, notes().get(0).getPitch() == 83 ? -1 : 1, true);
        check(Activity.RESULT_CANCELED);
        assertFalse(interstitialShown());
    }

    @Test
    public void heldNoteIsLetGoWhenSettingsBringFewerNotes() throws Exception {
        tapButton(2);
        Intent open = shadowOf(act).getNextStartedActivityForResult().intent;
        // Note 5 is pressed and held while the new settings arrive.
        drag(5, 0, false);
        // The result copies the opened extras and overrides only the note count, so the list
        // shrinks to 2 notes while note 5 is held.
        shadowOf(act).receiveResult(open, Activity.RESULT_OK, new Intent().putExtras(open.getExtras()).putExtra("numNotas", 2));
        int first = notes().get(0).getUserPitch(), second = notes().get(1).getUserPitch();
        // Moving and releasing the dropped note must leave the two remaining answers as they were.
        touch(MotionEvent.ACTION_MOVE, 0, 0);
        touch(MotionEvent.ACTION_UP, 0, view.getMedidas().getTopZoneHeight() + 10);
        assertEquals(2, notes().size());
        assertEquals(first, notes().get(0).getUserPitch());
        assertEquals(second, notes().get(1).getUserPitch());
    }

    @Test
    public void settingsAppliedAreKeptForTheNextStart() throws Exception {
        tapButton(2);
        Intent open = shadowOf(act).getNextStartedActivityForResult().intent;
        Intent back = new Intent().putExtras(open.getExtras());
        // Every setting is changed so each one can be read back after a restart.
        back.putExtra("numNotas", 11).putExtra("tonalidadIndex", 2).putExtra("tonica", 9)
                .putExtra("altSus", 3).putExtra("octava", 1).putExtra("tempo", 120).putExtra("random", 4)
                .putExtra("instrumento", 3).putExtra("infoNota", false).putExtra("followNota", false);
        shadowOf(act).receiveResult(open, Activity.RESULT_OK, back);
        assertEquals(11, notes().size());
        // Destroys the activity so the next start reads everything back from the preferences.
        controller.pause().stop().destroy();

        start();
        Settings s = view.getSettings();
        assertEquals(11, s.getNumNotes());
        assertEquals(2, s.getScaleIndex());
        assertEquals(9, s.getTone());
        assertEquals(3, s.getAlteration());
        assertEquals(1, s.getOctave());
        assertEquals(120, s.getTempo());
        assertEquals(4, s.getRandom());
        assertEquals(3, s.getInstrument());
        assertFalse(s.isInfoNote());
        assertFalse(s.isFollowNote());
        // The restored note count also sizes the new dictation.
        assertEquals(11, notes().size());
    }
}
