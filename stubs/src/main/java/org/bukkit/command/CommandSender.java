// Stand-in for the Paper server API (stubs/, see README.md).
package org.bukkit.command;

public interface CommandSender {
    boolean hasPermission(String permission);

    void sendMessage(String message);
}
