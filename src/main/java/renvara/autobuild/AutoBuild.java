package renvara.autobuild;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.Timer;

import net.milkbowl.vault.Vault;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class AutoBuild extends JavaPlugin implements Listener {
	private static final Logger log = Logger.getLogger("Minecraft");
	private static Vault vault = null;

	private LinkedList list = new LinkedList();
	private LinkedList Plist = new LinkedList();
	private LinkedList Blist = new LinkedList();
	private ArrayList UUID = new ArrayList();
	private LinkedList Ulist = new LinkedList();
	private LinkedList Buildings = new LinkedList();
	private final HashMap<Player, Boolean> debugees = new HashMap<>();

	static String maindir = "plugins/ab/";
	static String plandir = "plugins/ab/plans/";
	static String datadir = "plugins/ab/data/";

	static File settingsFile = new File(maindir + "settings.txt");
	static File data = new File(plandir + "data.txt");

	private String version = "v2.1.3.14";

	private int id = 42; // Default material id
	private int bps = 100; // Blocks a step
	private int sDelay = 10;
	private boolean bom = false; // Build on move
	private int undostep = 5;
	private boolean isBuilding = false;
	private Timer timer = null;
	public static boolean convertUnderscores = false;

	public void onDisable() {
		if (timer != null) {
			timer.stop();
		}
		System.out.println("AutoBuild was disabled!");
	}

	@Override
	public void onEnable() {
		Plugin vaultPlugin = getServer().getPluginManager().getPlugin("Vault");
		if (vaultPlugin instanceof Vault) {
			vault = (Vault) vaultPlugin;
			log.info(String.format("[%s] Hooked %s %s", this.getDescription().getName(), vault.getDescription().getName(), vault.getDescription().getVersion()));
		} else {
			System.out.println("Downloading Vault...");
			try {
				URL url = new URL("https://dev.bukkit.org/media/files/587/723/Vault.jar");
				InputStream in = url.openConnection().getInputStream();
				FileOutputStream out = new FileOutputStream("plugins/Vault.jar");
				byte[] buffer = new byte[1024];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				in.close();
				out.close();

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			System.out.println("Please restart server to enable this plugin!");
			getPluginLoader().disablePlugin(this);
			return;
		}

		getServer().getPluginManager().registerEvents(this, this);

		new File(maindir).mkdir();
		new File(plandir).mkdir();
		new File(datadir).mkdir();
		setUpSettings();
		// Periodically advances the first queued building
		ActionListener taskPerformer = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (!bom && !isBuilding) {
					runBuilding();
				}
			}
		};
		timer = new Timer(sDelay, taskPerformer);
		timer.start();

		PluginDescriptionFile pdfFile = this.getDescription();
		System.out.println(pdfFile.getName() + " version " + pdfFile.getVersion() + " is enabled!");
	}

	public boolean isDebugging(Player player) {
		if (debugees.containsKey(player)) {
			return debugees.get(player);
		} else {
			return false;
		}
	}

	public void setDebugging(Player player, boolean value) {
		debugees.put(player, value);
	}

	@Override
	public synchronized boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (!(sender instanceof Player)) {
			sender.sendMessage("Only players can use AutoBuild!");
			return true;
		}
		Player player = (Player) sender;
		Location location = player.getLocation(); // Get Players Pos
		World world = player.getWorld(); // Gets Players World

		if (label.equals("ab") == true && args.length >= 2 && args.length <= 4 && args[0].equals("new")) {
			File file = new File(plandir + args[1] + ".binvox");
			boolean result = file.exists();
			if (result == false) {
				badMsg("File not found :/", player);
			} else {
				try {
					ArrayList voxels = ReadBinvox.read_binvox(file);

					boolean fMode = false;
					if (voxels != null) {
						System.out.println("Voxel size: " + ((ArrayList) voxels.get(4)).size());
						Material mat = Material.getMaterial(id);
						if (args.length >= 3) {
							if (args[2].equals("full")) {
								fMode = true;
							} else {
								try {
									mat = Material.getMaterial(new Integer(args[2]));
								} catch (NumberFormatException e) {
									return false;
								}
								if (args.length == 4) {
									if (args[3].equals("full")) {
										fMode = true;
									}
								}
							}
						}

						String uuid = Long.toString(System.currentTimeMillis());
						LinkedList replaced = setUpAList(new LinkedList());
						Building nBuild = new Building(voxels, location, world, player, mat, uuid, args[1], false, fMode, id, bps, 0, replaced, undostep);
						Buildings.add(nBuild);
					} else {
						badMsg("Broken binvox file", player);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return true;
		} else if (label.equals("ab") && args.length == 1 && args[0].equals("stop")) {
			Boolean canceld = false;
			while (!Buildings.isEmpty()) {
				Building building = (Building) Buildings.removeFirst();
				Player playerX = building.player;
				canceld = true;

				new Undo().writeUndo(building);

				badMsg("Your AutoBuild porject was canceld by " + player.getName(), playerX);
				goodMsg("The building project from " + playerX.getName() + " was canceld!", player);
				break;
			}
			if (canceld) {

				return true;
			} else {
				badMsg("There are actully no projects running!", player);
				return true;
			}
		} else if (label.equals("ab") && args.length >= 1 && args.length <= 3 && args[0].equals("undo") == true) {

			File index = new File(datadir + player.getName() + "/undo/playerUndoFile.doNotEdit");

			if (!index.exists()) {
				badMsg("It seems, someone had stolen the playerUndoFile :(", player);
				return true;
			} else {
				if (args.length < 2 || args.length > 3) {
					File nf = new File(datadir + player.getName() + "/undo/playerUndoFile.doNotEdit");
					if (!nf.exists()) {
						badMsg("There is nothing to undo!", player);
						return true;
					} else {
						Settings set = new Settings();
						LinkedList list = set.listFromString(Settings.getContents(nf));
						if (list == null || list.isEmpty()) {
							badMsg("There is nothing to undo!", player);
							return true;
						} else {
							goodMsg("Usage: /ab undo [step]", player);
							for (int i = 1; i < list.size(); i++) {
								File usf = new File(datadir + player.getName() + "/undo/" + list.get(i) + ".doNotEdit");
								if (!usf.exists()) {
									badMsg("File (" + list.get(i) + ".doNotEdit) not found!", player);
									return true;
								} else {
									set = new Settings();
									LinkedList uList = set.listFromString(Settings.getContents(usf));
									if (uList == null || uList.isEmpty()) {
										badMsg("There is nothing to undo!", player);
										return true;
									}
									String plan = ((String) uList.get(8)).split("=")[1];
									int x = (int) new Double(((String) uList.get(4)).split("=")[1]).doubleValue();
									int y = (int) new Double(((String) uList.get(5)).split("=")[1]).doubleValue();
									int z = (int) new Double(((String) uList.get(6)).split("=")[1]).doubleValue();
									goodMsg("(" + i + ") " + plan + " at X:" + x + " Y:" + y + " Z:" + z, player);
								}
							}
							return true;
						}
					}
				} else {
					int num;
					try {
						num = new Integer(args[1]);
					} catch (NumberFormatException e) {
						return false;
					}
					if (num > undostep || num <= 0) {
						badMsg("It's imposible to undo more than aviable ;)", player);
						return true;
					} else {
						Settings set = new Settings();
						LinkedList iList = set.listFromString(Settings.getContents(index));
						if (iList == null || iList.size() <= 0) {
							badMsg("Faild to read list!", player);
							return true;
						} else if (iList.size() <= num) {
							badMsg("Sry, the list i created is broken :(", player);
							return true;
						} else {
							if (args.length == 3 && args[2].contains("all")) {
								for (int i = 1; i <= num; i++) {
									Undo u = new Undo();
									Building b = u.loadUndo(i, player, iList, id, bps, undostep);
									if (b == null) {
										badMsg("There was an error, reading the undo file :/", player);
										return true;
									}
									Buildings.add(b);
								}
								return true;
							} else {
								Undo u = new Undo();
								Building b = u.loadUndo(num, player, iList, id, bps, undostep);
								if (b == null) {
									badMsg("There was an error, reading the undo file :/", player);
									return true;
								}

								Buildings.add(b);
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	private LinkedList generatePll2(LinkedList pll2) {
		return null;
	}

	private LinkedList setUpAList(LinkedList replaced) {
		for (int i = 0; i <= 2266; i++) {
			replaced.add("");
		}
		return replaced;
	}

	private void setUpSettings() {
		Settings set2 = new Settings();
		if (!settingsFile.exists() || set2.listFromString(Settings.getContents(settingsFile)).isEmpty()) {
			try {
				settingsFile.createNewFile();
				Settings set = new Settings();
				LinkedList list = new LinkedList();
				list.add("# AutoBuild " + version + " settings file #");
				list.add("---Use the materials option, to change the def. material---");
				list.add("Materials=" + id);
				list.add("---Performance settings---");
				list.add("Blocksteps=" + bps);
				list.add("Delay(ms)=" + sDelay);
				list.add("UndoSteps=" + undostep);
				list.add("---Outdatet settings (still working, but useless)---");
				list.add("BuildOnMovement=" + bom);
				Settings.setContents(settingsFile, set.stringFromList(list));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Settings set = new Settings();
			LinkedList list = set.listFromString(Settings.getContents(settingsFile));
			id = Integer.parseInt(((String) list.get(2)).split("=")[1]);
			bps = Integer.parseInt(((String) list.get(4)).split("=")[1]);
			undostep = Integer.parseInt(((String) list.get(6)).split("=")[1]);
			sDelay = Integer.parseInt(((String) list.get(5)).split("=")[1]);
			bom = Boolean.parseBoolean(((String) list.get(8)).split("=")[1]);
		}
	}

	@EventHandler
	public void onPlayerLogin(PlayerLoginEvent event) {
	}

	@EventHandler
	public void onPlayerMove(PlayerMoveEvent event) {
		if (bom == true) {
			runBuilding();
		}
	}

	public void run(List voxels, Location location, World world, Player player, Material material, String uuid, String plan, boolean undo) {
		if (voxels != null) {
			new File(datadir + player.getName()).mkdir();
			new File(datadir + player.getName() + "/undo").mkdir();
			build(voxels, location, world, player, material, uuid, plan, undo);
		} else {
			System.out.println("Voxels are null!");
		}
	}

	private void build(List voxels2, Location location, World world, Player player, Material sMat, String uuid, String plan, boolean undo) {
		if (sMat == null) {
			sMat = Material.getMaterial(id);
		}
		int depth = (Integer) voxels2.get(2);
		int width = (Integer) voxels2.get(0);
		int height = (Integer) voxels2.get(1);
		int num = (Integer) voxels2.get(3);
		int size = bps;
		if (((ArrayList) voxels2.get(4)).size() > num + bps) {
			size = bps;
		} else {
			size = ((ArrayList) voxels2.get(4)).size() - num;
		}
		for (int i = num; i < (num + size); i++) {
			Material mat;
			if (!undo) {
				if (((Integer) ((ArrayList) voxels2.get(4)).get(i)).intValue() == 1) {
					mat = sMat;
				} else if (((Integer) ((ArrayList) voxels2.get(4)).get(i)).intValue() == 0) {
					mat = Material.AIR;
				} else {
					player.sendMessage("Broken binvox file");
					return;
				}
			} else {
				// Undo data holds material ids instead of voxel flags
				mat = Material.getMaterial((Integer) ((ArrayList) voxels2.get(4)).get(i));
			}
			Block NBlock = getPos(location, depth, width, height, i, world, player);
			if (NBlock.getType() != Material.AIR) {

				if (!undo) {
					// Remember the replaced block index under its former type id
					((ArrayList) Blist.get(0)).set(NBlock.getTypeId() - 1, ((ArrayList) Blist.get(0)).get(NBlock.getTypeId() - 1) + String.valueOf(i) + " ");
				}
			}

			NBlock.setType(mat);
		}
	}

	private Block getPos(Location location, int depth, int width, int height, int i, World world, Player player) {

		int x = 0;
		int y = 0;
		int z = 0;

		if (i >= depth * height) {
			while (i >= depth * height) {
				i = i - (depth * height);
				x++;
			}
		}

		if (i >= height) {
			while (i >= height) {
				i = i - height;
				z++;
			}
		}
		y = i;

		int xx = (int) (x + location.getX());
		int yy = (int) (y + location.getY());
		int zz = (int) (z + location.getZ());

		return world.getBlockAt(xx, yy, zz);
	}

	public LinkedList getList() {
		return list;
	}

	public void setList(LinkedList list) {
		this.list = list;
	}

	public synchronized void runBuilding() {
		isBuilding = true;
		if (!Buildings.isEmpty() && !((Building) Buildings.getFirst()).update()) {
			Buildings.removeFirst();
		}
		if (!Plist.isEmpty()) {
			ArrayList playerList = (ArrayList) Plist.get(0);

			if (!playerList.isEmpty()) {
				Player player = (Player) playerList.get(0);
				World world = (World) playerList.get(2);
				Location location = (Location) playerList.get(1);
				Material material = (Material) playerList.get(3);
				String uuid = (String) playerList.get(4);
				String plan = (String) playerList.get(5);
				boolean undo = false;
				if (uuid == "undo") {
					undo = true;
				}
				if (player != null && world != null && location != null && material != null && uuid != null && plan != null) {
					if (!list.isEmpty()) {
						ArrayList acList = (ArrayList) list.get(0);
						if (!acList.isEmpty()) {
							int num = (Integer) acList.get(3);
							if (((ArrayList) acList.get(4)).size() > num + bps) {
								run(acList, location, world, player, material, uuid, plan, undo);
								acList.set(3, (Integer) acList.get(3) + bps);
								list.set(0, acList);
							} else {
								run(acList, location, world, player, material, uuid, plan, undo);
								if (!undo) {
									int width = (Integer) acList.get(0);
									int height = (Integer) acList.get(1);
									int depth = (Integer) acList.get(2);

									writeUuidFile(uuid, player, depth, height, width, location.getX(), location.getY(), location.getZ(), world, plan);

									Blist.removeFirst();

									list.removeFirst();
									Plist.removeFirst();

									player.sendMessage("Building done!");

								} else {
									list.removeFirst();
									Plist.removeFirst();
									Blist.removeFirst();
									player.sendMessage("Undo done!");
								}
							}
						}
					}
				}
			}
		}
		isBuilding = false;
	}

	private void writeUuidFile(String uuid, Player player, int depth, int height, int width, double x, double y, double z, World world, String plan) {
		File fList = new File(datadir + player.getName() + "/undo/playerUndoFile" + ".doNotEdit");
		File tFile = new File(datadir + player.getName() + "/undo/" + uuid + ".doNotEdit");
		Settings fListSet = new Settings();
		LinkedList fListList = new LinkedList();
		if (!fList.exists()) {
			try {
				fList.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			fListList.add("---Do not edit---");
		} else {
			fListList = fListSet.listFromString(Settings.getContents(fList));
		}
		if (tFile.exists()) {
			tFile.delete();
		}

		try {
			tFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Settings tFileSet = new Settings();
		LinkedList tFileList = tFileSet.listFromString(Settings.getContents(tFile));
		if (fListList != null && tFileList != null) {
			if (fListList.size() > undostep) { // Es existieren mehr datein als zurück gesetzt werden soll
				LinkedList tempList = new LinkedList();
				File nFtD = new File(datadir + player.getName() + "/undo/" + fListList.getLast() + ".doNotEdit"); // Die demnächst überflüssige Datei
				if (nFtD.exists()) {
					nFtD.delete();
				}
				for (int zz = 1; zz < undostep; zz++) {
					tempList.add(fListList.get(zz));
				}
				int tSizeI = tempList.size();

				fListList.clear();

				fListList.add("---Do not edit---");
				fListList.add(uuid);
				for (int xyz = 0; xyz < tSizeI; xyz++) {
					fListList.add(tempList.get(xyz));
				}
				try {
					Settings.setContents(fList, fListSet.stringFromList(fListList));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				fListList.add(1, uuid);

				try {
					Settings.setContents(fList, fListSet.stringFromList(fListList));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (!tFileList.isEmpty()) {
				tFileList.clear();
			}

			tFileList.add("---Do not edit---");
			tFileList.add("Depth=" + depth);
			tFileList.add("Width=" + width);
			tFileList.add("Height=" + height);
			tFileList.add("X=" + x);
			tFileList.add("Y=" + y);
			tFileList.add("Z=" + z);
			tFileList.add("world=" + world.getName());
			tFileList.add("Plan=" + plan);

			ArrayList bListList = (ArrayList) Blist.getFirst();
			for (int k = 0; k < bListList.size(); k++) {
				if (bListList.get(k) != "") {
					tFileList.add((k + 1) + "=" + bListList.get(k));
				}
			}

			try {
				Settings.setContents(tFile, tFileSet.stringFromList(tFileList));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void goodMsg(String string, Player player) {
		String out = ChatColor.DARK_GREEN + "<AutoBuild> " + ChatColor.GOLD + string;

		ChatFixUtil.sendMessage(player, out);
	}

	public void badMsg(String string, Player player) {
		String out = ChatColor.DARK_GREEN + "<AutoBuild> " + ChatColor.DARK_RED + string;

		ChatFixUtil.sendMessage(player, out);
	}

	public void infoMsg(String string, Player player) {
		String out = ChatColor.DARK_GREEN + "<AutoBuild> " + ChatColor.GRAY + string;

		ChatFixUtil.sendMessage(player, out);
	}

	// Get console input

	public String getStringFromConsole() {
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		String zeile = null;
		try {
			zeile = console.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (zeile);
	}

	public static void downloadFile(String url_str, OutputStream os) throws IllegalStateException, MalformedURLException, ProtocolException, IOException {
		url_str = url_str.replace(" ", "%20");
		URL url = new URL(url_str);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.connect();
		int responseCode = conn.getResponseCode();
		if (responseCode == 200) {
			byte[] tmp_buffer = new byte[4096];

			InputStream is = conn.getInputStream();
			int n;
			while ((n = is.read(tmp_buffer)) > 0) {
				os.write(tmp_buffer, 0, n);
				os.flush();
			}
		} else {
			throw new IllegalStateException("HTTP response: " + responseCode);
		}
	}

}
