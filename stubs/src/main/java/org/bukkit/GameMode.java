// Stand-in for the Paper server API (stubs/, see README.md).
package org.bukkit;

public enum GameMode {
    /**
     * Bukkit also has ADVENTURE and SPECTATOR.
     */
    SURVIVAL, CREATIVE
}
