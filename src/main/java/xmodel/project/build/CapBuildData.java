package xmodel.project.build;

/**
 * What a build keeps of a capsule's compiled code.
 */
public class CapBuildData {

	/**
	 * One compiled code of a component: the source it was compiled from.
	 */
	public static class CompBuildData {
		public String source;
	}
}
