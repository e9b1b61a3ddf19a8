/*
 * Shows a dialog with an icon, a scrollable column of release, support and legal labels, and an
 * Environment button. Pressing that button opens a second dialog listing the JVM, operating
 * system, process id and working directory. execute builds the first dialog and stores the new
 * button in environmentButton. actionPerformed compares each event source against that field to
 * tell the button apart from ordinary menu activations, which go to the superclass. All label text
 * is HTML built by string concatenation, and each label goes into a GridBagLayout column by
 * raising gridy before it is added.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public final class AboutAction extends MenuAction {
	
	/**
	 * execute sets this anew each time it runs, so only the button of the most recently opened
	 * dialog matches in actionPerformed; clicks on an older dialog's button go to
	 * super.actionPerformed.
	 */
	private JButton environmentButton;
	private static final String PROTECTION_NOTICE =
		"This program is protected by copyright law"
				+ "<br>" + "and international treaties."
				+ "<br>" + "Unauthorized reproduction or distribution"
				+ "<br>" + "of this program, or any portion of it, "
				+ "<br>" + "may result in severe civil and criminal penalties,"
				+ "<br>" + "and will be prosecuted "
				+ "<br>" + "to the maximum extent possible "
				+ "<br>" + "under the law.";
	
	public AboutAction() {
		super("About", KeyEvent.VK_A);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// This action listens both as a menu action and on the Environment button, so the event
		// source decides which dialog opens.
		if (e.getSource() == environmentButton) {
			JPanel p = new JPanel(true);
			p.setLayout(new GridBagLayout());
			GridBagConstraints pc = new GridBagConstraints();
			pc.gridy = 0;
			pc.gridx = 0;
			// A large horizontal weight makes this single column take any extra width of the
			// dialog.
			pc.weightx = 1000;
			
			Properties sys = System.getProperties();
			String content = "";
			String s0 = "<br>";
			content += "<html><p align=center>";
			content += s0;
			content += "This java program is currently ";
			content += "<br>" + "running on the following JVM:";
			content += s0 + s0;
			// A property that is absent is concatenated as the text null; for example, a JVM
			// without sun.arch.data.model shows null-bit on that line.
			content += sys.getProperty("java.runtime.name");
			content += "<br>" + sys.getProperty("java.vm.name");
			content += "<br>" + sys.getProperty("java.runtime.version");
			content += "<br>" + sys.getProperty("os.arch");
			content += "<br>" + sys.getProperty("sun.arch.data.model");
			content += "-bit";
			content += "<br>" + sys.getProperty("java.vm.vendor");
			content += s0 + s0;
			content += "Operating system:";
			content += s0;
			content += sys.getProperty("os.name");
			content += s0;
			content += sys.getProperty("os.version");
			content += s0 + s0;
			// The process id and working directory sections appear only when their lookups return
			// non-null.
			String pid = getSession().currentProcessId();
			if (pid != null) {
				content += "Process id: ";
				content += s0;
				content += pid;
			}
			String wd = WorkingDirectory.getPath();
			if (wd != null) {
				content += s0 + s0;
				content += "Working directory:";
				content += s0;
				content += wd;
				content += s0;
			}
			
			content += "</p>";
			JLabel copyrightLabel = new JLabel(content, JLabel.CENTER);
			copyrightLabel.setVerticalTextPosition(JLabel.BOTTOM);
			copyrightLabel.setHorizontalTextPosition(JLabel.CENTER);
			pc.gridy = pc.gridy + 1;
			p.add(copyrightLabel, pc);
			MainFrame app = getApplication();
			app.showInfo(p, "Execution environment");
		} else {
			super.actionPerformed(e);
		}
	}
	
	/**
	 * Builds the same environment label panel as the button branch of actionPerformed, but returns
	 * it instead of showing it.
	 */
	private JPanel createEnvironmentPanel() {
		JPanel p = new JPanel(true);
		p.setLayout(new GridBagLayout());
		GridBagConstraints pc = new GridBagConstraints();
		pc.gridy = 0;
		pc.gridx = 0;
		pc.weightx = 1000;
		
		Properties sys = System.getProperties();
		String content = "";
		String s0 = "<br>";
		content += "<html><p align=center>";
		content += s0;
		content += "This java program is currently ";
		content += "<br>" + "running on the following JVM:";
		content += s0 + s0;
		content += sys.getProperty("java.runtime.name");
		content += "<br>" + sys.getProperty("java.vm.name");
		content += "<br>" + sys.getProperty("java.runtime.version");
		content += "<br>" + sys.getProperty("os.arch");
		content += "<br>" + sys.getProperty("sun.arch.data.model");
		content += "-bit";
		content += "<br>" + sys.getProperty("java.vm.vendor");
		content += s0 + s0;
		content += "Operating system:";
		content += s0;
		content += sys.getProperty("os.name");
		content += s0;
		content += sys.getProperty("os.version");
		content += s0 + s0;
		String pid = getSession().currentProcessId();
		if (pid != null) {
			content += "Process id: ";
			content += s0;
			content += pid;
		}
		String wd = WorkingDirectory.getPath();
		if (wd != null) {
			content += s0 + s0;
			content += "Working directory:";
			content += s0;
			content += wd;
			content += s0;
		}
		
		content += "</p>";
		JLabel copyrightLabel = new JLabel(content, JLabel.CENTER);
		copyrightLabel.setVerticalTextPosition(JLabel.BOTTOM);
		copyrightLabel.setHorizontalTextPosition(JLabel.CENTER);
		pc.gridy = pc.gridy + 1;
		p.add(copyrightLabel, pc);
		return p;
	}
	
	@Override
	public void execute() {
		JPanel p = new JPanel(true);
		p.setLayout(new GridBagLayout());
		GridBagConstraints pc = new GridBagConstraints();
		pc.gridy = 0;
		pc.gridx = 0;
		pc.insets = new Insets(3, 3, 3, 3);
		
		Icon icon = ChordIcons.makeIcon(200);
		p.add(new JLabel(icon), pc);

		pc.gridy = pc.gridy + 1;
		
		// The info labels sit in a ScrollablePanel wrapped in a JScrollPane, so text taller than
		// the viewport scrolls.
		JPanel infoPanel = new ScrollablePanel(0.7, 0.5, false, false);
		JScrollPane scrollPane = new JScrollPane(infoPanel);
		infoPanel.setLayout(new GridBagLayout());
		GridBagConstraints ic = new GridBagConstraints();
		ic.gridy = 0;
		ic.gridx = 0;
		ic.weightx = 1000;
		ic.insets = new Insets(3, 3, 3, 3);
		
		addAboutLabels(infoPanel, ic);
		addCopyrightLabel(infoPanel, ic);

		p.add(scrollPane, pc);
		pc.gridy = pc.gridy + 1;
		// A fresh button is made for each dialog, with this action as its listener, so its clicks
		// come back into actionPerformed.
		environmentButton = new JButton("Environment");
		environmentButton.addActionListener(this);
		p.add(environmentButton, pc);
		MainFrame app = getApplication();
		app.showInfo(p, "About Harmonia Adaptive Improviser");
	}
	
	/**
	 * Adds four rows to p by advancing the caller's constraints and returns p itself. It leaves
	 * gridy on the last row it used, and addCopyrightLabel raises gridy again before its own add.
	 */
	private static JPanel addAboutLabels(JPanel p, GridBagConstraints pc) {
		String content = "";
		String s0 = "<br>";
		pc.gridy = pc.gridy + 1;
		
		content = "";
		content += "<html><p align=center>";
		content += s0;
		content += "Harmonia Adaptive Improviser";
		content += s0;
		content += "MAI";
		content += s0;
		// Release and date come from release.properties and are empty text when that file or key
		// is missing.
		content += Environment.getCurrentRelease();
		content += s0;
		content += Environment.getReleaseDate();
		content += s0;
		content += "</p>";
		JLabel buildLabel = new JLabel(content, JLabel.CENTER);
		buildLabel.setVerticalTextPosition(JLabel.BOTTOM);
		buildLabel.setHorizontalTextPosition(JLabel.CENTER);
		p.add(buildLabel, pc);
		pc.gridy = pc.gridy + 1;
		
		content = "";
		content += "<html><p align=center>";
		content += s0;
		content += "We love to hear from you!";
		content += s0;
		content += "For support, please contact:";
		content += "</html>";
		JLabel helpLabel = new JLabel(content, JLabel.CENTER);
		helpLabel.setVerticalTextPosition(JLabel.BOTTOM);
		helpLabel.setHorizontalTextPosition(JLabel.CENTER);
		p.add(helpLabel, pc);
		pc.gridy = pc.gridy + 1;
		JLabel mailLabel = HyperlinkLabels.createMailLabel("support@harmonia.example");
		p.add(mailLabel, pc);
		pc.gridy = pc.gridy + 1;
		JLabel webLabel = HyperlinkLabels.createWebLabel("www.harmonia.example");
		p.add(webLabel, pc);
		
		return p;
	}
	
	/**
	 * Returns n HTML line breaks, for example three for n = 3; zero or a negative n gives empty
	 * text.
	 */
	private static String lineBreaks(int n) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < n; i++) {
			s.append("<br>");
		}
		return s.toString();
	}
	
	private static JPanel addCopyrightLabel(JPanel p, GridBagConstraints pc) {
		String content = "";
		String s0 = "<br>";
		content += "<html><p align=center>";
		content += s0;
		content += "Copyright";
		content += s0 + "Alex Sample and Harmonia Labs"; 
		String currentYear = "2015";
		content += s0 + "All rights reserved";
		content += s0 + "1998 - " + currentYear;
		content += s0;
		content += s0;
		content += "\"Harmonia\"";
		content += s0;
		content += "is a registered trademark";
		content += s0;
		content += "owned by Harmonia Labs";
		content += s0;
		content += s0;
		content += PROTECTION_NOTICE;
		content += s0;
		content += s0;
		content += "</p>";
		JLabel copyrightLabel = new JLabel(content, JLabel.CENTER);
		copyrightLabel.setVerticalTextPosition(JLabel.BOTTOM);
		copyrightLabel.setHorizontalTextPosition(JLabel.CENTER);
		pc.gridy = pc.gridy + 1;

		p.add(copyrightLabel, pc);
		
		return p;
	}
	
	/**
	 * Prints the working directory to standard output; a null path prints as WD: null.
	 */
	private static void printWorkingDirectory() {
		System.out.println("WD: " + WorkingDirectory.getPath());
	}
}
