/*
 * Holds one custom block's definition and runs its per-event script lines for a player. Each event
 * method picks one list from commands and, for every line, fills in coordinate and velocity
 * placeholders, evaluates each !CMDIT:...:! expression with a JavaScript engine, and splices the
 * result back into the line. The line is then split on spaces into a command word and arguments.
 * An if prefix evaluates one condition token and, when it is true, dispatches the tokens after it
 * instead. Each supported command acts on the world, the player or the server through Bukkit, and
 * any exception stops the remaining lines and yields a failure return.
 */
package com.briretor.plugins.MakeYourOwnBlocks;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class NewBlock implements Serializable {
	public int id;
	public byte data;
	public String name;
	public List<String> lore;
	/**
	 * The outer index selects the event: 0 place, 1 break, 2 right click, 3 left click, 4 touch.
	 * Each inner list runs top to bottom, one command per line. If the outer list is too short for
	 * a handler's index, get throws inside that handler's try, and the handler returns its failure
	 * value.
	 */
	public List<List<String>> commands;
	public NewItem item;
		/**
		 * Stores the arguments as given, with no validation; lines is kept by reference, so
		 * changes the caller makes to it later show up in every handler.
		 */
		public NewBlock(int blockid,byte blockdata,String name,List<String> lore,List<List<String>> lines,boolean hasRecipe, ConfigurationSection config) {
		id = blockid;
		data=blockdata;
		commands=lines;
		this.name=name;
		this.lore=lore;
		// The item gets the block's id, data, name and lore plus hasRecipe and config; the empty
		// list, the 1 and the final true are the same for every block.
		item = new NewItem(lore,name,blockid,blockdata, new ArrayList<List<String>>(),1,hasRecipe,config,true);
	}
	
	public Logger getLogger() {
		// Looks the plugin up by name on every call instead of keeping a reference, so each log
		// line goes through the plugin manager.
		return Bukkit.getServer().getPluginManager().getPlugin("MakeYourOwnBlocks").getLogger();
	}
	/**
	 * Runs list 4. Returns 1 when every line finishes, 2 when at least one line was cancelevent,
	 * and 0 when any line throws; lines before the failing one have already taken effect.
	 */
	public int onTouch(int x, int y, int z, Player p) {
		// A new engine for each call, so values one expression stores can be read by later
		// expressions in this call but not by the next event.
		ScriptEngine jse = new ScriptEngineManager().getEngineByName("JavaScript");
		int retcode = 1;
		getLogger().info("Block starting...");
		try {
		List<String> cmds = commands.get(4);
		
		for(String line:cmds) {
			// The backslashes make < and > literal in the regex. Substitution happens before any
			// expression is evaluated, so expressions can use the coordinates: !CMDIT:<y>+1:! at y
			// 64 becomes !CMDIT:64+1:!.
			line=line.replaceAll("\\<x\\>", String.valueOf(x));
			line=line.replaceAll("\\<y\\>", String.valueOf(y));
			line=line.replaceAll("\\<z\\>", String.valueOf(z));
			line=line.replaceAll("\\<velocity\\>", p.getVelocity().toString());
			
			
			int locktimes = 0;
			boolean whilehelper=true;
				getLogger().info(line);
				while(line.contains("!CMDIT:")&&whilehelper) {locktimes++;
				// On the eleventh pass locktimes becomes 11, which clears whilehelper but still
				// finishes that pass, so at most 11 markers per line are replaced and any beyond
				// that stay in the text.
				if(locktimes>10) {whilehelper=false;}
					if(line.contains("!CMDIT:")) {
		
						
						// Takes the text between the first !CMDIT: and the first :!. The regex
						// turns a lone = into == but leaves <=, >= and == alone, so "<x>=5"
						// becomes a comparison rather than an assignment.
						String sub = line.substring(line.indexOf("!CMDIT:")+7, line.indexOf(":!")).replaceAll("(?<![<>=])=(?!=)", "==");
						// tr is the whole marker with its delimiters; the replace below swaps
						// every identical copy of it in one step.
						String tr = line.substring(line.indexOf("!CMDIT:"), line.indexOf(":!")+2);
						double val = 0;
						// The result is turned into text, true and false become 1 and 0, and then
						// it is parsed. A result that is not numeric makes parseDouble throw,
						// which ends the handler with its failure value.
						val=Double.parseDouble(String.valueOf(jse.eval(sub)).replace("true", "1").replace("false", "0"));
						
						// Whole values lose their decimal part: 3.0 is written as "3", while 2.5
						// stays "2.5". So "say !CMDIT:10+1:!" becomes "say 11".
						line=line.replace(tr, val % 1 == 0 ? String.valueOf(Math.round(val)) : String.valueOf(val));
					}
				}
			// Splits on single spaces, so two spaces in a row give an empty argument. segments[0]
			// is the command word, matched case-insensitively below.
			String[] segments = line.split(" ");
			String cmd = segments[0];
			List<String> rest = new ArrayList<>(Arrays.asList(segments));
			getLogger().info(String.valueOf(rest));
			rest.remove(0);
			StringBuilder sb = new StringBuilder();
			int a = 0;
			for(String arg:rest) {
				sb.append(arg+" ");
				a++;
			}
			
			// reststr is the arguments joined back with a trailing space and is used by cmd and
			// say; the numeric commands read rest directly.
			String reststr = sb.toString();
			if(cmd.equalsIgnoreCase("if")) {
				// Only rest.get(0) is evaluated, so the condition must be one token with no
				// spaces; a result that is not a Boolean makes the cast throw. When the condition
				// is false, cmd stays "if", no branch below matches, and the line does nothing.
				if((Boolean) jse.eval(rest.get(0).replaceAll("(?<![<>=])=(?!=)", "=="))){
					line="";
					sb = new StringBuilder();
					int b = 0;
					for(String seg:rest) {if(b!=0){sb.append(seg+" ");} b++;}
					// Removes the trailing space. If nothing follows the condition, the builder is
					// empty and this throws, failing the handler.
					sb.deleteCharAt(sb.length() - 1);
					line=sb.toString();

					sb = new StringBuilder();
					a = 0;
					
					segments = line.split(" ");
					
					rest = new ArrayList<>();
					for(String s:segments) {
						if (a != 0) {

							rest.add(s);
						}
						a++;
					}
					

					for(String arg:rest) {
						sb.append(arg+" ");
					}
					// Example: "if 10>5 say hi" evaluates "10>5" as true, rebuilds the line as
					// "say hi", and sets cmd "say", rest [hi], reststr "hi ". Only one if is
					// removed, so a nested if is left as cmd "if" and does nothing.
					cmd=segments[0];
					reststr = sb.toString();
					getLogger().info("Statement was true! Line: "+line+" Rest: "+String.valueOf(rest));
					}
			}
			// The substitution happens only in reststr, after if handling, so <player> works in
			// cmd and say text but not in the command word, the condition or the numeric arguments
			// read from rest.
			reststr=reststr.replace("<player>", p.getDisplayName());
			if(cmd.equalsIgnoreCase("cmd")) {
				// The leading slash is removed before dispatch; an empty argument string makes
				// charAt(0) throw.
				if(reststr.charAt(0)=='/') {StringBuilder sb2 = new StringBuilder();sb2.append(reststr); sb2.deleteCharAt(0);reststr=sb2.toString();}
				getLogger().info("Executing command: "+reststr);
				// The command runs with the console as sender, not as the player.
				Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), reststr);
			}
			if(cmd.equalsIgnoreCase("cancelevent")) {
				// Does not stop the loop, so later lines still run; only the return value changes.
				retcode = 2;
			}
			if(cmd.equalsIgnoreCase("setvelocity")) {
				Vector velocity = p.getVelocity();
				// rest entries 0 to 2 must exist and parse as numbers, or the handler fails.
				velocity.setX(Double.parseDouble(rest.get(0)));
				velocity.setY(Double.parseDouble(rest.get(1)));
				velocity.setZ(Double.parseDouble(rest.get(2)));
				p.setVelocity(velocity);
			}
			if(cmd.equalsIgnoreCase("setblock")) {
				// Coordinates are absolute integers in the player's world; for positions relative
				// to the block, use the <x>, <y>, <z> placeholders.
				Block b = p.getWorld().getBlockAt(Integer.parseInt(rest.get(0)), Integer.parseInt(rest.get(1)),Integer.parseInt(rest.get(2)));
				b.setTypeId( Integer.parseInt(rest.get(3)));
				if(rest.size()>4) {
					// The cast keeps the low 8 bits, so 300 becomes 44.
					b.setData((byte) Integer.parseInt(rest.get(4)));
				}
			}
			if(cmd.equalsIgnoreCase("explosion")) {
				// The centre comes from three integer arguments in the player's world; the fourth
				// argument is the power as a float.
				p.getLocation().getWorld().createExplosion(new Location(p.getLocation().getWorld(), Integer.parseInt(rest.get(0)), Integer.parseInt(rest.get(1)), Integer.parseInt(rest.get(2))), Float.parseFloat(rest.get(3)));
			}
			if(cmd.equalsIgnoreCase("say")) {
				p.sendMessage(reststr);
			}
			if(cmd.equalsIgnoreCase("kill")) {
				p.setHealth(0);
			}
			if(cmd.equalsIgnoreCase("hurt")) {
				// Subtracts a whole number and stops at zero: health 20 with hurt 5 gives 15, and
				// hurt 30 gives 0.
				p.setHealth(Math.max(0, p.getHealth()-Integer.parseInt(rest.get(0))));
			}
		}
		
		return retcode;
		}
		catch(Exception error) {
			error.printStackTrace();
			// 0 separates failure from the normal 1 and the cancel value 2.
			return 0;
		}
	}
	/**
	 * Same flow and return codes as onTouch, but it runs list 0.
	 */
	public int onPlace(int x, int y, int z, Player p) {
		ScriptEngine jse = new ScriptEngineManager().getEngineByName("JavaScript");
		int retcode = 1;
		getLogger().info("Block starting...");
		try {
		List<String> cmds = commands.get(0);
		
		for(String line:cmds) {
			line=line.replaceAll("\\<x\\>", String.valueOf(x));
			line=line.replaceAll("\\<y\\>", String.valueOf(y));
			line=line.replaceAll("\\<z\\>", String.valueOf(z));
			// The velocity is read at the moment each line is processed, so a setvelocity on an
			// earlier line of the same list changes what later lines receive.
			line=line.replaceAll("\\<velocity\\>", p.getVelocity().toString());
			
			
			int locktimes = 0;
			boolean whilehelper=true;
				// Logged after the placeholders are filled in but before any marker is evaluated.
				getLogger().info(line);
				while(line.contains("!CMDIT:")&&whilehelper) {locktimes++;
				if(locktimes>10) {whilehelper=false;}
					if(line.contains("!CMDIT:")) {
		
						
						String sub = line.substring(line.indexOf("!CMDIT:")+7, line.indexOf(":!")).replaceAll("(?<![<>=])=(?!=)", "==");
						String tr = line.substring(line.indexOf("!CMDIT:"), line.indexOf(":!")+2);
						double val = 0;
						val=Double.parseDouble(String.valueOf(jse.eval(sub)).replace("true", "1").replace("false", "0"));
						
						line=line.replace(tr, val % 1 == 0 ? String.valueOf(Math.round(val)) : String.valueOf(val));
					}
				}
			String[] segments = line.split(" ");
			String cmd = segments[0];
			List<String> rest = new ArrayList<>(Arrays.asList(segments));
			// Logs every token, including the command word, before it is removed from rest.
			getLogger().info(String.valueOf(rest));
			rest.remove(0);
			StringBuilder sb = new StringBuilder();
			int a = 0;
			for(String arg:rest) {
				sb.append(arg+" ");
				a++;
			}
			
			String reststr = sb.toString();
			if(cmd.equalsIgnoreCase("if")) {
				if((Boolean) jse.eval(rest.get(0).replaceAll("(?<![<>=])=(?!=)", "=="))){
					line="";
					sb = new StringBuilder();
					int b = 0;
					for(String seg:rest) {if(b!=0){sb.append(seg+" ");} b++;}
					sb.deleteCharAt(sb.length() - 1);
					line=sb.toString();

					sb = new StringBuilder();
					a = 0;
					
					segments = line.split(" ");
					
					rest = new ArrayList<>();
					for(String s:segments) {
						if (a != 0) {

							rest.add(s);
						}
						a++;
					}
					

					for(String arg:rest) {
						sb.append(arg+" ");
					}
					cmd=segments[0];
					reststr = sb.toString();
					getLogger().info("Statement was true! Line: "+line+" Rest: "+String.valueOf(rest));
					}
			}
			reststr=reststr.replace("<player>", p.getDisplayName());
			if(cmd.equalsIgnoreCase("cmd")) {
				if(reststr.charAt(0)=='/') {StringBuilder sb2 = new StringBuilder();sb2.append(reststr); sb2.deleteCharAt(0);reststr=sb2.toString();}
				getLogger().info("Executing command: "+reststr);
				Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), reststr);
			}
			if(cmd.equalsIgnoreCase("cancelevent")) {
				// retcode is never reset, so one cancelevent anywhere in the list decides the
				// return, whatever lines follow it.
				retcode = 2;
			}
			if(cmd.equalsIgnoreCase("setvelocity")) {
				Vector velocity = p.getVelocity();
				velocity.setX(Double.parseDouble(rest.get(0)));
				velocity.setY(Double.parseDouble(rest.get(1)));
				velocity.setZ(Double.parseDouble(rest.get(2)));
				p.setVelocity(velocity);
			}
			if(cmd.equalsIgnoreCase("setblock")) {
				Block b = p.getWorld().getBlockAt(Integer.parseInt(rest.get(0)), Integer.parseInt(rest.get(1)),Integer.parseInt(rest.get(2)));
				b.setTypeId( Integer.parseInt(rest.get(3)));
				if(rest.size()>4) {
					b.setData((byte) Integer.parseInt(rest.get(4)));
				}
			}
			if(cmd.equalsIgnoreCase("explosion")) {
				p.getLocation().getWorld().createExplosion(new Location(p.getLocation().getWorld(), Integer.parseInt(rest.get(0)), Integer.parseInt(rest.get(1)), Integer.parseInt(rest.get(2))), Float.parseFloat(rest.get(3)));
			}
			if(cmd.equalsIgnoreCase("say")) {
				p.sendMessage(reststr);
			}
			if(cmd.equalsIgnoreCase("kill")) {
				p.setHealth(0);
			}
			if(cmd.equalsIgnoreCase("hurt")) {
				p.setHealth(Math.max(0, p.getHealth()-Integer.parseInt(rest.get(0))));
			}
		}
		
		return retcode;
		}
		catch(Exception error) {
			error.printStackTrace();
			return 0;
		}
	}
	/**
	 * Same flow and return codes as onTouch, but it runs list 1.
	 */
	public int onBreak(int x, int y, int z, Player p) {
		ScriptEngine jse = new ScriptEngineManager().getEngineByName("JavaScript");
		int retcode = 1;
		getLogger().info("Block starting...");
		try {
		List<String> cmds = commands.get(1);
		
		for(String line:cmds) {
			line=line.replaceAll("\\<x\\>", String.valueOf(x));
			line=line.replaceAll("\\<y\\>", String.valueOf(y));
			line=line.replaceAll("\\<z\\>", String.valueOf(z));
			line=line.replaceAll("\\<velocity\\>", p.getVelocity().toString());
			
			
			int locktimes = 0;
			boolean whilehelper=true;
				getLogger().info(line);
				while(line.contains("!CMDIT:")&&whilehelper) {locktimes++;
				if(locktimes>10) {whilehelper=false;}
					if(line.contains("!CMDIT:")) {
		
						
						String sub = line.substring(line.indexOf("!CMDIT:")+7, line.indexOf(":!")).replaceAll("(?<![<>=])=(?!=)", "==");
						String tr = line.substring(line.indexOf("!CMDIT:"), line.indexOf(":!")+2);
						double val = 0;
						val=Double.parseDouble(String.valueOf(jse.eval(sub)).replace("true", "1").replace("false", "0"));
						
						line=line.replace(tr, val % 1 == 0 ? String.valueOf(Math.round(val)) : String.valueOf(val));
					}
				}
			String[] segments = line.split(" ");
			String cmd = segments[0];
			List<String> rest = new ArrayList<>(Arrays.asList(segments));
			getLogger().info(String.valueOf(rest));
			// rest is an ArrayList copy because the fixed-size list from Arrays.asList would
			// reject remove.
			rest.remove(0);
			StringBuilder sb = new StringBuilder();
			int a = 0;
			for(String arg:rest) {
				sb.append(arg+" ");
				a++;
			}
			
			String reststr = sb.toString();
			if(cmd.equalsIgnoreCase("if")) {
				// Any = signs in the condition get the same == rewrite as in markers, so "if <x>=0
				// say zero" tests equality.
				if((Boolean) jse.eval(rest.get(0).replaceAll("(?<![<>=])=(?!=)", "=="))){
					line="";
					sb = new StringBuilder();
					int b = 0;
					for(String seg:rest) {if(b!=0){sb.append(seg+" ");} b++;}
					sb.deleteCharAt(sb.length() - 1);
					line=sb.toString();

					sb = new StringBuilder();
					a = 0;
					
					segments = line.split(" ");
					
					rest = new ArrayList<>();
					for(String s:segments) {
						if (a != 0) {

							rest.add(s);
						}
						a++;
					}
					

					for(String arg:rest) {
						sb.append(arg+" ");
					}
					cmd=segments[0];
					reststr = sb.toString();
					getLogger().info("Statement was true! Line: "+line+" Rest: "+String.valueOf(rest));
					}
			}
			reststr=reststr.replace("<player>", p.getDisplayName());
			if(cmd.equalsIgnoreCase("cmd")) {
				if(reststr.charAt(0)=='/') {StringBuilder sb2 = new StringBuilder();sb2.append(reststr); sb2.deleteCharAt(0);reststr=sb2.toString();}
				getLogger().info("Executing command: "+reststr);
				Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), reststr);
			}
			if(cmd.equalsIgnoreCase("cancelevent")) {
				retcode = 2;
			}
			if(cmd.equalsIgnoreCase("setvelocity")) {
				Vector velocity = p.getVelocity();
				velocity.setX(Double.parseDouble(rest.get(0)));
				velocity.setY(Double.parseDouble(rest.get(1)));
				velocity.setZ(Double.parseDouble(rest.get(2)));
				p.setVelocity(velocity);
			}
			if(cmd.equalsIgnoreCase("setblock")) {
				Block b = p.getWorld().getBlockAt(Integer.parseInt(rest.get(0)), Integer.parseInt(rest.get(1)),Integer.parseInt(rest.get(2)));
				b.setTypeId( Integer.parseInt(rest.get(3)));
				if(rest.size()>4) {
					b.setData((byte) Integer.parseInt(rest.get(4)));
				}
			}
			if(cmd.equalsIgnoreCase("explosion")) {
				p.getLocation().getWorld().createExplosion(new Location(p.getLocation().getWorld(), Integer.parseInt(rest.get(0)), Integer.parseInt(rest.get(1)), Integer.parseInt(rest.get(2))), Float.parseFloat(rest.get(3)));
			}
			if(cmd.equalsIgnoreCase("say")) {
				p.sendMessage(reststr);
			}
			if(cmd.equalsIgnoreCase("kill")) {
				p.setHealth(0);
			}
			if(cmd.equalsIgnoreCase("hurt")) {
				p.setHealth(Math.max(0, p.getHealth()-Integer.parseInt(rest.get(0))));
			}
		}
		
		// Reached only if every line in the list ran without throwing.
		return retcode;
		}
		catch(Exception error) {
			error.printStackTrace();
			return 0;
		}
	}
	/**
	 * Runs list 2 and returns true, or false if any line throws. There is no cancelevent branch
	 * here, so such a line does nothing, and the extra id fills the <item> placeholder.
	 */
	public boolean onRightClick(int x, int y, int z, Player p, int id) {
		ScriptEngine jse = new ScriptEngineManager().getEngineByName("JavaScript");
		
		getLogger().info("Block starting...");
		try {
		List<String> cmds = commands.get(2);
		
		for(String line:cmds) {
			line=line.replaceAll("\\<x\\>", String.valueOf(x));
			line=line.replaceAll("\\<y\\>", String.valueOf(y));
			line=line.replaceAll("\\<z\\>", String.valueOf(z));
			// id is written as a plain integer, so it can be used in markers and conditions, for
			// example "if <item>=5 say match".
			line=line.replaceAll("\\<item\\>", String.valueOf(id));
			line=line.replaceAll("\\<velocity\\>", p.getVelocity().toString());
			
			
			int locktimes = 0;
			boolean whilehelper=true;
				getLogger().info(line);
				while(line.contains("!CMDIT:")&&whilehelper) {locktimes++;
				if(locktimes>10) {whilehelper=false;}
					if(line.contains("!CMDIT:")) {
		
						
						String sub = line.substring(line.indexOf("!CMDIT:")+7, line.indexOf(":!")).replaceAll("(?<![<>=])=(?!=)", "==");
						String tr = line.substring(line.indexOf("!CMDIT:"), line.indexOf(":!")+2);
						double val = 0;
						val=Double.parseDouble(String.valueOf(jse.eval(sub)).replace("true", "1").replace("false", "0"));
						
						line=line.replace(tr, val % 1 == 0 ? String.valueOf(Math.round(val)) : String.valueOf(val));
					}
				}
			String[] segments = line.split(" ");
			String cmd = segments[0];
			List<String> rest = new ArrayList<>(Arrays.asList(segments));
			getLogger().info(String.valueOf(rest));
			rest.remove(0);
			StringBuilder sb = new StringBuilder();
			int a = 0;
			for(String arg:rest) {
				sb.append(arg+" ");
				a++;
			}
			
			String reststr = sb.toString();
			if(cmd.equalsIgnoreCase("if")) {
				if((Boolean) jse.eval(rest.get(0).replaceAll("(?<![<>=])=(?!=)", "=="))){
					line="";
					sb = new StringBuilder();
					int b = 0;
					for(String seg:rest) {if(b!=0){sb.append(seg+" ");} b++;}
					sb.deleteCharAt(sb.length() - 1);
					line=sb.toString();

					sb = new StringBuilder();
					a = 0;
					
					segments = line.split(" ");
					
					rest = new ArrayList<>();
					for(String s:segments) {
						if (a != 0) {

							rest.add(s);
						}
						a++;
					}
					

					for(String arg:rest) {
						sb.append(arg+" ");
					}
					cmd=segments[0];
					reststr = sb.toString();
					getLogger().info("Statement was true! Line: "+line+" Rest: "+String.valueOf(rest));
					}
			}
			reststr=reststr.replace("<player>", p.getDisplayName());
			if(cmd.equalsIgnoreCase("cmd")) {
				if(reststr.charAt(0)=='/') {StringBuilder sb2 = new StringBuilder();sb2.append(reststr); sb2.deleteCharAt(0);reststr=sb2.toString();}
				getLogger().info("Executing command: "+reststr);
				// The same console dispatch as the other handlers; the handler's result does not
				// depend on whether the command succeeds.
				Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), reststr);
			}
			if(cmd.equalsIgnoreCase("setvelocity")) {
				Vector velocity = p.getVelocity();
				velocity.setX(Double.parseDouble(rest.get(0)));
				velocity.setY(Double.parseDouble(rest.get(1)));
				velocity.setZ(Double.parseDouble(rest.get(2)));
				p.setVelocity(velocity);
			}
			if(cmd.equalsIgnoreCase("setblock")) {
				Block b = p.getWorld().getBlockAt(Integer.parseInt(rest.get(0)), Integer.parseInt(rest.get(1)),Integer.parseInt(rest.get(2)));
				b.setTypeId( Integer.parseInt(rest.get(3)));
				if(rest.size()>4) {
					b.setData((byte) Integer.parseInt(rest.get(4)));
				}
			}
			if(cmd.equalsIgnoreCase("explosion")) {
				p.getLocation().getWorld().createExplosion(new Location(p.getLocation().getWorld(), Integer.parseInt(rest.get(0)), Integer.parseInt(rest.get(1)), Integer.parseInt(rest.get(2))), Float.parseFloat(rest.get(3)));
			}
			if(cmd.equalsIgnoreCase("say")) {
				p.sendMessage(reststr);
			}
			if(cmd.equalsIgnoreCase("kill")) {
				p.setHealth(0);
			}
			if(cmd.equalsIgnoreCase("hurt")) {
				p.setHealth(Math.max(0, p.getHealth()-Integer.parseInt(rest.get(0))));
			}
		}
		
		// true only means that no line threw; it says nothing about which commands matched.
		return true;
		}
		catch(Exception error) {
			error.printStackTrace();
			return false;
		}
	}
	
	
	/**
	 * Same as onRightClick, including <item> and the true/false result, but it runs list 3.
	 */
	public boolean onLeftClick(int x, int y, int z, Player p, int id) {	
		ScriptEngine jse = new ScriptEngineManager().getEngineByName("JavaScript");
		getLogger().info("Block starting...");
		try {
		List<String> cmds = commands.get(3);
		
		for(String line:cmds) {
			line=line.replaceAll("\\<x\\>", String.valueOf(x));
			line=line.replaceAll("\\<y\\>", String.valueOf(y));
			line=line.replaceAll("\\<z\\>", String.valueOf(z));
			// Filled in after the coordinates and before the velocity, with no change in effect,
			// since none of these placeholders contains another.
			line=line.replaceAll("\\<item\\>", String.valueOf(id));
			line=line.replaceAll("\\<velocity\\>", p.getVelocity().toString());
			
			
			int locktimes = 0;
			boolean whilehelper=true;
				getLogger().info(line);
				while(line.contains("!CMDIT:")&&whilehelper) {locktimes++;
				if(locktimes>10) {whilehelper=false;}
					if(line.contains("!CMDIT:")) {
		
						
						String sub = line.substring(line.indexOf("!CMDIT:")+7, line.indexOf(":!")).replaceAll("(?<![<>=])=(?!=)", "==");
						String tr = line.substring(line.indexOf("!CMDIT:"), line.indexOf(":!")+2);
						double val = 0;
						val=Double.parseDouble(String.valueOf(jse.eval(sub)).replace("true", "1").replace("false", "0"));
						
						line=line.replace(tr, val % 1 == 0 ? String.valueOf(Math.round(val)) : String.valueOf(val));
					}
				}
			String[] segments = line.split(" ");
			String cmd = segments[0];
			List<String> rest = new ArrayList<>(Arrays.asList(segments));
			getLogger().info(String.valueOf(rest));
			rest.remove(0);
			StringBuilder sb = new StringBuilder();
			int a = 0;
			for(String arg:rest) {
				sb.append(arg+" ");
				a++;
			}
			
			String reststr = sb.toString();
			if(cmd.equalsIgnoreCase("if")) {
				if((Boolean) jse.eval(rest.get(0).replaceAll("(?<![<>=])=(?!=)", "=="))){
					line="";
					sb = new StringBuilder();
					int b = 0;
					for(String seg:rest) {if(b!=0){sb.append(seg+" ");} b++;}
					sb.deleteCharAt(sb.length() - 1);
					line=sb.toString();

					sb = new StringBuilder();
					a = 0;
					
					segments = line.split(" ");
					
					rest = new ArrayList<>();
					for(String s:segments) {
						if (a != 0) {

							rest.add(s);
						}
						a++;
					}
					

					for(String arg:rest) {
						sb.append(arg+" ");
					}
					cmd=segments[0];
					reststr = sb.toString();
					getLogger().info("Statement was true! Line: "+line+" Rest: "+String.valueOf(rest));
					}
			}
			reststr=reststr.replace("<player>", p.getDisplayName());
			if(cmd.equalsIgnoreCase("cmd")) {
				if(reststr.charAt(0)=='/') {StringBuilder sb2 = new StringBuilder();sb2.append(reststr); sb2.deleteCharAt(0);reststr=sb2.toString();}
				getLogger().info("Executing command: "+reststr);
				// A leading slash is removed first, so "cmd /time set day" and "cmd time set day"
				// dispatch the same text.
				Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), reststr);
			}
			if(cmd.equalsIgnoreCase("setvelocity")) {
				Vector velocity = p.getVelocity();
				velocity.setX(Double.parseDouble(rest.get(0)));
				velocity.setY(Double.parseDouble(rest.get(1)));
				velocity.setZ(Double.parseDouble(rest.get(2)));
				p.setVelocity(velocity);
			}
			if(cmd.equalsIgnoreCase("setblock")) {
				Block b = p.getWorld().getBlockAt(Integer.parseInt(rest.get(0)), Integer.parseInt(rest.get(1)),Integer.parseInt(rest.get(2)));
				b.setTypeId( Integer.parseInt(rest.get(3)));
				if(rest.size()>4) {
					b.setData((byte) Integer.parseInt(rest.get(4)));
				}
			}
			if(cmd.equalsIgnoreCase("explosion")) {
				p.getLocation().getWorld().createExplosion(new Location(p.getLocation().getWorld(), Integer.parseInt(rest.get(0)), Integer.parseInt(rest.get(1)), Integer.parseInt(rest.get(2))), Float.parseFloat(rest.get(3)));
			}
			if(cmd.equalsIgnoreCase("say")) {
				p.sendMessage(reststr);
			}
			if(cmd.equalsIgnoreCase("kill")) {
				p.setHealth(0);
			}
			if(cmd.equalsIgnoreCase("hurt")) {
				p.setHealth(Math.max(0, p.getHealth()-Integer.parseInt(rest.get(0))));
			}
		}
		
		return true;
		}
		catch(Exception error) {
			error.printStackTrace();
			// Returned for any exception, including a bad list index, a failed parse or a
			// non-Boolean condition.
			return false;
		}
	}
}
