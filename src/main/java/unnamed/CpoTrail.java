/*
 * Builds the chord-player trail for a part, laid over a ChannelList. The constructor first puts
 * this trail, plus a MidiTrail of the comp track when one is selected, into one StepCycle. It
 * combines that with the chord sequence's cycle and synchronizes the trails to it. It then walks
 * every point. It copies harmonic and scale indices from the chord sequence at the same tick,
 * fills the set dimensions from this trail alone or from both trails, and evaluates flags. For
 * struck points it also computes a transition type. The getters read settings from the owning
 * ChordPlayerPart.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class CpoTrail
        extends SonSet implements SonRangeBounds {

    //=========================================================================

    public CpoTrail(final Tune tu, final ChordPlayerPart cpt
            , final ChordSequencePart cs, final int stageNumber
            , final int fbCount, final SessionController last)
            {

        super(tu, cpt, new ChannelList(), stageNumber);

        StepCycle cyc = null;

        MidiTrail b1t = null;
        {
            List banked =
                new ArrayList<>();
            banked.add(this);

            if(cpt.compTrackSelected) {
                b1t = new MidiTrail
                        (tu, fbCount, cs);
                
                banked.add(b1t);
            }
            // If StepCycle construction throws, the error is logged with the tune and part names
            // and cyc stays null, which is then passed on into lcp.
            try {cyc = new StepCycle(banked, cpt.getCycleSignature().cycles[0]);}
            catch (final Exception x) {
                DebugUtil.log
                    (tu.getName()+", "+cpt.getQualifiedName()+", "+ x);
            }
            
        }

        final StepCycle lcp =
            new StepCycle
                (cs.oTrail.cycle, cyc);
        // Synchronizing must happen before the point loop, because the loop reads the other trails
        // at each point's tick.
        this.synchronize(lcp);

        // b1t is non-null exactly when this same flag held at construction above.
        if (cpt.compTrackSelected)
            b1t.synchronize(lcp);

        final ScaleChordTrack trail = cs.oTrail;
        for(final TrailPoint tp : (Iterable<TrailPoint>) this) {

            final ScaleIndexPair cpo =
            ScaleIndexPair.fromTune(tp);
            
            ChordSequencePart ccc = cs;
            ScaleChordTrack cdp = ccc.oTrail;
            // Creates the chord-sequence node at the point's onset tick, so hfIndex and sciIndex
            // describe the harmonic context at the same moment.
            TrailPoint cp = cdp.createNode
                    (OnsetPosition.fromSegment(tp).ticks);
            cpo.hfIndex = HarmonicSegment.readFrom(cp).value;
            cpo.sciIndex = ScaleIndex.fromTune(cp).index;
            
            // Without a comp track, the sets come from this trail's pitches only.
            if(b1t == null) {
                SuperSet.fromContext(tp).loadFromSet(tp, trail);
                SosSet.fromContext(tp).count
                    = SetIndex.intern
                    (trail.getSpaceFor(OnsetPosition.fromSegment(tp).ticks).fromArray(PitchList.fromSegment(tp).pitchValues()));
                
                IndexedStruckSet.fromContext(tp).loadFromSet(tp, trail);
            }
            else {
                SuperSet.fromContext(tp).loadFromPair(tp, trail, b1t);
                
                MidiTrail b1t1 = b1t;
                ScaleChordTrack ebt = trail;
                SosSet b = SosSet.fromContext(tp);
                final TrailPoint b1o
                =
                b1t1.createNode
                (OnsetPosition.fromSegment(tp).ticks);
                final int[] pitches = PitchList.fromSegment(tp)
                        .pitchValues();
                final int[] trailPitches = PitchList.fromSegment(b1o)
                        .pitchValues();
                final PitchOps chord =
                        ebt.getSpaceFor
                        (OnsetPosition.fromSegment(tp).ticks);
                // The pitches of both trails at this tick are merged into one node set in the
                // chord's pitch space, and the interned union becomes the SosSet count.
                SortedNodeSet all = chord.fromArray(pitches);
                all.addAll
                (chord.fromArray(trailPitches));
                b.count = SetIndex.intern
                        (all);
                IndexedStruckSet.fromContext(tp).loadFromPair(tp, trail, b1t);
            }

            final PrSuperSet cse =
                PrSuperSet.fromSDimension(tp);
             
            cse.evaluate(tp, trail)
                ;
            cse.evaluateWith(tp, trail, this);

            LsStrFlag.fromSDimension(tp).evaluate(tp, trail);
            final TransType tit = TransType.fromSDimension(tp);
            if(Strike.strikeAt(tp).value) {
                final MidiNote tone = PitchList.fromSegment(tp).bestNote();
                final int rootPitch = tone.pitch.semitones;
                final boolean unset = !tone.hasVelocity();
                final TrailPoint previous = PartOTrail.findPreviousBoundary(tp);
                final int pitch;
                // With no velocity on the best note, its own pitch is the reference and the
                // interval below is 0. Otherwise the previous boundary's highest pitch is used,
                // e.g. root 60 against previous max 67 gives -7.
                if(unset) {
                    pitch = rootPitch;
                }
                else {
                    pitch = PitchList.fromSegment(previous).maxPitch();
                }
                // The space one tick before the onset gives the pitch's category under the
                // preceding harmony, compared with the category under the current one.
                final PitchOps before =
                    trail.getSpaceById(OnsetPosition.fromSegment(tp).ticks.ticks - 1L);
                final PitchOps current =
                    trail.getSpaceFor(OnsetPosition.fromSegment(tp).ticks);
                tit.value = TransType.typeCode
                    (before.categoryAt(pitch), current.categoryAt(pitch)
                        , unset, rootPitch - pitch, current.categoryAt(rootPitch));
            }

        }
        // update runs once after every point has been filled.
        update();
        
        StringBuilder h = new StringBuilder();
        h.append(getTrack().getQualifiedName());
        h.append(" CPOTrail:\n");
        h.append(this.toString());
        h.append("\nEND-CPOTrail");
        
    }

    /** The MIDI targets and the top-note (resolver) settings of the part this trail is built for. */
    public final PartMidiTargets getSettings() {
        return ((ChordPlayerPart) getTrack()).getTimbreSpec();
    }

    public final TopNoteSettings getResolverSettings() {
        return ((ChordPlayerPart) getTrack()).getTopNoteSettings();
    }

    /** The voicing (transition type) of the first point. */
    public final TransType getVoicing() {
        return TransType.fromSDimension(getHead());
    }

    /** Puts the cursor at the first point. */
    public final void initialize() {
        setCursor(getHead());
    }

    private double getLowestStrike() {
        // 400 is the starting bound; it is returned unchanged when no point has a strike.
        double lowestStrike = 400;
        
        DebugUtil.stopForTraceCall();
        
        for(final TrailPoint big : (Iterable<TrailPoint>) this) {
            if(Strike.strikeAt(big).value) {
                DebugUtil.log("tp: "+big);
                final int pm =
                PitchList.fromSegment(big).minStrikePitch();
                if(pm < lowestStrike) {
                    lowestStrike = pm;
                }
            }
        }
        return lowestStrike;
    }

}
