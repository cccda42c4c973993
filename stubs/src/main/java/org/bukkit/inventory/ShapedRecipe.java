// Stand-in for the Bukkit API's ShapedRecipe: rows of symbols, the material of each symbol, and the result.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;

public class ShapedRecipe {
	private final ItemStack result;
	private String[] rows = new String[0];
	private final Map<Character, Material> ingredients = new LinkedHashMap<Character, Material>();

	public ShapedRecipe(ItemStack result) {
		this.result = result;
	}

	public ShapedRecipe shape(String... rows) {
		// Takes any rows; Bukkit's shape demands one to three rows of one to three characters.
		this.rows = rows;
		return this;
	}

	public ShapedRecipe setIngredient(char symbol, Material material) {
		if (String.join("", rows).indexOf(symbol) < 0)
			throw new IllegalArgumentException("Symbol " + symbol + " is not in the shape");
		ingredients.put(symbol, material);
		return this;
	}

	@Override
	public String toString() {
		return "shape " + Arrays.toString(rows) + ", ingredients " + ingredients + ", result " + result;
	}
}
