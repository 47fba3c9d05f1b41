// Stand-in for the Vault plug-in (not served by any registry): a plug-in with nothing in it.
package net.milkbowl.vault;

import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin {
}
