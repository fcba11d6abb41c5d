package attach.mgt;

/**
 * The properties of a project's attachment.
 */
public class AttProps {
}
