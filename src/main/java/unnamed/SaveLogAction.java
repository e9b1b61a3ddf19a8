/*
 * Writes the log window's text to the first MVO_log_N.txt file that does not yet exist, counting N
 * up from 0, and reports success or failure in a message dialog.
 */
package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JOptionPane;

public final class SaveLogAction extends MenuAction {
	
	public SaveLogAction() {
		super("Save", -99);
	}
	
	@Override
	public void execute() {
		LogWindow log = Environment.mainWindow.logView;
		String fname = "MVO_log_";
		String ext = ".txt";
		int counter = 0;
		
		String p;
		File d;
		// For example, with MVO_log_0.txt and MVO_log_1.txt present the loop stops at
		// MVO_log_2.txt; the relative path resolves against the working directory.
		do {
			p = fname;
			p = p + counter++;
			p = p + ext;
			d = new File(p);
		} while(d.exists());
		
		try (FileWriter w = new FileWriter(p)) {
			log.log.write(w);
			w.close();
			JOptionPane.showMessageDialog(log, "The content of the log window has been saved to " + p + " in the MVO home directory.", "Saved log", JOptionPane.PLAIN_MESSAGE);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(log, "MVO Error:\n" + e.toString() + "\nCould not save log", "MVO error", JOptionPane.ERROR_MESSAGE);
		}
		
	}
}
