// Stand-in for the Paper server API (stubs/, see README.md).
package org.bukkit;

public enum Particle {
    CLOUD, END_ROD, EXPLOSION_EMITTER, HEART, TOTEM_OF_UNDYING, WAX_ON, PORTAL
}
