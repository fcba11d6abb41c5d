package attach.proj;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import xmodel.MainApp;

/**
 * Creates an NL project: a sim world whose Agents code makes an NL model (NLSimMain) with patches
 * and turtles that step, from the template NLProject.xml.
 */
public class NLProject {

	public NLProject(MainApp mainApp) {
		try (InputStream in = NLProject.class.getResourceAsStream("NLProject.xml")) {
			mainApp.newProject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
