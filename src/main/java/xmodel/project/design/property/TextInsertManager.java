package xmodel.project.design.property;

/**
 * Inserts component names into the text of the property being edited.
 */
public class TextInsertManager {
}
