/*
 * Menu action, built with key code R, that sets version to zero on every StateRampEvent row in the
 * session's event table, then notifies the table model's listeners that all data changed.
 */
package unnamed;

import java.awt.event.KeyEvent;

public final class ResetHitCountAction extends MenuAction {

  public ResetHitCountAction() {
    super("Reset hit count", KeyEvent.VK_R);
  }

  public final void execute() {
    final EventTableController tbl = session.getEventTable();
    for (final StateRampEvent record : (Iterable<StateRampEvent>) tbl.tableModel) {
      record.version = 0;
    }
    tbl.tableModel.fireTableDataChanged();
  }

}
