// Stand-in for the Bukkit API of a Minecraft server: a task that the scheduler runs after a delay and then every period, in game ticks.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable
{
	private JavaPlugin owner;
	private long nextRun;
	private long period;
	private boolean cancelled;

	public void runTaskTimer(JavaPlugin plugin, long delay, long period)
	{
		this.owner = plugin;
		this.period = period;
		this.nextRun = plugin.getServer().getCurrentTick() + Math.max(1, delay);
		plugin.getServer().schedule(this);
	}

	/**
	 * The stand-in has one thread: an asynchronous task runs on the ticks like the others.
	 */
	public void runTaskTimerAsynchronously(JavaPlugin plugin, long delay, long period)
	{
		runTaskTimer(plugin, delay, period);
	}

	public void cancel()
	{
		cancelled = true;
	}

	public boolean isCancelled()
	{
		return cancelled;
	}

	public JavaPlugin getOwner()
	{
		return owner;
	}

	/**
	 * Whether the task is due at this tick; if so, its next run is set one period later.
	 */
	public boolean isDue(long tick)
	{
		if (cancelled || tick < nextRun)
		{
			return false;
		}
		nextRun = tick + Math.max(1, period);
		return true;
	}
}
