package xmodel.util.symres;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;

import xmodel.project.Capsule;
import xmodel.project.design.comp.Component;

/**
 * Resolves the names of components that other components refer to.
 */
public class SymbolManager {

	private static final List<StringSymbolManager> all = new ArrayList<>();

	/**
	 * A component name held by an owner; text follows the named component when it is renamed.
	 */
	public static class StringSymbolManager {

		public final StringProperty text;
		private final Capsule parent;
		private final Component owner;
		private Component target = null;
		private final ChangeListener<String> follower;

		private StringSymbolManager(Capsule parent, Component owner, String name) {
			this.parent = parent;
			this.owner = owner;
			text = new SimpleStringProperty(name);
			follower = (obs, oldVal, newVal) -> text.set(newVal);
			connect();
		}

		/**
		 * Without newSymMgr, the owner's manager for the same name is reused when there is one.
		 */
		public static StringSymbolManager create(Capsule parent, Component owner, String name, boolean newSymMgr) {
			synchronized (all) {
				if (!newSymMgr)
					for (StringSymbolManager mgr : all)
						if (mgr.owner == owner && mgr.text.get() != null && mgr.text.get().equals(name))
							return mgr;
				StringSymbolManager mgr = new StringSymbolManager(parent, owner, name);
				all.add(mgr);
				return mgr;
			}
		}

		private void connect() {
			disconnectTarget();
			target = parent == null || text.get() == null ? null : parent.getComponent(text.get());
			if (target != null)
				target.nameProperty().addListener(follower);
		}

		private void disconnectTarget() {
			if (target != null)
				target.nameProperty().removeListener(follower);
			target = null;
		}

		public void disconnect() {
			disconnectTarget();
			synchronized (all) {
				all.remove(this);
			}
		}

		@Override
		public String toString() { return text.get(); }
	}

	public static void purge() {
		synchronized (all) {
			for (StringSymbolManager mgr : all)
				mgr.disconnectTarget();
			all.clear();
		}
	}

	/**
	 * Finds each held name's component again, once a project's components are all in place.
	 */
	public static void reInitAll() {
		synchronized (all) {
			for (StringSymbolManager mgr : all)
				mgr.connect();
		}
	}
}
