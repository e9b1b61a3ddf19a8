/*
 * Renames the open session's directory, within the same parent, to a name the user types; on
 * success the window title shows the new name, on failure the old directory is kept and an error
 * is shown.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;

public final class RenameSessionAction extends MenuAction {

    /**
     * Creates "Muuh.txt" in the working directory if absent and prints its parent path; I/O errors
     * are ignored.
     */
    private static void createTestFile() {
        File file = new File("Muuh.txt").getAbsoluteFile();
        try {
            if (file.createNewFile()) {
                System.out.println("Created muhh");
            }
        } catch (IOException ex) {
        }
        System.out.println(file.getParent());
    }

    public RenameSessionAction() {
        super("Rename", KeyEvent.VK_R);
        setEnabled(false);
        MenuRegistry.sessionLoad.add(this);
    }

    @Override
    public final void execute() {
        Workbench controller = getSession();
        Session session = controller.session;
        MainFrame gui = controller.gui;
        String newName = gui.askInput((Object) ("Rename session: " + session.directory.getName()), "Rename session");
        // A cancelled dialog (null) or empty input leaves everything unchanged.
        if (newName != null && newName.length() > 0) {
            File oldDir = session.directory;
            File newDir = new File(oldDir.getParentFile(), newName);
            // The session points at the new directory before the rename and is set back to oldDir
            // if renameTo fails.
            session.directory = newDir;
            boolean renamed = oldDir.renameTo(newDir);
            if (renamed) {
                gui.setTitle( "Zendador: " + session.directory.getName());
            } else {
                session.directory = oldDir;
                String msg = "Could not rename session";
                gui.showFormattedMessage(null, msg, "Zendador error", false);
            }
        }
    }
}
