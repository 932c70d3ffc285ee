/*
 * Writes two notes with MidiWriter.writeFileOnChannel to a temporary file, checks the raw bytes of
 * the header, tempo, program change and first note end, and then parses the file with
 * javax.sound.midi to check resolution and the final tick. The arguments channel 3, program 40 and
 * tempo 120 are what the byte checks expect.
 */
package com.garviren.dictadomusical_lite.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.garviren.dictadomusical_lite.model.Note;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

public class MidiWriterTest {

    @Test
    public void writesOneTrackWhoseLengthAndDeltasParse() throws Exception {
        ArrayList<Note> notes = new ArrayList<>();
        // Two notes: pitch 64 at step 4 and pitch 68 at step 8.
        for (int step : new int[]{4, 8}) {
            Note note = new Note();
            note.setPitch(60 + step);
            note.setStartStep(step);
            notes.add(note);
        }
        File file = File.createTempFile("midi", ".mid");
        new MidiWriter().writeFileOnChannel(new FileOutputStream(file), notes, 3, 40, 120);
        // Layout read below: header chunk at 0..13, MTrk tag at 14..17, track length at 18..21,
        // events from 22; the bytes 0x81 0x40 decode as (1 << 7) + 0x40 = 192, and 0x93 is a
        // note-on on channel 3 with velocity 0, which ends the note.
        byte[] bytes = Files.readAllBytes(file.toPath());

        assertArrayEquals("MThd", "MThd".getBytes(), Arrays.copyOfRange(bytes, 0, 4));
        // The length is four big-endian bytes; it must cover the rest of the file, so the file
        // holds exactly one track.
        int trackLength = ((bytes[18] & 0xff) << 24) | ((bytes[19] & 0xff) << 16) | ((bytes[20] & 0xff) << 8) | (bytes[21] & 0xff);
        assertEquals(bytes.length - 22, trackLength);
        // tempo 120 bpm: 500000 us per quarter note
        assertArrayEquals(new byte[]{0, -1, 81, 3, 0x07, (byte) 0xA1, 0x20}, Arrays.copyOfRange(bytes, 30, 37));
        // program change on the file's channel
        assertArrayEquals(new byte[]{0, (byte) 0xC3, 40}, Arrays.copyOfRange(bytes, 37, 40));
        // delta of 192 ticks as a two-byte variable-length quantity
        assertArrayEquals(new byte[]{(byte) 0x81, 0x40, (byte) 0x93, 64, 0}, Arrays.copyOfRange(bytes, 44, 49));

        Sequence sequence = MidiSystem.getSequence(file);
        // 192 ticks per quarter note.
        assertEquals(192, sequence.getResolution());
        Track track = sequence.getTracks()[0];
        // A javax Track always ends with its end-of-track meta event, so size - 2 is the last
        // written event, the second note's end.
        ShortMessage secondOff = (ShortMessage) track.get(track.size() - 2).getMessage();
        assertEquals(68, secondOff.getData1());
        assertEquals(0, secondOff.getData2());
        assertEquals(192 + 384, track.get(track.size() - 2).getTick());
    }
}
