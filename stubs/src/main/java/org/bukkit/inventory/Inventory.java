// Stand-in for the Bukkit API of a Minecraft server: a player's inventory of 36 slots.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

public class Inventory
{
	private final ItemStack[] slots = new ItemStack[36];

	public int getSize()
	{
		return slots.length;
	}

	public ItemStack getItem(int index)
	{
		return slots[index];
	}

	public void setItem(int index, ItemStack item)
	{
		slots[index] = item;
	}

	public void clear()
	{
		Arrays.fill(slots, null);
	}

	/**
	 * Puts each stack into the first empty slot; what finds none comes back by its argument index.
	 */
	public HashMap<Integer, ItemStack> addItem(ItemStack... items)
	{
		HashMap<Integer, ItemStack> left = new HashMap<Integer, ItemStack>();
		for (int i = 0; i < items.length; i++)
		{
			int free = Arrays.asList(slots).indexOf(null);
			if (free < 0)
			{
				left.put(i, items[i]);
			} else
			{
				slots[free] = items[i];
			}
		}
		return left;
	}
}
