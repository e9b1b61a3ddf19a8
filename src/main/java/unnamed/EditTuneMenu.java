/*
 * Submenu that holds one entry per tune and is rebuilt by refreshTunes. It registers with the
 * session load and close groups and starts disabled.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public final class EditTuneMenu extends MenuAction {
	
	public EditTuneMenu() {
		super("Edit tune", KeyEvent.VK_T);
		MenuRegistry.sessionLoad.add(this);
		MenuRegistry.sessionClose.addInverse(this);
		setEnabled(false);
	}
	
	@Override
	public JMenuItem createMenuItem() {
		// The menu is created once and cached in menuItem, so refreshTunes and the menu bar share
		// the same JMenu; -999 means no mnemonic is set.
		if(menuItem == null) {
			JMenu menu = new JMenu(name);
			menuItem = menu;
			int mk = getMnemonic();
			if(mk != -999) {
				menu.setMnemonic(mk);
			}
			if(accelerator != null) {
				menu.setAccelerator(accelerator);
			}
			menu.addActionListener(this);
		}
		
		return menuItem;
	}
	
	@Override
	public void execute() {
		DebugUtil.log("WindowsThemeEdit.doIt");
	}
	
	public void refreshTunes(Collection tunes) {
		JMenuItem menu = createMenuItem();
		// Old entries are cleared first, so an empty collection leaves an empty submenu; an
		// element that is not a Tune throws ClassCastException.
		menu.removeAll();
		
		for (Iterator it = tunes.iterator(); it.hasNext();) {
			Tune tune = (Tune) it.next();
			TuneAction action = new TuneAction(tune);
			menu.add(action.createMenuItem());
		}
		
	}
}
