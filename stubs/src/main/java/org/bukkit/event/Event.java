// Stand-in for the Bukkit API's Event: what the stand-in server fires, and whether a handler cancelled it.
package org.bukkit.event;

public class Event {
	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
