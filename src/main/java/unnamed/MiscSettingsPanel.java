/*
 * Lays out the miscellaneous settings tab. One inner panel, pinned to the top-left, holds the
 * screen-size, look-and-feel, trigger, options and event-frame-duration panels, one per grid row.
 * Each panel is added at gridx 0 and gridy is bumped before the next add, so the order of the add
 * calls is the top-to-bottom order on screen.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class MiscSettingsPanel extends JPanel {

    private static final long serialVersionUID = 6498590184704903964L;
    private JLabel levelLabel; 

    private MainFrame settings;

    MiscSettingsPanel(JFrame owner, MainFrame settings) {                	
	super(true);
	this.settings = settings;
	this.setLayout(new GridBagLayout());	
	GridBagConstraints gbc = new GridBagConstraints();	
	// Non-zero weights let the inner panel claim spare space, while NORTHWEST keeps its content in
	// the top-left corner when the window grows.
	gbc.weightx = 5;
	gbc.weighty = 5;
	gbc.anchor = GridBagConstraints.NORTHWEST;
	//One cell in grid
	JPanel p = new JPanel(true);
	this.add(p, gbc);
	p.setLayout(new GridBagLayout());	
	GridBagConstraints p_gbc = new GridBagConstraints();
	//How to use vacant space when window enlarged
	p_gbc.anchor = GridBagConstraints.NORTHWEST;
	//Don't bother to get wider
	p_gbc.fill = GridBagConstraints.NONE;
	p_gbc.gridx = 0;
	p_gbc.gridy = 0;
	p_gbc.weightx = 5;	
	p_gbc.weighty = 5;
	p_gbc.gridwidth = 2;
	p_gbc.insets = new Insets(10, 10, 0, 0);
	p_gbc.anchor = GridBagConstraints.NORTHWEST;
	// Every row is one cell wide, with a 10-pixel margin on the top, left and bottom.
	p_gbc.gridwidth = 1;
	p_gbc.insets = new Insets(10, 10, 10, 0);
	// The screen-size and trigger panels both use the same workbench object from settings.
	ScreenSizePanel d2 =
	    new ScreenSizePanel(settings.workbench);
	p.add(d2.panel, p_gbc);
	// Advancing gridy before each add places the next panel on a new row below the previous one.
	p_gbc.gridy++;
	p_gbc.gridx = 0;
	LookAndFeelPanel d3 =
	    new LookAndFeelPanel(owner);
	p.add(d3, p_gbc);	
	p_gbc.gridy++;
	p_gbc.gridx = 0;
	TriggerOptionsPanel d4 = new TriggerOptionsPanel(settings.workbench);
	p.add(d4.panel, p_gbc);	
	p_gbc.gridy++;
	p_gbc.gridx = 0;
	OptionsPanel d5 = 
	    new OptionsPanel(settings);
	p.add(d5.panel, p_gbc);	
	p_gbc.gridy++;
	p_gbc.gridx = 0;
	EventFrameDurationPanel d7 = 
	    new EventFrameDurationPanel();
	p.add(d7.panel, p_gbc);		
    }

    private Workbench getContext() {
	return settings.workbench;
    }	


    private static void doNothing() {
    }

}
