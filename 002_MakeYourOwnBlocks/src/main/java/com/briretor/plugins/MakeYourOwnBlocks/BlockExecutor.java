/*
 * Runs a block's script for a player: each line of the second command list has placeholders and
 * plugin variables substituted, inline !CMDIT: expressions evaluated through the JavaScript
 * engine, then its first word dispatched as a command. Variables live in the plugin's shared map,
 * so a setvar on one line is visible to later lines and later runs. Returns 1 normally, 2 after a
 * cancelevent line, 0 if any line threw.
 */
package com.briretor.plugins.MakeYourOwnBlocks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class BlockExecutor {
	
	/**
	 * One engine is shared by every call and evaluates both !CMDIT: expressions and if conditions.
	 */
	public static ScriptEngine jse = new ScriptEngineManager().getEngineByName("JavaScript");
	
	public static Logger getLogger(){return Bukkit.getServer().getPluginManager().getPlugin("MakeYourOwnBlocks").getLogger();}
	
	public static void addVar(String name, Varriable var){
		MakeYourOwnBlocks plugin = (MakeYourOwnBlocks)Bukkit.getServer().getPluginManager().getPlugin("MakeYourOwnBlocks");
		plugin.vars.put(name, var);
	}

	@SuppressWarnings({ "deprecation", "unchecked" })
	public static int exec(Player p, int x, int y, int z, List<List<String>> commands){
		// Stays 1 unless a cancelevent line sets 2; the catch returns 0 instead.
		int retcode = 1;
		getLogger().info("Block starting...");
		List<String> cmds;
		try {
			// Only the second list is executed; other lists in commands are not read here.
			cmds = commands.get(1);
			  for (String line:cmds){
				  line = line.replaceAll("\\<player\\>", p.getDisplayName());
				  line = line.replaceAll("\\<x\\>", String.valueOf(x));
				  line = line.replaceAll("\\<y\\>", String.valueOf(y));
				  line = line.replaceAll("\\<z\\>", String.valueOf(z));
				  line = line.replaceAll("\\<velocity\\>", p.getVelocity().toString());
				  // <isop> becomes <true> or <false>, which the next two replacements turn into 1
				  // or 0.
				  line = line.replaceAll("\\<isop\\>", "<" + String.valueOf(p.isOp()) + ">");
				  line = line.replaceAll("\\<true\\>", "1");
				  line = line.replaceAll("\\<false\\>", "0");
				  for(String var : ((MakeYourOwnBlocks) Bukkit.getServer().getPluginManager().getPlugin("MakeYourOwnBlocks")).vars.keySet()){
					    line = line.replaceAll("\\<var_" + var + "\\>", String.valueOf(((Varriable) ((MakeYourOwnBlocks) Bukkit.getServer().getPluginManager().getPlugin("MakeYourOwnBlocks")).vars.get(var)).obj));
				  }
				  // Known names become 1 first, so the catch-all pattern below turns only unknown
				  // names into 0.
				  for(String var : ((MakeYourOwnBlocks) Bukkit.getServer().getPluginManager().getPlugin("MakeYourOwnBlocks")).vars.keySet()){
					    line = line.replaceAll("\\<varexists_" + var + "\\>", "1");
				  }
				  line = line.replaceAll("\\<varexists_[^>]*\\>", "0");
				  int locktimes = 0;
				  boolean whilehelper = true;
				  getLogger().info(line);
				  // Expands each !CMDIT:expr:! in turn; locktimes stops the loop after at most 11
				  // passes.
				  while(line.contains("!CMDIT:") && whilehelper){
					  locktimes++;
					  if (locktimes>10){
						  whilehelper = false;
					  }
					  if (line.contains("!CMDIT:")){
						  // A lone = becomes == so x=3 is a comparison; <=, >= and == are left
						  // alone.
						  String sub = line.substring(line.indexOf("!CMDIT:") + 7, line.indexOf(":!")).replaceAll("(?<![<>=])=(?!=)", "==");
						  String tr = line.substring(line.indexOf("!CMDIT:"), line.indexOf(":!") + 2);
						  double val = 0;
						  val = Double.parseDouble((String.valueOf(jse.eval(sub)).replace("true", "1").replace("false", "0")));
						  // Whole results print without a decimal point: 3.0 becomes 3, while 2.5
						  // stays 2.5.
						  line = line.replace(tr, (val % 1 == 0 ? String.valueOf(Math.round(val)) : String.valueOf(val)));
					  }
				  }
				  // Words are split on single spaces; cmd is the first word and reststr the
				  // remaining words, each followed by a space.
				  String[] segments = line.split(" ");
				  String cmd = segments[0];
				  List<String> rest = new ArrayList<String>(Arrays.asList(segments));
				  getLogger().info(String.valueOf(rest));
				  rest.remove(0);
				  StringBuilder sb = new StringBuilder();
				  int a = 0;
				  for(String arg : rest) {
				    sb.append(arg + " ");
				    a++;
				  }
				  String reststr = sb.toString();
				  if (cmd.equalsIgnoreCase("if")){
					  // The condition is only the first word after if, so it must hold no spaces;
					  // when false, cmd stays if and no branch below matches.
					  if((boolean) jse.eval(rest.get(0).replaceAll("(?<![<>=])=(?!=)", "=="))){
						  line = "";
						  sb = new StringBuilder();
						  int b = 0;
						  for(String seg : rest){
							  if (b != 0){
								  sb.append(seg + " ");							  
							  }
							  b++;
						  }
						  // Drops the trailing space so the inner command line splits cleanly.
						  sb.deleteCharAt(sb.length()-1);
						  line = sb.toString();
						  sb = new StringBuilder();
						  a = 0;
						  segments = line.split(" ");
						  rest = new ArrayList<String>();
						  for(String s : segments) {
							    if (a != 0){
							    	rest.add(s);
							    }
							    a++;
							  }
						  for(String arg : rest) {
							    sb.append(arg + " ");
							  }
						  // From here the inner command is handled by the same branches as a plain
						  // line.
						  cmd = segments[0];
						  reststr = sb.toString();
						  getLogger().info("Statement was true! Line: " + line + " Rest: " + String.valueOf(rest));
						  };
				  }
				  // The value is the third word alone; an unknown type still stores a Varriable
				  // whose obj is null.
				  if (cmd.equalsIgnoreCase("setvar")){
					  String varname = rest.get(0);
					  String type = rest.get(1);
					  String value = rest.get(2);
					  Object obj = null;
					  if (type.equalsIgnoreCase("int")){
						obj = Integer.parseInt(value);
					  } else if (type.equalsIgnoreCase("str")) {
						  obj = value;
					  } else if (type.equalsIgnoreCase("float")) {
						  obj = Float.parseFloat(value);
					  } else {
						  getLogger().info("Script failed! Reason: invalid type for varriable");
					  }
					  addVar(varname, new Varriable(type, obj));
				  }
				  if (cmd.equalsIgnoreCase("cmd")){
					  // A leading slash is stripped before the text is run as the console.
					  if(reststr.charAt(0) == '/'){
						  StringBuilder sb2 = new StringBuilder();
						  sb2.append(reststr);
						  sb2.deleteCharAt(0);
						  reststr = sb2.toString();
					  }
					  getLogger().info("Executing command: " + reststr);
					  Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), reststr);
				  }
				  if (cmd.equalsIgnoreCase("cancelevent")){
					  retcode = 2; //2 = cancel event
				  }
				  if(cmd.equalsIgnoreCase("setvelocity")){
					  p.setVelocity(new Vector(Double.parseDouble(rest.get(0)), Double.parseDouble(rest.get(1)), Double.parseDouble(rest.get(2))));
				  }
				  if(cmd.equalsIgnoreCase("setblock")){
					  Block b = p.getWorld().getBlockAt(Integer.parseInt(rest.get(0)), Integer.parseInt(rest.get(1)), Integer.parseInt(rest.get(2)));
					  b.setTypeId(Integer.parseInt(rest.get(3)));
					  // The optional fifth word sets the block's data value.
					  if (rest.size() > 4){
						b.setData((byte) Integer.parseInt(rest.get(4)));  
					  }
				  }
				  if(cmd.equalsIgnoreCase("explosion")){
					  p.getLocation().getWorld().createExplosion(new Location(p.getLocation().getWorld(), Integer.parseInt(rest.get(0)), Integer.parseInt(rest.get(1)), Integer.parseInt(rest.get(2))), Float.parseFloat(rest.get(3)));
				  }
				  if(cmd.equalsIgnoreCase("say")){
					  p.sendMessage(reststr);
				  }
				  if(cmd.equalsIgnoreCase("kill")){
					  p.setHealth(0);
				  }
				  if(cmd.equalsIgnoreCase("hurt")){
					  // Health is floored at 0, so damage larger than current health leaves
					  // exactly 0.
					  p.setHealth(Math.max(0, p.getHealth() - Integer.parseInt(rest.get(0))));
				  }
			  }
		} catch (Exception error) {
			// Any failure, such as a missing argument or an unparsable number, skips the remaining
			// lines.
			error.printStackTrace();
			return 0;
		}
		return retcode;
	}

}
