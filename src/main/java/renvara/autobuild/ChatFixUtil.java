/*
 * Passes the chat message to the player's sendMessage, unchanged.
 */
package renvara.autobuild;

import org.bukkit.entity.Player;

public class ChatFixUtil {

	public static void sendMessage(Player player, String message) {
		player.sendMessage(message);
	}
}
