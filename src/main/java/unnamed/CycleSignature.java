/*
 * Keeps a chain of cycle lengths for a RhythmPart. The part's theme length is divided step by step
 * by a list of main divisors, then by optional extra divisors, and two indices into that combined
 * chain pick the bar and beat lengths. rebuild derives the cycles array from the main divisors
 * only. computeAllCycles, getBarLength, getBeatLength and getCycleValues recompute from the
 * current theme length through the extra divisors as well. Changes go through setDivisors, setAll
 * or setState; validate cross-checks the result under assertions, and setAll then runs the
 * registered Task listeners. readXml and writeXml store the divisors and indices as a
 * cycle-signature element.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** The rhythm settings imposed on a part
 */
public class CycleSignature {

	/**
	 * Task objects run by notifyListeners; the list is created on the first addListener, so it
	 * stays null until then.
	 */
	private List listeners;
	/**
	 * Theme length followed by each successive quotient by the main divisors, so its length is
	 * divisors.length + 1; extra divisors are not reflected here.
	 */
	public long[] cycles;
	public RhythmPart part;
	public long[] divisors;
	/**
	 * Indices into the combined chain from computeAllCycles (main then extra divisors), so each
	 * may range from 0 to countAll() - 1.
	 */
	public int barIndex, beatIndex;
	/**
	 * Further divisors applied after the main ones, or null when there are none; readXml turns an
	 * empty list into null.
	 */
	public long[] exDivisors;
	/**
	 * One-element array holding the start value of the last rebuild; getOrigin hands out this same
	 * array.
	 */
	public long[] origin;
	private static final String divisorTag = "divisor",
			beatTag = "beat", barTag = "bar",
			cycleSignatureTag = "cycle-signature",
			exDivisorsTag = "ex-divisors",
			forceStrikeTag = "force-strike";
	public CycleSignature(final RhythmPart parent) {
		part = parent;
		divisors = new long[0];
		exDivisors = null;
		origin = new long[1];
		// With no divisors yet, cycles becomes just the theme length.
		rebuild(part.getThemeLength(), divisors);
		assert(validate());
	}
	/**
	 * Copies the divisors so later changes to the caller's array do not affect this object, then
	 * divides down with integer division. Start 96 with divisors [2, 3] gives cycles [96, 48, 16],
	 * and a divisor of 5 would give 96 / 5 = 19. A zero divisor throws ArithmeticException.
	 */
	private void rebuild(long divStart, long divisors[]) {

		this.divisors = Arrays.copyOf(divisors, divisors.length);
		cycles = new long[divisors.length + 1];
		cycles[0] = divStart;
		for(int i = 1; i < cycles.length; i++) {
			final long divisor = divisors[i - 1];
			cycles[i] = cycles[i - 1] / divisor;
		}
		origin[0] = divStart;
	}

	public final int getCycleCount() {
		return cycles.length;
	}
	public final long getFirstCycle(int cycleIndex) {
		return cycles[0];
	}
	public final long[] getCycles() {
		return cycles;
	}
	/**
	 * Unlike setAll, this neither clamps the indices nor notifies listeners.
	 */
	public void setDivisors(final long[] value) {		
		rebuild(part.getThemeLength(), value);
	}
	/**
	 * Always returns true so it can be wrapped in assert(validate()); the checks are themselves
	 * assert statements and do nothing unless JVM assertions are on. It rejects divisors of 0 or
	 * 1, requires cycles to equal a fresh computation from the current theme length, and requires
	 * the bar and beat lengths to match their chain entries.
	 */
	public boolean validate() {
		
		for(long l : divisors) {
			assert(l != 0);
			assert(l != 1);
		}
		for(long l : cycles)
			assert(l != 0) : "cycles:" + Arrays.toString(cycles);
		if(exDivisors != null)	
		for(long l : exDivisors) {
			assert(l != 0);
			assert(l != 1);
		}
		final long[] allCycles = computeAllCycles();
		
		for(int i = 0; i < cycles.length; i++) {
			assert(cycles[i] == allCycles[i]);
		}
				
		assert(barIndex <= allCycles.length - 1) : "barIndex: " + 
			barIndex + ", " + "allCycles.length: " + allCycles.length;
		assert(beatIndex <= allCycles.length - 1) : "beatIndex: " + 
		beatIndex + ", " + "allCycles.length: " + allCycles.length;
		this.getBarLength();
				assert(allCycles[barIndex]
				       		== this.getBarLength());
		assert(allCycles[barIndex]
		           		== this.getBarLength());

		assert(allCycles[beatIndex]
		           		== this.getBeatLength());
		
		
		return true;
		
	}
	/**
	 * Extends the main cycles with the extra divisors, starting again from the current theme
	 * length. Theme 96, divisors [2, 3] and extras [2] give [96, 48, 16, 8]. The first loop stops
	 * at cycles.length, which leaves i at the first slot for the extra divisors.
	 */
	private long[] computeAllCycles() {
		int cycleCount = divisors.length + 1;
		if(exDivisors != null) {
			cycleCount += exDivisors.length;
		}
		long[] allCycles = new long[cycleCount];
		allCycles[0] = part.getThemeLength();
		int i = 1;
		for(; i < cycles.length; i++) {
			final long divisor = divisors[i - 1];
			allCycles[i] = allCycles[i - 1] / divisor;
		}
		if(exDivisors != null) {
			assert(exDivisors.length > 0);
			for(int j = 0; j < exDivisors.length; j++) {
				allCycles[i] = allCycles[i - 1] / exDivisors[j];
				i++;
			}
		}
		return allCycles;
	}
	public final long getBaseValue() {
		return part.getThemeLength();
	}
	/**
	 * Rebuilds from the current theme length, which brings cycles back in line after the part's
	 * theme length changes.
	 */
	public final void reset() {
		rebuild(part.getThemeLength(), divisors);
		assert(validate());
	}

	private long[] getDivisors() {
		return divisors;
	}
	public final long getLastCycle() {
		return cycles[cycles.length - 1];
	}
	public final int getBarIndex() {
		return barIndex;
	}
	public final int getBeatIndex() {
		return beatIndex;
	}
	/**
	 * Equals divisors.length, since rebuild makes cycles one entry longer.
	 */
	public final int getDivisorCount() {
		return cycles.length - 1;
	}
	/**
	 * setDivisors runs first because the index fallback below uses the new cycles length.
	 */
	public final void readXml(final Node parent) {		
		final List /*Node*/ divNodes = XmlUtil.getChildren(parent, divisorTag);
		setDivisors(parseDivisors(divNodes));
		try {
			barIndex = Integer.parseInt(XmlUtil.getAttribute(parent, barTag));
			beatIndex = Integer.parseInt(XmlUtil.getAttribute(parent, beatTag));
		}
		catch(Exception ex) {
			// If either attribute is missing or not a number, both indices fall back to the last
			// main cycle, for example 2 when there are two divisors.
			barIndex = cycles.length - 1;
			beatIndex = cycles.length - 1;
		}
		Node exNode = XmlUtil.getChild(parent, exDivisorsTag);
		if(exNode != null) {
			final List exDivNodes = XmlUtil.getChildren(exNode, divisorTag);
			// An empty ex-divisors element is stored as null, the same as having none, so countAll
			// and writeXml treat both cases alike.
			exDivisors = parseDivisors(exDivNodes);
			if(exDivisors.length == 0)
				exDivisors = null;
		}
		else
			exDivisors = null;

		assert(validate());
	}
	/**
	 * Text that does not parse as a long becomes 1, which validate's assertions then reject.
	 */
	static public long[] parseDivisors(final List /*Node*/ divNodes) {
		final long[] divisors = new long[divNodes.size()];
		for(int i = 0; i < divisors.length; i++) {
			final Node div = (Node) divNodes.get(i);
			long val = 1;
			try {
				val = Long.parseLong(div.getTextContent());
			}
			catch(Exception ex) {
				
			}
			divisors[i] = val;
		}
		return divisors;
	}
	/**
	 * Mirror of readXml: divisors become child elements, the indices become bar and beat
	 * attributes, and an ex-divisors element is written only when extra divisors exist.
	 */
	public final void writeXml(final Document doc, final Element parent) {
		final Element signature = doc.createElement(cycleSignatureTag);
		parent.appendChild(signature);
		writeDivisors(doc, signature, divisors);
		signature.setAttribute(barTag, Integer.toString(barIndex));
		signature.setAttribute(beatTag, Integer.toString(beatIndex));

		if(exDivisors != null) {
			final Element exDivisorsN = doc.createElement(exDivisorsTag);
			signature.appendChild(exDivisorsN);
			writeDivisors(doc, exDivisorsN, exDivisors);
		}
	}

	static public void writeDivisors(Document doc, Element parent, long[] divisors) {
		for(long l : divisors) {
			final Element divisor = doc.createElement(divisorTag);
			parent.appendChild(divisor);
			divisor.setTextContent(Long.toString(l));
		}

	}
	/**
	 * Boxes the main divisors, then the extra ones when asked for and present; entry i is the step
	 * from chain entry i to i + 1.
	 */
	public final List getDivisorList(final boolean extraDivs) {
		int size = divisors.length;
		if(extraDivs && exDivisors != null) {
			size += exDivisors.length;		
		}

		final List allCycles = new ArrayList(size);
		for(long l : divisors)
			allCycles.add(Long.valueOf(l));
		if(extraDivs && exDivisors != null)
			for(long l : exDivisors)
				allCycles.add(Long.valueOf(l));
		return allCycles;
	}

	public final RhythmPart getPart() {
		return part;
	}
	/**
	 * Sets the extra divisors and rebuilds from the main ones, then clamps both indices to the
	 * combined chain. With divisors [2] and no extras, countAll is 2, so a barIndex of 3 becomes
	 * 1. Listeners run only after validation.
	 */
	public final void setAll(long[] divisors, long[] exDivisors) {			
		System.out.println("set.top: " + this);
		this.exDivisors = exDivisors;
		setDivisors(divisors);
		barIndex = Math.min(barIndex, this.countAll() - 1);
		beatIndex = Math.min(beatIndex, countAll()  - 1);
		assert(validate());
		notifyListeners();
	}
	/**
	 * Length of the combined chain: the theme length plus one entry per main and extra divisor.
	 */
	private int countAll() {
		int size = divisors.length + 1;
		if(exDivisors != null)
			size += exDivisors.length;
		return size;
	}
	public String toString() {
		return "CycleSignature [cycles=" + Arrays.toString(cycles) + ", part="
				+ part + ", divisors=" + Arrays.toString(divisors)
				+ ", barIndex=" + barIndex + ", beatIndex=" + beatIndex
				+ ", exDivisors=" + Arrays.toString(exDivisors) + "]";
	}
	private void setBarIndex(int barIndex) {
		this.barIndex = barIndex;
	}
	private void setBeatIndex(int beatIndex) {
		this.beatIndex = beatIndex;
		System.out.println("new beat index: " + this.beatIndex);
	}
	/**
	 * Runs each Task in the order it was added, on the calling thread.
	 */
	private void notifyListeners() {
		if(listeners != null)
		for(Object l : listeners) {
			Task task = (Task) l;
			task.execute();
			
		}
	}
	private List getListeners() {
		if(listeners == null)
			listeners = new ArrayList(1);
		return listeners;
	}

	public final void addListener(Task l) {
		if(listeners == null)
			listeners = new ArrayList(1);
		listeners.add(l);
	}
	
	/**
	 * Running products of the first barIndex divisors, starting from 1: divisors [2, 3, 2] with
	 * barIndex 2 give [1, 2, 6].
	 */
	public final List getCumulativeCycles() {
		final List allCycles = this.getDivisorList(true);
		final List cycles = new ArrayList();
		long current = 1;
		cycles.add(Long.valueOf(current));
		for(int i = 0; i < barIndex && i < allCycles.size(); i++) {
			current *= ((Long)allCycles.get(i)).longValue();
			cycles.add(Long.valueOf(current));
		}
		return cycles;
	}
	/**
	 * Theme length divided by the first barIndex divisors of the combined list, so it equals
	 * computeAllCycles()[barIndex]. Theme 96, divisors [2, 3] and barIndex 2 give 16. An index
	 * past the list throws IndexOutOfBoundsException.
	 */
	public final long getBarLength() {
		final List list = this.getDivisorList(true);
		long val = this.part.getThemeLength();
		for(int i = 0; i < barIndex; i++) {
			val /= ((Long)list.get(i)).longValue();
		}
		return val;
		
	}
	/**
	 * Same computation as getBarLength, driven by beatIndex.
	 */
	public final long getBeatLength() {
		final List list = this.getDivisorList(true);
		long val = this.part.getThemeLength();
		for(int i = 0; i < beatIndex; i++) {
			val /= ((Long)list.get(i)).longValue();
		}
		return val;
		
	}

	/**
	 * The indices are set before setAll so that its clamping and validation apply to them.
	 */
	public final void setState(final long[] divisors, final long[] exDivisors, int barIndex, final int beatIndex) {
		this.barIndex = barIndex;
		this.beatIndex = beatIndex;
		System.out.println("new beat index: " + this.beatIndex);
		this.setAll(divisors, exDivisors);
	}
	
	public final void removeListener(Task l) {
		if(listeners != null)
		listeners.remove(l);
	}
	public final long[] getOrigin() {
		return origin;
	}
	/**
	 * Combined chain without its first entry: theme 96 with divisors [2, 3] gives [48, 16].
	 */
	public final long[] getCycleValues(final boolean addExtra) {
		final List allCycles = this.getDivisorList(true);
		final long[] vals = new long[allCycles.size()];
		long val = part.getThemeLength();
		for(int i = 0; i < vals.length; i++) {
			val /= ((Long)allCycles.get(i)).longValue();
			vals[i] = val;
		}
		return vals;
		
	}
}
