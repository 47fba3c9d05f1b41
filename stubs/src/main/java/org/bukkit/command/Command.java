// Stand-in for the Minecraft server's Bukkit API: a command a plug-in declares.
package org.bukkit.command;

public class Command {
}
