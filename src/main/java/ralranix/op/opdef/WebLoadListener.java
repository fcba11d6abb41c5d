package ralranix.op.opdef;

import java.awt.Desktop;
import java.net.URI;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.scene.web.WebView;

import org.w3c.dom.NodeList;
import org.w3c.dom.events.EventTarget;

/**
 * Watches the preview's loads: once a page is in, a click on one of its links opens the link in
 * the system's browser instead of replacing the preview.
 */
class WebLoadListener implements ChangeListener<Worker.State> {

	private final WebView view;

	WebLoadListener(WebView view) {
		this.view = view;
	}

	@Override
	public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldState, Worker.State newState) {
		if (newState != Worker.State.SUCCEEDED || view.getEngine().getDocument() == null)
			return;
		NodeList links = view.getEngine().getDocument().getElementsByTagName("a");
		for (int i = 0; i < links.getLength(); i++) {
			((EventTarget) links.item(i)).addEventListener("click", event -> {
				String href = ((org.w3c.dom.Element) event.getCurrentTarget()).getAttribute("href");
				event.preventDefault();
				new Thread(() -> {
					try {
						Desktop.getDesktop().browse(URI.create(href));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}).start();
			}, false);
		}
	}
}
