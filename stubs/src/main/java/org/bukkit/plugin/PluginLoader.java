// Stand-in for the Minecraft server's Bukkit API: disables a plug-in, once.
package org.bukkit.plugin;

import java.util.HashSet;
import java.util.Set;

public class PluginLoader {
	private final Set<Plugin> disabled = new HashSet<Plugin>();

	public void disablePlugin(Plugin plugin) {
		if (disabled.add(plugin)) {
			plugin.onDisable();
		}
	}
}
