package attach.mgt;

import attach.Attachment;
import attach.mgt.view.AttachViewer;
import attach.mgt.view.FilePathTreeItem;

import common.BaseApp;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import javafx.stage.FileChooser;

import xmodel.project.Project;

/**
 * Adds, views, exports and retrieves a project's attachment: a jar whose classes the attach
 * loader serves and whose concrete Attachment class becomes the application's attachment.
 */
public class AttachmentManager {

	private final BaseApp mainApp;

	public AttachmentManager(BaseApp mainApp) {
		this.mainApp = mainApp;
	}

	private File chooseJar(String title, boolean save) {
		FileChooser chooser = new FileChooser();
		chooser.setTitle(title);
		chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Attachments", "*.jar"));
		return save ? chooser.showSaveDialog(mainApp.getPrimaryStage()) : chooser.showOpenDialog(mainApp.getPrimaryStage());
	}

	public void handleAttachment() {
		File jar = chooseJar("Add Attachment", false);
		if (jar == null)
			return;
		Project project = mainApp.getProject();
		project.jarFile = jar.getPath();
		loadAttachment(project);
		mainApp.setAppDirty(true);
	}

	/**
	 * Serves the project's attachment jar, if it names one, through a new attach loader.
	 */
	public void loadAttachment(Project project) {
		if (project.jarFile == null || project.jarFile.isEmpty())
			return;
		File jar = new File(project.jarFile);
		unloadAttachment();
		try (JarFile jf = new JarFile(jar)) {
			URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, ClassLoader.getSystemClassLoader());
			mainApp.setAttachLoader(loader);
			project.jarTime = new Date(jar.lastModified()).toString();
			project.pType.set(Project.PType.Augmented);
			mainApp.setAttachment(null);
			for (Enumeration<JarEntry> e = jf.entries(); e.hasMoreElements();) {
				String name = e.nextElement().getName();
				if (!name.endsWith(".class") || name.contains("$"))
					continue;
				Class<?> cls = loader.loadClass(name.substring(0, name.length() - 6).replace('/', '.'));
				if (Attachment.class.isAssignableFrom(cls) && !Modifier.isAbstract(cls.getModifiers())) {
					Attachment attachment = (Attachment) cls.getConstructor().newInstance();
					attachment.initProps();
					mainApp.setAttachment(attachment);
					break;
				}
			}
		} catch (IOException | ReflectiveOperationException e) {
			e.printStackTrace();
		}
	}

	public void unloadAttachment() {
		try {
			mainApp.getAttachLoader().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mainApp.setAttachLoader(new URLClassLoader(new URL[0], ClassLoader.getSystemClassLoader()));
	}

	/**
	 * Shows the attachment jar's packages, named as the viewer's tree names them.
	 */
	public void viewAttachment() {
		String jar = mainApp.getProject().jarFile;
		// an attachment that the model made, such as an NL model, has no jar to show
		if (jar == null || jar.isEmpty())
			return;
		ArrayList<String> pkgs = new ArrayList<>();
		try (FileSystem fs = FileSystems.newFileSystem(Path.of(jar));
				Stream<Path> top = Files.list(fs.getPath("/"))) {
			top.filter(p -> !p.toString().startsWith("/META-INF")).forEach(p -> pkgs.add(new FilePathTreeItem(p).getValue()));
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		new AttachViewer(jar, pkgs);
	}

	/**
	 * Writes the attachment jar's entries to a new archive, where the attachment adds its own.
	 */
	public void handleExport() {
		Project project = mainApp.getProject();
		if (project.jarFile == null || project.jarFile.isEmpty())
			return;
		File target = chooseJar("Export", true);
		if (target == null)
			return;
		target.delete();
		try (FileSystem from = FileSystems.newFileSystem(Path.of(project.jarFile));
				FileSystem part = FileSystems.newFileSystem(URI.create("jar:" + target.toURI()), Map.of("create", "true"));
				Stream<Path> paths = Files.walk(from.getPath("/"))) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path to = part.getPath(p.toString());
				if (Files.isDirectory(p))
					Files.createDirectories(to);
				else
					Files.copy(p, to);
			}
			if (mainApp.getAttachment() != null)
				mainApp.getAttachment().handleExport(part);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lets the attachment retrieve itself; otherwise an archive is chosen and attached in place
	 * of the current one.
	 */
	public void handleRetrieve() {
		Attachment attachment = mainApp.getAttachment();
		if (attachment != null && attachment.handleRetrieve()) {
			attachment.update();
			return;
		}
		handleAttachment();
	}
}
