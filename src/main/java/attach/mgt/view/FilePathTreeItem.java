package attach.mgt.view;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javafx.collections.ObservableList;
import javafx.scene.control.TreeItem;

/**
 * A tree item for a path in the archive; its value is the absolute path, with a trailing slash
 * for a directory. A directory's children are read the first time they are asked for.
 */
public class FilePathTreeItem extends TreeItem<String> {

	private final Path path;
	private final boolean directory;
	private boolean loaded = false;

	public FilePathTreeItem(Path path) {
		this.path = path;
		this.directory = Files.isDirectory(path);
		setValue(getAbsolutePath());
	}

	public String getAbsolutePath() {
		String abs = path.toAbsolutePath().toString();
		return directory && !abs.endsWith("/") ? abs + "/" : abs;
	}

	@Override
	public boolean isLeaf() {
		return !directory;
	}

	@Override
	public ObservableList<TreeItem<String>> getChildren() {
		if (!loaded) {
			loaded = true;
			if (directory) {
				try (DirectoryStream<Path> entries = Files.newDirectoryStream(path)) {
					for (Path entry : entries)
						super.getChildren().add(new FilePathTreeItem(entry));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return super.getChildren();
	}
}
