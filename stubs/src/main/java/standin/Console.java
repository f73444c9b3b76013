// Stand-in for the Paper server API (stubs/, see README.md).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;

/**
 * The start: runs the stand-in server in the current folder and reads lines from standard input until
 * "stop" or the end of input (see README.md). Its arguments name other installed plugins.
 */
public final class Console {
    private Console() {
    }

    public static void main(String[] installed) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        Host host = new Host(new File("."), out, installed);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            line = line.replaceAll("#.*", "").trim();
            if (line.isEmpty()) continue;
            out.println("> " + line);
            if (line.equals("stop")) break;
            try {
                run(host, line);
            } catch (RuntimeException e) {
                out.println("! " + e);
            }
        }
        host.stop();
    }

    private static void run(Host host, String line) throws InterruptedException {
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "join" -> host.join(w[1], w.length > 2 && w[2].equals("op"));
            case "gamemode" -> host.gamemode(w[1], GameMode.valueOf(w[2].toUpperCase()));
            case "sneak" -> host.sneak(w[1], w[2].equals("on"));
            case "hold" -> host.hold(w[1], material(w[2]), Arrays.copyOfRange(w, 3, w.length));
            case "give" -> host.give(w[1], material(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 1);
            case "fill" -> host.fill(n(w[1]), n(w[2]), n(w[3]), n(w[4]), n(w[5]), n(w[6]), material(w[7]));
            case "place" -> host.place(w[1], n(w[2]), n(w[3]), n(w[4]), material(w[5]));
            case "break" -> host.breakBlock(w[1], n(w[2]), n(w[3]), n(w[4]));
            case "cmd" -> host.command(w[1], line.split("\\s+", 3)[2]);
            case "tab" -> host.tab(w[1], line.split("\\s+", 3)[2]);
            case "click" -> host.click(w[1], n(w[2]), w.length > 3 ? ClickType.valueOf(w[3].toUpperCase()) : ClickType.LEFT);
            case "drag" -> host.drag(w[1], n(w[2]));
            case "explode" -> host.explode(n(w[1]), n(w[2]), n(w[3]));
            case "burn" -> host.burn(n(w[1]), n(w[2]), n(w[3]));
            case "decay" -> host.decay(n(w[1]), n(w[2]), n(w[3]));
            case "protect" -> host.protect(n(w[1]), n(w[2]), n(w[3]), n(w[4]), n(w[5]), n(w[6]));
            case "quit" -> host.quit(w[1]);
            case "wait" -> {
                // Live ticks of 50 ms: the plugin compares wall-clock times
                for (int i = 0; i < n(w[1]); i++) {
                    Thread.sleep(50);
                    host.tick(1);
                }
            }
            case "inv" -> host.inv(w[1]);
            case "menu" -> host.menu(w[1]);
            case "count" -> host.count(material(w[1]));
            default -> throw new IllegalArgumentException("unknown line: " + w[0]);
        }
    }

    private static int n(String word) {
        return Integer.parseInt(word);
    }

    private static Material material(String word) {
        return Material.valueOf(word.toUpperCase());
    }
}
