// Stand-in for the Bukkit API of a Minecraft server: what a player's click did.
package org.bukkit.event.block;

public enum Action
{
	LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK;
}
