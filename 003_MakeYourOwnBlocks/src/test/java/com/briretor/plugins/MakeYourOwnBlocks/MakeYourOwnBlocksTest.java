/*
 * Drives the plugin end to end through a Server started on a temporary folder, writing config.yml,
 * sending command and action lines, and matching the printed replies. Tests create custom items,
 * check that click scripts and damage follow only the held custom item, and restart over the same
 * folder to check what was saved to config.yml and Items.data. Slash lines come from the player
 * and bare lines from the console, as the replies show.
 */
package com.briretor.plugins.MakeYourOwnBlocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MakeYourOwnBlocksTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** Writes config.yml into the data folder (unless config is null) and starts the server. */
	private Server start(String config) throws Exception {
		File data = new File(dir.getRoot(), "plugins/MakeYourOwnBlocks");
		// With null the existing config.yml is kept, so restarts reuse the earlier config.
		if (config != null) {
			data.mkdirs();
			Files.writeString(new File(data, "config.yml").toPath(), config);
		}
		return new Server(dir.getRoot(), new File("target/classes"));
	}

	@Test
	public void firstStartWritesTheDefaultConfigAndSavedItemsLoadBack() throws Exception {
		Server s = start(null);
		// A first start writes only an empty items section.
		assertEquals("items: {}\n", Files.readString(dir.getRoot().toPath().resolve("plugins/MakeYourOwnBlocks/config.yml")));
		assertTrue(s.line("/makeitem sword 276 0 7").contains("Steve is told: No configuration section at \"items.sword\""));
		s.line("stop");
		s = start("items:\n  sword:\n    description: [Sharp]\n");
		String out = s.line("/makeitem sword 276 0 7");
		assertTrue(out.contains("Steve is told: Here you go!"));
		assertFalse(out.contains("Error: No command specified"));
		s.line("stop");
		// The item returns after restart with damage 0 and lore of description then name.
		assertTrue(start(null).line("myob").contains("=[ItemStack{276 x 1, damage 0, name sword, lore [Sharp, sword]}]"));
	}

	@Test
	public void aFileThatFailsToLoadIsNotSavedOver() throws Exception {
		Server s = start(ITEMS);
		s.line("/makeitem sword 276 0 7");
		s.line("stop");
		// A config that fails to parse must stay untouched and must not wipe saved items.
		start("items: [").line("stop");
		assertEquals("items: [", Files.readString(dir.getRoot().toPath().resolve("plugins/MakeYourOwnBlocks/config.yml")));
		assertTrue(start(ITEMS).line("myob").contains("name sword"));
		File items = new File(dir.getRoot(), "plugins/MakeYourOwnBlocks/Items.data");
		// A corrupt Items.data must be left as it is on stop.
		Files.writeString(items.toPath(), "broken");
		start(null).line("stop");
		assertEquals("broken", Files.readString(items.toPath()));
	}

	/**
	 * axe has only an empty onrightclick, so its left click has no script at all.
	 */
	private static final String ITEMS = """
			items:
			  sword:
			    description: [Sharp]
			    onrightclick: [say right]
			    onleftclick: [say left]
			  axe:
			    onrightclick: []
			""";

	@Test
	public void clickScriptsRunOnlyForTheHeldCustomItem() throws Exception {
		Server s = start(ITEMS);
		s.line("/makeitem sword 276 0 7");
		String out = s.line("rightclick") + s.line("hit");
		// With nothing in hand, neither a click nor a hit may print or throw.
		assertFalse(out.contains("Steve is told") || out.contains("Exception"));
		s.line("pickup");
		assertTrue(s.line("rightclick").contains("Steve is told: right"));
		assertTrue(s.line("leftclick 1 2 3").contains("Steve is told: left"));
		// A plain stack with the sword's type id runs no script.
		s.line("hold 276");
		assertFalse(s.line("rightclick 1 2 3").contains("Steve is told"));
		s.line("hold 70");
		s.line("place 3 64 3");
		s.line("pickup");
		assertFalse(s.line("walk 3 64 3").contains("Steve is told"));
		s.line("/makeitem axe 258 0 3");
		s.line("pickup");
		// An item with no onleftclick list stays silent on a left click.
		assertFalse(s.line("leftclick").contains("Steve is told"));
	}

	@Test
	public void eachItemDealsItsOwnDamage() throws Exception {
		Server s = start(ITEMS);
		s.line("/makeitem sword 276 0 7");
		s.line("pickup");
		s.line("/makeitem axe 258 0 3");
		// Damage follows the held custom item: 7, then 3, and 1.0 for a plain stack of the axe's
		// type id.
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
		// The console can change the held sword's damage from 7 to 9.
		assertTrue(s.line("resetitemdamage sword 9").contains("Console is told: Successfully changed item damage value!"));
		assertTrue(s.line("hit").contains("The hit deals 9.0"));
		// The name match ignores case; afterwards the sword deals 1.0.
		assertTrue(s.line("/deleteitem SWORD").contains("Steve is told: Removed item successfully!"));
		assertTrue(s.line("hit").contains("The hit deals 1.0"));
		assertTrue(s.line("myob").contains("Console is told: Items: {}"));
	}

	@Test
	public void itemCommandsAnswerMistakes() throws Exception {
		Server s = start(ITEMS);
		assertTrue(s.line("/makeitem sword 276 0").contains("Steve is told: /makeitem <name> <typeId> <data> <damage>"));
		assertFalse(s.line("/makeitem sword x 0 7").contains("Here you go!"));
		assertTrue(s.line("/deleteitem").contains("Steve is told: Unable to delete item: No item name given!"));
		assertTrue(s.line("/deleteitem sword").contains("Steve is told: No item by the name sword!"));
		// deleteitem is refused from the console.
		assertTrue(s.line("deleteitem sword").contains("Console is told: You must be a player to perform this command!"));
		assertTrue(s.line("resetitemdamage sword").contains("Console is told: Error: Not enough arguments!"));
		assertTrue(s.line("resetitemdamage sword 3").contains("Console is told: No item by the name sword!"));
		s.line("/makeitem sword 276 0 7");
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
		// The new player receives the stack held before the stop, so its scripts come from the new
		// config.
		again.player.hand = s.player.getItemInHand();
		assertTrue(again.line("rightclick").contains("Steve is told: changed"));
		assertFalse(again.line("leftclick").contains("Steve is told"));
		assertFalse(again.line("myob").contains("name axe"));
	}

	@Test
	public void makeitemRegistersTheItemsRecipe() throws Exception {
		Server s = start("""
				items:
				  wand: {description: [Magic], r1: " 1 ", r2: " 2 ", r3: " 2 ", defaults: [264, 280]}
				""");
		// defaults fill digits 1 and 2 in order; data 3 becomes the result's damage.
		assertTrue(s.line("/makeitem wand 280 3 5").contains("Recipe added: shape [ 1 ,  2 ,  2 ], ingredients {1=264, 2=280}, "
				+ "result ItemStack{280 x 1, damage 3, name wand, lore [Magic, wand]}"));
	}
}
