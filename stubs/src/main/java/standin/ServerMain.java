// Stand-in for the Minecraft server's start (the server is not served by any registry): it does the server's part
// and no more. Run in a server folder, it makes the world "world", registers the Vault stand-in, loads the plug-in
// that plugin.yml on the class path names, puts the player "builder" at 0 64 0 and reads typed lines:
// "/<command> <args...>", "move X Y Z" and "blocks". At the end of input it disables the plug-ins and exits.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.milkbowl.vault.Vault;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLoader;
import org.bukkit.plugin.java.JavaPlugin;

public class ServerMain {
	public final Server server = new Server();
	public final World world = server.createWorld("world");
	public final Player player = new Player("builder", new Location(world, 0, 64, 0));
	private final PluginLoader loader = new PluginLoader();
	private final Map<String, Plugin> commandPlugins = new HashMap<String, Plugin>();
	private final Map<String, String> usages = new HashMap<String, String>();

	public ServerMain() throws Exception {
		new File("plugins").mkdirs();
		Bukkit.setServer(server);
		Vault vault = new Vault();
		vault.initialize(server, new PluginDescriptionFile("Vault", "stand-in"), loader);
		server.getPluginManager().addPlugin(vault);

		// plugin.yml: top-level "key: value" lines, and under "commands:" each command with its "usage:"
		Map<String, String> yml = new HashMap<String, String>();
		String section = null;
		String command = null;
		BufferedReader in = new BufferedReader(new InputStreamReader(ServerMain.class.getResourceAsStream("/plugin.yml"), "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			String[] pair = line.trim().split(":", 2);
			String value = pair.length < 2 ? "" : pair[1].trim();
			if (!line.startsWith(" ")) {
				yml.put(pair[0], value);
				section = pair[0];
			} else if ("commands".equals(section) && !line.startsWith("    ")) {
				command = pair[0];
				usages.put(command, "/" + command);
			} else if ("commands".equals(section) && pair[0].equals("usage")) {
				usages.put(command, value);
			}
		}
		in.close();
		JavaPlugin plugin = (JavaPlugin) Class.forName(yml.get("main")).newInstance();
		plugin.initialize(server, new PluginDescriptionFile(yml.get("name"), yml.get("version")), loader);
		server.getPluginManager().addPlugin(plugin);
		for (String name : usages.keySet()) {
			commandPlugins.put(name, plugin);
		}
		for (Plugin each : server.getPluginManager().getPlugins()) {
			each.onEnable();
		}
	}

	/** Takes one line as the player types it. */
	public void type(String line) throws Exception {
		String[] words = line.trim().split(" +");
		if (words[0].startsWith("/") && commandPlugins.containsKey(words[0].substring(1))) {
			String name = words[0].substring(1);
			try {
				if (!commandPlugins.get(name).onCommand(player, new Command(), name, Arrays.copyOfRange(words, 1, words.length))) {
					player.sendMessage(usages.get(name));
				}
			} catch (Exception e) {
				e.printStackTrace();
				player.sendMessage("An internal error occurred while attempting to perform this command");
			}
		} else if (words[0].equals("move") && words.length == 4) {
			player.setLocation(new Location(world, Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3])));
			server.getPluginManager().callEvent(new PlayerMoveEvent());
		} else if (words[0].equals("blocks")) {
			System.out.print(world.blocks());
		} else if (!words[0].isEmpty()) {
			System.out.println("Unknown command. Type /<command> <args...>, move X Y Z or blocks.");
		}
	}

	public static void main(String[] args) throws Exception {
		ServerMain main = new ServerMain();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			main.type(line);
		}
		for (Plugin plugin : main.server.getPluginManager().getPlugins()) {
			main.loader.disablePlugin(plugin);
		}
		System.exit(0);
	}
}
