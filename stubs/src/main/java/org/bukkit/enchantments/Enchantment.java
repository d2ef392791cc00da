// Stand-in for the Bukkit API of a Minecraft server: the enchantments an item can carry.
package org.bukkit.enchantments;

public enum Enchantment
{
	DURABILITY;
}
