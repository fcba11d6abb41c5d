package xmodel.project.rt.property;

/**
 * Function shapes that java.util.function lacks.
 */
public class FunTypes {

	@FunctionalInterface
	public interface TriConsumer<A, B, C> {
		void accept(A a, B b, C c);
	}
}
