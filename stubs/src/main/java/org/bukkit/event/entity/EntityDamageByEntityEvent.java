// Stand-in for the Bukkit API's EntityDamageByEntityEvent: Steve hits a mob.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Has no damaged entity, unlike Bukkit's event, whose getEntity gives it.
 */
public class EntityDamageByEntityEvent extends Event {
	private final Player damager;
	private double damage;

	public EntityDamageByEntityEvent(Player damager, double damage) {
		this.damager = damager;
		this.damage = damage;
	}

	public Player getDamager() {
		return damager;
	}

	public double getDamage() {
		return damage;
	}

	public void setDamage(double damage) {
		this.damage = damage;
	}
}
