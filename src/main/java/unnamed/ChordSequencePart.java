/*
 * Keeps a chord-sequence rhythm part: its chord and scale track numbers, tonality, modulation map,
 * display settings and the trail and timeline built from them. initTrail builds the
 * ScaleChordTrack from those track numbers. buildTrees or reinitTrees then read the trail head and
 * replace tableSpace, the SyncTimeline that getKind, getClock and the weight methods read, so they
 * must run after initTrail succeeds. The weight methods fill a GrowableOptionsList in stages,
 * stopping at the first stage that adds weight. They need modMap, tableSpace, and the chordTree
 * and secondTree that only reinitTrees assigns. saveState and readXml persist the settings, and
 * setSelected keeps the part's membership in the player Editor in step with isPlayable.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ChordSequencePart extends RhythmPart {
    /**
     * Shared by every instance: isPlainMode treats a tonalityIndex equal to this value as plain.
     * Only the private setDefaultMode changes it.
     */
    private static int defaultMode = 0;
    
    private static int modeOne = 1;
    private static int modeTwo = 2;
    
    /**
     * Name of the element saveState creates under the given parent. readXml is handed that
     * element's node and reads its children and attributes directly.
     */
    private static String xmlTag = "cs-part";
    private static final String POSITION_PREFERENCE_TAG = "position-preference";
    private static final String CHORD_TRACK_TAG = "chord-track";
    private static final String SCALE_TRACK_TAG = "scale-track";
    private static final String EPS_TAG = "eps";
    private static final String TONALITY_OVERRIDE_TAG = "tonality-override";
    private static final String BARS_PER_ROW_TAG = "display-bars-per-row";
    private static final String FORCE_STRIKE_TAG = "force-strike-at-oob-tonality";
    
	/**
	 * Compared with the static defaultMode by isPlainMode.
	 */
	public int tonalityIndex = 0;
    /**
     * Copied into chordTrack and scaleTrack by the instance initializer. Changing these through
     * the static setters affects only parts created afterwards.
     */
    private static int defaultChordTrack = 3;
    private static int defaultScaleTrack = 2;

    /**
     * Both buildTrees and reinitTrees reassign this to the ChordRhythmFilter tree they build last.
     */
    private TreeRoot firstTree;
    private TreeRoot rootTree;

    /**
     * Assigned only by reinitTrees. addWeightScaleChord and addWeightScaleChordVamp pass it to
     * applyToCycles, and printTree renders it.
     */
    public TreeRoot chordTree;
    /**
     * Assigned only by reinitTrees. It is the last-resort source of weights in addWeightScaleChord
     * and addWeightScaleChordVamp.
     */
    private TreeRoot secondTree;
    
    /**
     * Stored as an attribute of the part element. readXml sets it true only when that attribute's
     * text is exactly "true".
     */
    public boolean tonalityOverride;
    
    public double epsilon2 = 0.0001d;

    /**
     * These track numbers are read only when initTrail builds a new ScaleChordTrack, so changing
     * them has no effect on an existing trail.
     */
    public int scaleTrack;
    public int chordTrack;
    
    public  PositionPreference positionPreference;
    
    /**
     * Null until initTrail succeeds. isNotFaulted reports false while it is null.
     */
    public ScaleChordTrack oTrail;
	public static int defaultTrackCount = 1;
	
	/**
	 * Persisted as display-bars-per-row. setBarsPerRow raises the context flag only on a real
	 * change.
	 */
	public long barsPerRow = (long) 1;
	
	/**
	 * Defaults to true. isOob uses it to decide whether a target tonality outside this part's
	 * scale counts as out of bounds.
	 */
	public boolean forceStrikeAtOobTonality = true;

	/**
	 * Incremented once per buildTrees or reinitTrees, so a caller can notice that tableSpace was
	 * replaced.
	 */
	public int revision;
	
	public final int getRevision() {
		return revision;
	}
	
	/**
	 * Null when the no-argument constructor is used. reinitTrees, the weight methods and playInto
	 * dereference it without a check.
	 */
	public ModulationMapManager modMap;
    private TransitionChooser transitions;
	public ModalTonality tonality = new ModalTonality();
	
	{
		// Runs before either constructor body, so every part starts from the static defaults
		// current at creation time and from the Random position preference.
		scaleTrack = defaultScaleTrack;
		chordTrack = defaultChordTrack;
		positionPreference = getDefaultPositionPreference();
	}

	/**
	 * Null until buildTrees or reinitTrees runs. Each of those replaces it with a new timeline
	 * over the given ticks.
	 */
	public SyncTimeline tableSpace;

    public ChordSequencePart(Tune tune1) {
    	super(tune1, Attribute.CHORDS.toString(), null);
        // Only this constructor creates a modulation map, which is what lets saveState and readXml
        // handle the mods-n-vamps element.
        modMap = new ModulationMapManager(tune1, '\0');
	}

	/**
	 * Leaves modMap null. saveState and readXml then skip mods-n-vamps, but the weight methods
	 * use modMap directly.
	 */
	public ChordSequencePart() {
	}

	/**
	 * Replaces the trail using the current theme, cycleSignature, chordTrack and scaleTrack, then
	 * calls initRules. It must succeed before buildTrees or reinitTrees, because both read the
	 * trail's head.
	 */
	public final void initTrail() throws PitchSetException {
    	try {
			// partOTrail and oTrail always refer to the same trail. If construction throws, neither
			// is assigned and both keep their earlier values.
			partOTrail = oTrail = new ScaleChordTrack(theme, this,
			                                         cycleSignature, chordTrack,
			                                         scaleTrack);
			// the strike onsets that playWithOptions matches against
			initRules();
		} catch (PitchSetException e) {
			// The failure is recorded with setFault before being rethrown, so the part carries the
			// fault even when a caller catches the exception.
			setFault(e);
			throw e;
		}
	}
	
	@Override
	public final PartOTrail getPartOTrail() {
		// Returns the same object as getTrail, typed as the superclass trail.
		return oTrail;
	}

	@Override
	public final void saveState(Document doc, Element parent) {
		// Builds cs-part under the parent and lets the superclass write into it first. It then
		// adds children for position preference, chord track, scale track, eps, the optional
		// mods-n-vamps, tonality and bars per row, plus two boolean attributes.
		Element cspart = doc.createElement(xmlTag);
		parent.appendChild(cspart);
		super.saveState(doc, cspart);
		
		{
			Element pos = doc.createElement(POSITION_PREFERENCE_TAG);
			cspart.appendChild(pos);
			// Written with toString. readXml restores it by matching this text against each
			// PositionPreference value's toString.
			pos.setTextContent(positionPreference.toString());
		}
		{
			Element chord = doc.createElement(CHORD_TRACK_TAG);
			cspart.appendChild(chord);
			chord.setTextContent(Integer.toString(chordTrack));
		}
		{
			Element scale = doc.createElement(SCALE_TRACK_TAG);
			cspart.appendChild(scale);
			scale.setTextContent(Integer.toString(scaleTrack));
		}
		{
			Element eps = doc.createElement(EPS_TAG);
			cspart.appendChild(eps);
			eps.setTextContent(Double.toString(epsilon2));
		}
		// Written only when a modulation map exists. readXml likewise reads mods-n-vamps only when
		// modMap is non-null.
		if(modMap != null) {
			ModulationMapManager mmap = modMap;
			Element modsNVamps = doc.createElement("mods-n-vamps");
			cspart.appendChild(modsNVamps);
			{
				Element mods = doc.createElement("mods");
				modsNVamps.appendChild(mods);
				// The spacing limits and pos-fac go on the mods element as attributes. Each
				// modulation interval becomes a modulation child holding its flags, with its steps
				// written under step-chords.
				mods.setAttribute("required-chords-between-mods",
				                  Double.toString(mmap.requiredChordsBetweenMods));
				mods.setAttribute("required-ticks-between-mods",
				                  Double.toString(mmap.requiredTicksBetweenMods));
				mods.setAttribute("pos-fac", Double.toString(mmap.posFac));
				Element intervals = doc.createElement("modulation-intervals");
				mods.appendChild(intervals);
				for (ModulationInterval mint : (List<ModulationInterval>) mmap.modulationIntervals) {
					Element modulation = doc.createElement("modulation");
					intervals.appendChild(modulation);
					modulation.setAttribute("interval", Integer.toString(mint.interval));
					modulation.setAttribute("weight", Double.toString(mint.weight));
					modulation.setAttribute("active", Boolean.toString(mint.active));
					modulation.setAttribute("short", Boolean.toString(mint.shortFlag));
					modulation.setAttribute("selected", Boolean.toString(mint.selected));
					Element stepChords = doc.createElement("step-chords");
					modulation.appendChild(stepChords);
					for (ScaleStep step : (List<ScaleStep>) mint.steps) {
						step.writeXml(doc, stepChords);
					}
				}
			}
			{
				Element vamps = doc.createElement("vamps");
				modsNVamps.appendChild(vamps);
				// Every vamp from getAllVamps is written by the step itself. readXml later reads
				// back the step children of vamps and re-adds them with addVamp.
				for (ScaleStep step : (List<ScaleStep>) mmap.getAllVamps()) {
					step.writeXml(doc, vamps);
				}
			}
		}
		{
			// The field is captured in toneRef because the element variable declared inside the
			// block is also named tonality and shadows the field.
			ModalTonality toneRef = tonality;
			Document docRef = doc;
			Element cspartRef = cspart;
			{
				Element tonality = docRef.createElement("tonality");
				cspartRef.appendChild(tonality);
				{
					Element root = docRef.createElement("root");
					tonality.appendChild(root);
					// The root is stored as the PitchClass integer value and the mode as its
					// semitones field. ModalTonality(Node) is what readXml uses to read them back.
					root.setTextContent(Integer.toString(
						toneRef.getRoot().getValue()));
				}
				{
					Element mode = docRef.createElement("mode");
					tonality.appendChild(mode);
					mode.setTextContent(Integer.toString(
						toneRef.mode.semitones));
				}
			}
		}

		{
		    // These two settings are attributes of cs-part rather than child elements, and readXml
		    // reads them with getAttribute.
		    cspart.setAttribute(TONALITY_OVERRIDE_TAG, Boolean.toString(tonalityOverride));
		    cspart.setAttribute(FORCE_STRIKE_TAG, Boolean.toString(forceStrikeAtOobTonality));
		}
		{
		    Element bars = doc.createElement(BARS_PER_ROW_TAG);
		    cspart.appendChild(bars);
		    bars.setTextContent(Long.toString(barsPerRow));
		}

	}

	/**
	 * Restores each setting independently, and most parse failures are swallowed, so a bad or
	 * absent value leaves that field at its current value. The exceptions are tonalityOverride and
	 * forceStrikeAtOobTonality, which are always overwritten, and barsPerRow, which has its own
	 * fallback.
	 */
	public final void readXml(Node node) {
		{
			String pname = XmlUtil.getChild(node, POSITION_PREFERENCE_TAG).
				getTextContent();
			PositionPreference[] values = PositionPreference.values();
			// If no value's toString matches the stored text, positionPreference keeps its current
			// value.
			for(int i = 0; i < values.length; i++) {
				PositionPreference value = values[i];
				if(value.toString().equals(pname)) {
					positionPreference = value;
				}
			}
		}
		try {
			// A parse failure leaves chordTrack unchanged. The new value matters only once
			// initTrail runs again.
			chordTrack = Integer.parseInt(XmlUtil.getChild(node, CHORD_TRACK_TAG).
			                                  getTextContent());
		}
		catch (Exception e) {}
		try {
			scaleTrack = Integer.parseInt(XmlUtil.getChild(node, SCALE_TRACK_TAG).
			                                  getTextContent());
		}
		catch (Exception e) {}
		try {
			epsilon2 = Double.parseDouble(XmlUtil.getChild(node, EPS_TAG).
			                                  getTextContent());
		}
		catch (Exception e) {}
		{
			Node n = XmlUtil.getChild(node, "tonality");
			try {
				// If construction fails, the previous tonality object is kept.
				tonality = new ModalTonality(n);
			}
			catch (Exception e) {
			}
		}
		if(modMap != null) {
			Node n = XmlUtil.getChild(node, "mods-n-vamps");
			ModulationMapManager map = modMap;
			try {
				// A load failure only prints a message. rebuild still runs, and the vamps are
				// still re-added afterwards from the same node.
				map.loadModsFromXml(n);
			}
			catch (Exception e) {
				System.out.println("Could not load mod-map node");
			}
			map.rebuild();
					try {
						Node nnodes = n;
						ModulationMapManager mmap = map;
						{
							List<Node> xnodes =
								XmlUtil.getChildren(XmlUtil.getChild(nnodes,"vamps"), "step");
							for( Node xnode : xnodes ) {
								// Each stored step element is turned into a ScaleStep and added
								// with the false flag. Any failure stops the loop, and vamps
								// already added stay in the map.
								mmap.addVamp(new ScaleStep(xnode), false);
							}
						}
					}
					catch (Exception e) {}
		}
		String tos = XmlUtil.getAttribute(node, TONALITY_OVERRIDE_TAG);
		// This local shadows the field and always holds true. Its string form "true" is compared
		// case-sensitively with the attribute text, so "TRUE" or an absent attribute gives false.
		final boolean tonalityOverride = Boolean.TRUE;
		this.tonalityOverride =
			Boolean.toString(tonalityOverride).equals(tos);
		{
		    Node bars = XmlUtil.getChild(node, BARS_PER_ROW_TAG);
		    try {
		        // When the element is missing or unparsable, barsPerRow falls back to the middle
		        // entry of the cumulative cycles: 5 entries give index 2, 4 entries also give index
		        // 2. An empty table makes get(0) throw out of readXml.
		        barsPerRow = Long.parseLong(bars.getTextContent());
		    } catch (Exception e) {
		        System.out.println("Could not load barsPerRow in " + getTune());
		        List<Long> ticks = getCycleSignature().getCumulativeCycles();
		        int si = ticks.size() / 2;
		        barsPerRow = ticks.get(si);
		    }
		}
		
		{
		    String s = XmlUtil.getAttribute(node, FORCE_STRIKE_TAG);
		    try {
		        // Boolean.parseBoolean does not throw. It gives true only for "true" in any letter
		        // case and false for anything else, including a null from an absent attribute, so
		        // a missing attribute turns the default true into false.
		        forceStrikeAtOobTonality = Boolean.parseBoolean(s);
		    }
		    catch (Exception e) {
		    }
		}
	}

	/**
	 * Unlike setPositionPreference, this neither raises the context flag nor rebuilds the trail.
	 * The new track takes effect at the next initTrail.
	 */
	public final void setScaleTrack(int track) {
		scaleTrack = track;
	}

	public final void setChordTrack(int track) {
		chordTrack = track;
	}

    /**
     * With the default defaultMode of 0, a tonalityIndex of 0 is plain and any other index is not.
     */
    private boolean isPlainMode() {
		if(tonalityIndex == defaultMode){
			return true;
		}else{
			return false;
		}
    }

    @Override
    public final void emit(ToggleOptions up, boolean forced, double weight) {
        // The weight must be positive, but this is checked only when assertions are enabled.
        assert weight > 0 : "weight: " + weight;
        up.addChord(forced, weight, this);
    }

    @Override
    public final String getKind() {
        // Reads the timeline, so it fails with a null pointer until buildTrees or reinitTrees has
        // run.
        return tableSpace.formatPosition();
    }

    public final int getTonalityIndex() {
		return tonalityIndex;
	}

	public final ScaleChordTrack getTrail() {
		return oTrail;
	}

	public final SyncTimeline getTableSpace() {
		return tableSpace;
	}
	
	@Override
	public final MetricPosition getClock() {
		// Returns the same object as getTableSpace, viewed as a MetricPosition.
		return tableSpace;
	}

    private TreeRoot getFirstTree() {
    	return firstTree;
    }

    /** A part plays while it is selected and not faulted. */
    private boolean isPlayable() {
        return isSelected() && isNotFaulted();
    }

    private Editor getPlayer() {
        // The strike generator is cast to Editor, so a generator of another type raises a
        // ClassCastException here and in every method that calls this.
        return (Editor)getStrikeGenerator();
    }

    public final PositionPreference getPositionPreference() {
		return positionPreference;
    }

    /**
     * Builds seven TreeRoots over onset, channel, root pitch set and relation dimensions, plus
     * several pattern sequences. Only the last TreeRoot is stored, in firstTree, and chordTree and
     * secondTree are left as they were. It ends by replacing tableSpace without carrying over the
     * old timeline's listeners, unlike reinitTrees. It requires oTrail to be set.
     */
    public final void buildTrees(List<Tick> ticks) {
        OnsetPosition onset = new OnsetPosition();
        RootPitchSet rootPitchSet = new RootPitchSet();
        ChannelInfo index = new ChannelInfo();
        PitchSetRelation relation = new PitchSetRelation();
        Strike strike = new Strike();
        ScoreDimension[] level;
        ScoreDimension[] leadLevel;
        PatternSequence pattern;

        {
            {
                level = new ScoreDimension[] { onset };
                leadLevel = new ScoreDimension[] { index, rootPitchSet };
                pattern = new PatternSequence(level, leadLevel);
                IdFunction myProcessor = new IdFunction();
                TrailPoint first = oTrail.getHead();
                // The trail head's predecessor must exist. This is checked only with assertions
                // enabled, but getHead itself runs either way and needs oTrail to be non-null.
                assert first.prev != null
                        : "CSTableSpace: buildTables: 1:st: Last is null";
                new TreeRoot(pattern, 3, 3, myProcessor,
                             theme, oTrail);
            }
            {
                level = new ScoreDimension[] {
                };
                leadLevel = new ScoreDimension[] { index, rootPitchSet };
                pattern = new PatternSequence(level, leadLevel);
                IdFunction myProcessor = new IdFunction();
                new TreeRoot(pattern, 2, 2, myProcessor,
                             theme, oTrail);
            }
            {
                level = new ScoreDimension[] { onset };
                leadLevel = new ScoreDimension[] {};
                pattern = new PatternSequence(level, leadLevel);
                SimAbsFunction myProcessor = new SimAbsFunction();
                new TreeRoot(pattern, 1, 1, myProcessor,
                             theme, oTrail);
            }
            {
                level = new ScoreDimension[] { onset };
                leadLevel = new ScoreDimension[] { index, relation };
                pattern = new PatternSequence(level, leadLevel);
                IdFunction myProcessor = new IdFunction();
                new TreeRoot(pattern, 2, 3, myProcessor,
                             theme, oTrail);
            }
            {
                level = new ScoreDimension[] {};
                leadLevel = new ScoreDimension[] { index };
                pattern = new PatternSequence(level, leadLevel);
                IdFunction myProcessor
                        = new IdFunction();
                new TreeRoot(pattern, 1, 1, myProcessor,
                             theme, oTrail);
            }
            {
                level = new ScoreDimension[] { onset };
                leadLevel = new ScoreDimension[] { };
                pattern = new PatternSequence(level, leadLevel);
                SelectionRateFunction myProcessor
                        = new SelectionRateFunction();
                new TreeRoot(pattern, 1, 1,
                             myProcessor, theme, oTrail);
            }
            {
                level = new ScoreDimension[] { onset };
                // Lead and level share one array, so this pattern is keyed on onset alone.
                leadLevel = level;
                pattern = new PatternSequence(level, leadLevel);
                ChordRhythmFilter myProcessor = new ChordRhythmFilter();
                firstTree = new TreeRoot(pattern, 1, 1,
                                         myProcessor, theme, oTrail);
            }
        }

        {
            level = new ScoreDimension[] { strike };
            leadLevel = new ScoreDimension[] { index, rootPitchSet, strike };
            new LoopingPatternSequence(level, leadLevel);
        }
        {
            level = new ScoreDimension[] { strike };
            leadLevel = new ScoreDimension[] { index, relation, strike };
            new LoopingPatternSequence(level, leadLevel);
        }
        {
            level = new ScoreDimension[] { strike };
            new LoopingPatternSequence(level, level);
        }
        {
            level = new ScoreDimension[] { index, strike, rootPitchSet };
            new LoopingPatternSequence(level, level);
        }
        {
            level = new ScoreDimension[] { index, strike, relation };
            new LoopingPatternSequence(level, level);
        }
        {
            level = new ScoreDimension[] { index, rootPitchSet };
            new PatternSequence(level, level);
        }
        {
            level = new ScoreDimension[] { index };
            new PatternSequence(level, level);
        }
        {
            level = new ScoreDimension[] {
            };
            new PatternSequence(level, level);
        }

        // The previous timeline is dropped without transferring its pending listeners.
        tableSpace = new SyncTimeline(this,
                                      getCycleSignatures(), ticks, oTrail);
        revision++;
    }

    /**
     * Resets the sink and replays every modulation step and every vamp through addVampStep into a
     * fresh map. It then rebuilds the trees keyed on ChordIndex and assigns chordTree, secondTree
     * and firstTree, which the weight methods need. Finally it replaces tableSpace while carrying
     * over the old timeline's listeners. It needs both modMap and oTrail to be set.
     */
    public final void reinitTrees(List<Tick> ticks) {
    	sink.reset();
        // redo the mapping
        {
            ModulationMapManager mmap = modMap;
            // This map is local and is not kept after the block. Only the effects of addVampStep
            // remain.
            TreeMap map = new TreeMap<>();
            for (ModulationInterval mint : (List<ModulationInterval>) mmap.modulationIntervals) {
                for (ScaleStep fstep : (List<ScaleStep>) mint.steps) {
                    ModulationMapManager.addVampStep(fstep, map, this);
                }
            }
            // Vamps are visited interval by interval through the key set of vampsByInterval.
            for (Integer index : (Set<Integer>) mmap.vampsByInterval.keySet()) {
                for (ScaleStep fstep : (List<ScaleStep>) mmap.vampsByInterval.get(index)) {
                    ModulationMapManager.addVampStep(fstep, map, this);
                }
            }
        }

        ScoreDimension[] level;
        ScoreDimension[] leadLevel;
        {
            OnsetPosition opos = new OnsetPosition();
            ChordIndex frameDim = new ChordIndex();
            level = new ScoreDimension[] { frameDim, opos };
            leadLevel = new ScoreDimension[] { frameDim };
            PatternSequence newTree = new PatternSequence(level, leadLevel);
            FuHfScaleProcessor myProcessor = new FuHfScaleProcessor();
            // The FuHfScaleProcessor tree is built here but not stored in any field.
            new TreeRoot(newTree, 0, 2,
                         myProcessor, theme, oTrail);
        }
        OnsetPosition onset = new OnsetPosition();
        ChordIndex frameDim = new ChordIndex();
        Strike strike = new Strike();
        TrailPoint first;
        {
            level = new ScoreDimension[] { onset };
            leadLevel = new ScoreDimension[] { frameDim };
            PatternSequence newTree = new PatternSequence(level, leadLevel);
            GtScIdFunction myProcessor = new GtScIdFunction();
            // The head is read once and reused by the next assertion.
            first = oTrail.getHead();
            assert first.prev != null
                    : "CSTableSpace: buildTables: 1:st: Last is null";
            chordTree = new TreeRoot(newTree, 2, 2,
                                     myProcessor, theme, oTrail);
        }
        {
            level = new ScoreDimension[] {};
            leadLevel = new ScoreDimension[] { frameDim };
            PatternSequence newTree = new PatternSequence(level, leadLevel);
            GtScIdFunction myProcessor = new GtScIdFunction();
            assert first.prev != null
                    : "CSTableSpace: buildTables: 1:st: Last is null";
            secondTree = new TreeRoot(newTree, 1, 1,
                                      myProcessor, theme, oTrail);
        }
        {
            level = new ScoreDimension[] { onset };
            PatternSequence newTree = new PatternSequence(level, level);
            ChordRhythmFilter myProcessor = new ChordRhythmFilter();
            firstTree = new TreeRoot(newTree, 1, 1,
                                     myProcessor, theme, oTrail);
        }
        {
            // This is the same set of looping and plain pattern sequences as in buildTrees, with
            // ChordIndex in place of ChannelInfo.
            RootPitchSet rootPitchSet = new RootPitchSet();
            level = new ScoreDimension[] { strike };
            ChordIndex chordDim = new ChordIndex();
            leadLevel = new ScoreDimension[] { chordDim, rootPitchSet, strike };
            new LoopingPatternSequence(level, leadLevel);

            level = new ScoreDimension[] { strike };
            PitchSetRelation relation = new PitchSetRelation();
            leadLevel = new ScoreDimension[] { chordDim, relation, strike };
            new LoopingPatternSequence(level, leadLevel);

            level = new ScoreDimension[] { strike };
            new LoopingPatternSequence(level, level);

            level = new ScoreDimension[] { chordDim, strike, rootPitchSet };
            new LoopingPatternSequence(level, level);

            level = new ScoreDimension[] { chordDim, strike, relation };
            new LoopingPatternSequence(level, level);

            level = new ScoreDimension[] { chordDim, rootPitchSet };
            new PatternSequence(level, level);

            level = new ScoreDimension[] { chordDim };
            new PatternSequence(level, level);

            level = new ScoreDimension[] {};
            new PatternSequence(level, level);
        }

        // On the first build there is no earlier timeline, so setPending receives null.
        List pendingSink = null;
        if (tableSpace != null) {
            pendingSink = tableSpace.getListeners();
        }
        tableSpace = new SyncTimeline(this, getCycleSignatures(),
                                      ticks, oTrail);
        tableSpace.setPending(pendingSink);
        revision++;
    }

    @Override
    public final void applyNote(Tick ticks) {
		// The tick is ignored; the only effect is the DebugUtil.stop call.
		DebugUtil.stop();
    }
    
    private static PositionPreference getDefaultPositionPreference() {
		return PositionPreference.Random;
    }
    
	/**
	 * The context flag is raised only when the preference actually changes.
	 */
	public final void setPositionPreference(PositionPreference pos) {
		if(pos != positionPreference) {
			positionPreference = pos;
			setContextFlag(true);
		}
	}

	/**
	 * Being static, this changes which tonalityIndex counts as plain for every instance.
	 */
	private static void setDefaultMode(int mOde) {
		defaultMode = mOde;
	}

	@Override
	public final double getStateWeightValue() {
		// Returns the value of the superclass's state field. The weight methods scale their
		// contributions by it.
		return state.value;
	}

	public final void setTonalityIndex(int index) {
		tonalityIndex = index;
	}

	public final int getScaleTrack() {
		return scaleTrack;
	}
	public final int getChordTrack() {
		return chordTrack;
	}

	public final void setEditor(Editor editor) {
	    setStrikeGenerator(editor);
	}

    /**
     * The part is added only when it is both selected and not faulted, and isNotFaulted also
     * requires a trail. A part selected before initTrail is therefore not added.
     */
    public final void addToPlayer() {
    	Editor player = getPlayer();
    	if(null != player) {
    		if(isPlayable()) {
    			player.addPart(this);
    	    	System.out.println("addToPlayer, added: " + this);
    		}
    	}
    }

	@Override
	public final void setSelected(boolean selected) {
	    System.out.println("CSInpart.setSelected top, " + selected);

		// Playability is taken before the flag changes, so only real transitions add or remove the
		// part. For example, re-selecting a faulted part calls addToPlayer, whose own isPlayable
		// check keeps the part out.
		boolean wasPlayable = isPlayable();
        this.selected = selected;
		if(!wasPlayable && this.selected) {
			addToPlayer();
		}
		else if(wasPlayable && !this.selected) {
			removeFromPlayer();
		}
		// Raised on every call, even when the selection did not change.
		setContextFlag(true);
	    System.out.println("CSInpart " + this + ".setSelected: " + selected);
        assert !isPlayable() || isNotFaulted();
	}

    public final void removeFromPlayer() {
    	// Removal does not depend on playability, so calling this for a part that was never added
    	// still asks the editor to remove it.
    	Editor player = getPlayer();
    	if(null != player) {
    		player.removePart((RhythmPart) this);
    	    System.out.println("sonPart.removeFromPlayer");
    	} else {
    		System.out.println("Nothing removed");
    	}
    }

    @Override
    public final void performWith(SessionController ev) {
    	// The session controller is ignored. The player must be a TcsGenerator, or the cast fails.
    	assert getPlayer() != null : "no TCSGen";
    	((TcsGenerator) getPlayer()).runGenerator(this);
    }

	public static int getDefaultScaleTrack() {
		return defaultScaleTrack;
	}

	/**
	 * Only affects parts constructed afterwards, since the initializer copies the value at
	 * creation.
	 */
	public static void setDefaultScaleTrack(int defaultScaleTrack) {
		ChordSequencePart.defaultScaleTrack = defaultScaleTrack;
	}

	public static int getDefaultTrackCount() {
		return defaultTrackCount;
	}

	public static void setDefaultTrackCount(int defaultTrackCount) {
		ChordSequencePart.defaultTrackCount = defaultTrackCount;
	}

	public static int getDefaultChordTrack() {
		return defaultChordTrack;
	}

	/**
	 * As with the scale track default, existing parts keep the value they copied.
	 */
	public static void setDefaultChordTrack(int defaultChordTrack) {
		ChordSequencePart.defaultChordTrack = defaultChordTrack;
	}

	/**
	 * Averages getWeight over trail spaces whose ids are 0 followed by the successive values of
	 * cycle.advance, stopping at the first id that is not below maxTick. For example, if advance
	 * yields 4 and then 8 and maxTick is 8, ids 0 and 4 are averaged. A maxTick of 0 or less
	 * returns 0.
	 */
	public final double averageScaleTrack(long maxTick) {
		assert oTrail != null : "no csOTrail";
		StepCycle cycle = oTrail.cycle;
		double sum = 0;
		double value = 0;
		for(long current = 0; current < maxTick; current = cycle.advance()) {
			sum += oTrail.getSpaceById(current).getWeight();
			value += 1;
		}
		if(value == 0) {
			return 0;
		} else {
			return sum / value;
		}
	}

	public final double averageChordTrack(long track) {
		// Unlike averageScaleTrack, there is no assertion that the trail exists. A track of 0 or
		// less returns 0.
		StepCycle cycle = oTrail.cycle;
		double sum = 0;
		double value = 0;
		// The loop stops once the id reaches track, and the average is taken over the chord sizes
		// returned by getRatio.
		for(long current = 0; current < track; current = cycle.advance()) {
			sum += oTrail.getSpaceById(current).getRatio();
			value += 1;
		}
		if(value == 0) {
			return 0;
		} else {
			return sum / value;
		}
	}

	/**
	 * All checks are assertions, so with assertions disabled this only returns true. When enabled,
	 * it passes if the generator lists this part, the part is not playable, or its tune is not
	 * selected.
	 */
	public final boolean checkConsistency() {
		// The generator variable is assigned only inside the assertion and is not read afterwards.
		assert (TcsGenerator) getPlayer() != null : "No generator";
		TcsGenerator generator;
		assert (generator = (TcsGenerator) getPlayer()).parts.contains(this)
		       || !isPlayable() || !getTune().selected
		       : "This part is not in CSGenerator: " +
		         getTune().getName() + "." + getQualifiedName();
		return true;
	}

	public TcsGenerator getGenerator() {
		return (TcsGenerator) getPlayer();
	}

	public final boolean attachTo(Tune root) {
		// The root must differ from the current tune, which is checked only when assertions are
		// enabled. The method returns true regardless.
		assert getTune() != root : "Same tune: " + root.getName();
		// the check is only run when assertions are enabled; its result is ignored
		assert tableSpace.verifyTune(root) || true;
		return true;
	}

	private PitchClass getRootTrack() {
		return tonality.getRoot();
	}

	public final Mode getMode() {
		return tonality.mode;
	}

	public final ModalTonality getTonalityState() {
		return tonality;
	}

	public final void setTonality(ModalTonality tonality) {
		this.tonality = tonality;
	}

	public final void setTonalityFromTrail(ScaleChordTrack oTrail) {
	    // The tonality is derived from the trail passed in, which need not be this part's own
	    // oTrail.
	    ModalTonality it = ModalTonality.findBestTonality(oTrail);
	    tonality = it;
	}

    private static void unsupported() {
    	assert false : "NI";
    }

    public static StateVariable unusedTrail() {
    	assert false;
    	return null;
    }

	/**
	 * Fills the container in four stages and stops at the first stage that adds weight. The stages
	 * are: the chord tree through applyToCycles; active vamps for chordId whose onset matches the
	 * position within a cycle signature; active vamps with positive scaling, weighted by
	 * stateWeight times scaling; and finally secondTree. A state weight of 0 or less returns
	 * before the container is reset.
	 */
	public final void addWeightScaleChord(TcsGenerator forGen,
			TrailPoint pos, GrowableOptionsList container,
			int chordId) {
		double stateWeight = getStateWeightValue();
		if(stateWeight <= 0) {
			return;
		}
        
		new StringBuilder("addWeightScaleChord.top ").append(tableSpace);
        container.reset();
		String msg = new StringBuilder(tableSpace.toString()).
		                        append(" added "
		                              ).toString();

		// The trail point's key root is checked against this part's scale only to log a message.
		Tonality pointTonality = Tonality.fromTune(pos);
		// An out-of-scale point is only logged; weighting still continues below.
		if(!tonality.isInScale(pointTonality.key.root)) {
			DebugUtil.log("out of scale: " + pointTonality.key);
		}
        applyToCycles(forGen, tableSpace, pos,
                           chordTree, 2, getCycleSignatures(), container);
		if(container.hasWeight()) {
		    new StringBuilder(msg).append(" as fully pos");
			return;
		}

        // modMap must be set. A part built with the no-argument constructor fails here.
        List<ScaleStep> steps = modMap.vampsAt(chordId);
        long tick = tableSpace.getPosition();
        long[] strikes = getCycleSignatures();
		// Each signature is tried in turn on the current position reduced modulo that signature.
		// For example, tick 10 with signatures {4, 16} tries plane position 2 first and then 10.
		// Weight from an earlier signature stops the loop.
		for (long rtick : strikes) {
			long planePos = tick % rtick;
            for (ScaleStep step : steps) {
				if (step.isActive()
				    && chordId == step.getChordId()
				    && step.matchesOnset(planePos, rtick)) {
                    ScaleChord descr = step.getDescription();
                    container.addWeight(descr.index, stateWeight);
				}
			}
			if(container.hasWeight()) {
				new StringBuilder(msg).append("authentic position onset");
				return;
			}
		}
		for (ScaleStep step : steps) {
			if (step.isActive()
			    && chordId == step.getChordId()) {
                // Steps with a scaling of 0 or less contribute nothing at this stage.
                double value = step.scaling;
				if(value > 0) {
                    ScaleChord descr = step.getDescription();
                    container.addWeight(descr.index, stateWeight * value);
				}
			}
		}
		if(container.hasWeight()) {
			new StringBuilder(msg).append("any pos csStep");
			return;
		}
		{
			// estimate via notes sound.
			TreeRoot use = secondTree;

            // This runs only when no vamp gave weight. It requires reinitTrees to have assigned
            // secondTree.
            use.addWeights(forGen, this, tableSpace
                  , pos, 1, 0L, true,
                  container);
			new StringBuilder(msg).append("fchord only");
		}
	}

    /**
     * Applies the same scale test that addWeightScaleChord uses for logging, to an arbitrary trail
     * point.
     */
    private boolean inScale(TrailPoint s) {
        ModalTonality tonality1 = tonality;
        Tonality pointTonality = Tonality.fromTune(s);
        return tonality1.isInScale(pointTonality.key.root);
    }

    /**
     * Uses the same stage order as addWeightScaleChord, but every added weight is 1 and no state
     * weight gate applies. The non-onset stage also ignores scaling, and no out-of-scale message
     * is logged.
     */
    public final void addWeightScaleChordVamp(TcsGenerator forGen,
			TrailPoint pos, GrowableOptionsList container,
			int chordId) {
        new StringBuilder("addWeightScaleChord.top ").append(tableSpace);
        container.reset();
        String msg = new StringBuilder(tableSpace.toString()).
                                append(" added "
                              ).toString();

		{
            applyToCycles(forGen, tableSpace, pos,
                               chordTree, 2, getCycleSignatures(), container);
            if(container.hasWeight()) {
                new StringBuilder(msg).append(" as fully pos");
			}
		}

		if(container.hasWeight()) {
			return;
		}
        
        List<ScaleStep> steps = modMap.vampsAt(chordId);
        long tick = tableSpace.getPosition();
        long[] strikes = getCycleSignatures();
			// As in addWeightScaleChord, the first signature whose plane position matches an
			// active step ends the search.
			for (long rtick : strikes) {
				long planePos = tick % rtick;
                for (ScaleStep step : steps) {
					if (step.isActive()
					    && chordId == step.getChordId()
					    && step.matchesOnset(planePos, rtick)) {
                        ScaleChord descr = step.getDescription();
                        container.addWeight(descr.index, 1);
					}
				}
				if(container.hasWeight()) {
					new StringBuilder(msg).append("authentic position vamp ");
					return;
				}
			}
			for (ScaleStep step : steps) {
				if (step.isActive()
				    && chordId == step.getChordId()) {
                    ScaleChord descr = step.getDescription();
                    container.addWeight(descr.index, 1);
                }
            }
			if(container.hasWeight()) {
				new StringBuilder(msg).append("non authentic vamp");
				return;
			}
			{
				// estimate via notes sound.
				TreeRoot use = secondTree;

                use.addWeights(forGen, this, tableSpace
                      , pos, 1, 0L, true,
                      container);
				new StringBuilder(msg).append("fchord only");
			}
	}
	
	
	/**
	 * Maps chordDur to a scale degree of the current tonality and looks up the modulation for that
	 * degree. If one of its active steps belongs to chordId, the state weight is added once at the
	 * index equal to its interval. With no modulation at that degree nothing is added at all.
	 */
	public final void addNextModStep(GrowableOptionsList container, int chordId, int chordDur) {
		// The container must already hold at least 12 entries, checked only with assertions
		// enabled.
		assert container.size() >= 12;
		int iVal =
			tonality.degreeOf(chordDur);
        ModulationInterval modInt = modMap.getModulationAt(iVal);
        new StringBuilder("nextModStep size: ").append(
		  	    (modInt == null) ? "null" : modInt.steps.size());
		if (modInt == null) {
			return;
		}
		List<? extends ScaleStep> steps = modInt.
				steps;

		double stateWeight = getStateWeightValue();

		// Unlike addStepWeights, the modulation interval's own active flag is not consulted here,
		// only each step's.
		for (ScaleStep step : steps) {
			if(chordId == step.getChordId()
			   && step.isActive()) {
				container.addWeight(modInt.interval,
                            stateWeight);
				break;
			}
		}

        // The container is not reset first, so weight already present from an earlier call also
        // suppresses the fallback to index 0.
        if(!container.hasWeight()) {
			{
                container.addWeight(0, stateWeight);
			}
		}
	}

	public final ModulationMapManager getModMap() {
		return modMap;
	}

	public final boolean isTonalityOverride() {
		return tonalityOverride;
	}

	public final void setTonalityOverride(boolean tonalityOverride) {
		this.tonalityOverride = tonalityOverride;
	}
	
	/**
	 * Adds the state weight for steps of the modulation at previous that belong to chordId,
	 * preferring steps whose onset matches the current position. If no onset matches, it adds
	 * active steps that do not require an authentic onset. Only a state weight of exactly 0
	 * returns early, and the container is not reset.
	 */
	public final void addStepWeights(int previous,
			int chordId,
			GrowableOptionsList container) {
		double stateWeight = getStateWeightValue();
		if(stateWeight == 0) {
			return;
		}
		ModulationInterval modInt = modMap.getModulationAt(previous);
		if(modInt == null || modInt.active == false) {
			return;
		}
		List<? extends ScaleStep> curIntervalSteps = modInt.
				steps;
		long tick;
		long[] strikeCounts;
		{
			if (curIntervalSteps.size() == 0) {
				return;
			}
			tick = tableSpace.getPosition();
			strikeCounts = getCycleSignatures();
		}
		int start = 0;
		// A short interval tests only the last signature. With signatures {4, 16, 64} and
		// shortFlag set, only 64 is used, so planePos is tick % 64.
		if(modInt.shortFlag) {
			start = strikeCounts.length - 1;
		}
		boolean strike = false;
		for (int i = start; i < strikeCounts.length;
			 i++) {
			long strikeCnt = strikeCounts[i];
			long planePos = tick % strikeCnt;
			{
				for (ScaleStep step : curIntervalSteps) {
					if (step.isActive()
						&& chordId == step.getChordId()
						&& step.matchesOnset(planePos, strikeCnt)) {
                        ScaleChord descr = step.getDescription();
                        container.addWeight(descr.index, stateWeight);
						strike = true;
					}
				}
			}
			// Every matching step of the current signature is added before the loop stops, so
			// several steps can gain weight from one signature.
			if(strike) {
				break;
			}
		}
		if(strike) {
			return;
		} {
			{
				for (ScaleStep step : curIntervalSteps) {
					if (step.isActive()
							&& // and chord-matches
							chordId == step.getChordId()) {
						// Steps that require an authentic onset are weighted only in the onset
						// loop above.
						if(!step.
								requireAuthenticOnset) {
                            ScaleChord descr = step.getDescription();
                            container.addWeight(descr.index, stateWeight);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Prints the chord tree's rendering twice plus its toString, and needs reinitTrees to have
	 * assigned chordTree.
	 */
	public final void printTree() {
		System.out.println("printTree:");
		System.out.println(chordTree.render());
		System.out.println("\ntoString:\n" + chordTree.
								  toString());
		System.out.println("\ntreeToString:\n" +
		chordTree.
								  render());
	}

	/**
	 * Scans the whole trail and matches chords by numeric id against the ChordIndex of each point.
	 */
	public final boolean containsChord(Chord impl) {
		Iterator<TrailPoint> iterator = oTrail.iterator();
		while(iterator.hasNext()) {
			TrailPoint next = iterator.next();
            ChordIndex descriptor = ChordIndex.readFrom(next);
            int chord = descriptor.index;
			if(chord == impl.id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Collects the onset ticks of trail points whose chord is this exact ScaleChord object,
	 * matched by reference. With justPlayable set, only points that strike are kept. The result is
	 * sorted ascending and keeps duplicate ticks.
	 */
	public final long[] strikesFor(final ScaleChord target, boolean justPlayable) {
		List<Long> playableOnsets = new ArrayList<Long>();
		Iterator<TrailPoint> iterator = oTrail.iterator();
		while(iterator.hasNext()) {
			TrailPoint next = iterator.next();
			ScaleChordValue chordHolder = ScaleChordValue.
					fromParam(next);
			if (chordHolder.chord == target) {
				Strike strike = Strike.strikeAt(next);
				if(strike.value || !justPlayable) {
					OnsetPosition onsPos = OnsetPosition.fromSegment(next);
					final long ticks = onsPos.ticks.ticks;
					playableOnsets.add(ticks);
				}
			}
		}
		Collections.sort(playableOnsets);
		long[] longs = NoteSelectorPanel.
				toLongArray(playableOnsets);
		return longs;
	}

	/**
	 * Same as the ScaleChord version, but chords are matched by numeric id.
	 */
	public final long[] strikesFor(final Chord target, boolean justPlayable) {
		List<Long> playableOnsets = new ArrayList<Long>();
		Iterator<TrailPoint> iterator = oTrail.iterator();
		while(iterator.hasNext()) {
			TrailPoint next = iterator.next();
            int chord = ChordIndex.
					readFrom(next).index;
			if (chord == target.id) {
				Strike strike = Strike.strikeAt(next);
				if(strike.
						value
						|| !justPlayable) {
					OnsetPosition onsPos = OnsetPosition.fromSegment(next);
					final long ticks = onsPos.ticks.ticks;
					playableOnsets.add(ticks);
				}
			}
		}
		Collections.sort(playableOnsets);
		long[] longs = NoteSelectorPanel.
				toLongArray(playableOnsets);
		return longs;
	}

    public final void playInto(AverageAccumulator container) {
        // Pairs the state weight with the modulation tick spacing. playIntoOpposite pairs it with
        // the chord spacing instead, and both need modMap.
        container.add(getStateWeightValue(), modMap.requiredTicksBetweenMods);
	}
	
    public final void playIntoOpposite(AverageAccumulator container) {
        container.add(getStateWeightValue(), modMap.requiredChordsBetweenMods);
	}

	/**
	 * Onsets of striking points whose preceding point holds the given chord.
	 */
	public final long[] strikesByParent(final Chord target) {
		List<Long> playableOnsets = new ArrayList<Long>();
		Iterator<TrailPoint> iterator = oTrail.iterator();
		while(iterator.hasNext()) {
			TrailPoint next = iterator.next();
			// Only striking points are considered. The chord test is made on the preceding point,
			// not on the striking point itself.
			Strike strike = Strike.strikeAt(next);
			if(strike
					.
					value) {
				TrailPoint prev = next.getPrevPoint();
                int index = ChordIndex.
						readFrom(prev).index;
				if (index == target.id) {
					OnsetPosition onsPos = OnsetPosition.fromSegment(next);
					final long ticks = onsPos.ticks.ticks;
					playableOnsets.add(ticks);
				}
			}
		}
		Collections.sort(playableOnsets);
		long[] longs = NoteSelectorPanel.
						toLongArray(playableOnsets);
		return longs;
	}

	/**
	 * Matches on scale id, reading each point's ScaleIndex.
	 */
	public final boolean containsTarget(IdentifiedScale scaleChord) {
		Iterator<TrailPoint> iterator = oTrail.iterator();
		while(iterator.hasNext()) {
			TrailPoint next = iterator.next();
            ScaleIndex descriptor = ScaleIndex.fromTune(next);
            int scaleId = descriptor.index;
			if(scaleId == scaleChord.
					scaleId) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Like strikesFor with a ScaleChord, this uses reference equality, so an equal but distinct
	 * ScaleChord is not found.
	 */
	public final boolean containsScaleChord(final ScaleChord target) {
		Iterator<TrailPoint> iterator = oTrail.iterator();
		while(iterator.hasNext()) {
			TrailPoint next = iterator.next();
			ScaleChordValue chordHolder = ScaleChordValue.
					fromParam(next);
			if (chordHolder.chord == target) {
				return true;
			}
		}
		return false;
	}

	public final void setBarsPerRow(long barsPerRow) {
		if(barsPerRow != this.barsPerRow) {
			this.barsPerRow = barsPerRow;
			setContextFlag(true);
		}
	}

	public final long getBarsPerRow() {
		return barsPerRow;
	}

	@Override
	public final boolean isNotFaulted() {
	    // A part without a trail counts as faulted, which keeps it out of the player until
	    // initTrail succeeds.
	    if(super.isNotFaulted() && oTrail != null) {
	        return true;
	    } else {
	        return false;
	    }
    }

	private boolean differsFromTonality(PitchOps chordChangeCandidate) {
	    // Compares the candidate span's root with this part's root field using !=.
	    ModalTonality tonality = chordChangeCandidate.getSpan();
		return tonality.
				root
				!= this.tonality.root;
	}
	
	private long currentTick() {
		return tableSpace.getPosition();
	}

	/**
    * Accepts the position when the superclass does, or when strikes are forced
    * and the target tonality is outside this part's tonality.
    */
   @Override
    public final boolean isOob(final long tick,
            final TrailPoint p,
            final ModalTonality targetTonality) {
        // An out-of-bounds result from the superclass is final. Otherwise the forced-strike flag
        // decides whether a target outside the scale also counts.
        if (super.isOob(tick, p, targetTonality)) {
           return true;
       }
        if(forceStrikeAtOobTonality) {
			return isOutOfTonality(targetTonality);
		} else {
			return false;
		}
    }

    public final boolean isForceStrikeAtOobTonality() {
		return forceStrikeAtOobTonality;
	}

	/**
	 * True when the target tonality's root is not in this part's scale.
	 */
	private boolean isOutOfTonality(ModalTonality targetTonality) {
		return !tonality
				.isInScale(targetTonality.root)
		       ;
	}
	
	public final void setForceStrikeAtOobTonality(boolean b) {
	    // Unlike the other setters, the flag is raised on every call, even when the value does not
	    // change, and before the field is assigned.
	    setContextFlag(true);
		this.forceStrikeAtOobTonality = b;
	}
	
	@Override
	public final boolean accepts(Progress p) {
		// Delegates to the timeline, so this needs buildTrees or reinitTrees to have run.
		return tableSpace.hasStateAtLeast(p);
	}
	
	public final Progress getSpaceHead() {
		return tableSpace.getState();
	}
	

}
