/*
 * Holds one target value for a theme, together with the state blocks that a StateManager keeps for
 * that theme in several parts. Constructors gather the blocks by asking getStateBlock for each
 * theme and part pair, and take the value from XML, from the last block found, or from the average
 * of a ramp event's response-section targets. A ramp runs in two stages: updateRates stores an
 * increment on each block and claims it by setting the block's ramp to this target, then each
 * advanceOwnedBlocks call adds that increment to the blocks still claimed. Theme, theme name and
 * current value are all read from the first block, so those queries need at least one block, which
 * isValid checks.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** A target value for the state blocks of one theme across several parts
 */
public class ThemeTarget implements Iterable
{
	public double value; // the target value for these themes
	/**
	 * A TreeSet, so the blocks must be mutually comparable, and its sort order decides which block
	 * counts as first.
	 */
	public Set stateBlocks=new TreeSet(); // themeStateBlocksTargets

	private static final String currentValueTag = "current-value";
	/** Create a target from a parsed XML tree
	 * @param targetElement - which is of the form <theme-target/>
	 * @param session - to use to find the theme
	 * @param partsToInclude - the parts whose theme blocks are included
	 */
	private static String themeTag = "theme";
	private static String targetValueTag = "target-value";
	private static String themeTargetTag = "theme-target";
	
	/**
	 * Blocks are collected before current-value is applied, so setAllValues reaches every block
	 * found. An unknown theme throws EventException, and finding no block at all throws
	 * PitchSetException.
	 */
	public ThemeTarget (Node targetElement, Session session
		, Set partsToInclude
		) throws EventException, PitchSetException
	{
		this();
		Node themeElement = XmlUtil.getChild(targetElement, ThemeTarget.themeTag);
		String themeName = themeElement.getTextContent();
		Tune tune = session.findTheme(themeName);
		if (tune == null)
			throw new EventException("No such theme: " + themeName);
		for (Iterator it = partsToInclude.iterator(); it.hasNext();)
		{
			Generator part = (Generator) it.next();
			StateBlock block = session.stateManager.getStateBlock(tune, part);
			if (block != null)
				stateBlocks.add(block);
		}
		Node CurrentValue = XmlUtil.getChild(targetElement, ThemeTarget.currentValueTag);
		setAllValues(Double.parseDouble(CurrentValue.getTextContent()), true);
		Node targetValueElement = XmlUtil.getChild(targetElement, ThemeTarget.targetValueTag);
		value = Double.parseDouble(targetValueElement.getTextContent());
		if (!isValid())
			throw new PitchSetException();
	}
	public final void setValue(double valueToSet)
		{ value = valueToSet; }
	
	private ThemeTarget()
	{}
	
	/**
	 * The copy holds the same block objects as other, so values set through either target reach
	 * the same blocks.
	 */
	public ThemeTarget(ThemeTarget other)
	{
		this();
		for (Iterator it = other.stateBlocks.iterator(); it.hasNext();)
			addStateBlock((StateBlock) it.next());
		value = other.value;
		assert isValid();
	}
	private ThemeTarget(double playbackValue)
	{
		this();
		value = playbackValue;
	}
	/** Construct a target from a set of parts, taking the value from the blocks found.
	 */
	public ThemeTarget(Tune tune
		, ComparableSet parts
		, StateManager stateManager
		)
	{
		this();
		try
		{
			// value ends as the value of the last block found in part order, so blocks of 0.2 for
			// P1 and 0.7 for P2 give 0.7. With no block found, the exception is rethrown
			// unwrapped.
			for (Iterator it = parts.iterator(); it.hasNext();)
			{
				Generator part = (Generator) it.next();
				StateBlock block = stateManager.getStateBlock(tune, part);
				if (block != null)
				{
					addStateBlock(block);
					value = block.value;
				}
			}
			if (isEmpty())
				throw new Exception("No parts for " + tune);
		}
		catch(Exception e)
			{ throw rethrowUnchecked(e); }
	}
	/**
	 * Blocks come from the parts, but value is the average of the ramp event's targets for this
	 * tune and those parts, not a block value.
	 */
	public ThemeTarget(Tune tune
		, SortedNodeSet parts
		, StateRampEvent event
		, StateManager stateManager
		)
	{
		this();
		try
		{
			for (Iterator it = parts.iterator(); it.hasNext();)
			{
				Generator part = (Generator) it.next();
				StateBlock block = stateManager.getStateBlock(tune, part);
				if (block != null)
					addStateBlock(block);
			}
			if (isEmpty())
				throw new Exception("No stateBlocks for " + tune
					+ " and " + parts
				);
				
			value = averageValue(tune, parts, event);
			assert isValid();
		}
		catch (Exception e)
			{ throw rethrowUnchecked(e); }
	}
	/** @return the average value of the targets of the event's response sections
	 * for the tune and parts
	 */
	private static double averageValue(Tune tune
		, SortedNodeSet parts
		, StateRampEvent event
		)
	{
		Tune journey = tune;
		SortedNodeSet partNames = parts;
		Tune tuneForJourney = journey;
		StateRampEvent rampEvent = event;
		Collection c = new ArrayList();
		for (Iterator it = rampEvent.responseSections.iterator(); it.hasNext(); ) 
			c.addAll(((ResponseSection) it.next()).targetsFor(tuneForJourney, partNames));
		// The plain mean of the collected targets: values 0.4, 0.8 and 0.9 give 0.7, and no
		// targets give 0.0.
		double sectionSum = 0.0;
		int sectionCount = 0;
		for (Iterator it = c.iterator(); it.hasNext(); ) 
		{
			ThemeTarget section = (ThemeTarget) it.next();
			sectionSum += section.value;
			++sectionCount;
		}
		return sectionCount == 0? 0.0 : sectionSum / sectionCount;
	}
	final boolean isEmpty()
		{ return stateBlocks.isEmpty(); }

	private Collection getStateBlocks()
		{	return stateBlocks;	}
	public String toString()
	{
		// Needs a block with at least one entry, since the name comes from firstBlockEntry.
		return "(" + getThemeName() + ": " + Double.toString(value) + ")";
	}
	/** Debugging trace */
	private String partNamesText()
	{
		ComparableSet parts = getPartList();
		StringBuffer buf = new StringBuffer();
		Iterator it = parts.iterator();
		while (it.hasNext())
		{
			Generator part = (Generator) it.next();
			buf.append(part).append(", ");
		}
		return buf.toString();
	}
	/** Debugging trace
	 * @return textual list of source blocks
	 */
	private String describeBlocks()
	{
		StringBuffer text = new StringBuffer(", ").append(stateBlocks.size()).append(" themeStateBlocksTargets:");
		for (Iterator it = stateBlocks.iterator(); it.hasNext();)
		{
			StateBlock block = (StateBlock) it.next();
			text.append("\n            ").append(block);
		}
		return text.toString();
	}
	/**
	 * current-value comes from the first block, and the XML constructor applies it to every block
	 * it finds before reading target-value.
	 */
	public final void appendXml(Document doc, Element parent)
	{
		assert isValid();
		Element targetElement = doc.createElement(ThemeTarget.themeTargetTag);
		parent.appendChild(targetElement);
		Element themeElement = doc.createElement(ThemeTarget.themeTag);
		themeElement.setTextContent(getThemeName());
		targetElement.appendChild(themeElement);
		Element targetValueElement = doc.createElement(ThemeTarget.targetValueTag);
		targetValueElement.setTextContent(Double.toString(value));
		targetElement.appendChild(targetValueElement);
		Element currentValueElement = doc.createElement(ThemeTarget.currentValueTag);
		currentValueElement.setTextContent(Double.toString(getCurrentValue()));
		targetElement.appendChild(currentValueElement);
	}
	/** @return the current blockValue of the first block (possibly while ramping)
	 */
	final double getCurrentValue()
	{
		return firstStateBlock().value;
	}
	private StateBlock firstStateBlock()
	{
		// First means first in the TreeSet's sort order.
		StateBlock block = null;
		Iterator stateBlocksIt = stateBlocks.iterator();
		if (stateBlocksIt.hasNext())
			block = (StateBlock) stateBlocksIt.next();
		else
			assert false;
		return block;
	}
	/** @return the Name of the theme
	 */
	String getThemeName()
	{
		StateVariable entry = firstBlockEntry();
		return entry.getTuneName();
	}
	/** @return the first entry of the first non-empty block, or null
	 * @see getTheme()
	 */
	StateVariable firstBlockEntry()
	{
		assert isValid();
		// Returns on the first entry found, so blocks that yield no entries are skipped. Returns
		// null only when no block yields an entry.
		for (Iterator variables = stateBlocks.iterator(); variables.hasNext();)
		{
			StateBlock block = (StateBlock) variables.next();
			for (Iterator it = block.iterator(); it.hasNext();)
			{
				StateVariable entry = (StateVariable) it.next();
				return entry;
			}
		}
		return null;
	}
	/** @return the conventional theme tune if this is indeed a theme target
	 */
	public final Tune getTheme()
	{
		StateVariable entry = firstBlockEntry();
		return entry.tune;
	}
	private Set collectBlockPartNames() {
		Set parts = new TreeSet();
		for (Iterator variables = stateBlocks.iterator(); variables.hasNext();) {
			StateBlock block = (StateBlock) variables.next();
			for (Iterator it = block.iterator(); it.hasNext();) {
				StateVariable entry = (StateVariable) it.next();
				parts.add(entry.getPart());
			}
		}
		return parts;
	}
	/** @return true if any of the blocks contains one of the parts
	 */
	final boolean hasAnyPartIn(Iterable parts)
	{
		assert parts != null : "no block";
		
		// Stops at the first part that any block contains; an empty parts iterable gives false.
		for (Iterator it = parts.iterator();  it.hasNext(); )
		{
			Generator part = (Generator)it.next();
			for (Iterator blockIt = stateBlocks.iterator(); blockIt.hasNext(); )
			{
				StateBlock block = (StateBlock)blockIt.next();
				if (block.containsPart(part))
					return true;
			}
		}
		return false;
	}
	/** @return true if there are state blocks; reports the state otherwise
	 */
	public final boolean isValid ()
	{
		// When there is no block, the state is printed to standard output before false is
		// returned.
		boolean ok = new Boolean(stateBlocks != null && !isEmpty()).booleanValue();
		if (!ok)
			System.out.println("tuneStateBlocks=" + stateBlocks
					+ ", isEpmty=" + isEmpty()
					);
		return ok;
	}
	/**
	 * Merges what each block's printComparisonDemo returns into one ComparableSet.
	 */
	public final ComparableSet getPartList()
	{
		ComparableSet blockParts = new ComparableSet();
		for (Iterator it = stateBlocks.iterator(); it.hasNext();)
		{
			StateBlock sub = (StateBlock) it.next();
			blockParts.addAll(sub.printComparisonDemo());
		}
		return blockParts;
	}
	void addStateBlock(StateBlock block)
		{ stateBlocks.add(block); }
	/**
	 * Pulls the target value back from the first block's current value.
	 */
	public final void syncValue()
		{ value = getCurrentValue(); }
		
	private static void unreachableCheck() 
	{
		assert false : "not used??";
	}
	public final void rebuildBlocks(StateManager stateManager)
	{
		// Parts and theme are both derived from the blocks, so they are captured before clear
		// empties the set. A part with no block is reported and dropped, and the final comparison
		// only prints the difference.
		ComparableSet parts = new ComparableSet(getPartNameSet());
		Tune theme = getTheme();
		stateBlocks.clear();
		if (theme != null)
		{
			for (Iterator it = parts.iterator(); it.hasNext();)
			{
				Generator part = (Generator) it.next();
				StateBlock matchingBlock = stateManager.getStateBlock(theme, part);
				if (matchingBlock != null)
					stateBlocks.add(matchingBlock);
				else
					System.out.println("no stateBlock for " + theme + "." + part.getLabel());
			}
		}
		assert isValid();
		if (!new ComparableSet(getPartNameSet()).sameElements(parts))
		{
			System.out.println(" Not same set:"
					+ "\ngetPartNames: " + getPartNameSet()
					+ ", pre getPartNames: " + parts);
			System.out.println("Relaxed above assertion. Valid??");
		}
	}
	public final int updateRates(long rampTicks)
	{
		for (Iterator it = stateBlocks.iterator(); it.hasNext();)
		{
			StateBlock tuneStateBlock = (StateBlock) it.next();
			long durationTicks = rampTicks;
			// Each step moves the block toward value in rampTicks steps, so a target of 1.0 from
			// 0.2 over 400 ticks gives 0.002. A zero or negative rampTicks keeps the block's
			// previous step but still claims the block.
			if (durationTicks > 0)
				tuneStateBlock.step = (value - tuneStateBlock.value) / durationTicks;
			tuneStateBlock.ramp = this;
		}
		// Returns the number of blocks, not the number whose step changed.
		return stateBlocks.size();
	}
	public final double getValue()
	{
		return value;
	}
	/**
	 * @return the number of stateBlocks updated
	 */
	final int advanceOwnedBlocks()
	{
		int count = 0;
		for (Iterator it = stateBlocks.iterator(); it.hasNext();)
		{
			StateBlock block = (StateBlock)it.next();
			// Only blocks still claimed by this target move, and a later updateRates on another
			// target sharing a block takes that block over. Starting at 0.2 with step 0.002, 400
			// calls bring the block to about 1.0.
			if (block.ramp == this)
			{
				block.setValue(block.value + block.step, true);
				++count;
			}
		}
		return count;
	}
	/** Sets the blockValue on all blocks represented by the target.
	 */
	private void setAllValues(double inputValue, boolean interactive)
	{
		for (Iterator it = stateBlocks.iterator(); it.hasNext();)
		{
			StateBlock block = (StateBlock) it.next();
			block.setValue(inputValue, true);
		}
	}
	public final void propagateValue() {
		for (Iterator it = stateBlocks.iterator(); it.hasNext();) {
			StateBlock block = (StateBlock) it.next();
			// Only claimed blocks are set, so blocks taken over by another ramp keep their values.
			if (block.ramp == this)
				block.setValue(value, true);
		}
	}
	public final Set getPartNameSet() {
		Set parts = new TreeSet();
		SortedNodeSet partNames = getPartNameList();
		for (Iterator it = partNames.iterator(); it.hasNext();) {
			Generator part = (Generator) it.next();
			parts.add(part);
		}
		return parts;
	}
	public final boolean containsPart(Generator part) {
		boolean hasPart = false;
		for (Iterator it = stateBlocks.iterator(); it.hasNext();) {
			StateBlock block = (StateBlock) it.next();
			if (block.containsPart(part)) {
				hasPart = true;
				break;
			}
		}
		return hasPart;
	}

	private boolean containsAnyPart(Set parts) {
		boolean hasAnyPart = false;
		for (Iterator requiredPartIt = parts.iterator(); requiredPartIt.hasNext();) {
			Generator requiredPart = (Generator) requiredPartIt.next();
			if (containsPart(requiredPart)) {
				hasAnyPart = true;
				break;
			}
		}
		return hasAnyPart;
	}
	/**
	 * Keeps the names whose part is the part of some entry in some block. The parts here come from
	 * the entries, not from getPartList.
	 */
	public final SortedNodeSet filterPartNames(SortedNodeSet names)
	{
		SortedNodeSet selectedNames = new TreeNodeSet();
		Set blockParts = new TreeSet();
		for (Iterator it = this.stateBlocks.iterator(); it.hasNext();) 
		{
			StateBlock block = (StateBlock) it.next();
			for (Iterator rIt = block.iterator(); rIt.hasNext();) 
			{
				StateVariable entry = (StateVariable) rIt.next();
				blockParts.add(entry.getPart());
			}
		}
		for (Iterator nameIt = names.iterator(); nameIt.hasNext();) 
		{
			Generator part = (Generator) nameIt.next();
			if (blockParts.contains(part))
				selectedNames.add(part);
		}
		return selectedNames;
	}
	public final SortedNodeSet getPartNameList() {
		SortedNodeSet parts = new TreeNodeSet();
		ComparableSet partList = getPartList();
		for (Iterator it = partList.iterator(); it.hasNext();) {
			Generator part = (Generator) it.next();
			parts.add(part);
		}
		return parts;
	}
	public Iterator iterator()
	{
		Iterator it = stateBlocks.iterator();
		return it;
	}
	/**
	 * Keeps blocks only for the current parts that are not in parts, so current parts A, B and C
	 * with parts B leave blocks for A and C. The theme is read before clearing because it comes
	 * from the blocks, and the StateManager parameter shadows the field, hence this.stateBlocks.
	 */
	public final void rebuildFromParts(SortedNodeSet parts
		, StateManager stateBlocks
		)
	{
		SortedNodeSet currentParts = getPartList().getElements();
		SortedNodeSet missingParts = currentParts.minus(parts);
		Tune theme = getTheme();
		this.stateBlocks.clear();
		for (Iterator it = missingParts.iterator(); it.hasNext();)
		{
			Generator part = (Generator) it.next();
			StateBlock tuneStateBlock = stateBlocks.getStateBlock(theme, part);
			if (tuneStateBlock != null)
			{
				addStateBlock(tuneStateBlock);
			}
		}
	}
	public final void setValueExcept(StateBlock block
		, double newOutput
		) 
	{
		for (Iterator it = stateBlocks.iterator(); it.hasNext();) 
		{
			StateBlock curBlock = (StateBlock) it.next();
			// The excluded block gets newOutput too, but with false as the flag; all others get
			// true.
			curBlock.setValue(newOutput, curBlock != block);
		}
	}
	public final void setAllValuesTo(double newOutput
		) 
	{
		for (Iterator it = stateBlocks.iterator(); it.hasNext();) 
		{
			StateBlock curBlock = (StateBlock) it.next();
			curBlock.setValue(newOutput, true);
		}
	}
	public final boolean containsBlock(StateBlock block) {
		boolean contains = false;
		for (Iterator changeeIt = stateBlocks.iterator(); changeeIt.hasNext();) {
			StateBlock changeeBlock = (StateBlock) changeeIt.next();
			if (changeeBlock == block) {
				contains = true;
				break;
			}
		}
		return contains;
	}
	public final void setValueForTheme(Tune theme) {
		// Compares by identity: 1 only for the very theme object this target resolves to,
		// otherwise 0.
		value = theme == getTheme()? 1 : 0;
	}
	public final void collectPartNamesInto(SortedNodeSet parts) {
		for (Iterator it = stateBlocks.iterator(); it.hasNext();) {
			StateBlock block = (StateBlock)it.next();
			parts.add(block.printComparisonDemo());
		}
	}
	/** Throws the given exception unwrapped, without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		// The cast to T is erased, so the original exception, checked or not, propagates
		// unchanged. The RuntimeException return type only lets callers write throw
		// rethrowUnchecked(e), and nothing is ever returned.
		throw (T) thrown;
	}
} // end of class ThemeTarget
