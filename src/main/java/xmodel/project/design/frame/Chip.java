package xmodel.project.design.frame;

/**
 * A chip: a capsule placed in another. As an Actor it hosts agents of a vector; as an Avatar it
 * stands for its capsule alone.
 */
public class Chip {

	public enum ChipMode { Avatar, Actor }
}
