package xmodel.util;

/**
 * Values shared by the classes that implement it.
 */
public interface Constants {
}
