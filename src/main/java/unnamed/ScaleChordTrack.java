/*
 * Builds a chord trail from a chord-sequence part and pairs each chord point with the scale
 * sounding at its onset in a second MIDI track. The constructor does all the work in a fixed
 * order: merge non-strikes, assign tonality and modulations, load and check the scale trail,
 * synchronize both trails on one StepCycle, then attach a registered ScaleChord and its chord and
 * scale ids to every point. The lookup methods then read those per-point spaces by id or tick.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScaleChordTrack extends MidiTrail implements TrailSpaceSource
{
    private long lastTick;
    public StepCycle cycle;
    private static boolean assertionsOff = !ScaleChordTrack.class.desiredAssertionStatus();

    public ScaleChordTrack(Tune tune, ChordSequencePart part, CycleSignature signature, int index, int scaleTrackIndex)
            throws TuneAdminException
    {
        super(tune, part, new CSTrailSpace(), -1, index);
        this.mergeNonStrikes();
        if(!part.tonalityOverride) {
            // The tonality is searched for only when the part has no override; either way,
            // part.tonality must be set before the loop below copies it into every point.
            part.tonality = ModalTonality.findBestTonality(this);
        }

        // Each point gets its own ModalTonality built from the part's tonality.
        for(TrailPoint point : (Iterable<TrailPoint>) this) {
            Tonality tonality = Tonality.fromTune(point);
            tonality.key = new ModalTonality(part.tonality);
            if(!assertionsOff && tonality.key == null) {
                throw new AssertionError();
            }
        }

        // Runs after the tonality loop, so every point already carries its key when its modulation
        // is built.
        for(TrailPoint point : (Iterable<TrailPoint>) this) {
            Modulation.fromTune(point).build(point);
        }

        PartOTrail scaleTrail = new MidiTrail(tune, scaleTrackIndex, part);
        scaleTrail.mergeNonStrikes();
        // The scale track is checked before the chord track, so when both are empty the
        // scale-track error is the one raised.
        checkScaleTrack(scaleTrail);
        checkChordTrack();
        List list = new ArrayList();
        list.add(this);
        list.add(scaleTrail);
        if(!assertionsOff && signature == null) {
            throw new AssertionError("no cycleSignature");
        }
        StepCycle stepCycle = new StepCycle(list, signature.cycles[0]);
        // Both trails must share this cycle before the loop below, which looks up scale pitches in
        // the scale trail by the chord point's onset tick.
        this.synchronize(stepCycle);
        scaleTrail.synchronize(stepCycle);

        for(TrailPoint loc : (Iterable<TrailPoint>) this) {
            ModalTonality ton = Tonality.fromTune(loc).key;
            int[] chordPitches = PitchList.fromSegment(loc).pitchValues();
            OnsetPosition onset = OnsetPosition.fromSegment(loc);
            int[] scalePitches = PitchList.fromSegment(scaleTrail.createNode(onset.ticks)).pitchValues();
            // A scale needs at least two pitches; one or none aborts the whole construction with a
            // TuneAdminException.
            if(scalePitches.length < 2) {
                throwFewNotesError(loc);
            }

            CSTrailSpace space = (CSTrailSpace) loc.getSpace();
            // The ScaleChord returned by the library, not the one passed in, is what gets stored
            // in the space, the chord index and the scale index.
            ScaleChord scaleChord = ChordScaleLibrary.addScaleChord(new ScaleChord(ton, chordPitches, scalePitches));
            space.setScaleChord(scaleChord);
            ChordIndex chordIndex = ChordIndex.readFrom(loc);
            chordIndex.index = scaleChord.chord.id;
            ScaleChordValue sc = ScaleChordValue.fromParam(loc);
            sc.setChord(scaleChord);
            ScaleIndex scaleIndex = ScaleIndex.fromTune(loc);
            scaleIndex.index = scaleChord.genericScale.scaleId;
        }

        // Ticks are flushed only once all points are updated. The cycle field read by getCycle
        // then covers the whole tune length, not the shared cycle set above.
        this.update();
        this.cycle = new StepCycle(this, this.score.getLength());
        if(!assertionsOff) {
            validateTrack(this);
        }
    }

    /**
     * Returns true whenever it returns; with assertions enabled it throws at the first point whose
     * space fails isValidState and names that point's position in iteration order.
     */
    public static boolean validateTrack(ScaleChordTrack track)
    {
        int i = 0;

        for(TrailPoint target : (Iterable<TrailPoint>) track) {
            CSTrailSpace sts = (CSTrailSpace) target.getSpace();
            if(!assertionsOff && !sts.isValidState()) {
                throw new AssertionError("Unvalid gtTS " + i);
            }
            ++i;
        }

        return true;
    }

    private void throwFewNotesError(TrailPoint point)
            throws TuneAdminException
    {
        // Never returns normally: it always throws, naming the scale track, the onset tick and the
        // part and tune labels, and lists two ThemeSettings as the reason.
        ChordSequencePart cp = (ChordSequencePart) this.getTrack();
        ThemeSettings[] reason = new ThemeSettings[]{ThemeSettings.CS_SCALE_TRACK, ThemeSettings.MIDI_FILE_EDIT};
        throw new TuneAdminException("Configuration error", "To few notes in scaletrack (track " + cp.scaleTrack + ") at tick " + OnsetPosition.fromSegment(point).ticks.ticks + " in part " + this.getTrack().getLabel() + " in tune " + this.getTrack().getTune().getLabel() + ".<br>Each scale must have minimum 2 notes.<br>Edit the midi-file and reload it<br>or <br>choose another track", reason);
    }

    private void checkChordTrack()
            throws TuneAdminException
    {
        ChordSequencePart cp = (ChordSequencePart) this.getTrack();
        if(this.size() == 0) {
            ThemeSettings[] reason = new ThemeSettings[]{ThemeSettings.CS_CHORD_TRACK, ThemeSettings.MIDI_FILE_EDIT};
            throw new TuneAdminException("Configuration error", "Empty chord track (track " + cp.chordTrack + ")<br>Edit the midi-track and reload<br>or<br>choose another scale-track", reason);
        }
    }

    private void checkScaleTrack(PartOTrail sTrack)
            throws TuneAdminException
    {
        if(sTrack.size() == 0) {
            ThemeSettings[] reason = new ThemeSettings[]{ThemeSettings.CS_SCALE_TRACK, ThemeSettings.MIDI_FILE_EDIT};
            throw new TuneAdminException("Configuration error", "Empty scales track (track " + ((ChordSequencePart) this.getTrack()).scaleTrack + ")<br>Edit the midi-track and reload<br>or<br>choose another scale-track", reason);
        }
    }

    @Override
    public final PitchOps getSpaceById(long id)
    {
        // Finds the point by id and hands out its space as PitchOps; this is the same per-point
        // space the constructor casts to CSTrailSpace.
        return (PitchOps) this.locateSegment(id).getSpace();
    }

    @Override
    public final PitchOps getSpaceFor(Tick tick)
    {
        return (PitchOps) this.createNode(tick).getSpace();
    }

    private static StepCycle resetCycle()
    {
        DebugUtil.stop();
        return null;
    }

    public final StepCycle getCycle()
    {
        return this.cycle;
    }

    private String describeScalesAndChords()
    {
        String LINE_BREAK = "\n";
        String result = LINE_BREAK + this.score.name + LINE_BREAK;

        for(TrailPoint point : (Iterable<TrailPoint>) this) {
            // Reads ChordIndex into scaleIndex and uses it as the key into NameTable; both the
            // scale and the chord names are spelled relative to the point's root.
            int scaleIndex = ChordIndex.readFrom(point).index;
            PitchClass root = RootPitchSet.readFrom(point).pitchSet;
            RelPitchClass rrPr = PitchSetRelation.readFrom(point).pitchSet;
            String line = result + "rpc: " + rrPr + ", ";
            ComparisonKey scaleChord = NameTable.getScaleChord(scaleIndex);
            result = line + "scale: " + scaleChord.scale.toNoteNames(root) + " chord: " + scaleChord.chord.toNoteNames(root) + LINE_BREAK;
        }

        return result;
    }

    private void updateChangeFlags()
    {
        DebugUtil.stop();
        for(TrailPoint point : (Iterable<TrailPoint>) this) {
            TrailPoint next = point.getNextPoint();
            RootPitchSet root = RootPitchSet.readFrom(point);
            RootPitchSet nextRoot = RootPitchSet.readFrom(next);
            ChordIndex scale = ChordIndex.readFrom(point);
            ChordIndex nextScale = ChordIndex.readFrom(next);
            Strike strike = Strike.strikeAt(point);
            // a strike marks a change of root or scale towards the next point
            strike.value = root.compareTo(nextRoot) != 0 || scale.compareTo(nextScale) != 0;
        }
    }

    private static void initStatics()
    {
    }

    public final boolean isValid()
    {
        return validateTrack(this);
    }

    public final ScaleChord getScaleAt(long id)
    {
        // Returns the ScaleChord stored in the point's space during construction.
        CSTrailSpace cpos = (CSTrailSpace) this.locateSegment(id).getSpace();
        return ScaleChordValue.dimensionIn(cpos).chord;
    }

    public final boolean hasScale(Chord chord)
    {
        // Walks the points in order until one's ChordIndex equals the chord's id; an empty track
        // or no match returns false.
        Iterator it = this.iterator();

        ChordIndex value;
        do {
            if(!it.hasNext()) {
                return false;
            }

            TrailPoint point = (TrailPoint) it.next();
            value = ChordIndex.readFrom(point);
        } while(value.index != chord.id);

        return true;
    }

    @Override
    public final boolean supports(Tick tick)
    {
        // Any call fails when assertions are enabled; otherwise it answers false.
        if(!assertionsOff) {
            throw new AssertionError();
        }
        return false;
    }
}
