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

        MetricPosition b1t = null;
        {
            List banked =
                new ArrayList<>();
            // This trail is always first in the bank; the MIDI trail is second, and only when the
            // part uses a trail.
            banked.add(this);

            if(cpt.usesTrail) {
                b1t = new MidiTrail
                        (tu, fbCount, cs);
                
                banked.add(b1t);
            }
            // If building the cycle fails, the error is logged and the chord cycle is built with a
            // null cycle.
            try {cyc = new StepCycle(banked, playerPart.getSteps());}
            catch (final Exception x) {
                DebugUtil.warn
                    (tu.title+", "+cpt.getName()+", "+ x);
            }
            
        }

        final StepCycle lcp =
            new StepCycle
                (cs.chordTrack.sequence, cyc);
        this.setCycle(lcp);

        // b1t is non-null exactly when usesTrail is set; both trails share one cycle.
        if (cpt.usesTrail)
            b1t.setCycle(lcp);

        final Trail trail = this.trail;
        for(final TrailPoint tp : this) {

            final ScaleIndexPair cpo =
            ScaleIndexPair.of(tp);
            
            ChordSequencePart ccc = cs;
            ScaleChordTrack cdp = ccc.chordTrack;
            TrailPoint cp = cdp.chordAt
                    (OnsetPosition.of(tp).time);
            cpo.chord = ChordIndex.of(cp).value;
            cpo.scale = ScaleIndex.of(cp).value;
            
            // Without a MIDI trail the bank register comes from this endpoint's pitches alone.
            if(b1t == null) {
                ElementType.of(tp).update(tp, trail);
                BankRegister.of(tp).value
                    = SetIndex.indexOf
                    (trail.chordAt(OnsetPosition.of(tp).time).toPitchSet(PitchReader.of(tp).getPitches()));
                
                PitchWriter.of(tp).update(tp, trail);
            }
            else {
                ElementType.of(tp).update(tp, trail, b1t);
                
                MetricPosition b1t1 = b1t;
                Trail ebt = trail;
                BankRegister b = BankRegister.of(tp);
                final TrailPoint b1o
                =
                b1t1.getAt
                (OnsetPosition.of(tp).time);
                final int[] pitches = PitchReader.of(tp)
                        .getPitches();
                final int[] trailPitches = PitchReader.of(b1o)
                        .getPitches();
                final Trail2 chord =
                        ebt.chordAt
                        (OnsetPosition.of(tp).time);
                SortedNodeSet all = chord.toPitchSet(pitches);
                all.add
                (chord.toPitchSet(trailPitches));
                // With a MIDI trail the register covers this endpoint's pitches plus the trail's
                // at the same onset.
                b.value = SetIndex.indexOf
                        (all);
                PitchWriter.of(tp).update(tp, trail, b1t);
            }

            final ColumnSet cse =
                ColumnSet.of(tp);
             
            cse.update(tp, this.trail)
                ;
            ColumnSet.apply(tp, this.trail, playerPart);

            LsStrFlag.of(tp).update(tp, trail);
            final TransType tit = TransType.of(tp);
            if(StrikeFlag.of(tp).isStrike) {
                final ToneInfo tone = PitchReader.of(tp).getTone();
                final int rootPitch = tone.interval.value;
                final boolean unset = !tone.isSet();
                final TrailPoint previous = MetricPosition.startOf(tp);
                final int pitch;
                // An unset tone falls back to the root interval; otherwise the pitch at the start
                // position is used.
                if(unset) {
                    pitch = rootPitch;
                }
                else {
                    pitch = PitchReader.of(previous).getPitch();
                }
                final Trail2 before =
                    trail.chordAtTime(OnsetPosition.of(tp).time.ticks - 1L);
                final Trail2 current =
                    trail.chordAt(OnsetPosition.of(tp).time);
                tit.value = TransType.compute
                    (before.distanceTo(pitch), current.distanceTo(pitch)
                        , unset, rootPitch - pitch, current.distanceTo(rootPitch));
            }

        }
        // Runs after every endpoint has been updated.
        finish();
        
        StringBuilder h = new StringBuilder();
        h.append(getPart().getTune().getName()+"."+getPart().getName());
        h.append(" CPOTrail:\n");
        h.append(this.toString());
        h.append("\nEND-CPOTrail");
        
    }

    private double getLowestStrike() {
        // Stays 400 when no endpoint is a strike; every MIDI pitch (0–127) is lower.
        double lowestStrike = 400;
        
        DebugUtil.begin();
        
        for(final TrailPoint big : this) {
            if(StrikeFlag.of(big).isStrike) {
                DebugUtil.log("tp: "+big);
                final int pm =
                PitchReader.of(big).getMidiPitch();
                if(pm < lowestStrike) {
                    lowestStrike = pm;
                }
            }
        }
        return lowestStrike;
    }

}
