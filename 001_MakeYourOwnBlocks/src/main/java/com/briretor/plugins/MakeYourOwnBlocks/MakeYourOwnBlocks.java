/*
 * Bukkit plugin that keeps two registries in memory: custom items, each tied to template item
 * stacks, and custom blocks, each tied to the locations where one was placed. onEnable loads both
 * registries from Blocks.data and Items.data through SaveLoadAPI, rebuilds item scripts from the
 * config, and then loads config.yml. onDisable writes the config and both files back, but only
 * while inited is still true. Event handlers match the player's held item against the templates by
 * lore, or by lore and display name when placing, and recorded locations by coordinates and world.
 * They pass matches to NewBlock and NewItem script methods, whose return codes decide whether the
 * event is cancelled or recorded. Commands create, delete, list and adjust these entries.
 */
package com.briretor.plugins.MakeYourOwnBlocks;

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
	 * Each custom item keyed to its template stacks; handlers compare the player's held item
	 * against these stacks, mostly by lore.
	 */
	public Map<NewItem, List<ItemStack>> items;
	/**
	 * Each custom block type keyed to the block locations where it has been placed; place adds
	 * entries, break removes them, and move and interact scan them.
	 */
	public Map<NewBlock, List<Location>> blocks;
	public Map<String, Integer> itemtracking;
	/**
	 * Set in onEnable to config.yml in the data folder and reused by onDisable to save the config
	 * to the same file.
	 */
	public File configfile;
	/**
	 * Gate for every write in onDisable; while false, neither the config nor the data files are
	 * saved.
	 */
	public boolean inited = false;
	
	public void onEnable()
	{
		// This is set first, so onDisable saves what was loaded; a data file that exists but fails
		// to load, or the config, clears it below, so saving does not overwrite a file with less.
		inited = true; //Mark the plugin being initialized.
		
		try 
		{
				blocks = new HashMap<NewBlock, List<Location>>();
				// Blocks.data maps each NewBlock to lists of [x, y, z, worldName], the same layout
				// onDisable writes. Any exception while loading or walking that map lands in the
				// catch below, which empties blocks and clears inited only if the file exists, so
				// a first run with no file still saves.
				Map<NewBlock, List<List<Object>>> blockmap = (Map<NewBlock, List<List<Object>>>) SaveLoadAPI.load(getDataFolder().getPath() + "/Blocks.data");
				for (NewBlock block : blockmap.keySet())
				{
					blocks.put(block, new ArrayList<Location>());
					
					for (List<Object> location : blockmap.get(block))
					{
						String worldname = (String) location.get(3);

						try
						{
							// If the world is not loaded this yields null, and the location is
							// skipped, as later calls to loc.getWorld().getName() would hit it.
							World world = Bukkit.getWorld(worldname);
							if (world == null)
								continue;
							// The saved values unbox from Integer; a malformed entry throws here
							// and the inner catch drops only that one location.
							int x = (int) location.get(0);
							int y = (int) location.get(1);
							int z = (int) location.get(2);
							
							
							blocks.get(block).add(new Location(world, x, y, z));
						}
						catch (Exception e) {} //fail
					}
				}
            
				getLogger().info("Loaded blocks successfully!");
			
			} 
			catch (Exception error) 
			{
				blocks = new HashMap<NewBlock, List<Location>>();
				getLogger().info("Unable to load blocks.");
				if (new File(getDataFolder().getPath() + "/Blocks.data").exists())
					inited = false;
			}
            
			try 
			{
				items = new HashMap<NewItem, List<ItemStack>>();
				
				Map<NewItem, List<List<Object>>> smap = new HashMap<NewItem, List<List<Object>>>();
				// Items.data maps each NewItem to its stacks in the four-element layout of
				// serializeItemStack.
				smap = (Map<NewItem, List<List<Object>>>) SaveLoadAPI.load(getDataFolder().getPath() + "/Items.data");
				
				for (NewItem item : smap.keySet())
				{
					List<ItemStack> stacks = new ArrayList<ItemStack>();
					for (List<Object> stackdata : smap.get(item))
					{
						stacks.add(deserializeItemStack(stackdata));
					}
					items.put(item, stacks);
				}
				
				// Entries are collected in toremove and taken out of items after the loop, so
				// items that failed to reinit are unloaded.
				List<NewItem> toremove = new ArrayList<NewItem>();
				for (NewItem item : items.keySet())
				{
					try
					{
						// An item made by a block passes even without an items.<name> section; in
						// that case each slot below falls back to an empty list unless its own key
						// exists.
						if (getConfig().contains("items." + item.name) || item.madeByBlock)
						{	
							String name = item.name;

							List<List<String>> lines = new ArrayList<List<String>>();

							// These are two slots, for right-click and left-click, and an empty list
							// means there is no script for that action.
							lines.add(null);
							lines.add(null);

							if (getConfig().contains("items." + name + ".onrightclick"))
							{
								List<String> cur = getConfig().getStringList("items." + name + ".onrightclick");

								lines.set(0, cur);
							}
							else
							{
								lines.set(0, new ArrayList<String>());
							}

							if (getConfig().contains("items." + name + ".onleftclick"))
							{
								List<String> cur = getConfig().getStringList("items." + name + ".onleftclick");

								lines.set(1, cur);
							}
							else
							{
								lines.set(1, new ArrayList<String>());
							}

							// The list holds two entries, right-click first and left-click second,
							// the same order makeitem builds for a new item.
							item.reinit(lines);
						}
						else throw new Exception();
					}
					catch (Exception error)
					{
						getLogger().info(item.name + " was assumed removed. Error:");
						error.printStackTrace();
						toremove.add(item);
					}	
				}
				// Removing inside the loop over items.keySet() above would throw
				// ConcurrentModificationException, so removal waits until the loop ends.
				for (NewItem item : toremove)
					items.remove(item);
            
				getLogger().info("Loaded items sucessfully");
			}
			catch (Exception e) 
			{
				items = new HashMap<NewItem, List<ItemStack>>();

				getLogger().info("Unable to load items");
				if (new File(getDataFolder().getPath() + "/Items.data").exists())
					inited = false;
			}
		
		try {
			// The folder is created after the loads above, so that saveResource and the saves in
			// onDisable have a directory to write into.
			getDataFolder().mkdirs();
		}
		catch (Exception e2)
		{
			
		}
		configfile = new File(this.getDataFolder(), "config.yml");
		
        if (!configfile.exists())
        {
        	// Copies the config.yml bundled in the plugin jar on first run; false keeps an
        	// existing file from being replaced.
        	this.saveResource("config.yml", false);
        }
        try
        {
        	//config load
        	getConfig().load(configfile);
        }
        catch (Exception error)
        {
        	getLogger().severe("Could not load config!");
        	error.printStackTrace();
        	// A config that fails to load would otherwise be written back over the file in
        	// onDisable, so saving is switched off.
        	inited = false;
        }
        //end config load
        
        getServer().getPluginManager().registerEvents(this, this);
        getLogger().info("MakeYourOwnBlocks successfully enabled!");
	}
	/**
	 * Reverses serializeItemStack: the list must be [displayName, lore, data, typeId] with a Byte
	 * at index 2 and an Integer at index 3, or a cast throws. The rebuilt stack always has an
	 * amount of 1, because the amount is not stored.
	 */
	public ItemStack deserializeItemStack(List<Object> obs)
	{
		String name = (String) obs.get(0);
		List<String> lore  = (List<String>) obs.get(1);
		byte data = (byte) obs.get(2);
		int type = (int) obs.get(3);
		ItemStack stack = new ItemStack(type, 1, data);
		ItemMeta meta = stack.getItemMeta();
		meta.setDisplayName(name);
		meta.setLore(lore);
		stack.setItemMeta(meta);
		
		return stack;
	}
	/**
	 * Linear search with a case-sensitive name match that skips blocks whose name is null; returns
	 * null when nothing matches. getItem, by contrast, ignores case.
	 */
	public NewBlock getBlock(String name)
	{
		for (NewBlock cur : blocks.keySet())
		{
			if (cur.name != null && cur.name.equals(name))
				return cur;
		}
		return null;
	}
	/**
	 * Flattens a stack into [displayName, lore, data byte, numeric type id] so that SaveLoadAPI
	 * can store plain values; deserializeItemStack reads the same order back.
	 */
	public List<Object> serializeItemStack(ItemStack itemstack)
	{
		ItemMeta meta = itemstack.getItemMeta();
		String name = meta.getDisplayName();
		
		List<String> lore = meta.getLore();
		
		byte data = itemstack.getData().getData();
		int type = itemstack.getTypeId();
		
		List<Object> obs = new ArrayList<Object>();
		
		obs.add(name);
		obs.add(lore);
		obs.add(data);
		obs.add(type);
		
		return obs;
	}
	public void onDisable()
	{
		if (inited) try
		{
			// The config is saved before the guard below, under the same condition.
			getConfig().save(configfile);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		

		if (!inited) //if the plugin wasn't initalized or a file failed to load, don't save files
		{
			getLogger().info("Plugin not initalized. Not saving items.");
			return;
		}
		try //blocks
		{
			// Each Location becomes [x, y, z, worldName] with whole block coordinates, which is
			// the layout onEnable expects when it rebuilds Locations.
			Map<NewBlock, List<List<Object>>> blockmap = new HashMap<NewBlock, List<List<Object>>>();
			
			for (NewBlock block : blocks.keySet())
			{
				blockmap.put(block, new ArrayList<List<Object>>());

				for (Location loc : blocks.get(block))
				{
					List<Object> location = new ArrayList<Object>();

					location.add(0, loc.getBlockX());
					location.add(1, loc.getBlockY());
					location.add(2, loc.getBlockZ());
					location.add(3, loc.getWorld().getName());
					
					blockmap.get(block).add(location);
				}
			}
			
			// Blocks and items are saved in separate try blocks, so a failure on one file still
			// lets the other be written.
			SaveLoadAPI.save(blockmap, getDataFolder().getPath() + "/Blocks.data");
		} 
		catch (Exception error)
		{
			getLogger().info("Unable to save blocks! Error Message: ");
			
			error.printStackTrace();
		} 
		
		try //items
		{
			Map<NewItem, List<List<Object>>> smap = new HashMap<NewItem, List<List<Object>>>();
			
			for (NewItem item : items.keySet())
			{
				List<List<Object>> stackdata = new ArrayList<List<Object>>();
				
				for (ItemStack stack : items.get(item))
				{
					stackdata.add(serializeItemStack(stack));
				}
				
				smap.put(item, stackdata);
			}
			
			SaveLoadAPI.save(smap, getDataFolder().getPath() + "/Items.data");
		}
		catch (Exception e)
		{
			getLogger().severe("Was unable to save the items file to the default path of: " + getDataFolder().getPath() + "/Items.data");
			e.printStackTrace();
		}
	}
	/**
	 * For each block type whose item still exists, compares the held item's lore and display name
	 * with every template stack of that item. On a match, the onPlace code decides the outcome: 1
	 * records the location, 2 cancels the placement and records nothing, and 0 reports a fault but
	 * still records it. Any other code does neither.
	 */
	@EventHandler(priority = EventPriority.LOW)
	public void onBlockPlace(BlockPlaceEvent e)
	{
		
		Player player = e.getPlayer();
		int x = e.getBlock().getLocation().getBlockX();
		int y = e.getBlock().getLocation().getBlockY();
		int z = e.getBlock().getLocation().getBlockZ();
			
		for (NewBlock block : blocks.keySet())
		{
			NewItem item = block.item;
			
			getLogger().info(String.valueOf(item));
			
			getLogger().info(String.valueOf(items.get(getItem(item.name))));
			// After deleteitem the block's item is gone, and the block no longer places.
			if (getItem(item.name) == null)
				continue;
			for (ItemStack curstack : items.get(getItem(item.name)))
			{
				ItemMeta curmeta = curstack.getItemMeta();
				
				List<String> lore2 = player.getItemInHand().getItemMeta().getLore();
				
				if (curmeta != null && lore2 != null && lore2.equals(curmeta.getLore()) && player.getItemInHand().getItemMeta().getDisplayName().equals(curmeta.getDisplayName()))
				{
					int worked = block.onPlace(x, y, z, player);
					if (worked == 0)
						player.sendMessage("Script fault! Error raised.");
					if (worked == 2)
						e.setCancelled(true);
					// The recorded location is what lets the break, move and interact handlers
					// recognise this block later.
					if (worked == 0 || worked == 1)
						blocks.get(block).add(e.getBlock().getLocation());
				}
			}
		}
	
	}
	/**
	 * Location.equals compares the world and exact coordinates, and both sides here come from
	 * block locations, so only the very block recorded at placement matches. Codes 0 and 1 forget
	 * the location; code 2 cancels the break and keeps it.
	 */
	@EventHandler(priority = EventPriority.LOW)
	public void onBlockBreak(BlockBreakEvent e)
	{
		Player player = e.getPlayer();
		int x = e.getBlock().getLocation().getBlockX();
		int y = e.getBlock().getLocation().getBlockY();
		int z = e.getBlock().getLocation().getBlockZ();
		Block wblock = e.getBlock();
		
		for (NewBlock block : blocks.keySet())
		{
			// Matches are collected and removed after the loop, because removing from the list
			// while iterating over it would throw ConcurrentModificationException.
			List<Location> toremove = new ArrayList<Location>();
			for (Location loc : blocks.get(block))
			{
				if (wblock.getLocation().equals(loc))
				{
					int worked = block.onBreak(x, y, z, player);
					if (worked == 0)
						player.sendMessage("Script fault! Error raised.");
					if (worked == 2)
						e.setCancelled(true);
					if (worked == 0 || worked == 1)
						toremove.add(loc);
				}
			}	
			for (Location loc : toremove)
			{
				blocks.get(block).remove(loc);
			}
		}
	}
	/**
	 * When a player hits an entity while holding a stack whose lore equals a template's lore, the
	 * hit deals that item's damage value instead. Only lore is compared, and if several templates
	 * match, the last one reached in map order sets the damage.
	 */
	@EventHandler(priority = EventPriority.LOW)
	public void onEntityDamaged(EntityDamageByEntityEvent evt) 
	{
		if(!(evt.getDamager() instanceof Player))
			return;
		
		if (((Player) evt.getDamager()).getItemInHand() == null)
			return;
		if (((Player) evt.getDamager()).getItemInHand().getItemMeta() == null)
			return;
		
		if (evt.getDamager() instanceof Player)
        {
			if (((Player) evt.getDamager()).getItemInHand() != null)
			{
				for (NewItem item : items.keySet())
				{
					for (ItemStack curstack : items.get(item))
					{
						List<String> lore = curstack.getItemMeta().getLore();
						Player dmgr = (Player) evt.getDamager();
						ItemStack itemA = dmgr.getItemInHand();
						ItemMeta meta = itemA.getItemMeta();
						List<String> lore2 = meta.getLore();
						if (lore != null && lore2 != null && lore.equals(lore2))
						{
							evt.setDamage(item.damage);
						}
					}
				}
			}
		}
	}
	/**
	 * Runs on every move event, including those while the player stays on one block, so onTouch
	 * fires again each time. The first recorded location that matches ends the search, so at most
	 * one touch script runs per event. Code 2 cancels the move.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerMove(PlayerMoveEvent e)
	{
		Location l = e.getTo();
		int x = l.getBlockX();
		//the block being stood on is one below the player's feet, hence the -1
		int y = l.getBlockY() - 1;
		int z = l.getBlockZ();
		String worldname = l.getWorld().getName();
		
		for (NewBlock block : blocks.keySet())
		{
			List<Location> locs = blocks.get(block);
			
			for (Location loc : locs)
			{
				// The world names are compared by their text.
				if (loc.getBlockX() == x && loc.getBlockY() == y && loc.getBlockZ() == z && loc.getWorld().getName().equals(worldname))
				{
					int retcode = block.onTouch(x, y, z, e.getPlayer());
					if (retcode == 2)
					{
						e.setCancelled(true);
					}
					return;
				}
			}
		}
	}
	/**
	 * Despite its name, handles every interact action: first item scripts for the held item, then
	 * block scripts for a clicked recorded block. Both can run on the same click.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onItemStackRightClick(PlayerInteractEvent e)
	{
		Player player = e.getPlayer();
		// The held item's numeric type id, passed to block scripts; it stays 0 when the hand is
		// empty.
		int id = 0;
		
		boolean holdsItem = true;
		
		String name = "";
		// An empty hand reports type id 0, which is treated the same as holding nothing.
		if (player.getItemInHand() == null)
			holdsItem = false;
		else
			if (player.getItemInHand().getTypeId() == 0)
				holdsItem = false;
		
		getLogger().info(String.valueOf(player.getItemInHand()));
		getLogger().info(String.valueOf(player.getItemInHand().getItemMeta()));
		
		ItemMeta meta = player.getItemInHand().getItemMeta();
		if (meta != null)
			name = meta.getDisplayName();
		else
			name = "";
		id = player.getItemInHand().getTypeId();
		
		if (player.getItemInHand() != null)
		{
			if (player.getItemInHand().getTypeId() == 0)
				;
			else
				id = player.getItemInHand().getTypeId();
		}
		
		
		// A physical action, such as stepping on a pressure plate, is no click and runs no item script.
		if (holdsItem && e.getAction() != Action.PHYSICAL)
		{
			for (NewItem item : items.keySet())
			{
				boolean endit = false;
				// Only lore is compared here, not the display name. The script runs once for each
				// template stack of the item whose lore matches.
				for (ItemStack curstack : items.get(item))
				{
					List<String> lore = curstack.getItemMeta().getLore();
					ItemMeta meta2 = player.getItemInHand().getItemMeta();
					if (meta == null)
					{
						continue; //ignore
					}
					List<String> lore2 = meta2.getLore();
					if (lore != null && lore2 != null)//prevent null pointer errors
					{
						if (!lore.equals(lore2))
						{
							getLogger().info(String.valueOf(lore) + " is not equal to " + String.valueOf(lore2));
						}
						
						if (lore.equals(lore2))
						{
							getLogger().info(player.getDisplayName() + " right clicked with the same item!");
							
							// With physical actions excluded above, a click that is not a right
							// click is a left click, on air or on a block. block is true when the
							// click targets a block.
							boolean right = e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK;
							boolean block = e.getAction() == Action.RIGHT_CLICK_BLOCK || e.getAction() == Action.LEFT_CLICK_BLOCK;
							
							boolean worked;
							
							if (right)
								worked = item.onRightClick(player, right, block, player.getItemInHand());
							else
								worked = item.onLeftClick(player, right, block, player.getItemInHand());
							
							
							if (!worked)
								player.sendMessage("Script fault! Error raised.");
							
						}
					}
					else
					{
						if (lore == null)
							getLogger().info("Pointer 1 null");
						else
							getLogger().info("Pointer 2 null");
						// A null lore on either side stops the search over every item, not just
						// this one. A held stack without lore therefore ends it at the first
						// comparison, and no item script runs.
						endit = true;
						break;
					}
				}
				if (endit)
					break;
			}
		}
		getLogger().info("Successful");
		// For block actions getClickedBlock() is the clicked block; its coordinates and world are
		// compared with every recorded location.
		if (e.getAction() == Action.LEFT_CLICK_BLOCK || e.getAction() == Action.RIGHT_CLICK_BLOCK)
		{	
			int x = e.getClickedBlock().getX();
			int y = e.getClickedBlock().getY();
			int z = e.getClickedBlock().getZ();
			String worldname = e.getClickedBlock().getWorld().getName();
			for (NewBlock block : blocks.keySet())
			{
				List<Location> locs = blocks.get(block);
				
				for (Location loc : locs)
				{
					// Unlike onPlayerMove, there is no return after a match, so every recorded
					// entry at this spot runs its script.
					if (loc.getBlockX() == x && loc.getBlockY() == y && loc.getBlockZ() == z && loc.getWorld().getName().equals(worldname))
					{
						boolean success = true;
						if (e.getAction() == Action.RIGHT_CLICK_BLOCK)
						{
							success = block.onRightClick(x, y, z, player, id);
						}
						if (e.getAction() == Action.LEFT_CLICK_BLOCK)
						{
							success = block.onLeftClick(x, y, z, player, id);
						}
						if (!success)
						{
							player.sendMessage("Script fault! Error raised.");
						}
					}
				}
			}
			
		}
	}
	/**
	 * Returns the first item in map order whose name equals the given one ignoring case, or null.
	 * makeblock and makeitem append the name to the lore, so in most cases only one item carries
	 * it.
	 */
	public NewItem getItem(String name)
	{
		for (NewItem cur : items.keySet())
		{
			if (cur.name.equalsIgnoreCase(name))
				return cur;
		}
		return null;
	}
	/**
	 * Dispatches by command name; the names differ, so at most one branch runs. Returning false
	 * makes Bukkit show the command's usage, while break header skips to the final return true.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) 
	{
		int id;
		byte data;
		String name, type, damage, dd;
		
		// Console senders may run only myob, resetitemdamage and deleteblock; makeblock and
		// makeitem later cast the sender to Player to drop the new stack at that player's
		// location.
		if (!(sender instanceof Player) && !cmd.getName().equalsIgnoreCase("myob") && !cmd.getName().equalsIgnoreCase("resetitemdamage") && !cmd.getName().equalsIgnoreCase("myob") && !cmd.getName().equalsIgnoreCase("deleteblock"))
		{
			sender.sendMessage("You must be a player to perform this command!");
			return false;
		}
		header: //this is a label to break out of
		{
			if (cmd.getName().equalsIgnoreCase("deleteblock"))
			{
				if (args.length < 1)
				{
					sender.sendMessage("Not enough arguments!");
					return false;
				}
				String name2 = args[0];
				// Both a block and an item of this name must exist. getBlock matches
				// case-sensitively, while getItem ignores case.
				if (getBlock(name2) == null || getItem(name2) == null)
				{
					sender.sendMessage("No such block or item!");
					return true;
				}
				if (getBlock(name2) == null && getItem(name2) == null)
				{
					sender.sendMessage("Item or block do not exist!");
					return true;
				}
				// Removing the block type also drops its recorded locations, so those placed
				// blocks no longer run scripts.
				blocks.remove(getBlock(name2));
				items.remove(getItem(name2));
				sender.sendMessage("Removed block successfuly!");
			}
			// Usage: makeblock <name> <typeId> <data>. It builds the script lists from config,
			// creates the block and its item, registers both, and hands the player one stack.
			if (cmd.getName().equalsIgnoreCase("makeblock"))
			{
				if (args.length < 3)
				{
					sender.sendMessage("Not enough arguments!");
					return false;
				}
				name = args[0];
				type = args[1];
				dd = args[2];
				if (getBlock(name) != null || getItem(name) != null)
				{
					sender.sendMessage("Name already used by item or block!");
					return false;
				}
				try
				{
					id = Integer.parseInt(type);
					// The data value is parsed as an int and narrowed: 300 becomes (byte) 300 =
					// 44, and 255 becomes -1.
					data = (byte) Integer.parseInt(dd);
				} 
				catch (Exception error)
				{
					sender.sendMessage("Arguments 2 and 3 must be integers!");
					return false;
				}
				// A missing section is created, and any missing script key below is set to an
				// empty list, so the entries exist in config.yml for editing once onDisable saves
				// it.
				if (!getConfig().contains("blocks." + name))
				{
					sender.sendMessage("Config Error: No path at blocks." + name);
					sender.sendMessage("Creating one.");
					getConfig().createSection("blocks." + name);
				}
				// Five slots, in this order: onplace, onbreak, onrightclick, onleftclick,
				// onplayertouch.
				List<List<String>> lines = new ArrayList<List<String>>();
				lines.add(new ArrayList<String>());
				lines.add(new ArrayList<String>());
				lines.add(new ArrayList<String>());
				lines.add(new ArrayList<String>());
				lines.add(new ArrayList<String>());
				if (getConfig().contains("blocks." + name + ".onplace"))
				{
					List<String> cur = getConfig().getStringList("blocks." + name + ".onplace");
					lines.set(0, cur);
				}
				else
				{
					lines.set(0, new ArrayList<String>());
					getConfig().set("blocks." + name + ".onplace", new ArrayList<String>());
				}
				if (getConfig().contains("blocks." + name + ".onbreak"))
				{
					List<String> cur = getConfig().getStringList("blocks." + name + ".onbreak");
					lines.set(1, cur);
				}
				else
				{
					lines.set(1, new ArrayList<String>());
					getConfig().set("blocks." + name + ".onbreak", new ArrayList<String>());
				}
				if (getConfig().contains("blocks." + name + ".onrightclick"))
				{
					List<String> cur = getConfig().getStringList("blocks." + name + ".onrightclick");
					lines.set(2, cur);
				}
				else
				{
					lines.set(2, new ArrayList<String>());
					getConfig().set("blocks." + name + ".onrightclick", new ArrayList<String>());
				}
				if (getConfig().contains("blocks." + name + ".onleftclick"))
				{
					List<String> cur = getConfig().getStringList("blocks." + name + ".onleftclick");
					lines.set(3, cur);
				}
				else
				{
					lines.set(3, new ArrayList<String>());
					getConfig().set("blocks." + name + ".onleftclick", new ArrayList<String>());
				}
				if (getConfig().contains("blocks." + name + ".onplayertouch"))
				{
					List<String> cur = getConfig().getStringList("blocks." + name + ".onplayertouch");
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
				if (getConfig().contains("blocks." + name + ".description"))
				{
					lore = getConfig().getStringList("blocks." + name + ".description");
				}
				else
				{
					lore = new ArrayList<String>();
				}
				// The handlers match by lore, so the name added as the last line sets apart items
				// with the same description. For example, the description ["Shiny"] for "ruby"
				// becomes ["Shiny", "ruby"].
				lore.add(name);
				// The recipe keys r1, r2, r3 and defaults are read from blocks.*, as NewItem reads them for a block.
				boolean hasRecipe = getConfig().contains("blocks." + name + ".r1") && getConfig().contains("blocks." + name + ".r2") && getConfig().contains("blocks." + name + ".r3") && getConfig().contains("blocks." + name + ".defaults");
				NewBlock block = new NewBlock(id, data, name, lore, lines, hasRecipe, getConfig());
				NewItem item = block.item;
				meta.setLore(lore);
				stack.setItemMeta(meta);
				getLogger().info(stack.toString());
				stacks.add(stack);
				// The template is stored under the block's own item; onBlockPlace finds it through
				// getItem(item.name) when a player places the stack.
				this.items.put(item, stacks);
				blocks.put(block, new ArrayList<Location>());
				Player player = (Player) sender;
				// The stack is dropped at the player's feet as an item entity, not put into the
				// inventory.
				player.getLocation().getWorld().dropItem(player.getLocation(), stack);
				player.sendMessage("Here you go!");
			}
			if (cmd.getName().equalsIgnoreCase("deleteitem"))
			{
				if (args.length < 1)
				{
					sender.sendMessage("Unable to delete item: No item name given!");
					return false;
				}
				else
				{
					NewItem item = getItem(args[0]);
					if (item == null)
					{
						sender.sendMessage("No item by the name " + args[0] + "!");
						return false;
					}
					else
					{	
						// Only the item goes. A block type built on it stays in blocks, and its
						// recorded locations still answer break, touch and click events.
						items.remove(item);
						sender.sendMessage("Removed item successfully!");
					}
				}
			}
			if (cmd.getName().equalsIgnoreCase("resetitemdamage"))
			{
				if (args.length < 2)
				{
					sender.sendMessage("Error: Not enough arguments!");
					return false;
				}
				else
				{
					NewItem item = getItem(args[0]);
					if (item == null)
					{
						sender.sendMessage("No item by the name " + args[0] + "!");
						return false;
					}
					else
					{
						try
						{
							
							// The new value applies to the next hit in onEntityDamaged.
							item.damage = Integer.parseInt(args[1]);
							
							sender.sendMessage("Successfully changed item damage value!");
						}
						catch (Exception error)
						{
							sender.sendMessage("Second number is not a integer!");
							return false;
						}						
					}
				}
			}
			if (cmd.getName().equalsIgnoreCase("myob"))
			{
				sender.sendMessage("MakeYourOwnBlocks information:");
				// Prints both maps through their toString output.
				sender.sendMessage("Items: " + String.valueOf(items));
				sender.sendMessage("Blocks: " + String.valueOf(blocks));
			}
			// Usage: makeitem <name> <typeId> <data> <damage>. Unlike makeblock, it needs an
			// existing items.<name> section and creates none.
			if (cmd.getName().equalsIgnoreCase("makeitem"))
			{
				if (args.length >= 4)
				{
					name = args[0];
					type = args[1];
					dd = args[2];
					damage = args[3];
					try
					{
						int dmg = Integer.parseInt(damage);
					
						byte dta = (byte) Integer.parseInt(dd);
						
						id = Integer.parseInt(type);
					 
						if (!getConfig().contains("items." + name))
						{
							sender.sendMessage("No configuration section at \"items." + name + "\"");
							// Jumps to the final return true, so the sender gets this message
							// instead of the usage text.
							break header;
						}
					 
						// The whole config root is passed, not the items.<name> section.
						ConfigurationSection section = getConfig();
					  
						List<List<String>> lines = new ArrayList<List<String>>();
					    
						lines.add(new ArrayList<String>());
						lines.add(new ArrayList<String>());

						if (getConfig().contains("items." + name + ".onrightclick"))
						{
							List<String> cur = getConfig().getStringList("items." + name + ".onrightclick");
							lines.set(0, cur);
						}
						else
						{
							lines.set(0, new ArrayList<String>());
						}

						if (getConfig().contains("items." + name + ".onleftclick"))
						{
							List<String> cur = getConfig().getStringList("items." + name + ".onleftclick");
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
					  	
					  	if (getConfig().contains("items." + name + ".description"))
					  		lore = getConfig().getStringList("items." + name + ".description");
					  	else
					  		lore = new ArrayList<String>();
					  	
					  	lore.add(name);
					  	
                                                // The recipe needs all four keys r1, r2, r3 and
                                                // defaults under items.<name>; if any one is
                                                // missing, the item has no recipe.
                                                boolean hasRecipe = getConfig().contains("items." + name + ".r1") && getConfig().contains("items." + name + ".r2") && getConfig().contains("items." + name + ".r3") && getConfig().contains("items." + name + ".defaults");
                                                NewItem item;
					  	item = new NewItem(lore, name, id, dta, lines, dmg, hasRecipe, section, false);	
					  	
					  	meta.setLore(lore);
					  	
					  	stack.setItemMeta(meta);
					  	
					  	getLogger().info(stack.toString());
					  	
					  	stacks.add(stack);
					  	
					  	items.put(item, stacks);
					  	
					  	Player player = (Player) sender;
					    
					  	player.getLocation().getWorld().dropItem(player.getLocation(), stack);
					    
					  	player.sendMessage("Here you go!");
					}
						catch (Exception error)
					{
							// Any parse failure, such as a damage value that is not a number, ends
							// here and shows the usage.
							error.printStackTrace();
							return false;
						}
				}
				else
				{
					return false;
				}
			}
		}
		// Reached after any branch that did not return early, including unknown command names.
		return true;
	}
}
