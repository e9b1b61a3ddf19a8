/*
 * Runnable that loads a session directory into a Workbench while a progress dialog shows. After
 * loading it runs checkStateConsistency, and any exception from either step is reported to the
 * user through the GUI.
 */
package unnamed;

import java.io.File;

import org.apache.log4j.Logger;

public final class SessionLoader implements Runnable {
    
   private Workbench owner; 
   
   /**
    * Directory of the session to load
    */
   private final File sessionDirectory; 
   
   public SessionLoader(Workbench session, File sessionFile)
   {
       owner = session;
       this.sessionDirectory = sessionFile;
   }
    public final void run()
    {
        Workbench wb = owner; 
        MainFrame gui = wb.gui;
        ProgressMonitorDialog progress = 
        new ProgressMonitorDialog("Loading session " + sessionDirectory.getName(),
                gui.frame,
                true);
        try { 
            
            wb.loadSession(sessionDirectory, progress);
            wb.checkStateConsistency();
        } catch (Exception ex) {
            // showErrorLater is used so the message is shown later rather than directly from this
            // thread.
            wb.gui.showErrorLater( "Could not load session\n" +
                    "An unexpected error occurred when opening session from\n" +
                    sessionDirectory + 
                    "\n" +
                    ex,
                    "Unexpected error");
            
           Logger logger = wb.logger;
        }
        // Reached after both success and any Exception, so the dialog is always closed.
        progress.close();
    }
}
