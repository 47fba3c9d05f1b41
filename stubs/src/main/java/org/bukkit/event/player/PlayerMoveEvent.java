// Stand-in for the Minecraft server's Bukkit API: a player moves.
package org.bukkit.event.player;

public class PlayerMoveEvent {
}
