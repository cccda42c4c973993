// Stand-in for the Bukkit API's ItemStack: a type id, an amount, a damage value and, but for air, its meta.
package org.bukkit.inventory;

import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.material.MaterialData;

public class ItemStack {
	/**
	 * The type is fixed here; Bukkit's ItemStack can change it with setType.
	 */
	private final int type;
	private int amount;
	private short damage;
	private ItemMeta meta;

	public ItemStack(int type) {
		this(type, 1);
	}

	public ItemStack(int type, int amount) {
		this(type, amount, (short) 0);
	}

	public ItemStack(int type, int amount, short damage) {
		this.type = type;
		this.amount = amount;
		this.damage = damage;
		if (type != 0)
			meta = new ItemMeta();
	}

	private static ItemMeta copy(ItemMeta meta) {
		ItemMeta copy = new ItemMeta();
		copy.setDisplayName(meta.getDisplayName());
		copy.setLore(meta.getLore());
		return copy;
	}

	public ItemMeta getItemMeta() {
		return meta == null ? null : copy(meta);
	}

	public boolean setItemMeta(ItemMeta meta) {
		// A null meta throws here; Bukkit's setItemMeta clears the meta instead.
		this.meta = copy(meta);
		return true;
	}

	public int getTypeId() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public short getDurability() {
		return damage;
	}

	public void setDurability(short damage) {
		this.damage = damage;
	}

	public MaterialData getData() {
		return new MaterialData((byte) damage);
	}

	@Override
	public String toString() {
		String s = "ItemStack{" + type + " x " + amount + ", damage " + damage;
		return s + (meta == null ? "}" : ", name " + meta.getDisplayName() + ", lore " + meta.getLore() + "}");
	}
}
