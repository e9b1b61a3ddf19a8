/*
 * Builds a fixed help panel: a scrolling grid of four stacked rows, holding the quick-start HTML
 * text, a mail link label, a footer text and a web link label. The main frame is then repacked so
 * the window fits the new content. Nothing in the panel changes after construction, so refresh has
 * no work to do.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * the about panel
 */
public final class AboutPanel 

extends ItemListPanel {

	private static final long serialVersionUID = -1165534983974312929L;
	private JTextField textField;
	private JLabel helpLabel;
	private GridBagConstraints layoutConstraints;
	private MainFrame mainWindow;
	/**
	 * The text is HTML so the JLabel renders headings, fonts and line breaks. It ends at the mail
	 * prompt because the address itself is shown by the link label added in the next row.
	 */
	private static String HELP_TEXT =
			"<html><p align=left>" +
			"<font face=\"Arial\" size=\"5\">MAI - Sonora Adaptive Improviser</font></p><br>" +
			"<p>" +
			"<font size=\"4\">Quick Start </font></p><br>" +
			"1. Open a session    (menu File.open)<br>" +
			"2. Press play        (Transport. \"Play\", or menu Orchestra.play)<br>" +
			"3. Morph the tunes of the session by moving the sliders in the <i>State view</i>.<br>" +
			"<br>" +
			"<p><font size=\"4\">We recommend that you dig into the existing sessions<br>before creating your own!</font></p>" +
			"<br>" +
			"<p><font size=\"4\">No sound?</font></p>" +
			"MAI sends midi messages to \"Midi Connections\".<br>" +
			"Possible connections are listed in the top table at menu View.Global settings.midi out.<br>" +
			"You set the connections of each tune in the \"Tune Editors\" (menu Session Edit.Edit tune.<i>tune name</i>.<br>" +
			"In the tune Editor you set the \"Midi out\"-setting of each part respectively.<br>" +
			"<br>" +
			"<p><font size=\"4\">External synths</font></p>" +
			"The reason_1.rns file in the 'external_synths' directory is the Reason file used<br>" +
			" for the 'ReasonA' and 'ReasonB' connections in all enclosed demo sessions.<br>"+
			"<br>"+
			"<p><font   size=\"4\">Support and Feedback</font></p>" +
			"We love to hear from you!<br>" +
			"For support and feedback, please mail:" +
			"</html>";
		
		private static String FOOTER_TEXT =
			"<html><p align=left>" +
			"<br>" +
			"Thank you for using MAI!<br>" +
			"The Sonora Team<br>" +
			"Sonora Inc</html>";

		public AboutPanel
		(MainFrame mainwindow
		) {
		mainWindow = mainwindow;
		// Layout main panel
		layoutConstraints = new GridBagConstraints();
		// One constraints object is reused for every row. weightx 1 with weighty 0 lets rows
		// stretch across but not down, LINE_START pins each row to the left, and the 5-pixel
		// bottom inset spaces the rows apart.
		layoutConstraints.weightx = 1;
		layoutConstraints.weighty = 0;
		
		layoutConstraints.gridx = 0;
		layoutConstraints.gridy = 0;
		layoutConstraints.insets = new Insets(0,0,5,0);
		layoutConstraints.anchor = GridBagConstraints.LINE_START;
		
		
		Border padding = BorderFactory.createEmptyBorder(20,20,20,20); // top, left, bottom, right 
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		JScrollPane scrollPane = new JScrollPane(panel);
		// The empty border sits on the scroll pane itself, so the 20-pixel margin stays outside
		// the scrolled area.
		scrollPane.setBorder(padding);
		
		
		add(scrollPane);
		
		helpLabel = new JLabel(HELP_TEXT);
		panel.add(helpLabel,layoutConstraints);
		// gridy is bumped after each add so the next component lands one row lower. GridBagLayout
		// keeps its own copy of the constraints on add, so changing the shared object later does
		// not move earlier rows.
		layoutConstraints.gridy++;
		JLabel supportLabel = HyperlinkLabels.createMailLabel("support@sonora.example");
		
		
		
		panel.add(supportLabel,layoutConstraints);
		layoutConstraints.gridy++;
		
		// helpLabel is reassigned here, so after construction the field refers to the footer
		// label, not the help text.
		helpLabel = new JLabel(FOOTER_TEXT);
		panel.add(helpLabel,layoutConstraints);
		layoutConstraints.gridy++;
		JLabel webLabel = HyperlinkLabels.createWebLabel("www.sonora.example");
		
		panel.add(webLabel,layoutConstraints);

	    // pack runs only after all four rows are added, so the frame size is computed from the
	    // finished content; mainwindow.frame must already exist at this point.
	    setVisible(true);
	    
	    // Adjust window size after build
	    mainwindow.frame.pack();
	}
	
	
	private MainFrame getMainWindow() {return mainWindow;}

	private static void noOp() {}

	 @Override
	 public final void
	 refresh() {
		 // do nothing
	 }
	 
	 private static String getHelpText() {
		 return HELP_TEXT;
	 }

}
