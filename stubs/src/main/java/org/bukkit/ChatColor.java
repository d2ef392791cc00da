// Stand-in for the Bukkit API of a Minecraft server: the colour codes of chat text.
package org.bukkit;

public enum ChatColor
{
	DARK_GREEN('2'), GOLD('6'), WHITE('f');

	private final char code;

	ChatColor(char code)
	{
		this.code = code;
	}

	@Override
	public String toString()
	{
		return "\u00a7" + code;
	}
}
