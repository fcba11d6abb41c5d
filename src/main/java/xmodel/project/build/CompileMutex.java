package xmodel.project.build;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps one compilation at a time for each name; clear forgets them all.
 */
public class CompileMutex {
	private static final Set<String> busy = new HashSet<>();

	public static synchronized boolean acquire(String name) { return busy.add(name); }

	public static synchronized void release(String name) { busy.remove(name); }

	public static synchronized void clear() { busy.clear(); }
}
