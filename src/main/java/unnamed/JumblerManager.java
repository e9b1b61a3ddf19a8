/*
 * Keeps a session's event chains, tracks the current one, and stops or starts chains so playback
 * carries over as chains are added, selected or removed. Changes mark the host session modified,
 * and registered panels are refreshed through notifyListeners. writeXml and readXml save and
 * restore the chains, their settings, entries and the current chain id. Static helpers load a GM
 * instrument line file and check it with JUnit assertions.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Assert;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class JumblerManager {
	/**
	 * Holds EventChain objects; its indexes are the ones used by getJumbler, selectJumbler and
	 * removeJumbler.
	 */
	public List jumblers;
	/**
	 * The chosen chain, or null when none is chosen; being current does not mean it is running.
	 */
	public EventChain currentJumbler;
	public Session host;
	/**
	 * ManagedPanel objects refreshed by notifyListeners.
	 */
	public List listeners;
	
	private static final String JUMBLER_MANAGER_TAG = "jumbler-manager";
	private static final String JUMBLER_LIST_TAG = "jumbler-list";
	private static final String CURRENT_JUMBLER_ATTR = "current-jumbler";

	
	private static LineFileReader instruments;
	private static String instrumentsFile;

	public JumblerManager() {
	}

	private static void loadGmInstruments() throws IOException {
		instrumentsFile = "GM-instruments.txt";
		instruments = new LineFileReader(instrumentsFile);
	}

	private static void beforeTests() {
		
	}

	private static void afterTests() {
		
	}

	private static void tearDown() {
		
	}

	/**
	 * Reopens the last loaded file name; an IOException ends in a JUnit failure instead of being
	 * thrown.
	 */
	private static void reloadInstruments() {
		try {
			instruments = new LineFileReader(instrumentsFile);
		} catch (IOException ex) {
			Assert.fail("Should not happen");
		}
	}

	private static void loadWithNullName() throws IOException {
		instruments = new LineFileReader(null);
	}

	private static void loadWithEmptyName() throws IOException {
		instruments = new LineFileReader("");
	}

	private static void assertInstrumentsLoaded() {
		Assert.assertTrue(instruments.getLine(0) != null);
	}

	private static void logInstrumentCount() {
		System.out.println("size: " + instruments.lines.size());
		Assert.assertTrue(instruments.lines.size() > 0);
	}

	/**
	 * Only this constructor creates the two lists and sets the host; the no-argument one leaves
	 * them null.
	 */
	public JumblerManager(Session host) {
        super();
        jumblers = new ArrayList();
        listeners = new ArrayList();
        this.host = host;
    }
    public int getJumblerCount() {
        return jumblers.size();
    }
    /**
     * Stops the current chain, creates one with the lowest free id and first free name, makes it
     * current and returns its index, which is the last. Listeners are not notified here.
     */
    public int addJumbler() {
        if (currentJumbler != null) {
            currentJumbler.stop();
        }
        currentJumbler = new EventChain(nextId(), newJumblerName(), this);
        jumblers.add(currentJumbler);
        host.setModified(true);
        return jumblers.size() - 1;
    }
    /**
     * Returns the lowest free "EventChain n" with n from 1: with "EventChain 1" and "EventChain 2"
     * taken, the loop checks names 1, 1, 2 and 3, then returns "EventChain 3".
     */
    public String newJumblerName() {
        String prefix = "EventChain ";
        String name = prefix + 1;
        int i = 1;
        while (findJumblerByName(name) != null) {
            name = prefix + (i++);
        }
        return name;
    }
    public EventChain findJumblerByName(String name) {
        for (Iterator i = jumblers.iterator(); i.hasNext();) {
            EventChain next = (EventChain) i.next();
            if (next.name.equals(name)) {
                return next;
            }
        }
        return null;
    }
    /**
     * Lowest non-negative id not yet in use: with ids 0, 1 and 3 taken it returns 2.
     */
    public int nextId() {
        int i = 0;
        while (findById(i) != null) {
            i++;
        }
        return i;
    }
    public EventChain getJumbler(int index) {
        return (EventChain) jumblers.get(index);
    }
    public EventChain getCurrentJumbler() {
        return currentJumbler;
    }
    /**
     * Keeps the playing state across the switch: a running old chain is stopped, and the new one
     * is started only when it has entries. Marks the session modified and refreshes listeners.
     */
    public void selectJumbler(int index) {
        final boolean isRunning = currentJumbler != null && currentJumbler.running;
        if (isRunning) {
            currentJumbler.stop();
        }
        currentJumbler = (EventChain) jumblers.get(index);
        if (isRunning && currentJumbler != null && currentJumbler.size() > 0) {
            currentJumbler.start();
        }
        setDirty(true);
        notifyListeners();
    }
    public void setDirty(boolean dirty) {
        host.setModified(dirty);
    }
    public int getCurrentIndex() {
        if (currentJumbler != null) {
            return jumblers.indexOf(currentJumbler);
        }
        return -1;
    }
    /**
     * If the removed chain was current, the chain now at the same index becomes current, or the
     * last one: removing index 2 of 3 leaves 2 and picks min(2, 1) = 1. Playback carries over only
     * to a chain with entries; an emptied list leaves no current chain.
     */
    public EventChain removeJumbler(int index) {
        EventChain removed = (EventChain) jumblers.get(index);
        jumblers.remove(index);
        if (removed == currentJumbler) {
            final boolean wasRunning = removed.running;
            if (wasRunning) {
                removed.stop();
            }
            final int listSize = jumblers.size();
            if (listSize > 0) {
                currentJumbler = (EventChain) jumblers.get(Math.min(index, listSize - 1));
                if (wasRunning && currentJumbler.size() > 0) {
                    currentJumbler.start();
                }
            } else {
                currentJumbler = null;
            }
        }
        setDirty(true);
        return removed;
    }
    public boolean isCurrentEnabled() {
        return currentJumbler != null ? currentJumbler.running : false;
    }
    public void playCurrent() {
        currentJumbler.start();
    }
    /**
     * Writes a jumbler-manager element with the current chain's id when there is one, and a
     * jumbler-list with one jumbler element per chain carrying its settings plus an entry-list of
     * event ids and durations.
     */
    public void writeXml(Document doc, Element root) {
        Element manager = doc.createElement(JUMBLER_MANAGER_TAG);
        root.appendChild(manager);
        if (currentJumbler != null) {
            manager.setAttribute(CURRENT_JUMBLER_ATTR, Integer.toString(currentJumbler.id));
        }
        Element jumblerList = doc.createElement(JUMBLER_LIST_TAG);
        manager.appendChild(jumblerList);
        for (Iterator i = jumblers.iterator(); i.hasNext();) {
            EventChain jumbler = (EventChain) i.next();
            Element xmlJumbler = doc.createElement("jumbler");
            jumblerList.appendChild(xmlJumbler);
            xmlJumbler.setAttribute("name", jumbler.name);
            xmlJumbler.setAttribute("id", Integer.toString(jumbler.id));
            xmlJumbler.setAttribute("random-duration", Boolean.toString(jumbler.randomDuration));
            xmlJumbler.setAttribute("random-order", Boolean.toString(jumbler.randomOrder));
            xmlJumbler.setAttribute("duration-spread", Long.toString(jumbler.durationSpread));
            xmlJumbler.setAttribute("cycle", Boolean.toString(jumbler.cycle));
            xmlJumbler.setAttribute("always-new",  Boolean.toString(jumbler.alwaysNew));
            Element entryList = doc.createElement("entry-list");
            xmlJumbler.appendChild(entryList);
            for (Iterator it = jumbler.entries.iterator(); it.hasNext();) {
                ChainEntry entry = (ChainEntry) it.next();
                Element xmlEntry = doc.createElement("entry");
                entryList.appendChild(xmlEntry);
                xmlEntry.setAttribute("event-id", Integer.toString(entry.event.id));
                xmlEntry.setAttribute("duration", Long.toString(entry.duration));
            }
        }
    }

    /**
     * Appends chains from jumbler-manager/jumbler-list to the existing list without clearing it; a
     * node whose EventChain constructor throws is skipped. The current id is then resolved by
     * findById, so setCurrent gets null if no chain has it. Nothing happens without a
     * jumbler-manager element.
     */
    public void readXml(Node mainNode, StateEventManager sourceEvents) {
        Node managerNode = XmlUtil.getChild(mainNode, JUMBLER_MANAGER_TAG);
        if (managerNode != null) {
            Node listNode = XmlUtil.getChild(managerNode, JUMBLER_LIST_TAG);
            List jumblerNodes = XmlUtil.getChildren(listNode, "jumbler");
            for (Iterator i = jumblerNodes.iterator(); i.hasNext();) {
                Node next = (Node) i.next();
                try {
                    EventChain jumbler = new EventChain(next, sourceEvents, this);
                    jumblers.add(jumbler);
                } catch (Exception ex) {
                }
            }
            String currentJumblerId = XmlUtil.getAttribute(managerNode, CURRENT_JUMBLER_ATTR);
            if (currentJumblerId != null) {
                setCurrent( findById(Integer.parseInt(currentJumblerId)));
            }
        }
    }

    /**
     * Sets the current chain without stopping, starting or notifying anything.
     */
    public void setCurrent(EventChain jumbler) {
        this.currentJumbler = jumbler;
    }

    public EventChain findById(int id) {
        for (Iterator i = jumblers.iterator(); i.hasNext(); ) {
            EventChain next = (EventChain) i.next();
            if (next.id == id) {
                return next;
            }
        }
        return null;
    }

    public void stopCurrentJumbler() {
        if (currentJumbler != null) {
            currentJumbler.stop();
        }
    }

    /**
     * For each chain, collects the entries that refer to this exact event object and removes them
     * after the scan, so the iterator is not disturbed. A running chain that loses entries is
     * stopped before removal and started again afterwards.
     */
    public void removeEventEntries(StateRampEvent event) {
        for (Iterator i = jumblers.iterator(); i.hasNext();) {
            EventChain jumbler = (EventChain) i.next();
            List toBeRemoved = new ArrayList();
            for (Iterator j = jumbler.entries.iterator(); j.hasNext();) {
                ChainEntry entry = (ChainEntry) j.next();
                if (entry.event == event) {
                    toBeRemoved.add(entry);
                }
            }
            final boolean wasRunning = jumbler.running && toBeRemoved.size() > 0; 
            if (wasRunning) {
                jumbler.stop();
            }
            jumbler.entries.removeAll( toBeRemoved);
            if (wasRunning) {
                jumbler.start();
            }
        }
        // the chain panels show the entries that are left (Run is disabled on an empty chain)
        notifyListeners();
    }

    public StateEventManager getHost() {
        return host.stateEvents;
    }

    /**
     * Refreshes listeners only when the given chain is the current one, compared by reference.
     */
    public void refreshIfCurrent(EventChain chain) {
        if (chain == currentJumbler) {
            notifyListeners();
        }       
    }

    public void notifyListeners() {
        for (Iterator i = listeners.iterator(); i.hasNext();) {
            ManagedPanel listener = (ManagedPanel) i.next();
            listener.refresh();
        }
    }

    public void addListener(ManagedPanel listener) {
        listeners.add(listener);
    }

    public boolean removeListener(ManagedPanel listener) {
        return listeners.remove(listener);
    }

    /**
     * Starts the chain with this id unless it is already running; an unknown id throws
     * NoSuchEventException from getJumblerById.
     */
    public void playById(int id) throws NoSuchEventException {
        EventChain jumbler = getJumblerById(id);
        if (!jumbler.running) {
            jumbler.start();
        }
    }

    /**
     * Unlike findById, which returns null, this throws NoSuchEventException when no chain has the
     * id.
     */
    public EventChain getJumblerById(int id) throws NoSuchEventException {
        for (Iterator i = jumblers.iterator(); i.hasNext(); ) {
            EventChain jumbler = (EventChain) i.next();
            if (id == jumbler.id) {
                return jumbler;
            }
        }
        throw new NoSuchEventException(id);
    }
}
