/*
 * A read-only, word-wrapping text area in a scroll pane, registered with DebugUtil as the log
 * destination. write appends incoming text. saveToFile dumps the whole contents to the first
 * unused numbered file name, and clear empties the area.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class LogWindow extends ItemListPanel implements LogSink {

	private static final long serialVersionUID = -6238126330495185543L;
	public JTextArea log;
	
	
	public LogWindow() {
		this.log = new JTextArea();
		this.log.setBackground(Color. white);
		this.log.setEditable(false);
		this.log.setLineWrap(true);
		this.log.setWrapStyleWord(true);
	{
		final JScrollPane scrollPane = new JScrollPane(this.log);
		scrollPane.setViewportBorder(BorderFactory.createLineBorder(Color.gray));
		scrollPane.setMinimumSize(new Dimension(500, 200));
		scrollPane.getViewport().setViewSize(new Dimension(800, 400));
		scrollPane.setPreferredSize(new Dimension(800, 500));
		add(scrollPane);
	}
		// Registered last, once the text area exists, because write appends to it.
		DebugUtil.setLogListener(this);
	}
	

	


	public final void clear() {
		this.log .setText( null) ;
	}



	/**
	 * Tries MVO_log_0.txt, then MVO_log_1.txt, and so on, relative to the working directory. It
	 * stops at the first name that does not exist, whether or not writing then succeeds.
	 */
	public final void saveToFile() {
		final String baseName = "MVO_log_";
		final String suffix = ".txt";
		int counter = 0;
		for (;;) {
			final String fileName = baseName . concat( Integer.toString( counter++ ) ) . concat( suffix ) ;
			final File file = new File( fileName) ;
			if (! file.exists() ) {
				try (final FileWriter writer = new FileWriter( fileName ) ) {
					// Writes the text area's full contents. try-with-resources closes the writer
					// on both success and failure.
					this.log .write( writer ) ;
					JOptionPane.showMessageDialog(this,
							"The content of the log window has been saved to "
									+ fileName
									+ " in the MVO home directory.",
							"Saved log", JOptionPane.PLAIN_MESSAGE);
				} catch (IOException e) {
					JOptionPane.showMessageDialog(this,
							"MVO Error:\n" + e.toString()	+ "\nCould not save log",
							"MVO error", JOptionPane.ERROR_MESSAGE);
				}
				break; 
			}
		}

	}

	
	private static void doNothing() {
	}


	@Override
	public final void refresh() {
		
	}



	/**
	 * Appends as given, with no newline added. Callers supply their own line breaks.
	 */
	@Override
	public final void write(String string) {
	
		this.log.append(string);
	}



}
