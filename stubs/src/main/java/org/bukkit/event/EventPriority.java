// Stand-in for the Bukkit API of a Minecraft server: the order in which handlers see an event, first to last.
package org.bukkit.event;

public enum EventPriority
{
	LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR;
}
