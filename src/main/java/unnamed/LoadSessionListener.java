package unnamed;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.zip.ZipEntry;

import javax.swing.BorderFactory;

import org.apache.commons.io.FileUtils;

/**
 * Action Listener for the Load Session button.
 * Goes through the files of the selected session 
 * and replaces the slider panel with a new one 
 * for the session. 
 *
 */
final class LoadSessionListener implements ActionListener {
	private VirtualOrchestraApplet applet;
	/**
	 * Shared with the applet's init. This listener changes gridx and gridy on it when it places
	 * the slider panel.
	 */
	private final GridBagConstraints constraints;


	LoadSessionListener(VirtualOrchestraApplet applet, GridBagConstraints constraints) {
		this.applet = applet;
		this.constraints = constraints;
	}



	@Override
	public final void actionPerformed(ActionEvent e) {
		String name =  (String) applet.sessionBox.getSelectedItem();
		String selSessPrefix = "sessions/" + name;
		StringBuilder test = new StringBuilder("selSessPrefix: " + selSessPrefix + "\n");
		applet.log.append("\nLoading session: " + name);
		applet.validate();
		// clear session file entries
		applet.sessionEntries.clear();
		// find all files in session dir
		for (Enumeration enumeration = applet.sessionsJar.entries();  enumeration.hasMoreElements();) {
			JarEntry entry = (JarEntry)enumeration.nextElement();
			String jEntName = entry.getName();
			int begDirInx = "sessions/".length();
			int endDirInx = jEntName.indexOf("/", begDirInx);
			// Keeps entries whose first directory after "sessions/" ends exactly where the
			// selected prefix ends, so "sessions/jazz" does not also match "sessions/jazz2/".
			// Example: "sessions/jazz" has length 13, and in "sessions/jazz/a.mid" the slash is at
			// index 13.
			if (selSessPrefix.length() == endDirInx) 
				if (jEntName.startsWith(selSessPrefix)) {
					// Text after the last slash; for a directory entry ending in "/" it is empty.
					int begFileInx = jEntName.lastIndexOf("/")+1;
					int endFileInx = jEntName.length() ;
					String fName = jEntName.substring(begFileInx, endFileInx);
					test.append(fName + "\n");
					try {
						applet.sessionsJar.getInputStream(entry).close();
					} catch (IOException ioe) {
						applet.log.append("\nMVO Applet error: Could not load session "+ selSessPrefix +
								"\nError: " + ioe.toString() );
						// A read failure stops the scan of the remaining entries, but the slider
						// panel is still rebuilt below.
						break;
					}
					String entName = jEntName;
					entName = entName.replace("\\", "/");
					final ZipEntry jarEntry = applet.sessionsJar.getEntry(entName);
					assert jarEntry != null : "Can't find "+ entName + " in " + applet.sessionsJar.getName();
					try {
						// written out under the working directory, where the Workbench keeps its sessions
						if (!jarEntry.isDirectory()) FileUtils.copyInputStreamToFile(applet.sessionsJar.getInputStream(jarEntry), new File(entName));
					} catch (IOException ioe) {
						applet.log.append("\nCought exep ioe1: " + ioe);
						applet.validate();
					}

				}
		}

		new SessionLoader(applet.player, new File(selSessPrefix)).run();
		try {
			// remove old sliderPanel
			if (applet.sliderPanel != null) {
				applet.remove(applet.sliderPanel);
				applet.validate();
			}
			// create panel and add to applet
			applet.sliderPanel = new ItemGridPanel(applet.player.gui, applet.player.getPlayback());
			applet.sliderPanel.setBorder( BorderFactory.createTitledBorder("Sliders for session " + name));
			constraints.gridy = 3;
			constraints.gridx = 0;
			applet.add(applet.sliderPanel, constraints);
			// asks the page (AppletHost: its window) for room for the slider panel
			applet.resize(applet.getPreferredSize());
			applet.validate();
			applet.repaint();
		} catch (Exception excLStracker) {
			DebugUtil.log("Caught exception , line 572: " + excLStracker);
			applet.log.append("\n" + test );
			applet.log.append("\n" + excLStracker.toString() );
			applet.validate();
		}
	}
}
