/*
 * Saves the current session under a new location the user picks. The MIDI directory is copied into
 * a "midi" folder under the chosen path, then the session settings are written there and shown in
 * the GUI. Any exception during these steps is reported to the user as a "Save error" message with
 * the exception text.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

public final class SaveAsAction extends MenuAction {
    public SaveAsAction() {
        super("Save as", KeyEvent.VK_S);
        // Starts disabled and registers with sessionLoad.
        setEnabled(false);
        MenuRegistry.sessionLoad.add(this);
        MenuRegistry.sessionClose.addInverse(this);
    }

    @Override
    public final void execute() {
        Workbench controller = getSession();
        SessionSettings session2 = controller.getSessionSettings();
        assert session2 != null: "no session: " + session2;
        // The returned file serves as a parent path, since the "midi" folder is resolved inside
        // it.
        File file = controller.chooseNewSessionName(session2);
        String errorMsg = "Could not save session:\n";
        // A null result from chooseNewSessionName skips the save entirely.
        if (file != null) {
            try {
                // MIDI files are copied into a "midi" subfolder first; if copying throws, the
                // session file is not written.
                controller.copyDirectory( session2.getMidiDirectory() , new File(file, "midi"));
                session2.saveSessionTo(file, controller);
                // Reached only when both the copy and the save complete without throwing.
                controller.gui.showSession(session2);
            } catch (IOException io) {
                controller.gui.showInfo(errorMsg + io.getMessage(), "Save error");
            } catch (TransformerException tr) {
                controller.gui.showInfo(errorMsg + tr.getMessage(), "Save error");
            } catch (ParserConfigurationException pa) {
                controller.gui.showInfo(errorMsg + pa.getMessage(), "Save error");
            } catch (Exception ex) {
                // Any other exception, such as a runtime one, is reported with the same prefix as
                // the checked ones above.
                controller.gui.showInfo(errorMsg + ex.getMessage(), "Save error");
            }
        }
    }
}
