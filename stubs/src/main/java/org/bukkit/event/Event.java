// Stand-in for the Paper server API (stubs/, see README.md).
package org.bukkit.event;

/** An event; the ones the host acts on can be cancelled by a handler. */
public abstract class Event {
    private boolean cancelled;

    /**
     * Every event here can be cancelled, unlike Bukkit, where only Cancellable events can.
     */
    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
