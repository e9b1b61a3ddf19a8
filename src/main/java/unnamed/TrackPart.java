/*
 * Builds the per-point data for one MIDI track of a tune after the superclass has read its events.
 * The constructor refuses an empty trail and aligns it with the chord sequence part's cycle. It
 * then passes over the points to build segments, shift positions relative to the tune's start
 * tick, build chords and store each chord's strike count, and finally records the strike velocity
 * extremes. Any failure is rethrown unchanged.
 */
package unnamed;

import java.util.Iterator;

public class TrackPart extends MidiTrail {

  public TrailSpaceSource timbreSpec = null;
  private double maxDuration = -1.0;
  private double minDuration = 500.0;
  private RhythmPart owner;

  public TrackPart(Tune tt, RhythmPart owner1, 
      SoundingTrailSpace space, int channel, int midiTrack) {
    super(tt, owner1, space, channel, midiTrack);
    try {
      if (size() == 0)  {
	throw new TuneAdminException("title", "Could not build part from track: " 
	    + midiTrack + ". No events", ThemeSettings.SON_PART_TRACK);
      }

      timbreSpec = tt.getChordModel();

      assert (owner1 != null) ;
      this.owner = owner1;

      ChordSequencePart sequencePart = tt.csPart;
      ScaleChordTrack scaleTrack = sequencePart.oTrail;
      synchronize(scaleTrack.cycle);
      long ztuneStart = tt.getStartTick();
      Iterator iter = iterator();
      while (iter.hasNext()) {
	TrailPoint lb = (TrailPoint) iter.next();
	LongSegment segment = LongSegment.fromSegment(lb);
	segment.buildTrailPoint(lb);
      }
      iter = iterator();
      while (iter.hasNext()) {
	TrailPoint lb = (TrailPoint) iter.next();
	OffsetPosition offsetPos = OffsetPosition.fromSegment(lb);
	// Example: with the tune starting at tick 480, an onset at 960 becomes 480, and offsets move
	// the same way.
	offsetPos.shift(offsetPos.ticks.ticks - ztuneStart);
	OnsetPosition position = OnsetPosition.fromSegment(lb);
	position.ticks.setTicks(position.ticks.ticks - ztuneStart);
	MChord chord = MChord.parse(lb);
	chord.buildChord(lb, tt.getLength(), timbreSpec);
      }
      iter = iterator();
      while (iter.hasNext()) {
	TrailPoint lb = (TrailPoint) iter.next();
	SegBounds bounds = SegBounds.read(lb);
	bounds.buildTrailPoint(lb);
	TrailPair pair = TrailPair.fromPoint(lb);
	pair.buildTrailPoint(lb);
	IndexCounter indexCounter = IndexCounter.fromSegment(lb);
	indexCounter.buildTrailPoint(lb);
	// count the notes up to the end of this point's trail
	int counter = 0;
	// Counting runs from the point findBoundaryFrom gives through the one findNextBoundary gives,
	// inclusive, since end is moved one point past it. Three points with strikes on the first and
	// last give a cardinality of 2, which SonPart.applyAmplitude reads.
	TrailPoint tail = PartOTrail.findBoundaryFrom(lb);
	TrailPoint end = PartOTrail.findNextBoundary(lb);
	end = end.getNextPoint();
	while (tail != end) {
	  PitchList asm = PitchList.fromSegment(tail);
	  if (asm.hasStrike()) {
	    ++counter;
	  }
	  tail = tail.getNextPoint();
	}
	MChord pointChord = MChord.parse(lb);
	pointChord.cardinality = counter;
      }
      // The range of the notes' velocities (what getStart and getEnd give the players); with no
      // sounding point these initial values remain.
      this.maxDuration = -1.0;
      this.minDuration = 500.0;
      iter = iterator();
      while (iter.hasNext()) {
	TrailPoint ts = (TrailPoint) iter.next();
	// Example: strike velocities 64 and 100 give a maximum of 100 and a minimum of 64, while empty
	// pitch lists are skipped.
	PitchList asm = PitchList.fromSegment(ts);
	if (asm.isEmptyList()) {
	  continue;
	}
	double dur = asm.maxStrikeVelocity();
	if (dur > maxDuration) {
	  maxDuration = dur;
	}
	if (dur < minDuration) {
	  minDuration = dur;
	}
      } // end while ts
    } catch (Throwable thrown) {
      // The catch also takes the TuneAdminException thrown above and rethrows it as it is.
      throw sneakyThrow(thrown);
    }
  } // end constructor

  /**
* Get the value of timbreSpec.
*/
  public final TrailSpaceSource getSpaceSource() {
    return timbreSpec;
  }

  public double getStart() {
    return this.maxDuration;
  }

  public double getEnd() {
    return this.minDuration;
  }

  private RhythmPart getOwner() {
    return this.owner;
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
