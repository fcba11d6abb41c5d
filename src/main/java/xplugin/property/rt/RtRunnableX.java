package xplugin.property.rt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardLocation;
import javax.tools.ToolProvider;

import xmodel.project.build.CapBuildData;
import xmodel.project.design.comp.Component;
import xmodel.project.design.property.PropX;
import xmodel.project.rt.property.Buildable;
import xmodel.project.rt.property.PStatusProperty;
import xmodel.runtime.code.RCapsule;

/**
 * Java statements, compiled when built into a maker of Runnables, a SquibBase (time(), random()...):
 * for a context it gives a
 * Runnable that runs the statements with agent (the context when it is an agent, else null),
 * vector (the context when it is a vector, or the agent's vector), magent (the context when it is
 * a sim world's mobile agent), world (its sim world, or the context when it is one), cells (the
 * context when it is a cell matrix, else the world) and value (a component's value by name).
 */
public class RtRunnableX implements Buildable {

	private static int count = 0;

	private final String code;
	private final Component comp;
	private final String label;
	private final CapBuildData.CompBuildData data;
	private final PStatusProperty status;

	public RtRunnableX(RCapsule parent, String code, Component comp, String label, CapBuildData.CompBuildData data,
			PStatusProperty status) {
		this.code = code;
		this.comp = comp;
		this.label = label;
		this.data = data;
		this.status = status;
	}

	/**
	 * What the maker returns, from the code.
	 */
	protected String result(String code) {
		return "return (Runnable) () -> {\n" + code + "\n};";
	}

	@Override
	public Object build(RCapsule capsule) {
		String name = "G" + (++count);
		data.source = "package rtgen;\n"
				+ "import java.util.*;\nimport ext.ClVector;\nimport xmodel.project.rt.comp.*;\nimport xmodel.runtime.code.RCapsule;\nimport xplugin.comp.extended.rt.unit.*;\n"
				+ "import attach.nl.sim.*;\nimport xmodel.util.DCoord;\n"
				+ "public class " + name + " extends xmodel.runtime.code.property.SquibBase\n"
				+ "implements java.util.function.BiFunction<Object, RCapsule, Object> {\n"
				+ "public Object apply(Object ctx, RCapsule capsule) {\n"
				+ "rcap = capsule;\n"
				+ "final CAgent agent = ctx instanceof CAgent ? (CAgent) ctx : null;\n"
				+ "final ClVector vector = (ClVector) (agent != null ? agent.getParent() : ctx instanceof ClVector ? ctx : null);\n"
				+ "final MAgent magent = ctx instanceof MAgent ? (MAgent) ctx : null;\n"
				+ "final RtSimWorld world = magent != null ? magent.getWorld() : ctx instanceof RtSimWorld ? (RtSimWorld) ctx : null;\n"
				+ "final RtCellMatrix cells = ctx instanceof RtCellMatrix ? (RtCellMatrix) ctx : world;\n"
				+ "this.world = cells;\n"
				+ "final java.util.function.Function<String, Double> value = n -> ((Number) capsule.valueOf(n)).doubleValue();\n"
				+ result(code == null ? "" : code) + "\n}\n}\n";
		Map<String, ByteArrayOutputStream> classes = new HashMap<>();
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		DiagnosticCollector<JavaFileObject> errors = new DiagnosticCollector<>();
		ForwardingJavaFileManager<?> files = new ForwardingJavaFileManager<>(compiler.getStandardFileManager(null, null, null)) {
			@Override
			public JavaFileObject getJavaFileForOutput(Location location, String className, JavaFileObject.Kind kind, FileObject sibling) {
				return new SimpleJavaFileObject(URI.create("mem:///" + className + ".class"), kind) {
					@Override
					public OutputStream openOutputStream() {
						return classes.computeIfAbsent(className, k -> new ByteArrayOutputStream());
					}
				};
			}
		};
		JavaFileObject source = new SimpleJavaFileObject(URI.create("string:///rtgen/" + name + ".java"), JavaFileObject.Kind.SOURCE) {
			@Override
			public CharSequence getCharContent(boolean ignoreEncodingErrors) { return data.source; }
		};
		// the project's attachment is on the class path, as its loader is below the compiled code's
		String jar = comp.getMainApp().getProject().jarFile;
		String classPath = System.getProperty("java.class.path") + (jar == null || jar.isEmpty() ? "" : File.pathSeparator + jar);
		if (!compiler.getTask(null, files, errors, List.of("-classpath", classPath), null, List.of(source)).call()) {
			StringBuilder message = new StringBuilder(label + " " + comp.getName() + ":");
			for (Diagnostic<? extends JavaFileObject> error : errors.getDiagnostics())
				message.append(" ").append(error.getMessage(null));
			throw new IllegalArgumentException(message.toString());
		}
		ClassLoader loader = new ClassLoader(comp.getMainApp().getAttachLoader()) {
			@Override
			protected Class<?> findClass(String className) throws ClassNotFoundException {
				ByteArrayOutputStream bytes = classes.get(className);
				if (bytes == null)
					throw new ClassNotFoundException(className);
				return defineClass(className, bytes.toByteArray(), 0, bytes.size());
			}
		};
		try {
			Object maker = loader.loadClass("rtgen." + name).getConstructor().newInstance();
			status.setPStatus(PropX.PStatus.Fresh);
			return maker;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
