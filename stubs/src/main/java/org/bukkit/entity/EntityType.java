// Stand-in for the Paper server API (stubs/, see README.md).
package org.bukkit.entity;

public enum EntityType {
    CHICKEN
}
