// Stand-in for the Bukkit API's Material: a material known by its type id.
package org.bukkit;

public class Material {
	private final int id;

	private Material(int id) {
		this.id = id;
	}

	/**
	 * Never null, unlike Bukkit.
	 */
	public static Material getMaterial(int id) {
		return new Material(id);
	}

	@Override
	public String toString() {
		return String.valueOf(id);
	}
}
