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
 * Holds a timed set of ThemeTargets that can be ramped toward their
 * target values.
 * 
 * @see ThemeTarget
 */
public class ResponseSection implements XmlSerializable, Iterable<ThemeTarget>,
        Runnable {

  /**
   * Every ResponseSections has an associated time duration.
   */
  public long duration;

  /**
   * The ThemeTargets of the response.
   */
  public Collection<ThemeTarget> themeTargets = new ArrayList();
  final private static String responseSectionTag = "response-section";
  final private static String partListTag = "part-list";
  final private static String partTag = "part";
  final private static String durationTag = "duration";
  final private static String themeTargetListTag = "theme-target-list";
  private volatile boolean running;
  private static int sleepMillis = 20;
  private Thread thread;
  private StateEventManager controller;

  /**
   * Constructs a new, empty response.
   * 
   * @param controller
   */
  private ResponseSection(StateEventManager controller) {
    this.controller = controller;
  }

  /**
   * Constructor reads info from xml node.
   * 
   * @param node
   * @param session
   * @param eventManager
   */
  public ResponseSection(Node node, Session session, StateEventManager eventManager) {
    this(eventManager);
    // The duration element is required because getTextContent is called on it directly. Text that
    // does not parse as a long gives a duration of 0 instead of failing the load.
    String string = XmlUtil.getChild(node, durationTag).getTextContent();
    try {
      this.duration = Long.parseLong(string);
    }
    catch (Exception exception) {
      System.out.println(
              "Cought exception when parsing response duration");
      this.duration = 0;
    }
    //
    // Parts that make up channel names.
    //
    Node partListNode = XmlUtil.getChild(node, partListTag);
    Collection partCollection = XmlUtil.getChildren(partListNode, partTag);
    Iterator iterator = partCollection.iterator();
    Set parts = new TreeSet();
    while (iterator.hasNext()) {
      Node partNode = (Node) iterator.next();
      String partName = partNode.getTextContent();
      Zendador stage = session.producer;
      Generator generator = stage.producer.getGenerator(partName);
      // Part names with no matching generator are skipped, so the part set may be smaller than the
      // list in the XML.
      if (generator != null) {
        assert generator != null : "no generator for " + partName;
        parts.add(generator);
      }
    }
    //
    // Go through individual channels
    //
    Node channelListNode = XmlUtil.getChild(node, themeTargetListTag);
    List channelList = XmlUtil.getChildren(channelListNode, "theme-target");
    // for each theme-target
    iterator = channelList.iterator();
    while (iterator.hasNext()) {
      Node targetNode = (Node) iterator.next();
      // A target whose node raises EventException or PitchSetException is dropped silently and the
      // rest still load.
      try {
        ThemeTarget themeTarget = new ThemeTarget(targetNode, session, parts);
        // Added directly rather than through addTarget, so targets loaded from XML are not
        // filtered for shared parts.
        themeTargets.add(themeTarget);
      }
      catch (EventException exception) {
      }
      catch (PitchSetException exception) {
      }

    }
    // Runs only when assertions are enabled.
    assert checkValid();
  }

  /**
   * Constructor builds a target for each channel in the list.
   *
   * @param partSet
   * @param themeTargetList The channels to build targets for.
   * @param stateManager
   * @param controller
   */
  public ResponseSection(ComparableSet partSet, List themeTargetList,
          StateManager stateManager, StateEventManager controller) {
    // Any exception from building a target is printed and that channel is skipped. Targets that
    // addTarget rejects are also lost.
    this(controller);
    Iterator iterator = themeTargetList.iterator();
    while (iterator.hasNext()) {
      Tune channelName = (Tune) iterator.next();
      try {
        ThemeTarget themeTarget = new ThemeTarget(channelName, partSet,
                stateManager);
        addTarget(themeTarget);
      }
      catch (Exception exception) {
        System.out.println(exception);
      }
    }
  }

  /**
   * Constructor initializes the response with parameters from another
   * response.
   * 
   * @param response
   * @param controller
   */
  public ResponseSection(ResponseSection response, StateEventManager controller) {
    this(controller);
    // setDuration marks the controller changed, so the controller must not be null here.
    setDuration(response.duration);
    // for all targets in response
    Iterator iterator = response.iterator();
    while (iterator.hasNext()) {
      ThemeTarget originalTarget = (ThemeTarget) iterator.next();
      // Each target is copied and then synced, so ramping this response does not move the
      // original's targets.
      ThemeTarget themeTarget = new ThemeTarget(originalTarget);
      themeTarget.syncValue();
      addTarget(themeTarget);
    }
  }

  /**
   * Constructor builds the response from the channels of a section of
   * responses.
   *
   * @param partNameList a set of all the parts
   * @param duration the length of time to the next response
   * @param sectionList the responses whose channels are collected.
   * @param stateManager
   * @param controller
   */
  public ResponseSection(SortedNodeSet partNameList, long duration,
          StateRampEvent sectionList, StateManager stateManager,
          StateEventManager controller) {
    this(controller);
    this.duration = duration;
    Iterator iterator;
    Set channelSet;
    Iterator channelSubsetIterator;
    //
    // Collect the channels of every response in the section
    //
    channelSet = new TreeSet();
    iterator = sectionList.iterator();
    while (iterator.hasNext()) {
      ResponseSection response = (ResponseSection) iterator.next();
      response.collectPartsInto(channelSet);
    }
    channelSubsetIterator = channelSet.iterator();
    while (channelSubsetIterator.hasNext()) {
      Tune channelName = (Tune) channelSubsetIterator.next();
      //
      // create a new theme target, but only valid part lists
      //
      try {
        ThemeTarget themeTarget = new ThemeTarget(channelName,
                partNameList, sectionList, stateManager);
        addTarget(themeTarget);
      }
      catch (Exception exception) {
      }
    }
  }

  /**
   * Constructor creates a response from a list of theme targets.
   *
   * @param blockList a list of theme targets
   * @param controller
   */
  public ResponseSection(Collection blockList, StateEventManager controller) {
    this(controller);
    // for each theme target
    Iterator iterator = blockList.iterator();
    while (iterator.hasNext()) {
      ThemeTarget themeTarget = (ThemeTarget) iterator.next();
      // Goes through addTarget, so a later target with the same theme that shares a part with an
      // earlier one is discarded.
      addTarget(themeTarget);
    }
    assert checkValid();
  }

  /**
   * Constructor builds a single target from the union of the given
   * part sets.
   * 
   * @param channelName The channel of the target.
   * @param partSet The part sets to merge.
   * @param controller
   * @param stateManager
   */
  public ResponseSection(Tune channelName, Collection partSet,
          StateEventManager controller, StateManager stateManager) {
    this(controller);
    //
    // merge all part sets into one target
    //
    ComparableSet partNameList = new ComparableSet();
    Iterator iterator = partSet.iterator();
    while (iterator.hasNext()) {
      ComparableSet parts = (ComparableSet) iterator.next();
      partNameList.addAll(parts);
    }
    System.out.println("new response-section strange line below.......");
    // Unlike the other constructors, an exception here is not caught and escapes to the caller.
    ThemeTarget themeTarget = new ThemeTarget(channelName, partNameList,
            stateManager);
    addTarget(themeTarget);
  }

  /**
   * Text describes the response.
   * 
   * @return The string
   */
  public String toString() {
    StringBuilder result = new StringBuilder();
    result.append("duration: ");
    result.append(duration);
    result.append(" ms, Parts: (");
    // Every part label is followed by ", ", including the last one.
    result.append(describeParts());
    result.append(")\n");
    result.append(describeTargets());
    return result.toString();
  }

  /**
   * Text of all the parts.
   * 
   * @return The string.
   */
  private String describeParts() {
    StringBuffer result = new StringBuffer();
    Iterator iterator;
    iterator = collectParts().iterator();
    while (iterator.hasNext()) {
      Generator part = (Generator) iterator.next();
      result.append(part.getLabel());
      result.append(", ");
    }
    return result.toString();
  }

  /**
   * Text describing each theme target.
   * Prefix with 7 spaces.
   * 
   * @return The string.
   */
  private String describeTargets() {
    String prefix = "       ";
    StringBuffer result = new StringBuffer();
    // List off the themeTargets
    result.append(prefix);
    result.append(themeTargets.size());
    result.append(" themeTargets:");
    Iterator iterator = themeTargets.iterator();
    while (iterator.hasNext()) {
      ThemeTarget themeTarget = (ThemeTarget) iterator.next();
      result.append("\n");
      result.append(prefix);
      result.append(themeTarget);
    }
    return result.toString();
  }

  /**
   * Store the total length of time in ms the response occupies.
   * 
   * @param duration Time spanned by the response.
   */
  final public void setDuration(long duration) {
    this.duration = duration;
    StateEventManager deckWindow = getController();
    // Every explicit duration change marks the controller changed.
    deckWindow.markChanged(true);
  }

  /**
   * 
   * @return The event manager.
   */
  private StateEventManager getController() {
    return controller;
  }

  /** 
   * Starts a ramp by creating a thread, after stopping any previous thread.
   */
  final public void start() {
    //
    // Halt any previous thread
    //
    running = false;
    // Clearing running first lets an older ramp thread's loop exit; without it join() would wait
    // for the whole previous ramp. An interrupted join is retried while that thread is still
    // alive.
    while (thread != null && thread.isAlive()) {
      try {
        thread.join();
      }
      catch (InterruptedException interruptedException) {
      }
    }
    //
    // initialize
    //
    running = true;
    thread = new Thread(this);
    thread.start();
  }

  /**
   * Run in response to the start message.
   */
  public void run() {
    // sleepMillis is static and read once per run, so changing it affects every response's later
    // ramps. It must be positive because duration is divided by it.
    long timeStep = sleepMillis;
    // Whole number of ticks, by integer division. With duration 1000 and sleepMillis 20 this gives
    // 50 steps; with 30 it gives 1. A duration under one tick gives 0, so the loop is skipped and
    // the values are propagated at once.
    long steps = duration / timeStep;
    //
    // Calculate amount to ramp. 
    //
    Iterator targetIterator = themeTargets.iterator();
    while (targetIterator.hasNext()) {
      ThemeTarget themeTarget = (ThemeTarget) targetIterator.next();
      // Rates are computed for the whole step count before any block moves, so each step adds a
      // fixed increment.
      themeTarget.updateRates(steps);
    }
    //
    // Make gradual changes
    //
    for (int i = 0; running && i < steps; /* i++, in loop */) {
      //
      // Change every line that should change
      //
      int activeBlocks = 0;
      targetIterator = themeTargets.iterator();
      while (targetIterator.hasNext()) {
        ThemeTarget themeTarget = (ThemeTarget) targetIterator.next();
        //
        // Change unfinished blocks
        //
        Iterator blockIterator = themeTarget.stateBlocks.iterator();
        while (blockIterator.hasNext()) {
          StateBlock stateBlock = (StateBlock) blockIterator.next();
          // A block is only moved while its ramp field still points at this target. Blocks claimed
          // by another target are left alone and are not counted as active.
          if (stateBlock.ramp == themeTarget) {
            stateBlock.setValue(stateBlock.value + stateBlock.step, true);
            activeBlocks++;
          }
        }
      }
      //
      // If there are still some changes to be made
      //
      running &= activeBlocks > 0;
      if (running) {
        //
        // Sleep one time step
        //
        try {
          Thread.sleep(timeStep);
        }
        catch (InterruptedException ex) {
        }
        // i only advances on a completed tick. An interrupted sleep is swallowed and still counts
        // as a step.
        i++;
      }
    }
    // Propagation runs only when all steps ran without start() or a lack of active blocks clearing
    // the flag.
    if (running) {
      //
      // Set the actual values to the current values after the response
      //
      targetIterator = themeTargets.iterator();
      while (targetIterator.hasNext()) {
        ThemeTarget themeTarget = (ThemeTarget) targetIterator.next();
        themeTarget.propagateValue();
      }
    }
  }

  /**
   * @return The length of time spanned by the response, for convenience.
   */
  final public long getDuration() {
    return duration;
  }

  /**
   * Add XML for this response.
   * 
   * @param document
   * @param parentElement The response is created and added to this object.
   */
  final public void writeXml(Document document, Element parentElement) {
    Element responseElement;
    Element element;
    Element partListElement;
    Element partElement;
    Element themeTargetListElement;
    Element themeTargetElement2;
    Element themeElement;
    Element targetValueElement;
    Element currentValueElement;
    //
    // Opening tag
    //
    responseElement = document.createElement(responseSectionTag);
    parentElement.appendChild(responseElement);
    //
    // Time
    //
    element = document.createElement(durationTag);
    element.setTextContent(Long.toString(duration));
    responseElement.appendChild(element);
    //
    // Parts
    //
    partListElement = document.createElement(partListTag);
    responseElement.appendChild(partListElement);
    Iterator iterator = collectParts().iterator();
    while (iterator.hasNext()) {
      Generator part = (Generator) iterator.next();
      partElement = document.createElement(partTag);
      // Parts are written by label, and the reader resolves each label back through findGenerator.
      partElement.setTextContent(part.getLabel());
      partListElement.appendChild(partElement);
    }
    //
    // ThemeTargets
    //
    themeTargetListElement = document.createElement(themeTargetListTag);
    responseElement.appendChild(themeTargetListElement);
    Iterator themeTargetIterator = themeTargets.iterator();
    while (themeTargetIterator.hasNext()) {
      ThemeTarget themeTarget = (ThemeTarget) themeTargetIterator.next();
      assert themeTarget.isValid();
      themeTargetElement2 = document.createElement("theme-target");
      themeTargetListElement.appendChild(themeTargetElement2);
      themeElement = document.createElement("theme");
      themeElement.setTextContent(themeTarget.getThemeName());
      themeTargetElement2.appendChild(themeElement);
      targetValueElement = document.createElement("target-value");
      // target-value holds the target's value field and current-value its live value.
      targetValueElement.setTextContent(Double.toString(themeTarget.value));
      themeTargetElement2.appendChild(targetValueElement);
      currentValueElement = document.createElement("current-value");
      currentValueElement.setTextContent(Double.toString(themeTarget.getCurrentValue()));
      themeTargetElement2.appendChild(currentValueElement);
    }
  }

  /**
   * Check the response action to see whether it can apply to this block.
   * 
   * @param blockPartNameList The part partNameList in question.
   * @return true if it can apply.
   */
  final public boolean matchesBlock(ComparableSet blockPartNameList) {
    // The targets hold one tune each, and a tune holds only its own parts of the block, so the
    // parts of all targets together must hold every given part.
    assert blockPartNameList != null : "no block";
    return collectParts().containsAll(blockPartNameList);
  }

  /**
   * Check for consistency.
   * 
   * @return true if the response is properly constructed.
   */
  final public boolean checkValid() {
    //
    // no null theme targets
    //
    assert themeTargets != null;
    //
    // check for duplicate themes
    //
    assert hasDuplicateTargets();
    //
    // Check all theme targets
    //
    Iterator iterator = themeTargets.iterator();
    while (iterator.hasNext()) {
      ThemeTarget themeTarget = (ThemeTarget) iterator.next();
      assert themeTarget.isValid();
    }
    return true;
  }

  /**
   * Check that channel does not appear twice.
   * 
   * @return false if some channel appears twice.
   */
  private boolean hasDuplicateTargets() {
    Tune channelName;
    Set finishedSet;
    //
    // Initialize disallowed values
    //
    finishedSet = new TreeSet();
    //
    // For each theme target
    //
    Iterator iterator = themeTargets.iterator();
    while (iterator.hasNext()) {
      ThemeTarget themeTarget = (ThemeTarget) iterator.next();
      channelName = themeTarget.getTheme();
      if (finishedSet.contains(channelName)) {
        System.out.println(
                "Appears more than once: " + channelName);
        return false;
      }
      finishedSet.add(channelName);
    }
    return true;
  }

  /**
   * Get the set of all parts in the response.
   *
   * @return The part partNameList
   */
  final public ComparableSet collectParts() {
    ComparableSet partSet;
    Iterator themeTargetIterator;
    //
    // Collect the parts of every theme target
    //
    partSet = new ComparableSet();
    // The result is the union of every target's part list.
    assert themeTargets != null;
    themeTargetIterator = themeTargets.iterator();
    while (themeTargetIterator.hasNext()) {
      ThemeTarget themeTarget = (ThemeTarget) themeTargetIterator.next();
      assert themeTarget != null;
      assert themeTarget.getPartNameList() != null;
      partSet.addAll(themeTarget.getPartList());
    }
    return partSet;
  }

  /**
   * Enable/disable running flag.
   * 
   * @param value Ramping will end when flag goes not true.
   */
  private void setRunning(boolean value) {
    running = value;
  }

  /**
   * Set all themeTargets' values to their synchronized values.
   */
  final public void resetTargets() {
    Iterator iterator = themeTargets.iterator();
    while (iterator.hasNext()) {
      ThemeTarget themeTarget = (ThemeTarget) iterator.next();
      themeTarget.syncValue();
    }
  }

  /**
   * Find and remove the ThemeTarget with the specified part names.
   * 
   * @param partSet The partNameList in the theme target.
   * @return The target if it is found and removed.
   */
  private ThemeTarget removeTargetFor(ComparableSet partSet) {
    assert partSet != null;
    ThemeTarget result = null;
    Iterator iterator = themeTargets.iterator();
    while (iterator.hasNext()) {
      ThemeTarget themeTarget = (ThemeTarget) iterator.next();
      // Stops at the first target whose part list equals partSet. That target is then removed.
      if (partSet.equals(themeTarget.getPartList())) {
        result = themeTarget;
        break;
      }
    }
    if (result != null) {
      themeTargets.remove(result);
    }
    return result;
  }

  /**
   * @return The number of themeTargets in the response.
   */
  final public int getTargetCount() {
    return themeTargets.size();
  }

  /**
   * Find the theme the block is a part of
   * 
   * @param stateBlock The stateBlock to find in the theme's handles.
   * @return The target holding the block, or null.
   */
  final public ThemeTarget findTargetOf(StateBlock stateBlock) {
    //
    // For each channel
    //
    Iterator themeTargetIterator = themeTargets.iterator();
    while (themeTargetIterator.hasNext()) {
      ThemeTarget handle = (ThemeTarget) themeTargetIterator.next();
      boolean found = false;
      //
      // For each handle
      //
      Iterator stateBlockIterator = handle.stateBlocks.iterator();
      while (stateBlockIterator.hasNext()) {
        StateBlock checkBlock = (StateBlock) stateBlockIterator.next();
        // Compares by identity and returns the first target holding that exact block.
        if (checkBlock == stateBlock) {
          found = true;
          break;
        }
      }
      if (found) {
        return handle;
      }
    }
    return null;
  }

  /**
   * See whether a part is in this response.
   * 
   * @param stateBlock The part to check.
   * @return true if some theme target contains the part.
   */
  final public boolean containsPart(Generator stateBlock) {
    Iterator targetIterator = themeTargets.iterator();
    while (targetIterator.hasNext()) {
      ThemeTarget themeTarget = (ThemeTarget) targetIterator.next();
      if (themeTarget.containsPart(stateBlock)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Remove themeTargets whose state blocks cannot be rebuilt.
   * 
   * @param stateManager
   */
  final public void removeFailed(StateManager stateManager) {
    //
    // For all theme targets
    //
    List targetsToRemove = new ArrayList();
    // Failures are collected first and removed after the loop, so the collection is not modified
    // while being iterated.
    Iterator themeTargetIterator = themeTargets.iterator();
    while (themeTargetIterator.hasNext()) {
      ThemeTarget themeTarget = (ThemeTarget) themeTargetIterator.next();
      try {
        themeTarget.rebuildBlocks(stateManager);
      }
      catch (Exception exception) {
        // Keep track of failed themeTargets
        targetsToRemove.add(themeTarget);
      }
    }
    // Remove bad themeTargets
    themeTargets.removeAll(targetsToRemove);
  }

  /**
   * 
   * @return Iterator over the themeTargets.
   */
  public Iterator<ThemeTarget> iterator() {
    return themeTargets.iterator();
  }

  /**
   * Remove a list of theme targets from the response.
   * 
   * @param themeTargetsToRemove List of the targets to remove.
   */
  private void removeTargets(List themeTargetsToRemove) {
    themeTargets.removeAll(themeTargetsToRemove);
  }

  /**
   * Find the targets that contain all parts of any of the given part sets.
   * 
   * @param targetSet The part sets to match.
   * @return List of targets that match.
   */
  private Collection targetsMatching(Collection targetSet) {
    ComparableSet partSet;
    Collection result = new ArrayList();
    //
    // For each theme target in this 
    //
    Iterator partSetIterator = this.iterator();
    while (partSetIterator.hasNext()) {
      ThemeTarget testTarget = (ThemeTarget) partSetIterator.next();
      //
      // For each part set
      //
      Iterator targetIterator = targetSet.iterator();
      while (targetIterator.hasNext()) {
        partSet = (ComparableSet) targetIterator.next();
        //
        // Contains all parts?
        //
        if (testTarget.getPartList().containsAll(partSet)) {
          result.add(testTarget);
        }
      }
    }
    return result;
  }

  /** 
   * Add a theme target unless a target with the same theme already
   * shares parts with it.
   *  
   * @param themeTarget The target to add.
   */
  private void addTarget(ThemeTarget themeTarget) {
    assert themeTargets != null;
    //
    // For all currently existing themes targets
    //
    Iterator themeTargetIterator = themeTargets.iterator();
    while (themeTargetIterator.hasNext()) {
      ThemeTarget currentTarget = (ThemeTarget) themeTargetIterator.next();
      // If the themes are the same
      if (themeTarget.getTheme() == currentTarget.getTheme()) {
        // Check for any common elements
        if (currentTarget.filterPartNames(themeTarget.getPartNameList()).size() > 0) {
          return;
        }
      }
    }
    //
    // If all parts are distinct, add step.
    //
    themeTargets.add(themeTarget);
  }

  /**
   * Collect the channel of each theme target's first block entry.
   * 
   * @param partNameSet The result is added to this.
   */
  final public void collectPartsInto(Collection partNameSet) {
    Iterator themeTargetIterator = this.iterator();
    while (themeTargetIterator.hasNext()) {
      ThemeTarget themeTarget = (ThemeTarget) themeTargetIterator.next();
      // Only the channel of each target's first block entry is collected.
      StateVariable stateEntry = themeTarget.firstBlockEntry();
      partNameSet.add(stateEntry.tune);
    }
  }

  /**
   * Get the channel set with the given theme and with all partNameList in the
   * set.  Unlike targetsMatching does not require exact match.
   * 
   * @param channelName The theme the targets must have.
   * @param partNameSet The part names found in the targets.
   * @return The filtered array of targets in the response.
   */
  final public Collection targetsFor(Tune channelName,
          SortedNodeSet partNameSet) {
    Collection result = new ArrayList();
    //
    // For each theme target
    //
    Iterator themeTargetIterator = this.iterator();
    while (themeTargetIterator.hasNext()) {
      ThemeTarget themeTarget = (ThemeTarget) themeTargetIterator.next();
      // Uses equals for the theme, unlike the identity checks elsewhere. One shared part is enough
      // to match.
      if (channelName.equals(themeTarget.getTheme()) && themeTarget.hasAnyPartIn(partNameSet)) {
        result.add(themeTarget);
      }
    }
    return result;
  }

  /**
   * Rebind the state blocks of each target to the parts from the given set.
   * 
   * @param newPartNameSet
   * @param stateManager
   */
  final public void rebindHandles(SortedNodeSet newPartNameSet, StateManager stateManager) {
    //
    // for each theme target in the response
    //
    Iterator themeTargetIterator = this.iterator();
    while (themeTargetIterator.hasNext()) {
      ThemeTarget themeTarget = (ThemeTarget) themeTargetIterator.next();
      SortedNodeSet channelPartSet = themeTarget.getPartNameList();
      SortedNodeSet refreshPartSubsets = channelPartSet;
      SortedNodeSet oldPartSet = refreshPartSubsets.minus(newPartNameSet);
      // The channel is read from the first block entry before the blocks are cleared, because that
      // entry is not available afterwards.
      StateVariable stateEntry = themeTarget.firstBlockEntry();
      Tune channelName = stateEntry.tune;
      themeTarget.stateBlocks.clear();
      //
      // For each part to get, get states from new set
      //
      Iterator partSetElementIterator = oldPartSet.iterator();
      while (partSetElementIterator.hasNext()) {
        Generator part = (Generator) partSetElementIterator.next();
        StateBlock sectionBlock = stateManager.getStateBlock(
                channelName, part);
        // Parts for which the state manager has no block are skipped, so a target can end with no
        // blocks. removeFinished drops such targets.
        if (sectionBlock != null) {
          themeTarget.addStateBlock(sectionBlock);
        }
      }
    }
  }

  /**
   * Find all the ramps with 0 state blocks, and remove them.
   */
  final public void removeFinished() {
    //
    // Collect all targets with empty state block sets
    //
    List removeList = new ArrayList();
    // Empty targets are gathered first and removed in a second pass to avoid modifying the
    // collection during iteration.
    Iterator iterator = this.iterator();
    while (iterator.hasNext()) {
      ThemeTarget themeTarget = (ThemeTarget) iterator.next();
      if (themeTarget.isEmpty()) {
        removeList.add(themeTarget);
      }
    }
    //
    // Remove extra ramp steps
    //
    this.removeTargets(removeList);
  }

  /**
   * Zero out any previous value that is the same theme.
   */
  final public void resetValue(Tune channelName) {
    //
    // for all theme targets in response
    //
    Iterator themeTargetIterator = themeTargets.iterator();
    while (themeTargetIterator.hasNext()) {
      ThemeTarget themeTarget = (ThemeTarget) themeTargetIterator.next();
      StateVariable stateEntry = themeTarget.firstBlockEntry();
      // Compares the first block entry's channel by identity. Only value is cleared; the current
      // values of the blocks are not touched.
      if (stateEntry.tune == channelName) {
        themeTarget.value = 0;
      }
    }
  }

  /**
   * Add a new target for the channel with a value of zero.
   */
  final public void addNewTarget(Tune channelName,
          StateManager deck, ComparableSet newPartNameList) {
    try {
      ThemeTarget themeTarget = new ThemeTarget(channelName, newPartNameList,
              deck);
      // The value is set to 0 before adding. A target that fails to build or overlaps an existing
      // one is silently not added.
      themeTarget.value = 0;
      addTarget(themeTarget);
    }
    catch (Exception exception) {
    }
  }

  /**
   * Given information about a newly created target, adjust the
   * current values of the others.
   *
   * @param newValue Value of target that was just incremented or set.
   * @param target The value was set for this target.
   */
  private void scaleOthers(double newValue, ThemeTarget target) {
    //
    // For each theme target
    //
    Iterator themeTargetIterator = themeTargets.iterator();
    while (themeTargetIterator.hasNext()) {
      ThemeTarget checkTarget = (ThemeTarget) themeTargetIterator.next();
      if (checkTarget != target) {
        checkTarget.setAllValuesTo(newValue * checkTarget.getCurrentValue());
      }
    }
  }

  /**
   * Scale all the other theme targets by factor.
   * 
   * @param target The value of this target was set.
   * @param factor The factor to scale by.
   */
  final public void scaleOthersBy(ThemeTarget target, double factor) {
    //
    // For each theme target
    //
    Iterator themeTargetIterator = this.iterator();
    while (themeTargetIterator.hasNext()) {
      ThemeTarget checkTarget = (ThemeTarget) themeTargetIterator.next();
      if (checkTarget != target) {
        // Example: factor 0.5 and a current value of 0.8 give 0.4. The given target itself is left
        // unchanged.
        checkTarget.setAllValuesTo(checkTarget.getCurrentValue() * factor);
      }
    }
  }

  /**
   * Remove any theme targets in the response that are aimed at the given
   * theme.
   */
  final public void removeTargetsFor(Tune channel) {
    //
    // Find all theme targets
    //
    List targets = new ArrayList();
    // Matches by identity, then removes in a second pass so the collection is not modified while
    // being iterated.
    Iterator iterator = iterator();
    while (iterator.hasNext()) {
      ThemeTarget themeTarget = (ThemeTarget) iterator.next();
      if (themeTarget.getTheme() == channel) {
        targets.add(themeTarget);
      }
    }
    //
    // remove all theme targets
    //
    Iterator iterator2 = targets.iterator();
    while (iterator2.hasNext()) {
      ThemeTarget themeTarget = (ThemeTarget) iterator2.next();
      themeTargets.remove(themeTarget);
    }
  }

  /**
   * Enable/disable ramp entries in the ramp-set.
   * 
   * @param activeFilter The theme targets to activate
   */
  final public void setOnlyActive(Tune activeFilter) {
    //
    // For all theme targets 
    //
    Iterator themeTargetIterator = this.iterator();
    while (themeTargetIterator.hasNext()) {
      ThemeTarget themeTarget = (ThemeTarget) themeTargetIterator.next();
      //
      // Set enabled according to filter
      //
      StateVariable stateEntry = themeTarget.firstBlockEntry();
      // Targets whose first entry's channel is exactly activeFilter get 1, and all others get 0.
      themeTarget.value = (activeFilter == stateEntry.tune) ? 1 : 0;
    }
  }

  /**
   * Put all the parts in the time step into a PartNameList set
   *
   * @param set
   */
  final public void notifyAll(SortedNodeSet set) {
    // for each theme
    Iterator iterator = iterator();
    while (iterator.hasNext()) {
      ThemeTarget themeTarget = (ThemeTarget) iterator.next();
      // for each part
      Iterator iterator2 = themeTarget.stateBlocks.iterator();
      while (iterator2.hasNext()) {
        StateBlock stateBlock = (StateBlock) iterator2.next();
        set.add(stateBlock.printComparisonDemo());
      }
    }
  }

  public static int getSleepMillis() {
    return sleepMillis;
  }

  public static void setSleepMillis(int _sleepMillis) {
    sleepMillis = _sleepMillis;
  }

  /**
   * Send all the values to new targets.
   */
  final public void zeroAndFinish() {
    //
    // Send to new targets
    //
    Iterator iterator = themeTargets.iterator();
    while (iterator.hasNext()) {
      ThemeTarget themeTarget = (ThemeTarget) iterator.next();
      // A zero step count means no ramp thread is involved and the values are propagated
      // immediately.
      themeTarget.updateRates(0L);
      themeTarget.propagateValue();
    }
  }

  public final void setDurationAndStart(long duration) {
    // Assigns the field directly, so unlike setDuration this does not mark the controller changed.
    // Any running ramp is stopped before the new one starts.
    this.duration = duration;
    start();
  }
}
