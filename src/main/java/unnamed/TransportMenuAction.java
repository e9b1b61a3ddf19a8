/*
 * Transport menu entry built as a submenu with Inside and Floating items, each wired to the
 * listener that switches transport placement; execute itself only writes a debug log line.
 */
package unnamed;

import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public final class TransportMenuAction extends MenuAction {
    public TransportMenuAction() {
        super("Transport", KeyEvent.VK_R);
    }

    @Override
    public final JMenuItem createMenuItem() {
        // Built once and cached in menuItem; later calls return the same submenu.
        if (menuItem == null) {
            menuItem = new JMenu(name);
            int mnemonic = getMnemonic();
            // A mnemonic of -999 means none is set.
            if (mnemonic != -999) {
                menuItem.setMnemonic(mnemonic);
            }
            if (accelerator != null) {
                menuItem.setAccelerator(accelerator);
            }
            JMenuItem inside = new JMenuItem("Inside");
            JMenuItem floating = new JMenuItem("Floating");
            inside.addActionListener(new InsideTransportListener());
            floating.addActionListener(new FloatingTransportListener());
            menuItem.add(inside);
            menuItem.add(floating);
        }
        return menuItem;
    }

	@Override
	public final void execute() {
		DebugUtil.log("WindowsTransportOptions.doIt");
	}
}
