package xmodel.project.rt.comp;

import java.util.List;

/**
 * Keeps the values it went through.
 */
public interface Trailable<T> {
	List<T> getTrail();
}
