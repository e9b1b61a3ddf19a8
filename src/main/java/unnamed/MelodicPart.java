/*
 * Reads the melodic-filter settings, register category count and top-note settings from a part's
 * XML node at construction, and writes them back in saveState. initRules builds two rule trees:
 * firstRule over the interval gene, and secondRule over the chord CC and velocity genes.
 * generateNotes passes cycle signatures through firstRule and generateNotesAtPass through
 * secondRule, each stopping once a weight has been added, so initRules has to run before either.
 * isOob, isAllowed and isWithinPitchTolerance compare values read at a given segment with values
 * at this part's own track position.
 */
package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Part with a pitch range, melodic rules, register settings and melodic filter settings. */
public abstract class MelodicPart extends SonPart {
        // xml keys
        private static final String REGISTER_CATEGORY_COUNT_KEY = "register-category-count";

        private static final String MELODIC_FILTER_KEY = "melodic-filter";
          private static final String ON_CHORD_CONVERGENCE_KEY = "on-chord-convergence";
          private static final String ON_TREE_DEPTH_KEY = "on-tree-depth";
          private static final String TREE_DEPTH_THRESHOLD_KEY = "tree-depth-threshold";
          private static final String CHORD_CONVERGENCE_COUNT_KEY = "chord-convergence-count";

        private static final String TOP_NOTE_BY_MELODIC_ALGO_KEY = "top-note-by-melodic-algo";
        private static final String RB_RESOLVER_KEY = "rb-resolver"; // unused
        private static final String TOP_NOTE_MELODIC_SETTINGS_KEY = "top-note-melodic-settings";


    public boolean topNoteByMelodicAlgo;
    /**
     * Null until initRules assigns it; generateNotes calls addWeights on it without a check.
     */
    private TreeRoot firstRule;
    /**
     * Set to null in the constructor and replaced in initRules; generateNotesAtPass calls
     * addWeights on it.
     */
    public TreeRoot secondRule;

        /**
         * These genes are created once in the static initializer and shared by every MelodicPart;
         * initRules places chordCcGen, velocityGen and intervalGen in its pattern sequences.
         */
        public static Direction noteFilterGen;
        public static OnCcDimension chordCcGen;
        public static OffCcValue hiPitchOffGen;
        protected static HprDimension intervalGen;
        public static StepIndexDimension velocityGen;
        protected static OffsetDimension rhythmGen;

    /**
     * Both TreeRoot instances receive this reference in initRules, so it has to be assigned before
     * that call for the trees to hold it.
     */
    public PitchRange pitchRange;
    /**
     * Returned by timbreDepth; it stays 2 unless the XML count parses.
     */
    private int registerCategoryCount = 2;
    public PartMidiTargets registerTree;
    // settings
    public int maxOffset = 5;
    /**
     * Read by shouldSkip together with onTreeDepth; chordConvergenceCount is compared there
     * against the chord part's period ticks.
     */
    public boolean onChordConvergence = false;
    public long chordConvergenceCount = 2;
    public boolean onTreeDepth = false;
    public int treeDepthThreshold = 5;
    /**
     * Given defaults in the constructor and replaced when the XML holds a top-note settings node;
     * getStepCount, getNonAuthRepeat, getCcDiff and getRelPitchDiff read its fields directly.
     */
    private TopNoteSettings topNoteSettings;
    public boolean silent = false;
    /** Top note added in every branch, set from the top note settings panel. */
    public boolean violateInAllBranches = false;

    /**
     * pitchTolerance is fixed at 2 here, so isWithinPitchTolerance accepts semitone differences of
     * 0 and 1 only.
     */
    public MelodicPart(Tune tune, String name, Node xmlNode, MidiOutManager deviceRegistry) {
        super(tune, name, xmlNode);
        this.topNoteByMelodicAlgo = true;
        this.secondRule = null;
        this.topNoteSettings = new TopNoteSettings(this);
        this.pitchTolerance = 2;

        // Try to get data from XML config
        if (xmlNode != null) {
            Node registerCategoryCountXml;
            // All XML reads share one try block. A failure at any step, for example
            // Integer.parseInt on non-numeric text, skips every later read and leaves those fields
            // at their defaults, while earlier reads keep their parsed values.
            try {
                // load my register count from xmlNode
                registerCategoryCountXml = XmlUtil.getChild(xmlNode, REGISTER_CATEGORY_COUNT_KEY);
                this.setRegisterCategoryCount(
                        Integer.parseInt(registerCategoryCountXml.getTextContent()));

                Node melodicFilterXml = XmlUtil.getChild(xmlNode, MELODIC_FILTER_KEY);
                if (melodicFilterXml != null) {
                    this.onChordConvergence =
                            Boolean.parseBoolean(XmlUtil.getChildText(melodicFilterXml, ON_CHORD_CONVERGENCE_KEY));
                    this.onTreeDepth =
                            Boolean.parseBoolean(XmlUtil.getChildText(melodicFilterXml, ON_TREE_DEPTH_KEY));
                    this.chordConvergenceCount =
                            Long.parseLong(XmlUtil.getChildText(melodicFilterXml, CHORD_CONVERGENCE_COUNT_KEY));
                    this.treeDepthThreshold =
                            Integer.parseInt(XmlUtil.getChildText(melodicFilterXml, TREE_DEPTH_THRESHOLD_KEY));
                }

                // The flag is changed only when the child text is present, so a part without it
                // keeps true.
                String topNoteByMelodicAlgo = XmlUtil.getChildText(xmlNode, TOP_NOTE_BY_MELODIC_ALGO_KEY);
                if (topNoteByMelodicAlgo != null) {
                    this.topNoteByMelodicAlgo = Boolean.parseBoolean(topNoteByMelodicAlgo);
                }
                Node settingsXml = XmlUtil.getChild(xmlNode, TOP_NOTE_MELODIC_SETTINGS_KEY);
                if (settingsXml != null) {
                    this.topNoteSettings = new TopNoteSettings(this, settingsXml);
                }
            } catch (Exception e) {
                // incomplete settings are ignored
            }
        }
        // The register tree is built after the settings, from the same XML node (null included)
        // and the device registry.
        if (registerTree == null) {
            registerTree = new PartMidiTargets(this, xmlNode, deviceRegistry);
        }
    }

    static {
        // Runs once when the class loads, before any constructor, so the shared genes exist by the
        // time initRules uses them.
        noteFilterGen = new Direction();
        chordCcGen = new OnCcDimension();
        hiPitchOffGen = new OffCcValue();
        intervalGen = new HprDimension();
        velocityGen = new StepIndexDimension();
        rhythmGen = new OffsetDimension();
    }

    /**
     * PitchRange passes this count to every segment's step-index update.
     */
    public final int timbreDepth() {
        return registerCategoryCount;
    }

    private void setRegisterCategoryCount(int registerCategoryCount) {
        this.registerCategoryCount = registerCategoryCount;
    }

    public final void generateNotes(Player player, TrailPoint now, AverageAccumulator sounding) {
        // Returns before touching sounding when state.value is zero or negative.
        if (state.value <= 0) {
            return;
        }
        // get the information needed for generation
        sounding.reset();
        RepositionTimer performer = getTrack();
        long[] cycleSignatures = this.getCycleSignatures();
        // Cycles are tried in order and the loop stops as soon as a weight has been added, so later
        // signatures may never be used.
        for (int i = 0; i < cycleSignatures.length && !sounding.isWeightAdded(); i++) {
            this.firstRule.addWeights(player, this, performer, now, 1, cycleSignatures[i], true,
                    sounding);
        }
    }

    // ------------------ settings
    // enable/disable melodic pattern matching algo
    public final boolean isTopNoteByMelodicAlgo() {
        return topNoteByMelodicAlgo;
    }

    public final void setTopNoteByMelodicAlgo(boolean topNoteByMelodicAlgo) {
        this.topNoteByMelodicAlgo = topNoteByMelodicAlgo;
        // Each filter and top-note setter raises the context flag after storing its value.
        setContextFlag(true);
    }

    public final boolean isOnChordConvergence() { // settings for melodic algo
        return onChordConvergence;
    }

    public final void setOnChordConvergence(boolean onChordConvergence) {
        this.onChordConvergence = onChordConvergence;
        setContextFlag(true);
    }

    public final long getChordConvergenceCount() {
        return chordConvergenceCount;
    }

    public final void setChordConvergenceCount(long chordConvergenceCount) {
        this.chordConvergenceCount = chordConvergenceCount;
        setContextFlag(true);
    }

    public final boolean isOnTreeDepth() {
        return onTreeDepth;
    }

    public final void setOnTreeDepth(boolean onTreeDepth) {
        this.onTreeDepth = onTreeDepth;
        setContextFlag(true);
    }

    public final int getTreeDepthThreshold() {
        return treeDepthThreshold;
    }

    public final void setTreeDepthThreshold(int treeDepthThreshold) {
        this.treeDepthThreshold = treeDepthThreshold;
        setContextFlag(true);
    }

    public final int getMaxOffset() {
        return maxOffset;
    }

    /**
     * Unlike the filter setters, setMaxOffset and setSilent do not raise the context flag.
     */
    public final void setMaxOffset(int maxOffset) {
        this.maxOffset = maxOffset;
    }

    public final boolean isSilent() {
        return silent;
    }

    public final boolean isViolateInAllBranches() {
        return violateInAllBranches;
    }

    public final void setViolateInAllBranches(boolean violateInAllBranches) {
        this.violateInAllBranches = violateInAllBranches;
        setContextFlag(true);
    }

    public final void setSilent(boolean silent) {
        this.silent = silent;
    }

    @Override
    public void saveState(Document doc, Element partElem) {
        // Save our "timbre" count
        super.saveState(doc, partElem);
        // The count is written as element text, the form the constructor reads back with
        // getTextContent.
        Element timbreElems = doc.createElement(REGISTER_CATEGORY_COUNT_KEY);
        partElem.appendChild(timbreElems);
        timbreElems.setTextContent(Integer.toString(registerCategoryCount));
        // registerTree writes its own XML under the same part element.
        registerTree.writeXml(doc, partElem);

        // The four filter values are stored as attributes of one melodic-filter element, and the
        // top-note flag as an attribute of the part element itself.
        Element melodicFilterElem = doc.createElement(MELODIC_FILTER_KEY);
          melodicFilterElem.setAttribute(
                  ON_CHORD_CONVERGENCE_KEY, Boolean.toString(onChordConvergence));
          melodicFilterElem.setAttribute(ON_TREE_DEPTH_KEY, Boolean.toString(onTreeDepth));
            melodicFilterElem.setAttribute(
                    TREE_DEPTH_THRESHOLD_KEY, Integer.toString(treeDepthThreshold));
          melodicFilterElem.setAttribute(
              CHORD_CONVERGENCE_COUNT_KEY, Long.toString(chordConvergenceCount));
        partElem.appendChild(melodicFilterElem);
        partElem.setAttribute(TOP_NOTE_BY_MELODIC_ALGO_KEY, Boolean.toString(topNoteByMelodicAlgo));

        // setTopNoteSettings can set the field to null, so the settings element is written only
        // when an object is present.
        if (this.topNoteSettings != null) {
            Element settingsElem = doc.createElement(TOP_NOTE_MELODIC_SETTINGS_KEY);
            partElem.appendChild(settingsElem);
            this.topNoteSettings.saveTo(settingsElem);
        }
    }

    /** Reads the settings of this part from a part element. */
    private void loadSettings(Node partElem) {
        Node timbreCountNode;
        // Performs the same reads as the constructor. Any exception ends the load silently and
        // leaves later fields unchanged, and a missing settings node returns early, keeping the
        // current topNoteSettings.
        try {
            timbreCountNode = XmlUtil.getChild(partElem, REGISTER_CATEGORY_COUNT_KEY);
            this.setRegisterCategoryCount(Integer.parseInt(timbreCountNode.getTextContent()));

            Node melodicFilterXml = XmlUtil.getChild(partElem, MELODIC_FILTER_KEY);
            if (melodicFilterXml != null) {
                this.onChordConvergence =
                        Boolean.parseBoolean(XmlUtil.getChildText(melodicFilterXml, ON_CHORD_CONVERGENCE_KEY));
                this.onTreeDepth =
                        Boolean.parseBoolean(XmlUtil.getChildText(melodicFilterXml, ON_TREE_DEPTH_KEY));
                this.chordConvergenceCount =
                        Long.parseLong(XmlUtil.getChildText(melodicFilterXml, CHORD_CONVERGENCE_COUNT_KEY));
                this.treeDepthThreshold =
                        Integer.parseInt(XmlUtil.getChildText(melodicFilterXml, TREE_DEPTH_THRESHOLD_KEY));
            }

            String topNoteByMelodicAlgo = XmlUtil.getChildText(partElem, TOP_NOTE_BY_MELODIC_ALGO_KEY);
            if (topNoteByMelodicAlgo != null) {
                this.topNoteByMelodicAlgo = Boolean.parseBoolean(topNoteByMelodicAlgo);
            }
            Node settingsXml = XmlUtil.getChild(partElem, TOP_NOTE_MELODIC_SETTINGS_KEY);
            if (settingsXml == null) {
                return;
            }
            this.topNoteSettings = new TopNoteSettings(this, settingsXml);

        } catch (Exception e) {
        }
    }


    public final void generateNotesAtPass(Player player, TrailPoint now, int pass, OptionsList state) {
        // The parameter state shadows the inherited field: this guard reads this.state.value,
        // while the weight flag is cleared and tested on the parameter.
        if (this.state.value <= 0) {
            return;
        }

        long[] cycleSignatures = this.getCycleSignatures();
        state.clearWeightAdded();

        // This outer loop makes a single pass, with iPass going from 1 to 0; within it every cycle
        // signature goes to secondRule until a weight is added.
        for (int iPass = 1; iPass > 0 && !state.isWeightAdded(); iPass--) {
            for (int iCycle = 0; iCycle < cycleSignatures.length && !state.isWeightAdded();
                    iCycle++) {
                this.secondRule.addWeights(
                        player, this, this.getTrack(), now, 1, cycleSignatures[iCycle], true, state);
            }
        }
    }

    private PitchRange getPitchRange() {
        return this.pitchRange;
    }

    private TreeRoot getSecondRule() {
        return this.secondRule;
    }

    @Override
    public void initRules() {
        // The base rules are set up first, and both trees then take this.theme and this.pitchRange
        // as they stand at this call.
        super.initRules();
        // both sides of the first pattern share one array
        ScoreDimension[] firstGenes = {intervalGen};
        this.firstRule =
                new TreeRoot(
                        new PatternSequence(firstGenes, firstGenes), 1,
                        1,
                        new FprRule(),
                        this.theme,
                        this.pitchRange);
        // secondRule pairs chordCcGen and velocityGen with an empty second pattern.
        this.secondRule = new TreeRoot(
                new PatternSequence(
                    new ScoreDimension[] {
                        MelodicPart.chordCcGen,
                        velocityGen
                    },
                    new ScoreDimension[] {}),
                1,
                2,
                new HiPitchOnCc(),
                this.theme,
                this.pitchRange);

    }

    private static void runSelfTest() {
    }

    @Override
    public final Score createPanel() {
        // Throws ClassCastException when the strike generator is not a TsnGenerator.
        return ((TsnGenerator) this.getStrikeGenerator()).score3;
    }

    // --------------
    // Some getters for commonly used properties

    public final double getPitchMax() {
        // Both bounds are read from pitchRange on each call and throw NullPointerException while
        // it is unset.
        return this.pitchRange.getPitchMax();
    }
    public final double getPitchMin() {
        return this.pitchRange.getPitchMin();
    }
    // --------------

    private String getOffsetRule() {
        return Interval.nameOf(this.pitchRange.getPitchMin());
    }

    private String getStrikeRule() {
        return Interval.nameOf(this.pitchRange.getPitchMax());
    }

    @Override
    public final PartMidiTargets getTimbreSpec() {
        return this.registerTree;
    }

    /**
     * Replaces the tree that getTimbreSpec, lookupRegister and resolveRegister read.
     */
    protected final void setRegisterSettings(PartMidiTargets registerTree) {
        this.registerTree = registerTree;
    }

    private MidiTarget lookupRegister(ConnectionType connection) {
        return this.registerTree.getTarget(connection);
    }

    private MidiTarget resolveRegister() {
        return this.registerTree.getActiveTarget();
    }

    @Override
    public final boolean isOob(long now, TrailPoint Trail, ModalTonality scales) {
        // Check for generic errors first
        if (super.isOob(now, Trail, scales)) {
            return true;
        }

        // and then check for things that are more specialized for this part

        OffCcValue offCcValue = OffCcValue.forBeat(Trail);
        ConsonanceCategory hiPitchOffCC = offCcValue.value;
        // The non-unison assertion is checked only when assertions are enabled.
        assert !hiPitchOffCC.isUnison()
                : "genHiPitchOffCC=" + hiPitchOffCC + ", in " + this.getQualifiedName();

        // Trail is reassigned to this part's own segment at the track position, so the on-CC value
        // is read there and not at the segment that was passed in.
        Trail =
                this.getPartOTrail()
                        .locateSegment( this.getTrack().getPosition());
        OnCcDimension onCcValue = OnCcDimension.read(Trail);
        ConsonanceCategory myHiPitchCC =
                onCcValue.data;
        // The check fails when the generated off category ranks below this part's on category,
        // that is when compareLevel returns a negative number.
        boolean isOob = hiPitchOffCC.compareLevel(myHiPitchCC) < 0;
        if (isOob) {
            new StringBuilder()
                    .append("isOOBHiPitchOnCC, now:")
                    .append(this.getTrack().getPosition())
                    .append(", genCC:")
                    .append(hiPitchOffCC)
                    .append(", myCC:")
                    .append(myHiPitchCC);
        }
        if (isOob) {
            return true;
        }

        return false;

    }

    /**
     * This is the same comparison as isOob, without the base check first.
     */
    private boolean isOutOfRangeHiPitch(TrailPoint now) {
        OffCcValue offCcValue = OffCcValue.forBeat(now);
        ConsonanceCategory hiPitchOffCC = offCcValue.value;
        assert !hiPitchOffCC.isUnison()
                : "genHiPitchOffCC=" + hiPitchOffCC + ", in " + this.getQualifiedName();

        // now is reused for this part's segment at the track position, as in isOob.
        now = this.getPartOTrail().locateSegment( this.getTrack().getPosition());
        OnCcDimension onCcValue = OnCcDimension.read(now);
        ConsonanceCategory myHiPitchCC =
                onCcValue.data;
        boolean isOob = hiPitchOffCC.compareLevel(myHiPitchCC) < 0;
        if (isOob) {
            new StringBuilder()
                    .append("isOOBHiPitchOnCC, now:")
                    .append(this.getTrack().getPosition())
                    .append(", genCC:")
                    .append(hiPitchOffCC)
                    .append(", myCC:")
                    .append(myHiPitchCC);
        }
        return isOob;
    }

    public final int clampOffset(int value) {
        // Limits value to -maxOffset..maxOffset; with maxOffset 5, 7 becomes 5, -9 becomes -5 and
        // 3 stays 3.
        if (value > this.maxOffset) {
            value = this.maxOffset;
        } else if (value < -this.maxOffset) {
            value = -this.maxOffset;
        }
        return value;
    }

    public final boolean shouldSkip(int depth, long skipPitchCount) {
        // The chord-convergence test comes first and, when it fires, returns true whatever the
        // depth.
        if (this.onChordConvergence) {
            Tune song = this.getTune();
            if (song.csPart.tableSpace.periodTicks < this.chordConvergenceCount) {
                return true;
            }
        }
        if (this.onTreeDepth) {
            // With threshold 5, depth 3 and skipPitchCount 4 give true, while depth 5 or
            // skipPitchCount 3 give false.
            return this.treeDepthThreshold > depth && skipPitchCount > 3;
        }
        return false;
    }

    public final double getStepCount() {
        return this.topNoteSettings.stepCount;
    }

    public final double getNonAuthRepeat() {
        return this.topNoteSettings.nonAuthRepeat;
    }

    private static boolean assertNotUsed() {
        // With assertions enabled this throws AssertionError; otherwise it returns true.
        assert false : "not used, use mgr";
        return true;
    }

    public final double getCcDiff() {
        return this.topNoteSettings.ccDiff;
    }

    private void setCcDiff(double ccDiff) {
        this.topNoteSettings.setCcDiff(ccDiff);
    }

    public final TopNoteSettings getTopNoteSettings() {
        return this.topNoteSettings;
    }

    protected final void setTopNoteSettings(TopNoteSettings topNoteSettings) {
        this.topNoteSettings = topNoteSettings;
    }

    public final double getRelPitchDiff() {
        return this.topNoteSettings.relPitchDiff;
    }

    @Override
    public boolean isAllowed(Player target , TrailPoint now) {
        // The cast throws for any Player that is not a SoundingMusician. The scale count at the
        // musician's clock must equal the count on the chord part's segment at this part's track
        // position, and the strike pitch must also be within tolerance.
        PitchOps myTonality =
                ((SoundingMusician) target)
                        .score.getSpaceFor(
                                        ((SoundingMusician) target).getClock());
        Tune song = this.getTune();

        TrailPoint trail = song.csPart.getPartOTrail().locateSegment( this.getTrack().getPosition());
        PitchOps myTonality2 = (PitchOps) trail.getSpace();
        return (myTonality.getCount() == myTonality2.getCount())
                && this.isWithinPitchTolerance(now);
    }

    /**
     * The strike semitones at now.getPrevPoint() are compared with those at this part's track
     * position. For example, 7 against 5 gives a difference of 2, which fails with a tolerance of
     * 2.
     */
    public final boolean isWithinPitchTolerance(TrailPoint now) {
        TrailPoint stDevNote = now.getPrevPoint();
        Interval playerInterval = AccentPosition.forBeat(stDevNote).strike;
        int playerSemitones = playerInterval.semitones;

        // The comparison is made against this part's own trail, not the chord part's trail used by
        // isAllowed, and the absolute value makes the order irrelevant: 5 against 7 also gives 2.
        int songSemitones =
                Math.abs(
                        playerSemitones
                                - AccentPosition.forBeat(this.getPartOTrail().locateSegment( this.getTrack().getPosition()))
                                        .strike.semitones);

        return songSemitones < this.pitchTolerance;
    }

    /**
     * This is the scale-count comparison of isAllowed without the pitch tolerance test.
     */
    private boolean sameChordTone(SoundingMusician sender) {
        PitchOps myTonality = sender.score.getSpaceFor(sender.getClock());
        Tune song = this.getTune();
        TrailPoint Trail = song.csPart.getPartOTrail().locateSegment( this.getTrack().getPosition());
        PitchOps myTonality2 = (PitchOps) Trail.getSpace();
        return myTonality.getCount() == myTonality2.getCount();
    }

    private int pitchTolerance() {
        return this.pitchTolerance;
    }
    private int pitchTolerance;
}
