/*
 * A percussion track part that scans all of its trail points when constructed. For each strike
 * point it takes PitchList.maxStrikeVelocity and keeps the largest and smallest value found.
 * getStart reports the largest and getEnd the smallest, and getInstrument is 0.
 */
package unnamed;

import javax.sound.midi.Track;

public class PercussionTrack extends TrackPart
{
   private static boolean assertionsDisabled = !PercussionTrack.class.desiredAssertionStatus();
   private int trackIndex;
   private double minPitch;
   private double maxPitch;
   private int pitchCount;

   public PercussionTrack(final Tune channel, final PercussionInPart part, final Track track, final int index, final int trackId) {
      super(channel, part, new SoundingTrailSpace(), index, trackId);
      this.pitchCount = 0;
      // The value returned by findChannel is not used.
      MidiTrail.findChannel(track);
      final ChordSequencePart p1 = channel.csPart;
      synchronize(p1.oTrail.cycle);
      this.maxPitch = 0.0;
      // The first strike replaces both starting values. If the track has no strike, they stay at 0
      // and 200, which is what the assertion below checks.
      this.minPitch = 200.0;
      for (final TrailPoint point : (Iterable<TrailPoint>) this) {
         final Strike pitchList = Strike.strikeAt(point);
         double minPitch;
         if (pitchList.value) {
            minPitch = PitchList.fromSegment(point).maxStrikeVelocity();
            if (minPitch > this.maxPitch) {
               this.maxPitch = minPitch;
            }
            if (minPitch < this.minPitch) {
               this.minPitch = minPitch;
            }
         }
      }
      if (!PercussionTrack.assertionsDisabled && (this.maxPitch == 0.0 || this.minPitch == 200.0)) {
         throw new AssertionError((Object)"Empty perc track, should not happen as pitches are read directly from midifile");
      }
   }

   @Override
   public final double getStart() {
      return this.maxPitch;
   }

   @Override
   public final double getEnd() {
      return this.minPitch;
   }

   @Override
   public final int getInstrument() {
      return 0;
   }
}
