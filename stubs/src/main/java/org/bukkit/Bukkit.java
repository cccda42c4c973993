// Stand-in for the Bukkit API's Bukkit class: static access to the one running stand-in server.
package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
	static Server server;

	public static Server getServer() {
		return server;
	}

	public static PluginManager getPluginManager() {
		return server.getPluginManager();
	}

	public static CommandSender getConsoleSender() {
		return server.console;
	}

	/**
	 * Only prints; Bukkit registers the recipe.
	 */
	public static boolean addRecipe(ShapedRecipe recipe) {
		server.print("Recipe added: " + recipe);
		return true;
	}

	public static World getWorld(String name) {
		return server.world.getName().equals(name) ? server.world : null;
	}
}
