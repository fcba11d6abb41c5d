/*
 * Provides JSON serialization for messages passed between processes. Each Jsonable writes a
 * "clazz" field holding its Java class name, plus an optional integer "id". Subclasses add their
 * own fields in toJson and read them back in fromJson. Decoding goes through create: it parses the
 * text, loads the class named in "clazz", checks that it is a Jsonable, calls that class's static
 * no-argument create factory by reflection, and lets the new object fill itself from the JSON. The
 * factories go through the protected create helpers, which set clazz from the runtime class, so an
 * instance built that way can be rebuilt as the same type.
 */
package ipc;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.json.Json;
import javax.json.JsonNumber;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonReader;
import javax.json.JsonString;
import javax.json.JsonValue;

public abstract class Jsonable {
    protected Integer id;
    /**
     * Fully qualified class name written as "clazz". It is set by setClazz and never read back in
     * fromJson, so a decoded object gets it from its own factory.
     */
    private String clazz;

    public static class BadJsonException extends Exception {
    }

    public Jsonable() {
    }

    public Jsonable(Integer id) {
        this.id = id;
    }

    public void setClazz(Class<?> cls) {
        clazz = cls.getName();
    }

    public JsonObject toJson() {
        return jBuilder().build();
    }

    /**
     * Starts the builder that subclass toJson methods extend. When id is null, "id" is left out
     * entirely rather than written as JSON null.
     */
    public JsonObjectBuilder jBuilder() {
        JsonObjectBuilder b = Json.createObjectBuilder();
        b.add("clazz", clazz);
        if (id != null)
            b.add("id", id);
        return b;
    }

    public static Jsonable create(String s)
            throws BadJsonException, ClassNotFoundException, NoSuchMethodException, SecurityException,
            IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // The string becomes bytes in the platform default charset and is read back through a
        // reader using the same default. The text must hold a single JSON object.
        JsonReader jr = Json.createReader(new InputStreamReader(new ByteArrayInputStream(s.getBytes())));
        return create(jr.readObject());
    }

    public static Jsonable create(JsonObject jo)
            throws BadJsonException, ClassNotFoundException, NoSuchMethodException, SecurityException,
            IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        String s = jo.getString("clazz");

        // The system class loader resolves the name, so the class must be visible on the
        // application class path.
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        Class<?> cls = loader.loadClass(s);
        // only Jsonable subclasses may be instantiated from a message
        if (!Jsonable.class.isAssignableFrom(cls))
            throw new ClassCastException(s + " is not a Jsonable");
        // Looks up a no-parameter method named create declared on that exact class, not an
        // inherited one. Each subclass therefore needs its own static create(), and invoke(null)
        // calls it as a static method.
        Method m = cls.getDeclaredMethod("create");
        Jsonable aj = (Jsonable) m.invoke(null);
        aj.fromJson(jo);
        return aj;
    }

    /**
     * Sets the id directly before setting clazz. The returned object is the same instance that was
     * passed in.
     */
    protected static <T extends Jsonable> T create(Integer id, T t) {
        t.id = id;
        return create(t);
    }

    protected static <T extends Jsonable> T create(T t) {
        t.setClazz(t.getClass());
        return t;
    }

    public Integer id() {
        return id;
    }

    /**
     * Reads only "id", and jv must be a JsonObject. When the key is absent, id keeps its current
     * value. A non-integral number is truncated by intValue, so 3.7 becomes 3.
     */
    public void fromJson(JsonValue jv) throws BadJsonException {
        JsonObject jo = (JsonObject) jv;
        JsonNumber jn = jo.getJsonNumber("id");
        if (jn != null)
            id = jn.intValue();
    }

    /**
     * Carries one string in the "content" field. Its no-argument create is the entry point that
     * Jsonable.create(JsonObject) uses before fromJson fills content.
     */
    public static class IPCString extends Jsonable {
        String content;

        public static IPCString create(Integer id, String content) {
            return Jsonable.create(new IPCString(id, content));
        }

        public static IPCString create(String content) {
            return Jsonable.create(new IPCString(content));
        }

        public static IPCString create() {
            return Jsonable.create(new IPCString());
        }

        private IPCString() {
        }

        private IPCString(String content) {
            this(null, content);
        }

        private IPCString(Integer id, String content) {
            super(id);
            this.content = content;
        }

        @Override
        public void fromJson(JsonValue jv) throws BadJsonException {
            // The base call restores id first, and "content" must then be present as a JSON
            // string.
            super.fromJson(jv);
            JsonObject jo = (JsonObject) jv;
            JsonString jn = jo.getJsonString("content");
            content = jn.getString();
        }

        @Override
        public JsonObject toJson() {
            JsonObjectBuilder b = jBuilder();
            b.add("content", content);
            return b.build();
        }

        @Override
        public String toString() {
            return content;
        }
    }

    /**
     * Carries a position, speed and heading as four doubles, all zero until set. All four keys
     * must be present when decoding.
     */
    public static class IPCXYSpeedTheta extends Jsonable {
        public double x = 0;
        public double y = 0;
        public double speed = 0;
        public double theta = 0;

        public static IPCXYSpeedTheta create(Integer id, double x, double y, double speed,
                double theta) {
            return Jsonable.create(new IPCXYSpeedTheta(id, x, y, speed, theta));
        }

        public static IPCXYSpeedTheta create(double x, double y, double speed, double theta) {
            return Jsonable.create(new IPCXYSpeedTheta(x, y, speed, theta));
        }

        public static IPCXYSpeedTheta create() {
            return Jsonable.create(new IPCXYSpeedTheta());
        }

        private IPCXYSpeedTheta() {
        }

        private IPCXYSpeedTheta(double x, double y, double speed, double theta) {
            this(null, x, y, speed, theta);
        }

        private IPCXYSpeedTheta(Integer id, double x, double y, double speed, double theta) {
            this.id = id;
            this.x = x;
            this.y = y;
            this.speed = speed;
            this.theta = theta;
        }

        @Override
        public void fromJson(JsonValue jv) throws BadJsonException {
            super.fromJson(jv);
            JsonObject jo = (JsonObject) jv;
            x = jo.getJsonNumber("x").doubleValue();
            y = jo.getJsonNumber("y").doubleValue();
            speed = jo.getJsonNumber("speed").doubleValue();
            theta = jo.getJsonNumber("theta").doubleValue();
        }

        @Override
        public JsonObject toJson() {
            JsonObjectBuilder b = jBuilder();
            b.add("x", x);
            b.add("y", y);
            b.add("speed", speed);
            b.add("theta", theta);
            if (id != null)
                b.add("id", id);
            return b.build();
        }

        @Override
        public String toString() {
            // With an id the output looks like <7, 1.000000 2.000000 0.500000 0.000000>; without
            // one, the leading id and comma are dropped.
            if (id == null)
                return String.format("<%f %f %f %f>", x, y, speed, theta);
            else
                return String.format("<%d, %f %f %f %f>", id, x, y, speed, theta);
        }
    }

}
