/*
 * Lists every ConnectionType value for a TrackEditorPanel combo and keeps no selection of its own.
 * Choosing a value calls setConnectionType on the editor's session, and the shown value is read
 * back from the session's tune.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

public class EnumComboModel implements ComboBoxModel {
	private List listeners;

	private TrackEditorPanel editor;

	/** Sets field editor */
	public EnumComboModel(TrackEditorPanel panel) {
		listeners = new ArrayList();
		this.editor = panel;
	}

	@Override
	public int getSize() {
		return ConnectionType.values().length;
	}

	private static ConnectionType typeAt(int index) {
		return ConnectionType.values()[index];
	}

	@Override
	public void addListDataListener(ListDataListener l) {
		// A listener added twice is kept only once.
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	@Override
	public void removeListDataListener(ListDataListener l) {
		listeners.remove(l);
	}

	@Override
	public void setSelectedItem(Object anItem) {
		ConnectionType option = (ConnectionType) anItem;
		// This is checked only when assertions are enabled; otherwise a null editor throws
		// NullPointerException in getSession.
		assert (editor != null) : "no editor";
		this.getSession().setConnectionType( option );
	}

	private ProjectContext getSession() {
		return editor.session;
	}

	@Override
	public Object getSelectedItem() {
		return editor.session.tune.connectionOption;
	}

	@Override
	public Object getElementAt(int index) {
		return typeAt(index);
	}

}
