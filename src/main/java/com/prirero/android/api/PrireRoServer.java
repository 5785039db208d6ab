/*
 * Maps database names to folders below one root folder and keeps one PrireRoDatabase per name, so
 * repeated opens return the same instance. Both methods synchronize on the server.
 */
package com.prirero.android.api;

import com.prirero.android.api.exceptions.DatabaseAccessException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The device's databases, one folder each below the server's folder.
 */
public class PrireRoServer {
	private final File folder;
	private final Map<String, PrireRoDatabase> openDatabases = new HashMap<String, PrireRoDatabase>();

	public PrireRoServer(File folder) {
		this.folder = folder;
	}

	public synchronized PrireRoDatabase openDatabase(String name, boolean create) throws DatabaseAccessException {
		PrireRoDatabase database = openDatabases.get(name);
		if (database == null) {
			File databaseFolder = new File(folder, name);
			// Fails unless the folder already exists, or create is true and mkdirs succeeds. For
			// example, openDatabase("x", false) throws when folder x is missing.
			if (!databaseFolder.isDirectory() && !(create && databaseFolder.mkdirs())) {
				throw new DatabaseAccessException("Unable to open database " + name);
			}
			database = new PrireRoDatabase(databaseFolder);
			openDatabases.put(name, database);
		}
		return database;
	}

	public synchronized void closeDatabase(PrireRoDatabase database) {
		openDatabases.values().remove(database);
	}
}
