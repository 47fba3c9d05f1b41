package renvara.autobuild;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class Undo {


	public void writeUndo(Building building) {
		File fList = new File("plugins/ab/data/" + building.player.getName() + "/undo/playerUndoFile.doNotEdit");
	    File tFile = new File("plugins/ab/data/" + building.player.getName() + "/undo/" + building.uuid + ".doNotEdit");
	    tFile.getParentFile().mkdirs();
	    Settings fListSet = new Settings();
	    LinkedList fListList = new LinkedList();
	    if (!fList.exists())
	    {
	    	try {
				fList.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    	fListList.add("---Do not edit---");
	    } else {
	    	fListList = fListSet.listFromString(Settings.getContents(fList));
	    }
		if(tFile.exists())
		{
			 tFile.delete();
		}
		try {
			tFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Settings tFileSet = new Settings();
		LinkedList tFileList = tFileSet.listFromString(Settings.getContents(tFile));

		if (fListList != null && tFileList != null)
		{
			if (fListList.size() > building.undostep)
			{
				LinkedList tempList = new LinkedList();
				File nFtD = new File("plugins/ab/data/" + building.player.getName() + "/undo/" + fListList.getLast() + ".doNotEdit");
				if (nFtD.exists())
				{
					nFtD.delete();
				}
				for (int zz = 1; zz < building.undostep; zz++)
				{
					tempList.add(fListList.get(zz));
				}
				int tSizeI = tempList.size();
				fListList.clear();
				fListList.add("---Do not edit---");
				fListList.add(building.uuid);
				for (int xyz = 0; xyz < tSizeI; xyz++)
				{
					fListList.add(tempList.get(xyz));
				}
				try {
					Settings.setContents(fList, fListSet.stringFromList(fListList));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else
			{
				fListList.add(1, building.uuid);
				try {
					Settings.setContents(fList, fListSet.stringFromList(fListList));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (tFileList.isEmpty() == false)
			{
				tFileList.clear();
			}
			tFileList.add("---Do not edit---");
			tFileList.add("Depth="	+ building.depth);
			tFileList.add("Width="	+ building.width);
			tFileList.add("Height="	+ building.height);
			tFileList.add("X="		+ building.blockX);
			tFileList.add("Y="		+ building.blockY);
			tFileList.add("Z="		+ building.blockZ);
			tFileList.add("world="	+ building.world.getName());
			tFileList.add("Plan="	+ building.plan);
			String mode = "normal";
			if (building.fMode == true)
			{
				mode = "full";
			}
			tFileList.add("Mode=" + mode);
			ArrayList bListList = new ArrayList(building.Blist);
			for (int k = 0; k < bListList.size(); k++)
			{
				if (bListList.get(k) != "")
				{
					tFileList.add(k + "=" + bListList.get(k));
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

	public Building loadUndo(int i, Player player, LinkedList iList, int id, int bps, int undostep) {
		File uIf = new File("plugins/ab/data/" + player.getName() + "/undo/" + iList.get(i) + ".doNotEdit");

		if (!uIf.exists())
		{
			badMsg("Cant find undo file!", player);
			return null;
		}

		Settings iSet = new Settings();
		LinkedList iLl = iSet.listFromString(Settings.getContents(uIf));

		// Layout: header, Depth, Width, Height, X, Y, Z, world, Plan, Mode, then "matID=positions" lines
		if (iLl == null || iLl.size() < 10)
		{
			badMsg("Error: Failed reading undo file '" + (iList.get(i) + ".doNotEdit") + "'", player);
			return null;
		}

		int width = new Integer(((String)(iLl.get(2))).split("=")[1]);
		int height = new Integer(((String)(iLl.get(3))).split("=")[1]);
		int depth = new Integer(((String)(iLl.get(1))).split("=")[1]);
		double x = new Double(((String)(iLl.get(4))).split("=")[1]);
		double y = new Double(((String)(iLl.get(5))).split("=")[1]);
		double z = new Double(((String)(iLl.get(6))).split("=")[1]);
		World iWorld = Bukkit.getServer().getWorld(((String)(iLl.get(7))).split("=")[1]);
		String iPlan = ((String)(iLl.get(8))).split("=")[1];
		String mode = ((String)(iLl.get(9))).split("=")[1];

		System.out.println("Mode: " + mode);

		boolean fMode = false;
		if (mode.equals("full"))
		{
			fMode = true;
		}
		Location iLoc = new Location(iWorld, x, y, z);
		return undoBuilding(width, height, depth, player, iLoc, iWorld, iPlan, iLl.subList(10, iLl.size()), fMode, id, bps, undostep);
	}

	private Building undoBuilding(int width, int height, int depth, Player player,
			Location location, World world, String name,
			List list2, boolean fMode, int id, int bps, int undostep) {

		ArrayList neList = new ArrayList();

		ArrayList snList = new ArrayList();

		neList.add(width);
		neList.add(height);
		neList.add(depth);
		neList.add(0);

		for (int x = 0; x < (width * height * depth); x++)
		{
			snList.add(-1);
		}

		int matID = 0;
		int lSize = list2.size();
		String roh = "";
		Material mat = Material.AIR;
		for (int in = 0; in < lSize; in++)
		{
			matID = new Integer(((String)(list2.get(in))).split("=")[0]);
			roh = ((String)(list2.get(in))).split("=")[1];
			String[] strList = roh.split(" ");
			for (int i = 0; i < strList.length; i++)
			{
				snList.set(new Integer(strList[i]), matID);
			}
		}
		neList.add(snList);

		LinkedList replaced = setUpAList(new LinkedList());
		return new Building(neList, location, world, player, mat, "undo", "", true, fMode, id, bps, 0, replaced, undostep);
	}

	public void goodMsg(String string, Player player)
	{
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

	private LinkedList setUpAList(LinkedList replaced) {
		for (int i = 0; i <= 2266; i++)
		{
			replaced.add("");
		}
		return replaced;
	}

}
