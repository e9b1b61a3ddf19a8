/*
 * Keeps the ordered list of StateRampEvents for a Session, giving each a row equal to its list
 * position and indexing each in an EventKeyListener so fireByName can find it by key text. Insert,
 * remove, clear and reset call markChanged, which flags the Session as modified, and insert and
 * remove renumber rows first. loadEvents and writeTo use the same layout: a ramp-event list plus
 * an opening event that is written fresh and only parsed back. Two observer lists are kept:
 * StateEventRefreshable views refreshed after on-demand creation, and SessionListeners told of
 * added events.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

// The tree only holds a list of StateRampEvents.. These then have a 
// handle on the target/stateblock pairs.

public class StateEventManager implements Iterable {

	/**
	 * Element names shared by writeTo and loadEvents; the stored layout is state-events holding
	 * opening-event and state-ramp-event-list.
	 */
	private static String stateEventsTag = "state-events";
	private static String rampEventListTag = "state-ramp-event-list";

	private static final String openingEventTag = "opening-event";

	/**
	 * Kept in row order: renumber sets each event's row to its index, and getEventAt asserts that
	 * they match.
	 */
	public List<StateRampEvent> events = new ArrayList<StateRampEvent>();

	/**
	 * SessionListeners told by notifyEventAdded; created on the first addChangeListener, so it
	 * stays null until then.
	 */
	public Collection eventObservers;

	/**
	 * Maps key text to events for fireByName; events made by createEvent, ensureEvent or
	 * loadEvents are registered here.
	 */
	public EventKeyListener eventIndex = new EventKeyListener();
	/** The text that the state events are filtered by. */
	public final javax.swing.JTextField filter = new javax.swing.JTextField();
	public Session supervisor;

	private StateRampEvent defaultEvent;

	/**
	 * StateEventRefreshable views; null whenever empty, since removeListener drops the list once
	 * its last entry goes, which is why notifyListeners checks for null.
	 */
	public List listeners;

	/**
	 * Counter appended to the comment of each event created on demand by ensureEvent, increasing
	 * by one per creation.
	 */
	public int demandCount;

	private static final long serialVersionUid = 1L;

	final public void addListener(StateEventRefreshable l) {
		if (listeners == null) {
			listeners = new ArrayList();
		}
		listeners.add(l);
	}

	final public void removeListener(StateEventRefreshable l) {

		listeners.remove(l);

		if (listeners.size() == 0) {
			listeners = null;
		}
	}

	final public void markChanged(boolean stillOpen) {
		supervisor.setModified(true);
	}

	public StateEventManager(Node xml, Session supervisor) {

		this.supervisor = supervisor;

		loadEvents(null, events, supervisor);
	}

	/**
	 * Reads each state-ramp-event under xml's state-ramp-event-list child, so xml must be the
	 * element that holds that list, as writeTo's state-events element does; a null node leaves the
	 * list unchanged.
	 */
	public void loadEvents(Node xml, List list, Session supervisor) {

		if (xml == null) {
			return;
		}

		Node eventListXml = XmlUtil.getChild(xml, rampEventListTag);
		List nodes = XmlUtil.getChildren(eventListXml, "state-ramp-event");

		for (Iterator iterator = nodes.iterator(); iterator.hasNext();) {
			Node note = (Node) iterator.next();
			try {
				// An entry that fails to parse is printed and skipped, so one bad event does not
				// stop the rest from loading.
				StateRampEvent dde = new StateRampEvent(note, supervisor, this);
				list.add(dde);
				eventIndex.register(dde);

			} catch (Exception e) {
				System.out.println("***************** bad data: " + e);
			}
		}

		// renumber numbers this.events rather than list, so rows are right only when list is
		// events, as loadFrom passes.
		renumber();

		// the opening event is only parsed, it is not kept
		Node testNode = XmlUtil.getChild(xml, openingEventTag);
		if (testNode != null) {
			Node eventNode = XmlUtil.getChild(testNode, "state-ramp-event");
			try {
				// Any exception from this parse is swallowed, so a malformed opening event never
				// stops loading.
				new StateRampEvent(eventNode, this.supervisor, this);
			} catch (Exception ee) {

			}
		}
	
	}

	private List createDefaultEvents(List events2) {

		StateRampEvent[] defaults = newDefaultEvents();
		for (int i = 0; i < defaults.length; i++) {
			events2.add(defaults[i]);
		}
		return events2;
	}

	private void removeEvent(StateRampEvent event) {
		events.remove(event);
		renumber();
		markChanged(true);
	}

	final public void clear() {
		events.clear();
		markChanged(true);
	}

	/**
	 * Appends a state-events element to arrElement with two children: opening-event, holding a
	 * newly created event, then state-ramp-event-list, holding each event in row order.
	 */
	final public void writeTo(Document doc, Element arrElement) {

		Element stateElement = doc.createElement(stateEventsTag);
		arrElement.appendChild(stateElement);

		StateRampEvent defaultEvent;

		// createEvent picks a free id and label and registers the event in eventIndex but does not
		// add it to the list, so this opening event is written without becoming part of events.
		defaultEvent = createEvent(supervisor, null);

		Element defaultEventElement = doc.createElement(openingEventTag);
		stateElement.appendChild(defaultEventElement);

		defaultEvent.writeXml(doc, defaultEventElement);

		Element eventsElement = doc.createElement(rampEventListTag);
		stateElement.appendChild(eventsElement);

		for (Iterator iterator = events.iterator(); iterator.hasNext();) {
			StateRampEvent state = (StateRampEvent) iterator.next();
			state.writeXml(doc, eventsElement);
		}
	
	}

	/**
	 * Makes sure an event with this id exists, then updates its state either way. A missing one
	 * gets the id asked for, the next free label and a numbered comment, is appended as the last
	 * row, and views are refreshed; for example with demandCount 2 the comment reads Created on
	 * demand 2 and demandCount becomes 3.
	 */
	final public void ensureEvent(int id) {

		StateRampEvent event = findEventById(id);

		if (event == null) {
			String nextLabel = nextLabel();
			event = new StateRampEvent(id, nextLabel, supervisor, this);
			event.comment = "Created on demand " + demandCount++;
			eventIndex.register(event);
			// insertEvent renumbers and marks the Session modified before the views are refreshed
			// on the next line.
			insertEvent(size(), event);
			notifyListeners();
		}

		event.updateState();

	
	}

	// notify the views..
	
	public void notifyListeners() {
		if (listeners != null) {
			for (Iterator<StateEventRefreshable> iterator = listeners.iterator(); iterator.hasNext();) {
				StateEventRefreshable l = iterator.next();
				l.refresh();

			}
		}
	}

	// We have a added an event, maybe we can set the focus on that table-row?

	final public void notifyEventAdded(StateRampEvent event) {
		// Each SessionListener gets eventSelected for the event, in registration order; nothing
		// happens when no observer has been added.
		if (eventObservers != null) {
			for (Iterator it = eventObservers.iterator(); it.hasNext();) {
				SessionListener c = (SessionListener) it.next();
				c.eventSelected(event);
			}
		}
	
	}

	final public int size() {
		return events.size();
	}

	/**
	 * Index may run from 0 to size(); the list shifts later events down, so renumber must run
	 * before any row lookup.
	 */
	final public void insertEvent(int index, StateRampEvent event) {
		events.add(index, event);

		renumber();

		markChanged(true);
	}

	/**
	 * Removes and returns the event at row, then renumbers so later rows close the gap; an
	 * out-of-range row throws from the list.
	 */
	final public StateRampEvent removeEventAt(int row) {
		StateRampEvent event = events.remove(row);

		renumber();

		markChanged(true);
		return event;
	}

	public void renumber() {
		// set the row index of each event

		int i = 0;
		for (Iterator iterator = events.iterator(); iterator.hasNext();) {
			((StateRampEvent) iterator.next()).row = i++;
		}
	}

	private static void printSequence() {
		int j = 0;
		for (int i = 0; i < 5; i++) {
			System.out.println(j++ + "");
		}
	}

	/**
	 * Starts from a Partition of allStates and, for each event, builds one Partition by refining
	 * with the part set of every section, skipping empty sets, then refines the running result by
	 * that event's Partition.
	 */
	final public Partition buildRampTree(ComparableSet allStates) {

		
		Partition ratio = new Partition(allStates);

		for (Iterator iterator = events.iterator(); iterator.hasNext();) {
			StateRampEvent event = (StateRampEvent) iterator.next();

			// validate runs only when assertions are enabled.
			assert (event.validate());

			Partition eventRatio = new Partition();

			Iterator iterator2 = event.responseSections.iterator();
			while (iterator2.hasNext()) {
				ResponseSection section = (ResponseSection) iterator2.next();

				ComparableSet blockSet = section.collectParts();
				if (blockSet.size() > 0) {
					eventRatio.refineBy(new Partition(blockSet));
				}
			}

			ratio.refineBy(eventRatio);
		}

		return ratio;
	}

	private void printEventById(int id) {

		StringBuffer sb = new StringBuffer();

		sb.append("****************** printEventById" + "\n");

		StateRampEvent e = findEventById(id);

		sb.append(e + "\n");

		System.out.println(sb.toString());
	}

	/**
	 * Linear scan in row order; returns the first event with this id, or null if none, which
	 * ensureEvent and findMissingIds test for.
	 */
	final public StateRampEvent findEventById(int id) {

		for (Iterator events2 = events.iterator(); events2.hasNext();) {
			StateRampEvent event = (StateRampEvent) events2.next();
			if (id == event.id) {
				return event;
			}
		}
		return null;
	}

	/**
	 * Returns true so it can sit inside an assert; each event's validate is asserted in turn and a
	 * failure throws AssertionError.
	 */
	final public boolean validateAll() {
		for (Iterator iter = events.iterator(); iter.hasNext();) {
			StateRampEvent e = (StateRampEvent) iter.next();
			assert (e.validate());
		}
		return true;
	}

	public Iterator iterator() {
		return events.iterator();
	}

	public String toString() {

		StringBuffer sb = new StringBuffer();
		for (Iterator iterator = iterator(); iterator.hasNext();) {
			StateRampEvent e = (StateRampEvent) iterator.next();
			sb.append(e);
		}
		return sb.toString();
	}

	public final void updateAll(StateManager gm) {
		for (Iterator iterator = iterator(); iterator.hasNext();) {
			StateRampEvent e = (StateRampEvent) iterator.next();
			e.bindTargets(gm);
		}
	}

	/**
	 * Calls pruneCompleted on each event, then flags the Session modified once, even when the list
	 * is empty.
	 */
	public final void resetAll() {
		for (Iterator iterator = iterator(); iterator.hasNext();) {
			StateRampEvent e = (StateRampEvent) iterator.next();
			e.pruneCompleted();
		}
		markChanged(true);
	}

	/**
	 * Returns, as Integers in input order, the ids in usedEvents that no event has; an id repeated
	 * in the input is reported once per repeat, e.g. {0,5,5} with only id 0 present gives [5, 5].
	 */
	public final List findMissingIds(int usedEvents[]) {
		List missing = new ArrayList();
		for (int i : usedEvents) {
			StateRampEvent foundEvent = findEventById(i);
			if (foundEvent == null) {
				missing.add(i);
			}
		}
		return missing;
	}

	final public void addChangeListener(SessionListener listener) {
		if (eventObservers == null) {
			eventObservers = new ArrayList();
		}
		eventObservers.add(listener);
	}

	/**
	 * Removes every occurrence of listener, not just the first, and returns true if at least one
	 * was removed; with no observer list yet it returns false.
	 */
	final public boolean removeChangeListener(SessionListener listener) {
		boolean unregistered = false;
		if (eventObservers != null) {
			while (eventObservers.remove(listener)) {
				unregistered = true;
			}
			assert (!(eventObservers.contains(listener)));
		}
		return unregistered;
	}

	/**
	 * Builds an event with the smallest non-negative id not yet used, e.g. ids 0, 1 and 3 give 2,
	 * and the label from nextLabel, built from src when one is given. The event is registered in
	 * eventIndex but not added to events, so the caller must insert it to give it a row.
	 */
	final public StateRampEvent createEvent(Session supervisor, StateRampEvent src) {

		
		Set tmp = new TreeSet();

		for (Iterator iterator = events.iterator(); iterator.hasNext();) {
			StateRampEvent event = (StateRampEvent) iterator.next();
			tmp.add(event.id);
		}

		int nextFree = 0;
		
		while (tmp.contains(nextFree)) {
			nextFree++;
		}

		int nextId = nextFree;

		String nextLabel = nextLabel();

		StateRampEvent event;

		if (src == null) {
			event = new StateRampEvent(nextId, nextLabel, supervisor, this);
		} else {
			event = new StateRampEvent(nextId, nextLabel, src, this);
		}

		eventIndex.register(event);

		return event;

	}

	/**
	 * Scans characters upward from code 0 and returns the first letter or digit whose
	 * one-character string is neither a preset name nor any event's key text. Digits come before
	 * ASCII letters, so if no preset or event uses 0 it returns 0, and if 0 to 9 are all used, A
	 * comes next.
	 */
	public String nextLabel() {
		Set used = new TreeSet();
		used.addAll(Environment.presetNames);

		for (Iterator iterator = events.iterator(); iterator.hasNext();) {
			StateRampEvent e = (StateRampEvent) iterator.next();
			used.add(e.keyText);
		}

		char c = 0;
		for (;;) {
			String candidate = Character.toString(c);
			if (!used.contains(candidate)) {
				if ((Character.isLetter(c)||Character.isDigit(c))) {
					return candidate;
				}
			}
			c++;
		}
	}

	private int nextFreeId() {
		Set used = new TreeSet();
		for (Iterator iterator = events.iterator(); iterator.hasNext();) {
			StateRampEvent e = (StateRampEvent) iterator.next();
			used.add(e.id);
		}

		int i = 0;
		for (i = 0;; i++) {
			if (!used.contains(i)) {
				return i;
			}
		}
	}

	private StateRampEvent[] newDefaultEvents() {

		int len = 30;
		StateRampEvent[] events = new StateRampEvent[len];
		for (int i = 0; i < events.length; i++) {
			String comment = "A comment...";
			events[i] = new StateRampEvent(i, "A", comment, eventIndex, this);
		}
		return events;
	}

	public final EventKeyListener getEventIndex() {
		return eventIndex;
	}

	/**
	 * Sorts by ascending id and renumbers so each row matches the new position; it does not mark
	 * the Session modified.
	 */
	final public void sortEvents() {
		Collections.sort(events, new EventIdComparator(this));
		renumber();

	}

	public final Session getSupervisor() {
		return supervisor;
	}

	/**
	 * For each event, binds its targets to manager first and then adds the presses matching tune.
	 */
	final public void updateAllStates(Tune tune, StateManager manager) {

		for (Iterator iterator = iterator(); iterator.hasNext();) {

			StateRampEvent event = (StateRampEvent) iterator.next();

			event.bindTargets(manager);

			event.addMatchingPresses(tune, manager);

		}

	}
	
	/**
	 * For each event, g's block is added to the section already holding it, or else a new section
	 * is built for it. If building fails, the exception is rethrown as a RuntimeException.
	 */
	final public void updateByEvent(Generator g, Tune tune, StateManager m) {
		
		for (Iterator iterator = events.iterator(); iterator.hasNext();) {
			StateRampEvent e = (StateRampEvent) iterator.next();

			e.bindTargets(m);
			
			ComparableSet stateBlock = m.layout.blockOf(g);
			
			// Holds at most the one block, and is non-empty only when no section of e already
			// contains it.
			Collection emptyBlocks = new ArrayList();
				
			ResponseSection section = e.findSection(stateBlock);
			
			if (section == null) {
				emptyBlocks.add(stateBlock);
			} else {
				section.addNewTarget(tune, m, stateBlock);
			}
			
			if (emptyBlocks.size() > 0) {
				try {
					// The new section is added to e before resetValue is called on it; a failure
					// here stops the loop for the remaining events.
					ResponseSection s = new ResponseSection(tune, emptyBlocks,e.context,m);
					assert(s.checkValid());
					
					assert(e.validate());
					e.addSection(s);
					s.resetValue(tune);
					assert(s.checkValid());
					
					assert(e.validate());
					
				} catch (Exception e2) {
					throw new RuntimeException(e2);
				}
			}
			
			assert(e.validate());

			System.out.println("This method might not be done yet");
			
		}

	}
	
	/**
	 * Drops, from every section of every event, each theme target whose theme is this very Tune
	 * object, compared by identity, not equals.
	 */
	final public void removeMatchingStates(Tune tune) {
		for (Iterator iterator = events.iterator(); iterator.hasNext();) {
			StateRampEvent event = (StateRampEvent) iterator.next();

			Iterator responseSectionIterator = event.responseSections.iterator();

			while (responseSectionIterator.hasNext()) {
				ResponseSection rs = (ResponseSection) responseSectionIterator.next();

				// collect first, then remove, to avoid modifying while iterating
				
				List toAcquire = new ArrayList();
				
				Iterator tti = rs.themeTargets.iterator();

				while (tti.hasNext()) {
					ThemeTarget tt = (ThemeTarget) tti.next();

					if (tt.getTheme() == tune) {
						toAcquire.add(tt);
					}
				}
				
				for (Iterator ttiter2 = toAcquire.iterator(); ttiter2.hasNext();) {
					ThemeTarget tt = (ThemeTarget) ttiter2.next();

					rs.themeTargets.remove(tt);
				}
			}
		}

	}

	/**
	 * Appends events read from document to the current list and registers them in eventIndex;
	 * events already present are kept.
	 */
	final public void loadFrom(Node document) {
		this.loadEvents(document, events, supervisor);
	}

	// Don't think this is used at all.
	private void linkStates() {

		SortedNodeSet variables = new TreeNodeSet();

		for (Iterator iterator = events.iterator(); iterator.hasNext();) {
			StateRampEvent controller = (StateRampEvent) iterator.next();
			for (Iterator iterator2 = controller.responseSections.iterator(); iterator2.hasNext();) {
				ResponseSection section = (ResponseSection) iterator2.next();
				for (Iterator iterator3 = section.themeTargets.iterator(); iterator3.hasNext();) {
					ThemeTarget target = (ThemeTarget) iterator3.next();
					for (Iterator iterator4 = target.stateBlocks.iterator(); iterator4.hasNext();) {
						StateBlock block = (StateBlock) iterator4.next();
						variables.addAll(block.getElements());
					}
				}
			}
		}

	}

	/**
	 * Looks up the event by its key text in eventIndex and updates its state; an unknown key does
	 * nothing, and any exception is logged with the event, which is null if the lookup itself
	 * failed.
	 */
	public final void fireByName(String id) {
		
		StateRampEvent event = null;

		
		EventKeyListener index = eventIndex;
		try {
			event = (StateRampEvent) index.eventsByKey.get(id);
			if (event == null) {
				return;
			} else {
				event.updateState();
			}

		} catch (Exception e) {
			DebugUtil.log("Excep: " + e + " when processing " + event  );
		}
	}

	private StateRampEvent findEventByName(String id) {
		
		for (Iterator iterator = iterator(); iterator.hasNext();) {

			StateRampEvent event = (StateRampEvent) iterator.next();
			
			if (id.equals(event.keyText)) {
				return event;
			}

		}

		return null;
	}
	
	/**
	 * Creates an unlisted event via createEvent and sets each theme target's value to 1 when its
	 * theme is t, by identity, and 0 otherwise.
	 */
	final public StateRampEvent buildWithState(Tune t) {

		StateRampEvent re = createEvent(supervisor, null);

		for (Iterator iterator = re.responseSections.iterator(); iterator.hasNext();) {
			ResponseSection section = (ResponseSection) iterator.next();
			for (Iterator iterator2 = section.themeTargets.iterator(); iterator2.hasNext();) {
				ThemeTarget target = (ThemeTarget) iterator2.next();
				target.value = t == target.getTheme() ? 1 : 0;
			}
		}

		return re;

	}

	/**
	 * Returns the event at row; the assert checks that renumber has kept the row fields in step
	 * with list positions.
	 */
	final public StateRampEvent getEventAt(int row) {
		StateRampEvent event = events.get(row);
		assert (event.row == row);
		return event;
	}
}
