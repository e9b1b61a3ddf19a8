/*
 * Searches each filesystem root recursively for directories whose bin subdirectory holds a file
 * named exactly java.exe, printing every directory it visits and each match. collectJres does the
 * walk, with findBinDir and containsJavaExe as the test, and both searchAndFindRoot and
 * scanAllRoots run it over File.listRoots(). findFilesystemRoot creates a probe directory under an
 * unused name in the working directory, climbs its absolute path to the top, deletes the probe and
 * returns that top.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class JreFinder {

	private static void searchAndFindRoot() {
		
		final JreFinder jreFinder = new JreFinder();
		
		File[] roots = File.listRoots();
					
		List<File> jres = new ArrayList<File>();
		
		for(final File aRoot : roots) {
			jreFinder.collectJres(aRoot, jres);
		}

		
		for(final File jre : jres) {
			System.out.println("Found jre: " + jre.getAbsolutePath());
		}
		
		findFilesystemRoot();
	}
	
	private void scanAllRoots() {
		File[] roots = File.listRoots();
		
					
		List<File> jres = new ArrayList<File>();
		
		for(File aRoot : roots) {
			collectJres(aRoot,jres);
		}
		
		for(File jre : jres) {
			System.out.println("Found jre: " + jre.getAbsolutePath());
		}
	}
	
	
	private void collectJres(File directory, List<File> recorded) {
		System.out.println("Searching: " + directory.getAbsolutePath());
		// listFiles is read again at each step, and the && chain stops at the first false, so a
		// directory with no listing or no bin is rejected before containsJavaExe runs.
		boolean jre = directory.isDirectory() 
				&& (directory.listFiles() != null)
				&& ( findBinDir(directory.listFiles()) != null )
				&& containsJavaExe( findBinDir(directory.listFiles()) );
		
		if( jre ) {
			recorded.add(directory.getAbsoluteFile());
		}
		
		// recurse down
		if( directory.isDirectory() && (directory.listFiles() != null) ) {
			for( File subFile : directory.listFiles() ) {
				collectJres(subFile, recorded);
			}
		}

	}
	
	/**
	 * Applies the same bin and java.exe test as collectJres, written out in one method.
	 */
	private boolean isJreRoot(File directory) {
		if( ! directory.isDirectory() ) {
			return false;
		}
		if(directory.listFiles() == null) {
			return false;
		}
		
		File binDir = null;
		
		for( File subFile : directory.listFiles() ) {
			if(subFile.isDirectory() && subFile.getName().equals("bin")) {
				binDir = subFile;
				break;
			}
		}
		if(binDir != null && binDir.isDirectory()) {
			boolean foundJava = false;
			for( File subFile : binDir.listFiles() ) {
				if( subFile.isFile() && subFile.getName().equals("java.exe")) {
					foundJava = true;
					break;
				}
			}
			if(foundJava) return true;
		}
		return false;
	}
	
	
	private static boolean containsJavaExe(File binDir) {
		if( ! binDir.isDirectory() ) return false;;
		
		File[] binFiles = binDir.listFiles();
		if( binFiles == null ) return false;
		
		for( File subFile : binFiles ) {
			if( subFile.isFile() && subFile.getName().equals("java.exe") ) {
				return true;
			}
		}
		
		return false;
	}
	
	

	private static File findBinDir(File[] listFiles) {
		for(File subFile : listFiles) {
			if(subFile.isDirectory() && subFile.getName().equals("bin")) {
				return subFile;
			}
		}
		return null;
	}

	private static File findFilesystemRoot() {
		String name = "foo";
		File probe = new File(name);
		int suffix = 0;

		// Appends an increasing number until no file of that name exists, for example foo, then
		// foo0, then foo1.
		while( probe.exists() ) {
			System.out.println("exists: " + probe);
			probe = new File(name + (suffix++));
		}
		
		boolean created = probe.mkdir();

		System.out.println("created: " + probe + ", " + created);
		
		File root = probe;
		while( root.getAbsoluteFile().getParentFile() != null ) {
			root = root.getAbsoluteFile().getParentFile();
		}
		
		probe.delete();

		System.out.println("found root: " + root);
		return root;
	}	
}
