// Stand-in for the Bukkit API of a Minecraft server: a stack of items, serializable so that an inventory can be stored.
package org.bukkit.inventory;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;

public class ItemStack implements Serializable
{
	private static final long serialVersionUID = 1L;
	private final Material type;
	private final int amount;
	private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<Enchantment, Integer>();

	public ItemStack(Material type)
	{
		this(type, 1);
	}

	public ItemStack(Material type, int amount)
	{
		this.type = type;
		this.amount = amount;
	}

	public Material getType()
	{
		return type;
	}

	public int getAmount()
	{
		return amount;
	}

	public void addUnsafeEnchantment(Enchantment enchantment, int level)
	{
		enchantments.put(enchantment, level);
	}

	@Override
	public String toString()
	{
		return type + " x" + amount + (enchantments.isEmpty() ? "" : " " + enchantments);
	}
}
