/*
 * Moves the selected state event one row up when the up-arrow button fires. It removes the event
 * and reinserts it one index earlier. The table is refreshed before the moved row is reselected,
 * so the new selection survives the refresh.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MoveUpListener implements ActionListener
   {
   private StateEventPanel panel;
   private final EventTableController controller;
   
   MoveUpListener(final StateEventPanel panel, final EventTableController controller)
      {
      this.panel = panel;
      this.controller = controller;
      }
   
   @Override
   public final void actionPerformed(final ActionEvent actionEvent)
      {
         {
         final EventTableController track = controller;
         final StateRampEvent eventToMove = panel.getSelectedEvent();
         int row1;
         // Requires a selected row above the first: row 0 and no selection (-1) are both ignored;
         // row 2 becomes row 1.
         if ((row1 = track.table.getSelectedRow()) > 0)
            {
            final StateRampEvent event = track.tableModel.removeEvent(row1);
            row1--;
            track.tableModel.insertEvent(row1, event);
            track.selectionController.updateButtons(row1);
            track.tableModel.fireTableDataChanged();
            track.selectionController.scrollToRow(row1, 0);
            track.table.setRowSelectionInterval(row1, row1);
            }
         }
      }
   }
