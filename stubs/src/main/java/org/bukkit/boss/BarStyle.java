// Stand-in for the Paper server API (stubs/, see README.md).
package org.bukkit.boss;

public enum BarStyle {
    SOLID
}
