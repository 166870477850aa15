/*
 * Hands out increasing long IDs for each integer type by reserving blocks from the ID table. Each
 * manager adds itself to the shared managers map when it is built, so nextID and setBlockSize find
 * it by type, and ROSTER is registered with a block size of 50 when the class loads. nextUniqueID
 * serves values from currentID up to maxID, then calls getNextBlock. That method reads the stored
 * id, creates the row at 1 if none is found, and moves it forward by blockSize with an update
 * guarded by the old value.
 */
package com.landerex.util;

import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IdManager {
	public static int ROSTER = 0;
	private static final String CREATE_ID = "INSERT INTO ID (id, idType) VALUES (1, ?)";
	private static final String LOAD_ID = "SELECT id FROM ID WHERE idType=?";
	private static final String UPDATE_ID = "UPDATE ID SET id=? WHERE idType=? AND id=?";
	private static Map<Integer, IdManager> managers = new ConcurrentHashMap<Integer, IdManager>();
	private int type;
	private long currentID;
	private long maxID;
	private int blockSize;
	static {
		new IdManager(ROSTER, 50);
	}
	
	public static long nextID(int type) {
		
		if (managers.containsKey(type)) {
			return managers.get(type).nextUniqueID();
		} else {
			// Unknown types get a block size of 1, and the constructor registers the new manager.
			IdManager manager = new IdManager(type, 1);
			return manager.nextUniqueID();
		}
	}

	public static void setBlockSize(int type, int blockSize) {
		if (managers.containsKey(type)) {
			// The new size takes effect on the next block fetch.
			managers.get(type).blockSize = blockSize;
		} else {
			new IdManager(type, blockSize);
		}
	}

	public IdManager(int seqType, int size) {
		
		managers.put(seqType, this);

		this.type = seqType;
		this.blockSize = size;
		this.currentID = 0L;
		this.maxID = 0L;
	}

	public synchronized long nextUniqueID() {
		if (this.currentID >= this.maxID) {
			getNextBlock(5);
			if (this.currentID >= this.maxID) {
				throw new IllegalStateException("IdManager could not obtain an ID block for type " + type);
			}
		}
		return this.currentID++;
	}

	private void getNextBlock(int count) {
		if (count == 0) {
			System.out
					.println("IdManager Failed at last attempt to obtain an ID, aborting...");
			return;
		}
		/*
		 * 更新id start
		 */
		boolean success = false;
		try {
			
			long one = CF.s2l(DB.dbOne(LOAD_ID, type));
			long currentID = 1;
			if(one > 0)
				currentID = one;
			else
				createNewID(type);
			
			
			long newID = currentID + this.blockSize;
			// The update matches only while the stored id still equals the value read, so one
			// changed row means this manager owns currentID through newID-1; a stored 101 with
			// blockSize 50 yields IDs 101 to 150.
			success = DB.update(UPDATE_ID, new Object[] { newID, type, currentID }) == 1;

			if (success) {
				this.currentID = currentID;
				this.maxID = newID;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Retries up to five times with a 75 ms pause; after the last try the block stays empty
		// and nextUniqueID throws.
		if (!success) {
			System.out
					.println("Id Manager WARNING: failed to obtain next ID block due to thread contention. Trying again...");
			try {
				Thread.sleep(75L);
			} catch (InterruptedException e) {
			}
			getNextBlock(count - 1);
		}
	}

	private void createNewID(int type) throws SQLException {
		System.out.println("IdManager Autocreating row for type '" + type
				+ "'");
		DB.update(CREATE_ID, type);
	}
}
