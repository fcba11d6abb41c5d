package xmodel.runtime.console;

import java.io.OutputStream;
import java.io.PrintStream;

import javafx.scene.control.TextArea;
import javafx.scene.layout.StackPane;

import xmodel.MainApp;
import xmodel.util.Tools;

/**
 * The console pane: what the model prints while it runs shows here as well as on the standard
 * output.
 */
public class Console {

	private final TextArea area = new TextArea();

	public Console(MainApp mainApp, StackPane pane) {
		area.setEditable(false);
		pane.getChildren().add(area);
		PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				out.write(b);
				String s = String.valueOf((char) b);
				new Tools.Synch(() -> area.appendText(s)).schedule();
			}

			@Override
			public void write(byte[] b, int off, int len) {
				out.write(b, off, len);
				String s = new String(b, off, len);
				new Tools.Synch(() -> area.appendText(s)).schedule();
			}
		}, true));
	}

	public void clear() {
		area.clear();
	}

	/**
	 * Clears the console and scrolls it back to the top.
	 */
	public void reset() {
		area.clear();
		area.setScrollTop(0);
	}
}
