package unnamed;

import java.io.File;
import java.io.IOException;

/**
 * Paths seen from the process working directory, where the workbench keeps workbench.xml and the
 * sessions folder. Files inside the working directory are given relative to it, so saved sessions
 * stay valid when the whole folder moves.
 */
public final class WorkingDirectory {

	private WorkingDirectory() {
	}

	/** The absolute path of the working directory. */
	public static String getPath() {
		return new File("").getAbsolutePath();
	}

	private static File root() throws IOException {
		return new File("").getCanonicalFile();
	}

	/** True when f (after resolving "." and "..") lies inside the working directory. */
	public static boolean contains(File f) {
		try {
			return f.getCanonicalFile().toPath().startsWith(root().toPath());
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The canonical form of f: relative to the working directory when f lies inside it, else the
	 * absolute canonical file. When the path cannot be resolved, the absolute file is returned.
	 */
	public static File canonicalFile(File f) {
		try {
			File canonical = f.getCanonicalFile();
			if (contains(canonical)) {
				return new File(relativePath(canonical));
			}
			return canonical;
		} catch (IOException e) {
			return f.getAbsoluteFile();
		}
	}

	/** The path of f relative to the working directory ("" for the directory itself). */
	public static String relativePath(File f) {
		try {
			return root().toPath().relativize(f.getCanonicalFile().toPath()).toString();
		} catch (IOException | IllegalArgumentException e) {
			return f.getPath();
		}
	}
}
