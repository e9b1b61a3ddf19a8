/*
 * Keeps the list of slider block controllers and pushes the selected state ramp event into them.
 * It colours each slider by its generator set and performs split and merge edits on the session's
 * state layout. Split and merge share one sequence: refine the state manager's layout with the
 * chosen sections, clear and rebuild the state blocks of every affected generator, rebind every
 * state event, then repopulate the slider pane. `rebuildLayout` repopulates the pane, reapplies
 * the current event (which resets colours first), then packs the frame. The slider list, slider
 * pane and colour store are shared by all of these paths.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.border.Border;

public class EventController implements StateEventRefreshable
   {
   /**
    * Raw collection of `SliderBlockController`s, cast back on every iteration; `removeSlider` and
    * `clearSliders` shrink it, `addSlider` grows it, and apply, refresh and partition checks walk
    * it in iteration order.
    */
   public Collection sliders;
   public Workbench project;
   ItemGridPanel sliderPane;
   /**
    * Created on first use by `createBorder` or `resetColors`; holds the colour already handed to
    * each generator set plus the index of the next free colour.
    */
   public ColorStore colorMap;
   StateBlock partitions;
   public EventTableController editor;
   
   public final void setPartitions(final StateBlock part)
      {
      partitions = part;
      }
   
   public EventController(final Workbench project, final EventTableController eventEditor)
      {
      this.project = project;
      editor = eventEditor;
      sliders = new ArrayList();
      }
   
   private void removeEventFromSliders(final Generator generator)
      {
      if (!assertionsDisabled) { throw new AssertionError("used?"); }
      if (!assertionsDisabled && generator == null) { throw new AssertionError(); }
      for (final Iterator sliderIter = sliders.iterator(); sliderIter.hasNext();)
         {
         final SliderBlockController slider = (SliderBlockController) sliderIter.next();
         if ((slider.block).contains(generator))
            {
            (slider.block).remove(generator);
            System.out.println("There more to do here!!");
            // a slider left without components is dropped by its owner
            if ((slider).toggle.getComponents().length == 0)
               {
               final EventController owner = slider.model;
               owner.sliderPane.remove((slider).toggle);
               owner.sliders.remove(slider);
               }
            return;
            }
         }
      }
   
   /**
    * Asks every slider to recompute its weights, in list order; an empty list does nothing.
    */
   public final void refreshSliders()
      {
      for (final Iterator sliderIter = sliders.iterator(); sliderIter.hasNext();)
         {
         final SliderBlockController sb = (SliderBlockController) sliderIter.next();
         (sb).updateWeights();
         }
      }
   
   public final void addSlider(final SliderBlockController slider)
      {
      sliders.add(slider);
      }
   
   private Collection getSliders()
      {
      return sliders;
      }
   
   /**
    * Colours are reset before the sliders are visited, so the borders each slider requests while
    * applying the event are assigned afresh from the first colour; the save action is enabled
    * afterwards even when the list is empty.
    */
   public final void applyEventToSliders(final StateRampEvent event)
      {
      resetColors();
      for (final Iterator sliderIter = sliders.iterator(); sliderIter.hasNext();)
         {
         final SliderBlockController sb = (SliderBlockController) sliderIter.next();
         (sb).applyEvent(event);
         }
      this.getMainFrame().saveStateAction.setEnabled(true);
      }
   
   public final MainFrame getMainFrame()
      {
      return project.gui;
      }
   
   private static void assertNotReached()
      {
      if (!assertionsDisabled) { throw new AssertionError(); }
      }
   
   public final StateRampEvent getCurrentEvent()
      {
      return editor.getSelectedEvent();
      }
   
   public final Session getModel()
      {
      return project.getSessionSettings();
      }
   
   /**
    * True when assertions are off, so every `!assertionsDisabled && ...` check in these classes
    * runs only with assertions enabled and costs nothing otherwise.
    */
   static final boolean assertionsDisabled = !EventController.class.desiredAssertionStatus();
   
   /**
    * Removes the slider's toggle component from the pane as well as the slider from the list,
    * keeping the two in step; assumes the pane has been set.
    */
   public final void removeSlider(final SliderBlockController slider)
      {
      (this.getSliderPane()).remove(slider.toggle);
      sliders.remove(slider);
      }
   
   private ItemGridPanel getSliderPane()
      {
      return sliderPane;
      }
   
   public final void setSliderPane(final ItemGridPanel sliderPane)
      {
      this.sliderPane = sliderPane;
      }
   
   private static void assertNoEvent(final StateRampEvent event)
      {
      if (!assertionsDisabled && event != null) { throw new AssertionError(); }
      if (!assertionsDisabled)
         {
         throw new AssertionError(
               "This call should extract sections etc from the 'dummy slider pane state event object'");
         }
      }
   
   public final void reapplyCurrentEvent()
      {
      (this).applyEventToSliders(editor.getSelectedEvent());
      }
   
   /**
    * Gives the same colour to a generator set for as long as the store is not reset: a known set
    * gets its stored colour, an unknown one takes the store's next colour and records it. For
    * example, three new sets after a reset get the store's first, second and third colours. The
    * result is a 5-pixel matte border on all sides.
    */
   public final Border createBorder(final ComparableSet gen)
      {
      if (colorMap == null)
         {
         colorMap = new ColorStore(null);
         }
      Color col;
      if ((col = this.colorMap.lookup(gen)) == null)
         {
         col = (this.colorMap).next();
         (colorMap).assigned.put(gen, col);
         }
      final Border barColBorder = BorderFactory.createMatteBorder(5, 5, 5, 5, col);
      return barColBorder;
      }
   
   /**
    * Rewinds the colour sequence to its start and forgets all assignments, so applying the same
    * event again hands out the same colours in the same order.
    */
   public final void resetColors()
      {
      if (colorMap == null)
         {
         colorMap = new ColorStore(null);
         }
      else
         {
         final ColorStore colorStore2 = colorMap;
         colorStore2.nextIndex = 0;
         (colorStore2).assigned.clear();
         }
      }
   
   @SuppressWarnings("unused")
   private static void showChoiceDialog()
      {
      final java.lang.Object[] choices = new Object[30];
      for (int i = 0; i < choices.length; i++)
         {
         choices[i] = i;
         }
      final int result = JOptionPane.showOptionDialog(null, "message", // the dialog message
            "title", // the title of the dialog window
            JOptionPane.OK_CANCEL_OPTION, // option type
            JOptionPane.ERROR_MESSAGE, // message type
            null, // optional icon, use null to use the default icon
            choices, // options
            12); // default option
      System.out.println("Chosed option: " + result);
      }
   
   /**
    * Order matters: the pane is rebuilt from the session layout first, then the current event is
    * reapplied to the new sliders, and only then is the frame packed to the new size.
    */
   public final void rebuildLayout()
      {
      sliderPane.populate(this.getModel().getLayout(), this);
      reapplyCurrentEvent();
      this.getMainFrame().frame.pack();
      }
   
   public final void removeSelectedEvent()
      {
      project.removeSelectedEvent();
      }
   
   /**
    * Empties only the list; components already in the slider pane are not touched here.
    */
   public final void clearSliders()
      {
      sliders.clear();
      }
   
   /**
    * Splits sections of the selected event according to the split dialog; nothing changes when the
    * dialog returns no selected section, but the current event is reset either way.
    */
   public final void splitCurrentEvent()
      {
      final StateRampEvent currentEvent = this.getCurrentEvent();
      final SectionSelectPanel panel;
      final ResponseSection section;
      // The selected section is used only to tell whether the user chose anything; the changes
      // themselves use the panel's selection.
      if ((section = (panel = this.getMainFrame()
            .showSplitMergeDialog(currentEvent, OperationType.SPLIT, colorMap)).getSelectedSection()) != null)
         {
         final SessionSettings model = project.getSessionSettings();
         final SessionSettings projectModel = model;
         final StateManager stateManager = model.stateManager;
         final StateManager sm = stateManager;
         final StateEventManager stateEvents = (projectModel).stateEvents;
         
         /*
          * Get the union of generators affected by this update
          * This will normally contain selected generator
          * plus, possibly, anything that is partitioned against it
          */
         final SortedNodeSet selection = panel.getSelection();
         // Generators touched by the edit: the selection plus whatever the state manager groups
         // with it.
         final Set union = sm.partsOf(selection);
         
         // read the layoutMap
         final Partition layout = sm.layout;
         
         /*
          * Within the layout update the split sections
          */
         final Partition newParts = new Partition(new ComparableSet(selection));
         // Refining by a partition built from the selection splits existing layout groups so that
         // the selection stands as its own group.
         layout.refineBy(newParts);
         System.out.println("union: " + union);
         
         /*
          * Clear out any cached sub-sector data
          */
         final Iterator iter = union.iterator();
         System.out.println("before removing: " + stateManager.dump());
         // Cached blocks holding any affected generator are dropped before the rebuild loop, so
         // the rebuild starts from the refined layout rather than from the old blocks.
         while (iter.hasNext())
            {
            final Generator gen = (Generator) iter.next();
            sm.removeBlocksContaining(gen);
            }
         System.out.println("after removing: " + stateManager.dump());
         
         /*
          * Rebuild the updated subsectors
          * immediately write the updated values out to their associated 'Targeted' object
          */
         final Iterator j = union.iterator();
         // Each affected generator's states are rebuilt against the refined layout, using the
         // session's theme list fetched again on each pass.
         while (j.hasNext())
            {
            final Generator gen = (Generator) j.next();
            final List partition = projectModel.getThemes();
            stateManager
                  .updateStates(partition, layout, gen);
            }
         System.out.println("after remapping: " + stateManager.dump());
         
         /*
          * Update edit panels for affected state events
          * as they directly refer to these targeted states
          */
         final boolean debugIntegrityChecks = !assertionsDisabled;
         // Runs the full consistency check on all events only when assertions are enabled.
         if (debugIntegrityChecks)
            {
            stateEvents.validateAll();
            }
         final Iterator ei = stateEvents.iterator();
         while (ei.hasNext())
            {
            final StateRampEvent ev = (StateRampEvent) ei.next();
            // Only the event being edited takes the new selection as a generator; every other
            // event just rebinds its targets to the rebuilt states. Afterwards each event drops
            // sections left empty by the change.
            if (ev == currentEvent)
               {
               ev.addGenerator(selection, stateManager);
               }
            else
               {
               ev.bindTargets(
                     stateManager);
               }
            ev.removeEmptySections();
            }
         this.rebuildLayout();
         }
      else
         {
         System.out.println("no selection");
         }
      // Runs on both the applied and the cancelled path.
      if (currentEvent != null)
         {
         currentEvent.reset();
         }
      }
   
   /**
    * Performs the same layout refine, block rebuild and event rebind as a split, for a given panel
    * and event, without the debug dumps and without resetting the event.
    */
   private void applyOperation(final SectionSelectPanel panel, final StateRampEvent event)
      {
      final SessionSettings model = project.getSessionSettings();
      final SessionSettings projectModel = model;
      final StateManager stateManager = model.stateManager;
      final StateManager sm = stateManager;
      final StateEventManager stateEvents = (projectModel).stateEvents;
      
      /*
       * Get the union of generators affected by this update
       * This will normally contain selected generator
       * plus, possibly, anything that is partitioned against it
       */
      final SortedNodeSet selection = panel.getSelection();
      final Set union = sm.partsOf(selection);
      
      // read the layoutMap
      final Partition layout = sm.layout;
      
      /*
       * Within the layout update the split sections
       */
      final Partition newParts = new Partition(new ComparableSet(selection));
      layout.refineBy(newParts);
      System.out.println("union: " + union);
      
      /*
       * Clear out any cached sub-sector data
       */
      final Iterator iter = union.iterator();
      while (iter.hasNext())
         {
         final Generator gen = (Generator) iter.next();
         sm.removeBlocksContaining(gen);
         }
      
      /*
       * Rebuild the updated subsectors
       * immediately write the updated values out to their associated 'Targeted' object
       */
      final Iterator j = union.iterator();
      while (j.hasNext())
         {
         final Generator gen = (Generator) j.next();
         final List partition = projectModel.getThemes();
         stateManager
               .updateStates(partition, layout, gen);
         }
      
      /*
       * Update edit panels for affected state events
       * as they directly refer to these targeted states
       */
      final boolean debugIntegrityChecks = !assertionsDisabled;
      if (debugIntegrityChecks)
         {
         stateEvents.validateAll();
         }
      final Iterator ei = stateEvents.iterator();
      while (ei.hasNext())
         {
         final StateRampEvent ev = (StateRampEvent) ei.next();
         if (ev == event)
            {
            ev.addGenerator(selection, stateManager);
            }
         else
            {
            ev.bindTargets(
                  stateManager);
            }
         ev.removeEmptySections();
         }
      this.rebuildLayout();
      }
   
   /**
    * Returns at once when no event is selected. With fewer than two sections it shows a message
    * and returns without resetting the event; otherwise it runs the shared refine and rebuild
    * sequence over the merge dialog's selection.
    */
   public final void mergeCurrentEvent()
      {
      // merging needs at least two sections in the current event
      final StateRampEvent currentEvent;
      final StateRampEvent event = currentEvent = this.getCurrentEvent();
      if (event == null)
         {
         return;
         }
      final int sections;
      // Example: an event with 1 section goes to the message branch, while one with 3 sections
      // opens the merge dialog.
      if ((sections = event.getResponseSectionCount()) >= 2)
         {
         /*
          * Show the 'merge' dialog
          */
         final SectionSelectPanel panel;
         final ResponseSection section;
         
         // select one or more responses to MERGE over
         if ((section = (panel = this.getMainFrame()
               .showSplitMergeDialog(currentEvent, OperationType.MERGE, colorMap)).getSelectedSection()) != null)
            {
            final SessionSettings model = project.getSessionSettings();
            final SessionSettings projectModel = model;
            final StateManager stateManager = model.stateManager;
            final StateManager sm = stateManager;
            final StateEventManager stateEvents2 = (projectModel).stateEvents;
            
            /*
             * Get the selected sub-range of sections to apply the merge to
             */
            final SortedNodeSet fraction = panel.getSelection();
            System.out.println("mergeSection, fraction: " + fraction);
            
            /*
             * Get the union of generators affected by this update
             * This will normally contain at least one selected generator
             * plus, possibly, anything else that is partitioned against any of them
             */
            final Set union = sm.partsOf(fraction);
            
            // read the layoutMap
            final Partition layout = sm.layout;
            
            /*
             * Within the layout update the split sections
             */
            final Partition newParts2 = new Partition(new ComparableSet(fraction));
            layout.refineBy(newParts2);
            System.out.println("union: " + union);
            
            /*
             * Clear out any cached sub-sector data
             */
            final Iterator iter = union.iterator();
            while (iter.hasNext())
               {
               final Generator gen = (Generator) iter.next();
               sm.removeBlocksContaining(gen);
               }
            
            /*
             * Rebuild the updated subsectors
             * immediately write the updated values out to their associated 'Targeted' object
             */
            final Iterator j = union.iterator();
            while (j.hasNext())
               {
               final Generator gen = (Generator) j.next();
               final List partition = projectModel.getThemes();
               stateManager
                     .updateStates(partition,
                           layout, gen);
               }
            
            /*
             * Update edit panels for affected state events
             * as they directly refer to these targeted states
             */
            final boolean debugIntegrityChecks = !assertionsDisabled;
            if (debugIntegrityChecks)
               {
               stateEvents2.validateAll();
               }
            final Iterator ei = stateEvents2.iterator();
            while (ei.hasNext())
               {
               final StateRampEvent ev = (StateRampEvent) ei.next();
               if (ev == currentEvent)
                  {
                  ev.addGenerator(fraction, stateManager);
                  }
               else
                  {
                  ev.bindTargets(
                        stateManager);
                  }
               // Unlike a split, a merge prunes each event with `pruneCompleted` instead of
               // removing empty sections.
               ev.pruneCompleted();
               }
            // A second consistency pass, only with assertions enabled, checks the events again
            // after pruning.
            if (!assertionsDisabled)
               {
               stateEvents2.validateAll();
               }
            // The session state is updated before the pane is rebuilt, so `rebuildLayout`
            // populates from the updated layout.
            projectModel.updateState(this);
            this.rebuildLayout();
            }
         else
            {
            System.out.println("no selection");
            }
         }
      else
         {
         /*
          * Nothing to do
          */
         this.getMainFrame()
               .showFormattedMessage(null,
                     "Nothing to merge! Current event has only one section.",
                     "Cannot perform operation", false);
         // This early return skips the reset below, so a refused merge leaves the event untouched.
         return;
         }
      if (currentEvent != null)
         {
         currentEvent.reset();
         }
      }
   
   public final StateBlock getPartitions()
      {
      return partitions;
      }
   
   /**
    * Walks every target of every slider and has its theme state block check its flag; sliders
    * without targets are skipped naturally.
    */
   public final void refresh()
      {
      for (final Iterator sliderIter = sliders.iterator(); sliderIter.hasNext();)
         {
         final SliderBlockController sbc = (SliderBlockController) sliderIter.next();
         for (final Iterator targetIter = (sbc).targets.iterator(); targetIter.hasNext();)
            {
            final SliderController sc = (SliderController) targetIter.next();
            (sc).themeStateBlock.checkFlag();
            }
         }
      }
   
   /**
    * Rebuilds a partition from scratch by refining an empty one with each slider's block, then
    * compares it with the given partition. A mismatch throws only with assertions enabled;
    * otherwise the method returns true regardless of the comparison.
    */
   public final boolean checkPartition(final Partition ldcp)
      {
      final Partition p = new Partition();
      for (final Iterator sliderIter = sliders.iterator(); sliderIter.hasNext();)
         {
         final SliderBlockController s = (SliderBlockController) sliderIter.next();
         p.refineBy(new Partition(s.block));
         }
      if (!assertionsDisabled && !p.equals(ldcp))
         {
         throw new AssertionError("non equal partitions. LDCP:\n" + ldcp + ", sliders partition:\n" + p);
         }
      return true;
      }
   }
