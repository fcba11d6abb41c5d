/*
 * Tests the IPC panel and socket hub. It checks port lookup by id, that writing on a connection is
 * not blocked by a pending read, and that a command that cannot start is only reported. It also
 * checks that failed sends to ports where nothing listens are logged with the port tried. Each id
 * is made unique with System.nanoTime, so stored entries from earlier runs do not match.
 */
package ipc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

import xmodel.MainAppTest;

class IPCPanelTest {

	@Test
	void storedPortIsFoundUnderItsId() {
		String id = "test-" + System.nanoTime();
		// cput stores the port under the id with the IDPORT key, and getPortOf reads it back.
		IPCPanel.cput(id, IPCPanel.IDPORT, "8790");
		assertEquals("8790", IPCPanel.getPortOf(id));
		assertNull(IPCPanel.getPortOf(id + "-unknown"));
	}

	@Test
	void aWriterIsNotHeldOffByAReader() throws Exception {
		ExecutorService pool = Executors.newCachedThreadPool();
		// The server uses fixed port 18700, and the finally block closes it whether the test
		// passes or fails.
		SocketHub.Server server = new SocketHub.Server(18700);
		try {
			CompletableFuture<SocketHub.Comm> accepted = CompletableFuture.supplyAsync(server::listen, pool);
			SocketHub.Comm near = new SocketHub.Client(server.getPort()).connect();
			SocketHub.Comm far = accepted.get(10, TimeUnit.SECONDS);
			CompletableFuture<String> reply = CompletableFuture.supplyAsync(() -> {
				try {
					return near.readLine();
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}, pool);
			// The pause gives the reader time to block in readLine before the write starts.
			Thread.sleep(300);
			// The write runs on another thread with a 5 second limit, so if the blocked reader
			// held it off, this get would time out.
			CompletableFuture.runAsync(() -> near.println("ping"), pool).get(5, TimeUnit.SECONDS);
			assertEquals("ping", far.readLine());
			far.println("pong");
			assertEquals("pong", reply.get(5, TimeUnit.SECONDS));
		} finally {
			server.close();
			pool.shutdownNow();
		}
	}

	@Test
	void aCommandThatCannotStartIsOnlyReported() throws Exception {
		// There is no assertion; the test passes as long as no exception escapes.
		BBEngine.executeCommands("no-such-command-" + System.nanoTime());
	}

	/** Enter after the sent text was deleted sends what is left; a failed send logs the port tried. */
	@Test
	void failedSendsLogThePortTried() throws Exception {
		String id = "test-" + System.nanoTime();
		int target, other;
		// Port 0 gets a free port for each socket. Both sockets close at the end of this block, so
		// nothing listens on either port and sends there fail.
		try (ServerSocket a = new ServerSocket(0); ServerSocket b = new ServerSocket(0)) {
			target = a.getLocalPort();
			other = b.getLocalPort();
		}
		IPCPanel.cput(id + "-target", IPCPanel.IDPORT, String.valueOf(target));
		IPCPanel.cput(id + "-other", IPCPanel.IDPORT, String.valueOf(other));
		IPCPanel panel = MainAppTest.onFx(() -> {
			IPCPanel p = new IPCPanel(id, id + "-target");
			p.show();
			return p;
		});
		try {
			MainAppTest.onFx(() -> {
				Stage stage = (Stage) Window.getWindows().stream().filter(w -> id.equals(((Stage) w).getTitle())).findFirst().get();
				TextArea in = (TextArea) stage.getScene().lookup("#inArea");
				// Each text is set and then Enter is typed as "\r", so the panel sends twice to
				// its target.
				for (String text : List.of("hello\n", "hi\n")) {
					in.setText(text);
					in.fireEvent(new KeyEvent(KeyEvent.KEY_TYPED, "\r", "", KeyCode.UNDEFINED, false, false, false, false));
				}
				// This send names the other id, so its failure logs the other port.
				panel.createIPC().send(Jsonable.IPCString.create("x"), id + "-other");
				return null;
			});
			List<String> log = MainAppTest.onFx(() -> {
				Stage stage = (Stage) Window.getWindows().stream().filter(w -> id.equals(((Stage) w).getTitle())).findFirst().get();
				// Failure reports are the log lines that start with "**".
				return Arrays.stream(((TextArea) stage.getScene().lookup("#logArea")).getText().split("\n"))
						.filter(line -> line.startsWith("**")).toList();
			});
			assertEquals(List.of("** Target Failure " + target + " **", "** Target Failure " + target + " **",
					"** Target Failure " + other + " **"), log);
		} finally {
			MainAppTest.onFx(() -> {
				panel.close();
				return null;
			});
		}
	}
}
