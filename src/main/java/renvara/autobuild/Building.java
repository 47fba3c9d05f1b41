/*
 * Places a voxel model into a world in steps of at most bps blocks, starting at a corner location,
 * so that a caller can call update repeatedly until it returns false. The constructor takes the
 * list made by ReadBinvox or by the undo loader: width, height and depth at indexes 0 to 2 and the
 * voxel values at index 4. num is the shared cursor into the voxels. Each placed block's old type
 * id and voxel index are appended to Blist, which Undo.writeUndo saves once the whole model is
 * placed.
 */
package renvara.autobuild;

import java.util.ArrayList;
import java.util.LinkedList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class Building {

	private ArrayList<Integer> voxels;
	/**
	 * Indexed by block type id: each entry is a string of space-separated voxel indexes that held
	 * that type before being overwritten.
	 */
	LinkedList Blist;

	private Location location;
	World world;
	Player player;
	private Material sMat;
	String uuid;
	String plan;
	private boolean undo;
	boolean fMode;
	private int id;
	private int bps;
	private int num;
	int width;
	int height;
	int depth;
	private int titS;
	int undostep;
	int blockZ, blockY, blockX;
	LinkedList nMode;

	boolean done = false;

	public Building(ArrayList voxels, Location location, World world,
			Player player, Material sMat, String uuid, String plan,
			boolean undo, boolean fMode, int id, int bps, int num,
			LinkedList Blist, int undostep) {
		this.location = location;
		this.world = world;
		this.player = player;
		this.sMat = sMat;
		this.uuid = uuid;
		this.plan = plan;
		this.undo = undo;
		this.fMode = fMode;
		this.num = num;
		this.id = id;
		this.bps = bps;
		// Index 3 of the list is skipped.
		this.width = (Integer) voxels.get(0);
		this.height = (Integer) voxels.get(1);
		this.depth = (Integer) voxels.get(2);
		this.voxels = (ArrayList) voxels.get(4);
		this.Blist = Blist;
		this.titS = this.width + this.height + this.depth;
		this.blockX = (int) this.location.getX();
		this.blockY = (int) this.location.getY();
		this.blockZ = (int) this.location.getZ();
		this.undostep = undostep;
	}

	/**
	 * Returns true while voxels remain to be placed, false once done or when fMode meets a value
	 * other than 1 or -1.
	 */
	public boolean update() {
		if (fMode == true) {
			if (buildFmode() == true) {
				return true;
			} else {
				return false;
			}
		} else {
			if (buildNormal() == true) {
				return true;
			} else {
				return false;
			}
		}
	}

	private boolean buildFmode() {
		if (voxels.size() > num) {
			if (sMat == null) {
				sMat = Material.getMaterial(id);
			}
			int size = bps;
			// Clamps the last step: with 10 voxels, num 8 and bps 5, size becomes 2.
			if (voxels.size() > (num + bps)) {
				size = bps;
			} else {
				size = voxels.size() - num;
			}
			for (int i = num; i < (num + size); i++) {
				Material mat;
				// A normal build turns 1 into the chosen material and -1 into air, while an undo
				// build reads each value as a material id to restore.
				if (undo == false) {
					if (voxels.get(i) == 1) {
						mat = sMat;
					} else if (voxels.get(i) == -1) {

						mat = Material.AIR;
					} else {
						player.sendMessage("Broken binvox file");
						return false;
					}
				} else {
					if (voxels.get(i) == -1) {
						mat = Material.AIR;
					} else {
						mat = Material.getMaterial(voxels.get(i));
					}
				}

				Block NBlock = getPos(i);
				// Only non-air blocks are recorded, and only outside undo.
				if ((NBlock.getType() != Material.AIR) && (undo == false))
					Blist.set(
							NBlock.getTypeId(),
							Blist.get(NBlock.getTypeId()) + "" + i
									+ " ");
				NBlock.setType(mat);
			}
			num += size;
			return true;
		} else {
			if (undo == false) {
				new Undo().writeUndo(this);
			}
			System.out.println("Done!");
			return false;
		}
	}

	/**
	 * Splits the flat index as x*depth*height + z*height + y. With depth 2 and height 3, index 10
	 * gives x 1, z 1, y 1, offset by the location.
	 */
	private Block getPos(int i) {
		int x = 0;
		int y = 0;
		int z = 0;
		if (i >= (depth * height)) {
			while (i >= (depth * height)) {
				i -= (depth * height);
				x += 1;
			}
		}
		if (i >= height) {
			while (i >= height) {
				i -= height;
				z += 1;
			}
		}

		y = i;
		x += location.getX();
		y += location.getY();
		z += location.getZ();
		return world.getBlockAt(x, y, z);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private boolean buildNormal() {
		int tNum = num;
		if (voxels.size() > num) {
			if (sMat == null) {
				sMat = Material.getMaterial(id);
			}
			int size = bps;
			if (voxels.size() > (num + bps)) {
				size = bps;
			} else {
				size = voxels.size() - num;
			}
			// Skips empty voxels; only filled ones count towards the per-step limit
			for (int p = num, j = num; p < (num + size) && j < voxels.size();) {
				tNum = j;
				while (voxels.get(j) == -1) {
					j++;
					// Reaching the end while skipping ends the build at once, even when blocks
					// were already placed in this step.
					if (j >= voxels.size()) {
						if (undo == false) {
							new Undo().writeUndo(this);
						}
						System.out.println("Done!");
						return false;
					}
				}
				Material mat;
				if (undo == false) {
					mat = sMat;
				} else {
					mat = Material.getMaterial(voxels.get(j));
				}
				Block NBlock = getPos(j);
				// Unlike fMode, every placed block is recorded, air and undo included.
				Blist.set(NBlock.getTypeId(),
						Blist.get(NBlock.getTypeId()) + "" + j + " ");
				NBlock.setType(mat);
				p++;
				tNum = j + 1;
				j = tNum;
			}
			// The next call resumes just after the last placed voxel.
			num = tNum;
			return true;
		} else {
			if (undo == false) {
				new Undo().writeUndo(this);
			}
			System.out.println("Done!");
			return false;
		}

	}

	/**
	 * Each message carries the dark green prefix, then gold text for success, dark red for errors
	 * or gray for information.
	 */
	public void goodMsg(String string, Player player) {
		String out = ChatColor.DARK_GREEN + "<AutoBuild> " + ChatColor.GOLD
				+ string;
		ChatFixUtil.sendMessage(player, out);
	}

	public void badMsg(String string, Player player) {
		String out = ChatColor.DARK_GREEN + "<AutoBuild> "
				+ ChatColor.DARK_RED + string;
		ChatFixUtil.sendMessage(player, out);
	}

	public void infoMsg(String string, Player player) {
		String out = ChatColor.DARK_GREEN + "<AutoBuild> " + ChatColor.GRAY
				+ string;
		ChatFixUtil.sendMessage(player, out);
	}

}
