// Stand-in for the Bukkit API's Vector: a velocity.
package org.bukkit.util;

/**
 * Has no getters, unlike Bukkit's Vector.
 */
public class Vector {
	private double x, y, z;

	public Vector(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector setX(double x) {
		this.x = x;
		return this;
	}

	public Vector setY(double y) {
		this.y = y;
		return this;
	}

	public Vector setZ(double z) {
		this.z = z;
		return this;
	}

	@Override
	public String toString() {
		return x + "," + y + "," + z;
	}
}
