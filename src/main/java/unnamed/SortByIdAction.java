/*
 * Sorts the session's event table by event id, renumbers the events and tells the table to redraw.
 * It starts disabled and registers with the session load registry, and inversely with the session
 * close registry.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.util.Collections;

public final class SortByIdAction extends MenuAction {

	public SortByIdAction() {
		super("Sort by id", KeyEvent.VK_S);
		MenuRegistry.sessionLoad.add(this);
		MenuRegistry.sessionClose.addInverse(this);
		this.setEnabled(false);
	}

	@Override public final void
	execute() {
		EventTableController eventTableController = getSession().getEventTable();
		EventTableModel model = eventTableController.tableModel;
		Collections.sort(model.events.events,new EventIdComparator(model.events));
		// Renumbering comes after the sort so the numbers match the new order;
		// fireTableDataChanged then makes the table reload every row.
		model.events.renumber();
		model.fireTableDataChanged();
	}

}
