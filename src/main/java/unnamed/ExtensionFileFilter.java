package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that accepts directories and files whose extension is one of those added.
 * Extensions are compared case-sensitively, so callers add each spelling they accept.
 */
public class ExtensionFileFilter extends FileFilter {

	private final List<String> extensions = new ArrayList<String>();
	private String description;

	public ExtensionFileFilter() {
	}

	public void addExtension(String ext) {
		extensions.add(ext);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean accept(File f) {
		if (f.isDirectory())
			return true;
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		if (dot < 0)
			return false;
		return extensions.contains(name.substring(dot + 1));
	}

	public String getDescription() {
		return description;
	}
}
