/*
 * Answers pitch and consonance questions about one chord-in-scale space whose state sits in
 * layered score dimensions, chiefly the root pitch set and the chord index. Each query gets a
 * ComparisonKey, either one set with setSpace or one looked up by chord index, and combines it
 * with the root pitch class. Offsets become slots of the key's 12-entry rccs table relative to the
 * root, as (offset - root + 12) % 12. The search methods walk offsets up or down between 0 and
 * 127, comparing consonance categories until a qualifying offset is found.
 */
package unnamed;

public class TrailSpace extends EventTypeTable implements PitchOps {

    /**
     * Bounds of the pitch range that transpose, invert, applyCategory, scaleIndex and computeFull
     * search within.
     */
    private static final int MAX_NOTE = 127;
    private static final int MIN_NOTE = 0;
    
    /**
     * Number of dimensions in the one layer row; the LAYER_ constants below are their slots in
     * that row.
     */
    private static final int LAYER_COUNT = 5;
    private static final int LAYER_PITCH = 0;
    private static final int LAYER_INTERVAL = 1;
    private static final int LAYER_DEGREE = 2;
    private static final int LAYER_TONE = 3;
    private static final int LAYER_OFFSET = 4;
    
    /**
     * initLayers fills the parent's row at the current counter with the five dimensions and then
     * advances counter.
     */
    public TrailSpace() {
        super(1);
        initLayers();
    }
    
    /**
     * Used by copy; it does not call initLayers, so the layers are whatever the parent constructor
     * takes from proto.
     */
    private TrailSpace(TrailSpace proto) {
        super(proto);
    }

    @Override
    public final AbstractTrailSpace copy() {
        return new TrailSpace(this);
    }
    
    private void initLayers() {
        cells[counter] = new ScoreDimension[LAYER_COUNT];
        setCell(new ScaleNormalForm(counter, LAYER_PITCH));
        setCell(new FifthPitchClass(counter, LAYER_INTERVAL));
        setCell(new RootPitchSet(counter, LAYER_DEGREE));
        setCell(new PitchSetRelation(counter, LAYER_TONE));
        setCell(new ChordIndex(counter, LAYER_OFFSET));
        counter++;
    }
    
    @Override
    public boolean equals(Object o) {
        // Any object that is not a TrailSpace is not equal.
        if (!(o instanceof TrailSpace))
            return false;
        TrailSpace s = (TrailSpace) o;
        // Only the root pitch set and the chord index decide equality; the other three layers and
        // an explicit space are ignored.
        PitchClass pc1 = RootPitchSet.dimensionIn(this).pitchSet;
        PitchClass pc2 = RootPitchSet.dimensionIn(s).pitchSet;
        int index1 = ChordIndex.dimensionIn(this).index;
        int index2 = ChordIndex.dimensionIn(s).index;
        return pc1.equals(pc2) && index1 == index2 ;
    }
    
    @Override
    public final ConsonanceCategory categoryOf(ScFunc f) {
        ComparisonKey space = getSpace();
        for (CsNote n : space.rccs) {
            if (n.scaleFunction.equals(f))
                return n.maxCC;
        }
        return null;
    }
    
    @Override
    public final ConsonanceCategory categoryOfInterval(Interval d) {
        return categoryAt(d.semitones);
    }
    
    @Override
    public final ConsonanceCategory categoryAt(int offset) {
        return getSpace().getEntryAt(RootPitchSet.dimensionIn(this).pitchSet, offset);
    }
    
    @Override
    public final ScaleChordPair chordAt(int offset) {
        ComparisonKey space = getSpace();
        assert offset < 12 : "to big argument: " + offset;
        return space.rccs[offset].chordFunction;
    }
    
    @Override
    public final String getTypeName() {
        return "CSTrailSpace";
    }

    @Override
    public final int distance(int offset1, int offset2) {
        if (offset1 ==  offset2)
            return 0;
        
        int step = 1;
        if (offset2 < offset1)
            step = -1;
        
        int ofs = offset1 + step;
        int distance = 0;
        
        while(ofs != offset2) {
            if (this.isValid(ofs)) {
                distance++;
            }
            ofs += step;
        }
        
        return distance;
    }
    
    @Override
    public final Range rangeOf(int source, int target) {
        int distance = Math.abs(source - target);
        
        // too far away to reach anything
        if (distance > 2)
            return Range.NO_RES;
        
        // same note
        if (distance == 0)
            return Range.STRONG;
        
        // direction to go from source
        ConsonanceCategory targetCC = categoryAt(target);
        int direction = (source > target) ? -1 : 1;
        
        // check for no resolution
        {
            int ofs = source;
            while (ofs != target) {
                ConsonanceCategory testCC = categoryAt(ofs);
                if (testCC.compareLevel(targetCC) >= 0)
                    return Range.NO_RES;
                ofs += direction;
            }    
        }
        // if we get here, we know the offsets resolved to a less
        // dissonant consonance category

        // check for weak resonance
        {
            // For source 5 and target 7 (direction 1) this is 2, so the loop visits 5, 4 and 3,
            // and 3 is the mirror of the target (2 * 5 - 7).
            int offsetMirrored = 2 * source - target - direction;
            int ofs = source;
            while (ofs != offsetMirrored) {
                ConsonanceCategory testCC = categoryAt(ofs);
                int compareLevel = testCC.compareLevel(targetCC);
                // through a better/less dissonant CC
                boolean possibleResolution = 
                    (compareLevel > 0) || 
                    ((compareLevel == 0) && // middle position
                        (Math.abs(ofs - source) < Math.abs(source - target)) // closer than offset
                    );
                if (possibleResolution)
                    return Range.WEAK;
                // mirrored position with the same category
                if (compareLevel == 0 && ofs == 2 * source - target)
                    return Range.EVEN; // even
                ofs -= direction;
            }
        }

        // ok - strong resolution - no other reached CS closer/less dissonant
        return Range.STRONG;
    }
    
    @Override
    public final int pitchAt(int offset) {
        return getSpace().getValueAt(RootPitchSet.dimensionIn(this).pitchSet, offset);
    }
    
    @Override
    public final PitchClass getPitchClass() {
        return RootPitchSet.dimensionIn(this).pitchSet; 
    }

    public ComparisonKey space;
    
    /**
     * An explicit key from setSpace takes priority; otherwise NameTable is asked again on every
     * call, using the current chord index.
     */
    private ComparisonKey getSpace() {
        if (space != null) {
            return space;
        }
        final int indexedScale = ChordIndex.dimensionIn(this).index;
        return NameTable.getScaleChord(indexedScale);
    }
    
    @Override
    public final int trailToStringUnsupported() {
        return ChordIndex.dimensionIn(this).index;
    }
    
    @Override
    public final SortedNodeSet fromArray(int[] values) {
        ComparisonKey space = getSpace();
        PitchClass root = getPitchClass();
        
        SortedNodeSet result = new TreeNodeSet();
        final int n = root.getValue();
        for (int i = 0; i < values.length; i++) {
            CsNote note = space.rccs[(values[i] - n + 12) % 12];
            result.add(note.scaleFunction);
        }
        return result;
    }
    
    @Override
    public final SortedNodeSet combine(SortedNodeSet notes, SortedNodeSet result) {
        ComparisonKey space = getSpace();
        PitchClass root = getPitchClass();
        
        result.clear();

        final int n = root.getValue();
        for (PitchClass pc : (Iterable<PitchClass>) notes) {
            final int value = pc.getValue();
            ScFunc sf = space.rccs[(value - n + 12) % 12].scaleFunction;
            result.add(sf);
        }
        return result;
        
    }
    
    @Override
    public final ScFunc elementAt(int offset) {
        ComparisonKey space = getSpace();
        PitchClass root = getPitchClass();
        int n = root.getValue();
        CsNote note = space.rccs[(offset - n + 12) % 12];
        return note.scaleFunction;
    }

    @Override
    public final boolean containsPitch(int pitch) {
        return getSpace().isChordAt(getPitchClass(), pitch);
    }
    
    @Override
    public final boolean containsPitchClass(PitchClass value) {
        return containsPitch(value.getValue());
    }
    
    @Override
    public final boolean containsInterval(Interval i) {
        return containsPitch(i.semitones);
    }
    
    @Override
    public final boolean hasFlag(int pitch) {
        ComparisonKey space = getSpace();
        return space.scale.hasPitchAt(getPitchClass(), pitch);
    }

    @Override
    public final boolean isValid(int pitch) {
        ComparisonKey space = getSpace();
        PitchClass pc = getPitchClass();
        final int n = pc.getValue();
        CsNote note = space.rccs[(pitch - n + 12) % 12];
        return 
            space.isChordAt(pc, pitch) && 
            (note != null) && 
            note.hasValidRcc();
    }
    
    @Override
    public final int transpose(int pitch) {
        ComparisonKey space = getSpace();
        PitchClass rootPitch = getPitchClass();
        int offset = pitch + 1;
        while (! space.isChordAt(rootPitch, offset)) {
            // past the top note, continue an octave lower
            if (offset > MAX_NOTE) {
                offset = MAX_NOTE - 12;
            }
            offset++;
        }
        return offset;
    }

    @Override
    public final int invert(int pitch) {
        ComparisonKey space = getSpace();
        PitchClass rootPitch = getPitchClass();
        int offset = pitch - 1;
        while (! space.isChordAt(rootPitch, offset)) {
            // below the lowest note, continue an octave higher
            if (offset < 0) {
                offset = MIN_NOTE+12;
            }
            offset--;
        }
        return offset;
    }
    
    @Override
    public final String getTitle() {
        String result = "";
        result += DebugUtil.padRight(OnsetPosition.fromSegment(new TrailPoint(this)).toString(), 7) + ", " + "Chord: ";
        int ix = 0;
        for (int i = 0; i < 12; i++) {
            if (containsPitch(i)) {
                if (ix++ > 0)
                    result += ", ";
                result += PitchClass.nameOf(i);
            }
        }
        result = DebugUtil.padRight(result + ";", 39) + "; Scale: " ;
        ix = 0;
        for (int i = 0; i < 12; i++) {
            if (hasFlag(i)) {
                if (ix++ > 0)
                    result += ", ";
                result += PitchClass.nameOf(i);
            }
        }
        return result;
    }
    
    @Override
    public final String dump() {
        return getSpace().describeRccs(getPitchClass());
    }
    
    @Override
    public final int complement(int offset) {
        return applyCategory(offset, ConsonanceCategory.CHORD);
    }
    
    @Override
    public final int applyCategory(int offset, ConsonanceCategory cc) {
        ComparisonKey space = getSpace();
        PitchClass rootPC = getPitchClass();

        ConsonanceCategory initial = space.getEntryAt(rootPC, offset);
        if (initial.compareLevel(cc) >= 0)
            return offset;
        
        int upDist = 0;
        int upOfs = offset;
        ConsonanceCategory upCC = initial;
        boolean up = true;
        while (upCC.compareLevel(cc) < 0 && up) {
            upDist++;
            up=(++upOfs <= MAX_NOTE);
            if (up)
                upCC = space.getEntryAt(rootPC, upOfs);
        }

        int downDist = 0;
        int downOfs = offset;
        ConsonanceCategory downCC = initial;
        boolean down = true;
        while (downCC.compareLevel(cc) < 0 && down) {
            downDist++;
            down=(--downOfs >= 0);
            if (down)
                downCC = space.getEntryAt(rootPC, downOfs);
        }
        
        // up and down differ only when exactly one search ran past its bound, so the other
        // direction's offset is returned.
        if (up != down) {
            if (up)
                return upOfs;
            return downOfs;
        }
        
        // up == down from here
        if (upDist < downDist)
            return upOfs; // closer up
        if (downDist < upDist)
            return downOfs; // closer down
        
        // upDist==downDist, consonance decides, if it does not, return random
        int delta = upCC.compareLevel(downCC);
        if (delta < 0)
            return downOfs; // more consonant down
        if (delta > 0)
            return upOfs; // more contonant up

        // *.compareLevel == 0, randomize
        if (Math.random() < 0.5) {
            return downOfs;
        }
        return upOfs;
    }

    
        
    
    @Override
    public final int computeWith(int offset, int direction, 
            ConsonanceCategory cc, int index) 
    {
        ComparisonKey space = getSpace();
        PitchClass rootPC = getPitchClass();
        
        boolean found = false;
        
        int count = 0;
        int offsetAt = offset;
        int guard = 0;
        while(! found) {
            ConsonanceCategory otherCC = space.getEntryAt(rootPC, offsetAt);
            int level = otherCC.compareLevel(cc);
            if (level >= 0) {
                count++;
                if (count > index)
                    found = true;
            }
            // Passing 200 steps calls DebugUtil.stop and then ends the search with an exception.
            if (++guard > 200) {
                DebugUtil.stop();
                throw new RuntimeException("Bad algo");
            }
            
            if (! found) 
                offsetAt += direction;
        }
        
        return offsetAt;
    }
    
    @Override
    public final int countBetween(int source, int target) {
        assert new Integer(1).compareTo(new Integer(2)) < 0 : "";
        ConsonanceCategory current = categoryAt(source);
        // 1
        int posRight = source + 1;
        ConsonanceCategory right = categoryAt(posRight);
        if (right.compareLevel(current) <= 0) {
            int rightSource = source + 2;
            ConsonanceCategory rightS = categoryAt(rightSource);
            // pick the stronger one
            if (right.compareLevel(rightS) < 0) {
                // rightSource is less dissonant
                right = rightS;
                posRight = rightSource;
            }
        }
        // 2
        int posLeft = source - 1;
        ConsonanceCategory left = categoryAt(posLeft);
        if (left.compareLevel(current) <= 0) {
            int leftSource = source - 2;
            ConsonanceCategory leftS = categoryAt(leftSource);
            // pick the stronger one
            if (left.compareLevel(leftS) < 0) {
                // leftSource is less dissonant
                left = leftS;
                posLeft = leftSource;
            }
        }
        int rightLeftLevel = right.compareLevel(left);
        if (rightLeftLevel < 0)
            return posLeft;
        if (rightLeftLevel > 0)
            return posRight;
        if (target < 0)
            return posLeft;
        return posRight;
    }

    @Override
    public final int scaleIndex(double currentPosition, int target) {
        ComparisonKey space = getSpace();
        PitchClass rootPC = getPitchClass();
        
        int i;
        int t=target;
        
        int start = i = (int) Math.round(currentPosition);
        int bestIndex = start;
        int bestDelta = 1000;
        while (i<=MAX_NOTE && bestDelta != 0) {
            if (space.isChordAt(rootPC, i)) {
            int value = space.getValueAt(rootPC, i); 
                int delta = Math.abs(value - t);
                if (delta < bestDelta) {
                    bestDelta = delta;
                    bestIndex = i;
                }
            }
            i++;
        }
        double right = bestIndex, dRight = bestDelta;

        // the search to the left starts again at the rounded position
        int j = start;
        bestIndex = start;
        int bestDeltaLeft = 1000;
        while (j>=0 && bestDeltaLeft != 0) {
            if (space.isChordAt(rootPC, j)) {
                int value = space.getValueAt(rootPC, j);
                int delta = Math.abs(value - t); 
                if (delta < bestDeltaLeft) {
                    bestDeltaLeft = delta;
                    bestIndex = j;
                }
            }
            j--;
        }
        double left = bestIndex; 
        
        // now we have both distances
        if (dRight == bestDeltaLeft) {
            // choose the one closer to the current position
            double dLeft = currentPosition - left;
            double dRight2 = right - currentPosition; 
            if (dRight2 <  dLeft) {
                return (int) right;
            }
            return (int) left;
            
        } else if (dRight < bestDeltaLeft) {
            return (int) right;
        }
        // now dRight > bestDeltaLeft
        // choose left
        return (int) left;
    }
    
    @Override
    public final int computeFull(
            int source, int sourcePitch, 
            int verticalSpace,
            ConsonanceCategory cc,
            int dir, int maxPitch, 
            boolean eqIsSame) {
        ComparisonKey space = getSpace();
        PitchClass rootPC = getPitchClass();
        int result = -1;

        if (sourcePitch < dir) {
            result = space.findFirstMatch(rootPC, source, sourcePitch, 
                    verticalSpace, cc, dir, maxPitch);
        } else if (sourcePitch <= maxPitch) {
            int result1 = space.findFirstMatch(rootPC, source, sourcePitch, 
                    verticalSpace, cc, sourcePitch, maxPitch);
            int result2 = space.findFirstMatch(rootPC, source, sourcePitch, 
                    verticalSpace, cc, sourcePitch, dir);
            result = CSTrailSpace.pickBetter(result1, sourcePitch, result2, sourcePitch);
            
        } else { //  sourcePitch > maxPitch
            result = space.findFirstMatch(rootPC, source, sourcePitch, 
                    verticalSpace, cc, maxPitch, dir);
        }
        
        if (result == -1) {
            // search other direction
            result = CSTrailSpace.pickBetter(
                    space.findFirstMatch(rootPC, source, sourcePitch, 
                            verticalSpace, cc, maxPitch, MAX_NOTE), 
                    maxPitch,
                    space.findFirstMatch(rootPC, source, sourcePitch, 
                            verticalSpace, cc, dir, MIN_NOTE), 
                    dir);
        }
            
        if (result == -1) {
            throw new RuntimeException("Bad OLD algo ");
        }
        
        return result;
    }


    /**
     * Copies the chord index and the root pitch-set value from source into target's existing
     * dimension objects, changing target in place.
     */
    public static void copyState(TrailPoint source, TrailPoint target) {
        ChordIndex indexedScaleTarget = ChordIndex.readFrom(target);
        ChordIndex indexedScaleSource = ChordIndex.readFrom(source);
        indexedScaleTarget.index = indexedScaleSource.index;
        RootPitchSet rootPitchSetTarget = RootPitchSet.readFrom(target);
        RootPitchSet rootPitchSetSource = RootPitchSet.readFrom(source);
        rootPitchSetTarget.pitchSet.setValue(rootPitchSetSource.pitchSet);
    }

    @Override
    public final String getLabel() {
        return getTitle();
    }
    
    @Override
    public final double getRatio() {
        ComparisonKey sc = getSpace();
        BooleanPitchClassSet chord = sc.chord;
        return chord.cardinality;
    }
    
    @Override
    public final double getWeight() {
        ComparisonKey sc = getSpace();
        BooleanPitchClassSet scale = sc.scale;
        return scale.cardinality;
    }
    
    @Override
    public final int getLevel() {
        assert false : "Never called";
        return 0;
    }
    
    @Override
    public final int getOrder() {
        assert(false) : "never called";
        return 0;
    }
    
    @Override
    public final Chord getPattern() {
        assert false : "never called";
        return null;
    }
    
    /**
     * A non-null key overrides the chord-index lookup in getSpace; passing null restores the
     * lookup.
     */
    public final void setSpace(ComparisonKey space) {
        this.space = space;
    }

    
    @Override
    public final boolean isEmpty() {
        return true;
    }

    /**
     * Builds a key from the scale classes {1,2,4,6,7,9,11}, the chord classes {2,6,9} and root 2,
     * then resolves with computeFull using dir 1 and maxPitch 80 and prints the result.
     */
    private static void demo() {
        TrailSpace space = new TrailSpace();
        
        int[] scaleNotes = new int[]{1,2,4,6,7,9,11}; 
        int[] chordNotes = new int[]{2,6,9};
        ComparisonKey cs = new ComparisonKey
            (new SortedPitchClassSet(scaleNotes),
             new SortedPitchClassSet(chordNotes),
             new PitchClass(2));
        cs.initialize();
        space.setSpace(cs);

        RootPitchSet pos1 = RootPitchSet.dimensionIn(space);
        pos1.addIndex(2);
        
        space.categoryAt(44);
        
        
        int resolved = space.computeFull(
                0, 0, 0, 
                ConsonanceCategory.TRIAD, 
                1, 80, false);
        System.out.println("Resolved to: " + resolved);
        
    }
    
    @Override
    public final int shift(int offset, int direction) {
        ComparisonKey space = getSpace();
        PitchClass currentPitchClass = this.getPitchClass();
        int resolved = CSTrailSpace.pickBetter(
                space.findIndexOf(currentPitchClass, direction, offset, 127), 
                offset,
                space.findIndexOf(currentPitchClass, direction, offset, 0), 
                offset);
        if (resolved != -1)
            return resolved;
        throw new RuntimeException("Bad algo");
    }

    @Override
    public final ModalTonality getSpan() {
        assert (false) : "Should not happen";
        return null;
    }

    @Override
    public final int mix(int offset, int cs) {
        assert (false) : "Ouppps";
        return 0;
    }
    
    @Override
    public final boolean matches(int offset) {
        assert (false);
        return false;
    }

    @Override
    public final int getCount() {
        assert false : "Use GTCsTrailSpace";
        return 0;
    }

}
