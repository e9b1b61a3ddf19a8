/*
 * Static holder for settings shared by the whole process: the debug flag, the main window, the
 * main jar, the preset names and a table of known durations. Release information is read from
 * release.properties in the working directory on every call. The identity and dump helpers write
 * system properties and environment variables to the debug log or to standard output.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarFile;

public final class Environment {
	
	public static boolean debugLogging = true;
	
	private static String licenseFile = "License_agreement.txt";
	private static String acceptedLicenseFile = "License_agreement_I_Accepted_it.txt";
	private static String mainJarFile = "mai.jar";
	private static String sessionsDir = "sessions";
	/**
	 * LicenceAgreementAction assigns this each time it runs.
	 */
	public static JarFile mainJar;
	public static boolean licenseAccepted = false;
	public static String buildCode = "(03162)";
	public static Collection presetNames;
	private static long[] knownDurations;
	static {
		presetNames = new ArrayList(); presetNames.add("A");
		// Holds nine exact values, the first being zero; isKnownDuration matches only these, for
		// example 960 (3*320) but not 961.
		knownDurations = new long[] {0, 3*320, 4*360, 3*640, 4*660, 4*690, 4*720, 3*1040, 4*840};
	}
	/**
	 * The log, licence and MIDI actions dereference this without null checks, so it must be set
	 * before they run.
	 */
	public static MainFrame mainWindow;
	
	// Returns true if we have some sort of identity. false otherwise (we lost it)
	public static boolean hasIdentity() {
		boolean havePrivateIdentity = false;
		Properties p = System.getProperties();
		DebugUtil.log("******************* Path" + System.getProperty("PATH"));
		logSystemProperties(p);
		// A single non-null entry among these two properties and six environment variables is
		// enough for true; if all are absent the result is false.
		String[] sysProps = { "os.name", "user.name" };
		for (int i =0; i < sysProps.length; i++) {
			String s = sysProps[i];
			String sysProp = p.getProperty(s);
			if (sysProp != null) {
				havePrivateIdentity = havePrivateIdentity | true;
			}
		}
		Map<String,String> env = System.getenv();
		String[] envProps = { "PROCESSOR_IDENTIFIER", "OS", "USER", "USERNAME", "HOSTNAME", "USERDOMAIN" };
		for (int i =0; i < envProps.length; i++) {
			String envProp = env.get(envProps[i]);
			if (envProp != null) {
				havePrivateIdentity = havePrivateIdentity | true;
			}
		}
	
		return havePrivateIdentity;
	}
	
	private static void logSystemProperties(Properties p) {
		// A null argument falls back to the current system properties, and
		// dumpPropertiesAndEnvironment relies on this.
		if (p == null) {
			p = System.getProperties();
		}
		Enumeration<?> pe = p.propertyNames();
		while (pe.hasMoreElements()) {
			String key = (String)pe.nextElement();
			DebugUtil.log("sys: " + key + ": " + p.getProperty(key));
		}
	}
	
	private static void dumpEnvironment() {
		Map<String, String> env = System.getenv();
		for (String envName : env.keySet()) {
			System.out.println(envName + "=" + env.get(envName));
		}
	}
	
	private static void dumpPropertiesAndEnvironment() {
		logSystemProperties(null);
		Map<String, String> env = System.getenv();
		for (String envName : env.keySet()) {
			System.out.println(envName + "=" + env.get(envName));
		}
	}
	
	public static String getCurrentRelease() {
		return readReleaseProperty("currentRelease");
	}
	
	public static String getReleaseDate() {
		return readReleaseProperty("releaseDate");
	}
	
	private static String readReleaseProperty(String key) {
		Properties release = new Properties();
		File relFile = new File("release.properties");
		String s = null;
		// The file is reread on each call; a missing file, a read error or an absent key all end
		// in empty text rather than an exception.
		try (FileReader reader = new FileReader(relFile)) {
			release.load(reader);
			s = release.getProperty(key);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {}
		if (s == null)
			s = "";
		return s;
	}
	
	private static boolean isKnownDuration(long d) {
		long[] durations = knownDurations; int count = durations.length;
		
		for (int i = 0; i < count; ++i) {
			long known = durations[i];
			if (known == d) {
				return true;
			}
		}
		
		return false;
	}
}
