package unnamed;

import java.io.File;

import javax.swing.JFileChooser;

/*
 * File chooser that does not use the shell folder.
 */
public final class SafeFileChooser extends JFileChooser {
	private static final long serialVersionUID = 1L;

	public SafeFileChooser(final File currentDirectory) {
		super(currentDirectory);
	}

	@Override
	public final void updateUI() {
		// JFileChooser's constructor already calls updateUI, so this runs then too. The property
		// is set before super.updateUI() so that the UI being installed reads it.
		putClientProperty("FileChooser.useShellFolder", Boolean.FALSE);
		super.updateUI();
	}

	/*
	 * Strips the current working directory prefix from the path, if present.
	 */
	public static File toCurrentRelative(File f) {
		// The absolute path of a relative dummy, minus its name, leaves the working directory with
		// its trailing separator. For example, "/home/u/n" leaves "/home/u/".
		final File nDummy = new File("n");
		String cp = nDummy.getAbsolutePath();
		final int reSig = cp.length() - nDummy.getName().length();
		cp = cp.substring(0, reSig);
		String fn = f.getPath();
		if (fn.startsWith(cp)) {
			fn = fn.substring(cp.length(), fn.length());
			f = new File(fn);	// relative path
		}
		return f;
	}

	private static void noOperation() {}

	private static void doNothing() {}
}
