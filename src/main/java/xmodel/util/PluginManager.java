package xmodel.util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import xmodel.project.design.comp.Component;
import xmodel.project.design.palette.PaletteSet;

/**
 * Finds the palette sets of the plug-in components under a package root: every concrete
 * component class in a package <root>...<set>.design joins the palette set named <set>.
 */
public class PluginManager {

	public Collection<PaletteSet> getPaletteSets(String base) {
		return getPaletteSets(base, PluginManager.class.getClassLoader());
	}

	/**
	 * The palette sets that the loader finds under base, such as those of an extension jar.
	 */
	public Collection<PaletteSet> getPaletteSets(String base, ClassLoader loader) {
		Map<String, PaletteSet> sets = new TreeMap<>();
		for (String className : findClasses(base, loader)) {
			String[] parts = className.split("\\.");
			if (parts.length < 3 || !parts[parts.length - 2].equals("design"))
				continue;
			try {
				Class<?> cls = Class.forName(className, true, loader);
				if (!Component.class.isAssignableFrom(cls) || Modifier.isAbstract(cls.getModifiers()))
					continue;
				String setName = parts[parts.length - 3];
				sets.computeIfAbsent(setName, PaletteSet::new).components.add(cls);
			} catch (ClassNotFoundException | LinkageError e) {
				e.printStackTrace();
			}
		}
		return new ArrayList<>(sets.values());
	}

	/**
	 * Every component class that the palette sets under base hold.
	 */
	public List<Class<?>> getComponentClasses(String base) {
		List<Class<?>> res = new ArrayList<>();
		for (PaletteSet set : getPaletteSets(base))
			res.addAll(set.components);
		return res;
	}

	/**
	 * The names of the top-level classes under the package root, from directories and jars alike.
	 */
	private TreeSet<String> findClasses(String base, ClassLoader loader) {
		TreeSet<String> res = new TreeSet<>();
		String root = base.replace('.', '/');
		List<File> jars = new ArrayList<>();
		List<Path> dirs = new ArrayList<>();
		try {
			// a loader of its own jars, such as an extension's, is searched in those alone
			if (loader instanceof URLClassLoader) {
				for (URL url : ((URLClassLoader) loader).getURLs()) {
					File file = toFile(url);
					if (file.isDirectory())
						dirs.add(file.toPath().resolve(root));
					else
						jars.add(file);
				}
			} else {
				for (URL url : Collections.list(loader.getResources(root))) {
					if (url.getProtocol().equals("jar"))
						jars.add(toFile(((JarURLConnection) url.openConnection()).getJarFileURL()));
					else if (url.getProtocol().equals("file"))
						dirs.add(toFile(url).toPath());
				}
			}
			for (File file : jars)
				try (JarFile jar = new JarFile(file)) {
					jar.stream().map(e -> e.getName()).filter(n -> n.startsWith(root + "/")).forEach(n -> addClass(res, n));
				}
			for (Path dir : dirs)
				if (Files.isDirectory(dir))
					try (Stream<Path> paths = Files.walk(dir)) {
						paths.forEach(p -> addClass(res, root + "/" + dir.relativize(p).toString().replace(File.separatorChar, '/')));
					}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	private static File toFile(URL url) {
		return new File(URLDecoder.decode(url.getPath(), StandardCharsets.UTF_8));
	}

	private static void addClass(TreeSet<String> res, String path) {
		if (path.endsWith(".class") && !path.contains("$"))
			res.add(path.substring(0, path.length() - ".class".length()).replace('/', '.'));
	}
}
