package xplugin.comp.extended.rt.unit;

import xmodel.project.rt.comp.RtComponent;

/**
 * The runtime form of a sim world, where agents live.
 */
public abstract class RtSimWorld extends RtComponent {
}
