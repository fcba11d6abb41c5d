/*
 * Gives grid simulation attachments a shared base of helpers. Time, halting and random draws go to
 * the `sbase` field. Grid wrapping and clipping use the `rows` and `cols` fields, and application
 * services are reached through the `parent` capsule. Static helpers choose, filter, map, count and
 * sum over collections, parse strings and numbers, take simple statistics and trace a line of grid
 * cells. Two nested IPC wrappers add Asleep/Awake state on top of another IPC. A successful send
 * puts the state to sleep and a received sync wakes it, either per message id or as one shared
 * state.
 */
package attach.nl;

import attach.Attachment;
import attach.nl.sim.NLPatch;
import attach.util.NLMatrix;
import attach.util.Store;

import common.BaseApp;

import ipc.IPC;
import ipc.Jsonable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.scene.paint.Color;

import xmodel.MainApp;
import xmodel.project.design.property.ColorPalette;
import xmodel.runtime.RunManager;
import xmodel.runtime.code.RCapsule;
import xmodel.runtime.code.property.SquibBase;
import xmodel.util.DCoord;
import xmodel.util.ICoord;

import ralranix.app.bbox.BBCode;
import ralranix.bbox.BBoxOptions;

/**
 * Attach that wraps the sbase.
 * 
 */
public abstract class NLAttach extends Attachment {
    
    /**
     * Must be set before `getMainApp`, `getMainIPC`, `addBlob` or `getBBCode` run, because each of
     * them dereferences it.
     */
    protected RCapsule parent=null;
    /**
     * Target of every time and random delegate below; those calls fail with NullPointerException
     * while it is still null.
     */
    public SquibBase sbase = null;
    
    public RunManager runManager;
    /**
     * Grid size used by the dimension, wrap and clip helpers; these unbox or compute with it, so
     * it must be set before they are called.
     */
    protected Integer rows, cols;
    
    public RCapsule getParent() {
        return parent;
    }

    /**
     * Takes the sim's base, capsule and grid, as a part of it (a patch or a turtle) does.
     */
    protected void partOf(NLAttach sim) {
        this.sbase = sim.sbase;
        this.parent = sim.parent;
        this.rows = sim.rows;
        this.cols = sim.cols;
    }

    public void setParent(RCapsule parent) {
        this.parent = parent;
    }
    
    public BaseApp getMainApp(){ 
        return this.parent.getCapsule().getMainApp();
    }
    
    public Integer getRows() {
        return rows;
    }

    public void setRows(Integer rows) {
        this.rows = rows;
    }

    public Integer getCols() {
        return cols;
    }

    public void setCols(Integer cols) {
        this.cols = cols;
    }
    
    public static Number toNMBColor (String colorName) {
        return ColorPalette.toNMBColor(colorName);
    }
    
    public static Number toNMBColor (String colorName, Number brightness) {
        return ColorPalette.toNMBColor(colorName, brightness);
    }
    
    public static Number toNMBColor (Color color) {
        return ColorPalette.toNMBColor(color);
    }
    
    /**
     * Forwards only when the application is a `MainApp`; any other `BaseApp` makes this call do
     * nothing.
     */
    public void addBlob (Object o) {
        BaseApp m = this.getMainApp();
        if (m instanceof MainApp) {
            ((MainApp)m).addBlob(o);
        }
    }
    
    public double currentTime() {return this.sbase.time();}
    public double dt () {return this.sbase.dt();}
    public void halt () {this.sbase.halt();}


    public Double random() {return this.sbase.random();}
    
    public Boolean flip(Double val) {return this.sbase.flip(val);}
    
    public Integer poisson(Double mean) {return this.sbase.poisson(mean);}
    
    public Double random(Number max) {return this.sbase.random(max);}
    
    public Double random(Number min, Number max) {return this.sbase.random(min,max);}
    
    /**
     * Draws with a lower bound of 0 by delegating to the two-argument form.
     */
    public Integer irandom(Integer max) {return irandom(0, max);}
    
    public Integer irandom(Integer min, Integer max) {return this.sbase.irandom(min, max);}
    
    public Double normal(Double m, Double d) {return this.sbase.normal(m, d);}
    
     public Double randomDirection() { return this.sbase.randomDirection(); } 
     public Double randomColor() { return this.sbase.randomColor(); } 
     public DCoord randomLocation() { return this.sbase.randomLocation(); } 
    public Double normalize (Double value) { return this.sbase.normalize(value); }
    /**
     * Unboxes `rows`, so a null value throws NullPointerException here.
     */
    public int rowDim () { return rows; }
    public int colDim () { return cols; }
    /**
     * Wraps toroidally by adding `rows` before the modulo. With rows=10, -1 gives 9 and 12 gives
     * 2. Inputs below -rows still come out negative, e.g. -11 gives -1.
     */
    public Number rowNormalize (Double absRow) {return (absRow + rows) % rows;}
    public Number colNormalize (Double absCol) {return (absCol + cols) % cols;}
    /**
     * Keeps the fractional part: with rows=10, 12.7 gives 9.0 and 3.7 stays 3.7.
     */
    public Number rowClip (Double absRow) {return Math.max(0, Math.min(rows - 1, absRow));}
    /**
     * Unlike `rowClip`, this casts to int, so with cols=10, 3.7 gives 3 and -2 gives 0.
     */
    public Number colClip (Double absCol) {return (int)Math.max(0, Math.min(cols - 1, absCol));}
    
    public IPC getMainIPC() {return getMainApp().getMainIPC();}
    /**
     * Shuffles a copy, so the caller's collection keeps its order. When n is at least the size,
     * every element comes back in random order. Otherwise the result is a subList view of the
     * shuffled copy.
     */
    public static <T> List<T> n_of (int n, Collection<T> collection) {
        List<T> result = new ArrayList<>();
        result.addAll(collection);
        Collections.shuffle(result);
        if (n >= result.size()) {
            return result;
        }
        
        return result.subList(0,n);
    }
    
    /**
     * Any exception from the lookup or from `get`, such as an unknown name, is turned into null,
     * so callers cannot tell a failure from a stored null.
     */
    public Object getRam(String ramName) {
        try {
           return this.sbase.getComponent(ramName).get();
        }
        catch (Exception e) {
           return null;
        }
    }
    
    /**
     * Treats `row` as the first axis and `col` as the second. Patches at (0,0) and (3,4) are 5.0
     * apart.
     */
    public static Double distance (NLPatch<?> p1, NLPatch<?> p2) {
        Double deltaX = p1.row.doubleValue() - p2.row.doubleValue();
        Double deltaY = p1.col.doubleValue() - p2.col.doubleValue();
        return Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    }
    
    public static double distance (Number x1, Number y1, Number x2, Number y2) {
        return Math.sqrt((x1.doubleValue() - x2.doubleValue()) * (x1.doubleValue() - x2.doubleValue()) + 
                         (y1.doubleValue() - y2.doubleValue()) * (y1.doubleValue() - y2.doubleValue()));
    }
    
    public <T> boolean any (Function<T,Boolean> func, Collection<T> collection) {
        for (T o: collection)
            if (func.apply(o))
                return true;
        return false;
    }
    
    /**
     * On ties, each later equal element replaces the current choice with probability one half.
     * With three tied elements the last is chosen with chance 1/2 and the first with 1/4. An empty
     * collection returns null.
     */
    public static <T> T min_one_of (Function<T,Number> func, Collection<T> collection) {
        Double minimum = Double.MAX_VALUE;
        T whichOne = null;
        for (T o : collection) {
            Double current = func.apply(o).doubleValue();
            if (current <= minimum) {
                if (current < minimum || 
                    whichOne == null  || 
                    Math.random() < .5)
                    whichOne = o;
                minimum = current;
            }
        }
        return whichOne;
    }
    
    /**
     * An empty collection returns Double.MAX_VALUE.
     */
    public static <T> Number min_one_of_value (Function<T,Number> func, Collection<T> collection) {
        Double minimum = Double.MAX_VALUE;
        for (T o : collection) {
            Double current = func.apply(o).doubleValue();
            if (current < minimum) {
                minimum = current;
            }
        }
        return minimum;
    }
    
    /**
     * Makes two passes: the first finds the largest value, the second collects every element equal
     * to it. One of those is then picked uniformly at random, so `func` is applied twice per
     * element. An empty collection returns null.
     */
    public static <T> T max_one_of (Function<T,Number> func, Collection<T> collection) {
        Double maximum = -Double.MAX_VALUE;
        for (T o : collection) {
            Double current = func.apply(o).doubleValue();
            if (current >= maximum) {
                maximum = current;
            }
        }
        List<T> list = new ArrayList<>();
        for (T o : collection) {
            if (func.apply(o).doubleValue() == maximum.doubleValue()) {
                list.add(o);
            }
        }
        return list.isEmpty() ? null : list.get((int) Math.floor(list.size() * Math.random()));
    }
    
    /**
     * An empty collection returns -Double.MAX_VALUE.
     */
    public static <T> Number max_one_of_value (Function<T,Number> func, Collection<T> collection) {
        Double maximum = -Double.MAX_VALUE;
        for (T o : collection) {
            Double current = func.apply(o).doubleValue();
            if (current > maximum) {
                maximum = current;
            }
        }
        return maximum;
    }
    
    public static <T> T one_of (List<T> list) {
        return list.get((int) Math.floor(list.size() * Math.random()));
    }


    /**
     * Relies on `NLMatrix.visit` to pass each cell to the lambda, and collects the matches in
     * visit order.
     */
    public static <T> List<T> filter (NLMatrix<T> matrix, Predicate<T> predicate) {
        List<T> items = new ArrayList<>();
        matrix.visit(obj -> {
            if (predicate.test(obj)) {
                items.add(obj);
            }
        });
        return items;
    }

    /**
     * Keeps the elements that are instances of `klass`, and types the result as that subtype.
     */
    @SuppressWarnings("unchecked")
    public static <T, U extends T> List<U> filter(Class<U> klass, Collection<T> collection) {
        return (List<U>) NLAttach.<T>filter(collection, o -> klass.isInstance(o));
    }

    public static <T> List<T> filter (Collection<T> collection, Predicate<T> predicate) {
        return collection.stream().filter(predicate).collect(Collectors.toList());
    }
    
    public static <T,U> List<U> map (Collection<T> collection, Function<T,U> func) {
        return collection.stream().map(func).collect(Collectors.toList());
    }

    public static <T> void forEach(Collection<T> collection, Consumer<T> consumer) {
        collection.stream().forEach(consumer);
    }
    
    /**
     * Returns the Integer size of the matching list.
     */
    public static <T> Number count (Function<T,Boolean> func, Collection<T> collection) {
        return collection.stream().filter(x -> func.apply(x)).collect(Collectors.toList()).size();
    }

    public static <T> Number sum(Function<T, Number> function, Collection<T> collection) {
        // Starts from 0d, so an empty collection sums to 0.0 and the result is always a Double.
        return collection.stream().map(el -> function.apply(el)).reduce(0d, (sum, next) -> sum.doubleValue() + next.doubleValue());
    }

    /**
     * Any failure, including a null or non-numeric argument, yields 0.0.
     */
    public static Double toDouble(String arg) {
        Double d ;
        try { d = Double.parseDouble(arg); }
          catch (Exception e) {d = 0.0; }
        return d;
    }
    
    public static Integer toInteger(String arg) {
        Integer d ;
        try { d = Integer.parseInt(arg); }
          catch (Exception e) {d = 0; }
        return d;
    }
    
    public static String unquotify(String arg) {
        int len = arg.length();
        // Strips only a matching pair of quotes: "\"abc\"" becomes "abc", while "\"abc" is
        // returned unchanged.
        if (arg.charAt(0) == '"' && arg.charAt(len - 1) == '"') {
            return arg.substring(1, len - 1);
        }
        return arg;
    }


    /**
     * Shared by `max_of` and `min_of`. The first element becomes the answer before any comparison.
     * A later element replaces it only if `comp` holds against the best value so far, so ties keep
     * the earliest element. An empty collection returns null.
     */
    private static<T> T best_of(Collection<T> collection, Function<T, Number> func,
                                     BiFunction<Number, Number, Boolean> comp, Number seed) {
        
        // Give best seed sensibly based on what comparator is
        // (such as +inf for min)
        T bestOne = null;
        for (T el : collection) {
            if (bestOne == null) {
                bestOne = el;
            }
            Number e =  func.apply(el);
            if (comp.apply(e,seed)) {
                seed = e;
                bestOne = el;
            }

        }
        return bestOne;
    }

    public static<T> T max_of(Collection<T> collection, Function<T, Number> func) {
        // The seed is the lowest finite double, so the first element is the answer when every
        // value equals that seed.
        return best_of(collection, func, (a, b) -> a.doubleValue() > b.doubleValue(), -Double.MAX_VALUE);

    }

    public static<T> T min_of(Collection<T> collection,  Function<T, Number> func) {
        return best_of(collection,  func, (a, b) -> a.doubleValue() < b.doubleValue(), Double.MAX_VALUE);
    }

    /**
     * Parse a list of strings like cl.
     * Gobble up would-be strings based on quotes.
     * @param commandLine
     * @return the parsed arguments
     */
    public static String[] parse(String commandLine) {
        List<String> result = new ArrayList<>();
        // Splits on runs of spaces, so a quoted phrase arrives as several tokens that the loop
        // rejoins. For `go "big red" 5` the tokens are go, "big, red" and 5, and the result is go,
        // big red, 5.
        String[] args = commandLine.trim().split(" +");
        
        for (int i = 0; i < args.length; i++) {
            String arg =  args[i];
            int len = arg.length();

                // Only handle strings if starts with quote
            if (arg.charAt(0) == '"') {
                // A token that opens a quote without closing it starts a phrase. Later tokens are
                // appended with single spaces until one ends in a quote.
                if (arg.charAt(len - 1) != '"') {

                    StringBuffer sbuf = new StringBuffer(arg.substring(1, len));
                    i++;
                    String nextArg;
                    while (true) {
                        nextArg = args[i];
                        if (nextArg.charAt(nextArg.length() - 1) == '"') {
                            break;
                        }
                        sbuf.append(" ").append(nextArg);

                        i++;
                    }
                    // After the loop, `nextArg` is the closing token. Its trailing quote is
                    // dropped, and the outer loop's increment then moves past it.
                    sbuf.append(" ").append(nextArg.substring(0, nextArg.length() - 1));
                    result.add(sbuf.toString());
                }else {
                    // The token both opens and closes its quote, so only the two quote characters
                    // are removed.
                    result.add(arg.substring(1, len - 1));
                }

            } else {
                result.add(arg);
            }
        }

        return result.toArray(new String[0]);

    }

    public static Number toNumber(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    /**
     * An empty collection gives 0.0/0.0, which is NaN.
     */
    public static Number mean(Collection<Number> collection) {
        Integer size = collection.size();
        Number sum = collection.stream().reduce(0d,  (a, b) -> a.doubleValue() + b.doubleValue());

        return sum.doubleValue() / size.doubleValue();

    }

    /**
     * Returns the mean, the mean plus the standard deviation and the mean minus it, in that order.
     * The variance divides by n, not n-1. For {1, 3} the mean is 2, the variance is (1+1)/2 = 1,
     * and the result is [2, 3, 1].
     */
    public static Number[] meanPMStd(Collection<Number> collection) {
        Integer size = collection.size();
        Number sum = collection.stream().reduce(0d, (a, b) -> a.doubleValue() + b.doubleValue());
        Number expectedValue = sum.doubleValue() / size.doubleValue();
        Number expectedErrorValue =
            collection.stream().reduce(0d,  (a, b) -> a.doubleValue() +
                (b.doubleValue() - expectedValue.doubleValue()) * (b.doubleValue() - expectedValue.doubleValue()));

        expectedErrorValue = expectedErrorValue.doubleValue() / size.doubleValue();
        expectedErrorValue = Math.sqrt(expectedErrorValue.doubleValue());
        return new Number[] {expectedValue, expectedValue.doubleValue() + expectedErrorValue.doubleValue(),
            expectedValue.doubleValue() - expectedErrorValue.doubleValue()};

    }

    public BBCode getBBCode(String path, int entryPoint) {
        // Every call creates a code object for `path` in the DEFAULT mode, using the application's
        // ramp main.
        return BBCode.create(path, BBoxOptions.Mode.DEFAULT.value, getMainApp().getRampMain());
    }

    /**
     * Samples the segment from d1 to d2 every half unit and keeps each distinct ICoord once, with
     * y as the first constructor argument. From (0,0) to (2,0) it samples x = 0, 0.5, 1, 1.5, 2.
     * The last sample falls at most half a unit short of d2, so d2 itself appears only when the
     * distance is a multiple of 0.5.
     */
    public static List<ICoord> path(DCoord d1, DCoord d2) {
        List<ICoord> path = new ArrayList<ICoord>();
        path.add(new ICoord(d1.y, d1.x));
        // This fills in every X, Y.

        double dist = Math.sqrt((d2.x - d1.x) * (d2.x - d1.x) + (d2.y - d1.y) * (d2.y - d1.y));
        double angle = Math.atan2(d2.y - d1.y, d2.x - d1.x);
        double dsin = Math.sin(angle), dcos = Math.cos(angle);
        double t = 0.0, tstep = .5;
        while (t <= dist) {
            Double x1 = d1.x + t * dcos;
            Double y1 = d1.y + t * dsin;
            ICoord candidate = new ICoord(y1, x1);
            // Whether neighbouring samples count as the same cell depends on `ICoord.equals`, so
            // the list holds one entry per distinct coordinate it compares as.
            if (!path.contains(candidate)) {
                path.add(candidate);
            }
            t += tstep;
        }

       return path;

    }

    /**
     * Tracks the sync state and the latest reply separately for each integer id, so several
     * callers can wait on the same wrapped IPC.
     */
    public static class PtPCoroutineIPC implements IPC {
        private final IPC wrapee;
        private final HashMap<Integer, SyncState> idToSyncState = new HashMap<>();
        private final HashMap<Integer, Jsonable> idToResult = new HashMap<>();

        /**
         * Registers itself as a callback on the wrapped IPC, then resets the wrapped IPC and
         * clears both maps.
         */
        public PtPCoroutineIPC(IPC wrapee) {
            this.wrapee = wrapee;
            wrapee.addCallback(this);
            reset();
        }

        /**
         * Marks `id` Asleep only when the wrapped send reports success, and does this before the
         * caller's callback runs. A failed send leaves the state unchanged.
         */
        public boolean sendSync(Integer id, Jsonable msg, String bureau, Consumer<Boolean> callback) {
            return wrapee.sendSync(msg, bureau, success -> {
                if (success) {
                    idToSyncState.put(id, SyncState.Asleep);
                }
                if (callback != null) {
                    callback.accept(success);
                }
            });
        }

        @Override
        public boolean sendSync(Jsonable msg, String bureau, Consumer<Boolean> callback) {
            return false;
        }

        /**
         * An unknown id is treated as Awake, and that default is stored in the map.
         */
        private SyncState getSyncState(Integer id) {
            SyncState ss = idToSyncState.get(id);
            if (ss == null) {
                ss = SyncState.Awake;
                idToSyncState.put(id, ss);
            }
            return ss;
        }

        @Override
        public void step() {
            wrapee.step();
        }

        @Override
        public void reset() {
            wrapee.reset();
            idToSyncState.clear();
            idToResult.clear();
        }

        @Override
        public Jsonable getResult() {
            return null;
        }

        @Override
        public void addCallback(IPC ipc) {
            wrapee.addCallback(ipc);
        }

        @Override
        public void receiveSync(Jsonable message) {
            idToSyncState.put(message.id(), SyncState.Awake);
            idToResult.put(message.id(), message);
        }

        public Jsonable getResult(Integer id) {
            return idToResult.get(id);
        }

        public SyncState syncState(Integer id) {
            return getSyncState(id);
        }

        /**
         * Drops the previous result along with setting Asleep, so `getResult(id)` returns null
         * until a new reply for that id arrives.
         */
        public void sleep(Integer id) {
            idToSyncState.put(id, SyncState.Asleep);
            idToResult.remove(id);
        }
    }

    /**
     * Holds a single Asleep/Awake state shared by every caller of the wrapped IPC, and leaves
     * results to the wrapped IPC.
     */
    public static class CoroutineIPC implements IPC {
        private final IPC wrapee;
        private final Store<SyncState> syncState = new Store<>(SyncState.Awake);

        public CoroutineIPC(IPC wrapee) {
            this.wrapee = wrapee;
            wrapee.addCallback(this);
            reset();
        }

        /**
         * Sets the shared state to Asleep only on a successful send, before the caller's callback
         * runs.
         */
        @Override
        public boolean sendSync(Jsonable msg, String bureau, Consumer<Boolean> callback) {
            return wrapee.sendSync(msg, bureau, success -> {
                if (success) {
                    syncState.initialize(SyncState.Asleep);
                }
                if (callback != null) {
                    callback.accept(success);
                }
            });
        }

        @Override
        public void step() {
            wrapee.step();
        }

        @Override
        public void reset() {
            wrapee.reset();
            syncState.initialize(SyncState.Awake);
        }

        @Override
        public Jsonable getResult() {
            return wrapee.getResult();
        }

        @Override
        public void addCallback(IPC ipc) {
            wrapee.addCallback(ipc);
        }

        @Override
        public void receiveSync(Jsonable message) {
            syncState.initialize(SyncState.Awake);
        }

        public SyncState syncState() {
            return syncState.get();
        }

        public void sleep() {
            syncState.initialize(SyncState.Asleep);
        }
    }

    public static enum SyncState {
        Asleep, Awake
    }
}
