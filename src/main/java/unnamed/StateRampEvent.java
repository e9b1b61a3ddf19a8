package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One event with a key text, an optional remote MIDI trigger, a comment and a
 * collection of ResponseSections. Each ResponseSection contains ThemeTargets.
 */
public class StateRampEvent extends BaseEvent implements XmlSerializable, Iterable {

	/**
	 * The tag strings are used both by writeXml and by the reading constructor, so changing any of
	 * them stops existing files from loading.
	 */
	private static String STATE_RAMP_EVENT_TAG = "state-ramp-event";
	private static String RESPONSE_SECTION_LIST_TAG = "respons-section-list";
	private static final String KEY_CHARACTER_TAG = "key-character";
	private static final String COMMENT_TAG = "comment";
	private static final String ID_TAG = "id";
	private static final String KEY_TEXT_TAG = "key-text";

	/**
	 * comment is just info for human readers
	 * 
	 */
	public String comment;

	/**
	 * The text of the trigger key, stored upper-cased when given to a
	 * constructor (so might be "LEFT").
	 */
	public String keyText;

	public int id;
	public int row = -1;
	/**
	 * The ResponseSections of this event.
	 */
	public Collection<ResponseSection> responseSections;

	public StateEventManager context;

	/** MIDI trigger that can fire this event remotely */
	private RemoteMidiTrigger remoteMidiTrigger;

	/**
	 * Incremented by updateState(), reset() and shiftTime().
	 */
	public int version;

	/**
	 * Registers with the listener only after id and keyText are assigned, so it sees the final
	 * values.
	 */
	public StateRampEvent(int myId, String myKeyText, String myComment, EventKeyListener l, StateEventManager c) {
		this(c);
		id = myId;
		keyText = myKeyText.toUpperCase();
		comment = myComment;
		l.register(this);

		assert validate();
	}

	/**
	 * Always returns true so the whole check can sit inside an assert; the individual checks run
	 * only when assertions are enabled.
	 */
	public final boolean validate() {
		assert context != null;
		assert responseSections != null : "no response";
		assert checkEachGeneratorInOneResponse();
		for (Iterator iter = responseSections.iterator(); iter.hasNext();) {
			ResponseSection section = (ResponseSection) iter.next();
			assert section.checkValid();
		}
		return true;
	}

	/**
	 * Every other constructor chains here, so responseSections is never null and context is set
	 * before any section is added.
	 */
	private StateRampEvent(StateEventManager c) {
		responseSections = new ArrayList();
		context = c;
		assert validate();
	}

	public StateRampEvent(Node node, Session session, StateEventManager context) {
		this(context);
		Node n = XmlUtil.getChild(node, ID_TAG);
		String s = n.getTextContent();
		try {
			// A non-numeric id falls back to 0.
			id = Integer.parseInt(s);
		} catch (Exception e) {
			id = 0;
		}

		remoteMidiTrigger = RemoteMidiTrigger.parse(node);

		// key-text is read after key-character, so when both are present key-text wins. Unlike the
		// other constructors, the text is not upper-cased here.
		n = XmlUtil.getChild(node, KEY_CHARACTER_TAG);
		if (n != null)
			keyText = n.getTextContent();
		n = XmlUtil.getChild(node, KEY_TEXT_TAG);
		if (n != null)
			keyText = n.getTextContent();

		n = XmlUtil.getChild(node, COMMENT_TAG);
		comment = n.getTextContent();

		Node rn = XmlUtil.getChild(node, RESPONSE_SECTION_LIST_TAG);

		List s2 = XmlUtil.getChildren(rn, "response-section");
		for (Iterator iter = s2.iterator(); iter.hasNext();) {
			Node rsn = (Node) iter.next();
			ResponseSection r = new ResponseSection(rsn, session, context);
			responseSections.add(r);
		}
		// Without a remote trigger, or when no port has that name, the event is not registered for
		// MIDI notes.
		if (remoteMidiTrigger != null) {

			MidiPort p = MidiPort.findByName(getRemoteMidiName());
			if (p != null) {
				// One MidiStateReceiver per port, created by the first event and hooked to the
				// port's transmitter; later events reuse it.
				if (p.stateReceiver == null) {
					p.stateReceiver = new MidiStateReceiver(p);
					p.transmitter.setReceiver(p.stateReceiver);
				}
				p.stateReceiver.addNoteEvent(this);
			}

		}

		assert validate();

	}

	public StateRampEvent(int myId, String myKeyText, StateRampEvent oldEvent,
			StateEventManager c) {
		// Only the sections are carried over, each copied against the new context c; the comment
		// and the remote MIDI trigger of oldEvent are not.
		this(myId, myKeyText, c);

		for (Iterator iter = oldEvent.iterator(); iter.hasNext();) {
			ResponseSection o = (ResponseSection) iter.next();
			ResponseSection newResp = new ResponseSection(o, c);
			addSection(newResp);

		}
	}

	/**
	 * Creates an event with one ResponseSection built from the session's theme
	 * items.
	 * 
	 * @param manager
	 *            the session to take the theme items from
	 */
	public StateRampEvent(int myId, String myKeyText, Session manager,
			StateEventManager c) {

		this(myId, myKeyText, c);

		ComparableSet block = manager.getUniverse();

		addSection(new ResponseSection(block, manager.themes.themes, manager.stateManager, c));

	}

	private StateRampEvent(int eventId, String aLabel, StateEventManager stateEventManager) {

		this(stateEventManager);
		id = eventId;
		// A null label throws NullPointerException here.
		keyText = aLabel.toUpperCase();
	}

	/**
	 * Builds a corner event: adds the matching presses of every channel of the
	 * theme except the given one.
	 * 
	 * @param ch
	 *            the channel to leave out
	 * @param tm
	 *            the theme whose channels are added
	 * @param stateColumns
	 *            the state manager to look the blocks up in
	 * @param eventManager
	 */
	private StateRampEvent(Tune ch, ThemeManager tm, StateManager stateColumns,
			StateEventManager eventManager) {

		this(eventManager);

		for (Iterator iter = tm.iterator(); iter.hasNext();) {
			Tune o = (Tune) iter.next();
			// Channels are compared by identity, not by equals.
			if (o != ch) {
				addMatchingPresses(o, stateColumns);
			}
		}

	}

	private static void initStatic() {
	}

	public final String getRemoteMidiName() {
		if (remoteMidiTrigger == null)
			return null;
		return remoteMidiTrigger.infoName;
	}

	public final int getRemoteMidiChannel() {
		// 0 stands for "no remote trigger", as in getPitch.
		if (remoteMidiTrigger == null)
			return 0;
		return remoteMidiTrigger.channel;
	}

	public final String getPitchName() {
		int pitch = getPitch();
		return Interval.nameOf(pitch);
	}

	public final int getPitch() {
		if (remoteMidiTrigger == null)
			return 0;
		return remoteMidiTrigger.pitch;
	}

	/**
	 * Returns the comment
	 * 
	 * @return String
	 */
	public final String getComment() {
		return comment;
	}

	/**
	 * Sets the comment
	 * 
	 * @param c
	 *            The comment to set
	 */
	public final void setComment(String c) {
		comment = c;
	}

	private boolean checkEachGeneratorInOneResponse() {

		/**
		 * for each Generator in this event, count its occurrences in
		 * different responses; if it's more than 1 then return false and print
		 * out an informative message, otherwise return true.
		 */

		for (Iterator iter = getGenerators().iterator(); iter.hasNext();) {
			Generator generator = (Generator) iter.next();
			int count = 0;
			// Counts sections, not targets: a generator in two targets of the same section counts
			// once.
			for (Iterator resIter = iterator(); resIter.hasNext();) {
				ResponseSection section = (ResponseSection) resIter.next();
				boolean contains = false;
				for (Iterator secIter = section.themeTargets.iterator(); secIter.hasNext();) {
					ThemeTarget ct = (ThemeTarget) secIter.next();
					if (ct.containsPart(generator)) {
						contains = true;
						break;
					}
				}
				if (contains)
					count++;
			}
			// For example, a generator that appears in sections A and B gives a count of 2 and
			// fails the check.
			if (count > 1) {
				System.out.println("eachGeneratorInMaxOneResponse.not valid : " + generator
						+ " in more than one section in \n" + this);
				return false;

			}

		}
		return true;
	}

	private SortedNodeSet getGenerators() {
		// The sorted set holds each generator once, however many sections contain it.
		SortedNodeSet answer = new TreeNodeSet();

		for (Iterator iter = iterator(); iter.hasNext();) {
			ResponseSection section = (ResponseSection) iter.next();
			answer.addAll(section.collectParts().getElements());
		}
		return answer;
	}

	private String describe() {
		return "StateRampEvent [comment=" + comment + ", keyText=" + keyText + ", id=" + id
				+ ", myRow=" + row + ", remoteMidiTrigger=" + remoteMidiTrigger + "]";
	}

	/*
	 * @see Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer answer = new StringBuffer();
		answer.append("SREvent: id: ").append(id).append(", keyText: ").append(keyText);
		if (responseSections.size() == 0) {
			answer.append("\nno responseSections");
		} else {
			answer.append("\n" + responseSections.size() + " responseSections: ");
			for (Iterator iter = responseSections.iterator(); iter.hasNext();) {
				ResponseSection element = (ResponseSection) iter.next();
				answer.append("\n   ").append(element);
			}
		}
		answer.append("\nevent end");
		return answer.toString();
	}

	public final void addResponseSection(ResponseSection r) {
		responseSections.add(r);
	}

	/**
	 * @return Returns the context.
	 */
	public StateEventManager getContext() {
		return context;
	}

	/** clean-up responses that are now empty of changes */
	public final void removeEmptySections() {
		// Sections are collected first and removed afterwards, since removing while iterating
		// would throw ConcurrentModificationException.
		Collection toDrop = new ArrayList();
		for (Iterator iter = responseSections.iterator(); iter.hasNext();) {
			ResponseSection section = (ResponseSection) iter.next();
			if (section.getTargetCount() == 0)
				toDrop.add(section);
		}
		responseSections.removeAll(toDrop);
	}

	/**
	 * Increments the version, stops the supervisor, starts every
	 * ResponseSection, notifies the context and restores the running state.
	 */
	public final void updateState() {
		// The version changes before anything else, so listeners told below see the new value.
		version++;
		boolean wasRunning = getSupervisor().isRunning();
		getSupervisor().setRunning(false);
		assert responseSections.size() != 0;
		for (Iterator iter1 = responseSections.iterator(); iter1.hasNext();) {
			ResponseSection section = (ResponseSection) iter1.next();
			section.start();
		}
		context.notifyEventAdded(this);
		getSupervisor().setRunning(wasRunning);
	}

	public Session getSupervisor() {
		return context.supervisor;
	}

	/**
	 * returns the keytext (may nor be a unicode character, so might be "LEFT",
	 * or eg an UP arrow)
	 */
	public final String getKeyText() {
		return keyText;
	}

	public final void setKeyText(String string) {
		// unregister the old key before registering under the new one
		context.eventIndex.eventsByKey.put(keyText, null);
		keyText = string;
		context.eventIndex.register(this);
		getSupervisor().setModified(true);

	}

	public EventKeyListener getEventIndex() {
		return context.eventIndex;
	}

	@Override
	public final void writeXml(Document doc, Element parentTag) {
		// Elements are written as id, key-text, comment, section list, then the trigger. The
		// reader looks children up by tag, so it does not rely on this order.
		Element n = doc.createElement(STATE_RAMP_EVENT_TAG);
		parentTag.appendChild(n);
		Element e = doc.createElement(ID_TAG);
		e.setTextContent(Integer.toString(id));
		n.appendChild(e);
		// Only key-text is written; key-character is accepted on read alone.
		e = doc.createElement(KEY_TEXT_TAG);
		e.setTextContent(keyText);
		n.appendChild(e);

		e = doc.createElement(COMMENT_TAG);
		e.setTextContent(comment);
		n.appendChild(e);

		Element e2 = doc.createElement(RESPONSE_SECTION_LIST_TAG);
		n.appendChild(e2);
		for (Iterator iter = responseSections.iterator(); iter.hasNext();) {
			ResponseSection rs = (ResponseSection) iter.next();
			rs.writeXml(doc, e2);
		}

		if (remoteMidiTrigger != null)
			remoteMidiTrigger.writeXml(doc, n);
	}

	/**
	 * Searches the response list for a ResponseSection that matches this
	 * ComparableSet.
	 * 
	 * @param compSet
	 *            A set of affected generators.
	 * 
	 * @return The matching ResponseSection, or null if there is none.
	 */
	public final ResponseSection findSection(ComparableSet compSet) {
		assert compSet != null;
		assert responseSections != null;
		// Returns the first matching section in list order.
		for (Iterator iter = responseSections.iterator(); iter.hasNext();) {
			ResponseSection section = (ResponseSection) iter.next();
			if (section.matchesBlock(compSet))
				return section;
		}
		return null;
	}

	/**
	 * delete this section of the event.
	 * 
	 * @param compSet
	 */
	public final void removeSection(ComparableSet compSet) {
		ResponseSection found = findSection(compSet);
		// Removes only that first matching section; any later match stays.
		responseSections.remove(found);
	}

	/**
	 * Syncs the value of every ThemeTarget.
	 */
	public final void resetGenerators() {
		for (Iterator iter1 = responseSections.iterator(); iter1.hasNext();) {
			ResponseSection section = (ResponseSection) iter1.next();

			for (Iterator iter2 = section.themeTargets.iterator(); iter2.hasNext();) {
				ThemeTarget chanTarg = (ThemeTarget) iter2.next();
				chanTarg.syncValue();
			}
		}

	}

	public final int getId() {
		return id;
	}

	/**
	 * Builds a Partition refined by the parts of every non-empty
	 * ResponseSection.
	 * 
	 * @return The Partition defining individual voices.
	 */
	public final Partition buildSchedule() {
		assert validate();
		Partition p = new Partition();
		for (Iterator sectionIter = responseSections.iterator(); sectionIter.hasNext();) {
			ResponseSection section = (ResponseSection) sectionIter.next();
			ComparableSet compSet = section.collectParts();
			// Sections with no parts are skipped and leave p unchanged.
			if (compSet.size() > 0) {
				Partition neighborPart = new Partition(compSet);
				p.refineBy(neighborPart);
			}
		}
		return p;
	}

	/**
	 * Binds every ThemeTarget to the state manager; targets that fail to bind
	 * are dropped from their section.
	 */
	public final void bindTargets(StateManager sm) {
		for (Iterator iter1 = iterator(); iter1.hasNext();) {
			ResponseSection section = (ResponseSection) iter1.next();
			// Failed targets are removed after the loop to avoid ConcurrentModificationException.
			// A section emptied this way is kept.
			List failed = new ArrayList();
			for (Iterator iter = section.themeTargets.iterator(); iter.hasNext();) {
				ThemeTarget aTarget = (ThemeTarget) iter.next();
				try {
					aTarget.rebuildBlocks(sm);
				} catch (Exception e) {
					failed.add(aTarget);
				}
			}
			section.themeTargets.removeAll(failed);
		}
	}

	/**
	 * Predicate: this has no ResponseSections.
	 */
	public final boolean isEmpty() {
		if (responseSections.size() == 0)
			return true;
		return false;
	}

	/**
	 * Iterates over the ResponseSections.
	 */
	@Override
	public Iterator iterator() {
		return responseSections.iterator();
	}

	/**
	 * Adds a new ResponseSection for the generators, with the average duration
	 * of the sections matching them, rebinds the existing sections and drops
	 * the ones that became empty.
	 */
	public final void addGenerator(SortedNodeSet gens, StateManager sm) {
		assert gens.size() > 0;
		// The average is taken before newSec is added, so the new section does not count itself.
		long averageSeconds = getAverageDuration(gens);
		ResponseSection newSec = new ResponseSection(gens, averageSeconds, this, sm, context);
		assert newSec.getTargetCount() > 0 : "newSec.size: " + newSec.getTargetCount();
		// Only the sections that existed before are rebound; newSec is added afterwards and is not
		// rebound.
		for (Iterator iter = iterator(); iter.hasNext();) {
			ResponseSection element = (ResponseSection) iter.next();
			element.rebindHandles(gens, sm);
		}
		addSection(newSec);

		// Runs last, dropping the sections that rebinding left without targets.
		removeEmptySections();

	}

	/**
	 * Averages over the sections that hold all of gens (a split) or lie within gens (a merge);
	 * with none, count is 0 and the long division throws ArithmeticException.
	 */
	private long getAverageDuration(SortedNodeSet gens) {
		System.out.println("getAverageDuration top\t");
		int count = 0;
		long acc = 0;
		ComparableSet targetBlock = new ComparableSet(gens);
		for (Iterator iter = iterator(); iter.hasNext();) {
			ResponseSection element = (ResponseSection) iter.next();
			if (element.matchesBlock(targetBlock) || targetBlock.containsAll(element.collectParts())) {
				acc += element.duration;
				count++;
			}
		}
		// Integer division truncates; durations 1000 and 2001 give 1500.
		long answer = (acc / count);
		return answer;
	}

	/**
	 * Finds the number of times this set occurs in this event.
	 */
	private int countMatches(SortedNodeSet gens) {
		ComparableSet targetBlock = new ComparableSet(gens);
		int count = 0;
		for (Iterator iter = responseSections.iterator(); iter.hasNext();) {
			ResponseSection element = (ResponseSection) iter.next();
			if (element.matchesBlock(targetBlock))
				count++;
		}
		return count;
	}

	public final void addSection(ResponseSection newSec) {
		responseSections.add(newSec);
	}

	/**
	 * Extract a sorted set of all the parts in this event.
	 */
	public final Set collectSortedItems() {
		Set answer = new TreeSet();
		for (Iterator iter = iterator(); iter.hasNext();) {
			ResponseSection element = (ResponseSection) iter.next();
			element.collectPartsInto(answer);

		}
		return answer;
	}

	/**
	 * Collects the targets of every ResponseSection for the channel and set.
	 * 
	 * @return ArrayList with the targets of all sections.
	 */
	public final Collection collectMatching(Tune vp, SortedNodeSet voiceSet) {
		Collection answer = new ArrayList();
		for (Iterator iter = responseSections.iterator(); iter.hasNext();) {
			ResponseSection section = (ResponseSection) iter.next();
			Collection unitVector = section.targetsFor(vp, voiceSet);
			answer.addAll(unitVector);
		}
		return answer;
	}

	/**
	 * Drops the empty ThemeTargets of each ResponseSection, then the empty
	 * sections.
	 */
	public final void pruneCompleted() {
		for (Iterator iter1 = iterator(); iter1.hasNext();) {
			ResponseSection section = (ResponseSection) iter1.next();
			Collection toDrop = new ArrayList();
			for (Iterator iter = section.iterator(); iter.hasNext();) {
				ThemeTarget aTarget = (ThemeTarget) iter.next();
				if (aTarget.isEmpty())
					toDrop.add(aTarget);
			}
			// Emptied sections are left for removeEmptySections below, which runs once after every
			// section is pruned.
			section.themeTargets.removeAll(toDrop);
		}
		removeEmptySections();
	}

	/**
	 * @return The number of ResponseSections this has.
	 */
	public final int getResponseSectionCount() {
		return responseSections.size();
	}

	public final void setRow(int i) {
	    row = i;

	}

	public final int getRow() {
		return row;
	}

	/**
	 * Sets the duration of every ResponseSection to 3000; the argument is not
	 * used.
	 */
	public final void setDefaultDuration(long d) {

		for (Iterator iter2 = responseSections.iterator(); iter2.hasNext();) {
			ResponseSection section = (ResponseSection) iter2.next();
			section.setDuration(3000L);

		}

	}

	/**
	 * For every state block of the channel, adds the channel as a target to the
	 * matching ResponseSection; blocks without a matching section get one new
	 * section together.
	 * 
	 * @param t
	 *            the channel to add
	 * @param otherStateManager
	 *            the state manager holding the channel's state blocks
	 */
	public final void addMatchingPresses(Tune t, StateManager otherStateManager) {

		Collection newBlocks = new ArrayList();
		Collection targetBlocks = otherStateManager.getStateBlocksFor(t);
		for (Iterator iter = targetBlocks.iterator(); iter.hasNext();) {
			StateBlock sectionBlock = (StateBlock) iter.next();
			// Each block's comparison set decides which existing section, if any, the channel
			// joins.
			ComparableSet compSet = sectionBlock.printComparisonDemo();
			newBlocks.add(compSet);
		}
		Collection wanted = new ArrayList();

		for (Iterator iter = newBlocks.iterator(); iter.hasNext();) {
			ComparableSet element = (ComparableSet) iter.next();
			ResponseSection oldRes = this.findSection(element);
			if (oldRes == null) {
				// All unmatched blocks go into one single new section, not one section per block.
				wanted.add(element);
			} else {
				oldRes.addNewTarget(t, otherStateManager, element);
			}
		}
		// The section is added before resetValue, so the value is set on a section already in this
		// event.
		if (wanted.size() > 0) {
			try {
				ResponseSection newSection = new ResponseSection(t, wanted, context, otherStateManager);
				assert newSection.checkValid();
				assert validate();
				this.addSection(newSection);
				newSection.resetValue(t);
				assert newSection.checkValid();
				assert validate();
			} catch (Exception e) {
				// a section that cannot be built is skipped
			}
		}
		assert validate();
	}

	/**
	 * Looks up the block of the generator; if a ResponseSection matches it, adds
	 * the channel as a target there, otherwise creates a new ResponseSection
	 * for it.
	 */
	public final void addGeneratorFor(Generator generator, Tune channel, StateManager stateManager) {

		ComparableSet block1 = stateManager.layout.blockOf(generator);
		Collection wanted = new ArrayList();

		ResponseSection oldRes = this.findSection(block1);
		if (oldRes == null) {
			// At most one block here, so this creates a section with one block.
			wanted.add(block1);
		} else {
			oldRes.addNewTarget(channel, stateManager, block1);
		}
		if (wanted.size() > 0) {
			try {
				ResponseSection newSection = new ResponseSection(channel, wanted, context, stateManager);
				assert newSection.checkValid();
				assert validate();
				this.addSection(newSection);
				newSection.resetValue(channel);
				assert newSection.checkValid();
				assert validate();
			} catch (Exception e) {
				// a section that cannot be built is skipped
			}
		}
		assert validate();

		System.out.println("This method might not be done yet");
	}

	/**
	 * Removes the ThemeTargets whose theme is the given channel.
	 * 
	 * @param currentSource
	 */
	public final void removeGeneratorsOfType(Tune currentSource) {
		for (Iterator iter = responseSections.iterator(); iter.hasNext();) {
			ResponseSection section = (ResponseSection) iter.next();
			List victims = new ArrayList();
			for (Iterator targets = section.themeTargets.iterator(); targets.hasNext();) {
				ThemeTarget victor = (ThemeTarget) targets.next();
				// Themes are compared by identity. Sections emptied this way are kept.
				if (victor.getTheme() == currentSource)
					victims.add(victor);
			}
			for (Iterator iter3 = victims.iterator(); iter3.hasNext();) {
				ThemeTarget victim2 = (ThemeTarget) iter3.next();
				section.themeTargets.remove(victim2);
			}
		}
	}

	/**
	 * Creates a corner event for the channel.
	 */
	private static StateRampEvent createCornerEvent(Tune channel, ThemeManager theme,
			StateManager stateColumns, StateEventManager eventManager) {
		System.out.println("Building corner event");
		return new StateRampEvent(channel, theme, stateColumns, eventManager);
	}

	/**
	 * Sets the value of every ThemeTarget to 1 if its first block entry belongs
	 * to the channel, else to 0.
	 */
	public final void setGeneratorWeights(Tune ch) {
		for (Iterator iter1 = responseSections.iterator(); iter1.hasNext();) {
			ResponseSection responseSection = (ResponseSection) iter1.next();
			for (Iterator iter = responseSection.themeTargets.iterator(); iter.hasNext();) {
				ThemeTarget genTarg = (ThemeTarget) iter.next();
				double weight = 0.0;
				// Compares by identity; the weight is 1.0 or 0.0, taken from the first block entry
				// only.
				if (ch == genTarg.firstBlockEntry().tune) {
					weight = 1;
				}
				genTarg.value = weight;
			}
		}

	}

	/**
	 * Adds the entry of every state block of every ThemeTarget to the given
	 * set.
	 */
	public final void collectGeneratorInputs(SortedNodeSet allGens) {
		for (Iterator iter1 = responseSections.iterator(); iter1.hasNext();) {
			ResponseSection section = (ResponseSection) iter1.next();
			for (Iterator iter = section.themeTargets.iterator(); iter.hasNext();) {
				ThemeTarget genTarg = (ThemeTarget) iter.next();
				for (Iterator iter2 = genTarg.stateBlocks.iterator(); iter2.hasNext();) {
					StateBlock startBlock = (StateBlock) iter2.next();
					// allGens is filled in place; entries already present are not added twice, as
					// it is a set.
					allGens.add(startBlock.printComparisonDemo());
				}
			}
		}

	}

	public final void setRemoteMidiTrigger(RemoteMidiTrigger trigger) {
		// Any change of trigger, including null, marks the session as modified.
		remoteMidiTrigger = trigger;
		getSupervisor().setModified(true);
	}

	/**
	 * Zeroes the rates of all ThemeTargets, propagates their values and
	 * notifies the context.
	 */
	public final void reset() {
		version++;
		for (Iterator iter1 = responseSections.iterator(); iter1.hasNext();) {
			ResponseSection section = (ResponseSection) iter1.next();

			for (Iterator iter2 = section.themeTargets.iterator(); iter2.hasNext();) {
				ThemeTarget chanTarg = (ThemeTarget) iter2.next();
				// A rate of 0 stops the ramp; the value is then pushed on so the state shows it at
				// once.
				chanTarg.updateRates(0L);
				chanTarg.propagateValue();
			}
		}

		context.notifyEventAdded(this);

	}

	/**
	 * @return the greatest duration of the ResponseSections, or -1 if there are
	 *         none
	 */
	public final long getLatestTime() {
		// -1 is below any duration, so an event with no sections returns -1.
		long latest = -1;
		for (Iterator iter1 = responseSections.iterator(); iter1.hasNext();) {
			ResponseSection section = (ResponseSection) iter1.next();
			if (section.duration > latest)
				latest = section.duration;
		}
		return latest;
	}

	/**
	 * Also similar to updateState
	 * 
	 * @param delta
	 */
	public final void shiftTime(long delta) {
		// Same order as updateState, but each section takes delta for its duration before
		// starting.
		version++;
		boolean wasRunning = getSupervisor().isRunning();
		getSupervisor().setRunning(false);
		assert responseSections.size() != 0;
		for (Iterator iter1 = responseSections.iterator(); iter1.hasNext();) {
			ResponseSection section = (ResponseSection) iter1.next();
			section.setDurationAndStart(delta);
		}
		context.notifyEventAdded(this);
		getSupervisor().setRunning(wasRunning);
	}

	public final int getVersion() {
		return version;
	}

	/**
	 * Sets the version back to 0; the argument is not used.
	 */
	public final void resetVersion(int v) {
		// Always 0, whatever v is.
		version = 0;
	}

}
