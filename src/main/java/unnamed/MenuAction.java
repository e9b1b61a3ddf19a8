/*
 * Base for menu commands: each subclass supplies execute(), and the base lazily builds a Swing
 * menu item whose clicks reach execute() through actionPerformed. Static fields hold the
 * application frame, the dialog controller and the current session, shared by every action.
 * setApplication and setSession must therefore run before any action uses them. A mnemonic of -999
 * means none, and a null accelerator means none.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

public abstract class MenuAction
implements ActionListener
{

	public static MainFrame application;
	public static Workbench session = null;
	public String name;
	public int mnemonic;
	/**
	 * Must be set through setAccelerator before the first createMenuItem call; the item is built
	 * once, and later changes are not copied to it.
	 */
	public KeyStroke accelerator = null;
	public JMenuItem menuItem = null;
	
	public static DialogController manager;

public MenuAction(String name, int mnemonic) {
	this.name = name;
	this.mnemonic = mnemonic;
}

public MenuAction() {
	
}

public JMenuItem
createMenuItem() {
	// The item is built on the first call and then cached, so setEnabled and menu building work on
	// the same item.
	if(menuItem == null) {
		menuItem = new JMenuItem(name);
		// -999 means no mnemonic
		if(mnemonic != -999) {menuItem.setMnemonic(mnemonic);}
		if(accelerator != null) {menuItem.setAccelerator(accelerator);}
		menuItem.addActionListener(this);
	}
	return menuItem;
}
	
public final int
getMnemonic() {return this.mnemonic;}

@Override public void
actionPerformed
(ActionEvent e
) {
	execute();
}

private void
runInBackground() {
	// Runs execute() on a fresh thread through MenuActionRunner, not on the caller's thread.
	Thread runner = new Thread(new MenuActionRunner(this));
	runner.start();
}

public abstract void
execute();

public final void
setAccelerator
(KeyStroke accelerator
) {
	this.accelerator = accelerator;
}

public void
setEnabled
(boolean enabled
) {
	// Goes through createMenuItem, so enabling works even before the item is placed in a menu; the
	// item is created if needed.
	JMenuItem mi = this.createMenuItem();
	mi.setEnabled(enabled);
}


public final String
getName() {return name;}

public final JCheckBoxMenuItem
createCheckBoxItem
(String name
,int mnemonic
,KeyStroke accelerator
) {
	// Unlike createMenuItem, this builder and createRadioItem make a new item on each call and do
	// not cache it, so setEnabled does not reach these items.
	JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(name);
	if(mnemonic != -999) {menuItem.setMnemonic(mnemonic);}
	if(accelerator != null) {menuItem.setAccelerator(accelerator);}
	menuItem.addActionListener(this);
	return menuItem;
}

public final JRadioButtonMenuItem
createRadioItem
(String name
,int mnemonic
,KeyStroke accelerator
) {
	JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem(name);
	if(mnemonic != -999) {menuItem.setMnemonic(mnemonic);}
	if(accelerator != null) {menuItem.setAccelerator(accelerator);}
	menuItem.addActionListener(this);
	return menuItem;
}

public static void
setApplication
(MainFrame app
) {
	application = app;
	// The same frame also serves as the dialog controller.
	manager = app;
}

public static void
setSession
(Workbench session
) {
	MenuAction.session = session;
}

public static Workbench
getSession() {
	// The assert fires only when assertions are enabled; otherwise a null session is returned as
	// is.
	assert session != null;
	return session;
}

public static MainFrame
getApplication() {
	return application;
}

public final SessionSettings
getSessionData() {return getSession().getSessionSettings();}

private static void
noOp() {}

/**
 * @return the manager
 */
public static DialogController
getManager() {
	return manager;
}

private Zendador
getEngine() {
	return getSession().getSequencer();
}

private static void
setManager
(DialogController manager
) {
	MenuAction.manager = manager;
}

}
