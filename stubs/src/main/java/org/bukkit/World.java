// Stand-in for the Bukkit API's World: the stand-in server's one world, every block air until set.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public class World {
	private final String name;
	private final Map<String, Block> blocks = new HashMap<String, Block>();
	/** The item last dropped, which Steve's "pickup" takes. */
	public ItemStack dropped;

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Block getBlockAt(int x, int y, int z) {
		return blocks.computeIfAbsent(x + " " + y + " " + z, k -> new Block(this, x, y, z));
	}

	/**
	 * Only prints; Bukkit's breaks blocks and deals damage.
	 */
	public boolean createExplosion(Location loc, float power) {
		Bukkit.getServer().print("Explosion at " + loc + " with power " + power);
		return true;
	}

	public void dropItem(Location loc, ItemStack stack) {
		dropped = new ItemStack(stack.getTypeId(), stack.getAmount(), stack.getDurability());
		if (stack.getItemMeta() != null)
			dropped.setItemMeta(stack.getItemMeta());
		Bukkit.getServer().print("Dropped " + dropped + " at " + loc);
	}
}
