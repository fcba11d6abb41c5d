package xmodel.project.rt.comp;

/**
 * What a runtime object remembers between runs.
 */
public interface Memo {
}
