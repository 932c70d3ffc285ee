/*
 * Serialises a list of notes into a one-track MIDI file: a header chunk, then a track chunk whose
 * note events are first built in memory so the chunk length can be written ahead of them.
 * writeFile and writeFileOnChannel differ only in the channel they pass down. Inside the track, a
 * fixed meta event, a tempo computed from the BPM and a program change come before the note
 * events. writeVarLength both writes delta times and returns how many bytes it wrote, which is how
 * writeTrack totals the event bytes.
 */
package com.garviren.dictadomusical_lite.audio;

import com.garviren.dictadomusical_lite.model.Note;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Writes generated note sequences to standard MIDI files (format 0, PPQ 192) using a simple
 * tempo derived from BPM.
 */
public class MidiWriter {
    /**
     * Ticks per quarter note, written as the header's division.
     */
    private final short division = 192;
    private final int tempoFieldLength = 3;
    private final int timeSigFieldLength = 3;
    private final byte noteStatusBase = -112;
    private final byte[] trackHeader = new byte[]{0, -1, 88, 4, 4, 2, 24, 8};
    /**
     * Only its length is read, in writeTrackLength, to count the four bytes that writeTempo writes
     * before the three tempo bytes.
     */
    private final byte[] tempoEvent = new byte[]{0, -1, 81, (byte)tempoFieldLength};
    private final byte[] endOfTrack = new byte[]{0, -1, 47, 0};
    /**
     * A quarter of a 192-tick quarter note, so one step is a sixteenth.
     */
    private final int ticksPerStep = 48;

    /**
     * Packs 7-bit groups into buffer with the first group in the low byte and the continuation bit
     * set on every later group, then writes from the low byte up; 200 gives 0x4881, written as
     * 0x81 0x48, and returns 2. Zero or a negative value writes one byte.
     */
    private int writeVarLength(int value, DataOutputStream dataOutputStream) throws IOException {
        long buffer = value & 127;
        value >>= 7;
        while (value > 0) {
            buffer = ((buffer << 8) | (value & 127) | 128);
            value >>= 7;
        }
        int fieldLength = 0;

        while(true) {
            dataOutputStream.writeByte((byte) buffer);
            ++fieldLength;
            if ((128 & buffer) == 0) {
                return fieldLength;
            }

            buffer >>= 8;
        }
    }

    /**
     * Writes the 14-byte header: a chunk tag, length 6, format 0, one track and the division.
     */
    private void writeHeader(DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeInt(1297377380);
        dataOutputStream.writeInt(6);
        dataOutputStream.writeShort(0);
        dataOutputStream.writeShort(1);
        dataOutputStream.writeShort(division);
    }

    private void writeTempo(DataOutputStream dataOutputStream, int bpm) throws IOException {
        dataOutputStream.writeByte(0);
        dataOutputStream.writeByte(-1);
        dataOutputStream.writeByte(81);
        this.writeVarLength(tempoFieldLength, dataOutputStream);
        // Microseconds per quarter note: 60 bpm gives 1,000,000 and 120 gives 500,000. A bpm of 0
        // makes the float Infinity, which the cast clamps to Integer.MAX_VALUE, and only its low
        // three bytes are written.
        bpm = (int)(1000000.0F * (60.0F / bpm));
        dataOutputStream.writeByte((byte)(bpm >> 16 & 255));
        dataOutputStream.writeByte((byte)(bpm >> 8 & 255));
        dataOutputStream.writeByte((byte)(bpm & 255));
    }

    private void writeTrack(DataOutputStream dataOutputStream, ArrayList<Note> notes, int channel, int program, int bpm) throws IOException {
        // Events go to a memory buffer first because the chunk length must be written before them.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream eventStream = new DataOutputStream(byteArrayOutputStream);
        int length = 0;

        for (Note note : notes) {
            length += writeVarLength(0, eventStream);
            // -112 is 0x90 as a signed byte, so channels 0 to 15 give 0x90 to 0x9F; the channel is
            // expected to stay in that range.
            int status = noteStatusBase + channel;
            // note on
            eventStream.writeByte(status);
            eventStream.writeByte((byte)note.getPitch());
            // The byte in the velocity position carries the note's duration, cast to a byte.
            eventStream.writeByte((byte)note.getDuration());
            // The note-off comes 48 × startStep ticks after the note-on; startStep 2 gives 96
            // ticks, a one-byte delta, so a note adds 1 + 3 + 1 + 3 = 8 bytes.
            length += 3 + writeVarLength(ticksPerStep * note.getStartStep(), eventStream);
            // same note again with zero velocity ends it
            eventStream.writeByte(status);
            eventStream.writeByte((byte)note.getPitch());
            eventStream.writeByte(0);
            length += 3;
        }

        eventStream.write(endOfTrack);
        // Writes the length, then the fixed meta event, tempo and program change, and only then
        // the buffered notes; writeTrackLength counts those three fixed events itself.
        this.writeTrackLength(dataOutputStream, length + endOfTrack.length);
        dataOutputStream.write(trackHeader);
        this.writeTempo(dataOutputStream, bpm);
        this.writeProgramChange(dataOutputStream, channel, program);
        dataOutputStream.write(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.size());
    }

    private void writeTrackStart(DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeInt(1297379947);
    }

    private void writeProgramChange(DataOutputStream dataOutputStream, int channel, int program) throws IOException {
        dataOutputStream.writeByte(0);
        // 0xC0 plus the channel, as for the note events.
        dataOutputStream.writeByte(channel - 64);
        dataOutputStream.writeByte((byte)program);
    }

    private void writeTrackLength(DataOutputStream dataOutputStream, int eventsLength) throws IOException {
        // Adds 18 fixed bytes: 8 for trackHeader, 4 + 3 for the tempo event, and 3 for the program
        // change, which is the same size as timeSigFieldLength. One note at step 2 gives 8 + 4 +
        // 18 = 30.
        dataOutputStream.writeInt(eventsLength + trackHeader.length + tempoEvent.length + tempoFieldLength + timeSigFieldLength);
    }

    public void writeFile(FileOutputStream fileOutputStream, ArrayList<Note> noteList, int program, int bpm) throws IOException {
        BufferedOutputStream bufferedOutputStream;
        DataOutputStream dataOutputStream;
        dataOutputStream = new DataOutputStream(bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 8192));
        this.writeHeader(dataOutputStream);
        this.writeTrackStart(dataOutputStream);
        this.writeTrack(dataOutputStream, noteList, 0, program, bpm);
        // Closing the data stream also closes the buffered stream and the caller's
        // FileOutputStream, so that stream can't be written to again.
        dataOutputStream.close();
        bufferedOutputStream.close();
    }

    public void writeFileOnChannel(FileOutputStream fileOutputStream, ArrayList<Note> noteList, int channel, int program, int bpm) throws IOException {
        BufferedOutputStream bufferedOutputStream;
        DataOutputStream dataOutputStream;
        dataOutputStream = new DataOutputStream(bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 8192));
        this.writeHeader(dataOutputStream);
        this.writeTrackStart(dataOutputStream);
        this.writeTrack(dataOutputStream, noteList, channel, program, bpm);
        dataOutputStream.close();
        bufferedOutputStream.close();

    }
}
