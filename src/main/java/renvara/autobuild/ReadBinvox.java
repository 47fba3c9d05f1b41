/*
 * Parses a binvox file: a text header up to the data line, then byte pairs of value and count.
 * After checking the dimensions against the file size, it expands each run into a byte array and
 * converts that array into the list that Building reads by index.
 */
package renvara.autobuild;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Reads a run-length encoded binvox file into a list of
 * width, height, depth, 0 and the voxel values (1 = filled, -1 = empty).
 */
public class ReadBinvox {
    public static ArrayList read_binvox(File filespec) throws Exception {

    	ArrayList il = new ArrayList();

        // Read whole, so that no return or exception below leaves the file open.
        DataInputStream binvox_data = new DataInputStream(new ByteArrayInputStream(Files.readAllBytes(filespec.toPath())));

        String line = binvox_data.readLine();
        if (line == null || !line.startsWith("#binvox")) {
            System.out.println("Error: first line reads [" + line + "] instead of [#binvox]");
            return null;
        }
        // Skips "#binvox " and its space, so a non-numeric version throws NumberFormatException.
        String version_string = line.substring(8);
        int version = Integer.parseInt(version_string);
        System.out.println("reading binvox version " + version);

        int depth = 0, height = 0, width = 0;
        boolean done = false;
        while (!done) {
            line = binvox_data.readLine();
            if (line == null) {
                break;
            }
            if (line.startsWith("data"))
            {
                done = true;
            }
            else if (line.startsWith("dim"))
            {
                String[] dimensions = line.split(" ");
                // Values follow the line's order: depth, height, width.
                depth = Integer.parseInt(dimensions[1]);
                height = Integer.parseInt(dimensions[2]);
                width = Integer.parseInt(dimensions[3]);
            }
            else if (line.startsWith("translate") || line.startsWith("scale"))
            {
                // not implemented
            }
            else {
                System.out.println("  unrecognized keyword [" + line + "], skipping");
            }
        }
        if (!done) {
            System.out.println("  error reading header");
            return null;
        }
        // Zero means no dim line was read, since that is the starting value.
        if (depth == 0) {
            System.out.println("  missing dimensions in header");
            return null;
        }
        if (depth < 0 || height <= 0 || width <= 0) {
            System.out.println("  invalid dimensions in header");
            return null;
        }

        // each run of the data section takes two bytes and covers at most 255 voxels
        long total = (long) depth * height * width;
        // Rejects a header that claims more voxels than the file could encode: a 100-byte file
        // holds at most 50 runs, so at most 12750 voxels.
        if (total > Integer.MAX_VALUE || total > (filespec.length() / 2) * 255L) {
            System.out.println("  dimensions in header do not match the file size");
            return null;
        }

        int size = (int) total;
        byte[] voxels = new byte[size];

        byte value;
        int count;
        int index = 0;
        int end_index = 0;
        int nr_voxels = 0;

        while (end_index < size) {
        	value = binvox_data.readByte();
            count = binvox_data.readByte();
            // Reads count as unsigned, so byte -1 gives 255.
            count &= 0x000000FF;
            end_index = index + count;
            // A run past the declared size makes the whole read fail; a file that ends early makes
            // readByte throw EOFException.
            if (end_index > size)
            {
            	return null;
            }
            for (int i=index; i<end_index; i++)
            {
            	voxels[i] = value;
            }
            // Any positive value counts as filled for the printed total, though only exactly 1
            // becomes a filled voxel below.
            if (value > 0)
            {
            	nr_voxels += count;
            }
            index = end_index;
        }

        ArrayList voxlist = new ArrayList();
        voxlist.add(width);
        voxlist.add(height);
        voxlist.add(depth);
        voxlist.add(0);
        for(int i = 0; i < voxels.length; i++)
        {
        	if (voxels[i] == 1)
        	{
        		il.add(1);
        	}
        	else
        	{
        		il.add(-1);
        	}
        }

		voxlist.add(il);
        System.out.println("  read " + nr_voxels + " voxels");
        return voxlist;
    }
}
