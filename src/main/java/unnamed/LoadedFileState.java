/*
 * Loads a MIDI sequence from a file or an input stream and turns its event ticks into the tune's
 * timeline by scaling them with the tune's TimeTransform. It then records the resolution and the
 * indexes of tracks that hold note-on events. The stream path also rejects frame-based timing,
 * reads the admin track at index 1 to find the tune's start tick and length, and shifts every tick
 * so the admin start lands at tick 0 before scaling. After loading, setResolution can rescale all
 * ticks to a resolution that is a whole multiple of the current one. The private static writers
 * build SMPTE test files and only log their failures through DebugUtil.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiFileFormat;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

public class LoadedFileState {
  /**
   * Fails with a PitchSetException if the file is missing or cannot be parsed, then scales ticks
   * before reading the resolution and note tracks. Unlike the stream constructor, this path
   * neither checks the division type nor reads an admin track. adminLength therefore keeps the
   * private constructor's -1, passed through the transform, until setAdminLength is called.
   */
  public LoadedFileState(final Tune tune, final File file)
      throws PitchSetException {
    this();

    boolean exists = file.exists();

    if (!exists) {

      String mess = "No such file:\n" + file;
      if (!Environment.debugLogging) {
        // The path relative to the working directory is added to the message only when debug
        // logging is off.
        mess += "\nLowest: " + WorkingDirectory.relativePath(file);
      }

      throw new PitchSetException("Title", mess);
    }
    try {
      sequence = MidiSystem.getSequence(file);

    } catch (IOException e) {
      throw new PitchSetException(tune, "Could not read file midi file: "
          + file.getPath());
    } catch (InvalidMidiDataException e) {
      throw new PitchSetException(tune, "Invalid midi data in midi file: "
          + file.getPath());
    }

    assert tune != null;

    assert tune.timeTransform != null;

    // Scaling happens before the note tracks are found, but the result does not depend on it
    // because isValidTrack compares ticks only for equality.
    tune.timeTransform.applyToTune(this);

    resolution = sequence.getResolution();

    noteTrackIndexes = findNoteTracks();
  }

  /**
   * The order is required: readAdminTrack must set adminStartTick before shiftTicksToStart uses
   * it, and shifting comes before scaling so the admin start lands exactly on tick 0. Reading the
   * admin track at index 1 needs a sequence with at least two tracks, otherwise the array access
   * throws.
   */
  private LoadedFileState(final Tune tune, final InputStream in)
      throws PitchSetException {
    this();

    try {
      sequence = MidiSystem.getSequence(in);

      in.close();
    } catch (IOException e) {
      throw new PitchSetException(tune, "Could not read midi inputStream 3");
    } catch (InvalidMidiDataException e) {

      throw new PitchSetException(tune,
          "Invalid midi data in midi input stream 4");
    }

    try {
      in.close();
    } catch (IOException e) {
      throw new PitchSetException(tune,
          "Could not close input stream when reading midi file");
    }

    checkDivisionType(tune, sequence.getDivisionType());

    readAdminTrack(tune, sequence.getTracks()[1]);

    shiftTicksToStart();

    tune.timeTransform.applyToTune(this);

    resolution = sequence.getResolution();

    noteTrackIndexes = findNoteTracks();
  }

  private List findNoteTracks() {
    List result = new ArrayList();
    Track[] tracks = sequence.getTracks();
    for (int i = 0; i < tracks.length; i++) {
      if (isValidTrack(tracks[i])) {
        result.add(Integer.valueOf(i));
      }
    }
    return result;
  }

  /**
   * Accepts a track only if it has at least one event of type 20 and no two such events share a
   * tick with different data1 values. Example: note 60 and note 64 both at tick 0 reject the
   * track, while note 60 twice at tick 0 keeps it valid. An empty track returns false.
   */
  private static boolean isValidTrack(Track track) {
    // The sentinel values ensure that the first event can never count as a clash.
    long lastTick = Long.MIN_VALUE;
    int lastNote = Integer.MIN_VALUE;
    int numNoteOnEvents = 0;
    for (int i = 0, n = track.size(); i < n; i++) {
      MidiEvent event = track.get(i);
      long tick = event.getTick();
      int eventType = MidiTrail.eventType(event);
      if (eventType == 20) {
        numNoteOnEvents++;
        ShortMessage shortMessage = (ShortMessage) event.getMessage();
        int eventNote = shortMessage.getData1();
        // any two note on events at the same time with different note values
        // will label this track as NOT a note track
        if (lastTick == tick && lastNote != eventNote) {
          return false;
        }
        lastNote = eventNote;
        lastTick = tick;
      }

    }
    if (numNoteOnEvents > 0) {
      return true;
    }
    return false;
  }

  /**
   * Holds the ticks from the first to the last type-20 event of the admin track. It is -1 until
   * readAdminTrack or setAdminLength sets it, and TimeTransform.applyToTune scales it together
   * with the event ticks.
   */
  long adminLength;

  /**
   * Wall-clock milliseconds at construction, set in the shared private constructor.
   */
  public long creationTime;

  /**
   * Is -1 until readAdminTrack records the first admin event's tick, and 0 once shiftTicksToStart
   * has moved all ticks.
   */
  private long adminStartTick;

  /**
   * Holds Integer track indexes in ascending order, as filled by findNoteTracks.
   */
  public List noteTrackIndexes;

  /**
   * Both public-facing constructors chain here, so the sentinels and creationTime are set before
   * any loading starts.
   */
  private LoadedFileState() {
    adminStartTick = -1;
    adminLength = (-1);
    creationTime = System.currentTimeMillis();
  }

  /**
   * The value 0 is Sequence.PPQ, the only accepted type. Each SMPTE constant gets a readable label
   * in the message, and any other non-zero value is reported by its float value.
   */
  static void checkDivisionType(final Tune tune, final float divt)
      throws PitchSetException {
    if (divt != 0) {
      String mess;
      if (divt == Sequence.SMPTE_24) {
        mess = "\"SMPTE 24 frames per second\"";
      } else if (divt == Sequence.SMPTE_25) {
        mess = "\"SMPTE 25 frames per second\"";
      } else if (divt == Sequence.SMPTE_30) {
        mess = "\"SMPTE 30 frames per second\"";
      } else if (divt == Sequence.SMPTE_30DROP) {
        mess = "\"SMPTE 29,97 frames per seconds\"";
      } else {
        mess = "Unknown div type: " + Float.toString(divt);
      }

      throw new PitchSetException(tune, "Unsupported division type: " + mess + ". "
          + "The Zendador only supports PPQ, not frame-based division "
          + "types.");
    }
  }

  final long getAdminLength() {
    return adminLength;
  }

  public final float getDivisionType() {
    return sequence.getDivisionType();
  }

  public final Track[] getTracks() {
    return sequence.getTracks();
  }

  public final long getMicrosecondLength() {
    return sequence.getMicrosecondLength();
  }

  public final long getResolution() {
    return resolution;
  }

  public final long getTickLength() {
    return sequence.getTickLength();
  }

  private long getAdminStartTick() {
    return adminStartTick;
  }

  /**
   * Meta message type 81 (0x51) is the Set Tempo meta event in the Standard MIDI File format. The
   * method returns on the first one it finds.
   */
  public static boolean hasTempoEvent(final Track track) {
    int n = track.size();
    for (int i = 0; i < n; i++) {
      MidiEvent event = track.get(i);
      MidiMessage message = event.getMessage();
      if ((message instanceof MetaMessage)) {
        MetaMessage meta = (MetaMessage) message;
        if (meta.getType() == 81) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Ticks per quarter note copied from the sequence after loading. setResolution updates this
   * field but not the Sequence's own resolution.
   */
  public long resolution;

  /**
   * Multiplies every tick by res / resolution and rejects any res that is not a whole multiple.
   * Example: with resolution 96 and res 480 the multiplier is 5, so a tick of 100 becomes 500; res
   * 500 throws because 500 % 96 is 20. Equal values leave everything untouched.
   */
  final void setResolution(final long res) {
    if (res != resolution) {
      if (res % resolution != 0) {
        throw new RuntimeException("Old resolution: " + resolution
            + " is not a divider of new resolution: " + res);
      }

      long multiplier = res / resolution;

      Track[] tracks = sequence.getTracks();
      for (Track element : tracks) {
        int numEvents = element.size();
        for (int i = 0; i < numEvents; i++) {
          MidiEvent event = element.get(i);
          event.setTick(multiplier * event.getTick());
        }
      }

      resolution = res;
    }
  }

  /**
   * Records the ticks of the first and last type-20 events and stores their difference as
   * adminLength. Example: events at 480, 960 and 3840 give adminStartTick 480 and adminLength
   * 3360. Events of other types are ignored.
   */
  public final void readAdminTrack(final Tune tune, final Track adminTrack)
      throws TuneAdminException {
    long tpAdminStartTick = 0;

    long tpAdminEnd = 0;
    int adminStart = 0;
    int adminEnd = 0;
    for (int eventI = 0, numEvents = adminTrack.size(); eventI < numEvents; eventI++) {
      MidiEvent event = adminTrack.get(eventI);
      int eventType = MidiTrail.eventType(event);

      if (eventType == 20) {
        adminEnd++;
        // adminStart works as a flag, so only the first matching event sets the start tick.
        if (adminStart == 0) {
          tpAdminStartTick = event.getTick();

          adminStartTick = event.getTick();
          adminStart = 1;
        }
        tpAdminEnd = event.getTick();
      }
    }
    // Fewer than two marker events cannot define both a start and an end, so the whole track is
    // dumped into an HTML message tagged with ThemeSettings.ADMIN_TRACK.
    if (adminEnd < 2) {
      throw new TuneAdminException("Bad admin track", "Bad admintrack: track "
          + tune.adminTrack + ".<br>" + "The admintrack must contain at least two note on events,<br>"
          + "the first marking the start, the last marking the end, of the tune.<br>"
          + "Found this track: <br>" + MidiFormatter.trackToString(adminTrack, "<br>"), ThemeSettings.ADMIN_TRACK);
    }

    tpAdminEnd -= tpAdminStartTick;

    adminLength = tpAdminEnd;
  }

  /**
   * Subtracts the admin start tick from every event in every track. Example: with a start of 480,
   * an event at 960 moves to 480 and an event at 100 becomes -380. This must run after
   * readAdminTrack; with the initial -1 every tick would instead grow by 1.
   */
  final void shiftTicksToStart() {
    long firstVal = adminStartTick;
    Track[] tracks = sequence.getTracks();
    for (Track element : tracks) {
      int numEvents = element.size();
      for (int i = 0; i < numEvents; i++) {
        MidiEvent event = element.get(i);
        event.setTick(event.getTick() - firstVal);
      }
    }

    resetAdminStartTick(firstVal);
  }

  /**
   * Ticks are now relative to the admin start, so the start becomes 0 and the argument is not
   * needed.
   */
  private void resetAdminStartTick(long firstVal) {
    adminStartTick = 0;
  }

  public Sequence sequence;

  private static void printFileTypes(final int[] types) {
    for (int element : types) {
      DebugUtil.log(Integer.toString(element));
    }
  }

  /**
   * Builds a sequence with ten back-to-back notes of 500 ticks on each track, each track four
   * semitones above the previous one. Example: on track 1, note index 2 gets pitch 59 + 2 + 4 = 65
   * from tick 1000 to 1500. The file name encodes division type, resolution and track count.
   * Invalid data, write and argument errors are logged and not thrown.
   */
  private static void writeTestFile(final String prefix, final float divType,
      final int fileType, final int resolution, final int numTracks) {
    try {
      Sequence sequence = new Sequence(divType, resolution, numTracks);

      int[] midiFileTypes = MidiSystem.getMidiFileTypes(sequence);
      DebugUtil.log("This seq file type: ");
      printFileTypes(midiFileTypes);

      for (int trackI = 0; trackI < numTracks; trackI++) {
        Track track = sequence.getTracks()[trackI];
        for (int ixNote = 0, numNotes = 10; ixNote < numNotes; ixNote++) {
          int pitch = 59 + ixNote + (trackI << 2);

          ShortMessage myMessage = new ShortMessage();
          myMessage.setMessage(ShortMessage.NOTE_ON, 0, pitch, 110);

          MidiEvent noteOnEvent = new MidiEvent(myMessage, ixNote * 500L);
          track.add(noteOnEvent);

          ShortMessage myMessage2 = new ShortMessage();
          myMessage2.setMessage(ShortMessage.NOTE_OFF, 0, pitch, 110);

          MidiEvent noteOffEvent = new MidiEvent(myMessage2, (ixNote + 1)
              * 500L);
          track.add(noteOffEvent);
        }
        DebugUtil.log("Could build track: " + trackI);
      }

      String fileName = prefix + "_" + "divType"
          + "_" + Float.toString(divType) + "_" + "res" + "_"
          + Integer.toString(resolution) + "_" + numTracks + "_tracks.MID";

      MidiSystem.write(sequence, fileType, new File(fileName));
    } catch (InvalidMidiDataException e) {
      DebugUtil.log("Coldn't create seq: div: " + divType + ", fileType: "
          + fileType + ", res: " + resolution + " no tracks: " + numTracks);

      DebugUtil.log("Exception: " + e);
    } catch (IOException e) {
      DebugUtil.log("Could not write: div: " + divType + ", fileType: "
          + fileType + ", res: " + resolution + " no tracks: " + numTracks);

      DebugUtil.log("Exception: " + e);

    } catch (IllegalArgumentException e) {
      DebugUtil.log("Illegal argument: div: " + divType + ", fileType: "
          + fileType + ", res: " + resolution + " no tracks: " + numTracks);

      DebugUtil.log("Exception: " + e);
    }
  }

  /**
   * Writes each of the four SMPTE division types three times: MIDI file type 0 with one track,
   * type 0 with two tracks, and type 1 with two tracks. Each combination that the MIDI system
   * cannot write is only logged by writeTestFile.
   */
  private static void writeAllTestFiles() {
    int[] fileTypes = MidiSystem.getMidiFileTypes();
    DebugUtil.log("All midi file types");
    printFileTypes(fileTypes);

    String prefix = "testMidiFile_";
    int forFileType = 0;

    writeTestFile(prefix, Sequence.SMPTE_24, forFileType, 100, 1);

    writeTestFile(prefix, Sequence.SMPTE_25, forFileType, 100, 1);

    writeTestFile(prefix, Sequence.SMPTE_30, forFileType, 100, 1);

    writeTestFile(prefix, Sequence.SMPTE_30DROP, forFileType, 100, 1);

    forFileType = 0;
    writeTestFile(prefix, Sequence.SMPTE_24, forFileType, 200, 2);

    writeTestFile(prefix, Sequence.SMPTE_25, forFileType, 200, 2);

    writeTestFile(prefix, Sequence.SMPTE_30, forFileType, 200, 2);

    writeTestFile(prefix, Sequence.SMPTE_30DROP, forFileType, 200, 2);

    forFileType = 1;
    writeTestFile(prefix, Sequence.SMPTE_24, forFileType, 200, 2);

    writeTestFile(prefix, Sequence.SMPTE_25, forFileType, 200, 2);

    writeTestFile(prefix, Sequence.SMPTE_30, forFileType, 200, 2);

    writeTestFile(prefix, Sequence.SMPTE_30DROP, forFileType, 200, 2);
  }

  public final void setAdminLength(final long adminLength) {
    this.adminLength = adminLength;
  }

  public final long getCreationTime() {
    return creationTime;
  }

  public final List getNoteTrackIndexes() {
    return noteTrackIndexes;
  }

  /**
   * Reads only the file's header format, not the full sequence, so frame-based files can be
   * rejected before a LoadedFileState is built.
   */
  public static void validateDivisionType(final File file, final Tune tune) throws PitchSetException {
    MidiFileFormat midiFormat;
    try {
      midiFormat = MidiSystem.getMidiFileFormat(file);
    } catch (InvalidMidiDataException e) {
      throw new PitchSetException(tune, "Invalid midi data in file "
          + file.getPath());
    } catch (IOException e) {
      throw new PitchSetException(tune, "Could not access " + file.getPath()
          + "\nCaused by\n" + e);
    }

    checkDivisionType(tune, midiFormat.getDivisionType());
  }

  public final Sequence getSequence() {
    return sequence;
  }
}
