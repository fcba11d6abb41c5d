/*
 * Test support and tests for the main application window. startToolkit starts the JavaFX platform,
 * onFx runs a job on the FX thread and hands its result or failure back to the calling thread, and
 * loadMain builds a MainApp through init and an FXMLLoader on Main.fxml. root climbs from the run
 * field to the topmost node, so box and item can look controls up by id or menu text; the other
 * test classes reuse onFx, loadMain and box. The tests cover a fresh project, the token check,
 * save and reopen, cut, copy and paste with renaming and offset, dirty marking, XML saving and
 * reload.
 */
package xmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import common.Common;

import xmodel.project.Capsule;
import xmodel.project.Project;
import xmodel.project.design.comp.Component;
import xmodel.util.HTMLEdit;

import xplugin.comp.basic.design.Const;

/**
 * The main window, loaded behind the token check as build loads it.
 */
public class MainAppTest {

	@BeforeAll
	static void startToolkit() {
		// Platform.startup throws IllegalStateException once the toolkit is running, which is the
		// case on each call after the first because onFx calls this too; the empty catch makes
		// repeated calls harmless.
		try {
			Platform.startup(() -> {});
			// a window a test shows and hides is not the last one of the program
			Platform.setImplicitExit(false);
		} catch (IllegalStateException alreadyStarted) {
		}
	}

	/**
	 * The caller blocks until the FX thread has run the job, so it must not be called from the FX
	 * thread itself, where the queued job could not run. Anything the job throws comes back out of
	 * get wrapped in an ExecutionException, so a failure inside the job fails the test; after 30
	 * seconds get throws TimeoutException.
	 */
	public static <T> T onFx(java.util.concurrent.Callable<T> job) throws Exception {
		startToolkit();
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(job.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		return result.get(30, TimeUnit.SECONDS);
	}

	/**
	 * The app is set as controller before load, so the fields and handlers named in Main.fxml are
	 * bound to this MainApp instance.
	 */
	public static MainApp loadMain() throws Exception {
		return onFx(() -> {
			MainApp app = new MainApp();
			app.init();
			FXMLLoader loader = new FXMLLoader(MainApp.class.getResource("resources/Main.fxml"));
			loader.setController(app);
			loader.load();
			return app;
		});
	}

	/**
	 * Relies on the run field being inside the loaded scene graph; a lookup from the topmost node
	 * reaches every control of the window.
	 */
	private static Node root(MainApp app) {
		Node root = app.getRunField();
		while (root.getParent() != null)
			root = root.getParent();
		return root;
	}

	/**
	 * The main window's check box of that id.
	 */
	public static CheckBox box(MainApp app, String id) {
		return (CheckBox) root(app).lookup("#" + id);
	}

	/**
	 * The main window's menu item of that text.
	 */
	static MenuItem item(MainApp app, String text) {
		// Searches only the direct items of each menu in the first node with style class menu-bar;
		// get throws NoSuchElementException when no item has that text.
		return ((MenuBar) root(app).lookup(".menu-bar")).getMenus().stream().flatMap(menu -> menu.getItems().stream())
				.filter(item -> text.equals(item.getText())).findFirst().get();
	}

	@Test
	void mainWindowStartsWithAFreshProject() throws Exception {
		MainApp app = loadMain();
		assertNotNull(app.getRunManager());
		assertNotNull(app.getBuildManager());
		assertNotNull(app.getPropManager());
		assertEquals(1, app.getProject().capsuleList().size());
		assertEquals(app.getProject().getMainCapsule(), app.getCapsule());
	}

	@Test
	void startIsRefusedWithoutToken() throws Exception {
		// user.home points at a fresh empty directory while the check runs and is restored in
		// finally, so later tests see the real home again.
		String home = System.getProperty("user.home");
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		try {
			assertFalse(Common.checkForToken("NMBDesigner"));
		} finally {
			System.setProperty("user.home", home);
		}
	}

	@Test
	void savedProjectReopensWithItsCapsulesAndComponents() throws Exception {
		MainApp app = loadMain();
		File file = Files.createTempFile("model", ".nms").toFile();
		Project reopened = onFx(() -> {
			// The first component class of the palette set named basic; the cast below assumes it
			// is Const.
			Class<?> type = app.getPluginManager().getPaletteSets(MainApp.PluginBase).stream()
				.filter(set -> set.name.equals("basic")).findFirst().get().components.get(0);
			Const placed = (Const) app.getViewManager().place(type, 10, 20);
			placed.setValue("3");
			app.getProject().addCapsule(new Capsule());
			app.getProject().capsuleList().get(1).setName("Second");
			app.getProject().setDt(0.5);
			app.getFileManager().setCurrentProject(file.getPath());
			// handleSave writes to the path set just before it as the current project.
			app.handleSave();
			return app.getFileManager().loadProjectFromFile(file);
		});
		// The main capsule keeps its default name Untitled and the added one its new name, in list
		// order.
		assertEquals(List.of("Untitled", "Second"), reopened.capsuleList().stream().map(Capsule::getName).toList());
		assertEquals(0.5, reopened.getDt());
		assertEquals(app.getProject().getProjectID(), reopened.getProjectID());
		// The placed constant was named Const1 when placed; its y of 20 from place must survive
		// the round trip.
		Const reread = (Const) reopened.capsuleList().get(0).getComponent("Const1");
		assertEquals("3", reread.getValue());
		assertEquals(20, reread.getY());
	}

	@Test
	void cutComponentIsPastedBackAndUndoTakesItOut() throws Exception {
		MainApp app = loadMain();
		List<Integer> counts = onFx(() -> {
			Capsule capsule = app.getCapsule();
			app.getViewManager().place(Const.class, 0, 0);
			app.getViewManager().cut();
			int afterCut = capsule.getComponents().size();
			app.getViewManager().paste();
			int afterPaste = capsule.getComponents().size();
			app.getViewManager().paste();
			String second = capsule.getComponents().get(1).getName();
			app.getUEManager().undo();
			// The third entry is 1 when the second paste was renamed away from Const1. Expected 0,
			// 1, 1, 1: cut empties the capsule, the first paste puts one component back, the
			// second adds a renamed one, and undo takes that second paste out again.
			return List.of(afterCut, afterPaste, second.equals("Const1") ? 0 : 1, capsule.getComponents().size());
		});
		assertEquals(List.of(0, 1, 1, 1), counts);
	}

	@Test
	void pastedCodeFollowsTheRenaming() throws Exception {
		MainApp app = loadMain();
		String code = onFx(() -> {
			app.getViewManager().place(xplugin.comp.input.design.Param.class, 0, 0);
			((Const) app.getViewManager().place(Const.class, 0, 50)).setValue("Param1 * 2 + Param10");
			app.getViewManager().handleSelectAll();
			app.getViewManager().copy();
			app.getViewManager().paste();
			return ((Const) app.getCapsule().getComponent("Const2")).getValue();
		});
		// Copying both components renames Param1 to Param2 inside the pasted constant's code,
		// while Param10 is left as it is, since it is another name and not Param1 with a suffix.
		assertEquals("Param2 * 2 + Param10", code);
	}

	@Test
	void addedCapsuleItsRenamingAndDocumentationMarkTheProjectChanged() throws Exception {
		MainApp app = loadMain();
		List<Boolean> marked = onFx(() -> {
			item(app, "Add Capsule").fire();
			boolean added = app.isAppDirty();
			// The flag is cleared between actions so each recorded value reflects only the action
			// before it.
			app.setAppDirty(false);
			app.getProject().capsuleList().get(1).setName("Second");
			boolean renamed = app.isAppDirty();
			app.setAppDirty(false);
			item(app, "Documentation...").fire();
			// The last Stage whose root is an HTMLEdit is taken as the documentation window just
			// opened; reduce keeps the final match.
			Node doc = Window.getWindows().stream().filter(w -> w instanceof Stage && w.getScene().getRoot() instanceof HTMLEdit)
					.reduce((older, newer) -> newer).get().getScene().getRoot();
			// A typed key in the editor must count as a change to the project; the window is
			// hidden afterwards so it does not stay open for later tests.
			doc.fireEvent(new KeyEvent(KeyEvent.KEY_TYPED, "a", "", KeyCode.UNDEFINED, false, false, false, false));
			doc.getScene().getWindow().hide();
			return List.of(added, renamed, app.isAppDirty());
		});
		assertEquals(List.of(true, true, true), marked);
	}

	@Test
	void pastedCopyLandsBesideItsOriginal() throws Exception {
		MainApp app = loadMain();
		List<Double> at = onFx(() -> {
			app.getViewManager().select(app.getViewManager().place(Const.class, 100, 60), true);
			app.getViewManager().copy();
			app.getViewManager().paste();
			Component pasted = app.getCapsule().getComponent("Const2");
			return List.of(pasted.getX(), pasted.getY());
		});
		// The copy lands 20 to the right and 20 below the original placed at (100, 60).
		assertEquals(List.of(120.0, 80.0), at);
	}

	@Test
	void saveAsXMLMakesAnXMLProjectBesideItsFile() throws Exception {
		MainApp app = loadMain();
		File file = new File(Files.createTempDirectory("xml").toFile(), "model.nms");
		List<Object> saved = onFx(() -> {
			app.getProject().setName("model");
			app.getFileManager().setCurrentProject(file.getPath());
			app.handleSave();
			item(app, "Save As XML...").fire();
			return List.of(app.getProject().pType.get(), item(app, "Save As XML...").isDisable(), app.getFileManager().getCurrentProject());
		});
		File xml = new File(file.getParentFile(), "model.xml");
		// After Save As XML the project type is SimpleXML, the menu item is disabled and the
		// current project is model.xml in the same directory as model.nms.
		assertEquals(List.of(Project.PType.SimpleXML, true, xml.getPath()), saved);
		assertTrue(xml.isFile());
	}

	@Test
	void aNewProjectHasNothingToReload() throws Exception {
		MainApp app = loadMain();
		// A freshly loaded project that was never saved makes reloadProject return false.
		assertFalse(onFx(app::reloadProject));
	}
}
