/*
 * Menu action that asks the session workbench to silence all notes while its own enabled flag is
 * set. It implements Action by hand and keeps that flag in a private field.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.KeyStroke;

public final class AllNotesOffAction extends MenuAction implements Action {
	
	private boolean enabled;
	
	public AllNotesOffAction() {
		super("All notes off", KeyEvent.VK_K);
		this.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_DOWN_MASK));
		this.enabled = true;
	}
	
	@Override
	public void execute() {
		// When the flag is off, execute returns without touching the workbench; setEnabled only
		// flips the flag and notifies no listeners.
		if (!this.enabled) {
			return;
		}
        Workbench session = getSession();
        session.allNotesOff();
	}
	
	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		if (!Environment.debugLogging) {
			DebugUtil.log("ZendadorAllNotesOff.add....");
		}
	}
	
	@Override
	public boolean isEnabled() {
		return this.enabled;
	}
	
	/**
	 * No values are stored, so every key yields null.
	 */
	@Override
	public Object getValue(String key) {
		return null;
	}
	
	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		if (!Environment.debugLogging) {
			DebugUtil.log("ZendadorAllNotesOff.remove....");
		}
	}
	
	@Override
	public void setEnabled(boolean b) {
		this.enabled = b;
	}
	
	@Override
	public void putValue(String key, Object value) {
		if (!Environment.debugLogging) {
			DebugUtil.log("ZendadorAllNotesOff.putValue");
		}
	}
}
