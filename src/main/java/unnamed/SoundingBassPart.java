/*
 * A melodic part of type bass, built either from XML or empty, that answers strike queries through
 * three TreeRoot processors. playWith creates a BassPart and uses it as pitch range, part info and
 * trail. It builds the timer over that BassPart and then calls initRules, which builds the strike,
 * secondary and default processors from the same state. addStrike, addStrikes, applyStrike and
 * hasSoundingStrike read those processors and the shared sink, so initRules must have run first,
 * and each returns early when the state weight is zero or less. saveState writes the part as a
 * sounding-part element typed bass.
 */
package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/*
 * A sounding part of type bass.
 */
public class SoundingBassPart extends MelodicPart {

	/**
	 * saveState writes this value as the type attribute.
	 */
	private static final String
			BA_TYPE = "bass";
    
    /**
     * Null until initRules builds it with a StrikeBuilder, which is why applyStrike and
     * hasSoundingStrike can cast its visitor to that type.
     */
    private TreeRoot strikeProcessor = null;

    private TreeRoot defaultProcessor = null;

    /**
     * Set only by initRules; addStrike reads it, so initRules must run before addStrike.
     */
    private TreeRoot secondaryProcessor;

    /**
     * A single OnRccDimension shared by every instance, used as the key dimension of each
     * secondary processor.
     */
    private static OnRccDimension helper;

    static {
        helper = new OnRccDimension();
    }

    private static String PARTS_ELEMENT_NAME = "bass-parts";

    private static final String PART_ELEMENT_NAME = "bass-part";

    /**
     * Replaced on every playWith and null before the first one, since no constructor sets it.
     */
    public BassPart state;

    /** The score of the part's player and the name of its MIDI track, at the last load. */
    public Score playerMap;
    public String stateInfo;

    //=========================================================================

	/**
	 * Build from xml data.
	 */
	public SoundingBassPart
            (final Tune x, final String name
                    , final Node xml, final MidiOutManager pm)
    	throws PitchSetException {

	    super(x, null, xml, pm);

        getTune().getThemeSettings();

        new BassPart(getTune(),
                this, midiTrack);

        // The ending policy is read from the ending-policy child of the given XML node.
        final Node baPolicyXml =
            XmlUtil.getChild(xml, "ending-policy");
        this.endingPolicy =
            new ConsonanceRule(this, baPolicyXml);
        assert this.endingPolicy != null: "no endingpolicy";


	}

	//=========================================================================
    
    private void assertInvariants() throws PitchSetException {
        new BassPart(getTune(), this, midiTrack);
    }

	//=========================================================================
	/**
	 * Instantiate for empty timing.
	 */
	public SoundingBassPart(final Tune x, final String year
        , final MidiOutManager pm) {

		super(x, year, null, pm);

        // No XML is available here, so the ConsonanceRule is built from a null node.
        endingPolicy = new ConsonanceRule(this, null);
        
	}
    
	//=========================================================================
    
	/**
	 * Play (real time or otherwise)
	 */
	@Override
	public final void playWith
            (final boolean realTime, final SessionController last)
        throws PitchSetException {

		try {

            // A fresh BassPart is made on every play and replaces the one from any earlier play.
            this.state = new BassPart(this.theme,
                this, this.midiTrack);
            // One BassPart serves as pitch range, part info and trail, so the timer built over
            // partInfo below works on this same state.
            pitchRange = state;
            partInfo = state;
            partOTrail = state;

			// The inherited state field, hidden by this class's own field of that name, receives
			// the BassPart's state data.
			super.state = this.state.getStateData();

            assert this.theme != null: "theme is null";
            assert this.theme.getThemeSettings() != null: "producer is null";
			assert
				this.theme.getThemeSettings().tcs != null: "no CS";

            ChordSequencePart cs
                = getTune().csPart;

            SyncTimeline vam = cs.tableSpace;
            ChordSequencePart css = getTune().csPart;
            long[] lengths = getCycleSignatures();
            
            // Timing is prepared and the state reset before the timer is built over partInfo.
            checkEvents();
            this.state.update();
            track = new RepositionTimer(vam, lengths, partInfo, css);
            // The player map and track name are read after update, so they reflect the reset
            // state.
            playerMap = this.state.getPlayerMap();
            stateInfo = this.state.trackName;
            // initRules passes this.state to every processor it builds, so it has to follow the
            // new BassPart above. Calling it earlier would build the processors over the previous
            // state or over null.
            initRules();
            setStrikeGenerator(this.state.getGenerator());

			// A successful run clears any fault that an earlier offline failure recorded.
			setFault((PitchSetException) null);

            // Offline playing stops here, before the register tree update and the rename.
            if(!realTime) return;
            
            registerTree.updateAll(state);
            // The part is renamed only for a non-null, non-empty track name; otherwise it keeps
            // its current name.
            if (partInfo.getTrackName() != null &&
            partInfo.getTrackName().length() > 0) {
    			this.name = partInfo.getTrackName();
    		}
		}
        catch(PitchSetException x) {
    		// In real time the failure reaches the caller. Otherwise it is stored with setFault
    		// and playWith returns normally, leaving in place the fields set before the failure.
    		if(realTime) {
        		throw x;
    		}
    		setFault(x);
        }

	}

	//=========================================================================
    
    public final void addStrike
            (final Player forPlayer, final TrailPoint available, final OptionsList inputTo) {

        if(this.getStateWeight() <= 0.0)
            return;

        // The collector is cleared first so it holds only this query's weights, which use the
        // first cycle signature and the flag false.
        inputTo.reset();

        this.secondaryProcessor.addWeights
            (forPlayer, this, getClock()
                , available, 1, (getCycleSignatures())[0]
                , false, inputTo);
    }
    
	//=========================================================================
    
    private void addWeiIsStrike
            (final Player p, final TrailPoint ba, final int channel, final ToggleOptions lw)
    {
        assert false : "2016 04 yes";
        System.out.println("BaInpart.addWeiIsStrike");
        
        if(this.getStateWeight() <= 0.0)
            return;

        if(this.drone && isAllowed(p, ba))
            lw.addWeight(false, this.getStateWeight());
        else {
            TreeRoot isStrikeProcessor =
                this.strikeProcessor;
            lw.reset();
            long[] ln = getCycleSignatures();
            isStrikeProcessor.addWeights(p, this, track, ba, channel, ln[0], false, lw);
    
            if(! lw.hasWeight())
                lw.addWeight(false, this.getStateWeight());
        }
    }

	//=========================================================================
    
    public final void addStrikes
            (final Player forPlayer, final TrailPoint available, final int channel, final OptionsList isStrike) {

        if(this.getStateWeight() <= 0.0)
            return;

        // Unlike addStrike, this passes the default processor and all cycle signatures to
        // applyToCycles.
        applyToCycles(forPlayer, getClock(), available,
            this.defaultProcessor, 1
                , getCycleSignatures(), isStrike);
    }
    
	//=========================================================================
    
    public final BassPart state() {
        return this.state;
    }
    
    //=========================================================================
    
    private TreeRoot getStrikeProcessor() {
        return this.strikeProcessor;
    }
    
	//=========================================================================

    @Override
    public final void saveState
            (final Document xml, final Element e) {
        
        final Element ppe =
            xml.createElement("sounding-part");
        // The child element is attached before the superclass writes into it, so everything the
        // superclass saves lands under sounding-part and not under e.
        e.appendChild(ppe);

        super.saveState(xml, ppe);
        
        ppe.setAttribute("type", BA_TYPE);

    }

    /**
     * @param a the trail whose tone at the last strike is compared with the root.
     */
	private boolean isRootyStrike
            (final Generator p, final AbstractTrail a) {
        
        assert drone: "Call only if drone";
        
        // The generator must be a BassPlayer, or the cast throws ClassCastException.
        BassPlayer pl = (BassPlayer) p;
        final Player player = pl;
        
        // what was the last strike.
        final TrailPoint lastStrike = pl.getOrigin();
        // Without an earlier strike there is nothing to compare, so the answer is false.
        if(lastStrike == null) {
            System.out.println("no last strike");
            return false;
        }
        
        // Get last strikes's timing.
        final Interval lss =
            AccentPosition.forBeat(lastStrike).strike;

        final PartOTrail t = getPartOTrail();
        Interval sgy;
        { // Get the beginning of a straight timeline.
            // Without a first boundary, sgy stays null and the width test below is skipped.
            final TrailPoint startGy = t.firstBoundary();
            if(startGy != null) {
                sgy = AccentPosition.forBeat(startGy).strike;
            }
            else {
                sgy = null;
            }
        }
        final Interval bes = lss;
        int size = bes.semitones;
        // Example: a last strike of 10 semitones against a start of 2 differs by 8, more than 6,
        // so the answer is false; 9 against 4 passes on.
        if(sgy != null && Math.abs(size - sgy.semitones) > 6) {
            System.out.println("to wide apart");
            return false;
        }
        
        if(pl.cardinal == 0.0) {
            System.out.println("no note!");
            return false;
        }

        // get the root..
        final TrailPoint straightGyrus =
            getPartOTrail().locateSegment
            (getClock().getPosition());
        // The root comes from the segment at the clock's current position, while the code it is
        // compared with comes from the last strike.
        final int root =
            OnRccDimension.fromSequence(straightGyrus).rccIndex;
        // Gives true only when the root code at the last strike does not match the root.
        if(OnRccDimension.fromSequence(lastStrike).rccIndex != root) {
            System.out.println("Not rooty enough");
            return true;
        }
        
        return false;
    }

    /**
     * Tells whether the strike processor gives a positive weight
     * for the given endpoints and passes that to the collector.
     */
	public final void applyStrike
            (final TrailPoint basePart2, final ToggleOptions aname) {
        
        if(this.getStateWeight() <= 0.0)
            return;

        RepositionTimer position = getClock();
        TrailPoint a_ss = basePart2;
        RepositionTimer position1 = position;
        boolean rStrike = false;
        if(this.getStateWeight() > 0.0) {
            TrailPoint a_ss1 = a_ss;
            RepositionTimer position2 = position1;
            TreeRoot isStrikeProcessor1 = this.strikeProcessor;
            TreeRoot isStrikeProcessor = isStrikeProcessor1;
        
            // The visitor is switched on only while this query runs, and switched off again once
            // the true option has been read.
            final StrikeBuilder function =
            (StrikeBuilder)
                isStrikeProcessor.visitor;
            function.setActive(true);
        
            // The shared sink is reset first so it holds only this query's weights;
            // hasSoundingStrike resets and fills the same sink.
            final ToggleOptions lw = this.sink;
            lw.reset();
            final long[] lengths = getCycleSignatures();
            // No player is given, and the query uses the value 1, the last cycle signature and the
            // flag true.
            isStrikeProcessor1.addWeights
                (null, this, position2
                , a_ss1, 1
                , lengths[lengths.length - 1]
                , true, lw);
        
            final ToggleOption bb = lw.getOption(true);
            function.setActive(false);
        
            final double maxPt = bb.getWeight();
            // Example: a true-option weight of 0.2 makes rStrike true, while a weight of 0 leaves
            // it false.
            rStrike =  maxPt > 0;
        }

        // The full state weight goes to the chosen side: with weight 0.5 and rStrike true, 0.5 is
        // added under true.
        aname.addWeight(rStrike, this.getStateWeight());
        
    }
    
	//=========================================================================
    
    /**
     * Tells whether a just played timing had 
     * a hit for ru.
     */
    public final boolean hasSoundingStrike
            (final MetricPosition playing, final TrailPoint gyrus) {
        
        // With no weight there is no strike, so false comes back without the sink being touched.
        if(this.getStateWeight() <= 0.0)
            return false;
        
        boolean rStrike = false;
        
        {
            TreeRoot isStrikeProcessor1 =
                this.strikeProcessor;
            final TreeRoot isStrikeProcessor = isStrikeProcessor1;
        
            final StrikeBuilder function =
            (StrikeBuilder)
                isStrikeProcessor.visitor;
            function.setActive(true);
            
            final ToggleOptions lw = this.sink;
            lw.reset();
            final long[] lengths = getCycleSignatures();
            final Player nullBA = null;
            // This is the same query as in applyStrike, but timed at the given playing position
            // instead of the part's clock. The result is returned rather than added to a
            // collector.
            isStrikeProcessor1.addWeights
                (nullBA, this, playing
                , gyrus, 1
                , lengths[lengths.length - 1]
                , true, lw);

            final ToggleOption bb = lw.getOption(true);
            function.setActive(false);

            final double maxPt = bb.getWeight();
            
            rStrike =  maxPt > 0;
        }
        
        return rStrike;
    }
    
    //=========================================================================

	@Override
	public final void initRules() {
        
        super.initRules();
        
        BassPart pa = this.state;
        ScoreDimension[]
            keys = {};
        ScoreDimension[]
            values = { strikeDimension };
        PatternSequence
        settings = new PatternSequence(keys, values);
        StrikeBuilder
            function = new StrikeBuilder("From baTables, isStrikeTable")
            ;
        // The strike processor has no key dimensions and one value dimension, strikeDimension.
        this.strikeProcessor = new TreeRoot
            (settings, 1, 1
                , function, theme, pa);

            
        ScoreDimension[]
            argKeys = {helper};
        // The key and value arrays are replaced rather than refilled, so the arrays given to the
        // first PatternSequence stay unchanged.
        keys = argKeys;
        values = new ScoreDimension[0];
        settings = new PatternSequence(keys, values);
        FuncRccDimension rccFunction = new FuncRccDimension();
        // The secondary processor keys on the scale chord index and has no value dimensions.
        this.secondaryProcessor = new TreeRoot
            (settings, 1, 1
                , rccFunction, theme, pa);

        
        // The default processor has no key dimensions and four value dimensions: velocity,
        // interval, strike and note filter. addStrikes passes it to applyToCycles.
        keys = new ScoreDimension[0];
        ScoreDimension[]
            argKeys2 = {velocityGen, intervalGen, strikeDimension, noteFilterGen};
        values = argKeys2;
        settings = new PatternSequence(keys, values);
        FuncPitchDimension pitchFunction = new FuncPitchDimension();
        this.defaultProcessor = new TreeRoot
            (settings, 1, 4
                , pitchFunction, theme, pa);
    }

	//=========================================================================
    
    @Override
    public final PlayerType createRenderer() {
        return PlayerType.Bass;
    }
    
	//=========================================================================
    
    @Override
    public final boolean isAllowed
        (final Player p, final TrailPoint ba) {
    
        // The player argument plays no part; the answer depends only on whether the segment's
        // pitch list has a strike.
        return PitchList.fromSegment(ba).hasStrike();
    }

}
