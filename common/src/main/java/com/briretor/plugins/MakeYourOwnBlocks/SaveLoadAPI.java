package com.briretor.plugins.MakeYourOwnBlocks;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Writes an object to the file at path, and reads it back, with Java serialization.
 */
public class SaveLoadAPI {

	/**
	 * Overwrites any file at path; obj and everything it references must be Serializable.
	 */
	public static void save(Object obj, String path) throws Exception {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
			out.writeObject(obj);
		}
	}

	/**
	 * Returns Object, so the caller must cast it.
	 */
	public static Object load(String path) throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
			return in.readObject();
		}
	}
}
