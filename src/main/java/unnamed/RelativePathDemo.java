/*
 * Prints where this class was loaded from, then tries URI.relativize on a child of a directory and
 * on two sibling paths in both directions.
 */
package unnamed;

import java.io.File;
import java.net.URI;
import java.net.URL;

public class RelativePathDemo {
	private static void printRelativeExamples() {
		URL url = RelativePathDemo.class.getProtectionDomain().getCodeSource().getLocation();
		System.out.println(url.getFile());

		String relative = new File(
				"/var/data").toURI().relativize(
						new File("/var/data/stuff/xyz.dat").toURI()).getPath();
		System.out.println(relative);
		
		final File cDummy = new File(new File("a","b"), "c");
		System.out.println(cDummy.getAbsolutePath());
		final File eDummy = new File(new File("a","d"), "e");

		// URI.relativize only strips a matching prefix; neither path lies under the other, so both
		// results keep the full path.
		final URI cRe = cDummy.toURI().relativize(eDummy.toURI());
		final URI eRc = eDummy.toURI().relativize(cDummy.toURI());

		System.out.println("cRe: " + cRe.getPath());
		System.out.println("eRc: " + eRc.getPath());
	}
}
