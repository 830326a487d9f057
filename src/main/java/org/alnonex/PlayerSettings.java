/*
 * Holds one player's set of switched-off join modules, keyed by lowercased name so every lookup,
 * change and toggle ignores case. toggleModule flips a module's state. getDisabledModules returns
 * a new set, so callers cannot change the stored state through it.
 */
package org.alnonex;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class PlayerSettings {

    private final UUID uuid;
    private final Set<String> disabledModules;

    public PlayerSettings(UUID uuid) {
        this.uuid = uuid;
        this.disabledModules = new HashSet<>();
    }

    public UUID getUuid() {
        return uuid;
    }

    public boolean isModuleDisabled(String module) {
        // The name is lowercased with the default locale before the lookup, as in every other
        // method here.
        return disabledModules.contains(module.toLowerCase());
    }

    public void setModuleDisabled(String module, boolean disabled) {
        String key = module.toLowerCase();
        if (disabled) {
            disabledModules.add(key);
        } else {
            disabledModules.remove(key);
        }
    }

    /**
     * Calling it twice with the same name leaves the module as it was.
     */
    public void toggleModule(String module) {
        String key = module.toLowerCase();
        if (disabledModules.contains(key)) {
            disabledModules.remove(key);
        } else {
            disabledModules.add(key);
        }
    }

    public boolean isAnythingDisabled() {
        return !disabledModules.isEmpty();
    }

    public Set<String> getDisabledModules() {
        // Returns a fresh HashSet each call.
        return new HashSet<>(disabledModules);
    }

    public void clearAll() {
        disabledModules.clear();
    }
}
