// Stand-in for the Paper server API (stubs/, see README.md).
package org.bukkit.event.block;

import org.bukkit.block.Block;

public class LeavesDecayEvent extends BlockEvent {
    public LeavesDecayEvent(Block block) {
        super(block);
    }
}
