/*
 * Table model over the shared state event manager: each row is one event and the seven columns
 * show its id, trigger key, MIDI device, channel, pitch name, comment and hit count. Only the key
 * and comment cells can be edited. A key edit keeps keys unique across events and re-registers the
 * event in its index under the new key. The row helpers (insert, remove, clear, sort) change the
 * manager's list and renumber it; only sorting fires a table change itself, so callers of insert
 * and remove must fire one.
 */
package unnamed;

import java.util.Collections;
import java.util.Iterator;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class EventTableModel extends AbstractTableModel implements Iterable
   {
   private static final long serialVersionUID = -8564429104051970342L;
   private static String[] columnNames;
   /**
    * Column indices in display order; `ID_COLUMN` is left at the default 0, matching "Id" as the
    * first entry of `columnNames`.
    */
   private static int
         ID_COLUMN, KEY_COLUMN = 1, MIDI_DEVICE_COLUMN = 2, CHANNEL_COLUMN = 3, PITCH_COLUMN = 4,
         COMMENT_COLUMN = 5, HITS_COLUMN = 6;
   
   private static boolean assertionsDisabled = !EventTableModel.class.desiredAssertionStatus();
   
   static
      {
      columnNames = new String[] { "Id", "Key", "Midi device", "Ch", "Pitch", "Comment", "Hits" };
      }
   
   JTable table;
   public StateEventManager events;
   
   @Override
   public String getColumnName(final int column)
      {
      return EventTableModel.columnNames[column].toString();
      }
   
   /**
    * Fixed at 7, which matches the length of `columnNames`.
    */
   public int getColumnCount()
      {
      return 7;
      }
   
   public int getRowCount()
      {
      return events.size();
      }
   
   /**
    * Each column fetches the row's event again; the hits column shows the event's `version` field,
    * and the pitch column shows the name `Interval` gives the event's pitch.
    */
   public Object getValueAt(final int rowIndex, final int columnIndex)
      {
      // ID, key, comment, hits
      if (columnIndex == EventTableModel.HITS_COLUMN) { return events.getEventAt(rowIndex).version; }
      if (columnIndex == EventTableModel.ID_COLUMN) { return events.getEventAt(rowIndex).id; }
      if (columnIndex == EventTableModel.KEY_COLUMN) { return events.getEventAt(rowIndex).keyText; }
      if (columnIndex == EventTableModel.MIDI_DEVICE_COLUMN)
         { return events.getEventAt(rowIndex).getRemoteMidiName(); }
      if (columnIndex == EventTableModel.CHANNEL_COLUMN)
         { return events.getEventAt(rowIndex).getRemoteMidiChannel(); }
      if (columnIndex == EventTableModel.PITCH_COLUMN)
         { return Interval.nameOf(events.getEventAt(rowIndex).getPitch()); }
      if (columnIndex == EventTableModel.COMMENT_COLUMN)
         { return events.getEventAt(rowIndex).comment; }
      
      if (!assertionsDisabled) { throw new AssertionError(); }
      return null; // this should never occur
      }
   
   // records whether a cell can be edited
   @Override
   public boolean isCellEditable(final int row, final int column)
      {
      // Only the key and comment columns are editable; every other column returns false.
      if (column != EventTableModel.KEY_COLUMN && column != EventTableModel.COMMENT_COLUMN)
         { return false; }
      return true;
      }
   
   @Override
   public void setValueAt(final Object value, final int row, final int column)
      {
      if (column == EventTableModel.KEY_COLUMN)
         { // set the key
         String keyText = null;
         if (value instanceof String)
            {
            if (((String) value).isEmpty()) { return; }
            // Only the first character is kept, upper-cased: typing "abc" stores "A". An empty
            // string returns before anything changes, including the change flag.
            keyText = ((String) value).toUpperCase().substring(0, 1);
            }
         else
            {
            if (!assertionsDisabled) { throw new AssertionError(); }
            }
         
         // The edited row's own event is skipped, so re-entering its current key is allowed; any
         // other event with the same key rejects the edit, leaving the old key in place.
         boolean ok = true;
         for (final StateRampEvent other : (Iterable<StateRampEvent>) events)
            {
            final StateRampEvent event = other;
            if (event != events.getEventAt(row))
               {
               if (other.keyText.equals(keyText))
                  {
                  ok = false;
                  break;
                  }
               }
            }
         if (ok)
            {
            if (!assertionsDisabled && table == null) { throw new AssertionError(); }
            final String newKey = keyText;
            if (!assertionsDisabled && events == null) { throw new AssertionError("no events!"); }
            if (!assertionsDisabled && events.getEventAt(row) == null)
               { throw new AssertionError("no such row: " + row); }
            
            final StateRampEvent event = events.getEventAt(row);
            // release the old key before registering the event under the new one
            event.getEventIndex().eventsByKey.put(event.keyText, null);
            event.keyText = newKey;
            event.getEventIndex().register(event);
            event.getSupervisor().setModified(true);
            // The cell is refreshed only when the new key was accepted.
            fireTableCellUpdated(row, column);
            }
         }
      else if (column == EventTableModel.COMMENT_COLUMN)
         { // set the comment
         // The value is cast to String directly, so a comment cell expects a String.
         final String comment = (String) value;
         final StateRampEvent event = events.getEventAt(row);
         event.comment = comment;
         fireTableCellUpdated(row, column);
         }
      // Reached after every edit that gets past the empty-key check, including a rejected
      // duplicate key, so the manager is marked changed even when no field changed.
      events.markChanged(true);
      }
   
   /**
    * constructor
    */
   public EventTableModel(final StateEventManager e)
      {
      events = e;
      }
   
   public final void setTable(final JTable table)
      {
      this.table = table;
      }
   
   public final StateRampEvent getEvent(final int index)
      {
      return events.getEventAt(index);
      }
   
   public final int getEventCount()
      {
      return events.size();
      }
   
   /**
    * Empties the manager's list and marks it changed, but fires no table event itself.
    */
   public final void clearEvents()
      {
      final StateEventManager eventManager = events;
      eventManager.events.clear();
      eventManager.markChanged(true);
      }
   
   /**
    * The event's `row` is set to its target index before the manager inserts it; no table event is
    * fired here.
    */
   public final void insertEvent(final int index, final StateRampEvent event)
      {
      event.row = index;
      events.insertEvent(index, event);
      }
   
   /**
    * After removal the remaining events are renumbered so their numbers match the list again; the
    * caller must fire the table change.
    */
   public final StateRampEvent removeEvent(final int index)
      {
      final StateEventManager eventManager = events;
      final StateRampEvent eventAtIndex = eventManager.events.remove(index);
      eventManager.renumber();
      eventManager.markChanged(true);
      return eventAtIndex;
      }
   
   public Iterator iterator()
      {
      return events.iterator();
      }
   
   /**
    * Sorts by `EventIdComparator`, renumbers in the new order, then tells the table that all data
    * changed.
    */
   public final void sortEvents()
      {
      final StateEventManager eventManager = events;
      Collections.sort(eventManager.events, new EventIdComparator(eventManager));
      eventManager.renumber();
      fireTableDataChanged();
      }
   }
