/*
 * Provides an editor pane with three stacked views of one document: a WebView preview, a rich HTML
 * editor and a plain text area, shown one at a time by radio buttons. The pane loads its layout
 * from OpsEdit.fxml with itself as both root and controller, so the injected fields exist only
 * once initialize has run. Switching views first copies the text from the view being left into the
 * other editor. It then rebuilds the preview by wrapping the editor's body in a MathJax page and
 * loading it through DeferredLoad.
 */
package ralranix.op.opdef;

import java.io.IOException;
import java.net.URL;

import javafx.application.Application;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextArea;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.web.HTMLEditor;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import ralranix.op.util.action.DeferredLoad;

public final class OpsEditor extends VBox {

    private static String CLICK_EVENT = "click";
    private static String MOUSEOVER_EVENT = "mouseover";
    private static String MOUSECLICK_EVENT = "mouseclick";

    //  Page wrapper that loads MathJax from a local script; args are the script URL and the body html
    private static final String HTML_TEMPLATE =
            "<html dir='ltr'>\n" +
            "<head>\n" +
            "<script>\n" +
            "window.MathJax = {\n" +
            "  tex: {\n" +
            "    inlineMath: [['$', '$']],\n" +
            "    svg: {fontCache: 'global'}\n" +
            "  }\n" +
            "};\n" +
            "</script>\n" +
            "<script id=\"MathJax-script\" async src='%s'></script>\n" +
            "</head>\n" +
            "<body>\n" +
            "%s\n" +
            "</body>\n" +
            "</html>\n";

    public enum ViewMode {
        WEB, HTML, TEXT;
    }

    public enum ToolbarMode {
        WEB_ONLY, BUTTONS_SHOWN, TEXT_ONLY;
    }

    /**
     * Standalone JavaFX application that shows one editor in a window with the toolbar mode set to
     * BUTTONS_SHOWN, which shows the view buttons.
     */
    public static final class EditorLauncher extends Application {

        @Override
        public final void start(final Stage stage) throws Exception {
            final var ops = new OpsEditor("Hoohah");

            ops.setToolbarMode(ToolbarMode.BUTTONS_SHOWN);

            stage.setScene(new Scene(ops));
            stage.show();
        }

        private static void main(final String[] args) {
            launch(args);
        }
    }

    @FXML private VBox    mainPane;
    @FXML private Label   titleLabel;
    @FXML private StackPane infoPane;
    @FXML private WebView infoView;
    @FXML private HTMLEditor infoEditor;
    @FXML private TextArea infoArea;
    @FXML private HBox    topBox;
    @FXML private HBox    buttonBox;

    private final String title;

    private ViewMode viewMode = ViewMode.WEB;

    private WebEngine webEngine;

    private URL mathJaxUrl;

    private ToolbarMode toolbarMode;

    public OpsEditor(final String title) {
        this.title = title;

        final var loader = ClassLoader.getSystemClassLoader();
        mathJaxUrl = loader.getResource("ralranix/resources/MathJax-master/es5/tex-mml-svg.js");

        try {
            final var fxmlLoader = new FXMLLoader();
            fxmlLoader.setLocation(getClass().getResource("OpsEdit.fxml"));
            fxmlLoader.setController(this);
            // With this object as root and controller, the FXML's root element fills this VBox and
            // its @FXML fields and handlers bind to this instance; load then calls initialize,
            // which sets webEngine.
            fxmlLoader.setRoot(this);

            fxmlLoader.load();
        } catch (IOException x) {
            x.printStackTrace();
        }
    }

    @FXML
    private void initialize() {
        titleLabel.setText(title);

        webEngine = infoView.getEngine();

        final var workLoader = webEngine.getLoadWorker();

        workLoader.stateProperty().addListener(new WebLoadListener(infoView));
    }

    @FXML
    private void handleWebToggle(final Event event) {
        selectView(((RadioButton) event.getSource()).getId());
    }

    private void selectView(final String query) {
        // Syncing happens before viewMode changes, so the text is copied out of the view being
        // left; an id that matches no case still syncs and reloads, but leaves the visible view
        // and viewMode as they were.
        syncEditors();

		switch (query) {
            case "web" :
                infoView.setVisible(true);
                infoEditor.setVisible(false);
                infoArea.setVisible(false);

                viewMode = ViewMode.WEB;
            break;
            case "html" :
                infoView.setVisible(false);
                infoEditor.setVisible(true);
                infoArea.setVisible(false);

                viewMode = ViewMode.HTML;
            break;
            case "text" :
                infoView.setVisible(false);
                infoEditor.setVisible(false);
                infoArea.setVisible(true);

                viewMode = ViewMode.TEXT;
            break;
        }
    }

    /**
     * Copies from the editor that viewMode says was being edited into the other: HTML editor
     * markup into the text area, or text area contents into the HTML editor; in WEB mode neither
     * is touched. Either way, the preview is then rebuilt from the HTML editor.
     */
    private void syncEditors() {

		switch (viewMode) {
            case HTML :
                infoArea.setText(infoEditor.getHtmlText());
            break;
            case TEXT :
                infoEditor.setHtmlText(infoArea.getText());
            break;
        }

        reloadPreview();
    }

    private void reloadPreview() {
        var html = infoEditor.getHtmlText();

        var ix  = html.indexOf("<body contenteditable=\"true\">");

        //  Keep only the body content of the editor's html
        if(ix >= 0) {
            // 29 is the length of the opening body tag searched for above, so ix2 is the first
            // character of the body content; for <html><head></head><body
            // contenteditable="true">x</body></html>, ix is 19, ix2 is 48, the closing tag sits at
            // 49 and the substring is x.
            var ix2 = ix + 29;
            ix = html.lastIndexOf("</body>");

            // If no closing tag follows the opening one, the whole editor html goes into the
            // template unchanged.
            if(ix >= 0 && ix >= ix2) {
                html = html.substring(ix2, ix);
            }
        }

        html = String.format(HTML_TEMPLATE, mathJaxUrl, html);

        final var loaded = html;
        // The lambda needs the final copy loaded because html is reassigned above; DeferredLoad
        // performs the load when executed. A page given as content may not load the local MathJax
        // script, so the page is loaded from a file.
        new DeferredLoad(() -> webEngine.load(previewFile(loaded)))
                .execute();
    }

    private String previewFile(final String html) {
        try {
            final var file = java.io.File.createTempFile("ops", ".html");
            file.deleteOnExit();
            java.nio.file.Files.writeString(file.toPath(), html);
            return file.toURI().toString();
        } catch (IOException x) {
            x.printStackTrace();
            return "about:blank";
        }
    }

    public final String getHtml() {
        // Syncing first pushes any text-area edits into the HTML editor, whose markup is returned;
        // it also reloads the preview.
        syncEditors();

        return infoEditor.getHtmlText();
    }

    public final void setHtml(final String text) {
        infoEditor.setHtmlText(text);

        infoArea.setText(text);

        reloadPreview();
    }

    private void updateToolbar(final ToolbarMode mode) {
        toolbarMode = mode;

		switch (mode) {
            case BUTTONS_SHOWN:
                if(!topBox.getChildren().contains(buttonBox)) {
                    topBox.getChildren().add(buttonBox);
                }
            break;
            case TEXT_ONLY:
                topBox.getChildren().remove(buttonBox);

                selectView("text");
            break;
            case WEB_ONLY:
                topBox.getChildren().remove(buttonBox);

                selectView("web");
            break;
        }
    }

    private ToolbarMode getToolbarMode() {
        return toolbarMode;
    }

    public final void setToolbarMode(final ToolbarMode mode) {
        toolbarMode = mode;

		// BUTTONS_SHOWN puts the button box back into the top box; TEXT_ONLY and WEB_ONLY take it
		// out and force the text or the web view, syncing as selectView does.
		switch (mode) {
            case BUTTONS_SHOWN:
                // The contains check keeps the box from being added twice, which JavaFX rejects as
                // a duplicate child; removing an absent box changes nothing.
                if(!topBox.getChildren().contains(buttonBox)) {
                    topBox.getChildren().add(buttonBox);
                }
            break;
            case TEXT_ONLY:
                topBox.getChildren().remove(buttonBox);

                selectView("text");
            break;
            case WEB_ONLY:
                topBox.getChildren().remove(buttonBox);

                selectView("web");
            break;
        }
    }

}
