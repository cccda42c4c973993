/*
 * Keeps custom blocks and items defined by config.yml scripts, maps each to the placed locations
 * or item stacks that stand for it, and sends Bukkit events to their scripts. onEnable reads three
 * data files through SaveLoadAPI, turns the stored coordinate lists and stack lists back into
 * Locations and ItemStacks, and rebuilds each item's click scripts from config. It then loads
 * config.yml and registers the event handlers. onDisable reverses the conversion and writes the
 * files. The handlers match a held item against stored stacks by lore, or by lore and display name
 * when placing, and match clicked, broken or stood-on blocks against stored locations, while
 * commands create, delete and tune the entries in the shared maps.
 */
package com.briretor.plugins.MakeYourOwnBlocks;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class MakeYourOwnBlocks extends JavaPlugin implements Listener
{
	/**
	 * Maps each item to the stacks that stand for it. A player's held stack is recognised by
	 * comparing its lore with these stacks, and when placing, also its display name.
	 */
	public Map<NewItem, List<ItemStack>> items;
	/**
	 * Maps each block to every location where it has been placed. onBlockPlace adds locations,
	 * onBlockBreak removes them, and the move and interact handlers scan them.
	 */
	public Map<NewBlock, List<Location>> blocks;
	public Map<String, Integer> itemtracking;
	/**
	 * Named variables set by /setvar and read by /getvar, each stored as a Varriable and written
	 * to Varriables.data on shutdown.
	 */
	public Map<String, Object> vars;
	public File configfile;
	/**
	 * Guards saving. It is set at the start of onEnable and cleared when an existing data file or
	 * config.yml fails to load, so onDisable does not overwrite files it could not read.
	 */
	public boolean inited = false;
	
	@SuppressWarnings("unchecked")
	@Override
	public void onEnable()
	{
		inited = true;
		
		try
		{
			// Each of the three data files loads in its own try block. If one cannot be read, only
			// that map starts empty and the others still load; if that file exists, onDisable saves none.
			vars = (Map<String, Object>) SaveLoadAPI.load(getDataFolder().getPath() + "/Varriables.data");
			getLogger().info("Loaded varriables successfully.");
		}
		catch(Exception e)
		{
			vars = new HashMap<String, Object>();
			getLogger().info("Failed to load varriables.");
			if(new File(getDataFolder().getPath() + "/Varriables.data").exists())
				inited = false;
		}
		
		try
		{
			blocks = new HashMap<NewBlock, List<Location>>();
			
			// Each stored location is a four-element list: block x, y and z as Integers, then the
			// world name, in the layout onDisable writes.
			Map<NewBlock, List<List<Object>>> blockmap = (Map<NewBlock, List<List<Object>>>) SaveLoadAPI.load(getDataFolder().getPath() + "/Blocks.data");
			
			for(NewBlock block : blockmap.keySet())
			{
				blocks.put(block, new ArrayList<Location>());

				for(List<Object> location : blockmap.get(block))
				{
					String worldname = (String) location.get(3);
					// A bad entry, such as a non-Integer coordinate or a world that is not loaded,
					// is skipped on its own. The other locations of the block still load.
					try
					{
						World world = Bukkit.getWorld(worldname);
						if(world == null)
							continue;
						// The (int) cast unboxes an Integer. A stored value of any other type
						// throws ClassCastException, and the catch below drops only that entry.
						int x = (int) location.get(0);
						int y = (int) location.get(1);
						int z = (int) location.get(2);
						
						blocks.get(block).add(new Location(world, x, y, z));
					}
					catch(Exception e)
					{
						continue;
					}
				}

			}
			getLogger().info("Loaded blocks successfully!");
		}
		catch(Exception error)
		{
			blocks = new HashMap<NewBlock, List<Location>>();
			getLogger().info("Unable to load blocks.");
			if(new File(getDataFolder().getPath() + "/Blocks.data").exists())
				inited = false;
		}
		
		try
		{
			items = new HashMap<NewItem, List<ItemStack>>();
			Map<NewItem, List<List<Object>>> smap = new HashMap<NewItem, List<List<Object>>>();

			// Each stack is stored as the four-element list built by serializeItemStack.
			smap = (Map<NewItem, List<List<Object>>>) SaveLoadAPI.load(getDataFolder().getPath() + "/Items.data");
			
			for(NewItem item : smap.keySet())
			{
				List<ItemStack> stacks = new ArrayList<ItemStack>();
				for(List<Object> stackdata : smap.get(item))
				{
					stacks.add(deserializeItemStack(stackdata));
				}
				items.put(item, stacks);
			}
			
			/**
			 * Reinit items
			 */
			List<NewItem> toremove = new ArrayList<NewItem>();
			// Rebuilds each loaded item's click scripts from the current config. An item is kept
			// only if an items.<name> section exists or its madeByBlock flag is set. getConfig()
			// is called here, before the explicit load of configfile further down.
			for(NewItem item : items.keySet())
			{
				try
				{
					if(getConfig().contains("items." + item.name) || item.madeByBlock)
					{
						String name = item.name;
						List<List<String>> lines = new ArrayList<List<String>>();
						List<String> cur;
						/**
						 * Begin reading config lines.
						 */
						lines.add(null);
						lines.add(null);
						
						if(getConfig().contains("items." + name + ".onrightclick"))
						{
							cur = getConfig().getStringList("items." + name + ".onrightclick");
							lines.set(0, cur);
						}
						else
						{
							lines.set(0, new ArrayList<String>());
						}
						if(getConfig().contains("items." + name + ".onleftclick"))
						{
							cur = getConfig().getStringList("items." + name + ".onleftclick");
							lines.set(1, cur);
						}
						else
						{
							lines.set(1, new ArrayList<String>());
						}
						
						/**
						 * Reinit item.
						 */
						item.reinit(lines);
					}
					else
					{
						// Throwing sends the item down the same removal path as a failure inside
						// reinit.
						throw new Exception();
					}
				}
				catch(Exception error)
				{
					getLogger().info(item.name + " was assumed removed. Error:");
					error.printStackTrace();

					// Removal waits for the next loop, because removing from items while iterating
					// its keySet would throw ConcurrentModificationException.
					toremove.add(item);
				}
			}
			for(NewItem item : toremove)
				items.remove(item);
			
			getLogger().info("Loaded items sucessfully");
		}
		catch(Exception e)
		{
			items = new HashMap<NewItem, List<ItemStack>>();
			getLogger().info("Unable to load items");
			e.printStackTrace();
			if(new File(getDataFolder().getPath() + "/Items.data").exists())
				inited = false;
		}
		try
		{
			// The folder is created only after the loads above. On a first run each load fails
			// with no file present, so inited stays true.
			getDataFolder().mkdirs();
		}
		catch(Exception e)
		{
			//Ignored.
		}
		
		configfile = new File(getDataFolder(), "config.yml");
		
		getLogger().info("Configuration File Path: " + configfile.getAbsolutePath());
		
		if(!configfile.exists())
		{
			/**
			 * Create default configuration file and save it.
			 */
			getLogger().severe("WARNING: CONFIGURATION FILE NOT FOUND. CREATING...");
			
			// saveResource copies defaultconfig.yml out of the plugin jar into the data folder,
			// and Guava's Files.move then renames it to config.yml.
			saveResource("defaultconfig.yml", false);
			
			try
			{
				Files.move(new File(getDataFolder(), "defaultconfig.yml"), configfile);
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		try
		{
			// A config that fails to parse clears inited, so nothing is saved on shutdown. The
			// event handlers are still registered below.
			getConfig().load(configfile);
		}
		catch(Exception error)
		{
			getLogger().severe("Could not load config!");
			error.printStackTrace();
			inited = false;
		}
		
		getServer().getPluginManager().registerEvents(this, this);
		getLogger().info("MakeYourOwnBlocks successfully enabled!");
	}
	
	/**
	 * Reverses serializeItemStack by reading display name, lore, data byte and type id from
	 * positions 0 to 3. Element 2 must be a Byte and element 3 an Integer, or a cast throws. That
	 * exception is not caught per stack, so onEnable then treats the whole items file as
	 * unreadable.
	 */
	public ItemStack deserializeItemStack(List<Object> obs)
	{
		String name = (String) obs.get(0);
		@SuppressWarnings("unchecked")
		List<String> lore = (List<String>) obs.get(1);
		byte data = (byte) obs.get(2);
		int type = (int) obs.get(3);
		
		// Uses the numeric-id constructor with an amount of 1, so restored stacks carry no count.
		ItemStack stack = new ItemStack(type, 1, data);
		
		ItemMeta meta = stack.getItemMeta();
		meta.setDisplayName(name);
		meta.setLore(lore);
		stack.setItemMeta(meta);
		return stack;
	}
	
	/**
	 * Searches blocks by exact, case-sensitive name and returns null when none matches. getItem,
	 * by contrast, ignores case.
	 */
	public NewBlock getBlock(String name)
	{
		for(NewBlock cur : blocks.keySet())
		{
			if(cur.name != null && cur.name.equals(name))
			{
				return cur;
			}
		}
		return null;
	}
	
	/**
	 * Flattens a stack into [displayName, lore, data byte, type id], keeping only what
	 * deserializeItemStack restores. Amount and any other meta are dropped.
	 */
	public List<Object> serializeItemStack(ItemStack itemstack)
	{
		ItemMeta meta = itemstack.getItemMeta();
		String name = meta.getDisplayName();
		List<String> lore = meta.getLore();
		// The data value is boxed as a Byte, which is the type the (byte) cast in
		// deserializeItemStack expects after loading.
		byte data = itemstack.getData().getData();
		int type = itemstack.getTypeId();
		
		List<Object> obs = new ArrayList<Object>();
		
		obs.add(name);
		obs.add(lore);
		obs.add(data);
		obs.add(type);
		
		return obs;
	}
	
	@Override
	public void onDisable()
	{
		if(inited) try
		{
			SaveLoadAPI.save(vars, getDataFolder().getPath() + "/Varriables.data");
			getLogger().info("Saved varriables successfully.");
		}
		catch(Exception e)
		{
			getLogger().info("Failed to save varriables.");
		}
		
		// Variables are saved before this check, under the same condition. Blocks and items are
		// written only when onEnable has set inited and no file failed to load.
		if(!inited)
		{
			getLogger().info("Plugin not initalized. Not saving items.");
			return;
		}
		
		try
		{
			// Locations are turned into plain [x, y, z, worldName] lists, the layout onEnable
			// reads back.
			Map<NewBlock, List<List<Object>>> blockmap = new HashMap<NewBlock, List<List<Object>>>();
			
			for(NewBlock block : blocks.keySet())
			{
				blockmap.put(block, new ArrayList<List<Object>>());
				for(Location loc : blocks.get(block))
				{
					List<Object> location = new ArrayList<Object>();
					location.add(0, loc.getBlockX());
					location.add(1, loc.getBlockY());
					location.add(2, loc.getBlockZ());
					// Each stored Location needs a non-null world here. Any exception in this loop
					// skips saving Blocks.data entirely, but items are still saved in their own
					// try block.
					location.add(3, loc.getWorld().getName());
					blockmap.get(block).add(location);	
				}
			}
			
			SaveLoadAPI.save(blockmap, getDataFolder().getPath() + "/Blocks.data");
		}
		catch(Exception error)
		{
			getLogger().info("Unable to save blocks! Error Message: ");
			error.printStackTrace();
		}
		
		try
		{
			// Each item's stacks are flattened with serializeItemStack and saved under the item as
			// key.
			Map<NewItem, List<List<Object>>> smap = new HashMap<NewItem, List<List<Object>>>();

			for(NewItem item : items.keySet())
			{
				List<List<Object>> stackdata = new ArrayList<List<Object>>();
				
				for(ItemStack stack : items.get(item))
				{
					stackdata.add(serializeItemStack(stack));
				}
				
				smap.put(item, stackdata);
			}
			
			SaveLoadAPI.save(smap, getDataFolder().getPath() + "/Items.data");
		}
		catch(Exception e)
		{
			getLogger().severe("Was unable to save the items file to the default path of: " + getDataFolder().getPath() + "/Items.data");
			e.printStackTrace();
		}
	}
	
	/**
	 * Finds which block's item the player is placing, by comparing the held stack's lore and
	 * display name with the stored stacks, then runs that block's onPlace. Return code 0 reports a
	 * script fault and still records the location, 1 records it, and 2 cancels the placement
	 * without recording. Any other code does neither.
	 */
	@EventHandler(priority = EventPriority.LOW)
	public void onBlockPlace(BlockPlaceEvent e)
	{
		Player player = e.getPlayer();
		int x = e.getBlock().getLocation().getBlockX();
		int y = e.getBlock().getLocation().getBlockY();
		int z = e.getBlock().getLocation().getBlockZ();
		
		for(NewBlock block : blocks.keySet())
		{
			NewItem item = block.item;
			getLogger().info(String.valueOf(item));
			getLogger().info(String.valueOf(items.get(getItem(item.name))));
			// After deleteitem the block's item is gone, and the block no longer places.
			if(getItem(item.name) == null)
			{
				continue;
			}
			for(ItemStack curstack : items.get(getItem(item.name)))
			{
				ItemMeta curmeta = curstack.getItemMeta();
				// A held stack without lore yields null, and the match is skipped.
				List<String> lore2 = player.getItemInHand().getItemMeta().getLore();
				
				if(curmeta != null && lore2 != null)
				{
					if(lore2.equals(curmeta.getLore()) && player.getItemInHand().getItemMeta().getDisplayName().equals(curmeta.getDisplayName()))
					{
						int worked = block.onPlace(x, y, z, player);
						
						if(worked == 0)
						{
							player.sendMessage("Script fault! Error raised.");
						}
						if(worked == 2)
						{
							e.setCancelled(true);
						}	
						if(worked == 0 || worked == 1)
						{
							// Stores the placed block's own Location, which onBlockBreak later
							// compares with equals.
							blocks.get(block).add(e.getBlock().getLocation());
						}
					}		
				}
			}

		}

	}
	
	/**
	 * For each block recorded at the broken position, runs its commands through
	 * BlockExecutor.exec. Return codes work as in onBlockPlace: 0 and 1 forget the location, with
	 * 0 also reporting a fault, while 2 cancels the break and keeps it.
	 */
	@EventHandler(priority = EventPriority.LOW)
	public void onBlockBreak(BlockBreakEvent e)
	{
		Player player = e.getPlayer();
		int x = e.getBlock().getLocation().getBlockX();
		int y = e.getBlock().getLocation().getBlockY();
		int z = e.getBlock().getLocation().getBlockZ();
		Block wblock = e.getBlock();
		
		for(NewBlock block : blocks.keySet())
		{
			// Matches are collected and removed after the loop, since removing from the list being
			// iterated would throw ConcurrentModificationException.
			List<Location> toremove = new ArrayList<Location>();
			
			for(Location loc : blocks.get(block))
			{
				// Location.equals compares the world and the exact coordinates, so only the block
				// at that stored position matches.
				if(wblock.getLocation().equals(loc))
				{
					int worked = BlockExecutor.exec(player, x, y, z, block.commands);
					if(worked == 0)
					{
						player.sendMessage("Script fault! Error raised.");
					}
					if(worked == 2)
					{
						e.setCancelled(true);
					}	
					if(worked == 0 || worked == 1)
					{
						toremove.add(loc);
					}
				}
			}
			for(Location loc : toremove)
			{
				blocks.get(block).remove(loc);
			}
		}
	}
	
	/**
	 * When a player hits an entity, sets the damage to an item's damage value for every stored
	 * stack whose lore equals the held item's lore. All stacks are checked, so when several items
	 * match, the one iterated last wins, in HashMap order.
	 */
	@EventHandler(priority = EventPriority.LOW)
	public void onEntityDamaged(EntityDamageByEntityEvent evt)
	{
		if(!(evt.getDamager() instanceof Player))
		{
			return;
		}
		if(((Player)evt.getDamager()).getItemInHand() == null)
		{
			return;
		}
		if(((Player)evt.getDamager()).getItemInHand().getItemMeta() == null)
		{
			return;
		}
		
		if(evt.getDamager() instanceof Player)
		{
			if(((Player) evt.getDamager()).getItemInHand() != null)
			{
				for(NewItem item : items.keySet())
				{
					for(ItemStack curstack : items.get(item))
					{
						// Only lore is compared here, not the display name. Each stored stack must
						// have meta.
						List<String> lore = curstack.getItemMeta().getLore();
						Player dmgr = (Player) evt.getDamager();
						ItemStack itemA = dmgr.getItemInHand();
						ItemMeta meta = itemA.getItemMeta();
						List<String> lore2 = meta.getLore();
						
						if(lore != null && lore2 != null && lore.equals(lore2))
						{
							// Applies when the held item's lore equals the stored stack's.
							evt.setDamage(item.damage);
						}
					}
				}
				return;
			}
		}
	}
	
	/**
	 * Handles every interact action, not only right clicks. A held item whose lore matches a
	 * stored stack runs that item's right- or left-click script. A clicked block at a stored
	 * location runs the block's matching script with the held type id.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onItemStackRightClick(PlayerInteractEvent e)
	{
		Player player = e.getPlayer();
		int id = 0;
		boolean holdsItem = true;
		String name = "";
		
		// holdsItem is false for an empty hand (type id 0). The item scan below is then skipped, but
		// block clicks are still handled.
		if(player.getItemInHand() == null || player.getItemInHand().getTypeId() == 0)
		{
			holdsItem = false;
		}

		getLogger().info(String.valueOf(player.getItemInHand()));
		getLogger().info(String.valueOf(player.getItemInHand().getItemMeta()));
		
		ItemMeta meta = null;
		
		// The assignment sits inside the condition, and name falls back to an empty string when
		// the held stack has no meta.
		if((meta = player.getItemInHand().getItemMeta()) != null)
		{
			name = meta.getDisplayName();
		}
		else
		{
			name = "";
		}

		// id is the held type id, 0 for an empty hand, and is passed to the block click scripts
		// below.
		id = player.getItemInHand().getTypeId();
		
		if(player.getItemInHand() != null || player.getItemInHand().getTypeId() != 0)
		{
			id = player.getItemInHand().getTypeId();
		}

		// A physical action, such as stepping on a pressure plate, is no click and runs no item script.
		if(holdsItem && e.getAction() != Action.PHYSICAL)
		{
			for(NewItem item : items.keySet())
			{
				// endit is set when either lore is null. It ends the scan of all remaining items,
				// not only this item's stacks, so a held item without lore stops at the first
				// stack checked.
				boolean endit = false;
				for(ItemStack curstack : items.get(item))
				{
					List<String> lore = curstack.getItemMeta().getLore();

					meta = player.getItemInHand().getItemMeta();
					
					if(meta == null)
					{
						continue;
					}
					
					List<String> lore2 = meta.getLore();
					if(lore != null && lore2 != null)
					{
						if(!lore.equals(lore2))
						{
							getLogger().info(String.valueOf(lore) + " is not equal to " + String.valueOf(lore2));
						}
						
						if(lore.equals(lore2))
						{
							getLogger().info(player.getDisplayName() + " right clicked with the same item!");
							// right covers both right-click actions, and block is true for a click
							// of either button on a block. For example, LEFT_CLICK_AIR gives right
							// false and block false, and goes to onLeftClick.
							boolean right = e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK;
							boolean block = e.getAction() == Action.RIGHT_CLICK_BLOCK || e.getAction() == Action.LEFT_CLICK_BLOCK;
							
							boolean worked;
							if(right)
							{
								worked = item.onRightClick(player, right, block, player.getItemInHand());
							}
							else
							{
								worked = item.onLeftClick(player, right, block, player.getItemInHand());
							}
							
							if(!worked)
							{
								player.sendMessage("Script fault! Error raised.");
							}
						}
					}
					else
					{
						if(lore == null)
						{
							getLogger().info("Pointer 1 null");
						}
						else
						{
							getLogger().info("Pointer 2 null");
						}
						endit = true;
						break;
					}
				}
				if(endit)
				{
					break;
				}
			}
		}
		
		getLogger().info("Successful");

		// Block clicks are checked apart from the item scan, so one click can run both an item
		// script and a block script.
		if(e.getAction() == Action.LEFT_CLICK_BLOCK || e.getAction() == Action.RIGHT_CLICK_BLOCK)
		{
			int x = e.getClickedBlock().getX();
			int y = e.getClickedBlock().getY();
			int z = e.getClickedBlock().getZ();
			String worldname = e.getClickedBlock().getWorld().getName();
			
			for(NewBlock block : blocks.keySet())
			{
				List<Location> locs = blocks.get(block);
				for(Location loc : locs)
				{
					// The loops do not stop at the first match, so every block recorded at this
					// position runs its script.
					if(loc.getBlockX() == x && loc.getBlockY() == y && loc.getBlockZ() == z && loc.getWorld().getName().equals(worldname))
					{
						boolean success = true;
						if(e.getAction() == Action.RIGHT_CLICK_BLOCK)
						{
							success = block.onRightClick(x, y, z, player, id);
						}
						if(e.getAction() == Action.LEFT_CLICK_BLOCK)
						{
							success = block.onLeftClick(x, y, z, player, id);
						}
						if(!success)
						{
							player.sendMessage("Script fault! Error raised.");
						}
					}
				}
			}
		}
	}
	
	/**
	 * Runs the touch script of the block the player stands on after the move. Only the first
	 * matching location is handled before returning, and code 2 cancels the move. It fires on
	 * every move event over the block, including turning the head in place.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerMove(PlayerMoveEvent e)
	{
		Location l = e.getTo();
		int x = l.getBlockX();
		// One below the destination. For example, standing at y 64.0 gives block y 64, and
		// subtracting 1 gives 63, the block under the feet.
		int y = l.getBlockY() - 1;
		int z = l.getBlockZ();
		String worldname = l.getWorld().getName();
		
		for(NewBlock block : blocks.keySet())
		{
			List<Location> locs = blocks.get(block);
			for(Location loc : locs)
			{
				if(loc.getBlockX() == x && loc.getBlockY() == y && loc.getBlockZ() == z && loc.getWorld().getName().equals(worldname))
				{
					int retcode = block.onTouch(x, y, z, e.getPlayer());
					if(retcode == 2)
					{
						e.setCancelled(true);
					}
					return;
				}
			}

		}
	}
	
	/**
	 * Case-insensitive name lookup that returns the first match in HashMap order, or null. Each
	 * item's name must be non-null here, since getBlock's null check is not made.
	 */
	public NewItem getItem(String name)
	{
		for(NewItem item : items.keySet())
		{
			if(item.name.equalsIgnoreCase(name))
			{
				return item;
			}
		}
		
		return null;
	}
	
	/**
	 * Handles every command in one method. Each block runs when its name matches and falls through
	 * to the final return true, so returning false, which makes Bukkit show the usage, marks bad
	 * arguments. Non-players may use only myob, resetitemdamage, deleteblock, setvar and getvar,
	 * because makeblock and makeitem cast sender to Player.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
	{
		if(!(sender instanceof Player))
		{
			if(!cmd.getName().equalsIgnoreCase("myob") && !cmd.getName().equalsIgnoreCase("resetitemdamage") && !cmd.getName().equalsIgnoreCase("myob") 
					&& !cmd.getName().equalsIgnoreCase("deleteblock") && !cmd.getName().equalsIgnoreCase("setvar") && !cmd.getName().equalsIgnoreCase("getvar"))
			{
				sender.sendMessage("You must be a player to perform this command!");
				return false;
			}
		}
		
		if(cmd.getName().equalsIgnoreCase("getvar"))
		{
			if(args.length < 1)
			{
				sender.sendMessage("Varriable name not specified!");
				return false;
			}
			try
			{
				// A missing name gives null, and reading .obj on it throws. The catch reports that
				// as an unknown variable, just as it does a value that is not a Varriable.
				sender.sendMessage("Value: " + String.valueOf(((Varriable) vars.get(args[0])).obj));
			}
			catch(Exception e)
			{
				sender.sendMessage("No varriable named " + args[0] + "!");
				return true;
			}
			return true;
		}
		
		if(cmd.getName().equalsIgnoreCase("setvar"))
		{
			// Needs a name, a type and a value. For example, /setvar count int 5 stores a
			// Varriable with type "int" holding Integer 5. A non-numeric int or float value throws
			// NumberFormatException, which is not caught here.
			if(args.length < 3)
			{
				sender.sendMessage("Varriable name not specified!");
				return false;
			}

			String varname = args[0];
			String type = args[1];
			String value = args[2];
			Object obj;
			
			if(type.equalsIgnoreCase("int"))
			{
				obj = Integer.parseInt(value);
			}
			else if(type.equalsIgnoreCase("str"))
			{
				obj = value;
			}
			else if(type.equalsIgnoreCase("float"))
			{
				obj = Float.parseFloat(value);
			}
			else
			{
				sender.sendMessage("Invalid type for varriable");
				return false;
			}
			
			vars.put(varname, new Varriable(type, obj));	
		}
		
		if(cmd.getName().equalsIgnoreCase("deleteblock"))
		{
			if(args.length < 1)
			{
				sender.sendMessage("Not enough arguments!");
				return false;
			}
			String name = args[0];
			
			// Requires both a block and an item with this name, the block name in exact case and
			// the item name in any case. Only then are both removed.
			if(getBlock(name)  == null || getItem(name) == null)
			{
				sender.sendMessage("No such block or item!");
				return true;
			}
			
			if(getBlock(name) == null && getItem(name) == null)
			{
				sender.sendMessage("Item or block do not exist!");
				return true;
			}
			
			// Removing the block also drops all of its recorded locations.
			blocks.remove(getBlock(name));
			items.remove(getItem(name));
			
			sender.sendMessage("Removed block successfuly!");
		}
		
		if(cmd.getName().equalsIgnoreCase("makeblock"))
		{
			if(args.length < 3)
			{
				sender.sendMessage("Not enough arguments!");
				return false;
			}
			String name = args[0];
			
			// Blocks and items share one namespace, so a clash with either rejects the command.
			if(getBlock(name) != null || getItem(name) != null)
			{
				sender.sendMessage("Name already used by item or block!");
				return false;
			}
			
			int id;
			byte data;
			
			try
			{
				id = Integer.parseInt(args[1]);
				// The data value is cast to byte, so 256 becomes 0 and 200 becomes -56.
				data = (byte) Integer.parseInt(args[2]);
			}
			catch(Exception error)
			{
				sender.sendMessage("Arguments 2 and 3 must be integers!");
				return false;
			}
			
			// Missing sections and keys are created in memory only. This method does not call
			// saveConfig.
			if(!getConfig().contains("blocks." + name))
			{
				sender.sendMessage("Config Error: No path at blocks." + name);
				sender.sendMessage("Creating one.");
				getConfig().createSection("blocks." + name);
			}
			
			List<String> cur;
			// Holds five script slots in order: onplace, onbreak, onrightclick, onleftclick and
			// onplayertouch. Each missing key is filled with an empty list in both lines and the
			// config.
			List<List<String>> lines = new ArrayList<List<String>>();
			lines.add(new ArrayList<String>());
			lines.add(new ArrayList<String>());
			lines.add(new ArrayList<String>());
			lines.add(new ArrayList<String>());
			lines.add(new ArrayList<String>());
			
			if(getConfig().contains("blocks." + name + ".onplace"))
			{
				cur = getConfig().getStringList("blocks." + name + ".onplace");
				lines.set(0, cur);
			}
			else
			{
				lines.set(0, new ArrayList<String>());
				getConfig().set("blocks." + name + ".onplace", new ArrayList<String>());
			}
			if(getConfig().contains("blocks." + name + ".onbreak"))
			{
				cur = getConfig().getStringList("blocks." + name + ".onbreak");
				lines.set(1, cur);
			}
			else
			{
				lines.set(1, new ArrayList<String>());
				getConfig().set("blocks." + name + ".onbreak", new ArrayList<String>());
			}
			if(getConfig().contains("blocks." + name + ".onrightclick"))
			{
				cur = getConfig().getStringList("blocks." + name + ".onrightclick");
				lines.set(2, cur);
			}
			else
			{
				lines.set(2, new ArrayList<String>());
				getConfig().set("blocks." + name + ".onrightclick", new ArrayList<String>());
			}
			if(getConfig().contains("blocks." + name + ".onleftclick"))
			{
				cur = getConfig().getStringList("blocks." + name + ".onleftclick");
				lines.set(3, cur);
			}
			else
			{
				lines.set(3, new ArrayList<String>());
				getConfig().set("blocks." + name + ".onleftclick", new ArrayList<String>());
			}
			if(getConfig().contains("blocks." + name + ".onplayertouch"))
			{
				cur = getConfig().getStringList("blocks." + name + ".onplayertouch");
				lines.set(4, cur);
			}
			else
			{
				lines.set(4, new ArrayList<String>());
				getConfig().set("blocks." + name + ".onplayertouch", new ArrayList<String>());
			}
			
			List<ItemStack> stacks = new ArrayList<ItemStack>();
			
			ItemStack stack = new ItemStack(id, 1, data);
			ItemMeta meta = stack.getItemMeta();
			meta.setDisplayName(name);
			
			List<String> lore;
			if(getConfig().contains("blocks." + name + ".description"))
			{
				lore = getConfig().getStringList("blocks." + name + ".description");
			}
			else
			{
				lore = new ArrayList<String>();
			}
			// The name is appended as the last lore line, so each custom stack carries its name in
			// its lore, which is what the event handlers compare.
			lore.add(name);
			
			// A recipe is flagged only when r1, r2, r3 and defaults all exist under the block's
			// section.
			boolean hasRecipe = getConfig().contains("blocks." + name + ".r1") 
					&& getConfig().contains("blocks." + name + ".r2") 
					&& getConfig().contains("blocks." + name + ".r3") &&
					getConfig().contains("blocks." + name + ".defaults");
			
			// The NewBlock supplies its own item, which is registered in items with the stack
			// built here.
			NewBlock block = new NewBlock(id, data, name, lore, lines, hasRecipe, getConfig());
			
			NewItem item = block.item;
			
			meta.setLore(lore);
			stack.setItemMeta(meta);
			
			getLogger().info(stack.toString());
			
			stacks.add(stack);
			this.items.put(item, stacks);
			
			blocks.put(block, new ArrayList<Location>());
			
			Player player = (Player) sender;
			// The stack is dropped in the world at the player's feet rather than put into the
			// inventory.
			player.getLocation().getWorld().dropItem(player.getLocation(), stack);
			player.sendMessage("Here you go!");
		}
		
		if(cmd.getName().equalsIgnoreCase("deleteitem"))
		{
			if(args.length < 1)
			{
				sender.sendMessage("Unable to delete item: No item name given!");
				return false;
			}
			NewItem item = getItem(args[0]);
			if(item == null)
			{
				sender.sendMessage("No item by the name " + args[0] + "!");
				return false;
			}
			else
			{
				// Removes only the item. A block with the same name stays in blocks, and
				// onBlockPlace then skips it.
				items.remove(item);
				sender.sendMessage("Removed item successfully!");
			}
		}
		
		if(cmd.getName().equalsIgnoreCase("resetitemdamage"))
		{
			if(args.length < 2)
			{
				sender.sendMessage("Error: Not enough arguments!");
				return false;
			}

			NewItem item = getItem(args[0]);
			
			if(item == null)
			{
				sender.sendMessage("No item by the name " + args[0] + "!");
				return false;
			}
			else
			{
				try
				{
					// Changes the damage on the live NewItem, so onEntityDamaged uses the new
					// value on the next hit.
					item.damage = Integer.parseInt(args[1]);
					sender.sendMessage("Successfully changed item damage value!");
				}
				catch(Exception error)
				{
					sender.sendMessage("Second number is not a integer!");
					return false;
				}
			}
		}
		
		if(cmd.getName().equalsIgnoreCase("myob"))
		{
			sender.sendMessage("MakeYourOwnBlocks information:");
			// Prints both maps through their toString, showing each key with its stacks or
			// locations.
			sender.sendMessage("Items: " + String.valueOf(items));
			sender.sendMessage("Blocks: " + String.valueOf(blocks));
		}
		
		if(cmd.getName().equalsIgnoreCase("makeitem"))
		{
			// Takes the name, type id, data value and damage. Returning false with no message lets
			// Bukkit print the usage.
			if(args.length < 4)
			{
				return false;
			}
			
			String name = args[0];
			String type = args[1];
			String data = args[2];
			String damage = args[3];
			
			try {
				int dmg = Integer.parseInt(damage);
				byte dta = (byte) Integer.parseInt(data);
				int id = Integer.parseInt(type);
				
				// Unlike makeblock, an item needs an existing items.<name> section, and none is
				// created.
				if(!getConfig().contains("items." + name))
				{
					sender.sendMessage("No configuration section at \"items." + name + "\"");
					return true;
				}
				
				ConfigurationSection section = getConfig();
				List<String> cur;
				
				List<List<String>> lines = new ArrayList<List<String>>();
				
				lines.add(new ArrayList<String>());
				lines.add(new ArrayList<String>());
				
				if(getConfig().contains("items." + name + ".onrightclick"))
				{
					cur = getConfig().getStringList("items." + name + ".onrightclick");
					lines.set(0, cur);
				}
				else
				{
					lines.set(0, new ArrayList<String>());
				}
				if(getConfig().contains("items." + name + ".onleftclick"))
				{
					cur = getConfig().getStringList("items." + name + ".onleftclick");
					lines.set(1, cur);
				}
				else
				{
					lines.set(1, new ArrayList<String>());
				}
					
				List<ItemStack> stacks = new ArrayList<ItemStack>();
				
				ItemStack stack = new ItemStack(id, 1, dta);
				ItemMeta meta = stack.getItemMeta();
				meta.setDisplayName(name);
				
				List<String> lore;
				if(getConfig().contains("items." + name + ".description"))
				{
					lore = getConfig().getStringList("items." + name + ".description");
				}
				else
				{
					lore = new ArrayList<String>();
				}
				lore.add(name);
				
				boolean hasRecipe = getConfig().contains("items." + name + ".r1") 
								&& getConfig().contains("items." + name + ".r2") 
								&& getConfig().contains("items." + name + ".r3") 
								&& getConfig().contains("items." + name + ".defaults");
				
				// On the next enable, this item is kept only while its items.<name> section exists
				// or its madeByBlock flag is set.
				NewItem item = new NewItem(lore, name, id, dta, lines, dmg, hasRecipe, section, false);
				meta.setLore(lore);
				stack.setItemMeta(meta);
				getLogger().info(stack.toString());
				stacks.add(stack);
				items.put(item, stacks);
				Player player = (Player) sender;
				player.getLocation().getWorld().dropItem(player.getLocation(), stack);
				player.sendMessage("Here you go!");
				
			} catch (Exception error) {
				// A failed parse of any of the three numbers lands here and returns false, so
				// Bukkit shows the usage.
				error.printStackTrace();
				return false;
			}
			
		}
		return true;
	}
}
