/*
 * Shows license text from a jar entry in a read-only, word-wrapped text area inside a scroll pane.
 * When showRadio is set, a label follows that tells the user what Yes and No mean. The text is
 * read once in the constructor. Failing to open the entry ends the program, while any exception
 * that reaches the constructor is swallowed and leaves the text null.
 */
package unnamed;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

public class EulaPanel extends ScrollablePanel {
	private static final long serialVersionUID = 1L;

	public EulaPanel(JarFile jarFile, String egaEulaPath, boolean showRadio) {
		super(.5, .5, false, false);
		
		setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;
		c.insets = new Insets( 3, 3, 3, 3 );
		c.fill = GridBagConstraints.BOTH;

		assert jarFile != null:"jarFile is null: " + jarFile;

		String eula = null;
		
		try {
			eula = readJarEntryText(jarFile, egaEulaPath);
		} catch (Exception e) {
		}

		JTextArea textArea = new JTextArea(eula, 30, 80 );

		textArea.setBackground( Color.white );
		textArea.setEditable( false );
		textArea.setLineWrap( true );
		textArea.setWrapStyleWord( true );

		JScrollPane scrollPane = new JScrollPane( textArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS );

		add( scrollPane, c );

		// The instructions go on the row below the scroll pane, in the same column.
		if (showRadio) {
			c.gridy++;
			JLabel sourceId = new JLabel( "<html><p align=center><br>Click \"Yes\" or \"No\" <br><ul>\t    <li>\"Yes\" means you accept the license agreement<li>\"No\" means you decline the license agreement</ul>" );
			add( sourceId, c );
		}
	}
	
	/**
	 * Reads the text of the given jar entry; exits the program if it cannot be opened.
	 */
	private static String readJarEntryText(JarFile jarFile, String entrypath) throws IOException {
		assert jarFile != null;
		
		String str;

		// The entry is looked up in the given jar, but its stream is opened from
		// Environment.mainJar.
		JarEntry entry = jarFile.getJarEntry(entrypath);
		InputStream is = null;
		try {
			is = Environment.mainJar.getInputStream(entry);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, "Cannot read eula\nWill exit." );
			System.exit(0);
		}

		InputStreamReader isr = null;

		isr = new InputStreamReader(is);
		
		BufferedReader br = new BufferedReader(isr);
		StringBuffer sb = new StringBuffer();
		char[] chars = new char[1000];
		// Reads at most 99 chars per call into the buffer and appends exactly the count returned,
		// stopping when read returns -1 at the end of the stream.
		for (int i = br.read(chars, 0, 99); i != -1; i = br.read(
						chars, 0, 99)) {
			sb.append(chars, 0, i);
		}
		str = sb.toString();
		return str;
	}

}
