/*
 * Tests the attachment viewer on the FX thread. The first test builds a small jar with an attach
 * and an other package. It checks that the viewer roots only the given package and that dirtying a
 * path marks that root. The second test checks that a jar path that does not exist still opens a
 * new window.
 */
package attach.mgt.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javafx.application.Platform;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

import xmodel.MainAppTest;

class AttachViewerTest {

	@Test
	void showsTheGivenPackagesAndMarksAChangedOne() throws Exception {
		// Platform.startup throws IllegalStateException when the FX toolkit is already running, as
		// when another test started it first, so that case is ignored.
		try {
			Platform.startup(() -> {});
		} catch (IllegalStateException alreadyStarted) {
		}
		Path jar = Files.createTempFile("attach", ".jar");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar.toFile()))) {
			// The entries are empty, since only their paths matter for the package tree.
			for (String name : List.of("attach/", "attach/A.java", "other/", "other/B.java"))
				zip.putNextEntry(new ZipEntry(name));
		}
		CompletableFuture<AttachViewer> shown = new CompletableFuture<>();
		Platform.runLater(() -> shown.complete(new AttachViewer(jar.toString(), new ArrayList<>(List.of("/attach/")))));
		AttachViewer viewer = shown.get(30, TimeUnit.SECONDS);

		// Only the package passed in gets a root; "other/" is left out even though it is in the
		// jar.
		assertEquals(List.of("/attach/"), new ArrayList<>(viewer.pathToRoot.keySet()));
		CompletableFuture<String> marked = new CompletableFuture<>();
		Platform.runLater(() -> {
			// The path is relative and has no slashes, yet it marks the "/attach/" root by
			// appending '*'.
			viewer.dirtify(Paths.get("attach"));
			marked.complete(viewer.pathToRoot.get("/attach/").getValue());
		});
		assertEquals("/attach/*", marked.get(30, TimeUnit.SECONDS));
	}

	@Test
	void aMissingArchiveStillOpensTheWindow() throws Exception {
		assertTrue(MainAppTest.onFx(() -> {
			int before = Window.getWindows().size();
			new AttachViewer(Paths.get("missing", "none.jar").toString(), new ArrayList<>(List.of("/attach/")));
			// Exactly one new window must exist after the constructor returns.
			return Window.getWindows().size() == before + 1;
		}));
	}
}
