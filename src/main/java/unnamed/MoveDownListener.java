/*
 * Moves the selected state event one row down when the down-arrow button fires. It removes the
 * event and reinserts it one index later through the table model. It then updates the buttons,
 * scrolls and refreshes the table before reselecting the moved row.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MoveDownListener implements ActionListener
   {
   private StateEventPanel panel;
   private final EventTableController controller;
   
   MoveDownListener(final StateEventPanel panel, final EventTableController controller)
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
         int row2;
         // Runs only when a row is selected and it is not the last row: with 5 events, row 3 moves
         // to 4 but row 4 stays put. The row is reselected last, after `fireTableDataChanged`,
         // which clears a JTable's selection.
         if ((row2 = track.table.getSelectedRow()) >= 0 && row2 < track.tableModel.events.size() - 1)
            {
            final StateRampEvent event = track.tableModel.removeEvent(row2);
            track.tableModel.insertEvent(++row2, event);
            track.selectionController.updateButtons(row2);
            track.selectionController.scrollToRow(row2, 0);
            track.tableModel.fireTableDataChanged();
            track.table.setRowSelectionInterval(row2, row2);
            }
         }
      }
   }
