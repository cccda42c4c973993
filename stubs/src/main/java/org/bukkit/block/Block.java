// Stand-in for the Bukkit API's Block: one block of the stand-in world, with a type id and data.
package org.bukkit.block;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

public class Block {
	private final World world;
	private final int x, y, z;
	private int type;
	private byte data;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public World getWorld() {
		return world;
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	public int getTypeId() {
		return type;
	}

	/**
	 * Returns nothing here; Bukkit's setTypeId returns a boolean.
	 */
	public void setTypeId(int type) {
		this.type = type;
		Bukkit.getServer().print("Block " + getLocation() + " set to " + type + ":" + data);
	}

	public void setData(byte data) {
		this.data = data;
		Bukkit.getServer().print("Block " + getLocation() + " set to " + type + ":" + data);
	}
}
