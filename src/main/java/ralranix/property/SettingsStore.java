/*
 * Default methods keep one settings string under the key rampSettings in the current user's
 * preferences node ralranix.RampMain; clear and reset both remove it.
 */
package ralranix.property;

import java.util.List;
import java.util.prefs.Preferences;

public interface SettingsStore {

    String NODE_NAME = "ralranix.RampMain";

    default Preferences preferences() {
        return Preferences.userRoot().node(NODE_NAME);
    }

    default String loadSettings() {
        // Returns null when nothing is stored.
        return preferences().get("rampSettings", null);
    }

    default void saveSettings(final String loaded) {
        preferences().put("rampSettings", loaded);
    }

    default void clearSettings() {
        preferences().remove("rampSettings");
    }

    default void resetSettings() {
        preferences().remove("rampSettings");
    }

    default void setArgs(final List<String> args) {}

}
