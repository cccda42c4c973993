// Stand-in for the Bukkit API's Player: Steve, the stand-in server's one player.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class Player implements CommandSender {
	public Location location;
	public Vector velocity = new Vector(0, 0, 0);
	public double health = 20;
	public ItemStack hand = new ItemStack(0);

	public Player(Location location) {
		this.location = location;
	}

	public String getName() {
		return "Steve";
	}

	public String getDisplayName() {
		return getName();
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public Vector getVelocity() {
		return velocity;
	}

	public void setVelocity(Vector velocity) {
		this.velocity = velocity;
	}

	public double getHealth() {
		return health;
	}

	public void setHealth(double health) {
		// The bound is fixed at 20 here; Bukkit checks against the player's maximum health.
		if (health < 0 || health > 20)
			throw new IllegalArgumentException("Health must be between 0 and 20");
		this.health = health;
	}

	public boolean isOp() {
		// Always false here; Bukkit reports whether the player is an operator.
		return false;
	}

	public ItemStack getItemInHand() {
		return hand;
	}

	@Override
	public void sendMessage(String message) {
		Bukkit.getServer().print("Steve is told: " + message);
	}
}
