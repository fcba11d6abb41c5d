/*
 * Start-up services shared by the programs: the version, the licence token check, and the
 * encoding of preference keys and values.
 */
package common;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class Common {

	public static final String DefaultVersion = "1.0";

	private static String version = DefaultVersion;

	/**
	 * Reads the version from the jar manifest; outside a jar the default stays.
	 */
	public static void init() {
		String implVersion = Common.class.getPackage().getImplementationVersion();
		if (implVersion != null)
			version = implVersion;
	}

	public static String getVersion() { return version; }

	/**
	 * A product may start only when its token is installed for the user, as a non-empty file
	 * ~/.nmb/tokens/product. Nothing in this program makes one.
	 */
	public static boolean checkForToken(String product) {
		File token = new File(new File(System.getProperty("user.home"), ".nmb/tokens"), product);
		try {
			if (token.isFile() && !Files.readString(token.toPath()).isBlank())
				return true;
		} catch (IOException e) {
			// unreadable counts as missing
		}
		System.err.println("No licence token for " + product + " is installed for this user; cannot start.");
		return false;
	}

	/**
	 * Preference keys and values are stored as they are given; dpref undoes epref.
	 */
	public static String epref(String pref) { return pref; }

	public static String dpref(String pref) { return pref; }
}
