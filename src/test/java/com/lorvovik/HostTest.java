package com.lorvovik;

import static org.bukkit.Material.GRASS_BLOCK;
import static org.bukkit.Material.OAK_LEAVES;
import static org.bukkit.Material.OAK_LOG;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Runs TimberLegion in the stand-in server, as the console does; Alex is an op, Bob is not. */
abstract class HostTest {
    /** Felling with no sneak, cooldown, chicken bomb or rewards in the way. */
    static final String PLAIN = "require_sneak: false\ncut_cooldown: 0\nchicken_bomb_chance: 0.0\nreward_chance: 0.0\n";

    @TempDir
    Path dir;
    Host host;
    private int mark;

    /** Writes config.yml (unless null), starts the server and joins Alex (op) and Bob holding iron axes. */
    Host start(String config, String... installed) throws Exception {
        if (config != null) write("config.yml", config);
        host = new Host(dir.toFile(), null, installed);
        for (String name : new String[] {"Alex", "Bob"}) {
            host.join(name, name.equals("Alex"));
            host.hold(name, org.bukkit.Material.IRON_AXE);
        }
        // Marking after the joins keeps startup and join lines out of seen().
        mark();
        return host;
    }

    Path file(String name) {
        return dir.resolve("plugins/TimberLegion/" + name);
    }

    void write(String name, String text) throws Exception {
        Files.createDirectories(file(name).getParent());
        Files.writeString(file(name), text);
    }

    String read(String name) throws Exception {
        return Files.readString(file(name));
    }

    static String uuid(String name) {
        // Matches the offline-mode player UUID, the form player_settings.yml stores.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    void mark() {
        mark = host.output.size();
    }

    /** How many lines printed since the last mark() hold the text. */
    long seen(String text) {
        // Counts only from the mark, so output must only be appended to between mark() and seen().
        return host.output.subList(mark, host.output.size()).stream().filter(line -> line.contains(text)).count();
    }

    /** An oak at x 0 z DZ: grass, logs from y 64 to 67, leaves around its top. */
    void oak(int dz) {
        host.fill(-2, 63, dz - 2, 2, 63, dz + 2, GRASS_BLOCK);
        // Leaves fill 5×5×3 blocks at y 66 to 68; the logs then overwrite two of them at y 66 and
        // 67, leaving the 73 leaves the tests count.
        host.fill(-2, 66, dz - 2, 2, 68, dz + 2, OAK_LEAVES);
        host.fill(0, 64, dz, 0, 67, dz, OAK_LOG);
    }

    /** Two hits on the log at 0 64 DZ, past the 200 ms anti-spam window: the confirmed felling. */
    void fell(String name, int dz) {
        host.breakBlock(name, 0, 64, dz);
        pause(210);
        host.breakBlock(name, 0, 64, dz);
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Rethrown unchecked so callers need not declare InterruptedException.
            throw new IllegalStateException(e);
        }
    }
}
