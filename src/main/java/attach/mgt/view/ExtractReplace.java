package attach.mgt.view;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javafx.stage.FileChooser;

/**
 * Copies a file out of the open archive, or replaces one in it with a file from disk; a
 * replacement reloads the file's open tab and marks its package changed.
 */
public class ExtractReplace {

	private final AttachViewer viewer;

	public ExtractReplace(AttachViewer viewer) {
		this.viewer = viewer;
	}

	public void extract(String archivePath, FileSystem fs) {
		Path source = fs.getPath(archivePath);
		FileChooser chooser = new FileChooser();
		chooser.setTitle("Extract " + archivePath);
		chooser.setInitialFileName(source.getFileName().toString());
		File target = chooser.showSaveDialog(null);
		if (target == null)
			return;
		try {
			Files.copy(source, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void replace(String archivePath, FileSystem fs) {
		Path target = fs.getPath(archivePath);
		FileChooser chooser = new FileChooser();
		chooser.setTitle("Replace " + archivePath);
		File source = chooser.showOpenDialog(null);
		if (source == null)
			return;
		try {
			Files.copy(source.toPath(), target, StandardCopyOption.REPLACE_EXISTING);
			viewer.refresh(target);
			viewer.dirtify(target.getName(0));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
