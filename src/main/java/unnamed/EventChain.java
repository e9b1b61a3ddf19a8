/*
 * Runs a chain of state events on a background thread: each pass picks an entry, fires its event,
 * then sleeps for that entry's duration before picking again. Entries are taken in list order or
 * at random, and durations are fixed or randomized inside a spread around each entry's duration.
 * In list order, a pass through all entries ends the run unless cycling is on. The Node
 * constructor reads the attributes and entry list that writeXml writes. The caller's thread and
 * the worker share the running flag and the thread, which start, stop, removeEventEntries and
 * refresh coordinate, while several setters report changes through the host's listeners.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EventChain implements Runnable {
    /**
     * Lowest duration in milliseconds given to entries that refresh adds; for example, an event
     * whose latest time is 500 gets 2000.
     */
    final private static long DEFAULT_DURATION = 2000;
    final private static String TAG_NAME = "jumbler";
    final private static String ATTR_NAME = "name";
    final private static String ATTR_ID = "id";
    final private static String ATTR_DURATION_SPREAD = "duration-spread";
    final private static String ATTR_RANDOM_DURATION = "random-duration";
    final private static String ATTR_RANDOM_ORDER = "random-order";
    final private static String ATTR_CYCLE = "cycle";
    final private static String TAG_ENTRY_LIST = "entry-list";
    final private static String ATTR_ALWAYS_NEW = "always-new";

    public int id;
    public String name = "name";
    /**
     * Width in milliseconds of the window a randomized duration is drawn from; the XML value
     * replaces this default when it parses.
     */
    public long durationSpread = 3000;
    public boolean randomDuration;
    public boolean randomOrder;
    /**
     * The worker loop checks this after each sleep; stop, the toggle in start, the end of a
     * non-cycling pass and an interrupted sleep each clear it.
     */
    public boolean running;
    private Thread thread;
    /**
     * Position of the next entry for list order, reset to 0 by every start.
     */
    private int nextIndex;
    public boolean cycle;
    JumblerManager host;
    public List entries = new ArrayList();
    /**
     * The entry pickRandomEntry returned last, kept so that with alwaysNew the next random pick
     * can skip it.
     */
    ChainEntry lastPicked;
    public boolean alwaysNew = true;

    private StateEventManager getEventSource() {
        return host.getHost();
    }

    private JumblerManager getHost() {
        return host;
    }

    private void printEntries() {
        System.out.println("EventChain " + this.name + ": ");
        for (java.util.Iterator i = entries.iterator(); i.hasNext(); ) {
            ChainEntry entry = (ChainEntry) i.next();
            System.out.println(entry.event.comment + ", ");
        }
    }

    private EventChain(JumblerManager jumblerPanel) {
        this.host = jumblerPanel;
    }

    public EventChain(int id, String name, JumblerManager host) {
        this(host);
        this.id = id;
        this.name = name;
    }


    public EventChain(Node node, StateEventManager eventManager, JumblerManager host) {
        this(host);

        this.name = XmlUtil.getAttribute(node, ATTR_NAME);
        // Integer.parseInt throws NumberFormatException when the id attribute is not a number, so
        // the id is required.
        this.id = Integer.parseInt(XmlUtil.getAttribute(node, ATTR_ID));

        String randomDuration = XmlUtil.getAttribute(node, ATTR_RANDOM_DURATION);
        // Only the exact string "true" turns a flag on; any other value leaves it false.
        this.randomDuration = "true".equals(randomDuration);

        String randomOrder = XmlUtil.getAttribute(node, ATTR_RANDOM_ORDER);
        this.randomOrder = "true".equals(randomOrder);
        String cycle = XmlUtil.getAttribute(node, ATTR_CYCLE);
        this.cycle = "true".equals(cycle);
        // Both values share one try, so a spread that fails to parse skips reading always-new as
        // well, and both fields keep their defaults.
        try {
            String durationSpread = XmlUtil.getAttribute(node, ATTR_DURATION_SPREAD);
            this.durationSpread = Long.parseLong(durationSpread);
            String alwaysNew = XmlUtil.getAttribute(node, ATTR_ALWAYS_NEW);
            this.alwaysNew = Boolean.parseBoolean(alwaysNew);
        } catch (Exception e) {
        }
        Node entryListNode = XmlUtil.getChild(node, TAG_ENTRY_LIST);
        if (entryListNode != null) {
            List entryNodes = XmlUtil.getChildren(entryListNode, "entry");
            for (java.util.Iterator i = entryNodes.iterator(); i.hasNext(); ) {
                Node entryNode = (Node) i.next();
                // An entry that throws while being built is skipped, so the chain can hold fewer
                // entries than the XML lists.
                try {
                    ChainEntry chainEntry = new ChainEntry(entryNode, eventManager, this);
                    entries.add(chainEntry);
                } catch (Exception e) {
                }
            }
        } else {
            System.out.println("no entry list node");
        }
    }


    public final int getId()
    {
        return id;
    }


    public final void stop()
    {
        // Clearing the flag ends the loop, the interrupt wakes a sleeping worker, and join waits
        // until it returns, including its final host refresh.
        if (thread != null && thread.isAlive() == true) {
            synchronized (thread) {
                running = false;
                try {
                    thread.interrupt();
                    thread.join();
                } catch (InterruptedException e) {
                }

            }
        }
    }

    public final boolean isRunning()
    {
        return running;
    }

    // Toggles: a running chain is only flagged to stop, otherwise a fresh thread is started.
    public final void start()
    {
        if (running) {
            running = false;
            return;
        }
        // A worker may still be alive after its flag was cleared, for example while it sleeps;
        // interrupting and joining it keeps one worker per chain.
        if (thread != null && thread.isAlive() == true) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e1) {
            }
        }

        thread = new Thread(this);
        running = true;
        nextIndex = 0;
        thread.start();
    }

    public final String getShortName(int width)
    {
        // For example, name "Sunrise" with width 3 gives "Sun", and a width past the length gives
        // the whole name.
        return name.substring(0, Math.min(name.length(), width));
    }

    public final String getName()
    {
        return name;
    }


    public final int size()
    {
        return entries.size();
    }

    public final ChainEntry getEntry(int n)
    {
        return (ChainEntry) entries.get(n);
    }

    public final void addEntry(ChainEntry e)
    {
        entries.add(e);
    }

    public final void removeEntry(int n)
    {
        entries.remove(n);
    }


    public void run()
    {
        // The list must be non-empty before start: both pickers call entries.get, which throws on
        // an empty list.
        assert (size() > 0);
        while (running) {
            ChainEntry chainEntry;
            if (randomOrder) {
                chainEntry = pickRandomEntry();
            } else {
                chainEntry = pickNextEntry();
            }
            // The event fires before the sleep, so the duration is how long its state holds before
            // the next entry fires.
            chainEntry.event.updateState();
            long duration = chainEntry.duration;
            try {
                if (randomDuration) {
                    duration = computeRandomDelay(chainEntry.duration, durationSpread);
                }
                // An interrupt from stop or start lands in the catch below and ends the loop.
                Thread.sleep(duration);
            } catch (Exception exception) {
                running = false;
            }
        }
        host.refreshIfCurrent(this);
    }




    /**
     * For example, base 5000 with spread 3000 gives delaybase 3500 and a result in [3500, 6500);
     * base 1000 gives delaybase max(0, -500) = 0 and a result in [0, 3000), no longer centered on
     * the base.
     */
    private long computeRandomDelay(long basedelay, long delay)
    {
        long delaybase = Math.max(0, (basedelay - delay / 2));
        assert (delaybase >= 0);
        double d = Math.random();
        long duration = (long) (delaybase + delay * d);
        assert (0 <= duration && duration <= delaybase + delay)
                : "Strange random duration=" + duration + " random="+d + " base=" + delaybase + " spread=" + delay + " for eventChain id=" + id;
        return duration;
    }


    public final long getDurationSpread()
    {
        return durationSpread;
    }

    private ChainEntry pickRandomEntry()
    {
        int top = entries.size();
        ChainEntry picked;
        synchronized (entries) {
            // the last picked entry is taken out temporarily so it is not picked twice in a row
            boolean pullback = alwaysNew && lastPicked != null && entries.size() > 1;
            boolean removed = false;
            int index = 0;
            if (pullback) {
                int found = entries.indexOf(lastPicked);
                if (0 <= found && found < entries.size()) {
                    index = found;
                    entries.remove(index);
                    removed = true;
                }
            }
            // With four entries and the last pick removed, n ranges over 0 to 2 among the
            // remaining three; reinserting at the saved index restores the original order.
            int n = (int) Math.floor(Math.random() * entries.size());
            picked = (ChainEntry) entries.get(n);
            if (removed) {
                entries.add(index, lastPicked);
            }
            lastPicked = picked;
        }
        int end = entries.size();
        // The list must end at the size it started with, since the removal is only temporary.
        assert (top == end) : "top:" + top + ", end:" + end;
        return picked;
    }



    private ChainEntry pickNextEntry()
    {
        ChainEntry next = (ChainEntry) entries.get(nextIndex);
        ++nextIndex;
        // For example, with 3 entries, returning index 2 wraps nextIndex to 0; without cycle the
        // flag drops, yet the last entry still fires and sleeps before the loop ends.
        if (nextIndex == entries.size()) {
            nextIndex = 0;
            running = cycle;
        }
        return next;
    }


    public final void setName(String string)
    {
        name = string;
        notifyChanged(true);
    }


    public final void writeXml(Document doc, Element parent)
    {
        // Emits the element and attribute names that the Node constructor reads back.
        Element configNode = doc.createElement(TAG_NAME);
        parent.appendChild(configNode);
        configNode.setAttribute(ATTR_NAME, name);
        configNode.setAttribute(ATTR_ID, Integer.toString(id));
        configNode.setAttribute(ATTR_RANDOM_DURATION, Boolean.toString(randomDuration));
        configNode.setAttribute(ATTR_RANDOM_ORDER, Boolean.toString(randomOrder));

        configNode.setAttribute(ATTR_DURATION_SPREAD, Long.toString(durationSpread));
        configNode.setAttribute(ATTR_CYCLE, Boolean.toString(cycle));
        configNode.setAttribute(ATTR_ALWAYS_NEW, Boolean.toString(alwaysNew));
        Element eventListNode = doc.createElement(TAG_ENTRY_LIST);
        configNode.appendChild(eventListNode);

        List entries = this.entries;

        for (java.util.Iterator i = entries.iterator(); i.hasNext(); ) {
            ChainEntry chainEntry = (ChainEntry) i.next();
            Element eventConfigNode = doc.createElement("entry");
            eventListNode.appendChild(eventConfigNode);
            // Each entry is saved only as its event's id and its duration.
            eventConfigNode.setAttribute("event-id", Integer.toString(chainEntry.event.id));
            eventConfigNode.setAttribute("duration", Long.toString(chainEntry.duration));
        }
    }


    public final void notifyChanged(boolean hasNewData)
    {
        host.notifyListeners();
    }


    public final void removeEventEntries(StateRampEvent event)
    {
        List entriesToBeRemoved = new ArrayList();
        // Entries match by event identity, and every entry for that event is collected.
        for (java.util.Iterator i = entries.iterator(); i.hasNext(); ) {
            ChainEntry entry = (ChainEntry) i.next();
            if (entry.event == event) {
                entriesToBeRemoved.add(entry);
            }
        }
        // While running, stop() interrupts and joins the thread before the list changes, and
        // start() then starts a new one from the first entry.
        boolean started = false;
        // The restart happens only when something is actually removed from a running chain.
        if (running && entriesToBeRemoved.size() > 0) {
            started = true;
            stop();
        }
        entries.removeAll(entriesToBeRemoved);
        if (started) {
            start();
        }
    }


    public final void setDurationSpread(long spread)
    {
        durationSpread = spread;
        notifyChanged(true);
    }


    public final void setRandomDuration(boolean state)
    {
        randomDuration = state;
        notifyChanged(true);
    }


    public final void setRandomOrder(boolean state)
    {
        randomOrder = state;
        notifyChanged(true);
    }

    public final boolean isRandomDuration()
    {
        return randomDuration;
    }


    public final boolean isRandomOrder()
    {
        return randomOrder;
    }


    /**
     * Stopping first keeps the worker from reading a list that is being emptied.
     */
    public final void clear()
    {
        stop();
        entries.clear();
        lastPicked = null;
    }


    public final void refresh()
    {
        List toBeAdded = new ArrayList();
        // The host's event source is cast to Iterable, and each event it yields without an entry
        // here gets a new entry.
        for (java.util.Iterator i = ((Iterable) host.getHost()).iterator(); i.hasNext(); ) {
            StateRampEvent event = (StateRampEvent) i.next();
            if (!containsEvent(event)) {
                toBeAdded.add(event);
            }
        }
        // While running, the first start() only clears the flag; the second interrupts and joins
        // that thread, and the new thread begins again at the first entry.
        boolean restart = false;
        if (toBeAdded.size() > 0 && running) {
            restart = true;
            start();
        }
        for (java.util.Iterator i = toBeAdded.iterator(); i.hasNext(); ) {
            StateRampEvent event = (StateRampEvent) i.next();
            ChainEntry chainEntry = new ChainEntry(this, event);
            // A new entry runs for the event's latest time but never less than DEFAULT_DURATION.
            long duration = event.getLatestTime();
            duration = Math.max(duration, DEFAULT_DURATION);
            chainEntry.setDuration(duration);
            entries.add(chainEntry);
        }
        if (restart) {
            start();
        }
    }


    boolean containsEvent(StateRampEvent event)
    {
        for (Iterator i = entries.iterator(); i.hasNext(); ) {
            ChainEntry entry = (ChainEntry) i.next();
            // Identity comparison, matching removeEventEntries.
            if (event == entry.event) {
                return true;
            }
        }
        return false;
    }

    public static int defaultValue() {
        return 0;
    }

    public final boolean isCycle()
    {
        return cycle;
    }

    public final void setCycle(boolean state)
    {
        // Unlike setName and the duration and order setters, this does not notify listeners; a
        // running worker sees the new value when it next reaches the end of a pass.
        cycle = state;
    }



    public final boolean isAlwaysNew()
    {
        return alwaysNew;
    }


    public final void setAlwaysNew(boolean state)
    {
        // Also not announced to listeners; the next random pick reads the new value.
        alwaysNew = state;
    }


    final public boolean hasEntries()
    {
        if (size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Prints counts for 1000 draws spread over 10 buckets, each expected near 100, using the same
     * floor-of-random indexing as pickRandomEntry.
     */
    private static void checkRandomDistribution()
    {
        int[] a = new int[10];
        int times = 0;
        while (times++ < 1000) {
            int n = (int) Math.floor(Math.random() * a.length);
            a[n]++;
        }
        for (int i = 0; i < a.length; i++) {
            int n = a[i];
            System.out.print(", " + n);
        }
        System.out.println("             done");
    }
}
