// Stand-in for the Bukkit API of a Minecraft server: the object stream that plugins read items and values from.
package org.bukkit.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public class BukkitObjectInputStream extends ObjectInputStream
{
	public BukkitObjectInputStream(InputStream in) throws IOException
	{
		super(in);
	}
}
