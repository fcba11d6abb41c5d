package xmodel.project.design.comp;

/**
 * A component whose series can be saved to CSV, under its code.
 */
public interface CSVable {
	String getCode();
}
