/*
 * Sets up and exposes the generation tables of a melody part. playWith makes one BassPart the
 * shared pitch range, part info and trail state, then builds the timer over the chord part's table
 * space. After that it calls initRules, which builds three tables: a strike table read by a
 * StrikeBuilder, a melody table with HiPitchOnCc, and a fill table filled by MelodyFuturePitch.
 * initRules also wraps the fill table in the only generator, stored into an array that playWith
 * must have created first. isStrike runs the strike table in its active mode and reports whether a
 * strike weight came out. addNotes and applyGenerators pour the fill table and that generator into
 * a caller's options list.
 */
package unnamed;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The melody part: a strike table, a melody table and a fill table feeding one generator.
 */
public class MelodyPart extends MelodicPart {
	
	private TreeRoot strikeTable = null;
	private TreeRoot melodyTable = null;
	private TreeRoot spareTable = null;
	private TreeRoot fillTable = null;
	/**
	 * A one-slot array; playWith creates it and initRules fills slot 0.
	 */
	public CoupledIndexMap[] generators;
	private static int counter = 0;
	private static final String TYPE_NAME = "melody";
	private static String PARTS_ELEMENT = "melody-parts";
	public BassPart state;
	
	
	public MelodyPart(Tune t, String partName, Node partState, MidiOutManager midii) {
		super(t, null, partState, midii);
		// The ending policy is read from the "ending-policy" child of the saved part state.
		endingPolicy = new ConsonanceRule(this, XmlUtil.getChild(partState, "ending-policy"));
	}
	/**
	 * 
	 * @param name	should end with "-part"
	 */
	private MelodyPart(Tune t, String name, MidiOutManager midii) {
		super(t, name, null, midii);
	}
	
	@Override
	public void playWith(boolean autoWrite, SessionController r) throws PitchSetException {
		try {
			ChordSequencePart chords = theme.csPart;
			SyncTimeline simTmln = chords.tableSpace;
			
			// This must exist before initRules runs, because initRules writes the generator into
			// slot 0.
			generators = new CoupledIndexMap[1]; 
			
			state = new BassPart(theme, this, midiTrack);
			// The same BassPart serves as pitch range, part info and trail.
			pitchRange = state;
			partInfo = state;
			partOTrail = state;
			long[] numSc = getCycleSignatures();
			checkEvents();
			state.update();
			track = new RepositionTimer(simTmln, numSc, partInfo, chords);
			initRules();
			assert partInfo != null;
		} catch (PitchSetException t) {
			if (autoWrite) throw t;
			else setFault(t);
		}
	}
	
	/**
	 * Adds notes from the melody table, always at depth 1.
	 */
	public void addStrikeNotes(Player pr, TrailPoint curr, int size, OptionsList advanceWindow) {
		TreeRoot melodyTable = this.melodyTable; 
		// The size argument is not used here.
		applyToCycles(pr, getClock(), curr, 
				melodyTable, 1, 
				getCycleSignatures(),
				advanceWindow);
	}

	private void addMelodyNotes(Player pr, TrailPoint curr, int size, OptionsList advanceWindow) {
		DebugUtil.stop();
		applyToCycles(pr, getClock(), curr, 
				null, 
				size,
				getCycleSignatures(),
				advanceWindow);
	}
	private void addWeights(Player pr, TrailPoint curr, int depth, 
			ToggleOptions at) { assert false;
		if (getStateWeight() <= 0) return;
		TreeRoot strikes = strikeTable;
		if (pr instanceof TMelGenerator) DebugUtil.log("SNTable.addWeightsIsStrike, future of table: " + strikes.visitor
				);
		at.reset();
		if (getStateWeight() > 0) {
			long[] ta = getCycleSignatures();
			strikes.addWeights(pr, 
					this,
					track,
					curr, depth, ta[0], false, at);
		}
		
		if (!at.hasWeight()) at.addWeight(false, getStateWeight());
	}
	/**
	 * Runs the strike table silently and tells whether it yields a strike.
	 */
	public boolean isStrike(MetricPosition ps, TrailPoint curr) {
		// strikeTable is null until initRules has run.
		TreeRoot strikes = strikeTable;
		StrikeBuilder strikeHandler = (StrikeBuilder) strikes.visitor;
		// The builder is switched to active only around this run of the table.
		strikeHandler.setActive(true);
				
		ToggleOptions engraver = sink;
		// sink is shared, so it is reset before each call to start from no options.
		engraver.reset();
		long[] times = getCycleSignatures();
		// The last cycle signature is passed as the time.
		long timePlayed = times[times.length - 1];
		strikes.addWeights(null, 
				this,
				ps,
				curr, 1, 
				timePlayed,
				true, 
				engraver);
		ToggleOption result = engraver.getOption(true);
		strikeHandler.setActive(false);
		// A strike is reported only when the true option got a positive weight.
		return result.getWeight() > 0 ? true : false;
	}

	@Override
	public void saveState(Document main, Element parent) {
		// Wraps the superclass state in a "sounding-part" element and tags it with the "melody"
		// type.
		Element part = main.createElement("sounding-part");
		parent.appendChild(part);
		super.saveState(main, part);
		part.setAttribute("type", TYPE_NAME);
	}
	public void addNextWeight(TrailPoint wPre, ToggleOptions at) {
		double percentage = getStateWeight();
		// Nothing is added when the state weight is 0 or less. Otherwise the strike decision for
		// wPre becomes a true/false option weighted by that state weight.
		if (percentage > 0) {
			RepositionTimer s = getClock();
			at.addWeight(isStrike(s, wPre), percentage);
		}
	}
	public void addNotes(Player pr, TrailPoint curr, int size,
			OptionsList listener) {
		TreeRoot fillTable = this.fillTable;
		applyToCycles(pr, getClock(), curr, 
				fillTable, 
				size,
				getCycleSignatures(),
				listener);
	}
	public void applyGenerators(Player pr, TrailPoint curr, 
			OptionsList listener, int size) {
		// This needs initRules to have filled generators[0] when the state weight is positive.
		if (getStateWeight() <= 0) return;
		CoupledIndexMap breedGene1 = generators[0];
		breedGene1.updateAt(
				pr, 
				this, 
				getClock(), 
				curr, 
				listener, 
				size);
	}
	
	private TreeRoot getStrikeTable() {
		return strikeTable;
	}
	public BassPart getState() {
		return state;
	}


	public CoupledIndexMap[] getGenerators() {
		return generators;
	}
	private TreeRoot getFillTable() {
		return fillTable;
	}
	private TreeRoot getMelodyTable() {
		return melodyTable;		
	}
	
	private TreeRoot unreachable() {
		DebugUtil.stop();
		return null;
	}
	@Override
	public void initRules() {
		super.initRules();
		BassPart cs = state;
		long[] objective = getCycleSignatures();
		// The melody table uses the chord-cc dimension both at its root and in its tree.
		ScoreDimension[] strikeChild = new ScoreDimension[] {chordCcGen};
		PatternSequence structure = new PatternSequence(strikeChild, strikeChild);
		HiPitchOnCc treereader = new HiPitchOnCc();
		melodyTable = new TreeRoot(
				structure, 1, 
				1, 
				treereader, 
				theme, cs);
		
		// The strike table holds only the strike dimension, at its root.
		ScoreDimension[] rootItems = new ScoreDimension[] {
				strikeDimension, };
		ScoreDimension[] treeItems = new ScoreDimension[] {
				};
		structure = new PatternSequence(rootItems, treeItems);
		StrikeBuilder treeBuilder = new StrikeBuilder();
		strikeTable = new TreeRoot(
				structure, 1, 
				1, 
				treeBuilder, 
				theme, cs);
		
		rootItems = new ScoreDimension[] {};
		// The fill table's tree holds rhythm, chord cc, high pitch off and interval. Those are the
		// levels MelodyFuturePitch reads back.
		ScoreDimension[] last = new ScoreDimension[] {
				rhythmGen, 
				chordCcGen, 
				hiPitchOffGen, 
				intervalGen, 	
				};
		structure = new PatternSequence(rootItems, last);
		MelodyFuturePitch treeFiller = new MelodyFuturePitch();
		fillTable = new TreeRoot(
				structure, 3, 
				4, 
				treeFiller, 
				theme, cs);
		// The generator wraps the fill table together with the part's state weight holder and the
		// cycle signatures.
		generators[0] = new CoupledIndexMap(
					fillTable, getStateWeightHolder(), 
					objective,
					3, 4, 
					.5,
					5., 
					1.); 
	}
	/** Rebuilds the rules, and the context's melody players that play this part realign to them. */
	public void initRules(Context context) {
		initRules();
		// Realignment runs after the rebuild, only for TMelGenerator players whose parts include
		// this one.
		for (SoundingMusician player : context.players)
			if (player instanceof TMelGenerator && player.getParts().contains(this))
				((TMelGenerator) player).alignIndexMaps();
	}
	private static void isStateBound() {}
	
	public void playNotes(Context context) {
		checkEvents();	
		Iterator iterator = context.players.iterator();
		if (iterator.hasNext()) {
			Player a = (Player) iterator.next();
			a.printStatistics();
		}
		// Only the first player reports. the output is flushed even with no players.
		System.out.flush();
	}
	
	/**
	 * should never be called
	 */
	@Override
	public PlayerType createRenderer() {
		assert false : "not used";
		return null;
	}
	
}
