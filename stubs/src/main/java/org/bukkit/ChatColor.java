// Stand-in for the Paper server API (stubs/, see README.md).
package org.bukkit;

/**
 * Bukkit's ChatColor is an enum; no constants here.
 */
public final class ChatColor {
    private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx";

    private ChatColor() {
    }

    public static String stripColor(String text) {
        return text == null ? null : text.replaceAll("§[0-9A-Fa-fK-Ok-oRrXx]", "");
    }

    public static String translateAlternateColorCodes(char altColorChar, String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == altColorChar && CODES.indexOf(chars[i + 1]) >= 0) {
                chars[i] = '§';
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }
}
