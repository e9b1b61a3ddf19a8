/*
 * A Save menu action bound to the S key; it starts disabled and adds itself to
 * MenuRegistry.sessionLoad. Running it saves the session, clears its modified flag and saves the
 * workbench.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

public final class SaveAction extends MenuAction{

    public SaveAction() {
        super("Save", KeyEvent.VK_S);
        setEnabled(false);

        MenuRegistry.sessionLoad.add(this);
    }

    @Override
    public final void execute() {
        Workbench wb = getSession();
        
        SessionSettings qc = wb.session;
        
        try {
        	
            qc.save(wb);
            
            // This line is reached only when save returns normally, so a failed save leaves the
            // flag set and skips saving the workbench.
            qc.setModified(false);
            
            wb.saveWorkbench();
            
        } catch (IOException e) {
            
            // Each of the three failure types shows the same error dialog, which includes the
            // exception text.
            wb.gui.showErrorDialog("Could not save:\n"+e, "Save error");
            
        } catch (TransformerException e) {
        	
            wb.gui.showErrorDialog("Could not save:\n"+e, "Save error");
            
        } catch (ParserConfigurationException e) {
        	
            wb.gui.showErrorDialog("Could not save:\n"+e, "Save error");
            
        }
        
    }

}
