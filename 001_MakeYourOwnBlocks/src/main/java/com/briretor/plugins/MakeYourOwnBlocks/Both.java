/*
 * Pairs a player with an int block value in two public fields.
 */
package com.briretor.plugins.MakeYourOwnBlocks;

import org.bukkit.entity.Player;

public class Both {

	public Player player;
	public int block;
}
