/*
 * Runs one classifier-backed agent inside its owning vector's capsule. The value accessors and
 * update pass straight through to the classifier, and shift() advances the classifier's state.
 * step() runs the compiled updater only in the K0 epoch. The updater comes from the item bank
 * unless the agent has a chip extension that supplies one.
 */
package xplugin.comp.extended.rt.vp;

import java.util.Collection;

import xmodel.project.design.comp.Component;
import xmodel.project.rt.comp.Agent;
import xmodel.project.rt.comp.CAgent;
import xmodel.project.rt.comp.Classifier;
import xmodel.project.rt.comp.RtAgentBase;
import xmodel.project.rt.frame.RtCACapWrapper;
import xmodel.project.rt.frame.RtVector;
import xmodel.project.rt.property.SquibBank;
import xmodel.runtime.Clock;
import xmodel.runtime.code.RCapsule;

import xplugin.comp.extended.rt.unit.RtClAgentVector;
import xplugin.comp.extended.rt.unit.RtSimWorld;

public class RtCAgent extends RtAgentBase implements CAgent {

    private final Component.ActorMode actorMode;

    private final Classifier classifier;
    private final RtClAgentVector parent;
    private final RCapsule vparent;
    /**
     * Becomes the chip extension when instantiate() runs with one in a non-Internal mode.
     */
    private CAgent actor = this;

    private RtCACapWrapper extension;

    public RtCAgent(RCapsule capsule, Integer id, Component.ActorMode mode, Classifier classifier, RtClAgentVector parent) {
        super(id);
        this.vparent = capsule;
        this.classifier = classifier;
        actorMode = mode;
        this.parent = parent;

    }

    @Override
    public void reset(Clock clock) {

    }

    /**
     * Set by instantiate(items); step() requires that call to have happened first.
     */
    private Runnable updaterCom;

    @Override
    public void step(Clock.Epoch epoch) {

        // Other epochs do nothing, so the updater runs at most once per step.
        if (epoch == Clock.Epoch.K0) {
            updaterCom.run();
        }
    }

    @Override
    public void shift() {

        classifier.shift();

    }

    @Override
    public String classGetS(String var) {
        return classifier.getS(var);
    }

    @Override
    public Integer classGetI(String var) {
        return classifier.getI(var);
    }

    @Override
    public Double classGetD(String var) {
        return classifier.getD(var);
    }

    @Override
    public Object classGet(String var) {
        return classifier.get(var);
    }

    @Override
    public void classUpdate(Object... update) {
        classifier.update(update);
    }

    @Override
    public String getType() {
        return "RtCAgent";
    }

    @Override
    public RtVector<CAgent> getParent() {
        // Returns the vector that created this agent, not the capsule.
        return parent;
    }

    @Override
    public RtSimWorld getSim() {

        return null;
    }

    @Override
    public Collection<? extends Agent> agents() {
        // Gives the updater the whole population of the owning vector.
        return parent.agents();
    }

    @Override
    public void instantiate(SquibBank.SquibBankItems items) {
        // Internal agents, and agents without an extension, always compile their own updater bound
        // to this agent.
        if (actorMode == Component.ActorMode.Internal || extension == null) {
            updaterCom = (Runnable) items.get("updater").instantiate(vparent, this);

        } else {
            actor = extension;
            // An updater supplied by the extension takes precedence; the bank item is compiled
            // only when the extension has none.
            if ((updaterCom = (Runnable) extension.getComponent("updater")) != null)
                return;
            updaterCom = (Runnable) items.get("updater").instantiate(vparent, actor);

        }

    }

    /**
     * Takes effect only when set before instantiate(items).
     */
    public void setExtension(RtCACapWrapper caaWrapper) {
        extension = caaWrapper;

    }

    @Override
    public Classifier getClassifier() {
        return classifier;
    }

    @Override
    public String toString() {
        // Formats as id and classifier, for example "5:" followed by the classifier's text.
        return String.format("%d:%s", id, classifier.toString());
    }

}
