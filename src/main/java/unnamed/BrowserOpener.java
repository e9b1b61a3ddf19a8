/*
 * Opens a URI in the desktop's default browser on a SwingWorker background thread, so the Swing
 * event thread is not held while the browser starts. execute() runs doInBackground, and done(),
 * which runs afterwards on the event thread, calls get() to bring any failure back as an error
 * dialog.
 */
package unnamed;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

public final class BrowserOpener extends SwingWorker<Void, Void> {

    private final URI uri;
    
    public BrowserOpener(URI uri) {
        super();
        this.uri = uri;
    }

    @Override
    protected Void doInBackground() throws IOException {
        Desktop.getDesktop().browse(uri);
        return null;
    }

    @Override
    protected final void done() {
        try {
            // get() wraps an IOException from browse in an ExecutionException. Its null result is
            // discarded.
            this.get();
        } catch (ExecutionException e) {
            showOpenError();
        } catch (InterruptedException e) {
        	showOpenError();
        }
    }

    private static void showOpenError() {
        JOptionPane.showMessageDialog(null, 
            "Sorry, a problem occurred while trying to open this link in your system's standard browser.", 
            "A problem occured", 
            JOptionPane.ERROR_MESSAGE);
    }
}
