/*
 * Collects fully qualified class names under a package into a sorted set, from jar entries or by
 * walking directories. It then loads each name without initializing the class, skips nested
 * classes and package-info or module-info, and keeps those the filter accepts.
 */
package base.util.scan;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Lists the classes of a package found on the class path, in folders or jars.
 */
public class ClassScan {

	/**
	 * The top-level classes of the package (and of its subpackages when recursive) that filter
	 * accepts (all when filter is null), in the order of their names.
	 */
	public static ArrayList<Class<?>> getPackageClasses(String pacote, boolean recursive, ClassFilter filter) throws Exception {
		// The context loader comes first so that the classes the running code sees are found; the
		// class's own loader is used only when no context loader is set.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = ClassScan.class.getClassLoader();
		}
		String path = pacote.replace('.', '/');
		// The set drops a name found under several class path roots and yields the names in sorted
		// order.
		TreeSet<String> nomes = new TreeSet<>();
		Enumeration<URL> urls = loader.getResources(path);
		while (urls.hasMoreElements()) {
			URL url = urls.nextElement();
			URLConnection con = url.openConnection();
			if (con instanceof JarURLConnection) {
				try (JarFile jar = ((JarURLConnection) con).getJarFile()) {
					Enumeration<JarEntry> entries = jar.entries();
					while (entries.hasMoreElements()) {
						String nome = entries.nextElement().getName();
						if (nome.startsWith(path + "/") && nome.endsWith(".class")) {
							// Cuts off the "path/" prefix and the 6 characters of ".class": with
							// path "a", the entry "a/b/C.class" gives "b/C", which is kept only
							// when recursive because it still holds a "/".
							String resto = nome.substring(path.length() + 1, nome.length() - 6);
							if (recursive || resto.indexOf('/') < 0) {
								nomes.add(pacote + "." + resto.replace('/', '.'));
							}
						}
					}
				}
			} else if ("file".equals(url.getProtocol())) {
				// The file URL path is percent-encoded, so it is decoded before it is used as a
				// folder (%20 becomes a blank).
				listar(new File(URLDecoder.decode(url.getPath(), StandardCharsets.UTF_8)), pacote, recursive, nomes);
			}
		}
		ArrayList<Class<?>> classes = new ArrayList<>();
		for (String nome : nomes) {
			// A '$' in the name marks a nested or anonymous class.
			if (nome.indexOf('$') >= 0 || nome.endsWith("package-info") || nome.endsWith("module-info")) {
				continue;
			}
			// Passing false loads the class without running its static initializers.
			Class<?> c = Class.forName(nome, false, loader);
			if (filter == null || filter.accept(c)) {
				classes.add(c);
			}
		}
		return classes;
	}

	private static void listar(File dir, String pacote, boolean recursive, TreeSet<String> nomes) {
		File[] files = dir.listFiles();
		// listFiles gives null for a path that is not a readable folder, and such a path is
		// skipped without an error.
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				if (recursive) {
					// Subfolders are entered only when recursive, matching the "/" check in the
					// jar branch.
					listar(f, pacote + "." + f.getName(), true, nomes);
				}
			} else if (f.getName().endsWith(".class")) {
				nomes.add(pacote + "." + f.getName().substring(0, f.getName().length() - 6));
			}
		}
	}
}
