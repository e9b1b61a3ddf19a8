/*
 * Test Swing action that prints a running click count. Its helper builds a window where one
 * instance drives both a button and a menu item. A radio button turns that instance on and off.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public final class TestAction extends AbstractAction implements Action {

	private int clickCount = 0;

	@Override
	public final void actionPerformed(ActionEvent ev) {
		// Post-increment prints the count before raising it, so the first click prints 0.
		System.out.println("TestAction.actionPerformed " + (clickCount++));
	}
	
	private static void createTestWindow() {
		TestAction ta = new TestAction();
		ta.putValue(Action.NAME, "TestCommand");
		ta.putValue(Action.SHORT_DESCRIPTION, "This is a very groovy command");

		JPanel panel = new JPanel();
		JButton butt = new JButton();
		panel.add(butt);
		// The same action drives both the button and the menu item, so enabling or disabling it
		// changes both.
		butt.setAction(ta);
		JRadioButton radio = new JRadioButton();
		// The radio starts unselected while the action starts enabled; the first click on the
		// radio disables it.
		radio.addActionListener(new TestRadioListener(ta));
		panel.add(radio);

		JFrame frame = new JFrame();
		JMenuBar mb = new JMenuBar();
		JMenu menu = new JMenu("Menu");
		menu.add(new JMenuItem(ta));
		frame.setJMenuBar(mb);
		mb.add(menu);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setContentPane(panel);
		frame.pack();
		frame.setVisible(true);
	}
}
