/*
 * Drives the plugin end to end through a Server started on a temporary folder, feeding it text
 * lines and checking the printed replies. Each test writes config.yml or keeps the one already
 * there, runs commands such as /makeitem and /makeblock, then actions like pickup, place,
 * rightclick or walk, and matches the output. Stopping and starting a new Server over the same
 * folder checks what the plugin saved to config.yml, Items.data and Blocks.data. Lines starting
 * with a slash come from the player and bare lines from the console, as the "Steve is told" and
 * "Console is told" replies show.
 */
package com.briretor.plugins.MakeYourOwnBlocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MakeYourOwnBlocksTest {
	/**
	 * A fresh folder per test keeps saved files from leaking between tests, while restarts inside
	 * one test share it.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** Writes config.yml into the data folder (unless config is null) and starts the server. */
	private Server start(String config) throws Exception {
		File data = new File(dir.getRoot(), "plugins/MakeYourOwnBlocks");
		// With null the existing config.yml is left alone, so a restart runs on whatever the
		// previous start left; on a first start the plugin writes its own default.
		if (config != null) {
			data.mkdirs();
			Files.writeString(new File(data, "config.yml").toPath(), config);
		}
		return new Server(dir.getRoot(), new File("target/classes"));
	}

	@Test
	public void firstStartWritesTheDefaultConfigAndSavedItemsLoadBack() throws Exception {
		Server s = start(null);
		// A first start writes empty items and blocks sections, so /makeitem for a name with no
		// section gets the missing-section reply.
		assertEquals("items: {}\nblocks: {}\n", Files.readString(dir.getRoot().toPath().resolve("plugins/MakeYourOwnBlocks/config.yml")));
		assertTrue(s.line("/makeitem sword 276 0 7").contains("Steve is told: No configuration section at \"items.sword\""));
		s.line("stop");
		s = start("items:\n  sword:\n    description: [Sharp]\n");
		String out = s.line("/makeitem sword 276 0 7");
		assertTrue(out.contains("Steve is told: Here you go!"));
		// A section with only a description still gives the item, and the absent click lists must
		// not be reported as a missing command.
		assertFalse(out.contains("Error: No command specified"));
		s.line("stop");
		// The item survives the restart with damage 0 from the data argument and lore made of the
		// description followed by the item name.
		assertTrue(start(null).line("myob").contains("=[ItemStack{276 x 1, damage 0, name sword, lore [Sharp, sword]}]"));
	}

	@Test
	public void aFileThatFailsToLoadIsNotSavedOver() throws Exception {
		Server s = start(ITEMS);
		s.line("/makeitem sword 276 0 7");
		s.line("stop");
		// A config that fails to parse must leave config.yml untouched on stop and must not wipe
		// the items saved earlier.
		start("items: [").line("stop");
		assertEquals("items: [", Files.readString(dir.getRoot().toPath().resolve("plugins/MakeYourOwnBlocks/config.yml")));
		assertTrue(start(ITEMS).line("myob").contains("name sword"));
		File items = new File(dir.getRoot(), "plugins/MakeYourOwnBlocks/Items.data");
		// A corrupt Items.data is likewise kept as it is rather than overwritten on stop.
		Files.writeString(items.toPath(), "broken");
		start(null).line("stop");
		assertEquals("broken", Files.readString(items.toPath()));
	}

	/**
	 * sword has both click scripts; axe has empty ones, so it is a known item whose clicks do
	 * nothing.
	 */
	private static final String ITEMS = """
			items:
			  sword:
			    description: [Sharp]
			    onrightclick: [say right]
			    onleftclick: [say left]
			  axe:
			    onrightclick: []
			    onleftclick: []
			""";

	@Test
	public void clickScriptsRunOnlyForTheHeldCustomItem() throws Exception {
		Server s = start(ITEMS);
		s.line("/makeitem sword 276 0 7");
		// Scripts run only for the item in hand, and before pickup the given sword is not held.
		assertFalse(s.line("rightclick").contains("Steve is told"));
		s.line("pickup");
		assertTrue(s.line("rightclick").contains("Steve is told: right"));
		assertTrue(s.line("leftclick 1 2 3").contains("Steve is told: left"));
		// A plain stack of the same type id is not the custom item, so its clicks run nothing.
		s.line("hold 276");
		assertFalse(s.line("rightclick 1 2 3").contains("Steve is told"));
		// Placing an ordinary block does not make a custom block, so walking onto it triggers no
		// touch script.
		s.line("hold 70");
		s.line("place 3 64 3");
		s.line("pickup");
		assertFalse(s.line("walk 3 64 3").contains("Steve is told"));
	}

	@Test
	public void eachItemDealsItsOwnDamage() throws Exception {
		Server s = start(ITEMS);
		s.line("/makeitem sword 276 0 7");
		s.line("pickup");
		s.line("/makeitem axe 258 0 3");
		// Damage follows the held custom item: sword 7, axe 3, and a plain stack with the axe's
		// type id falls back to 1.0.
		assertTrue(s.line("hit").contains("The hit deals 7.0"));
		s.line("pickup");
		assertTrue(s.line("hit").contains("The hit deals 3.0"));
		s.line("hold 258");
		assertTrue(s.line("hit").contains("The hit deals 1.0"));
	}

	@Test
	public void itemCommandsChangeAndListWhatIsLoaded() throws Exception {
		Server s = start(ITEMS);
		s.line("/makeitem sword 276 0 7");
		s.line("pickup");
		// resetitemdamage works from the console and changes the damage of the sword already in
		// hand from 7 to 9.
		assertTrue(s.line("resetitemdamage sword 9").contains("Console is told: Successfully changed item damage value!"));
		assertTrue(s.line("hit").contains("The hit deals 9.0"));
		// The name match ignores case; after deletion the held sword deals the plain 1.0 and the
		// item list is empty.
		assertTrue(s.line("/deleteitem SWORD").contains("Steve is told: Removed item successfully!"));
		assertTrue(s.line("hit").contains("The hit deals 1.0"));
		assertTrue(s.line("myob").contains("Console is told: Items: {}"));
	}

	@Test
	public void itemCommandsAnswerMistakes() throws Exception {
		Server s = start(ITEMS);
		// Three arguments are one short, so the usage line comes back; a type id that is not a
		// number gives no item.
		assertTrue(s.line("/makeitem sword 276 0").contains("Steve is told: /makeitem <name> <typeId> <data> <damage>"));
		assertFalse(s.line("/makeitem sword x 0 7").contains("Here you go!"));
		assertTrue(s.line("/deleteitem").contains("Steve is told: Unable to delete item: No item name given!"));
		assertTrue(s.line("/deleteitem sword").contains("Steve is told: No item by the name sword!"));
		// deleteitem needs a player, while resetitemdamage also accepts the console.
		assertTrue(s.line("deleteitem sword").contains("Console is told: You must be a player to perform this command!"));
		assertTrue(s.line("resetitemdamage sword").contains("Console is told: Error: Not enough arguments!"));
		assertTrue(s.line("resetitemdamage sword 3").contains("Console is told: No item by the name sword!"));
		s.line("/makeitem sword 276 0 7");
		// A damage value that is not an integer is refused and the item stays listed.
		assertTrue(s.line("/resetitemdamage sword x").contains("Steve is told: Second number is not a integer!"));
		assertTrue(s.line("myob").contains("name sword"));
	}

	@Test
	public void changedScriptsRunAfterARestart() throws Exception {
		Server s = start(ITEMS);
		s.line("/makeitem sword 276 0 7");
		s.line("pickup");
		s.line("/makeitem axe 258 0 3");
		s.line("stop");
		Server again = start("items:\n  sword: {description: [Sharp], onrightclick: [say changed]}\n");
		// The new server's player gets the stack held before the stop, so the scripts found are
		// those of the new config.
		again.player.hand = s.player.getItemInHand();
		assertTrue(again.line("rightclick").contains("Steve is told: changed"));
		// The new config has no onleftclick for sword and no axe at all, so axe is no longer
		// loaded.
		assertFalse(again.line("leftclick").contains("Steve is told"));
		assertFalse(again.line("myob").contains("name axe"));
	}

	@Test
	public void itemScriptsRunNewItemsLanguage() throws Exception {
		Server s = start("""
				items:
				  wand:
				    onrightclick:
				      - say <player> <x> <y> <z> <velocity> <block> <right> <amount> !CMDIT:1+2:! !CMDIT:2>=<amount>:!
				      - if <amount>=1 say yes
				      - if 2>=<amount> say ge
				      - if 1=2 say no
				      - itemstackset 7
				      - itemstackadd 4
				      - itemstackminus 2
				      - setdmg 10
				      - dmgminus 3
				      - explosion 1 2 3 4
				      - cmd /myob
				      - setvelocity 1 2 3
				      - setblock !CMDIT:0+1:! 2 3 4 5
				      - hurt 2
				    onleftclick: [kill, hurt 30, say after, hurt x, say never]
				""");
		s.line("/makeitem wand 280 0 1");
		s.line("pickup");
		String out = s.line("rightclick 5 5 5") + s.line("status");
		// Placeholders give the player's name and position 0 64 0 (not the clicked 5 5 5),
		// velocity, then 1 1 1 for block, right and amount; !CMDIT:1+2:! gives 3 and
		// !CMDIT:2>=<amount>:! with amount 1 gives 1.
		assertTrue(out.contains("Steve is told: Steve 0 64 0 0.0,0.0,0.0 1 1 1 3 1 \n"));
		assertTrue(out.contains("Steve is told: yes \n"));
		assertTrue(out.contains("Steve is told: ge \n"));
		assertFalse(out.contains("Steve is told: no"));
		assertTrue(out.contains("Explosion at 1 2 3 with power 4.0"));
		assertTrue(out.contains("Console is told: MakeYourOwnBlocks information:"));
		// setblock takes x y z then type and data, and its x !CMDIT:0+1:! gives 1.
		assertTrue(out.contains("Block 1 2 3 set to 4:5"));
		// Stack count 7+4-2 is 9, damage 10-3 is 7, and hurt 2 leaves health 18.0.
		assertTrue(out.contains("velocity 1.0,2.0,3.0, health 18.0, holding ItemStack{280 x 9, damage 7,"));
		out = s.line("leftclick") + s.line("status");
		assertTrue(out.contains("Steve is told: after"));
		// kill and hurt 30 do not end the script, so after still prints; the bad number in hurt x
		// raises a fault that stops the lines after it.
		assertTrue(out.contains("Steve is told: Script fault! Error raised."));
		assertFalse(out.contains("Steve is told: never"));
		assertTrue(out.contains("health 0.0"));
	}

	@Test
	public void makeitemRegistersTheItemsRecipe() throws Exception {
		Server s = start("""
				items:
				  wand: {description: [Magic], r1: " 1 ", r2: " 2 ", r3: " 2 ", defaults: [264, 280]}
				  plain: {r1: " 1 ", r2: " 2 ", r3: " 2 "}
				""");
		// defaults fill the recipe digits in order, 1 with 264 and 2 with 280; the result carries
		// data 3 as damage and the lore.
		assertTrue(s.line("/makeitem wand 280 3 5").contains("Recipe added: shape [ 1 ,  2 ,  2 ], ingredients {1=264, 2=280}, "
				+ "result ItemStack{280 x 1, damage 3, name wand, lore [Magic, wand]}"));
		String out = s.line("/makeitem plain 1 0 1");
		// A shape with no defaults registers no recipe, yet the item is still given.
		assertFalse(out.contains("Recipe added"));
		assertTrue(out.contains("Here you go!"));
	}

	@Test
	public void makeblockRegistersTheBlocksRecipe() throws Exception {
		Server s = start("""
				blocks:
				  jumper: {description: [Jump], r1: "11", r2: "11", r3: "  ", defaults: [3]}
				""");
		// Block recipes follow the same rule, with the single default filling digit 1.
		assertTrue(s.line("/makeblock jumper 1 2").contains("Recipe added: shape [11, 11,   ], ingredients {1=3}, "
				+ "result ItemStack{1 x 1, damage 2, name jumper, lore [Jump, jumper]}"));
	}

	/**
	 * jumper prints on every event; door cancels break and touch always, and placement only when
	 * <x> is 6.
	 */
	private static final String BLOCKS = """
			blocks:
			  jumper:
			    onplace: [say placed]
			    onbreak: [say broken]
			    onrightclick: [say right <item>]
			    onleftclick: [say left <item>]
			    onplayertouch: [say touched]
			  door:
			    onplace: [if <x>=6 cancelevent]
			    onbreak: [cancelevent]
			    onplayertouch: [cancelevent, say door]
			""";

	@Test
	public void placedBlocksRunTheirScripts() throws Exception {
		Server s = start(BLOCKS);
		s.line("/makeblock jumper 1 2");
		s.line("pickup");
		// Placing the held custom block runs onplace, and the placed block then answers clicks,
		// touch from above and breaking.
		assertTrue(s.line("place 5 5 5").contains("Steve is told: placed"));
		assertTrue(s.line("rightclick 5 5 5").contains("Steve is told: right 1"));
		assertTrue(s.line("leftclick 5 5 5").contains("Steve is told: left 1"));
		assertTrue(s.line("walk 5 6 5").contains("Steve is told: touched"));
		assertTrue(s.line("break 5 5 5").contains("Steve is told: broken"));
		// Once broken, the spot runs no scripts.
		assertFalse(s.line("rightclick 5 5 5").contains("Steve is told"));
		// A plain stack with the same type and data, placed elsewhere, is not a custom block.
		s.line("hold 1 2");
		assertFalse(s.line("place 7 7 7").contains("Steve is told"));
		assertFalse(s.line("rightclick 7 7 7").contains("Steve is told"));
	}

	@Test
	public void cancelEventCancelsPlacementBreakAndMove() throws Exception {
		Server s = start(BLOCKS);
		s.line("/makeblock door 3 0");
		s.line("pickup");
		// x is 6, so placement is cancelled and no door exists there, so walking above it prints
		// nothing.
		assertTrue(s.line("place 6 6 6").contains("BlockPlaceEvent cancelled"));
		assertFalse(s.line("walk 6 7 6").contains("door"));
		s.line("place 8 8 8");
		// At x 8 the block stays, and cancelevent on touch undoes the move, so status still shows
		// 6 7 6.
		assertTrue(s.line("walk 8 9 8").contains("PlayerMoveEvent cancelled"));
		assertTrue(s.line("status").contains("Steve is at 6 7 6"));
		assertTrue(s.line("break 8 8 8").contains("BlockBreakEvent cancelled"));
		// A cancelled break leaves the block, so a second break is cancelled again.
		assertTrue(s.line("break 8 8 8").contains("BlockBreakEvent cancelled"));
	}

	@Test
	public void deleteblockForgetsTheBlockAndItsItem() throws Exception {
		Server s = start(BLOCKS);
		s.line("/makeblock jumper 1 2");
		s.line("pickup");
		s.line("place 5 5 5");
		// deleteblock removes both the block and the item /makeblock registered, and the placed
		// block goes quiet.
		assertTrue(s.line("deleteblock jumper").contains("Console is told: Removed block successfuly!"));
		assertFalse(s.line("rightclick 5 5 5").contains("Steve is told"));
		assertTrue(s.line("myob").contains("Items: {}\nConsole is told: Blocks: {}"));
		s.line("/makeblock door 3 0");
		// Deleting only the item of a block must still let its held stack be placed without an
		// exception.
		s.line("/deleteitem door");
		assertFalse(s.line("place 9 9 9").contains("Exception"));
	}

	@Test
	public void blockCommandsAnswerMistakes() throws Exception {
		Server s = start(BLOCKS);
		assertTrue(s.line("/makeblock jumper 1").contains("Steve is told: Not enough arguments!\nSteve is told: /makeblock <name> <typeId> <data>"));
		assertTrue(s.line("/makeblock jumper x 0").contains("Steve is told: Arguments 2 and 3 must be integers!"));
		assertTrue(s.line("makeblock jumper 1 0").contains("Console is told: You must be a player to perform this command!"));
		String out = s.line("/makeblock other 1 0");
		// A name missing from the config gets its path created and the block is still given; the
		// second call finds the name taken.
		assertTrue(out.contains("Steve is told: Config Error: No path at blocks.other\nSteve is told: Creating one."));
		assertTrue(out.contains("Steve is told: Here you go!"));
		assertTrue(s.line("/makeblock other 1 0").contains("Steve is told: Name already used by item or block!"));
		assertTrue(s.line("/deleteblock").contains("Steve is told: Not enough arguments!"));
		assertTrue(s.line("/deleteblock nothing").contains("Steve is told: No such block or item!"));
	}

	@Test
	public void placedBlocksAreLoadedBackAfterARestart() throws Exception {
		Server s = start(BLOCKS);
		s.line("/makeblock jumper 1 2");
		s.line("pickup");
		s.line("place 5 5 5");
		s.line("place 6 6 6");
		s.line("stop");
		String path = dir.getRoot() + "/plugins/MakeYourOwnBlocks/Blocks.data";
		// Blocks.data holds a map whose values are lists of lists; element 3 of the list at index
		// 1 of the first value is set to nether and the file rewritten.
		Map<NewBlock, List<List<Object>>> saved = (Map<NewBlock, List<List<Object>>>) SaveLoadAPI.load(path);
		saved.values().iterator().next().get(1).set(3, "nether");
		SaveLoadAPI.save(saved, path);
		s = start(null);
		// The changed entry must not throw on a touch, nor make the save at shutdown fail.
		assertFalse(s.line("walk 6 7 6").contains("Exception"));
		assertFalse(s.line("stop").contains("Unable to save blocks"));
		s = start(null);
		// After a further restart the block at 5 5 5 still answers, with <item> now giving 0.
		assertTrue(s.line("rightclick 5 5 5").contains("Steve is told: right 0"));
		assertTrue(s.line("break 5 5 5").contains("Steve is told: broken"));
	}

	@Test
	public void blockScriptsRunNewBlocksLanguage() throws Exception {
		Server s = start("""
				blocks:
				  lamp:
				    onplace:
				      - say <player> <x> <y> <z> <velocity> !CMDIT:2*3:!
				      - if 1=2 say no
				      - if 1=1 hurt 2
				      - if 1<=1 setblock 1 2 3 4
				      - setvelocity 1 2 3
				      - explosion !CMDIT:2-1:! 2 3 4
				      - cmd /myob
				    onrightclick: [kill, hurt 5, say dead]
				    onleftclick: [hurt x, say after]
				""");
		s.line("/makeblock lamp 89 0");
		s.line("pickup");
		String out = s.line("place 5 5 5") + s.line("status");
		// For a block, <x> <y> <z> are the placed 5 5 5 and !CMDIT:2*3:! gives 6; each if line
		// runs only when its test holds.
		assertTrue(out.contains("Steve is told: Steve 5 5 5 0.0,0.0,0.0 6 \n"));
		assertFalse(out.contains("Steve is told: no"));
		// setblock with no data value sets data 0.
		assertTrue(out.contains("Block 1 2 3 set to 4:0"));
		assertTrue(out.contains("Explosion at 1 2 3 with power 4.0"));
		assertTrue(out.contains("Console is told: MakeYourOwnBlocks information:"));
		assertTrue(out.contains("velocity 1.0,2.0,3.0, health 18.0"));
		out = s.line("leftclick 5 5 5");
		// The fault on hurt x stops the script before say after.
		assertTrue(out.contains("Steve is told: Script fault! Error raised."));
		assertFalse(out.contains("Steve is told: after"));
		out = s.line("rightclick 5 5 5") + s.line("status");
		assertTrue(out.contains("Steve is told: dead"));
		// kill and hurt 5 do not end the right click script, and health ends at 0.0.
		assertTrue(out.contains("health 0.0"));
	}
}
