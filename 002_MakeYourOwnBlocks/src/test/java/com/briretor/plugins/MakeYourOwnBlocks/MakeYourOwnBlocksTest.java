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
		if (config != null) {
			data.mkdirs();
			Files.writeString(new File(data, "config.yml").toPath(), config);
		}
		return new Server(dir.getRoot(), new File("target/classes"));
	}

	@Test
	public void firstStartWritesTheDefaultConfigAndSavedItemsLoadBack() throws Exception {
		Server s = start(null);
		assertEquals("items: {}\nblocks: {}\n", Files.readString(dir.getRoot().toPath().resolve("plugins/MakeYourOwnBlocks/config.yml")));
		assertTrue(s.line("/makeitem sword 276 0 7").contains("Steve is told: No configuration section at \"items.sword\""));
		s.line("stop");
		s = start("items:\n  sword:\n    description: [Sharp]\n");
		assertTrue(s.line("/makeitem sword 276 0 7").contains("Steve is told: Here you go!"));
		s.line("stop");
		assertTrue(start(null).line("myob").contains("=[ItemStack{276 x 1, damage 0, name sword, lore [Sharp, sword]}]"));
	}
}
