// Stand-in for the Bukkit API's PluginManager: finds the loaded plug-in and calls its event handlers.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private Listener listener;
	private final List<Method> handlers = new ArrayList<Method>();

	public JavaPlugin getPlugin(String name) {
		JavaPlugin plugin = Bukkit.getServer().plugin;
		return plugin != null && plugin.getName().equals(name) ? plugin : null;
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		// Keeps one listener; Bukkit keeps each registered one.
		this.listener = listener;
		for (Method m : listener.getClass().getMethods())
			if (m.isAnnotationPresent(EventHandler.class))
				handlers.add(m);
		handlers.sort(Comparator.comparing(m -> m.getAnnotation(EventHandler.class).priority()));
	}

	/** Hands the event to each handler that takes it, in priority order, and tells when it ends cancelled. */
	public <T extends Event> T callEvent(T event) {
		// Returns the event; Bukkit's callEvent returns void.
		for (Method m : handlers) {
			if (m.getParameterTypes()[0].isInstance(event)) {
				try {
					m.invoke(listener, event);
				} catch (Exception e) {
					Bukkit.getServer().printError(e.getCause() != null ? e.getCause() : e);
				}
			}
		}
		if (event.isCancelled())
			Bukkit.getServer().print(event.getClass().getSimpleName() + " cancelled");
		return event;
	}
}
