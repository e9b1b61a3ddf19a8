/*
 * Starts the application: it makes the default button follow focus, asks for license acceptance
 * unless a marker file exists, then builds the Workbench behind a progress dialog and closes the
 * dialog. An exception or a class-version error becomes an error dialog and exit status 1.
 * Declining the license just returns.
 */
package com.zendador.cw;

import java.io.File;
import java.io.IOException;
import java.util.jar.JarFile;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import unnamed.ChordIcons;
import unnamed.DebugUtil;
import unnamed.Environment;
import unnamed.EulaPanel;
import unnamed.ProgressMonitorDialog;
import unnamed.Workbench;

public class CW
{
	public static void main(String[] args)
	{
		final String prefix = "Could not start application\n";
		String errorMessage = null;
		
		try
		{
			UIManager.put ("Button.defaultButtonFollowsFocus", Boolean.TRUE);
			
			// Declining ends main normally, with no error dialog and no exit code.
			if (!confirmLicense()) 
			{
				return;
			}
			
			final ProgressMonitorDialog dlg = new ProgressMonitorDialog("Starting Tunecraft Workbench...", null, true);
			new Workbench(dlg);
			
			dlg.close();
		}
		catch (IOException e)
		{
			errorMessage = prefix + e;
		}
		catch (Exception e)
		{
			errorMessage = prefix + e;
		}
		catch (UnsupportedClassVersionError e)
		{
			// UnsupportedClassVersionError is an Error, not an Exception, so it needs its own
			// catch; other Errors are not caught here.
			errorMessage = prefix + e + "\nUpgrade your java at www.java.com";
		}
		
		if (errorMessage != null)
		{
			JOptionPane.showMessageDialog(null, errorMessage, "MVO start-up error", JOptionPane.ERROR_MESSAGE, ChordIcons.makeIcon (120));
			System.exit(1);
		}
	}
	private static boolean confirmLicense()
	throws IOException
	{
		boolean confirmed = false;
		
		final File confirmFile = new File("License_agreement_I_Accepted_it.txt");
		// An existing marker file in the working directory counts as earlier acceptance, so the
		// dialog is skipped.
		if (confirmFile.exists()) return 
		true;
		
		if (Environment.hasIdentity() && confirmFile.exists()) confirmFile.delete();
		
		// The jar path is relative to the working directory; if it cannot be opened, the
		// IOException reaches main's catch.
		Environment.mainJar = new JarFile ("mai.jar");
		final int response = JOptionPane.showOptionDialog(null, 
			new EulaPanel(Environment.mainJar, "License_agreement.txt", true), 	
			"License agreement", 
			JOptionPane.YES_NO_OPTION, 
			JOptionPane.PLAIN_MESSAGE, 
			null, 
			new Object[] {"Yes", "No"}, 
			"No");
		
		// Index 0 is "Yes"; choosing "No" (1) or closing the dialog (-1) leaves confirmed false.
		if (response == 0)
		{
			confirmed = true;
			// If the marker cannot be created, acceptance still holds for this run, but the dialog
			// appears again on the next start.
			try { confirmFile.createNewFile(); }
			catch (IOException e) { DebugUtil.log("Could not create"); }
		}
		return confirmed;
	}
}
