/*
 * Puts the current view into MIDI assign mode, turns on remote MIDI mode, then waits for a key on
 * that view. execute attaches this action as a key listener. The first key pressed or key typed
 * event turns remote mode off and detaches the listener.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public final class RemoteMidiAssignAction extends MenuAction implements KeyListener {
	
	private Component targetComponent;
	
	public RemoteMidiAssignAction() {
		super("Assign remote midi note-on control", KeyEvent.VK_A);
	}
	
	@Override
	public void execute() {
		Environment.mainWindow.showPlayView(false);
		MidiPort.setListener(getSession());
		targetComponent = Environment.mainWindow.mainPanel.getCurrentView();
		targetComponent.requestFocus();
		targetComponent.addKeyListener(this);
		Environment.mainWindow.mainPanel.getCurrentView().setMidiAssignMode(true);
		Session current = session.session;
		MidiPort.setRemoteMode(true);
	}
	
	/**
	 * One keystroke can call this twice, once from keyPressed and once from keyTyped; the second
	 * removal finds no listener and has no effect.
	 */
	private void stopAssign() {
		Session current = session.session;
		MidiPort.setRemoteMode(false);
		targetComponent.removeKeyListener(this);
	}
	
	private void showNotSupported() {
		getApplication().showInfo((Object) "This feature is not supported in this version of MVO", "Not supported");
	}
	
	@Override
	public void keyPressed(KeyEvent e) {
		DebugUtil.log("SlidersAutoMidiAssign key pressed: " + e);
		stopAssign();
	}
	
	@Override
	public void keyReleased(KeyEvent e) {
	}
	
	@Override
	public void keyTyped(KeyEvent e) {
		DebugUtil.log("SlidersAutoMidiAssign key typed: " + e);
		stopAssign();
	}
}
