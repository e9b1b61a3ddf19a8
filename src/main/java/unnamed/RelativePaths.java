/*
 * Computes relative paths three ways. relativize normalizes string paths, counts their shared
 * leading elements, adds one parent step per remaining base element (one fewer for a file base)
 * and appends the rest of the target. getRelativePath compares canonical paths, climbing from base
 * through its parents, and getRelativeFile counts common canonical elements.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

public final class RelativePaths {
	public static String relativize(final String targetPath, final String basePath, final String pathSeparator) {

		System.out.println("Args:\ntargetPath=" + targetPath + "\nbasePath=" + basePath +
				"\npathSeparator=" + pathSeparator);
		
		// Normalize the paths
		final String normalizedTargetPath = org.apache.commons.io.FilenameUtils.normalizeNoEndSeparator(targetPath);
		final String normalizedBasePath = org.apache.commons.io.FilenameUtils.normalizeNoEndSeparator(basePath);


		String base, target;
		// Undo the changes to the separators made by normalization
		if (pathSeparator.equals("/")) {
			target = org.apache.commons.io.FilenameUtils.separatorsToUnix(normalizedTargetPath);
			base = org.apache.commons.io.FilenameUtils.separatorsToUnix(normalizedBasePath);
		}
		else if (pathSeparator.equals("\\")) {
			target = org.apache.commons.io.FilenameUtils.separatorsToWindows(normalizedTargetPath);
			base = org.apache.commons.io.FilenameUtils.separatorsToWindows(normalizedBasePath);
		}
		else {
			throw new IllegalArgumentException("Unrecognised dir separator '" + pathSeparator +"'");
		}

		// Pattern.quote is needed since split takes a regex and a lone backslash is not a valid
		// one.
		final String[] baseElements = base.split(java.util.regex.Pattern.quote(pathSeparator));
		final String[] targetElements = target.split(java.util.regex.Pattern.quote(pathSeparator));

		// First get all the common elements. Store them as a string,
		// and also count how many of them there are.
		final StringBuffer common = new StringBuffer();

		// For target /x/a/b and base /x/c the elements are [, x, a, b] and [, x, c], so the loop
		// stops at 2 with common equal to /x/.
		int commonIndex = 0;
		while (commonIndex < targetElements.length && commonIndex < baseElements.length
				&& targetElements[commonIndex].equals(baseElements[commonIndex])) {
			common.append(targetElements[commonIndex] + pathSeparator);
			commonIndex++;
		}

		if (commonIndex == 0) {
			// No single common path element. This most
			// likely indicates differing drive letters, like C: and D:.
			// These paths cannot be relativized.
			throw new RelativePathException("No common path element found for '"+ target + "' and '" + base + "'");

		}

		// Do we need to add ../ to relativize the path?
		boolean isFile = true;
		int dirsUp, k;
		
		// A base missing from the file system counts as a file unless the original basePath ends
		// with the separator.
		final File f = new File(base);
		if (f.exists()) {
		    isFile = f.isFile();
		}
		else if (basePath.endsWith(pathSeparator)) {
			isFile = false;
		}

		final StringBuffer relativePath = new StringBuffer();
		if (baseElements.length != commonIndex) {
			// Continuing the example, a file base /x/c gives 3-2-1 = 0 steps and a result of a/b,
			// while a directory base gives one step and ../a/b.
			dirsUp = isFile ? baseElements.length-commonIndex-1 : baseElements.length-commonIndex;
			for (k = 0; k < dirsUp; k++){
				relativePath.append(".." + pathSeparator);
			}
		}

		// Done; append everything that is unique to the target
		// iff that is not empty
		if (common.length()>=target.length()){
			return relativePath.length() == 0 ? "." : relativePath.toString();
		}
		relativePath.append(target.substring(common.length()));
		return relativePath.toString();
	}

	
	/*
	 * Relative path from base to target, walking up through parent directories.
	 */
	public static String getRelativePath(final File base, final File target) {
		final File commonDirectory = base.getParentFile();

		try {
			if (commonDirectory == null) {
				throw new IOException("No common directory");
			}

			// The check runs against base itself: for base /x/y and target /x/y/z the result is z.
			final String commonDirectoryPath = base.getCanonicalPath();
			final String pathToTarget = target.getCanonicalPath();
			if (pathToTarget.startsWith(commonDirectoryPath + File.separator)) {
				return pathToTarget.substring(commonDirectoryPath.length()+1);
			}
			else {
				// Otherwise one level is climbed: for base /x/y and target /x/q the parent /x
				// prefixes the target, giving ../q; a miss recurses on the grandparent with
				// further ../ prefixes.
				File ancestorCommonDirectory = commonDirectory.getParentFile();
				if (ancestorCommonDirectory == null) {
					throw new IOException("No common directory");
				}

				final String ancestorCommonDirectoryPath = commonDirectory.getCanonicalPath();
				final String pathToTargetAncestor = target.getCanonicalPath();
				final String pathToTargetSegment =
						pathToTargetAncestor.startsWith(ancestorCommonDirectoryPath) ?
						pathToTargetAncestor.substring(
								ancestorCommonDirectoryPath.length()+1) :
									".." + File.separator + RelativePaths.getRelativePath(ancestorCommonDirectory, target);
						return ".." + File.separator + pathToTargetSegment;
			}
		}
		catch (Throwable t) {
			// IOException, including both no-common-directory cases, leaves as an undeclared
			// throw.
			throw sneakyThrow(t);
		}
	}

	/*
	 * Builds the path of me relative to other from their canonical path elements.
	 */
	public static File getRelativeFile(File me, File other) throws IOException {
		String[] othParts = other.getCanonicalPath().split(Pattern.quote(File.separator));
		String[] myParts = me.getCanonicalPath().split(Pattern.quote(File.separator));
		// The empty loop body leaves diffIdx at the first differing element.
		int diffIdx = 0;
		for (;
				diffIdx < myParts.length
				&& diffIdx < othParts.length
				&& myParts[diffIdx].equals(othParts[diffIdx]);
				diffIdx++) ;
		StringBuilder sb = new StringBuilder();
		// For me /x/a/b and other /x/c, diffIdx is 2, giving ../ then a/ and b/, so ../a/b after
		// trimming.
		if (diffIdx != othParts.length) {
			for (int i = diffIdx; i < othParts.length; i++) {
				sb.append(".." + File.separator);
			}
		}
		for (int i = diffIdx; i < myParts.length; i++) {
			sb.append(myParts[i] + File.separator);
		}
		// The trailing separator is kept only when me's path was given with one.
		if (sb.length() > 0 && !me.getPath().endsWith("/") && !me.getPath().endsWith("\\")) {
			sb.delete(sb.length() - File.separator.length(), sb.length()); 
		}
		return new File(sb.toString());
	}

	private static void printRelativeExamples() {
		final File cDummy = new File(new File("a","b"), "c");
		System.out.println(cDummy.getAbsolutePath());

		final File eDummy = new File(new File("a","d"), "e");
		String path = RelativePaths.relativize(cDummy.getAbsolutePath(), eDummy.getAbsolutePath(), File.separator);
		System.out.println("cRe: " + path);

		path = RelativePaths.relativize(eDummy.getAbsolutePath(),
				cDummy.getAbsolutePath(), File.separator);
		System.out.println("eRc: " + path);
		
		// Comparing a path with itself yields ., since no base elements remain and common exceeds
		// target by one separator.
		path = RelativePaths.relativize(eDummy.getAbsolutePath(),
		eDummy.getAbsolutePath(), File.separator);
	System.out.println("eRe=" + path);

		System.out.println("Relative File");
		try {
		System.out.println("cRe=" + RelativePaths.getRelativeFile(cDummy, eDummy));
		System.out.println("eRc=" + RelativePaths.getRelativeFile(eDummy, cDummy));
		System.out.println("getReleativePath(File, File)");
		} catch (IOException ixn) {
			;
		}
	}

	/*
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}

}
