// Stand-in for the Bukkit API of a Minecraft server: the kinds of blocks and items.
package org.bukkit;

public enum Material
{
	AIR, STONE, IRON_ORE, DIRT, GRASS_BLOCK, COBBLESTONE, BEDROCK, GLASS, OAK_PLANKS, WOODEN_PICKAXE, COOKED_BEEF, DIAMOND, DIAMOND_SWORD;
}
