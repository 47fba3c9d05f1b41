// Stand-in for the Minecraft server's Bukkit API: a small flat in-memory world (DIRT below y 64, AIR above),
// safe to change from the plug-in's timer thread while the server thread reads it.
package org.bukkit;

import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import org.bukkit.block.Block;

public class World {
	private final String name;
	private final Map<int[], Material> changed = new ConcurrentSkipListMap<int[], Material>(
			Comparator.<int[]>comparingInt(p -> p[0]).thenComparingInt(p -> p[1]).thenComparingInt(p -> p[2]));

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Block getBlockAt(int x, int y, int z) {
		return new Block(this, x, y, z);
	}

	public Material getType(int x, int y, int z) {
		Material type = changed.get(new int[] { x, y, z });
		return type != null ? type : ground(y);
	}

	public void setType(int x, int y, int z, Material type) {
		changed.put(new int[] { x, y, z }, type);
	}

	/** Every block whose type differs from the flat ground, one "X Y Z TYPE" a line, sorted by x, y, z. */
	public String blocks() {
		StringBuilder out = new StringBuilder();
		for (Map.Entry<int[], Material> block : changed.entrySet()) {
			int[] p = block.getKey();
			if (block.getValue() != ground(p[1])) {
				out.append(p[0] + " " + p[1] + " " + p[2] + " " + block.getValue() + "\n");
			}
		}
		return out.toString();
	}

	private static Material ground(int y) {
		return y < 64 ? Material.DIRT : Material.AIR;
	}
}
