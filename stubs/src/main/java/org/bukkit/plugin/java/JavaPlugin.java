// Stand-in for the Bukkit API's JavaPlugin: the base of a plug-in, with its data folder, config and log.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {
	private final Server server = Bukkit.getServer();
	private final String name = String.valueOf(server.description.get("name"));
	private final Logger logger = new Logger(name, null) {
		@Override
		public void log(LogRecord record) {
			server.print("[" + name + "] " + record.getLevel() + ": " + record.getMessage());
		}
	};
	private FileConfiguration config;

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public String getName() {
		return name;
	}

	public Server getServer() {
		return server;
	}

	public Logger getLogger() {
		return logger;
	}

	public File getDataFolder() {
		return new File(server.root, "plugins/" + name);
	}

	/** Loads config.yml from the data folder on the first call; empty when there is none. */
	public FileConfiguration getConfig() {
		// The jar's config.yml is not used for defaults, unlike Bukkit.
		if (config == null) {
			config = new FileConfiguration();
			File file = new File(getDataFolder(), "config.yml");
			try {
				if (file.exists())
					config.load(file);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return config;
	}

	/** Copies a resource of the plug-in's jar into the data folder, unless it is there and replace is false. */
	public void saveResource(String resource, boolean replace) {
		File file = new File(getDataFolder(), resource);
		if (file.exists() && !replace)
			return;
		file.getParentFile().mkdirs();
		// A missing resource fails with NullPointerException; Bukkit throws
		// IllegalArgumentException.
		try (InputStream in = server.loader.findResource(resource).openStream()) {
			file.delete();
			Files.copy(in, file.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
