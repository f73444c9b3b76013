// Stand-in for the Paper server API (stubs/, see README.md).
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

/** A boss bar; shown to and removed from players, printed for each. */
public class BossBar {
    private final List<Player> players = new ArrayList<>();
    private String title;
    private double progress = 1.0;

    public BossBar(String title) {
        this.title = title;
    }

    public void addPlayer(Player player) {
        players.add(player);
        player.show("bossbar", "shown: " + title);
    }

    public void removeAll() {
        for (Player player : players) player.show("bossbar", "removed");
        players.clear();
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
