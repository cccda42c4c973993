// Stand-in for the Bukkit API's Server and for the Minecraft server that hosts the plug-in: it loads one
// plug-in jar, has one world ("world") and one player (Steve), and reads its console's lines from standard
// input, as the README lists them. Run as: java -jar stand-in-server.jar <plug-in jar>
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	/** The folder the server runs in: the plug-in's data folder is plugins/<name> under it. */
	public final File root;
	public final URLClassLoader loader;
	/** The plug-in's plugin.yml. */
	public final Map<String, Object> description;
	public final World world = new World("world");
	public final Player player = new Player(new Location(world, 0, 64, 0));
	public final JavaPlugin plugin;
	final CommandSender console = message -> print("Console is told: " + message);
	private final PluginManager pluginManager = new PluginManager();
	private final StringBuilder out = new StringBuilder();

	/** Loads the plug-in jar (or classes folder) named by plugin.yml's main, and enables it. */
	public Server(File root, File pluginJar) throws Exception {
		Bukkit.server = this;
		this.root = root;
		loader = new URLClassLoader(new URL[] { pluginJar.toURI().toURL() }, Server.class.getClassLoader());
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
		plugin.onEnable();
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public void print(String line) {
		System.out.println(line);
		out.append(line).append('\n');
	}

	public void printError(Throwable error) {
		StringWriter trace = new StringWriter();
		error.printStackTrace(new PrintWriter(trace));
		print(trace.toString());
	}

	/** Runs a command line for the sender, as the plug-in whose plugin.yml names the command. */
	@SuppressWarnings("unchecked")
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" ");
		// Only the command's own name is looked up, in lower case; Bukkit also matches the aliases
		// listed in plugin.yml and checks the command's permission.
		Map<String, Object> command = ((Map<String, Map<String, Object>>) description.get("commands")).get(words[0].toLowerCase());
		if (command == null) {
			sender.sendMessage("Unknown command");
			return false;
		}
		try {
			// The usage text is sent exactly as written; Bukkit first puts the label in place of
			// <command> in it.
			if (!plugin.onCommand(sender, new Command(words[0].toLowerCase()), words[0], Arrays.copyOfRange(words, 1, words.length)))
				sender.sendMessage(String.valueOf(command.get("usage")));
		} catch (Exception e) {
			printError(e);
		}
		return true;
	}

	private static int number(String word) {
		return Integer.parseInt(word);
	}

	private Block blockAt(String[] w) {
		return w.length > 3 ? world.getBlockAt(number(w[1]), number(w[2]), number(w[3])) : null;
	}

	/** Runs one console line and returns what the server printed meanwhile. */
	public String line(String line) {
		int start = out.length();
		String[] w = line.trim().split(" ");
		ItemStack hand = player.getItemInHand();
		switch (w[0]) {
		case "pickup":
			player.hand = world.dropped == null ? hand : world.dropped;
			break;
		case "hold":
			player.hand = new ItemStack(number(w[1]), 1, (short) (w.length > 2 ? number(w[2]) : 0));
			break;
		case "rightclick":
		case "leftclick":
			Block block = blockAt(w);
			Action action = Action.valueOf(w[0].substring(0, w[0].length() - 5).toUpperCase() + "_CLICK_" + (block == null ? "AIR" : "BLOCK"));
			pluginManager.callEvent(new PlayerInteractEvent(player, action, block));
			break;
		case "place":
			if (!pluginManager.callEvent(new BlockPlaceEvent(blockAt(w), player)).isCancelled()) {
				blockAt(w).setTypeId(hand.getTypeId());
				blockAt(w).setData(hand.getData().getData());
			}
			break;
		case "break":
			if (!pluginManager.callEvent(new BlockBreakEvent(blockAt(w), player)).isCancelled())
				blockAt(w).setTypeId(0);
			break;
		case "walk":
			Location to = blockAt(w).getLocation();
			if (blockAt(w).getTypeId() == 70 || blockAt(w).getTypeId() == 72)
				pluginManager.callEvent(new PlayerInteractEvent(player, Action.PHYSICAL, blockAt(w)));
			if (!pluginManager.callEvent(new PlayerMoveEvent(player, to)).isCancelled())
				player.location = to;
			break;
		case "hit":
			print("The hit deals " + pluginManager.callEvent(new EntityDamageByEntityEvent(player, 1)).getDamage());
			break;
		case "status":
			print("Steve is at " + player.location + ", velocity " + player.velocity + ", health " + player.health + ", holding " + hand);
			break;
		case "stop":
			plugin.onDisable();
			break;
		default:
			if (line.startsWith("/"))
				dispatchCommand(player, line.substring(1));
			else
				dispatchCommand(console, line);
		}
		return out.substring(start);
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), new File(args[0]));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop"))
			server.line(line);
		server.line("stop");
	}
}
