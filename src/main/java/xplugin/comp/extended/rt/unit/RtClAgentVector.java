/*
 * Runs a population of classifier-backed agents inside a capsule. build() compiles the design
 * agent's cvInit, coordinator, updater and distribution code into the item map. instantiate()
 * turns those items into callables and puts every chip of the parent into Avatar mode. reset()
 * then rebuilds the population: it runs cvInit, generates classifiers through the shared
 * ClassifierFactory and wraps each one in either a chip-hosted RtCACapWrapper or an internal
 * RtCAgent. Each step runs the coordinator and then shifts and steps the agents; chooseFromAnon
 * adds agents drawn from wraiths, and kill() defers removal to a shift.
 */
package xplugin.comp.extended.rt.unit;

import ext.ClVector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import xmodel.project.build.BuildManager;
import xmodel.project.build.CapBuildData;
import xmodel.project.design.comp.Component;
import xmodel.project.design.frame.Chip;
import xmodel.project.design.property.PropX;
import xmodel.project.rt.comp.CAgent;
import xmodel.project.rt.comp.Classifier;
import xmodel.project.rt.comp.ClassifierFactory;
import xmodel.project.rt.comp.RtComponent;
import xmodel.project.rt.driver.CAgentDriver;
import xmodel.project.rt.driver.Driven;
import xmodel.project.rt.driver.Driver;
import xmodel.project.rt.frame.RtCACapWrapper;
import xmodel.project.rt.frame.RtChip;
import xmodel.project.rt.frame.RtVectorS;
import xmodel.project.rt.property.PStatusProperty;
import xmodel.project.rt.property.SquibBank;
import xmodel.runtime.Clock;
import xmodel.runtime.code.RCapsule;
import xmodel.util.AgentMap;
import xmodel.util.db.Wraith;

import xplugin.comp.extended.design.DCAgent;
import xplugin.comp.extended.rt.vp.RtCAgent;
import xplugin.property.rt.RtFuncX;
import xplugin.property.rt.RtRunnableX;

public class RtClAgentVector extends RtVectorS<CAgent> implements ClVector, Driven {

    private final DCAgent agent;
    private CAgentDriver driver;
    private final CapBuildData.CompBuildData cvInit, coordinator, updater, distrib;
    private Runnable cvInitCom, coordinatorCom, updaterCom;
    private Function<Integer, String> distribTerm;
    /**
     * Names of the chips that may host agents, copied from the design agent.
     */
    final List<String> actors;

    public final ClassifierFactory classifierFactory;
    /**
     * Public alias of the inherited vec map, keyed by agent id.
     */
    public AgentMap<CAgent> vector = vec;
    private Clock clock;
    /**
     * Makes the actor-chip lookup in reset() happen only on the first reset.
     */
    private boolean firstTime = true;
    /**
     * Actor chips found on the first reset, in the order of the actors list; choose() falls back
     * to index 0.
     */
    private ArrayList<RtChip> rtChips = new ArrayList<>();

    /**
     * Next key for agents added by chooseFromAnon; reset() sets it to the generated count, so
     * after 10 generated agents the first anonymous one gets key 10.
     */
    private Integer id = 0;

    public RtClAgentVector(RCapsule parent, DCAgent agent, CapBuildData.CompBuildData cvInit, CapBuildData.CompBuildData coordinator, CapBuildData.CompBuildData updater, CapBuildData.CompBuildData distrib, SquibBank.SquibBankItems items, SquibBank.SquibBankItems oldItems) {

        super(parent, items, oldItems);
        this.agent = agent;
        this.cvInit = cvInit;
        this.coordinator = coordinator;
        this.updater = updater;
        this.distrib = distrib;
        driver = agent.buildAgentDriver();
        classifierFactory = new ClassifierFactory(this);
        actors = agent.actors;

    }

    @Override
    public void reset(Clock clock) {
        this.clock = clock;

        id = 0;
        /*
         * On first time, set up chips and check for existence
         */
        if (firstTime) {
            firstTime = false;
            // Any exception during lookup or the cast empties the list, so no partial set of actor
            // chips is kept.
            try {
                for (String name : actors) {
                    RtChip c;
                    // A name that is not a component of the parent is skipped, and its chip stays
                    // in Avatar mode.
                    if ((c = (RtChip) parent.getComponent(name)) != null) {
                        c.setChipMode(Chip.ChipMode.Actor);
                        rtChips.add(c);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                rtChips.clear();
            }
        }
        // Agents of the previous run are dropped from the map before the factory is reset.
        vec.clear();

        classifierFactory.reset();
        // cvInit runs against a freshly reset factory and before begin() and generate(), so the
        // calls it makes on this vector take effect before classifiers are generated.
        cvInitCom.run();
        begin();
        ArrayList<CAgent> agents = new ArrayList<>();
        ArrayList<Classifier> classList = classifierFactory.generate();
        // With exactly one actor chip the distribution function is not consulted and choose()
        // returns that chip.
        Function<Integer, String> distributer = rtChips.size() == 1 ? null : distribTerm;

        for (int ii = 0; ii < classList.size(); ii++) {

            Classifier cl = classList.get(ii);
            cl.activate(ii);
            CAgent ca;

            // A chip-hosted wrapper is built only when the design actor mode is not Internal and
            // actor chips were found; otherwise the agent runs inside this capsule.
            if (agent.getActorMode() != Component.ActorMode.Internal && rtChips.size() != 0) {
                ca = new RtCACapWrapper(ii, choose(rtChips, distributer, ii), this, cl);
                ((RtCACapWrapper) ca).instantiate();
                ((RtCACapWrapper) ca).instantiate(items);
                ((RtCACapWrapper) ca).setEloi(agent);
            } else {

                ca = new RtCAgent(parent, ii, Component.ActorMode.Internal, cl, this);
                ((RtCAgent) ca).instantiate(items);

            }
            agents.add(ca);
        }

        set(agents, agent.getName());
        // Continues key numbering for agents added later by chooseFromAnon.
        id = classList.size();
        super.reset(clock);
    }

    /**
     * Maps an agent id to a host chip by name. For example, with chips A and B and a function
     * returning "B" for id 3, it returns B; a null function, a null result or an unknown name all
     * give the first chip.
     */
    private RtChip choose(ArrayList<RtChip> rtChips, Function<Integer, String> distribution, Integer ii) {
        if (distribution == null) {
            return rtChips.get(0);
        }
        String ch = distribution.apply(ii);
        for (RtChip c : rtChips) {
            if (c.getName().equals(ch)) {
                return c;
            }
        }
        return rtChips.get(0);
    }

    @Override
    public void step(Clock.Epoch epoch) {
        // The coordinator runs before agents shift and step, so it sees the values from the
        // previous step.
        coordinatorCom.run();
        super.shift();
        super.step(epoch);
    }

    @Override
    public void shift() {
        // The agents killed since the last shift are deleted once the others have shifted.
        super.shift();
        for (Integer ind : deleteList)
            delete(ind);
        deleteList.clear();
    }

    @Override
    public Driver getDriver() {
        return driver;
    }

    @Override
    public void instantiate() {
        super.instantiate();

        // The updater is not instantiated here; each RtCAgent instantiates its own from the same
        // items.
        cvInitCom = (Runnable) items.get("cvInit").instantiate(parent, this);
        coordinatorCom = (Runnable) items.get("coordinator").instantiate(parent, this);

        distribTerm = (Function<Integer, String>) items.get("distrib").instantiate(parent, this);

        // Every chip starts as an Avatar; only the named actor chips are switched to Actor on the
        // first reset.
        clearActors();

    }

    private void clearActors() {
        List<RtComponent> chips = parent.getComponents().stream().filter(comp -> comp instanceof RtChip).collect(Collectors.toList());
        for (RtComponent c : chips) {
            ((RtChip) c).setChipMode(Chip.ChipMode.Avatar);
        }

    }

    public void build() {

        HashMap map = new HashMap<>();

        PStatusProperty cvInitBuild = agent.getInitPStatus();
        PStatusProperty coordBuild = agent.getCoordinatorPStatus();
        PStatusProperty updBuild = agent.getUpdaterPStatus();
        PStatusProperty distBuild = agent.getDistribPStatus();

        // A label whose code is not compiled gets a null entry.
        map.put("cvInit", (noCompilation("cvInit", cvInitBuild) ? null : new RtRunnableX(parent, agent.getCvInit(), agent, "CV Initialization", cvInit, cvInitBuild)));

        map.put("coordinator", (noCompilation("coordinator", coordBuild) ? null : new RtRunnableX(parent, agent.getCoordinator(), agent, "Coordinator", coordinator, coordBuild)));

        map.put("updater", (noCompilation("updater", updBuild) ? null : new RtRunnableX(parent, agent.getUpdater(), agent, "Updater", updater, updBuild)));
        if (!noCompilation("distrib", distBuild)) {
            // The distribution expression is wrapped as a lambda over the agent id. A null or
            // empty expression yields a function returning null, so choose() falls back to the
            // first chip.
            String d = agent.getDistribution();
            /*
             * Rewrite the rt-distribution fn for use with the distribution data
             */
            String input = String.format("(Integer id) -> %s\n", d == null || d.length() == 0 ? "null" : d);

            map.put("distrib", new RtFuncX(parent, input, agent, "AgentDistribution", distrib, distBuild));
        } else
            map.put("distrib", null);
        setPropMap(map);
    }

    @Override
    public void setSlots(String... slotList) {

        classifierFactory.setSlots(slotList);
    }

    @Override
    public void setAnon(Object... key) {
        classifierFactory.setAnon(key);
    }

    public void begin() {
        classifierFactory.begin();
    }

    @Override
    public void returnToWraith(int id, String... classifier) {
        classifierFactory.returnToWraith(id, (Object[]) classifier);
    }

    @Override
    public String retrieveWraith() {

        return classifierFactory.retrieveWraith();
    }

    public String retrieve() {

        return classifierFactory.retrieve();
    }

    @Override
    public void init(int size, Object... key) {
        classifierFactory.init(size, key);
    }

    @Override
    public List<CAgent> chooseFromAnon(int add, Object... key) {

        // Each chosen wraith can expand into several classifiers, and each classifier becomes one
        // new agent.
        List<Wraith> wraithL = classifierFactory.chooseWraiths(add, key);
        List<Classifier> classifierL = new ArrayList<>();
        for (Wraith w : wraithL) {
            classifierL.addAll(classifierFactory.createClassifiers(w));
        }

        ArrayList<CAgent> agents = new ArrayList<>();

        // A key naming an actor chip overrides the distribution function for this batch.
        Function<Integer, String> displacer = rtChips.size() == 1 ? null : actorChoose.apply(key);
        for (int ii = 0; ii < classifierL.size(); ii++) {

            Classifier cl = classifierL.get(ii);
            cl.activate(id);
            CAgent agent;
            // The branch uses the same actor-mode test as reset(), but internal agents here take
            // the design agent's actor mode rather than Internal.
            if (this.agent.getActorMode() != Component.ActorMode.Internal && actors.size() != 0) {
                agent = new RtCACapWrapper(id, choose(rtChips, displacer, id), this, cl);
                ((RtCACapWrapper) agent).instantiate();
                ((RtCACapWrapper) agent).instantiate(items);
                ((RtCACapWrapper) agent).setEloi(this.agent);
                agents.add(agent);
                // Each new agent takes the next id and is added to the map at once, unlike
                // reset(), which hands the whole list to set().
                vec.put(id++, agent);
            } else {

                agent = new RtCAgent(parent, id, this.agent.getActorMode(), cl, this);
                ((RtCAgent) agent).instantiate(items);
                agents.add(agent);
                vec.put(id++, agent);
            }
        }
        return agents;
    }

    /**
     * Scans the key for "Actor" (case-insensitive) followed by a string. For example, ("Actor",
     * "chipB") sends every agent in the batch to chipB; without such a pair the distribution
     * function is used.
     */
    Function<Object[], Function<Integer, String>> actorChoose = (key) -> {

        for (int ii = 0; ii < key.length; ii++) {
            if (key[ii] instanceof String && ((String) key[ii]).equalsIgnoreCase("Actor")
                    && ii < key.length - 1 && (key[ii + 1] instanceof String)) {
                final String actorName = (String) key[ii + 1];
                return (idx) -> actorName;
            }
        }
        return distribTerm;
    };

    @Override
    public Integer agentCount() {

        // Counts only live agents in the map; wraiths are counted by the factory.
        return vec.values().size();
    }

    public Integer wraithCount() {

        return wraithTotals();
    }

    public Integer totalCount() {
        // Adds the live agents to the factory's wraith total over all keys.
        return agentCount() + wraithTotals();
    }

    public Integer dimension() {
        return classifierFactory.getDimension();
    }

    @Override
    public void cleanUp() {
        classifierFactory.close();
    }

    @Override
    public Integer totals(Object... key) {
        return classifierFactory.total(key);
    }

    @Override
    public Integer agentTotals(Object... key) {
        return classifierFactory.agentTotal(key);
    }

    @Override
    public Integer wraithTotals(Object... key) {
        return classifierFactory.wraithTotal(key);
    }

    /**
     * Returns false, meaning compile, only when the label has no item yet and there are no old
     * items, the capsule is dirty, a full rebuild is flagged or the property status is not Fresh.
     */
    protected boolean noCompilation(String label, PStatusProperty times) {

        return !(items.get(label) == null
                && (oldItems == null || parent.capsule.isDirty() || BuildManager.fullRebuildFlag.get()
                        || times.getPStatus() != PropX.PStatus.Fresh));
    }

    /*
     * Delete agent with agent.ID key
     */
    public void delete(int key) {
        // Removes the agent from the map and also deletes its classifier in the factory; a key
        // already removed, or never there, deletes nothing.
        CAgent rt = null;
        if ((rt = vec.remove(key)) != null)
            rt.getClassifier().delete();

    }

    /**
     * Keys of the agents to delete at the next shift
     */
    ArrayList<Integer> deleteList = new ArrayList<>();

    /**
     * Kill. Queues the agent with key=key for deletion at the next shift.
     */
    @Override
    public void kill(int key) {
        // Deferred so that the map is not changed while agents are stepping.
        deleteList.add(key);
    }

}
