package xmodel.project.rt.zoom;

/**
 * A window that shows a running component's display at a larger magnification.
 */
public class ZoomViewer {
}
