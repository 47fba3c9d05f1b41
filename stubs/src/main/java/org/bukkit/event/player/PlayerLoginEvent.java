// Stand-in for the Minecraft server's Bukkit API: a player logs in.
package org.bukkit.event.player;

public class PlayerLoginEvent {
}
