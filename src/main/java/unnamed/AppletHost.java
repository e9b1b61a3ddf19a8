/*
 * The applet's host for running VirtualOrchestraApplet outside a browser: a frame that holds the
 * applet and gives it an AppletStub whose code base is the folder holding sessionsConfig.jar.
 */
package unnamed;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

public final class AppletHost implements AppletStub {

	private final URL codeBase;
	private final JFrame frame;
	private boolean active;

	private AppletHost(URL codeBase, JFrame frame) {
		this.codeBase = codeBase;
		this.frame = frame;
	}

	/**
	 * @param args the folder holding sessionsConfig.jar; the working directory when absent
	 */
	public static void main(String[] args) throws MalformedURLException {
		File folder = new File(args.length > 0 ? args[0] : ".").getAbsoluteFile();
		final JFrame frame = new JFrame("Virtual Orchestra Applet");
		final AppletHost host = new AppletHost(folder.toURI().toURL(), frame);
		final VirtualOrchestraApplet applet = new VirtualOrchestraApplet();
		applet.setStub(host);
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.add(applet);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				host.active = false;
				applet.stop();
				applet.destroy();
				frame.dispose();
				System.exit(0);
			}
		});
		applet.init();
		frame.pack();
		frame.setVisible(true);
		host.active = true;
		applet.start();
	}

	@Override
	public boolean isActive() {
		return active;
	}

	/** No page holds the applet, so the document base is the code base. */
	@Override
	public URL getDocumentBase() {
		return codeBase;
	}

	/** The folder given at start, as a URL ending in "/". */
	@Override
	public URL getCodeBase() {
		return codeBase;
	}

	/** No page gives parameters. */
	@Override
	public String getParameter(String name) {
		return null;
	}

	/** No browser, so no applet context; the applet asks for none. */
	@Override
	public AppletContext getAppletContext() {
		return null;
	}

	@Override
	public void appletResize(int width, int height) {
		frame.getContentPane().setPreferredSize(new Dimension(width, height));
		frame.pack();
	}
}
