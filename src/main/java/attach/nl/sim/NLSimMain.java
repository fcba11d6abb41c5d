/*
 * Binds a grid of patches and a map of turtles to one world component, and routes creation,
 * removal, queries and neighbourhood searches through them. While building or loading, create
 * makes a new instance and registers it per world in a static map; at other times it returns the
 * registered one. During a run, patches that were touched or marked to visit always are stepped in
 * coordinate or in update, depending on visitMode. Stores registered through synchronize are
 * updated at the end of update. Turtle creation takes an id from the agent vector, stores the
 * turtle under it, and asks the vector for a matching peer.
 */
package attach.nl.sim;

import attach.nl.NLAttach;
import attach.util.NLMatrix;
import attach.util.Store;

import common.BaseApp;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.scene.input.MouseEvent;
import javafx.util.Pair;

import xmodel.project.build.BuildManager;
import xmodel.project.rt.comp.Euclidean;
import xmodel.project.rt.comp.MAgent;
import xmodel.project.rt.comp.RtComponent;
import xmodel.project.rt.frame.Actor;
import xmodel.project.rt.frame.RtCAttWrapper;
import xmodel.project.rt.frame.RtMAAttWrapper;
import xmodel.project.rt.property.FunTypes;
import xmodel.project.rt.util.MAgentSet;
import xmodel.runtime.Clock;
import xmodel.runtime.code.CompGetter;
import xmodel.runtime.code.property.SquibBase;
import xmodel.util.DCoord;

import xplugin.comp.extended.design.DSim;
import xplugin.comp.extended.rt.unit.RtAgentVector;
import xplugin.comp.extended.rt.unit.RtCellMatrix;
import xplugin.comp.extended.rt.unit.RtSimWorld;
import xplugin.comp.input.rt.vp.RtParam;

import ralranix.RampController;

/**
 * NetLogo-style simulation attachment that holds the patches and turtles of a
 * world component.
 *
 * @see attach.nl.NLAttach
 */
public class NLSimMain<T extends NLTurtle<?>, U extends NLPatch<T>> extends NLAttach {

	/**
	 * Filled by breed and read by the String overloads of askTurtles and filter; a label that was
	 * never registered resolves to null.
	 */
	private HashMap<String, Class<?>> breedMap = new HashMap<>();

	/**
	 * Written by create only during build or load, and read by create at other times and by reset;
	 * one entry per world, so a later create for the same world replaces the earlier instance.
	 */
	public static HashMap<Euclidean, NLSimMain<?, ?>> appMap = new HashMap<>();
	/**
	 * Reflection requires a public constructor taking exactly (SquibBase, Euclidean); any
	 * reflective failure prints the trace and yields null, with nothing registered. Outside build
	 * and load, a world never registered also gives null.
	 */
	public static <V extends NLSimMain<?,?>>V create(SquibBase sq, Euclidean e, Class<V> cls) {
		if(BuildManager.buildingFlag || RampController.loading) {
			try {
		        Constructor<V> cons = cls.getConstructor(SquibBase.class, Euclidean.class);
				V k = cons.newInstance(sq, e);
				appMap.put(e, k);
				return k;
			} catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException
					| IllegalArgumentException | InvocationTargetException e1) {
				e1.printStackTrace();
			}
			return null;
		}else {
			return (V) appMap.get(e); 
		}

	}
	@Override
	public Object reset(Clock clk){
		visitAlwaysPatches.clear();
		return appMap.get(world);
	}
	/**
	 * Registering the same label again replaces its class.
	 */
	public void breed(String label, Class<?> clazz) {
		this.breedMap.put(label, clazz);
	}

	/**
	 * Keys are agent-vector ids in create_turtle, the indices 0 to count-1 in initializeTurtles,
	 * and wrapper ids in spawn.
	 */
	public final HashMap<Integer, T> turtles = new HashMap<>();

	/**
	 * Filled by getTurtle and spawn with each turtle's agent, but only when that agent is
	 * non-null.
	 */
	public HashMap<Integer, MAgent> agents;
	public Double dwidth;
	public Double dheight;	 
	public Double cellSize;
	public NLMatrix<U> patches;
	public CompGetter inputs;

	public CompGetter components;
	public final RtSimWorld simWorld;
	public final RtCellMatrix cellMatrix;
	public final RtAgentVector agentVector;
	// The world component this attachment belongs to
	public final Euclidean world;
	public final BooleanProperty initializeColor = new SimpleBooleanProperty(true);
	/**
	 * Holds each store whose pinger fired since the last update; being a set, a store that pinged
	 * several times is still updated once.
	 */
	private final HashSet<Store<?>> touchedStores = new HashSet<>();
	/**
	 * Emptied after every visit, unlike visitAlwaysPatches, which persists until reset.
	 */
	private final HashSet<U> touchedPatches = new HashSet<>();
	private final HashSet<U> visitAlwaysPatches = new HashSet<>();
	public boolean cellWrap, agentWrap;
	public VisitMode visitMode = VisitMode.None;
	/**
	 * Kept all zero between nlDiffuse calls, because that method zeroes each cell after passing it
	 * on.
	 */
	private Double[][] diffuseDelta;
	public BaseApp baseApp;

	/**
	 * Set by initializePatches; spawn and redimension use it to build patches that do not exist
	 * yet.
	 */
	protected BiFunction<Integer,Integer, U> patchGen;
	protected Function<Integer, T> turtleGen;

	/**
	 * None stops touchPatch and visitAlways from recording; Coord steps the recorded patches in
	 * coordinate, and Update steps them in update.
	 */
	public enum VisitMode { None, Coord, Update };

	/**
	 * The runtime type of world decides which parts are set: a sim world supplies both its cells
	 * and its agents, a cell matrix or agent vector supplies only itself, and anything else leaves
	 * all three null. Methods that use a null part will fail, so callers must match the world
	 * kind.
	 */
	public NLSimMain(SquibBase sbase, Euclidean world) {
		this.sbase = sbase;
		this.world = world;
		this.baseApp = world.getMyParent().getCapsule().getMainApp();
		this.runManager = world.driver().getRunManager();
		this.baseApp.setAttachment(this);
		if(world instanceof RtSimWorld) {
			this.simWorld = (RtSimWorld) world;
			this.cellMatrix = simWorld.cells();
			this.agentVector = simWorld.agents();
		}else if(world instanceof RtCellMatrix) {
			this.simWorld = null;
			this.cellMatrix = (RtCellMatrix) world;
			this.agentVector = null;
		}else if(world instanceof RtAgentVector) {
			this.simWorld = null;
			this.cellMatrix = null;
			this.agentVector = (RtAgentVector) world;
		}else {
			this.simWorld = null;
			this.cellMatrix = null;
			this.agentVector = null;
		}
		this.cellWrap = cellMatrix == null ? false : cellMatrix.isWrapping();
		this.agentWrap = agentVector == null ? false : agentVector.isWrapping();

		setParent(world.getMyParent());
		inputs = getParent().getter;
		components = getParent().getter;

		this.rows = world.rowDim();
		this.cols = world.colDim();
		this.cellSize = world.cellSize();
		dwidth = cols.doubleValue();
		dheight = rows.doubleValue();
		agents = new HashMap<>();

		patches = NLMatrix.create(rows, cols, world);

		// Delta buffer used by nlDiffuse
		diffuseDelta = new Double[rows][cols];
		// A new Double array holds nulls, and nlDiffuse adds with +=, which would unbox null, so
		// every entry starts at 0.0.
		for(int i = 0; i < rows; ++i) {
			for(int j = 0; j < cols; ++j) {
				diffuseDelta[i][j] = 0.0;
			}	
		}
	}
	/**
	 * Each store's pinger adds that store to touchedStores, so update refreshes only stores that
	 * actually changed.
	 */
	public void synchronize(Store<?>...ps) {
		for(Store<?> p: ps) {
			p.setNextPinger(()->touchedStores.add(p));
		}
	}

	/**
	 * A patch that is also in visitAlwaysPatches is stepped twice in one visit.
	 */
	public void touchPatch( U p ) {
		if( visitMode != VisitMode.None) touchedPatches.add(p);
	}
	public void visitAlways(U p) {
		if (visitMode != VisitMode.None) visitAlwaysPatches.add(p);
	}
	public void coordinate() {
		if(visitMode == VisitMode.Coord) {
			visitPatches();
		}
	}
	/**
	 * Patches are stepped before the store loop, so a store added to touchedStores while patches
	 * step is included in this same update.
	 */
	@Override
	public void update() {
		if(visitMode == VisitMode.Update) {
			visitPatches();
		}
		for(Store<?> s: touchedStores) {
			s.update();
		}
		touchedStores.clear();
	}
	/**
	 * Always-visit patches run first, then touched ones; only the touched set is cleared.
	 */
	private void visitPatches() {
		for(U p: visitAlwaysPatches) p.step();
		for(U p: touchedPatches) p.step();
		touchedPatches.clear();
	}

	public boolean isCellWrapping() { return cellWrap; }
	public boolean isAgentWrapping() { return agentWrap; }

	/************************************************************************
	 * 
	 * View Operations
	 * 
	 ************************************************************************/

	public void resetDisplay() {
		cellMatrix.resetBrightnessFactor();
		agentVector.resetBrightnessFactor();
	}

	public void setPatchBrightnessFactor(int r, int c, double factor) {
		cellMatrix.setBrightnessFactor(r,c,factor);
	}

	public void setTurtleBrightnessFactor(int id, double factor) {
		agentVector.setBrightnessFactor(id,factor);
	}

	/**
	 * Each cell sends v = factor * value / 8 to every cell in its 3x3 block, itself included, and
	 * loses v for each. For example, with factor 0.5 and value 16, v is 1.0: each of the 8
	 * neighbours gains 1, and the cell gains 1 but loses 9, a net change of -8. outputF receives
	 * the net change, not a new value. inputF is read only in the first pass, so outputs never
	 * feed back mid-pass. Without wrapping, a corner cell gives to only 3 neighbours.
	 */
	public void nlDiffuse(Double factor, BiFunction<Integer,Integer,Double> inputF, FunTypes.TriConsumer<Integer,Integer, Double> outputF) {
		boolean notwrapping = !isCellWrapping();

		// Generate delta field based on diffusion operation
		for(int r = 0; r < rows; ++r) {
			for(int c = 0; c < cols; ++c) {
				Double v = factor * inputF.apply(r, c).doubleValue() / 8.0;
				for(int i = r - 1; i <= r + 1; ++i) {
					if (notwrapping && (i < 0 || i >= rows) )  continue;
					for(int j = c - 1; j <= c + 1; ++j) {
						if(notwrapping && (j < 0 || j >= cols)) continue;						
						// With wrapping, -1 maps to rows-1. Without wrapping the index is already
						// in range, so the modulo leaves it unchanged.
						int x = (i + rows) % rows;
						int y = (j + cols) % cols;

						diffuseDelta[x][y]+=v;
						diffuseDelta[r][c]-=v;

					}
				}
			}
		}

		// Apply delta field to grid and output to target

		for(int i = 0; i < rows; ++i) {
			for(int j = 0; j < cols; ++j ) {
				outputF.accept(i, j, diffuseDelta[i][j]);
				diffuseDelta[i][j] = 0.0;
			}
		}
	}

	public <V extends T> void askTurtles(Class<V> cls, Consumer<V> function) {
		filter(cls, turtles.values()).forEach(function);
	}

	/**
	 * The breed label is resolved through breedMap, so an unregistered label passes a null class
	 * on.
	 */
	public <V extends T> void askTurtles(String breedArgs, Consumer<V> function) {
		filter((Class<V>) breedMap.get(breedArgs), turtles.values()).forEach(function);
	}

	/**
	 * Uses isInstance, so subclasses of the breed's class are included.
	 */
	public <V extends T> List<V> filter(String cls, Collection<T> input){
		Class<?> x = breedMap.get(cls);
		return (List<V>) NLAttach.<T>filter(input, (k)->x.isInstance(k));
	}

	public RtComponent getComponent(String in) {
		return getParent().getComponent(in);
	}

	public RtParam getParam(String in) {
		return (RtParam) getParent().getComponent(in);
	}
	/**
	 * Throws ClassCastException if the named component is not an RtParam.
	 */
	public void setParam(String in, Number n) {
		RtParam p = getParam(in);
		p.setStartValue(n);
	}

	/**
	 * Set only while askTurtles(Consumer) runs, so that kill can remove the current turtle through
	 * the live iterator.
	 */
	private Iterator<Integer> it = null;
	private T current_turtle = null;

	/**
	 * Inside function, only the current turtle may be killed, and no turtle may be added. Any
	 * other change to turtles goes through the map directly and breaks the running HashMap
	 * iterator on its next step.
	 */
	public void askTurtles(Consumer<T> function) {
		it = turtles.keySet().iterator();
		while(it.hasNext()) {
			Integer id = it.next();
			current_turtle = turtles.get(id);
			function.accept(current_turtle);
		}
		it = null;
		current_turtle = null;
	}

	public void askPatches(Consumer<U> function) {
		patches.visit(function);
	}

	public void askPatchesWith(Predicate<U> pred, Consumer<U> cons) {
		patches.visit((t)->{
			if(pred.test(t)) {
				cons.accept(t);
			}});
	}

	/**
	 * The parameter shadows the patches field, so only the given collection is visited.
	 */
	public void askSomePatches(Collection<U> patches, Consumer<U> cons) {
		patches.stream().forEach((t)->{
			cons.accept(t);				
		});
	}

	/************************************************************************
	 * 
	 * Turtle Operations
	 * 
	 ************************************************************************/
	public void kill(NLTurtle<?> t) {
		agentVector.kill(t.id);

		// If we are currently iterating and kill ourselves
		if( it != null && t == current_turtle ) {
			it.remove();
		} else {
			turtles.remove(t.id);
		}
	}

	/************************************************************************
	 * 
	 * Patch Operations
	 * 
	 ************************************************************************/ 

	public void clearCells() {
		resetDisplay();		
		patches.visit( (t) -> {
			t.color.set(0.0);
		}); 
	}

	/**
	 * The generator is stored first, so later spawn and redimension calls reuse it.
	 */
	public void initializePatches(BiFunction<Integer, Integer, U> gen) {
		this.patchGen = gen;
		if(world.isZoomView()) 
			initializePatchesZoom(gen);
		else
			for(int r = 0; r < rowDim(); ++r) {
				for(int c = 0; c < colDim(); ++c) {
					patches.set(r, c, gen.apply(r, c));
				}
			}
	}
	/**
	 * Each generated patch is shifted by the driver offsets. For example, with offX 2 and offY 1,
	 * loop cell (0,0) creates and stores the patch for (-1,-2).
	 */
	public void initializePatchesZoom(BiFunction<Integer, Integer, U> gen) {

		int ox = cellMatrix.getDriver().getOffX().intValue();
		int oy = cellMatrix.getDriver().getOffY().intValue();

		for(int r = 0; r < rowDim(); ++r) {
			for(int c = 0; c < colDim(); ++c) {
				patches.set(r - oy, c - ox, gen.apply(r - oy, c - ox));
			}
		}

	}

	/**
	 * Unlike create_turtle, no agent-vector id is drawn and no peer is created; turtles are keyed
	 * 0 to count-1 and any earlier turtles are dropped.
	 */
	public void initializeTurtles(int turtle_count, Function<Integer,T> generator) {
		turtles.clear();
		for(int i = 0; i < turtle_count; ++i) {
			T turtle = generator.apply(i);
			turtles.put(i, turtle);
		}	
	}

	public void resetTurtles() {
		turtles.values().stream().forEach(t->t.reset());
	}

	public void resetPatches() {
		patches.visit(t->t.reset());
	}

	/**
	 * Counted from the agent vector's carrier, not from the turtles map, and requires an agent
	 * vector, unlike getCount.
	 */
	public int getTurtleCount() {
		return agentVector.getCarrier().size();
	}

	/**
	 * A sim world answers if present; otherwise the agent vector must exist.
	 */
	public MAgentSet agentsAt(int r, int c) {
		return simWorld != null ? simWorld.agentsAt(r, c) : agentVector.agentsAt(r, c);
	}

	public <V extends T> V create_turtle(Function<Integer, V> maker, double x, double y, double dx, double dy, double size, double color) {
		return create_turtle(maker, x, y, dx, dy, size, color, null, false);
	}
	public <V extends T> V create_turtle_now(Function<Integer, V> maker, double x, double y, double dx, double dy, double size, double color) {
		return create_turtle(maker, x, y, dx, dy, size, color, null, true);
	}

	/**
	 * The turtle is stored under the id from nextId before the peer is created with the given
	 * motion, size, color, shape mode and now flag.
	 */
	public <V extends T> V create_turtle(Function<Integer, V> maker, double x, double y, double dx, double dy, double size, double color, DSim.ShapeMode mode, boolean now) {
		int tid = agentVector.nextId();
		V turtle = maker.apply(tid);

		turtle.color.initialize(color);
		turtle.location.initialize(new DCoord(x,y));

		turtles.put(tid, turtle);
		agentVector.createPeer(x, y, dx, dy, size, color, mode, now);
		return turtle;
	}

	/**
	 * These overloads pass r and c as x and y, and default dx and dy to 0 and size to 1.
	 */
	public <V extends T> V create_turtle_now(Class<V> cls, double r, double c, double color) {
		return create_turtle(cls, r, c, 0.0, 0.0, 1.0, color, null, true);
	}
	public <V extends T> V create_turtle(Class<V> cls, double r, double c, double color) {
		return create_turtle(cls, r, c, 0.0, 0.0, 1.0, color, null, false);
	}

	public <V extends T> V create_turtle_now(Class<V> cls, double r, double c, double color, DSim.ShapeMode mode) {
		return create_turtle(cls, r, c, 0.0, 0.0, 1.0, color, mode, true);
	}
	public <V extends T> V create_turtle(Class<V> cls, double r, double c, double color, DSim.ShapeMode mode) {
		return create_turtle(cls, r, c, 0.0, 0.0, 1.0, color, mode, false);
	}

	public <V extends T> V create_turtle_now(Class<V> cls, double r, double c, double dx, double dy, double size, double color) {
		return create_turtle(cls, r, c, dx, dy, size, color, null, true);
	}
	public <V extends T> V create_turtle(Class<V> cls, double r, double c, double dx, double dy, double size, double color) {
		return create_turtle(cls, r, c, dx, dy, size, color, null, false);
	}
	public <V extends T> V create_turtle_now(Class<V> cls, double r, double c, double dx, double dy, double size, double color, DSim.ShapeMode mode) {
		return create_turtle(cls, r, c, dx, dy, size, color, mode, true);
	}

	public <V extends T> V create_turtle(Class<V> cls, double r, double c, double dx, double dy, double size, double color, DSim.ShapeMode mode) {
		return create_turtle(cls, r, c, dx, dy, size, color, mode, false);
	}

	/**
	 * getConstructor matches exact parameter types, so the class needs a public constructor whose
	 * second parameter is this instance's runtime class. On any failure it returns null, with the
	 * id already drawn and no turtle or peer created.
	 */
	public <V extends T> V create_turtle(Class<V> cls, double x, double y, double dx, double dy, double size, double color, DSim.ShapeMode mode, boolean now) {
		int tid = agentVector.nextId();

		V turt;
		try {
			Constructor<V> tcons = cls.getConstructor(Integer.class, this.getClass());
			turt = tcons.newInstance(tid, this);
		} catch (Exception e) {
			return null;
		}			
		turtles.put(tid, turt);
		turt.location.initialize(new DCoord(x,y));
		turt.color.initialize(color);
		agentVector.createPeer(x, y, dx, dy, size, color, mode, now);
		return turt;
	}

	/**
	 * intValue truncates, so 2.7 selects turtle 2.
	 */
	public T turtleAt(Number n) {
		return turtles.get(n.intValue());
	}

	public U patchAt(Number row, Number col) {
		return  patches.get(row.intValue(), col.intValue());
	}

	/**
	 * Binds the given components to the turtle and records its agent, if it has one, before
	 * returning it.
	 */
	public NLTurtle<?> getTurtle(int key, SquibBase sbase){
		NLTurtle<?> sim = turtles.get(key);
		if(sim==null) return null;
		sim.setComponents(sbase);
		if(sim.agent != null) agents.put(key,sim.agent);
		return sim;
	}

	public U getPatch(int row, int col, SquibBase psbase) {
		U patch = patches.get(row, col);
		if(patch == null) return null;
		patch.setComponents(psbase);
		return patch;
	}

	/************************************************************************
	 * 
	 * Spawn Interface
	 * 
	 ************************************************************************/
	@Override
	public void redimension(int new_size) {
		patches.redimension(new_size, patchGen);
	}
	@Override
	public NLAttach respawn(Actor old) {
		return spawn(old);
	}

	/**
	 * A cell wrapper reuses the patch at its row and column or generates one with patchGen; an
	 * agent wrapper reuses the turtle with its id or generates one with turtleGen. Both are then
	 * bound to the components and set up, and any other actor kind yields null.
	 */
	@Override 
	public NLAttach spawn(Actor actor) {
		if(actor instanceof RtCAttWrapper) {
			RtCAttWrapper wrap = (RtCAttWrapper) actor;
			U patch = patches.get(wrap.row(), wrap.col());
			// Generate the patch if none exists at this position yet
			if(patch == null) {
				patch = patchGen.apply(wrap.row(), wrap.col()); 
				patches.set(wrap.row(), wrap.col(), patch);
			}
			patch.setComponents(sbase, wrap, sbase.rcap);
			patch.setup();
			return patch;
		}else if(actor instanceof RtMAAttWrapper) {
			RtMAAttWrapper wrap = (RtMAAttWrapper) actor;
			T turtle = turtles.get(wrap.myId());
			// Generate the turtle if this ID is new
			if(turtle == null) {
				turtle = turtleGen.apply(wrap.myId());
				turtles.put(wrap.myId(), turtle);
			}
			turtle.setComponents(sbase, wrap, sbase.rcap);
			turtle.setup();
			if(turtle.agent != null) this.agents.put(wrap.myId(),turtle.agent);
			return turtle;
		}
		return null;
	}

	/************************************************************************
	 * 
	 * Neighborhood Utilities
	 * 
	 ************************************************************************/

	public List<U> nhood8(U patch){
		List<U> nhood = new ArrayList<U>();
		int cr = patch.row;
		int cc = patch.col;
		for(int i = cr - 1; i <= cr + 1; ++i) {
			for(int j = cc - 1; j <= cc + 1; ++j) {
				if(cellWrap) {
					int x = (i + rows) % rows;
					int y = (j + cols) % cols;
					nhood.add(patches.get(x,y));
					continue;
				}

				if(i < 0 ||  i >= rows || j < 0 || j >= cols) {
					continue;
				}
				// The bounds check above guarantees the indices are in range here, so the modulo
				// does not change them.
				int u = (i + rows) % rows;
				int v = (j + cols) % cols;
				nhood.add(patches.get(u,v));
			}
		}
		return nhood;
	}

	/**
	 * Collects turtles from the 3x3 block around the turtle's patch, using the same wrap rule as
	 * the patch version.
	 */
	public List<T> nhood8(T t){
		NLPatch<?> p = t.myPatch();
		List<T> turtles = new ArrayList<T>();
		int cr = p.row;
		int cc = p.col;
		for(int i = cr - 1; i <= cr + 1; ++i) {
			for(int j = cc - 1; j <= cc + 1; ++j) {
				if(cellWrap || (i >= 0 && i < rows && j >= 0 && j < cols)) {
					int x = (i + rows) % rows;
					int y = (j + cols) % cols;
					turtles.addAll(patches.get(x,y).myTurtles());
				}
			}
		}
		return turtles;
	}

	public List<U> nhood4(U patch){
		List<U> nhood = new ArrayList<U>();
		int cr = patch.row;
		int cc = patch.col;
		for(int i = -1; i <= 1; ++i) {
			for(int j = -1; j <= 1; ++j) {
				// Skipping pairs where the absolute offsets are equal drops the centre and the
				// four diagonals, leaving only the four orthogonal neighbours.
				if(Math.abs(i) == Math.abs(j)) continue;
				int r = cr + i;
				int c = cc + j;
				if(cellWrap) {
					int x = (r + rows) % rows;
					int y = (c + cols) % cols;
					nhood.add(patches.get(x,y));
					continue;
				}else {

					if(r < 0 ||  r >= rows || c < 0 || c >= cols) {
						continue;
					}
					int u = (r + rows) % rows;
					int v = (c + cols) % cols;
					nhood.add(patches.get(u,v));
				}
			}
		}
		return nhood;
	}


	public List<T> nhood4(T t){
		NLPatch<?> p = t.myPatch();
		List<T> turtles = new ArrayList<T>();
		int cr = p.row;
		int cc = p.col;
		for(int i = -1; i <= 1; ++i) {
			for(int j = -1; j <= 1; ++j) {
				if(Math.abs(i) == Math.abs(j)) continue;
				int r = cr + i;
				int c = cc + j;
				if(cellWrap || (r >= 0 && r < rows && c >= 0 && c < cols)) {
					int x = (r + rows) % rows;
					int y = (c + cols) % cols;
					turtles.addAll(patches.get(x,y).myTurtles());
				}
			}
		}
		return turtles;
	}

	/**
	 * The search square is clamped to the grid unless wrapping; (int) truncates toward zero. For
	 * example, at row 0 with delta 1.5, no wrap gives rows 0 to min(rows-1, 1), while wrap gives
	 * -1 to 1, and -1 then maps to rows-1.
	 */
	public List<U> patchesInRadius(U patch, double delta){
		List<U> nhood = new ArrayList<U>();
		int minr = isCellWrapping() ?
				((int)(patch.row -delta)):
					(int) Math.max(0, patch.row.intValue() - delta);

				int maxr = isCellWrapping() ?
						((int)(patch.row + delta)):
							Math.min(this.rows - 1, (int) (patch.row + delta));

						int minc = isCellWrapping() ?
								((int)(patch.col - delta)):
									(int) Math.max(0, patch.col - delta);

								int maxc = isCellWrapping() ? 
										((int)(patch.col + delta)):
											Math.min(this.cols - 1, (int) (patch.col + delta));

										for(int i = minr; i <= maxr; ++i) {
											for(int j = minc; j <= maxc; ++j) {
												double dist = distance(patch.row,patch.col,i,j);
												if(dist <= delta) {
													int x = (i + rows) % rows;
													int y = (j + cols) % cols;
													nhood.add(patches.get(x,y));
												}
											}
										}
										return nhood;
	}

	/**
	 * nhood gets every patch with min <= dist <= max. fringe gets only those also within 1 of max,
	 * so fringe is a subset of nhood and forms the outer ring.
	 */
	public Pair<List<U>, List<U>> patchesBetweenRadiiAndFringe(int r, int c, double min, double max){
		List<U> nhood = new ArrayList<U>();
		List<U> fringe = new ArrayList<U>();
		int minr = isCellWrapping() ?
				((int)(r -max)):
					(int) Math.max(0, r - max);

		int maxr = isCellWrapping() ?
				((int)(r + max)):
					Math.min(this.rows - 1, (int) (r + max));

		int minc = isCellWrapping() ?
				((int)(c - max)):
					(int) Math.max(0, c - max);

		int maxc = isCellWrapping() ? 
				((int)(c + max)):
					Math.min(this.cols - 1, (int) (c + max));

				for(int i = minr; i <= maxr; ++i) {
					for(int j = minc; j <= maxc; ++j) {
						double dist = distance(r,c,i,j);
						if(dist>=min && dist <= max) {
							if(dist>=max-1) {
								int x = (i + rows) % rows;
								int y = (j + cols) % cols;
								fringe.add(patches.get(x,y));
							}	
							int x = (i + rows) % rows;
							int y = (j + cols) % cols;
							nhood.add(patches.get(x,y));
							
						}
					}
				}
				return new Pair<List<U>,List<U>>(nhood,fringe);
	}

	/**
	 * Defaults to an inclusive inner radius and marks each selected patch as touched.
	 */
	public List<U> patchesBetweenRadii(int r, int c, double min, double max){
		return patchesBetweenRadii(r, c, min, max, true, true);
	}

	public List<U> patchesBetweenRadii(int r, int c, double min, double max, boolean inc, boolean touch){
		List<U> nhood = new ArrayList<U>();
		int minr = isCellWrapping() ?
				((int)(r -max)):
					(int) Math.max(0, r - max);

		int maxr = isCellWrapping() ?
				((int)(r + max)):
					Math.min(this.rows - 1, (int) (r + max));

		int minc = isCellWrapping() ?
				((int)(c - max)):
					(int) Math.max(0, c - max);

		int maxc = isCellWrapping() ? 
				((int)(c + max)):
					Math.min(this.cols - 1, (int) (c + max));

				for(int i = minr; i <= maxr; ++i) {
					for(int j = minc; j <= maxc; ++j) {
						double dist = distance(r,c,i,j);
						// Keeps min < dist <= max, and also dist == min when inc is true.
						if(!(dist > min || (inc && dist == min)) || dist > max) continue;
						U p = patches.get((i + rows) % rows, (j + cols) % cols);
						nhood.add(p);
						if(touch) {
							// Takes effect only when visitMode is not None.
							touchPatch(p);
						}
					}	
				}
				return nhood;
	}

	public List<U> patchesBetweenRadii(U patch, double min, double max){
		return patchesBetweenRadii(patch.row, patch.col, min, max);
	}

	/**
	 * Scans every patch in the grid and compares distance to the given patch against delta.
	 */
	protected List<T> turtlesInRadius(U patch, double delta){
		List<T> nhood = new ArrayList<T>();
		patches.visit((p) -> {
			if(distance(p ,patch) <=delta) {
				nhood.addAll(p.myTurtles());
			}
		});
		return nhood;
	}

	public void addMouseListener(EventType<MouseEvent> event, EventHandler<? super MouseEvent> filter) {
		cellMatrix.addMouseListener(event, filter);
	}

	public double patchSize() {
		return this.cellSize;
	}

	/**
	 * Returns 0 when there is no agent vector, unlike getTurtleCount.
	 */
	public Integer getCount() {
		return agentVector != null ? agentVector.getCount().intValue() : 0;
	}

	public U getPatch(int r , int c) {
		return patches.get(r, c);
	}

	public T getTurtle(int id) {
		return turtles.get(id);
	}
	public Collection<T> turtles(){
		return turtles.values();
	}

	public void setToolTip(BiFunction<Integer,Integer,String> tipFactory) {
		// Falls back to the cell matrix, so one of the two parts must be set.
		if(simWorld != null) simWorld.setToolTip(tipFactory);
		else												cellMatrix.setToolTip(tipFactory);
	}

	public boolean isRamp() {
		return runManager.isRamp();
	}

	public double offX() {
		// Returns 0 when there is no agent vector.
		return agentVector != null ? agentVector.getDriver().getOffX() : 0;
	}

	public double offY(){
		return agentVector != null ? agentVector.getDriver().getOffY() : 0;
	}
}
