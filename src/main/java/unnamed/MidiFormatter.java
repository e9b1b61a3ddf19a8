/*
 * Turns Java Sound MIDI objects into readable text for logging. The sequence formatters print
 * header facts and an average tempo, then every event of every track. Each event goes through
 * eventToString, which dispatches on the status byte to the meta-message and channel-message
 * formatters. The private predicates at the end read the note-on, note-off, key and channel fields
 * of short messages, and findPreviousNoteOn uses them to pair a note-off with the note-on that
 * started it. All methods are static.
 */
package unnamed;

import java.io.File;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * A library of static methods for formatting parts of a Theme as Strings.
 */

public class MidiFormatter {

    private static int nou = 3;

    /**
     * Compares the float with each Sequence constant for exact equality; any other value gets the
     * fallback label.
     */
    private static String divisionTypeName(float divType) {
        String result;
        if (divType == Sequence.PPQ) {
            result = "PPQ";
        }
        else if (divType == Sequence.SMPTE_24) {
            result = "SMPTE_24";
        }
        else if (divType == Sequence.SMPTE_25) {
            result = "SMPTE_25";
        }
        else if (divType == Sequence.SMPTE_30DROP) {
            result = "SMPTE_30DROP";
        }
        else if (divType == Sequence.SMPTE_30) {
            result = "SMPTE_30";
        }
        else {
            result = "Unknown division type";
        }
        return result;
    }

    /**
     * Works by repeated subtraction: 75,500,000 us gives 75 seconds with 500000 us left over, then
     * 1 minute and 15 seconds, printed as 1' 15'' 500000 us. The minutes part is left out when it
     * is zero.
     */
    private static String microsecondsToString(long micros) {
        assert micros >= 0 :
          "Theme: microsecondsToString: micros < 0";
        String ret = "";
        long mins = 0;
        long secs = 0;

        while (micros >= 1000000) {
            micros -= 1000000;
            secs++;
        }

        while (secs >= 60) {
            secs -= 60;
            mins++;
        }

        if (mins > 0) {
            ret += mins + "' ";
        }
        ret += secs + "'' " + micros + " us";

        return ret;
    }

    /**
     * Puts the event's tick position first, then the text for its message.
     */
    public static String eventToString(MidiEvent event) {
        String ret = "";
        ret += "ticks: " + Long.toString(event.getTick()) + ", ";
        MidiMessage mess = event.getMessage();
        ret += messageToString(mess);

        return ret;
    }

    /**
     * Named cases cover the system statuses. 0xFF is also the meta status in Java Sound, so the
     * instanceof check separates meta events from a real system reset. Any other status is treated
     * as a channel message and cast to ShortMessage, and that cast throws ClassCastException for
     * other message types.
     */
    public static String messageToString(MidiMessage mess) {
        String ret = "";
        ret += Integer.toString(mess.getLength()) + " bytes: ";
        switch (mess.getStatus()) {
        case 0xF0:
            ret += "SYSTEM EXCLUSIVE";
            break;
        case 0xF1:
            ret += "MIDI TIME CODE";
            break;
        case 0xF2:
            ret += "SONG POSITION POINTER";
            break;
        case 0xF3:
            ret += "SONG SELECT";
            break;
        case 0xF6:
            ret += "TUNE REQUEST";
            break;
        case 0xF7:
            ret += "SPECIAL SYSTEM EXCLUSIVE";
            break;
        case 0xF8:
            ret += "TIMING CLOCK";
            break;
        case 0xFA:
            ret += "START";
            break;
        case 0xFB:
            ret += "CONTINUE";
            break;
        case 0xFC:
            ret += "STOP";
            break;
        case 0xFE:
            ret += "ACTIVE SENSING";
            break;
        case 0xFF:
            if (mess instanceof MetaMessage) {
                MetaMessage meta = (MetaMessage)mess;
                ret += metaMessageToString(meta);
            } else {
                ret += "SYSTEM RESET";
            }
            break;
        default:
            ShortMessage smess = (ShortMessage)mess;
            ret += shortMessageToString(smess);
        }
        return ret;
    }

    /**
     * Uses the same dispatch as messageToString but without the byte-count prefix. Only some
     * system messages get shorter labels; meta and channel messages use the full formatters.
     */
    public static String messageShortName(MidiMessage mess) {
        String ret = "";
        switch(mess.getStatus()) {
        case 0xF0:
            ret += "SYSTEM EXCLUSIVE";
            break;
        case 0xF1:
            ret += "MI TI CO";
            break;
        case 0xF2:
            ret += "SO PO PO";
            break;
        case 0xF3:
            ret += "SON SEL";
            break;
        case 0xF6:
            ret += "TUNE REQUEST";
            break;
        case 0xF7:
            ret += "SPECIAL SYSTEM EXCLUSIVE";
            break;
        case 0xF8:
            ret += "TIMING CLOCK";
            break;
      case 0xFA:
          ret += "START";
          break;
      case 0xFB:
          ret += "CONT";
          break;
      case 0xFC:
          ret += "STOP";
          break;
      case 0xFE:
          ret += "ACT SEN";
        break;
        case 0xFF:
            if (mess instanceof MetaMessage) {
                MetaMessage meta = (MetaMessage)mess;
                ret += metaMessageToString(meta);
            } else {
                ret += "SYS RESET";
            }
            break;
        default:
            ShortMessage smess = (ShortMessage)mess;
            ret += shortMessageToString(smess);
        }

        return ret;
    }

    /**
     * Text types 1 to 9 decode the data bytes with the platform default charset. The other types
     * list each byte as a signed decimal, so 0xFF prints as -1.
     */
    private static String metaMessageToString(MetaMessage meta) {
        String ret = "META: ";
        int type = meta.getType();
        byte[] data = meta.getData();

        switch (type) {
        case 0:
            ret += "Sequence number?: " + "data.length: " + data.length + " ";
            for (int i = 0; i < data.length; i++) {
                ret += new Byte(data[i]) + "  ";
            }
            break;
        case 1:
            ret += "Text: " + new String(data);
            break;
        case 2:
            ret += "Copyright: " + new String(data);
            break;
        case 3:
            ret += "Track/sequence name: " + new String(data);
            break;
        case 4:
            ret += "Instrument name: " + new String(data);
            break;
        case 5:
            ret += "Lyric: " + new String(data);
            break;
        case 6:
            ret += "Marker: " + new String(data);
            break;
        case 7:
            ret += "Cue point: " + new String(data);
            break;
        case 8:
            ret += "Program name: " + new String(data);
            break;
        case 9:
            ret += "Device port name: " + new String(data);
            break;
        case 0x20:
            ret += "Override channel?: ";
            for (int i = 0; i < data.length; i++) {
                ret += new Byte(data[i]) + "  ";
            }
            break;
        case 0x2F:
            ret += "end of track";
            break;
        case 0x51:
            // Set-tempo data is the standard three-byte microseconds-per-quarter-note value.
            ret += " tempo bpm: " + Tempo.bpmFromBytes(data);
            break;
        case 0x54:
            ret += "SMPTE offset: ";
            for (int i = 0; i < data.length; i++) {
                ret += new Byte(data[i]) + "  ";
            }
            break;
        case 0x58:
            ret += "time signature: ";
            for (int i = 0; i < data.length; i++) {
                ret += new Byte(data[i]) + "  ";
            }
            break;
        case 0x59:
            // Reads two data bytes without checking the length, so a shorter payload throws
            // ArrayIndexOutOfBoundsException. The first byte prints signed: negative counts are
            // flats, positive counts are sharps.
            ret += "key signature: " + data[0] + " flats/sharps, " + data[1] + " minor/major";
            break;
        case 0x7F:
            ret += "Proprietary event: ";
            for (int i = 0; i < data.length; i++) {
                ret += new Byte(data[i]) + "  ";
            }
            break;
        default:
            ret += "unknown type: " + type + ". ";
            for (int i = 0; i < data.length; i++) {
                ret += "  " + new Byte(data[i]);
            }
        }
        return ret;
    }

    public static String shortMessageToString(ShortMessage mess) {
        // A null message returns the text "null" instead of throwing.
        if (mess == null) {
            return "null";
        }
        String ret = "";
        int channel = mess.getChannel();
        if ((channel >=0) & (channel <=15)) {
            ret += "ch: ";
        } else {
            ret += "Strangel channelnumber: ";
        }
        ret += Integer.toString(channel) + " ";
        switch (mess.getCommand()) {
        case 0x80:
            ret += "NOTE OFF";
            ret += ", " + pitchAndVelocity(mess);
            break;
        case 0x90:
            // A NOTE ON with velocity 0 is the standard MIDI way to end a note, so it is labelled
            // as a note-off.
            if (mess.getData2() == 0) {
                ret += "NOTE OFF by vel ==  0";
                ret += ", " + pitchAndVelocity(mess);
            } else {
                ret += "NOTE ON";
                ret += ", " + pitchAndVelocity(mess);
            }
            break;
        case 0xA0:
            ret += "POLY PRESSURE";
            break;
        case 0xB0:
            ret += "CONTROL CHANGE:";
            ret += " control: " + mess.getData1();
            ret += ", value: " + mess.getData2();
            break;
        case 0xC0:
            ret += "PGR CNG";
            ret += ", prNo: " + Integer.toString(mess.getData1());
            break;
        case 0xD0:
            ret += "CH PRESS";
            ret += ": " + Integer.toString(mess.getData1());
            break;
        case 0xE0:
            ret += "PITCH BEND";
            break;
        default:
            ret += "Unknown command";
        }
        return ret;
    }

    /**
     * Data1 is the key number, given a name through Interval, and data2 is the velocity.
     */
    private static String pitchAndVelocity(ShortMessage mess) {
        String ret = "";
        ret += "pitch: " + Interval.nameOf(mess.getData1());
        ret += ", vel: " + Integer.toString(mess.getData2());
        return ret;
    }
    
    /**
     * Unlike sequenceToString, it adds the file name and size, and takes the resolution from the
     * LoadedFileState field rather than from the Sequence.
     */
    public static String themeToString(Tune theme) {
        DebugUtil.log("Theme inspector: SequenceToString for theme");
        String ret = "";
        String nl = "\n";

        ret += "\n";

        LoadedFileState seq = theme.sequence;
        File file = theme.midiFile;

        ret += file.getName() + nl;
        ret += "Filelength: " + file.length() + " bytes" + nl;
        ret += "Divtype: " + divisionTypeName(seq.sequence.getDivisionType()) + nl;
        ret += "Resolution: " + seq.resolution + nl;

        Track[] tracks = seq.sequence.getTracks();
        ret += "#tracks: " + tracks.length + nl;
        long micros = seq.sequence.getMicrosecondLength();
        ret += "Duration: " + MidiFormatter.microsecondsToString(micros) + nl;
        long ticks = seq.sequence.getTickLength();
        ret += "Duration ticks: " + ticks + nl;
        // The average tempo is beats divided by minutes. Example: 3840 ticks at resolution 480 are
        // 8 beats, and 4,000,000 us is 1/15 of a minute, giving 120 bpm. A zero microsecond length
        // gives Infinity, or NaN when the tick length is also zero.
        double beats = (double)ticks / (double)seq.resolution;
        ret += "Duration beats: " + beats + nl;
        Double bpm = new Double(beats / ((double)micros / 60000000));
        
        ret += "Tempo: " + bpm + " bpm" + nl;

        for (int i = 0; i < tracks.length; i++) {
            Track track = tracks[i];
            ret += nl;
            ret += "Track no " + Integer.toString(i) + ", " +
              Integer.toString(i) + nl;
            ret += Integer.toString(track.size()) + " events" + nl;
            for (int j = 0; j < track.size(); j++) {
                MidiEvent mev = track.get(j);
                ret += eventToString(mev) + nl;
            }
        }
        return ret;
    }

    /**
     * The spacing string follows every event, including the last one.
     */
    public static String trackToString(Track track, String spacing) {
        String ret = "";
        
        for (int j = 0; j < track.size(); j++) {
            MidiEvent mev = track.get(j);
            ret += eventToString(mev) + spacing;
        }
        return ret;
    }
    
    /**
     * Formats a bare Sequence the same way as themeToString, without the file details.
     */
    public static String sequenceToString(Sequence seq) {
        DebugUtil.log("Theme inspector: SequenceToString for sequence");
        String ret = "";
        String nl = "\n";

        ret += "\n";

        ret += "Divtype: " + divisionTypeName(seq.getDivisionType()) + nl;
        ret += "Resolution: " + seq.getResolution() + nl;

        Track[] tracks = seq.getTracks();
        ret += "#tracks: " + tracks.length + nl;
        long micros = seq.getMicrosecondLength();
        ret += "Duration: " + MidiFormatter.microsecondsToString(micros) + nl;
        long ticks = seq.getTickLength();
        ret += "Duration ticks: " + ticks + nl;
        double beats = (double)ticks / (double)seq.getResolution();
        ret += "Duration beats: " + beats + nl;
        Double bpm = new Double(beats / ((double)micros / 60000000));
        
        ret += "Tempo: " + bpm + " bpm" + nl;

        for (int i = 0; i < tracks.length; i++) {
            Track track = tracks[i];
            ret += nl;
            ret += "Track no " + Integer.toString(i) + ", " +
              Integer.toString(i) + nl;
            ret += Integer.toString(track.size()) + " events" + nl;
            for (int j = 0; j < track.size(); j++) {
                MidiEvent mev = track.get(j);
                ret += eventToString(mev) + nl;
            }
        }
        return ret;
    }

    private static String intToString(int i) {
        String result = Integer.toString(i);
        return result;
    }
 
    private static void placeholder() {
    }

    private static boolean isNoteOff(MidiEvent event) {
        // isShortMessage is tested first so that && short-circuits and keeps other message types
        // away from the asserting helpers. A NOTE_ON with velocity 0 also counts as a note-off.
        if (
            (isShortMessage(event)) &&
            (
                (commandOf(event) == ShortMessage.NOTE_OFF) ||
                (
                    (isNoteOn(event)) &&
                    (velocityOf(event) == 0)
                    )
                )
            ) {
            return true;
        }
        return false;
    }

    private static boolean isNoteOn(MidiEvent event) {
        if (
            isShortMessage(event) &&
            commandOf(event) == ShortMessage.NOTE_ON) {
            return true;
        }
        return false;
    }

    /**
     * Like the other field helpers, this only asserts the message type. With assertions off, a
     * message that is not a ShortMessage throws ClassCastException at the cast.
     */
    private static int velocityOf(MidiEvent event) {
        assert isShortMessage(event);
        ShortMessage mess = (ShortMessage)event.getMessage();
        return mess.getData2();
    }

    private static boolean isShortMessage(MidiEvent event) {
        MidiMessage mess = event.getMessage();
        if (mess instanceof ShortMessage) {
            return true;
        }
        return false;
    }

    private static int commandOf(MidiEvent event) {
        assert isShortMessage(event);
        ShortMessage mess = (ShortMessage)event.getMessage();
        return mess.getCommand();
    }

    private static int statusOf(MidiEvent event) {
        assert isShortMessage(event);
        ShortMessage mess = (ShortMessage)event.getMessage();
        return mess.getStatus();
    }

    /**
     * Scans backward from the event just before noteOffIndex. It returns the nearest note-on that
     * is still sounding (velocity above 0) with the same key and channel, or null if there is
     * none. The caller must pass the index that noteOff really occupies. Index 0 returns null
     * before the note-off assertion runs.
     */
    private static MidiEvent findPreviousNoteOn(
        Track track, MidiEvent noteOff, int noteOffIndex) {
        if (noteOffIndex == 0) {
            return null;
        }
        assert isNoteOff(noteOff);
        int pitch = keyOf(noteOff);
        int channel = channelOf(noteOff);
        // The cost grows with how far back the matching note-on lies.
        for (int i = noteOffIndex - 1; i >= 0; i--) {
            MidiEvent event = track.get(i);
            if (
                isNoteOn(event) &&
                velocityOf(event) > 0 &&
                keyOf(event) == pitch &&
                channelOf(event) == channel
                ) {
                return event;
            }
        }
        return null;
    }

    private static int keyOf(MidiEvent event) {
        assert isShortMessage(event);
        ShortMessage mess = (ShortMessage)event.getMessage();
        return mess.getData1();
    }

    private static int channelOf(MidiEvent event) {
        assert isShortMessage(event);
        ShortMessage mess = (ShortMessage)event.getMessage();
        return mess.getChannel();
    }

}
