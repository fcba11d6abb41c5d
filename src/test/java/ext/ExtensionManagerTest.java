/*
 * Checks that a project's extension follows the project that is open. The test writes a jar
 * holding the Const component class and saves one project without it and one with it. It opens the
 * extended project, then the plain one, and counts the extension manager's component classes after
 * each open.
 */
package ext;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;

import xmodel.MainApp;
import xmodel.MainAppTest;

import xplugin.comp.basic.design.Const;

/**
 * A project's extension is kept in its file, loaded when it opens and unloaded when another
 * project opens.
 */
class ExtensionManagerTest {

	@Test
	void extensionFollowsTheOpenProject() throws Exception {
		File jar = Files.createTempFile("ext", ".jar").toFile();
		// The class file bytes of Const are copied from the class path into the jar under the same
		// entry name.
		String entry = "xplugin/comp/basic/design/Const.class";
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
				InputStream in = Const.class.getClassLoader().getResourceAsStream(entry)) {
			out.putNextEntry(new JarEntry(entry));
			in.transferTo(out);
		}
		File plain = Files.createTempFile("plain", ".nms").toFile();
		File extended = Files.createTempFile("extended", ".nms").toFile();
		MainApp app = MainAppTest.loadMain();
		List<Integer> counts = MainAppTest.onFx(() -> {
			app.getFileManager().setCurrentProject(plain.getPath());
			app.handleSave();
			// The extension is set only after the plain file was saved, so the plain project
			// records none.
			app.getProject().setExt(jar.getPath());
			app.getFileManager().setCurrentProject(extended.getPath());
			app.handleSave();
			app.handleOpen(app.getFileManager().loadProjectFromFile(extended));
			int opened = app.getExtensionManager().getComponentClasses().size();
			app.handleOpen(app.getFileManager().loadProjectFromFile(plain));
			return List.of(opened, app.getExtensionManager().getComponentClasses().size());
		});
		// The single class in the jar gives a count of 1, and opening the plain project drops it
		// to 0.
		assertEquals(List.of(1, 0), counts);
	}
}
