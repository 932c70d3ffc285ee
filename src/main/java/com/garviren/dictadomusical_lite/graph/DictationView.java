/*
 * Runs a melodic dictation screen: it generates a list of notes, writes them to a private MIDI
 * file, plays that file through the inner MediaPlayer subclass, and draws both a control band and
 * the staff. graphRenderer draws the top band and staffRenderer draws the notes, and onSizeChanged
 * sizes both from one shared StaffLayout. While the status is 4, the updater Runnable polls
 * progress every 50 ms on the static Handler and moves the staff's playing index and the graph's
 * progress. The user selects a note and moves its answer pitch up or down, and computeResult
 * counts the matches. setup must run before any drawing, layout or playback call, because it
 * creates the renderers, player, notes and updater that those calls use.
 */
package com.garviren.dictadomusical_lite.graph;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.AdSize;
import com.garviren.dictadomusical_lite.R;
import com.garviren.dictadomusical_lite.TouchHandler;
import com.garviren.dictadomusical_lite.audio.MidiWriter;
import com.garviren.dictadomusical_lite.audio.Tempo;
import com.garviren.dictadomusical_lite.data.Constants;
import com.garviren.dictadomusical_lite.exercise.NoteGenerator;
import com.garviren.dictadomusical_lite.model.IndexPair;
import com.garviren.dictadomusical_lite.model.Note;
import com.garviren.dictadomusical_lite.model.Settings;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DictationView extends View {
    /**
     * The static field shares one Handler across every instance, and all posting and removal of
     * the updater goes through it.
     */
    private static final Handler handler = new Handler();
    private final Context context;
    /**
     * Holds the sizes that both renderers and the partial invalidate calls read; onSizeChanged and
     * layoutForCount set its values.
     */
    private StaffLayout medidas;
    private Player player;
    private GraphRenderer graphRenderer;
    private NoteStaffRenderer staffRenderer;
    private TouchHandler userInput;
    private Settings settings;
    /**
     * Each Note holds both the dictated pitch and the user's answer. refreshNotes replaces the
     * whole list, so any index taken from the old list is invalid afterwards.
     */
    private ArrayList<Note> notasDictadoAndUser;
    private NoteGenerator noteGenerator;
    // Playback status: 4 = playing, 3 = paused, 2 = stopped.
    class Player extends MediaPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
        /**
         * Shared playback record with the status, the position and duration in ms, and the
         * progress per note; it is built from the note count when the Player is constructed.
         */
        private Tempo state;

        /**
         * The player is its own prepared, completion and error listener, so status changes from
         * MediaPlayer callbacks land in the same Tempo that the control methods use. The note
         * count is read only here, which is why every refreshNotes is followed by resetPlayer.
         */
        Player() {
            setOnPreparedListener(this);
            setOnCompletionListener(this);
            setOnErrorListener(this);
            setPlaybackState(new Tempo(DictationView.this.getNotasSize()));
        }

        /**
         * Maps progress on the 0 to 1000 scale to a note index; if getProgressPerNote is 125,
         * progress 300 gives index 2.
         */
        private int toPosition(float valor) {
            // The result is truncated toward zero, so a note stays selected until progress reaches
            // the next multiple of getProgressPerNote.
            return (int) (valor / getPlaybackState().getProgressPerNote());
        }

        /**
         * Reverses currentProgress by turning a 0 to 1000 seek value into milliseconds; with a
         * duration of 5000 ms, 500 gives 2500 ms.
         */
        private int toMillis(int position) {
            return (int) ((((float) position) * getPlaybackState().getDuration()) / 1000.0f);
        }

        /**
         * One updater tick: it pushes the current progress to both renderers and reposts itself 50
         * ms later only while the status is 4, so the loop ends once the status changes and the
         * callbacks are removed.
         */
        private void syncProgress() {
            float progress = currentProgress();
            DictationView.this.staffRenderer.setPlayingIndex(toPosition(progress));
            DictationView.this.graphRenderer.setProgress(progress);
            if (getPlaybackState().getStatus() == 4) {
                DictationView.handler.postDelayed(DictationView.this.updater, 50);
            }
        }

        private float currentProgress() {
            // The duration is the one returned by playFile, so progress runs from 0 to 1000 over
            // the whole file. For example, 2500 ms into a 5000 ms file gives 500.
            return (((float) getCurrentPosition()) * 1000.0f) / getPlaybackState().getDuration();
        }

        /**
         * Loads the descriptor, prepares it synchronously and starts playback, then returns the
         * duration in ms, or -1 when any of the three caught exceptions occurs.
         */
        int playFile(FileDescriptor fileDescriptor) {
            int duration;
            try {
                // The MediaPlayer state machine accepts setDataSource only in the Idle state, so a
                // player that has played before must be reset first.
                reset();
                setDataSource(fileDescriptor);
                prepare();
                setLooping(false);
                start();
                duration = getDuration();
                return duration;
            } catch (IllegalArgumentException e) {
                duration = -1;
            } catch (IllegalStateException e2) {
                duration = -1;
            } catch (IOException e3) {
                duration = -1;
            }
            return duration;
        }

        /**
         * stop throws IllegalStateException from states such as Idle; the exception is swallowed
         * so that stopPlayback can still go on to reset the status and position.
         */
        void stopQuietly() {
            if (isLooping()) {
                setLooping(false);
            }
            try {
                stop();
            } catch (IllegalStateException e) {
            }
        }

        /**
         * Takes a seek bar value on the 0 to 1000 scale. It does nothing while the status is
         * stopped (2 or below).
         */
        void seekPlayback(int barraSeekBar) {
            if (getPlaybackState().getStatus() > 2) {
                int progressInMillis = toMillis(barraSeekBar);
                // While playing, the player pauses, seeks, then resumes through
                // startOrResume(true), which restarts the updater. While paused, the renderers are
                // updated directly and no polling is scheduled.
                if (getPlaybackState().getStatus() == 4) {
                    DictationView.handler.removeCallbacks(DictationView.this.updater);
                    pause();
                    getPlaybackState().setStatus(3);
                    getPlaybackState().setPosition(progressInMillis);
                    seekTo(progressInMillis);
                    startOrResume(true);
                    return;
                }
                getPlaybackState().setPosition(progressInMillis);
                seekTo(progressInMillis);
                float progress = currentProgress();
                DictationView.this.staffRenderer.setPlayingIndex(toPosition(progress));
                DictationView.this.graphRenderer.setProgress(progress);
            }
        }

        void setPlaybackState(Tempo state) {
            this.state = state;
        }

        /**
         * With resume true, start continues the current file; with false, playSavedMidi reloads
         * inner2.mid from the beginning. Setting status 4 first means the check below sees 2 only
         * when playSavedMidi failed.
         */
        void startOrResume(boolean resume) {
            getPlaybackState().setStatus(4);
            if (resume) {
                start();
            } else {
                playSavedMidi();
            }
            // playSavedMidi sets the state back to stopped when the file can't be played.
            if (getPlaybackState().getStatus() == 4) {
                syncProgress();
            }
        }

        /**
         * Opens the file that saveMidi writes in the app's files directory and plays it through
         * its descriptor; the stream is closed once playFile returns.
         */
        void playSavedMidi() {
            FileInputStream stream = null;
            int duration = -1;
            try {
                stream = new FileInputStream(new StringBuffer().append(DictationView.this.context.getFilesDir().getPath()).append("/").append("inner2.mid").toString());
                duration = playFile(stream.getFD());
                stream.close();
            } catch (IOException e) {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            // When the file can't be opened or played, the player is stopped and the duration
            // keeps its previous value.
            if (duration < 0) {
                this.state.setStatus(2);
            } else {
                this.state.setDuration(duration);
            }
        }

        /**
         * Acts only while playing. Removing the updater first stops the polling loop before the
         * status leaves 4.
         */
        void pausePlayback() {
            if (getPlaybackState().getStatus() == 4) {
                DictationView.handler.removeCallbacks(DictationView.this.updater);
                pause();
                // The paused position is kept.
                getPlaybackState().setPosition(getCurrentPosition());
                getPlaybackState().setStatus(3);
            }
        }

        void stopPlayback() {
            // Only a playing or paused player is stopped. The position returns to 0 and no note
            // stays selected.
            if (getPlaybackState().getStatus() > 2) {
                DictationView.handler.removeCallbacks(DictationView.this.updater);
                stopQuietly();
                getPlaybackState().setStatus(2);
                getPlaybackState().setPosition(0);
                DictationView.this.staffRenderer.setPlayingIndex(-1);
            }
        }

        Tempo getPlaybackState() {
            return this.state;
        }

        /**
         * Runs when the file ends. It does what stopPlayback does except call stop, since the
         * player has already finished, and it also sets graph mode 2.
         */
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            getPlaybackState().setStatus(2);
            DictationView.handler.removeCallbacks(DictationView.this.updater);
            DictationView.this.graphRenderer.setMode(2);
            getPlaybackState().setPosition(0);
            DictationView.this.staffRenderer.setPlayingIndex(-1);
            // Only the top band, of height getTopZoneHeight, is redrawn; onSizeChanged gives that
            // band to graphRenderer.
            DictationView.this.invalidate(0, 0, DictationView.this.medidas.getWidth(), DictationView.this.medidas.getTopZoneHeight());
        }

        /**
         * Returning false makes MediaPlayer call onCompletion next, so an error also returns the
         * state to stopped.
         */
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            return false;
        }

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            getPlaybackState().setStatus(4);
        }
    }

    /**
     * Receives the id of a button when the release lands on the same button that was pressed;
     * releaseButton calls it.
     */
    public interface EventListener {
        void onEvent(int i);
    }

    private EventListener eventListener;
    private Runnable updater;
    /**
     * Index into notasDictadoAndUser of the note whose selected flag is set, or -1 when no note is
     * selected.
     */
    private int selectedNote = -1;
    /**
     * Number of notes that drawNotes shows; while revealing is true, each onDraw raises it by one.
     */
    private int revealed = 0;
    private boolean revealing = false;
    /**
     * Id of the button being held down, or -1; highlightButton sets it and releaseButton compares
     * against it.
     */
    private int pressedButton = -1;

    public DictationView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The order matters. Settings load before initNotes because the generator and the MIDI writer
     * read them, and initNotes runs before resetPlayer because the Player constructor reads the
     * note count.
     */
    public void setup() {
        String[] itemsArray = getResources().getStringArray(R.array.menu_items);
        // StaffLayout receives the screen density and the smart banner height in pixels, and
        // layout takes that banner height off the view height.
        setMedidas(new StaffLayout(getContext().getResources().getDisplayMetrics().density, AdSize.SMART_BANNER.getHeightInPixels(this.context)));
        setUserInput(new TouchHandler(this, itemsArray.length));
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prefs = this.context.getSharedPreferences("dictadolite-shared-prefs", 0);
        setSettings(new Settings());
        getSettings().load(prefs);
        initNotes();
        resetPlayer();
        String[] noteNames = getNoteNames(getSettings().getAlteration());
        int[] menu_item_colors = getMusicControlColorsInts();
        int[] nota_colors = getPentaColorsInts();
        String graphTextMeasure = this.context.getResources().getString(R.string.btn_text_measure);
        Typeface typeface = ResourcesCompat.getFont(this.context, R.font.main_text);
        this.graphRenderer = new GraphRenderer(itemsArray, menu_item_colors, graphTextMeasure, typeface);
        this.staffRenderer = new NoteStaffRenderer(getMedidas(), noteNames, nota_colors, getSettings().getAlteration());
        // The updater drives the 50 ms polling loop: syncProgress reposts it while playing, and
        // each tick redraws the whole view.
        this.updater = new Runnable() {
            @Override
            public void run() {
                DictationView.this.player.syncProgress();
                DictationView.this.invalidate();
            }
        };
    }

    private void initNotes() {
        this.noteGenerator = new NoteGenerator();
        this.noteGenerator.configure(this.settings);
        refreshNotes();
    }

    /**
     * Generates a new dictation and rewrites inner2.mid, so that playback matches the notes on
     * screen.
     */
    private void refreshNotes() {
        setNotasDictadoAndUser(this.noteGenerator.generate());
        // A note held in the old list is not one of the new notes.
        this.selectedNote = -1;
        saveMidi();
    }

    /**
     * The float seek bar value is truncated to an int. The whole view is redrawn because the
     * highlighted staff note may change.
     */
    public void seek(float barraSeekBar) {
        this.player.seekPlayback((int) barraSeekBar);
        invalidate();
    }

    /**
     * Each MediaPlayer holds native resources until release, so the old player is released before
     * it is replaced.
     */
    private void resetPlayer() {
        releasePlayer();
        this.player = new Player();
    }

    /**
     * Presses are ignored until an EventListener is set, so no button lights up when nothing would
     * receive its event.
     */
    public void highlightButton(int idButton) {
        if (this.eventListener != null) {
            this.pressedButton = idButton;
            invalidate();
        }
    }

    /**
     * The generator is reconfigured before refreshNotes, and the player is recreated after it for
     * the new note count. The staff is then laid out again for the number of notes in the
     * settings, and display mode returns to 0.
     */
    public void applySettings(Settings settings) {
        setSettings(settings);
        setPantallaNow(0);
        this.staffRenderer.setSpellingMode(getSettings().getAlteration());
        this.staffRenderer.setNoteNames(getNoteNames(getSettings().getAlteration()));
        this.noteGenerator.configure(settings);
        refreshNotes();
        resetPlayer();
        this.medidas.layoutForCount(getSettings().getNumNotes());
        invalidate();
    }

    /**
     * Rebuilds the cached paths of both renderers and the staff text size from the current
     * StaffLayout values.
     */
    public void resetDisplay() {
        this.staffRenderer.buildPaths();
        this.graphRenderer.buildPaths();
        updateTextSize();
    }

    /**
     * Text size follows the note width; for example, a noteWidth of 20 gives 20 px.
     */
    private void updateTextSize() {
        int max = this.medidas.getNoteWidth();
        if (max >= 28) {
            // Text size is capped at 28 px no matter how wide the notes get.
            max = 28;
        }
        this.staffRenderer.getTextPaint().setTextSize(max);
    }

    private int getColor(int idColor) {
        return ContextCompat.getColor(this.context, idColor);
    }

    /**
     * Constants.NOTE_SETS[idMode] lists indexes into the notas_all string array. The result keeps
     * that order, with one name per index.
     */
    private String[] getNoteNames(int idMode) {
        String[] noteNames = new String[Constants.NOTE_SETS[idMode].length];
        String[] allNotes = getResources().getStringArray(R.array.notas_all);
        for (int i = 0; i < Constants.NOTE_SETS[idMode].length; i++) {
            noteNames[i] = allNotes[Constants.NOTE_SETS[idMode][i]];
        }
        return noteNames;
    }

    /**
     * The array goes to GraphRenderer as it is, so its order is the order that class receives.
     */
    private int[] getMusicControlColorsInts() {
        return new int[]{getColor(R.color.bg_music_controller), getColor(R.color.bg_slider_circle_screen_main), getColor(R.color.bg_btn_screen_main), getColor(R.color.bg_btn_on_screen_main), getColor(R.color.borde_btn_screen_main), getColor(R.color.borde_btn_on_screen_main), getColor(R.color.colorTextoDark)};
    }

    private int[] getPentaColorsInts() {
        return new int[]{getColor(R.color.nota_base), getColor(R.color.nota_dimmed), getColor(R.color.nota_failed_soft), getColor(R.color.nota_playing), getColor(R.color.bg_screen_main), getColor(R.color.penta_lineas), getColor(R.color.colorPrimaryDark), getColor(R.color.texto_negro)};
    }

    /**
     * A release counts only when it matches the pressed button, and the highlight is cleared
     * either way. Button id 2 stops playback before the event is passed on.
     */
    public void releaseButton(int idButton) {
        if (this.eventListener == null) {
            return;
        }
        boolean released = this.pressedButton == idButton;
        this.pressedButton = -1;
        invalidate();
        if (released) {
            if (idButton == 2) {
                this.player.stopPlayback();
            }
            this.eventListener.onEvent(idButton);
        }
    }

    /**
     * Playback stops before the notes are replaced, and the player is then recreated for the new
     * list. Setting revealed to -1 with revealing true starts the reveal: the first onDraw step
     * raises it to 0 and waits 300 ms.
     */
    public void restart() {
        setPantallaNow(0);
        this.player.stopPlayback();
        refreshNotes();
        resetPlayer();
        this.medidas.layoutForCount(getNotasDictadoAndUser().size());
        this.revealing = true;
        this.revealed = -1;
        invalidate();
    }

    public void highlightNote(int index) {
        // Only the upper bound is checked. The note's selected flag marks the selection, and
        // clearHighlight resets it.
        if (index < getNotasDictadoAndUser().size()) {
            getNotasDictadoAndUser().get(index).setSelected(true);
            this.selectedNote = index;
            invalidate();
        }
    }

    /**
     * The IndexPair holds the right count first and the miss count second.
     */
    public IndexPair computeResult() {
        int right = 0;
        int miss = 0;
        for (Note note : getNotasDictadoAndUser()) {
            // A note counts as right when getUserPitch equals getPitch; raiseNote and lowerNote
            // change the getUserPitch side. After counting, display mode 1 is shown.
            if (note.getUserPitch() == note.getPitch()) {
                right++;
            } else {
                miss++;
            }
        }
        setPantallaNow(1);
        invalidate();
        return new IndexPair(right, miss);
    }

    /**
     * selectedNote must index the current list; refreshNotes keeps this true by resetting it to
     * -1.
     */
    public void clearHighlight() {
        if (this.selectedNote > -1) {
            getNotasDictadoAndUser().get(this.selectedNote).setSelected(false);
            this.selectedNote = -1;
            invalidate();
        }
    }

    /**
     * Raises the selected note's answer by one. 83 is the highest value accepted, and a press at
     * 83 is ignored.
     */
    public void raiseNote() {
        if (this.selectedNote > -1) {
            Note note = getNotasDictadoAndUser().get(this.selectedNote);
            int newCodeNote = note.getUserPitch() + 1;
            if (newCodeNote <= 83) {
                note.setUserPitch(newCodeNote);
                invalidate();
            }
        }
    }

    public void lowerNote() {
        if (this.selectedNote > -1) {
            Note note = getNotasDictadoAndUser().get(this.selectedNote);
            int newCodeNote = note.getUserPitch() - 1;
            // The value moves down in steps of one and stops at Constants.FIRST_NOTE.
            if (newCodeNote >= Constants.FIRST_NOTE.byteValue()) {
                note.setUserPitch(newCodeNote);
                invalidate();
            }
        }
    }

    public StaffLayout getMedidas() {
        return this.medidas;
    }

    public int getNotasSize() {
        return getNotasDictadoAndUser().size();
    }

    private ArrayList<Note> getNotasDictadoAndUser() {
        return this.notasDictadoAndUser;
    }

    public Settings getSettings() {
        return this.settings;
    }

    /**
     * The display mode is stored in staffRenderer, not in this view.
     */
    private int getPantallaNow() {
        return this.staffRenderer.getDisplayMode();
    }

    private TouchHandler getUserInput() {
        return this.userInput;
    }

    /**
     * A status of 2 or less starts the file from the beginning, 4 pauses it and 3 resumes it. Only
     * the top band is invalidated here, because while playing the updater redraws everything.
     */
    public void togglePlayback() {
        if (this.player.getPlaybackState().getStatus() <= 2) {
            this.player.startOrResume(false);
        } else if (this.player.getPlaybackState().getStatus() == 4) {
            this.player.pausePlayback();
        } else if (this.player.getPlaybackState().getStatus() == 3) {
            this.player.startOrResume(true);
        }
        invalidate(0, 0, this.medidas.getWidth(), this.medidas.getTopZoneHeight());
    }

    /**
     * Sets the stop button highlight, which releaseStopButton clears later.
     */
    public void stopPlayback() {
        this.player.stopPlayback();
        this.graphRenderer.setHighlighted(true);
        invalidate(0, 0, this.medidas.getWidth(), this.medidas.getTopZoneHeight());
    }

    /**
     * Rewrites inner2.mid on channel 0 with the instrument program and tempo from the settings.
     * The file is deleted first, so if the open fails no earlier file is left; playSavedMidi then
     * gets an IOException and sets the status to 2.
     */
    private void saveMidi() {
        MidiWriter midiWriter = new MidiWriter();
        try {
            this.context.getApplicationContext().deleteFile("inner2.mid");
            midiWriter.writeFileOnChannel(this.context.getApplicationContext().openFileOutput("inner2.mid", 0), getNotasDictadoAndUser(), 0, Constants.INSTRUMENT_PROGRAMS[this.settings.getInstrument()], this.settings.getTempo());
        } catch (Exception e) {
        }
    }

    public void releaseStopButton() {
        if (this.graphRenderer.isHighlighted()) {
            this.graphRenderer.setHighlighted(false);
            invalidate(0, 0, this.medidas.getWidth(), this.medidas.getTopZoneHeight());
        }
    }

    /**
     * stopPlayback removes the updater and resets the status before reset and release. A released
     * instance can't be used again, so the field is nulled and resetPlayer creates a new player.
     */
    public void releasePlayer() {
        if (this.player != null) {
            this.player.stopPlayback();
            this.player.reset();
            this.player.release();
            this.player = null;
        }
    }

    private void setMedidas(StaffLayout medidas) {
        this.medidas = medidas;
    }

    private void setNotasDictadoAndUser(ArrayList<Note> notasDictadoAndUser) {
        this.notasDictadoAndUser = notasDictadoAndUser;
    }

    private void setPantallaNow(int i) {
        this.staffRenderer.setDisplayMode(i);
    }

    private void setSettings(Settings settings) {
        this.settings = settings;
    }

    private void setUserInput(TouchHandler touchHandler) {
        this.userInput = touchHandler;
    }

    /**
     * Draws the top band with the current status and pressed button, then the staff with only the
     * first revealed notes.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        this.graphRenderer.draw(canvas, this.player.getPlaybackState().getStatus(), getSettings().getNumNotes(), this.pressedButton);
        if (this.revealing) {
            advanceReveal();
        } else {
            this.revealed = getNotasDictadoAndUser().size();
        }
        this.staffRenderer.drawNotes(canvas, getNotasDictadoAndUser(), this.revealed, getSettings().isInfoNote(), getSettings().isFollowNote());
    }

    // Reveals the notes one by one, scheduling a redraw for each step.
    private void advanceReveal() {
        // Integer division sets the delay per step: 8 notes give f = 2 and 60 ms per note, 4 notes
        // give f = 4 and 120 ms, and more than 16 notes give f = 0 and no delay.
        float f = (float) (16 / getNotasDictadoAndUser().size());
        this.revealed++;
        if (this.revealed <= getNotasDictadoAndUser().size()) {
            long notasTiempo;
            if (this.revealed > 0) {
                notasTiempo = (long) (30.0f * f);
            } else {
                notasTiempo = 300;
            }
            postInvalidateDelayed(notasTiempo);
            return;
        }
        // Once revealed passes the note count, the reveal ends and revealed is held at the full
        // count.
        this.revealing = false;
        this.revealed = getNotasDictadoAndUser().size();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // All touch input goes to the TouchHandler, which was built with this view and the menu
        // item count.
        return getUserInput().onTouchEvent(e);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys are forwarded to the TouchHandler, but the default View handling still decides the
        // return value.
        getUserInput().onKeyEvent(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    public void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int dir = this.context.getResources().getConfiguration().orientation;
        getMedidas().layout(w, h, getNotasDictadoAndUser().size(), dir);
        int density = (int) Math.ceil(getMedidas().getDensity());
        this.graphRenderer.layout(dir, 0, getMedidas().getWidth(), getMedidas().getTopZoneHeight(), density);
        this.staffRenderer.setLayout(getMedidas().getTopZoneHeight(), getMedidas().getWidth(), density);
        resetDisplay();
    }
}
