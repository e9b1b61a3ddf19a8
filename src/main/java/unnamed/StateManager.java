/*
 * Keeps one StateBlock per layout block and tune. stateBlocks maps each block of generators to a
 * map from Tune to the StateBlock holding that tune's state variables for those generators. The
 * layout is a partition of all generators, loaded from XML by refining it with each response
 * section's part list, and every lookup first finds a generator's block in it. The constructor
 * loads the layout, then rebuildStates fills the maps from all themes; later calls add generators
 * or variables, drop tunes or blocks, or push current values to listeners. Blocks are TreeMap
 * keys, so a block is taken out of the map before it grows and put back after.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Logger;

import org.w3c.dom.Node;

public class StateManager {

	public Map stateBlocks; // {ComparableSet<Generator>=> {Tune, StateBlock}}
	public void removeBlocksContaining( Generator mode)
	{
		// Keys are gathered first and removed afterwards, because removing from the TreeMap while
		// iterating its key set would make the iterator throw ConcurrentModificationException.
		Collection toRemove = new TreeSet();
		Iterator blockIter = stateBlocks.keySet().iterator();
		while( blockIter.hasNext())
		{
			ComparableSet block = (ComparableSet)blockIter.next();
			if( block.contains( mode))
				toRemove.add( block);
		}
		Iterator remIter = toRemove.iterator();
		while( remIter.hasNext())
		{
			ComparableSet sb = (ComparableSet)remIter.next();
			stateBlocks.remove( sb);
		}
	}
	public Partition layout; // of Generators for STATE
	private StateBlock spareBlock;

	private ComparableSet collectBlocks() {
		// returns the part names
		Iterator blockIter = stateBlocks.keySet().iterator();
		// Builds the union of every generator that appears in any key block.
		ComparableSet parts = new ComparableSet();
		while(blockIter.hasNext())
		{
			ComparableSet block = (ComparableSet)blockIter.next();
			parts.addAll(block);
		}
		return parts;
	}

	private StateBlock getSpareBlock() {
		return null;
	}

	public Session context;

	private Logger getLogger() {
		return context.getLogger();
	}

	private Session getContext() {
		return context;
	}

	public StateManager(ComparableSet allPartNames, Node ldcP, Session c) {
		context = c;
		layout = loadLayout( ldcP, allPartNames);
		getLogger();
		// The loaded layout must hold exactly the generators in allPartNames; isContentEqual
		// prints the differences in both directions when it does not.
		assert( isContentEqual( layout, allPartNames)) 
			: "different content, \nLDCP:\n " + layout 
			+ ", \nallPartNames: " + allPartNames;
		// The map has to exist before rebuildStates, which clears it first.
		stateBlocks = new TreeMap();
		rebuildStates( this.layout, context);
	}

	private static boolean isContentEqual( Partition partition, ComparableSet allPartNames)
	{
		boolean output = true;
		SortedNodeSet layoutElements = partition.elements();
		SortedNodeSet partElements = allPartNames.getElements();

		output = layoutElements.equals( partElements);
		if( !output)
		{
			System.out.println( "LDCP:\n" + layoutElements);
			System.out.println( "All players:\n" + partElements);
			System.out.println( "not in allGens: " 
					+ layoutElements.minus( partElements));
			System.out.println( "not in ldcp: " 
					+ partElements.minus( layoutElements));
		}
		return( output);
	}
	
	public final void rebuildStates( Partition newLayout, Session con)
	{
		// Placement below uses newLayout, while getStateBlock and addAndUpdate look blocks up
		// through the layout field.
		stateBlocks.clear();
		SortedNodeSet xx = newLayout.elements();
		Iterator xxIter = xx.iterator();
		while( xxIter.hasNext()) {
			Generator g = (Generator)xxIter.next();
			// Every theme is scanned for each generator, so a tune gets entries only in blocks
			// that contain a generator its variables use.
			updateStates( con.getThemes(), newLayout, g);
		}
		collectStateBlocks( stateBlocks);
	}

	private Partition loadLayout( Node ldcP, ComparableSet allPartNames) {

		Partition p = new Partition( allPartNames);
		if( ldcP != null)
		{
			Node stateRampListNode = XmlUtil.getChild( ldcP, "state-ramp-event-list");
			List stateRampNodes = XmlUtil.getChildren( stateRampListNode, "state-ramp-event");

			Iterator rampIter = stateRampNodes.iterator();
			while( rampIter.hasNext()) {
				Node rN = (Node)rampIter.next();
				List sections = XmlUtil.getChildren( XmlUtil.getChild( rN, "respons-section-list"), "response-section");
				Iterator sectionIter = sections.iterator();
				while( sectionIter.hasNext()) {
					Node sN = (Node)sectionIter.next();

					List<Node> partNodes = XmlUtil.getChildren( XmlUtil.getChild( sN, "part-list"), "part");
					ComparableSet stPN = new ComparableSet();
					for( Node curr : partNodes) 
					{
						String theValue = curr.getTextContent();
						// Part names that the part library does not resolve, or that have no block
						// in p, are left out before the partition is refined.
						Generator add = findPart( theValue);
						if( add != null)
						{
							if( p.blockOf( add) != null)
							{
								stPN.add( add);
							}
						}
					}						
					Partition sPP = new Partition( stPN);
					p.refineBy( sPP);
				}
			}
		}
		return( p);
	}

	private Generator findPart(String nameAttribute_) {
		return getPartLibrary().getGenerator( nameAttribute_);
	}

	final public Partition getLayout() {
		return layout;
	}


	public final StateBlock getStateBlock( Tune t, Generator g) 
	{
		assert( t != null) : "no tune";
		assert( g != null) : "no gen";
		StateBlock output = null;
		// A generator outside the layout falls back to the largest block; null is returned when
		// that block has no map or the tune has no entry in it.
		ComparableSet stBlock = layout.blockOf( g);
		if( stBlock == null)
		{
			System.out.println( "no block for " + g.getLabel());
			stBlock = getDefaultBlock();
		}
		Map statesPerTune = (Map)stateBlocks.get( stBlock);
		if( statesPerTune != null)
		{
			output = (StateBlock)statesPerTune.get( t);
		}
		else
			System.out.println( "StateManager.getStateBlock, not stateBlock: " + t + ", " + g);
		return( output);
	}

	private Object[] toArray() {
		Object[] output = new Object[this.layout.blocks.size()];
		int i =0;
		Iterator blockIter = layout.blocks.iterator();
		while (blockIter.hasNext()) {
			output[ i++] = (ComparableSet) blockIter.next();
		}
		return( output);
	}

	////////////// construction ////////////////////////
	public final void updateStates( List tuneList_, Partition withLayout, Generator g)
	{
		assert( withLayout != null);

		Iterator tuneIter = tuneList_.iterator();
		while( tuneIter.hasNext()) {
			Tune t = (Tune)tuneIter.next();
			updateStateFor( t, withLayout, g);
		}
	}

	private void updateStateFor(Tune t, Partition withLayout, Generator g) {
		Generator mode = g;
		Tune tune = t;
		Collection stateVars = new ArrayList();
		Iterator partIter = tune.parts.iterator();
		while( partIter.hasNext()) {
			RhythmPart currPart = (RhythmPart)partIter.next();

			// Part generators are compared by identity here, while tune-level variables below are
			// matched by the generator's label.
			Generator curr = currPart.getStrikeGenerator();
			if( curr == mode)
			{
				stateVars.add( currPart.state);
			}
		}
		Iterator svIter = tune.stateVariables.iterator(); // all of them
		while( svIter.hasNext()) 
		{
			StateVariable sv = (StateVariable)svIter.next();
			if( sv.getName().equals( mode.getLabel()))
			{
				stateVars.add( sv);
			}
		}

		svIter = stateVars.iterator();
		while( svIter.hasNext()) 
		{
			StateVariable sv = (StateVariable)svIter.next();
			placeVariable( sv, withLayout);
		}
		return;
	}

	private void placeVariable(StateVariable sv, Partition layout) {
		Generator mode = sv.getPart();
		Tune tune = sv.tune;
		Map statesPerTune = null;
		// The block comes from the variable's own part, not from the generator that selected the
		// variable.
		ComparableSet stBlock = layout.blockOf( mode);
		assert( stBlock != null) : "no block for " + mode;
		statesPerTune = (Map)stateBlocks.get( stBlock);
		// Per-tune maps and blocks are created on first use, so placing into an empty stateBlocks
		// works.
		if( statesPerTune == null) 
		{
			statesPerTune = new TreeMap();
			stateBlocks.put( stBlock, statesPerTune);
		}
		StateBlock sB = (StateBlock)statesPerTune.get( tune);
		if( sB == null)
		{
			sB = new StateBlock();
			statesPerTune.put( tune, sB);
		}
		// addVariable also makes the block this variable's giver.
		sB.addVariable( sv);
		return;
	}

	/**
	 * Returns the block for the first part in pN's iteration order that has one, or null when none
	 * does.
	 */
	final public StateBlock findStateBlock( Tune t, ComparableSet pN)
	{
		StateBlock sB = null;
		Iterator partIter = pN.iterator();
		while( partIter.hasNext()) {
			Generator g = (Generator)partIter.next();
			sB = getStateBlock( t, g);
			if( sB != null)
			{
				break;
			}
		}
		return( sB);
	}

	final public void setLayout( Partition p) {
		layout = p;
	}
	public String toString() {
		StringBuffer output = new StringBuffer();
		Set blocks = stateBlocks.keySet();
		Iterator blockNameIter = blocks.iterator();
		while( blockNameIter.hasNext()) {
			ComparableSet sN = (ComparableSet)blockNameIter.next();
			output.append( sN.toString());
		}

		return( output.toString());
	}

	public final String dump()
	{
		StringBuffer myVars = new StringBuffer();
		myVars.append( "State:\n");
		Iterator blockIter = stateBlocks.keySet().iterator();
		while( blockIter.hasNext()) {
			ComparableSet ba = (ComparableSet)blockIter.next();
			myVars.append( ba.toString() + "\n");

			Map statesPerTune = (Map)stateBlocks.get( ba);
			Iterator sStPTIter = statesPerTune.keySet().iterator();
			while( sStPTIter.hasNext()) {
				Tune t = (Tune)sStPTIter.next();
				StateBlock sb = (StateBlock)statesPerTune.get( t);
				myVars.append( "    " + t.toString() + ": " + sb.value + "\n");
			}
		}
		return( myVars.toString());
	}

	public final Set partsOf( SortedNodeSet al) {
		Set output = new TreeSet();
		Partition partitions = getLayout();
		Iterator partIter = al.iterator();
		while( partIter.hasNext()) {
			Generator p = (Generator)partIter.next();
			// Each generator in al must have a layout block, because a null block fails on
			// iterator().
			ComparableSet block = partitions.blockOf( p);
			Iterator blockIter = block.iterator();
			while( blockIter.hasNext()) {
				Generator p2 = (Generator)blockIter.next();
				output.add( p2);
			}
		}
		return output;
	}

	public final Collection getStateBlocksFor(Tune anchor) {
		Collection output = new ArrayList();
		Iterator statePerTuneIter = stateBlocks.values().iterator();
		while( statePerTuneIter.hasNext()) {
			Map statePerT = (Map)statePerTuneIter.next();
			Iterator sPTIter = statePerT.entrySet().iterator();
			while( sPTIter.hasNext()) {
				Map.Entry listen = (Map.Entry)sPTIter.next();
				Tune t = (Tune)listen.getKey();
				// Tunes are matched by identity, not by compareTo or equals.
				if( t == anchor)
				{
					output.add( (StateBlock)listen.getValue());
				}
			}
		}
		return output;
	}

	final public void refreshAll()
	{
		// Re-sends each block's current value to its listeners without changing that value.
		TreeSet stateBlocks = collectStateBlocks( this.stateBlocks);
		Iterator blockIter = stateBlocks.iterator();
		while( blockIter.hasNext()) {
			StateBlock sB = (StateBlock)blockIter.next();
			sB.checkFlag();
		}
	}
	public static TreeSet collectStateBlocks( Map stateBs) {
		// A TreeSet keeps only one of any blocks that compare equal.
		TreeSet output = new TreeSet();
		Iterator statePerTIter = stateBs.values().iterator();
		while( statePerTIter.hasNext()) {
			Map statesPerT = (Map)statePerTIter.next();
			Iterator stIter = statesPerT.values().iterator();
			while( stIter.hasNext()) {
				StateBlock sB = (StateBlock)stIter.next();
				output.add( sB);				
			}
		}
		return output;
	}
	final public void printBlocks()
	{
		TreeSet surv = collectStateBlocks( stateBlocks);
		Iterator sBIter = surv.iterator();
		while( sBIter.hasNext()) {
			StateBlock sB = (StateBlock)sBIter.next();
			System.out.println( sB.toString());
		}
		System.out.println( "");
	}
	public final void ensureStates( Tune anchor) 
	{
		ComparableSet allParts = getPartLibrary().getGenerators();
		Iterator codesIter = allParts.iterator();
		while( codesIter.hasNext())
		{
			Generator curr = (Generator)codesIter.next();
			// Example: library A, B, C with an empty layout gives {A}, then B and C each join the
			// largest block, ending with {A, B, C}.
			if( layout.blocks.size() == 0) 
			{
				layout.blocks.add( 
						new ComparableSet( curr));
			}
			else if( layout.blockOf( curr) == null) {
				ComparableSet biggest = layout.largestBlock();
				// The block is a TreeMap key, so it is taken out before its contents change and
				// put back afterwards, keeping the map's ordering valid.
				Object perTune = stateBlocks.remove( biggest);
				biggest.add( curr);
				if( perTune != null)
					stateBlocks.put( biggest, perTune);
			}
			// This runs for every generator, not only new ones, so the anchor's matching variables
			// are placed again each time.
			updateStateFor( anchor, layout, curr);
		}
	}

	private Context getPartLibrary() {
		return( context.producer.producer);
	}

	public final Collection collectBlockParts( Tune tune) {
		Collection output = new ArrayList();
		Iterator sBIter = getStateBlocksFor( tune).iterator();
		while( sBIter.hasNext()) {
			StateBlock curr = (StateBlock)sBIter.next();
			output.add( curr.printComparisonDemo());
		}
		return output;
	}

	public final void removeState(Tune t) {

		System.out.println( "StateManager.remove: " + t + ", before:\n" + dump());
		Iterator sbIter = stateBlocks.keySet().iterator();
		while( sbIter.hasNext()) {
			ComparableSet block = (ComparableSet)sbIter.next();
			Map sbs = (Map)stateBlocks.get( block);
			// The block key stays in the map even when its per-tune map becomes empty.
			sbs.remove( t);
		}
		System.out.println( "StateManager.remove: " + t + ", after:\n" + dump());		
	}

	public final boolean reset() {
		Context plib = context.producer.producer;
		plib.getGenerators();
		return true;
	}

	/**
	 * The default block is the layout's largest block.
	 */
	private ComparableSet getDefaultBlock() {
		ComparableSet biggest = this.layout.largestBlock();
		return( biggest);
	}

	final public SortedNodeSet collectAllParts() {
		SortedNodeSet surv = new TreeNodeSet();
		Iterator sbIter = stateBlocks.keySet().iterator();
		while( sbIter.hasNext()) {
			ComparableSet block = (ComparableSet)sbIter.next();
			Map sbs = (Map)stateBlocks.get( block);
			Iterator allBs = sbs.keySet().iterator();
			while(allBs.hasNext()) {
				Tune t = (Tune)allBs.next();
				StateBlock sb = (StateBlock)sbs.get( t);
				surv.addAll( sb.getElements());
			}
		}
		return surv;
	}

	final public void addVariable(StateVariable sv) {
		// An existing block for the variable's tune and part is required.
		StateBlock sB = getStateBlock( sv.tune, sv.getPart());
		sB.addVariable( sv);
	};
	
	final public void addAndUpdate( StateVariable sv)
	{
		Generator part = sv.getPart();
		Tune tune = sv.tune;
		
		// A part outside the layout joins the default block, re-keyed the same way as in
		// ensureStates.
		ComparableSet gS = this.layout.blockOf( part);
		if( gS == null) 
		{
			gS = getDefaultBlock();
			Object perTune = stateBlocks.remove( gS);
			gS.add( part);
			if( perTune != null)
				stateBlocks.put( gS, perTune);
		}
		
		placeVariable( sv, layout);
		
		StateBlock currS = getStateBlock( tune, part);
		assert( currS != null): "";
		currS.addVariable( sv);
		
		// Listeners receive the block's current value once the variable is in place.
		currS.checkFlag();
	}
	
}
