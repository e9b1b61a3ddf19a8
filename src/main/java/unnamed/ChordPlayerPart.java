/*
 * Holds the chord-player part: its out-of-range, comp-track, resolver and force-out-of-range
 * settings, and the weight trees that score chord choices. The node constructor reads settings
 * through loadSettings, and saveState writes them back under the same element names. playWith
 * builds a CpoTrail, installs it as the part's sources, and then calls initRules. Every TreeRoot
 * field stays null until initRules runs, so the play methods must not run before playWith. Most
 * play methods return early when the part's state weight is zero or less. They then call
 * addWeights on one tree for one or more cycle signatures and stop at the first one that yields
 * weight.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ChordPlayerPart extends SonNode
{
	private static String shortName = "CP";
	private static final String CHORD_PLAYER_TYPE = "chord-player";
	private static final String HIGH_SON_OOB_RANGE_TAG = "high-son-oob-range";
	private static final String HIGH_SON_OOB_THRESHOLD_TAG = "high-son-oob-threshold";
	private static String partsTag = "chord-player-parts";
	private static final String COMP_TRACK_TAG = "comp-track";
	private static final String TOP_NOTE_RESOLVER_TAG = "top-note-resolver";
	private static final String CARDINALITY_STATIC_TAG = "cardinality-static";
	private static final String FORCE_OOB_SETTINGS_TAG = "force-oob-settings";

	public CpoTrail trail;
	private TreeRoot cardinalityStep = null;
	private TreeRoot strikePlayback;
	public CoupledIndexMap chordTimer;
	public TreeRoot bassStep;
	private TreeRoot sustainStep;
	private TreeRoot firstNoteStep;
	private TreeRoot repeatStep;
	private TreeRoot lastNoteStep;
	private TreeRoot lowStep = null;
	private LsStrFlag lastNoteDimension = new LsStrFlag();
	private SosSet chordOutput = new SosSet();
	private PrSuperSet noteOutput = new PrSuperSet();
	private SuperSet bassDimension = new SuperSet();
	private CtsOperator chordOperator = new CtsOperator();
	private static int instanceCount = 0;
	/**
	 * The largest semitone distance isHighSonOutOfRange accepts before it reports out of range;
	 * loadSettings can override it.
	 */
	private int highSonOobRange = 4;
	/**
	 * isHighSonOutOfRange returns false while the state weight is below this value, so the check
	 * only applies to strongly weighted parts.
	 */
	private double highSonOobThreshold = 0.5;
	private DelayPolicy delayPolicy = DelayPolicy.DELAYED_ALL;
	/**
	 * The comp track follows midiTrack unless compTrackSelected is true; both setMidiTrack and
	 * loadSettings keep this rule.
	 */
	public int compTrack = 0;
	public boolean compTrackSelected;
	private ChordSequencePart channelSetup;
	/**
	 * Null until a constructor or loadSettings builds it; saveState, resetResolver and the
	 * listener methods dereference it without a check.
	 */
	public ResolverRuleSet topNoteResolver = null;
	/**
	 * Defaults to true, and loadSettings resets it to true whenever the attribute is absent.
	 */
	public boolean cardinalityStatic = true;
	/** The name of the part's MIDI track and the voicing of the trail's first point, at the last load. */
	public String trackInfo;
	public TransType voicing;

	private static void noop()
	{
	}

	private double getHighSonOobThreshold()
	{
		return highSonOobThreshold;
	}

	private void setHighSonOobThreshold(double threshold)
	{
		this.highSonOobThreshold = threshold;
	}

	/**
	 * Builds the ending policy from the "ending-policy" child first; loadSettings rebuilds it if
	 * that child exists and then reads the other settings.
	 */
	public ChordPlayerPart(Tune deviceInfo_, String name, Node node, MidiOutManager reg) 
	{
		super(deviceInfo_, null, node, reg);
		assert node != null;

		Node endingNode = XmlUtil.getChild(node, "ending-policy");
		endingPolicy = new ConsonanceRule(this, endingNode);
		loadSettings(node);
	}

	/**
	 * Starts from defaults with no XML: an empty ending policy, a new resolver set and new
	 * force-out-of-range flags.
	 */
	public ChordPlayerPart(Tune deviceInfo_, String name, MidiOutManager reg) 
	{
		super(deviceInfo_, name, null, reg);
		
		endingPolicy = new ConsonanceRule(this, null);
		topNoteResolver = new ResolverRuleSet(this);
		oobFlags = StrikeOobFlags.createFor(this);
	}
	
	/**
	 * Writes a "sounding-part" element whose "type" attribute is "chord-player"; the superclass
	 * fills it first, then this part's children follow. The tag names match the ones loadSettings
	 * reads, so a saved part round-trips.
	 */
	@Override
	public final void saveState(Document document, Element parent) 
	{
		Element partElement = document.createElement("sounding-part");
		parent.appendChild(partElement);
		super.saveState(document, partElement);
		partElement.setAttribute(CARDINALITY_STATIC_TAG, Boolean.toString(cardinalityStatic));
		partElement.setAttribute("type", CHORD_PLAYER_TYPE);

		Element e2 = document.createElement(HIGH_SON_OOB_RANGE_TAG);
		partElement.appendChild(e2);
		e2.setTextContent(Integer.toString(getHighSonOobRange()));

		Element e3 = document.createElement(HIGH_SON_OOB_THRESHOLD_TAG);
		partElement.appendChild(e3);
		e3.setTextContent(Double.toString(getHighSonOobThreshold()));
		
		Element el ;
		
		Element e4 = document.createElement(COMP_TRACK_TAG);
		partElement.appendChild(e4);
		e4.setTextContent(Integer.toString(getCompTrack()));
		e4.setAttribute("selected", Boolean.toString(isCompTrackSelected()));

		el = document.createElement("ending-policy");
		{
		    partElement.appendChild(el);
            endingPolicy.appendXml(document, el);
		}
		
        el = document.createElement(TOP_NOTE_RESOLVER_TAG);
        {
            partElement.appendChild(el);
            ResolverRuleSet resolverSet = topNoteResolver;
            // The resolver type must be set, since its toString becomes the "last-line-algo"
            // attribute.
            assert resolverSet.type != null : "no type";
            el.setAttribute("last-line-algo", resolverSet.type.toString());
            Element rulesList = document.createElement("rules-list");
            el.appendChild(rulesList);
            for (ResolverRule rule : (List<ResolverRule>) resolverSet.rules)
            	rule.writeXml(document, rulesList);
        }
		
		// Writes the force-settings element only when flags exist; on load, a missing element
		// leaves the flags as they were.
		if (oobFlags != null)
		{
		    Element be = document.createElement(FORCE_OOB_SETTINGS_TAG);
		    partElement.appendChild(be);
		    StrikeOobFlags flags = oobFlags;
		    be.setAttribute("fs-at-card-oob", Boolean.toString(flags.cardOob));
		    be.setAttribute("fs-at-cc-oob", Boolean.toString(flags.ccOob));
		    be.setAttribute("fs-at-reg-oob", Boolean.toString(flags.regOob));
		    be.setAttribute("fs-at-top-note-pitch-oob", Boolean.toString(flags.topNotePitchOob));
		    be.setAttribute("fs-at-strike-elapse-oob", Boolean.toString(flags.strikeElapseOob));
		}
	}

	/**
	 * Reads each setting leniently. A missing or unparsable range or threshold keeps the field
	 * default, for example 4 and 0.5, because each parse failure is caught and ignored.
	 */
	private void loadSettings(Node node)
	{
		Node e2 = XmlUtil.getChild(node, HIGH_SON_OOB_RANGE_TAG); 
		if (e2 != null)
			try
			{
				setHighSonOobRange(Integer.parseInt(e2.getTextContent()));
			}
			catch (Exception exc)
			{
			}
		
		Node e3 = XmlUtil.getChild(node, HIGH_SON_OOB_THRESHOLD_TAG); 
		if (e3 != null)
			try
			{
				setHighSonOobThreshold(Double.parseDouble(e3.getTextContent()));
			}
			catch (Exception exc)
			{
			}

		// Start from the default track so a missing or unparsable comp-track element leaves
		// midiTrack. A missing element makes getTextContent throw, which the catch absorbs.
		compTrack = midiTrack;
		Node e4 = XmlUtil.getChild(node, COMP_TRACK_TAG); 
		try
		{
			setCompTrack(Integer.parseInt(e4.getTextContent()));
			setCompTrackSelected(Boolean.parseBoolean(XmlUtil.getAttribute(e4, "selected")));
		}
		catch (Exception exc)
		{
		}
		
		// A stored track number sticks only when it was saved as selected; otherwise it follows
		// the default track, the same rule setMidiTrack applies.
		if (!isCompTrackSelected())
			setCompTrack(midiTrack);
		
		Node el = XmlUtil.getChild(node, "ending-policy");
		if (el != null)
    		endingPolicy = new ConsonanceRule(this, el);
		
	    el = XmlUtil.getChild(node, TOP_NOTE_RESOLVER_TAG);
	    // A resolver set is always rebuilt, even when the element is absent and el is null.
	    topNoteResolver = new ResolverRuleSet(this, el);
	    
	    cardinalityStatic = true;
	    String ans = XmlUtil.getAttribute(node, CARDINALITY_STATIC_TAG);
	    if (ans != null)
	    	cardinalityStatic = Boolean.parseBoolean(ans);	  
	    
	    Node e = XmlUtil.getChild(node, FORCE_OOB_SETTINGS_TAG); 
	    StrikeOobFlags flags = oobFlags;
	    // Boolean.parseBoolean returns false for a missing attribute, so an absent flag attribute
	    // clears that flag.
	    if (e != null)
	    {
	    	flags.cardOob = Boolean.parseBoolean(XmlUtil.getAttribute(e, "fs-at-card-oob"));
	    	flags.ccOob = Boolean.parseBoolean(XmlUtil.getAttribute(e, "fs-at-cc-oob"));
	    	flags.regOob = Boolean.parseBoolean(XmlUtil.getAttribute(e, "fs-at-reg-oob"));
	    	flags.topNotePitchOob = Boolean.parseBoolean(XmlUtil.getAttribute(e, "fs-at-top-note-pitch-oob"));
	    	flags.strikeElapseOob = Boolean.parseBoolean(XmlUtil.getAttribute(e, "fs-at-strike-elapse-oob"));
	    }
	}
	
	/**
	 * Tries the strike tree with mode 1 for each cycle signature in order until one adds weight.
	 * With signatures {s0, s1, s2}, if s0 yields weight then s1 and s2 are never tried. When the
	 * state weight is zero or less, eu is returned without being reset.
	 */
	public final void playStrikes(Player player, TrailPoint note
			, OptionsList eu)
	{
		if (getStateWeight() <= 0.0)
			return;
		
		eu.reset();
		long[] scales = getCycleSignatures();
		for (int a = 0; a < scales.length && !eu.hasWeight(); ++a)
			strikePlayback.addWeights(player, this, getClock(), note, 1
									, scales[a], false, eu);
	}

	private void addCardinalityWeights(TrailPoint note, int mode
			, ToggleOptions weighter)
	{
		assert false : "2016 04";
		
		DebugUtil.stop();
		
		if (getStateWeight() <= 0.0)
			return;
 	
		applyToCycles(null, getClock()
				, note, cardinalityStep
				, mode, getCycleSignatures(), weighter);
	}

	public final void updateChordTimer(PolyPlayer eye, TrailPoint note
			, OptionsList eu, int mode)
	{
		TrailPoint base = note.previousStrike();
		StepIndexDimension.read(base).update(base, eye);
		
		note.previousStrike();
		chordTimer.updateAt(eye, this
				, getClock(), note, eu
				, mode);
	}

	/**
	 * Chooses how the top note is weighted from the top-note settings' out-of-range policy; only
	 * the resolver and shortest policies are handled.
	 */
	public final void applyResolverWeight(PolyPlayer eye, TrailPoint note
			, TrailPoint target, OptionsList uu, PitchOps tt)
	{
		OobPolicy policy = getTopNoteSettings().oobPolicy;
		switch (policy)
		{
		case BY_RESOLVER:
			resolveTopNote(eye, note, target, uu, tt);
			return;
			
		case BY_SHORTEST:
			applyShortestPolicy(eye, note, uu);
			return;
		
		default:
			assert false : "unknown policy: " + policy;
			return;
		}
	}

	/**
	 * Lets the resolver rule set pick the top note using the player kernel's keys, then adds a
	 * flat weight of 1.0 so the option list is never left empty.
	 */
	private void resolveTopNote(PolyPlayer eye, TrailPoint note
			, TrailPoint target, OptionsList uu, PitchOps tt)
	{
		topNoteResolver.resolve(note, target, eye, tt, eye.kernel.keys);
		uu.addWeightAcc(1.0);
	}

	/**
	 * First refreshes the step index stored on the previous strike, then weights strikes with only
	 * the last cycle signature. It tries cardinality 4 and falls back to 3 if 4 adds no weight.
	 * The signature array must not be empty.
	 */
	public final void applyShortestPolicy(PolyPlayer eye, TrailPoint note, OptionsList uu)
	{
		TrailPoint base = note.previousStrike();
		StepIndexDimension.read(base).update(base, eye);
		long[] scales = getCycleSignatures();
		long which = scales[scales.length - 1];
		// cardinality 4 first, then 3
		for (int c = 4; c >= 3 && !uu.hasWeight(); --c)
			strikePlayback.addWeights(eye, this, getClock(), note
					, c, which, true, uu);
	}

	private void playLastStrike(SoundingMusician musician, TrailPoint note, int mode, OptionsList uu)
	{
		assert false;
		long[] scales = getCycleSignatures();
		int last = scales.length - 1;
		strikePlayback.addWeights(musician, this, track, note, mode, scales[last], true, uu);
	}
	
	 // with all candidates removed the first note step is weighted again without them
	public final void playPitchSets(Player player, TrailPoint note
			, OptionsList eu, SortedNodeSet candidates, SortedNodeSet chosen)
	{
		// Runs even at zero weight when stats are already enabled, so a trace can still be
		// collected.
		if (getStateWeight() <= 0.0 && !player.stats.enabled)
			return;

		PlaybackState fd = player.stats;
		fd.enabled = true;
		PrSuperSet.fromSDimension(note).value = 0;
		eu.reset();
		long firstScale = getCycleSignatures()[0];
		firstNoteStep.addWeights(player, this, getClock(), note, 1
								, firstScale, false, eu);		
		if (!eu.hasWeight())
		{
			fd.enabled = false;
			return;
		}

		chosen.clear();
		int other = 0;
		Iterator iterator = candidates.iterator();
		while (iterator.hasNext())
		{
			eu.reset();
			ScFunc a = (ScFunc) iterator.next();
			chosen.add(a);
			int b = SetIndex.findIndex(chosen);
			
			if (b == -1)
			{
				chosen.remove(a);
				b = other;
			}

			PrSuperSet.fromSDimension(note).value = b;
			firstNoteStep.addWeights(player, this, getClock(), note, 1
					, firstScale, false, eu);		
			
			if (!eu.hasWeight())
			{
				chosen.remove(a);
				PrSuperSet.fromSDimension(note).value = other;
				continue;
			}
			other = b;
		}

		// Stats are switched off before the last pass, so eu ends up holding only the weights for
		// the final chosen value.
		fd.enabled = false;
		eu.reset();
		firstNoteStep.addWeights(player, this, getClock(), note, 1
				, firstScale, false, eu);		
	}
	 
	/**
	 * Adds the full state weight to the option keyed by whether a strike is possible at the
	 * current clock, so only one of the two options gains weight.
	 */
	public final void accumulateWeight(TrailPoint note, ToggleOptions uu)
	{
		double weight = getStateWeight();
		if (weight <= 0.0)
			return;
		uu.addWeight(isStrikePossible(getClock(), note), weight);
	}
	
	/**
	 * Weights the bass tree once, with mode 1 and the first cycle signature.
	 */
	public final void playBass(Player player, TrailPoint v
			, OptionsList uu)
	{
		if (getStateWeight() <= 0.0 && !player.stats.enabled)
			return;
		
		bassStep.addWeights(player, this, getClock(), v, 1
			, getCycleSignatures()[0], false
			, uu);
	}
	
	private void playStepWeights(Player eye, TrailPoint note
			, int mode, ToggleOptions weighter)
	{
		assert false : "2016 04";
		
		DebugUtil.stopWithMessage("Used??");
		
		if (getStateWeight() <= 0.0)
			return;
		
		TreeRoot step = cardinalityStep;
		weighter.reset();
		if (getStateWeight() > 0.0)
		{
			long[] scales = getCycleSignatures();
			step.addWeights(eye, this, track
					, note, mode
							, scales[0], false, weighter);
		}
		
		if (!weighter.hasWeight())
			weighter.addWeight(false, getStateWeight());
	}

	/**
	 * Tries the last-note tree with modes 2, 1 and 0, each across all signatures, stopping once
	 * weight appears. If none of these adds weight, mode 1 with the last signature is tried as a
	 * final fallback.
	 */
	public final void playStrikeCounts(Player eye, TrailPoint note
						, OptionsList eu)
	{
		if (getStateWeight() <= 0.0 && !eye.stats.enabled)
			return;
		
		long[] scales = getCycleSignatures();
		eu.reset();
		for (int c = 2; c >= 0; --c)
			for (int a = 0; a < scales.length && !eu.hasWeight(); ++a)
				lastNoteStep.addWeights(eye, this, getClock(), note, c
						, scales[a], false, eu);
		if (!eu.hasWeight())
			lastNoteStep.addWeights(eye, this, getClock(), note, 1
					, scales[scales.length - 1]
							, false, eu);
	}
	
	/**
	 * Applies the low tree across all cycle signatures through applyToCycles, with mode 1.
	 */
	public final void playCategory(SoundingMusician musician, TrailPoint note, int mode
			, CategoryOptions options)
	{
		TreeRoot step = lowStep;
		applyToCycles(musician, getClock()
				, note, step, 1, getCycleSignatures()
				, options);
	}
	
	/**
	 * Despite its name, this weights the sustain tree with the first signature. When weightZero is
	 * true, the state-weight gate is skipped.
	 */
	public final void playRepeatStep(Player eye, TrailPoint note
			, OptionsList eu, boolean weightZero)
	{
		if (!weightZero)
		{
			if (getStateWeight() <= 0.0)
				return;
		}
			
		sustainStep.addWeights(eye, this, getClock()
				, note, 1
						, getCycleSignatures()[0], false, eu);
	}
	
	private void addStrikeWeight(TrailPoint note, ToggleOptions ka)
	{
		DebugUtil.stop();
		
		assert false : "2016 04";
		
		if (getStateWeight() <= 0.0)
			return;
		
		if (instanceCount++ == 0)
			DebugUtil.log("CPTable.addWeightStrikeIsPossible: fix beatPosition in this method");
	
    	boolean possible = isStrikePossible(getClock()
    			, note);
    	
		double val = getStateWeight();

		ka.addWeight(possible, val);
		ka.addWeight(!possible, 1.0 - val);
	}
	
	/**
	 * Weights the repeat tree with modes 2 then 1 across every signature, stopping at the first
	 * weight. It uses the track clock, not getClock.
	 */
	public final void playRepeatSteps(Player eye, TrailPoint note
			, OptionsList eu)
	{
		if (getStateWeight() <= 0.0 && !eye.stats.enabled)
			return;

		eu.reset();
		long[] notes = getCycleSignatures();
		for (int mode = 2; mode > 0 && !eu.hasWeight(); --mode)
 			for (int a = 0; a < notes.length && !eu.hasWeight(); a++)		 
				repeatStep.addWeights(eye, this, track
	 						, note, mode
	 								, notes[a], false, eu);
	}
	
	/**
	 * Rebuilds every weight tree from the current theme and trail. It needs trail and channelSetup
	 * to be set, as playWith does, before it is called.
	 */
	@Override
	public final void initRules()
	{
		super.initRules();
		
		CpoTrail trail = this.trail;
		
		firstNoteStep = new TreeRoot(
				new PatternSequence(new ScoreDimension[] { noteOutput } , new ScoreDimension[0])
				, 1, 1
				, new PrStrOperator()
				, theme
				, trail);	
	
		sustainStep = new TreeRoot(
				new PatternSequence(new ScoreDimension[] { chordOutput }, new ScoreDimension[0])
					, 1, 1
				, new FeDeltaOperator()
				, theme
				, trail
				);			

		repeatStep = new TreeRoot(
				new PatternSequence(
						new ScoreDimension[] {
								new VDelta(), new StcSet() }
						, new ScoreDimension[0]
				)
				, 1, 2
				, new VoicingStrikeSpread(channelSetup)				 
				, theme
				, trail
				) ; 
		
		// Needs channelSetup, because its trail feeds the last-note operator.
		FdOperator lastNoteOperator = new FdOperator(channelSetup.oTrail);
		try
		{
			// If this construction fails, the part's qualified name is logged and lastNoteStep
			// keeps its earlier value.
			lastNoteStep = new TreeRoot(
					new PatternSequence(
							new ScoreDimension[] { lastNoteDimension, chordCcGen } , new ScoreDimension[0]) 
					, 0, 2
					, lastNoteOperator
					, theme, trail
					);
		}
		catch (Exception e)
		{
			DebugUtil.log(getQualifiedName());
			DebugUtil.stop();
		}

		CtsOperator bassOperator = new CtsOperator();
		ScaleIndexPair scaleIndexPair = new ScaleIndexPair();
		ScoreDimension[] bassOutputs = { bassDimension };
		bassStep = new TreeRoot(
				new PatternSequence(
						new ScoreDimension[] { scaleIndexPair } 
					, new ScoreDimension[0]) 
				, 1, 1
				, bassOperator
				, theme, trail
				);
	
		cardinalityStep = new TreeRoot(
				new PatternSequence(
						new ScoreDimension[] {	
								strikeDimension } 
						, new ScoreDimension[0]) 
				, 1, 1
				, new StrikeBuilder("From CPTables")
				, theme, trail
				);

		// The strike tree has only output dimensions: velocity, note accumulation, high-pitch
		// offset, interval and rhythm. Every strike-weighting method and the chord timer share it.
		strikePlayback = new TreeRoot(
				new PatternSequence(
						new ScoreDimension[0]
						, new ScoreDimension[] { velocityGen
						, new NoteAccumulator()
						, hiPitchOffGen
						, intervalGen
						, rhythmGen
						}
				) 
				, 1, 5
				, new SegmentCountRule()
				, theme, trail
				);

		// The chord timer wraps the strike tree together with the part's state-weight holder and
		// cycle signatures, so it must be built after strikePlayback.
		chordTimer = new CoupledIndexMap(strikePlayback
				, getStateWeightHolder(), getCycleSignatures(), 3, 5
					, 0.5, 5.0, 1.0
					);

		ScoreDimension[] lowOutputs = { chordCcGen };
		// The same chord-CC dimension serves as both input and output of the low tree.
		lowStep = new TreeRoot(
				new PatternSequence(lowOutputs, lowOutputs) 
				, 1, 1
				, new MfOccurrenceRule()
				, theme, trail	
				);
	}

	public final int getCompTrack()
	{
		return compTrack;
	}
	
	public final CpoTrail getSourceRange()
	{
		return trail;
	}

	private int getHighSonOobRange()
	{
		return highSonOobRange;
	}
	
	public final ResolverRuleSet getTopNoteResolver()
	{
		return topNoteResolver;
	}

	/**
	 * Builds a readable trace of the bass tree: stats are enabled, a fresh list is filled with
	 * mode 1 and signature 1L, and the list label is returned after the tune name. Stats stay
	 * enabled afterwards.
	 */
	public final String traceBassStep(SoundingMusician musician, TrailPoint note)
	{
		musician.stats.enabled = true;
		OptionsList trace = new OptionsList();
		bassStep.addWeights(musician, this, getClock(), note, 1, 1L, false, trace);
		return getTune().name + "\n" + trace.label;
	}

	private TreeRoot getCardinalityStep()
	{
		return cardinalityStep;
	}

	// The part has one state weight, and it weights each of these aspects alike.
	public final double getCardinalityWeight()
	{
		return getStateWeight();
	}

	public final double getCcWeight()
	{
		return getStateWeight();
	}

	public final double getOffsetWeight()
	{
		return getStateWeight();
	}

	public final double getRegisterWeight()
	{
		return getStateWeight();
	}

	public final CoupledIndexMap getChordTimer()
	{
		return chordTimer;
	}

	private TreeRoot getLowStep()
	{
		return lowStep;
	}

	/**
	 * Turns on the strike builder, weights the cardinality tree into the shared sink with the last
	 * signature, and reads the weight of the true option. It returns true only if that weight is
	 * above 0, and always turns the builder off again afterwards.
	 */
	public final boolean isStrikePossible(MetricPosition position, TrailPoint note)
	{
		TreeRoot step = cardinalityStep;
		StrikeBuilder builder = (StrikeBuilder) step.visitor;
		builder.setActive(true);
		ToggleOptions u = sink;
		u.reset();
		long[] scales = getCycleSignatures();
		step.addWeights(null, this, position, note, 1, scales[scales.length - 1], true, u);
		ToggleOption result = u.getOption(true);
		builder.setActive(false);
		return result.getWeight() > 0.0;
	}

	/**
	 * Compares the given high pitch with the strike semitones at the trail's tail. Example: with a
	 * range of 4, the pitches 64 and 60 are 4 apart, which is not out of range; 65 and 60 are 5
	 * apart, which is.
	 */
	public final boolean isHighSonOutOfRange(int currentLastHiPitch)
	{
		// Returns false at once when register force-settings are off or the weight is below the
		// threshold.
		if (!oobFlags.regOob)
			return false;
		if (getStateWeight() < highSonOobThreshold)
			return false;
		TrailPoint lastPoint = trail.getTail();
		int myLastHiPitch = AccentPosition.forBeat(lastPoint).strike.semitones;
		int distance = Math.abs(currentLastHiPitch - myLastHiPitch);
		boolean outOfRange = distance > highSonOobRange;
		if (outOfRange)
			new StringBuilder("myLastHiPitch=").append(myLastHiPitch).append(", currentLastHiPitch=").append(currentLastHiPitch);
		return outOfRange;
	}

	@Override
	public final void playWith(boolean interactive, SessionController context) throws PitchSetException
	{
		try
		{
			// The chord-sequence part of the theme supplies the channel setup and the timeline the
			// repositioning timer runs on.
			channelSetup = theme.csPart;
			SyncTimeline timing = channelSetup.tableSpace;
			// Order matters. The trail is installed as every source before settings and prepare,
			// track needs trackData, and initRules needs trail, channelSetup and the
			// scales before the resolver is reset.
			CpoTrail trail = new CpoTrail(theme, this, channelSetup, midiTrack, compTrack, context);
			this.trail = trail;
			sonSet = trail;
			pitchRange = trail;
			partInfo = trail;
			partOTrail = trail;
			setRegisterSettings(trail.getSettings());
			long[] scales = getCycleSignatures();
			getQualifiedName();
			trail.update();
			track = new RepositionTimer(timing, scales, partInfo, channelSetup);
			setTopNoteSettings(trail.getResolverSettings());
			trackInfo = trail.trackName;
			voicing = trail.getVoicing();
			trail.initialize();
			initRules();
			resetResolver();
			String trackName;
			// Only an interactive load renames the part after its MIDI track, and only when that
			// name is non-empty.
			if (!interactive || (trackName = partInfo.getTrackName()) == null || trackName.length() <= 0)
				return;
			name = trackName;
		}
		catch (Throwable e)
		{
			new StringBuilder("playWith: unexpected exception ").append(e);
			String message = new StringBuilder("Exception whern loading midi track for part:\n").append(getQualifiedName())
					.append(", player: ").append(getPlayer()).append("\n").append(e.getMessage()).toString();
			PitchSetException loadException = new PitchSetException(e, message);
			// Any failure is wrapped with the part name and player. An interactive load throws it
			// to the caller; otherwise it is stored with setFault and loading quietly ends.
			if (interactive)
				throw loadException;
			setFault(loadException);
		}
	}

	private void setHighSonOobRange(int range)
	{
		this.highSonOobRange = range;
	}

	public final void setCompTrack(Integer track)
	{
		compTrack = track;
	}

	/**
	 * Keeps the comp track equal to the MIDI track unless the user selected a separate comp track.
	 */
	@Override
	public final void setMidiTrack(int track)
	{
		super.setMidiTrack(track);
		if (!compTrackSelected)
			setCompTrack(Integer.valueOf(track));
	}

	public final boolean isCompTrackSelected()
	{
		return compTrackSelected;
	}
	
	public final void setCompTrackSelected(boolean selected)
	{
		this.compTrackSelected = selected;
	}

	@Override
	public final PlayerType createRenderer()
	{
		return PlayerType.Polyphonic;
	}
	
	@Override
	public final boolean activate()
	{
		super.activate();
		
		assert chordTimer != null;
		
		// the chord timer's index maps are only checked when assertions are enabled
		boolean assertionsEnabled = false;
		assert assertionsEnabled = true;
		if (assertionsEnabled)
		{
			CoupledIndexMap timer = chordTimer;
			assert timer.highMap != null;
			timer.highMap.isReady();
			assert timer.lowMap != null;
			timer.lowMap.isReady();
		}
		
		return true;
	}
	
	/**
	 * Adds the full state weight to the option keyed by whether the top note follows the melodic
	 * algorithm.
	 */
	public final void addRhythmWeights(ToggleOptions uu)
	{
		uu.addWeight(topNoteByMelodicAlgo, getStateWeight());
	}

	/**
	 * The resolver set must already hold a resolver; playWith calls this after initRules.
	 */
	private void resetResolver()
	{
		ResolverRuleSet resolverSet = topNoteResolver;
		assert resolverSet.resolver != null : "no resolver";
		resolverSet.resolver.reset();
	}
	
	public final PolyPlayer getEyeOutput()
	{
		return (PolyPlayer) getPlayer();
	}
	
	public final ResolverRuleSet getStrikeRule()
	{
		return topNoteResolver;
	}

	/**
	 * Changing the resolver type also raises the context flag.
	 */
	private void setResolverMode(ResolverMode resolverMode)
	{
		topNoteResolver.setType(resolverMode);
		setContextFlag(true);
	}

	/**
	 * The listener list is created lazily with room for one. removeResolverListener sets it back
	 * to null once it is empty, so null and empty both mean no listeners.
	 */
	public final void addResolverListener(ValueListener listener)
	{
		ResolverRuleSet resolverSet = topNoteResolver;
		if (resolverSet.listeners == null)
			resolverSet.listeners = new ArrayList<>(1);
		resolverSet.listeners.add(listener);
	}

	private void removeResolverListener(ValueListener listener)
	{
		ResolverRuleSet resolverSet = topNoteResolver;
		if (resolverSet.listeners != null)
		{
			resolverSet.listeners.remove(listener);
			if (resolverSet.listeners.size() == 0)
				resolverSet.listeners = null;
		}
	}

	public final boolean isCardinalityStatic()
	{
		return cardinalityStatic;
	}

	public final void setCardinalityStatic(boolean cardinalityStatic)
	{
		this.cardinalityStatic = cardinalityStatic;
	}
}
