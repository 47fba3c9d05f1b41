package renvara.autobuild;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * Reads and writes the plug-in's text files (settings, undo index and undo records) as lists of lines.
 */
public class Settings {

	/** Returns the file's text, or null when it can't be read. */
	public static String getContents(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	public static void setContents(File file, String text) throws FileNotFoundException, IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/** One entry a line; empty text gives an empty list and null gives null. */
	public LinkedList listFromString(String text) {
		if (text == null) {
			return null;
		}
		LinkedList list = new LinkedList();
		if (!text.isEmpty()) {
			list.addAll(Arrays.asList(text.split("\r?\n")));
		}
		return list;
	}

	public String stringFromList(LinkedList list) {
		StringBuilder text = new StringBuilder();
		for (Object line : list) {
			text.append(line).append("\n");
		}
		return text.toString();
	}
}
