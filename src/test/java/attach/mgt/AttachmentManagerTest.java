/*
 * Checks that a project's attachment follows the project that is open. The test writes a jar
 * holding the compiled SavingAttachment class and saves one project without it and one with it. It
 * then opens the augmented project, saves it, and opens the plain one. It records the project
 * type, the attachment's class, the save count and the attachment left at the end.
 */
package attach.mgt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;

import xmodel.MainApp;
import xmodel.MainAppTest;
import xmodel.project.Project;

/**
 * A project's attachment is kept in its file, made again from the jar when it opens, told of
 * saves, and dropped when a project without one opens.
 */
class AttachmentManagerTest {

	@Test
	void attachmentFollowsTheOpenProject() throws Exception {
		// The jar entry copies the test's own class file bytes, read from the class path under the
		// same name.
		File jar = Files.createTempFile("attach", ".jar").toFile();
		String entry = "attach/mgt/SavingAttachment.class";
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
				InputStream in = SavingAttachment.class.getClassLoader().getResourceAsStream(entry)) {
			out.putNextEntry(new JarEntry(entry));
			in.transferTo(out);
		}
		File plain = Files.createTempFile("plain", ".nms").toFile();
		File augmented = Files.createTempFile("augmented", ".nms").toFile();
		MainApp app = MainAppTest.loadMain();
		List<Object> seen = MainAppTest.onFx(() -> {
			app.getFileManager().setCurrentProject(plain.getPath());
			app.handleSave();
			// The jar is set only after the plain file was saved, so only the augmented file
			// records it.
			app.getProject().jarFile = jar.getPath();
			app.getFileManager().setCurrentProject(augmented.getPath());
			app.handleSave();
			app.handleOpen(app.getFileManager().loadProjectFromFile(augmented));
			Project.PType type = app.getProject().pType.get();
			String kind = app.getAttachment().getClass().getName();
			// Only this save comes after the augmented project was opened, which is why the
			// expected count is 1.
			app.handleSave();
			app.handleOpen(app.getFileManager().loadProjectFromFile(plain));
			return Arrays.asList(type, kind, SavingAttachment.saves, app.getAttachment());
		});
		assertEquals(Arrays.asList(Project.PType.Augmented, SavingAttachment.class.getName(), 1, null), seen);
	}
}
