/*
 * On its first call, builds a Player submenu with one PlayerMenuItem entry per type from
 * PlayerType.all() and applies the mnemonic and any accelerator. Later calls return that same
 * cached menu. execute does nothing.
 */
package unnamed;

import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public final class PlayerMenu2
	extends ThemeEditAction
{
	PlayerMenu2() {
		super("Player", KeyEvent.VK_P);
	}

	@Override
	public final JMenuItem createMenuItem() {
		if (menuItem == null) {
			JMenu menu = new JMenu(name);
			menuItem = menu;
			int mnemonic;

			PlayerType types[] = PlayerType.all();

			for (PlayerType type : types) {
				getEngine();
				PlayerMenuItem action = new PlayerMenuItem(type);

				menu.add(action.createMenuItem());
    	}

			mnemonic = getMnemonic();

			// -999 means no mnemonic
			if (mnemonic != -999) {
				menuItem.setMnemonic(mnemonic);
			}

			if (accelerator != null) {
				menuItem.setAccelerator(accelerator);
			}

			menuItem.addActionListener(this);
		}

		return menuItem;
	}

	@Override
	public final void execute() {
	}
}
