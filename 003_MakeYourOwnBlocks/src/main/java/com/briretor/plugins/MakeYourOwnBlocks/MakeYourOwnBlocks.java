/*
 * A plugin that lets players define custom items in config.yml, give them click scripts and a
 * damage value, and save them between restarts. onEnable reads the Items.data file through
 * SaveLoadAPI and rebuilds each definition's stacks from serialized lists. It then rebuilds each
 * definition's click scripts from config, and drops any definition that has no config section. The
 * two event handlers find the stack a player holds by comparing lore, and then apply the damage
 * value or run a script. Commands add, delete and edit definitions in the shared items map, and
 * onDisable writes that map back to the same file.
 */
package com.briretor.plugins.MakeYourOwnBlocks;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class MakeYourOwnBlocks extends JavaPlugin implements Listener{
	/**
	 * Maps each item definition to the stacks that stand for it; both event handlers scan every
	 * entry, matching on lore.
	 */
	public Map<NewItem,List<ItemStack>> items;
	/**
	 * Points to config.yml in the data folder; set in onEnable.
	 */
	public File configfile;
	/**
	 * Set before loading, and cleared when an existing data file or the config fails to load, so
	 * onDisable never writes an empty map over the saved items.
	 */
	public boolean inited = false;
	public void onEnable(){
		inited = true;
		try{
		items = new HashMap<NewItem, List<ItemStack>>();
		// The empty map is replaced by the loaded one, whose values are stacks in the list form
		// produced by serializeItemStack.
		Map<NewItem, List<List<Object>>> smap = new HashMap<NewItem, List<List<Object>>>();
		// Any failure here or below jumps to the outer catch, which leaves items empty.
		smap = (Map<NewItem, List<List<Object>>>) (SaveLoadAPI.load(getDataFolder().getPath()+"/Items.data"));
		// One malformed entry throws out of this loop and abandons the whole load, not just that
		// item.
		for(NewItem item : smap.keySet()){
			List<ItemStack> stacks = new ArrayList<ItemStack>();
			for(List<Object> stackdata: smap.get(item)){
				stacks.add(deserializeItemStack(stackdata));
			}
			items.put(item,stacks);
		}
		// Removals are collected and applied after the loop, because removing from items while
		// iterating its key set would throw ConcurrentModificationException.
		List<NewItem> toremove = new ArrayList<NewItem>();
		for(NewItem item : items.keySet()){
			try {
				if(!getConfig().contains("items."+item.name)){
					// Throwing sends an item with no config section to the catch below, so it is
					// dropped like any item whose scripts fail to load.
					throw(new Exception());
				}
				String name = item.name;
				// index 0: right click script, index 1: left click script
				List<List<String>> lines = new ArrayList<List<String>>();
				// Two slots must exist before set(0)/set(1); an empty list means no script for that
				// click.
				lines.add(null);
				lines.add(null);
					if(getConfig().contains("items."+name+".onrightclick")){
						List<String> cur = getConfig().getStringList("items."+name+".onrightclick");
						lines.set(0, cur);
					}else{
						lines.set(0, new ArrayList<String>());
					}
					
					if(getConfig().contains("items."+name+".onleftclick")){
						List<String> cur = getConfig().getStringList("items."+name+".onleftclick");
						lines.set(1, cur);
					}else{
						lines.set(1, new ArrayList<String>());
					}
					item.reinit(lines);
				}catch (Exception error){
					getLogger().info(item.name+" was assumed removed. Error:");
					toremove.add(item);
				}
				
				}
		// After this, every remaining definition has a config section and fresh script lists.
		for(NewItem item : toremove) items.remove(item);
		getLogger().info("Loaded items sucessfully");}catch(Exception e){
			items = new HashMap<NewItem,List<ItemStack>>();
			this.getLogger().info("Unable to load items");
			// A missing data file, as on a first start, leaves inited true, so the empty map is
			// still saved on disable.
			if(new File(getDataFolder().getPath()+"/Items.data").exists()) inited = false;
		}
		try{
		this.getDataFolder().mkdirs();
		}catch(Exception e){}
		this.configfile = new File(this.getDataFolder(),"config.yml");
		// saveResource with false copies the bundled config.yml only when none exists, never
		// overwriting edits.
		if(!this.configfile.exists()){
			this.saveResource("config.yml", false);
		}
		try{
			// The item scripts above were read through getConfig before this explicit reload of
			// the file.
			this.getConfig().load(this.configfile);
		}catch (Exception error){
			this.getLogger().severe("Could not load config!");
			error.printStackTrace();
			inited = false;
		}
		getServer().getPluginManager().registerEvents(this, this);
		getLogger().info("MakeYourOwnBlocks successfully enabled!");
	}
	/**
	 * Expects the four-element form [display name, lore, data byte, type id]; any other element
	 * type throws ClassCastException. The stack is always rebuilt with an amount of one.
	 */
	public ItemStack deserializeItemStack(List<Object> obs){
		String name = (String)obs.get(0);
		List<String> lore = (List<String>)obs.get(1);
		byte data = (Byte)obs.get(2);
		int type = (Integer)obs.get(3);
		ItemStack stack = new ItemStack(type,1,data);
		ItemMeta meta = stack.getItemMeta();
		meta.setDisplayName(name);
		meta.setLore(lore);
		stack.setItemMeta(meta);
		return stack;
	}
	/**
	 * Writes the same four fields in the order deserializeItemStack reads them back; changing one
	 * side breaks loading of saved files.
	 */
	public List<Object> serializeItemStack(ItemStack itemstack){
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
	/**
	 * Turns each definition's stacks into lists and saves the map. This is the only place changes
	 * made by commands reach disk.
	 */
	public void onDisable(){
		if(!inited){
			this.getLogger().info("Plugin not initalized. Not saving items.");
			return;
		}
		try{
		Map<NewItem, List<List<Object>>> smap = new HashMap<NewItem, List<List<Object>>>();
		for(NewItem item : this.items.keySet()){
			List<List<Object>> stackdata = new ArrayList<List<Object>>();
			for(ItemStack stack : this.items.get(item)){
				stackdata.add(this.serializeItemStack(stack));
			}
			smap.put(item, stackdata);
		}
		// Uses the same path that onEnable loads from.
		SaveLoadAPI.save(smap,this.getDataFolder().getPath()+"/Items.data");}
		catch (Exception e){
			getLogger().severe("Was unable to save the items file to the default path of: "+this.getDataFolder().getPath()+"/Items.data");
			e.printStackTrace();
		}
	}
	/**
	 * For every stored stack whose lore equals the held item's, the damage is set to that item's
	 * value.
	 */
	@EventHandler(priority = EventPriority.LOW)
	public void onEntityDamaged(EntityDamageByEntityEvent evt){
		if(!(evt.getDamager() instanceof Player)) return;
		if(((Player)evt.getDamager()).getItemInHand()==null||((Player)evt.getDamager()).getItemInHand().getItemMeta()==null) return;
		// If several stored stacks match, each call overwrites the damage, so the last match
		// visited wins.
		for(NewItem item : items.keySet()){
			for(ItemStack curstack : items.get(item)){
				List<String> lore = curstack.getItemMeta().getLore();
				List<String> lore2 = ((Player)evt.getDamager()).getItemInHand().getItemMeta().getLore();
				if(lore!=null&&lore2!=null&&lore.equals(lore2)){
					evt.setDamage(item.damage);
				}
			}
		}
	}
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onItemStackRightClick(PlayerInteractEvent e){
		Player player = e.getPlayer();
		// Logs every interact event, including left clicks.
		getLogger().info("Player "+player.getName()+" has right clicked.");
		// An empty hand has no meta, and a physical action, such as stepping on a pressure plate, is no click.
		if(player.getItemInHand()==null||player.getItemInHand().getItemMeta()==null||e.getAction()==Action.PHYSICAL) return;
		for(NewItem item : items.keySet()){
			for(ItemStack curstack : items.get(item)){
				ItemMeta curmeta = curstack.getItemMeta();
				List<String> lore2 = player.getItemInHand().getItemMeta().getLore();
				// A null meta or lore ends the whole handler, so no later stack is checked.
				if(curmeta==null||lore2==null){
					this.getLogger().info("Pointer null!");
					if(curmeta==null) this.getLogger().info("Pointer 1 null");
					else this.getLogger().info("Pointer 2 null");
					return;
				}
				if(!lore2.equals(curmeta)){
					getLogger().info(String.valueOf(curmeta));
					getLogger().info(String.valueOf(lore2));
				}
				// A match needs both equal lore and equal display name; a renamed copy with the
				// same lore does not run a script.
				if(lore2.equals(curmeta.getLore())&&player.getItemInHand().getItemMeta().getDisplayName().equals(curmeta.getDisplayName())){
					getLogger().info(player.getDisplayName()+" right clicked with the same item!");
					// Any action that is not a right click runs the left-click script.
					boolean right = e.getAction() == Action.RIGHT_CLICK_AIR||e.getAction() == Action.RIGHT_CLICK_BLOCK;
					// True for any click on a block, whether right or left.
					boolean block = e.getAction() == Action.RIGHT_CLICK_BLOCK||e.getAction() == Action.LEFT_CLICK_BLOCK;
					boolean worked;
					if(right){
						worked = item.onRightClick(player,right,block,player.getItemInHand());
					}else{
						worked = item.onLeftClick(player,right,block,player.getItemInHand());
					}
					// A false result from either script method is reported to the player.
					if(!worked)player.sendMessage("Script fault! Error raised.");
				}
			}
		}
	}

	/**
	 * Case-insensitive linear scan that returns the first matching definition, or null if none
	 * matches.
	 */
	public NewItem getItem(String name){
		for(NewItem item : items.keySet()){
			if(item.name.equalsIgnoreCase(name)){
				return item;
			}
		}
		return null;
	}
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		// Console senders may use only myob and resetitemdamage; makeitem needs a Player to drop
		// the item at.
		if(!(sender instanceof Player)&&(!cmd.getName().equalsIgnoreCase("myob")&&!cmd.getName().equalsIgnoreCase("resetitemdamage"))){
			sender.sendMessage("You must be a player to perform this command!");
			return false;
		}
		if(cmd.getName().equalsIgnoreCase("deleteitem")){
			if(args.length<1){
				sender.sendMessage("Unable to delete item: No item name given!");
				return false;
			}
			NewItem item = getItem(args[0]);
			if(item==null){
				sender.sendMessage("No item by the name "+args[0]+"!");
				return false;
			}else{
				// Removes the definition and its stacks from memory; the file changes only when
				// onDisable saves.
				items.remove(item);
				sender.sendMessage("Removed item successfully!");
			}
		}
		if(cmd.getName().equalsIgnoreCase("resetitemdamage")){
			// Expects a name and an integer damage value, for example "resetitemdamage sword 7".
			if(args.length<2){
				sender.sendMessage("Error: Not enough arguments!");
				return false;
			}
			NewItem item = getItem(args[0]);
			if(item==null){
				sender.sendMessage("No item by the name "+args[0]+"!");
				return false;
			}
			try{
			int dmg = Integer.parseInt(args[1]);
			item.damage = dmg;
			sender.sendMessage("Successfully changed item damage value!");
			}catch(Exception error){
				sender.sendMessage("Second number is not a integer!");
				return false;
			}
		}
		if(cmd.getName().equalsIgnoreCase("myob")){
			sender.sendMessage("MakeYourOwnBlocks information:");
			// Lists the map through its toString, so the output depends on NewItem's toString.
			sender.sendMessage("Items: "+String.valueOf(items));
		}
		if(cmd.getName().equalsIgnoreCase("makeitem")){
			// Arguments are name, type id, data and damage; returning false makes the server show
			// the command's usage text.
			if(args.length<4){
				return false;
			}else{
				String name = args[0];
				String type = args[1];
				String data = args[2];
				String damage = args[3];
				try{
					int dmg = Integer.parseInt(damage);
					// The data value is narrowed to a byte, so 300 becomes 44 (300 minus 256).
					byte dta = (byte)Integer.parseInt(data);
					int id = Integer.parseInt(type);
					// A definition can only be made when config already has a section under its
					// name, since the scripts come from there.
					if(!this.getConfig().contains("items."+name)){
						sender.sendMessage("No configuration section at \"items."+name+"\"");
						return true;
					}
					FileConfiguration config = this.getConfig();
					List<List<String>> lines = new ArrayList<List<String>>();
					lines.add(null);
					lines.add(null);
					if(this.getConfig().contains("items."+name+".onrightclick")){
						List<String> cur = this.getConfig().getStringList("items."+name+".onrightclick");
						lines.set(0, cur);
					}else{
						lines.set(0, new ArrayList<String>());
					}
					
					if(this.getConfig().contains("items."+name+".onleftclick")){
						List<String> cur = this.getConfig().getStringList("items."+name+".onleftclick");
						lines.set(1, cur);
					}else{
						lines.set(1, new ArrayList<String>());
					}
					List<ItemStack> stacks = new ArrayList<ItemStack>();
					List<String> lore;
					ItemStack stack = new ItemStack(id,1,dta);
					ItemMeta stackmeta = stack.getItemMeta();
					stackmeta.setDisplayName(name);
					if(this.getConfig().contains("items."+name+".description")){
						lore = this.getConfig().getStringList("items."+name+".description");
					}else{
						lore = new ArrayList<String>();}
					// The name is added as the last lore line; because handlers match stacks by
					// lore, this separates items that share a description.
					lore.add(name);
					boolean hasRecipe;
					// A recipe counts as present only when r1, r2, r3 and defaults all exist.
					if(this.getConfig().contains("items."+name+".r1")&&this.getConfig().contains("items."+name+".r2")&&this.getConfig().contains("items."+name+".r3")&&this.getConfig().contains("items."+name+".defaults")){
						hasRecipe = true;
					}else{
						hasRecipe = false;
					}
					NewItem item = new NewItem(lore,name,id,dta,lines,dmg,hasRecipe,config,false);
					stackmeta.setLore(lore);
					stack.setItemMeta(stackmeta);
					getLogger().info(stack.toString());
					stacks.add(stack);
					// The new definition starts with just this one stack.
					items.put(item,stacks);
					Player player = (Player)sender;
					// The stack is dropped at the player's location instead of being put into the
					// inventory.
					player.getLocation().getWorld().dropItem(player.getLocation(), stack);
					player.sendMessage("Here you go!");
				}catch(Exception error){
					// Any parse or build failure returns false, so the usage text is shown.
					error.printStackTrace();
					return false;
				}
			}
		}
		// Returns true for every command that reaches here, including names not handled above.
		return true;
	}
}
