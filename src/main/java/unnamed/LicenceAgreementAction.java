/*
 * Opens mai.jar from the working directory, records it in Environment.mainJar and shows its
 * licence text entry in a panel of the main window.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.jar.JarFile;

public final class LicenceAgreementAction extends MenuAction {
	
	public LicenceAgreementAction() {
		super("Licence agreement", KeyEvent.VK_L);
	}
	
	@Override
	public void execute() {
		try {
			MainFrame w = getApplication();
			Environment.mainJar = new JarFile("mai.jar");
			JarFileTab pp = new JarFileTab(w, Environment.mainJar, "License_agreement.txt");
			w.showPanel("License agreement", true, false, w.menuBar, pp, false, null, null, true);
			w.updateTuneColors((Tune)null);
		} catch (IOException e) {
			getApplication().showInfo(e.getMessage(), "Unexpected error");
		} catch (Exception e) {
			getApplication().showInfo(e.getMessage(), "Unexpected error");
		}
	}
}
