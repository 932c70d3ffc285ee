/*
 * Plays one file at a time through the Android MediaPlayer it extends, and registers itself as its
 * own prepared, completion and error listener. loadDescriptor resets the player and prepares the
 * new source. When the player reports that it is prepared, onPrepared sets the flag and starts
 * playback. Completion or stopPlayback clears the flag and calls the PlaybackListener, so
 * setListener must be called first.
 */
package com.garviren.dictadomusical_lite.audio;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Thin wrapper around {@link MediaPlayer} that loads a file descriptor and notifies a
 * {@link PlaybackListener} once playback completes or is stopped.
 */
public class NotePlayer extends MediaPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private boolean prepared;

    private PlaybackListener listener;

    public interface PlaybackListener {
        void onFinished();
    }

    public NotePlayer() {
        super();
        setOnPreparedListener(this);
        setOnCompletionListener(this);
        setOnErrorListener(this);
        setPrepared(false);
    }

    private void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * reset lets one instance be reused. If any step throws, the exception is swallowed and the
     * player stays unprepared without notifying anyone.
     */
    public void loadDescriptor(FileDescriptor fileDescriptor) {
        try {
            reset();
            setDataSource(fileDescriptor);
            setLooping(false);
            prepare();
        } catch (IllegalArgumentException | IllegalStateException | IOException exc) {

        }
    }

    public boolean isPrepared() {
        return this.prepared;
    }

    public void stopPlayback() {
        try {
            // stop throws IllegalStateException in states where stopping is not allowed; then
            // neither the flag nor the listener is touched.
            stop();
            setPrepared(false);
            listener.onFinished();
        } catch (IllegalStateException exc) {
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        setPrepared(false);
        listener.onFinished();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning false makes MediaPlayer call onCompletion, so errors also reach the listener.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        setPrepared(true);
        start();
    }
}
