/*
 * Defines a custom item from configuration and runs its scripted command lines when a player
 * clicks with it. The constructor builds the item stack and, when asked, registers a shaped
 * crafting recipe read from the config section; reinit later swaps in new command lists.
 * onRightClick runs the lines in commands.get(0) and onLeftClick those in commands.get(1). Each
 * line goes through the same steps: placeholder substitution, evaluation of !CMDIT: expressions by
 * a JavaScript engine, an optional leading if test, and dispatch on its first word to one of a
 * fixed set of actions on the player, the world or the held stack.
 */
package com.briretor.plugins.MakeYourOwnBlocks;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.Vector;

public class NewItem implements Serializable {

	/**
	 * Numeric item type id, used for the built stack and returned by getItem.
	 */
	public int id;
	/**
	 * Data value for the stack; zero selects the single-argument ItemStack constructor.
	 */
	public byte data;
	/**
	 * Display name set on recipe results, and also the key under items. or blocks. in the config.
	 */
	public String name;
	public int damage;
	public List<String> lore;
	/**
	 * Index 0 holds the right-click lines and index 1 the left-click lines; a shorter list makes
	 * the matching handler throw inside its try and return false.
	 */
	public List<List<String>> commands;
	public boolean madeByBlock = false;

	/**
	 * When recipe is true, rows r1 to r3 and the defaults list are read from items.<name> in
	 * itemconfig, or from blocks.<name> for a block's item. block is kept as
	 * madeByBlock, and when it is set both click handlers return true without running any command.
	 */
	public NewItem(List<String> Lore, String itemname, int itemid,
			byte itemdata, List<List<String>> itemcommands, int itemdamage, boolean recipe, ConfigurationSection itemconfig, boolean block) {
		id = itemid;
		data = itemdata;
		madeByBlock = block;
		name = itemname;
		damage = itemdamage;
		lore = Lore;
		commands = itemcommands;
		ItemStack itemstack;

		// A non-zero data value needs the three-argument form with amount 1.
		if (data != 0) {
			itemstack = new ItemStack(id, 1, data);
		} else {
			itemstack = new ItemStack(id);
		}

		if (recipe) {
			try{
			// Name and lore go on the stack before the recipe is built from it, so crafted results
			// carry them.
			ItemMeta meta = itemstack.getItemMeta();
			meta.setDisplayName(name);
			meta.setLore(lore);
			itemstack.setItemMeta(meta);
			ShapedRecipe sr = new ShapedRecipe(itemstack);
			String r1 = itemconfig.getString((madeByBlock ? "blocks." : "items.") + name + ".r1");
			String r2 = itemconfig.getString((madeByBlock ? "blocks." : "items.") + name + ".r2");
			String r3 = itemconfig.getString((madeByBlock ? "blocks." : "items.") + name + ".r3");
			List<Integer> defined = itemconfig.getIntegerList((madeByBlock ? "blocks." : "items.") + name + ".defaults");
			// Ingredient keys are the digits 1 to 9, so the rows must use these digits; the nth
			// defaults id binds digit n, e.g. defaults [4, 12] binds '1' to material 4 and '2' to
			// material 12.
			Character[] chars = new Character[]{'1','2','3','4','5','6','7','8','9'};
			List<Character> ch = Arrays.asList(chars);
			String[] recip = new String[]{r1,r2,r3};
			sr.shape(recip);
			int symbol = 0;
			// Any exception in this block, such as a tenth default running past the key list,
			// skips Bukkit.addRecipe, while the item itself stays built.
			for(Integer integer : defined){
				int d = integer.intValue();
				Material md = Material.getMaterial(d);
				sr.setIngredient(ch.get(symbol++), md);
			}
			Bukkit.addRecipe(sr);
			
			}catch(Exception e){
				
			}
		}
	}
	
	/**
	 * Replaces both command lists at once; the stack and any registered recipe are left as they
	 * are.
	 */
	public void reinit(List<List<String>> cmds){
		this.commands = cmds;
	}

	/**
	 * Delegates with data 0, so the stack is built from the id alone.
	 */
	public NewItem(List<String> Lore, String itemname, int itemid,
			List<List<String>> itemcommands, int itemdamage, boolean recipe, ConfigurationSection itemconfig, boolean block) {
		this(Lore, itemname, itemid, (byte) 0, itemcommands, itemdamage, recipe, itemconfig, block);
	}
	
	/**
	 * Looks the plugin up by name on every call; the handlers log each processed line through it.
	 */
	public Logger getLogger(){
		return Bukkit.getPluginManager().getPlugin("MakeYourOwnBlocks").getLogger();
	}

	public int getItem() {
		return id;
	}
	
	public String getName(){
		return name;
	}

	/**
	 * Runs the right-click lines against player p and held stack is; right and onBlock only feed
	 * the <right> and <block> placeholders as 1 or 0. Lines run in order, and a line's effects
	 * stay even if a later line throws.
	 */
	public boolean onRightClick(Player p, boolean right, boolean onBlock, ItemStack is) {
		if (madeByBlock) {
			return true;
		}
		int rightClick = 0;
		int block = 0;
		if (right)
			rightClick = 1;
		if (onBlock)
			block = 1;
		Location loc = p.getLocation();
		// A fresh engine per call means variables set by one line's expression are visible to
		// later lines of the same click but not to the next click; getEngineByName returns null
		// when no JavaScript engine is installed, and the first eval then throws.
		ScriptEngineManager mgr = new ScriptEngineManager();
		ScriptEngine jse = mgr.getEngineByName("JavaScript");
		Double val = 0.00;
		try {
			List<String> cmdlines = commands.get(0);
			Iterator<String> it = cmdlines.iterator();
			while (it.hasNext()) {
				String line = it.next();
				// Placeholders are replaced before expressions are evaluated, e.g. on a stack of 5
				// !CMDIT:<amount>*2:! becomes !CMDIT:5*2:! and then 10.
				line = line.replaceAll("\\<block\\>",
						String.valueOf(block));
				line = line.replaceAll("\\<right\\>", String.valueOf(rightClick));
				// quoteReplacement keeps a $ or backslash in the name from being read as a group
				// reference.
				line = line.replaceAll("\\<player\\>", Matcher.quoteReplacement(p.getName()));
				line = line.replaceAll("\\<x\\>",
						String.valueOf(loc.getBlockX()));
				line = line.replaceAll("\\<y\\>",
						String.valueOf(loc.getBlockY()));
				line = line.replaceAll("\\<z\\>",
						String.valueOf(loc.getBlockZ()));
				line = line.replaceAll("\\<velocity\\>", p.getVelocity().toString());
				line = line.replaceAll("\\<amount\\>", String.valueOf(is.getAmount()));
				int locktimes = 0;
				Boolean whilehelper = true;
				getLogger().info(line);
				// replace each !CMDIT:expr:! with the evaluated JavaScript result, with a limited number of passes
				while (line.contains("!CMDIT:") && whilehelper) {
					// At most eleven passes run: the eleventh still substitutes and then clears
					// whilehelper, so any markers left after it stay in the line as text.
					locktimes = locktimes + 1;
					if(locktimes > 10){
						whilehelper = false;
					}
					if (line.contains("!CMDIT:")) {
						// Each pass takes the first !CMDIT: and the first :!; a lone = becomes ==,
						// so x=3 compares rather than assigns, while <=, >= and == are left alone.
						String sub = line.substring(
								line.indexOf("!CMDIT:") + 7,
								line.indexOf(":!")).replaceAll("(?<![<>=])=(?!=)", "==");
						String tr = line.substring(
								line.indexOf("!CMDIT:"),
								line.indexOf(":!") + 2);
						// The result must parse as a double, true and false counting as 1 and 0, and a
						// whole number is written back without decimals, e.g. 1+2 becomes 3.
						val = Double.parseDouble(String.valueOf(jse.eval(sub)).replace("true", "1").replace("false", "0"));
						line = line.replace(tr, val % 1 == 0 ? String.valueOf(Math.round(val)) : String.valueOf(val));
					}
				}
				// Tokens split on single spaces; reststr rejoins all but the first with a space
				// after each, so say hi there gives reststr "hi there " and an empty line gives
				// the token "" that matches no action.
				String segments[] = line.split(" ");
				String cmd = segments[0];
				List<String> rest = new ArrayList<String>(Arrays.asList(segments));
				getLogger().info(String.valueOf(rest));
				rest.remove(0);
				StringBuilder sb = new StringBuilder();
				int count = 0;
				for(String str: rest){
					sb.append(str + " ");
					count = count + 1;
				}
				String reststr = sb.toString();
				// Form is "if <expr> <command ...>", where expr is a single token with a lone = turned
				// into ==. When it is true, the line is re-parsed from the third token. When it is
				// false, cmd stays "if" and the line does nothing. A non-Boolean result throws.
				if(cmd.equalsIgnoreCase("if")){
					// Example: on a stack of 5, if <amount>>1 say hi becomes if 5>1 say hi, the
					// test is true and the line re-parses as say hi.
					if((Boolean) jse.eval(rest.get(0).replaceAll("(?<![<>=])=(?!=)", "=="))){
						line = "";
						sb = new StringBuilder();
						int index = 0;
						for(String lin : rest){
							if(index != 0){
								sb.append(lin + " ");
							}
							index = index + 1;
						}
						// Drops the trailing space before re-splitting; an if with nothing after
						// its test leaves sb empty and throws here.
						sb.deleteCharAt(sb.length() - 1);
						line = sb.toString();
						sb = new StringBuilder();
						count = 0;
						segments = line.split(" ");
						rest = new ArrayList<String>();
						for(String st: segments){
							if(count != 0){
								rest.add(st);
							}
							count = count + 1;
						}
						for(String arg: rest){
							sb.append(arg + " ");
						}
						// Only one level is unwrapped: a second if in the remaining text stays as
						// cmd and matches no action below.
						cmd = segments[0];
						reststr = sb.toString();
						getLogger().info("Statement was true! Line: " + line + " Rest: " + String.valueOf(rest));
					}
					
				}
				// Each action compares cmd on its own, and as cmd is one word at most one action
				// runs per line; e.g. a stack of 5 with itemstackadd 3 becomes 8.
				if(cmd.equalsIgnoreCase("itemstackadd")){
					is.setAmount(is.getAmount() + Integer.parseInt(rest.get(0)));
				}
				if(cmd.equalsIgnoreCase("itemstackminus")){
					is.setAmount(is.getAmount() - Integer.parseInt(rest.get(0)));
				}
				if(cmd.equalsIgnoreCase("itemstackset")){
					is.setAmount(Integer.parseInt(rest.get(0)));
				}
				// Arguments are integer x y z and a float power; the explosion happens in the
				// player's world at those coordinates, not at the player.
				if (cmd.equalsIgnoreCase("explosion")) {
					p.getLocation()
							.getWorld()
							.createExplosion(
									new Location(p.getLocation().getWorld(),
											Integer.parseInt(rest.get(0)),
											Integer.parseInt(rest.get(1)),
											Integer.parseInt(rest.get(2))),
									Float.parseFloat(rest.get(3)));
				}

				if (cmd.equalsIgnoreCase("cmd")) {
					// A leading slash is stripped so /time set day and time set day dispatch
					// alike, as the console and with reststr's trailing space; with no arguments
					// reststr is empty and charAt throws.
					if(reststr.charAt(0) == '/'){
						StringBuilder sb2 = new StringBuilder();
						sb2 = sb2.append(reststr);
						sb2 = sb2.deleteCharAt(0);
						reststr = sb2.toString();
					}
					getLogger().info("Executing command: " + reststr);
					Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), reststr);
				}
				if (cmd.equalsIgnoreCase("dmgminus")) {
					int amt = Integer.parseInt(rest.get(0));
					// Subtracts after a cast to short, e.g. durability 10 with dmgminus 3 gives 7.
					is.setDurability((short) (is.getDurability() - amt));
				}
				if (cmd.equalsIgnoreCase("setvelocity")) {
					p.setVelocity(new Vector(
							Double.parseDouble(rest.get(0)),
							Double.parseDouble(rest.get(1)),
							Double.parseDouble(rest.get(2))));
				}
				if (cmd.equalsIgnoreCase("setdmg")) {
					int amt = Integer.parseInt(rest.get(0));
					is.setDurability((short) amt);
				}
				// Arguments are x y z and a type id, with an optional fifth data value applied
				// only when given.
				if (cmd.equalsIgnoreCase("setblock")) {
					Block b = p.getWorld().getBlockAt(
							Integer.parseInt(rest.get(0)),
							Integer.parseInt(rest.get(1)),
							Integer.parseInt(rest.get(2)));
					b.setTypeId(Integer.parseInt(rest.get(3)));
					if(rest.size() > 4){
						b.setData((byte) Integer.parseInt(rest.get(4)));
					}
				}
				if(cmd.equalsIgnoreCase("say")){
					// Sends the rest of the line, trailing space included, to the clicking player
					// only.
					p.sendMessage(reststr);
				}
				if(cmd.equalsIgnoreCase("kill")){
					p.setHealth(0);
				}
				if(cmd.equalsIgnoreCase("hurt")){
					// Health is clamped at zero, e.g. 20 with hurt 5 leaves 15 and with hurt 30
					// leaves 0.
					p.setHealth(Math.max(0, p.getHealth() - Integer.parseInt(rest.get(0))));
				}
				
			}
			return true;

		} catch (Exception error) {
			error.printStackTrace();
			return false;
		}
	}

	/**
	 * Mirrors onRightClick over commands.get(1), with one difference: !CMDIT: expressions go to
	 * eval as written, so a lone = in them is a JavaScript assignment.
	 */
	public boolean onLeftClick(Player p, boolean right, boolean onBlock, ItemStack is) {
		if (madeByBlock) {
			return true;
		}
		int rightClick = 0;
		int block = 0;
		if (right)
			rightClick = 1;
		if (onBlock)
			block = 1;
		Location loc = p.getLocation();
		ScriptEngineManager mgr = new ScriptEngineManager();
		ScriptEngine jse = mgr.getEngineByName("JavaScript");
		Double val = 0.00;
		try {
			List<String> cmdlines = commands.get(1);
			Iterator<String> it = cmdlines.iterator();
			while (it.hasNext()) {
				String line = it.next();
				line = line.replaceAll("\\<block\\>",
						String.valueOf(block));
				line = line.replaceAll("\\<right\\>", String.valueOf(rightClick));
				line = line.replaceAll("\\<player\\>", Matcher.quoteReplacement(p.getName()));
				line = line.replaceAll("\\<x\\>",
						String.valueOf(loc.getBlockX()));
				line = line.replaceAll("\\<y\\>",
						String.valueOf(loc.getBlockY()));
				line = line.replaceAll("\\<z\\>",
						String.valueOf(loc.getBlockZ()));
				line = line.replaceAll("\\<velocity\\>", p.getVelocity().toString());
				line = line.replaceAll("\\<amount\\>", String.valueOf(is.getAmount()));
				int locktimes = 0;
				Boolean whilehelper = true;
				getLogger().info(line);
				// replace each !CMDIT:expr:! with the evaluated JavaScript result, with a limited number of passes
				while (line.contains("!CMDIT:") && whilehelper) {
					locktimes = locktimes + 1;
					if(locktimes > 10){
						whilehelper = false;
					}
					if (line.contains("!CMDIT:")) {
						// Unlike the right-click path, no = to == rewrite is applied here.
						String sub = line.substring(
								line.indexOf("!CMDIT:") + 7,
								line.indexOf(":!"));
						String tr = line.substring(
								line.indexOf("!CMDIT:"),
								line.indexOf(":!") + 2);
						val = Double.parseDouble(String.valueOf(jse.eval(sub)).replace("true", "1").replace("false", "0"));
						line = line.replace(tr, val % 1 == 0 ? String.valueOf(Math.round(val)) : String.valueOf(val));
					}
				}
				String segments[] = line.split(" ");
				String cmd = segments[0];
				List<String> rest = new ArrayList<String>(Arrays.asList(segments));
				getLogger().info(String.valueOf(rest));
				rest.remove(0);
				StringBuilder sb = new StringBuilder();
				int count = 0;
				for(String str: rest){
					sb.append(str + " ");
					count = count + 1;
				}
				String reststr = sb.toString();
				// The if test still turns a lone = into ==, as on right click.
				if(cmd.equalsIgnoreCase("if")){
					if((Boolean) jse.eval(rest.get(0).replaceAll("(?<![<>=])=(?!=)", "=="))){
						line = "";
						sb = new StringBuilder();
						int index = 0;
						for(String lin : rest){
							if(index != 0){
								sb.append(lin + " ");
							}
							index = index + 1;
						}
						sb.deleteCharAt(sb.length() - 1);
						line = sb.toString();
						sb = new StringBuilder();
						count = 0;
						segments = line.split(" ");
						rest = new ArrayList<String>();
						for(String st: segments){
							if(count != 0){
								rest.add(st);
							}
							count = count + 1;
						}
						for(String arg: rest){
							sb.append(arg + " ");
						}
						cmd = segments[0];
						reststr = sb.toString();
						getLogger().info("Statement was true! Line: " + line + " Rest: " + String.valueOf(rest));
					}
					
				}
				if(cmd.equalsIgnoreCase("itemstackadd")){
					is.setAmount(is.getAmount() + Integer.parseInt(rest.get(0)));
				}
				if(cmd.equalsIgnoreCase("itemstackminus")){
					is.setAmount(is.getAmount() - Integer.parseInt(rest.get(0)));
				}
				if(cmd.equalsIgnoreCase("itemstackset")){
					is.setAmount(Integer.parseInt(rest.get(0)));
				}
				if (cmd.equalsIgnoreCase("explosion")) {
					p.getLocation()
							.getWorld()
							.createExplosion(
									new Location(p.getLocation().getWorld(),
											Integer.parseInt(rest.get(0)),
											Integer.parseInt(rest.get(1)),
											Integer.parseInt(rest.get(2))),
									Float.parseFloat(rest.get(3)));
				}

				// Strips a leading slash and runs the rest as the console, as on right click.
				if (cmd.equalsIgnoreCase("cmd")) {
					if(reststr.charAt(0) == '/'){
						StringBuilder sb2 = new StringBuilder();
						sb2 = sb2.append(reststr);
						sb2 = sb2.deleteCharAt(0);
						reststr = sb2.toString();
					}
					getLogger().info("Executing command: " + reststr);
					Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), reststr);
				}
				if (cmd.equalsIgnoreCase("dmgminus")) {
					int amt = Integer.parseInt(rest.get(0));
					is.setDurability((short) (is.getDurability() - amt));
				}
				if (cmd.equalsIgnoreCase("setvelocity")) {
					p.setVelocity(new Vector(
							Double.parseDouble(rest.get(0)),
							Double.parseDouble(rest.get(1)),
							Double.parseDouble(rest.get(2))));
				}
				if (cmd.equalsIgnoreCase("setdmg")) {
					int amt = Integer.parseInt(rest.get(0));
					is.setDurability((short) amt);
				}
				if (cmd.equalsIgnoreCase("setblock")) {
					Block b = p.getWorld().getBlockAt(
							Integer.parseInt(rest.get(0)),
							Integer.parseInt(rest.get(1)),
							Integer.parseInt(rest.get(2)));
					b.setTypeId(Integer.parseInt(rest.get(3)));
					if(rest.size() > 4){
						b.setData((byte) Integer.parseInt(rest.get(4)));
					}
				}
				if(cmd.equalsIgnoreCase("say")){
					p.sendMessage(reststr);
				}
				if(cmd.equalsIgnoreCase("kill")){
					p.setHealth(0);
				}
				// Clamped at zero, as in the right-click handler.
				if(cmd.equalsIgnoreCase("hurt")){
					p.setHealth(Math.max(0, p.getHealth() - Integer.parseInt(rest.get(0))));
				}
			}
			// Reached only when every line ran without throwing.
			return true;

		} catch (Exception error) {
			error.printStackTrace();
			return false;
		}
	}



}
