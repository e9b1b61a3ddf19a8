/*
 * A JMenu built from a list of MenuAction objects, adding each one's createMenuItem() result in
 * list order; an element of another type throws ClassCastException.
 */
package unnamed;

import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class SectionMenu extends JMenu
{
	public SectionMenu(String submenu)
	{
		super(submenu);
	}

	public SectionMenu(String submenu, List items)
	{
		this(submenu);
		for (Object x : items)
		{
			MenuAction doable = (MenuAction) x;

			JMenuItem menuItem = doable.createMenuItem();
			// Checked only when assertions are enabled; the message names the menu and the action
			// class.
			assert menuItem != null : "no menuItem, menu: " + submenu + ", doable: " + doable.getClass();
			add(menuItem);
		}
	}
	private static String clearAllLabel = "Clear all";
	private static String splitSectionLabel = "Split section";
	private static String mergeSectionsLabel = "Merge sections";
	private static final long serialVersionUID = 4228329081038760697L;
	private static String saveStateLabel = "Save state to current event";
	private static String deleteEventLabel = "Delete current event";

}
