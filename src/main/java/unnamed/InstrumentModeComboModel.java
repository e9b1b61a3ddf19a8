/*
 * Offers every ConnectorType value for a ConnectionPropertiesPanel combo. A choice is written to
 * the panel's current target through setSession, and the selection is read back through
 * getSession, so it follows the target even after the type combo replaces it. Each choice then
 * refreshes the ConnectionsPanel tables.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

final class InstrumentModeComboModel implements ComboBoxModel {

	private List listeners;

	private ConnectionPropertiesPanel panel;

	public InstrumentModeComboModel( ConnectionPropertiesPanel panel ) {
		this.panel = panel;
		this.listeners = new ArrayList();
	}

	@Override
	public final int getSize() {
		return ConnectorType.values().length;
	}

	@Override
	public final Object getElementAt(int index) {
		return ConnectorType.values()[ index ];
	}

	@Override
	public final void addListDataListener(ListDataListener l) {
		listeners.add(l);
	}

	@Override
	public final void removeListDataListener(ListDataListener l) {
		listeners.remove(l);
	}

	@Override
	public final void setSelectedItem(Object anItem) {
		ConnectorType type = (ConnectorType) anItem;
		panel.connection.setSession(type);
		panel.view.refreshTables();
	}

	@Override
	public final Object getSelectedItem() {
		return panel.connection.getSession();
	}

}
