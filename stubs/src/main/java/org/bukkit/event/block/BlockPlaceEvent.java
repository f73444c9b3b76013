// Stand-in for the Paper server API (stubs/, see README.md).
package org.bukkit.event.block;

import org.bukkit.block.Block;

public class BlockPlaceEvent extends BlockEvent {
    public BlockPlaceEvent(Block block) {
        super(block);
    }
}
