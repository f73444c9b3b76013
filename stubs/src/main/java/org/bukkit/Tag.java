// Stand-in for the Paper server API (stubs/, see README.md).
package org.bukkit;

/** Block tags, answered from the material names. */
public final class Tag {
    public static final Tag LOGS = new Tag("_LOG", "_WOOD", "_STEM", "_HYPHAE");
    public static final Tag LEAVES = new Tag("_LEAVES");

    private final String[] endings;

    private Tag(String... endings) {
        this.endings = endings;
    }

    public boolean isTagged(Material material) {
        for (String ending : endings) {
            if (material.name().endsWith(ending)) return true;
        }
        return false;
    }
}
