/*
 * A sounding part that plays one percussion pitch read from one MIDI track of the tune. The
 * constructor loads the read pitch and ending policy from XML and builds the MidiTargets mapper.
 * playWith then builds a PercussionTrack for that track and pitch, copies its volume, range and
 * channel into the part, and builds two pattern trees: a pitch tree with a StrikeBuilder and a
 * volume tree with a MeanValueFunction. renderTo walks the volume tree over the cycle signatures
 * while the part's state value is positive. saveState writes the part as a "sounding-part" element
 * of type percussion, with its read pitch and mapper settings.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PercussionInPart extends SonPart implements Trailed {
    private static String ID_PREFIX = "PC";
    private static final String READ_PITCH_TAG = "read-pitch";
    private static final String PERCUSSION_TAG = "percussion";
    private static final String WRITE_PITCH_TAG = "write-pitch";
    private static String PERCUSSION_PARTS_TAG = "percussion-parts";
    private PercussionTrack trail;
    private TreeRoot pitchPlayer;
    private TreeRoot volumePlayer;
    private double minValue;
    private double maxValue;
    public MidiTargets mapper;
    /**
     * The value -99 means no pitch has been chosen yet. playWith replaces it with the lowest pitch
     * in the track.
     */
    public int readPitch = -99;
    private static boolean assertionsDisabled = !PercussionInPart.class.desiredAssertionStatus();

    private static void noOp() {
    }

    public PercussionInPart(Tune tune, String tag, Node inNode, MidiOutManager midiOut) {
        super(tune, tag, inNode);
        // Any exception while reading or parsing the child is swallowed, so readPitch stays at
        // -99.
        if (inNode != null) {
            Node child = XmlUtil.getChild(inNode, READ_PITCH_TAG);
            try {
                this.readPitch = Integer.parseInt(child.getTextContent());
            } catch (Exception e) {
            }
            Node eNode = XmlUtil.getChild(inNode, "ending-policy");
            this.endingPolicy = new DurationFilter(this, eNode);
        } else {
            this.endingPolicy = new DurationFilter(this, (Node) null);
        }
        // Built after readPitch is known. A PercussionWriteTarget the mapper creates without a
        // node copies the part's readPitch as its write pitch.
        this.mapper = new MidiTargets(this, inNode, midiOut);
    }

    /**
     * Scans the tracks from last to first and keeps the track with strictly fewer distinct note-on
     * pitches than the best so far. Tracks with 3, 1 and 5 pitches (indices 0 to 2) go: index 2
     * sets the minimum to 5, index 1 lowers it to 1, index 0 with 3 is skipped. Track 1 wins, and
     * ties keep the higher index.
     */
    private void assignReadPitchFromTracks(Tune tune) throws PitchSetException {
        Track[] tracks = tune.getTracks();
        System.out.println("tracks.length: " + tracks.length);
        int min = 200;
        int i = tracks.length - 1;
        while (true) {
            if (i < 0) {
                break;
            }
            List readPitches = collectPitchesOfTrack(i);
            if (readPitches.size() <= 0 || readPitches.size() >= min) {
                System.out.println("Could not buildperc track from track " + i + ", pitchSet.cardinal: " + readPitches.size());
            } else {
                min = readPitches.size();
                try {
                    // A failure to switch tracks is ignored, and the read pitch is still assigned.
                    setMidiTrack(i);
                } catch (RuntimeException ex) {
                }
                // The list is sorted ascending, so this is the lowest pitch of the track.
                int readPitch = ((Integer) readPitches.get(0)).intValue();
                System.out.println("Assigned readPitch: " + Interval.nameOf(readPitch));
                setReadPitch(readPitch);
                System.out.println("assigningDefaultForNew, min: " + min + ", trackNumber: " + this.midiTrack + ", readPitch: " + Interval.nameOf(this.readPitch));
            }
            i--;
        }
        // The minimum stays at its starting value of 200 only when no track had any note-on pitch.
        if (min == 200) {
            throw new PitchSetException("Title", "Cannot build percussion part.\nNo useful pitches in any track");
        }
    }

    @Override
    public final void saveState(Document doc, Element toNode) {
        Element root = doc.createElement("sounding-part");
        toNode.appendChild(root);
        // The parent writes into the new child element, not into toNode, and the type attribute
        // and read pitch are added after it.
        super.saveState(doc, root);
        root.setAttribute("type", PERCUSSION_TAG);
        Element local = doc.createElement(READ_PITCH_TAG);
        root.appendChild(local);
        local.setTextContent(Integer.toString(this.readPitch));
        this.mapper.writeXml(doc, root);
    }

    /**
     * Does the same work as the constructor's node branch: a read pitch that fails to parse keeps
     * its prior value.
     */
    private void loadSettings(Node pNode) {
        Node local = XmlUtil.getChild(pNode, READ_PITCH_TAG);
        try {
            this.readPitch = Integer.parseInt(local.getTextContent());
        } catch (Exception e) {
        }
        Node eNode = XmlUtil.getChild(pNode, "ending-policy");
        this.endingPolicy = new DurationFilter(this, eNode);
    }

    private void renderVolumeTrack(TrailPoint part, ToggleOptions content) {
        // Always fails when assertions are enabled.
        if (!assertionsDisabled) {
            throw new AssertionError("2016 04");
        }
        // A state value of zero or less means the part is silent, so no vote is cast.
        double volume = this.state.value;
        if (volume <= 0.0d) {
            return;
        }
        TreeRoot expressionCursor = this.pitchPlayer;
        StrikeBuilder strikeBuilder = (StrikeBuilder) expressionCursor.visitor;
        // The builder is active only while the pitch tree adds its weights, and is switched off
        // again before the vote.
        strikeBuilder.setActive(true);
        ToggleOptions vv = this.sink;
        vv.reset();
        long[] negResults = getCycleSignatures();
        // Uses the last cycle signature. If the true option got positive weight, the vote is true,
        // weighted by the state value.
        this.pitchPlayer.addWeights(null, this, this.track, part, 1, negResults[negResults.length - 1], true, vv);
        ToggleOption wVector = vv.getOption(true);
        strikeBuilder.setActive(false);
        boolean bv = wVector.getWeight() > 0.0d;
        content.addWeight(bv, volume);
    }

    private void renderPitchTrack(TrailPoint part, ToggleOptions content) {
        // Always fails when assertions are enabled.
        if (!assertionsDisabled) {
            throw new AssertionError("2016 04");
        }
        if (this.state.value <= 0.0d) {
            return;
        }
        ToggleOptions toot = content;
        toot.reset();
        long[] negResults = getCycleSignatures();
        // Uses the first cycle signature. Any weight at all leads to a false vote, weighted by the
        // state value.
        this.pitchPlayer.addWeights(null, this, this.track, part, 1, negResults[0], false, toot);
        if (!toot.hasWeight()) {
            return;
        }
        content.addWeight(false, this.state.value);
    }

    /**
     * Does nothing while the state value is zero or less. stopTime is an AverageAccumulator, the
     * type that MeanValueFunction.addWeights expects for its option list.
     */
    public final void renderTo(PercussionPlayer player, TrailPoint atPoint, AverageAccumulator stopTime) {
        if (this.state.value <= 0.0d) {
            return;
        }
        long[] passedCycles = getCycleSignatures();
        TreeRoot tree = this.volumePlayer;
        applyToCycles(player, getClock(), atPoint, tree, 1, passedCycles, stopTime);
    }

    @Override
    public final TrailSpaceSource getSpaceSource() {
        // Always returns null.
        DebugUtil.stop();
        return null;
    }

    @Override
    public final double getEnd() {
        // minValue holds the trail's end, because playWith sets it from trail.getEnd().
        return this.minValue;
    }

    @Override
    public final double getStart() {
        // maxValue holds the trail's start, because playWith sets it from trail.getStart().
        return this.maxValue;
    }

    private PercussionTrack unreachable() {
        return this.trail;
    }

    public final int runSelfTest() {
        return this.readPitch;
    }

    /**
     * When no read pitch is set, this takes the lowest pitch of the current track. It throws if
     * the track has no pitches or the trail comes out empty. On a PitchSetException the fault is
     * recorded and rethrown only when andTuneCheck is true; otherwise the method returns with
     * whatever fields were already set.
     */
    @Override
    public final void playWith(boolean andTuneCheck, SessionController controller) throws PitchSetException {
        try {
            Track track = this.theme.getTrack(this.midiTrack);
            if (this.readPitch == -99) {
                List readPitches = getTrackPitches();
                if (readPitches.size() == 0) {
                    throw new PitchSetException("Title", "No pitches for track " + this.midiTrack);
                }
                setReadPitch(((Integer) readPitches.get(0)).intValue());
            }
            PercussionTrack pTrack = new PercussionTrack(this.theme, this, track, this.readPitch, this.midiTrack);
            // The same PercussionTrack object backs partInfo, partOTrail and trail.
            this.partInfo = pTrack;
            this.partOTrail = pTrack;
            this.trail = pTrack;
            if (this.trail.size() == 0) {
                throw new PitchSetException("Title", "Empty trail from track " + this.midiTrack + " for part " + getLabel());
            }
            setVolume(this.trail.getVolume());
            this.minValue = this.trail.getEnd();
            this.maxValue = this.trail.getStart();
            // activeCount takes the trail's channel; bindPart later reads it back as the target's
            // channel number.
            this.activeCount = this.trail.getChannel();
            this.pendingCount = 0;
            Tune partTune = this.theme;
            PercussionTrack percussionTrack = this.trail;
            // This is the same tree setup as initPlayers: rules are initialised first, then the
            // pitch tree and the volume tree.
            super.initRules();
            PatternSequence pitchSequence = new PatternSequence(new ScoreDimension[]{strikeDimension}, new ScoreDimension[0]);
            StrikeBuilder strikeBuilder = new StrikeBuilder("From PercInPart");
            this.pitchPlayer = new TreeRoot(pitchSequence, 1, 1, strikeBuilder, partTune, percussionTrack);
            PatternSequence volumeSequence = new PatternSequence(new ScoreDimension[]{strikeDimension}, new ScoreDimension[0]);
            MeanValueFunction meanValue = new MeanValueFunction();
            this.volumePlayer = new TreeRoot(volumeSequence, 1, 1, meanValue, partTune, percussionTrack);
            ChordSequencePart isp = partTune.csPart;
            SyncTimeline chordSpace = isp.tableSpace;
            long[] negResults = getCycleSignatures();
            getLabel();
            this.trail.getHead();
            // Built last, from the chord part's table space and the cycle signatures, and stored
            // in the track field that the render methods pass to addWeights.
            this.track = new RepositionTimer(chordSpace, negResults, this.trail, isp);
        } catch (PitchSetException ex) {
            setFault(ex);
            if (andTuneCheck) {
                throw ex;
            }
        }
    }

    @Override
    public final void applyNote(Tick tick) {
        DebugUtil.stop();
    }

    @Override
    public final void update() {
        DebugUtil.stop();
    }

    private void initPlayers(Tune tune, PercussionTrack percussionTrack) {
        super.initRules();
        PatternSequence pitchSequence = new PatternSequence(new ScoreDimension[]{strikeDimension}, new ScoreDimension[0]);
        StrikeBuilder strikeBuilder = new StrikeBuilder("From PercInPart");
        this.pitchPlayer = new TreeRoot(pitchSequence, 1, 1, strikeBuilder, tune, percussionTrack);
        PatternSequence volumeSequence = new PatternSequence(new ScoreDimension[]{strikeDimension}, new ScoreDimension[0]);
        MeanValueFunction meanValue = new MeanValueFunction();
        this.volumePlayer = new TreeRoot(volumeSequence, 1, 1, meanValue, tune, percussionTrack);
    }

    public final MidiTargets assertInvariants() {
        return this.mapper;
    }

    private MidiTarget mapTarget(ConnectionType dKind) {
        return this.mapper.getTarget(dKind);
    }

    public final PartMidiTargets mapperTargets() {
        return this.mapper;
    }

    /**
     * Pitches of the track currently set in midiTrack.
     */
    public final List getTrackPitches() throws PitchSetException {
        return collectPitchesOfTrack(this.midiTrack);
    }

    /**
     * Returns the distinct note-on pitches in ascending order. For note-ons 38, 36 and 38 it
     * returns [36, 38]. A missing track gives an empty list.
     */
    private List collectPitchesOfTrack(int midiTrack) {
        Track aTrack = getTune().getTrack(midiTrack);
        List result = new ArrayList();
        if (aTrack == null) {
            return result;
        }
        Set sorter = new TreeSet();
        int fSize = aTrack.size();
        for (int i = 0; i < fSize; i++) {
            MidiEvent mev = aTrack.get(i);
            MidiMessage mm = mev.getMessage();
            if (mm instanceof ShortMessage) {
                ShortMessage sm = (ShortMessage) mm;
                // getCommand drops the channel bits, so notes on all
                // 16 channels count, and so do note-ons with velocity 0.
                if (sm.getCommand() == ShortMessage.NOTE_ON) {
                    sorter.add(new Integer(sm.getData1()));
                }
            }
        }
        result.addAll(sorter);
        Collections.sort(result);
        return result;
    }

    /**
     * Same collection as collectPitchesOfTrack, but takes the Track directly instead of looking it
     * up by index.
     */
    private static List collectPitches(Track aTrack) {
        List result = new ArrayList();
        if (aTrack == null) {
            return result;
        }
        Set sorter = new TreeSet();
        int fSize = aTrack.size();
        for (int i = 0; i < fSize; i++) {
            MidiEvent mev = aTrack.get(i);
            MidiMessage mm = mev.getMessage();
            if (mm instanceof ShortMessage) {
                ShortMessage sm = (ShortMessage) mm;
                if (sm.getCommand() == ShortMessage.NOTE_ON) {
                    sorter.add(new Integer(sm.getData1()));
                }
            }
        }
        result.addAll(sorter);
        Collections.sort(result);
        return result;
    }

    /**
     * Pins the write pitch of the mapper's pref, alt and DGM targets to the read pitch, so this one
     * pitch is written as read.
     */
    public final void setReadPitch(int readPitch) {
        this.readPitch = readPitch;
        // The mapper and its pref, alt and DGM targets must already exist, since each is
        // dereferenced without a check.
        MidiTargets timbreSpec = this.mapper;
        timbreSpec.getPrefWriteTarget().setWritePitch(readPitch);
        timbreSpec.getAltWriteTarget().setWritePitch(readPitch);
        timbreSpec.getDgmWriteTarget().setWritePitch(readPitch);
    }

    @Override
    public final Score createPanel() {
        PercussionPlayer pp = (PercussionPlayer) getPlayer();
        // The check runs only with assertions enabled; otherwise a missing player fails on the
        // next line.
        if (!assertionsDisabled && pp == null) {
            throw new AssertionError("no player in inpart: " + getLabel());
        }
        return pp.getStrikeGroup();
    }

    @Override
    public final PlayerType createRenderer() {
        return PlayerType.Percussion;
    }

    @Override
    public final PartMidiTargets getTimbreSpec() {
        return this.mapper;
    }
}
