/*
 * Saves and loads a level number and GameScreen.savedFlag as one record per slot in a record
 * store. Each public call opens the store, does its work and closes it again, sharing the static
 * store field. A failed load returns false and keeps any values already read.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class SaveData {
	private static RecordStore store;
	static int level;
	
	public static boolean openStore(boolean create) {
		try {
            store = RecordStore.openRecordStore("ssss", create);
            return true;
        } catch (Exception e) {
            return false;
        }
	}
	
	public static void saveSlot(int id) {
		openStore(true);
        try {
            // Record ids start at 1. While fewer than id records exist, one-byte placeholders are
            // appended so setRecord has a record to replace.
            while (store.getNumRecords() < id) {
                byte b[] = new byte[1];
                b[0] = 0;
                store.addRecord(b, 0, b.length);
            }
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(bs);
            // The layout is a 4-byte int followed by a 1-byte boolean, 5 bytes in all, so loadSlot
            // must read them in this same order.
            ds.writeInt(level);
            ds.writeBoolean(GameScreen.savedFlag);
            byte[] data = bs.toByteArray();
            bs.close();
            ds.close();
            store.setRecord(id, data, 0, data.length);
            
            closeStore();
        } catch (Exception e) {
            closeStore();
            e.printStackTrace();
        }
	}
	
	public static boolean loadSlot(int id) {
		// Opens without creating, so a missing store gives false before any read.
		if(!openStore(false))
            return false;
        try {
            // An id never written makes getRecord throw, and a one-byte placeholder from saveSlot
            // fails at readInt, which needs four bytes; both end in the catch and return false.
            ByteArrayInputStream bs = new ByteArrayInputStream(store.getRecord(id));
            DataInputStream ds = new DataInputStream(bs);
            level = ds.readInt();
            GameScreen.savedFlag = ds.readBoolean();
            bs.close();
            ds.close();
            closeStore();
            return true;
        } catch (Exception e) {
            closeStore();
            e.printStackTrace();
            return false;
        }
	}
	
	private static void closeStore() {
		if (store == null)
            return;
        try {
            store.closeRecordStore();
            store = null;
        } catch (Exception e) {
            
            e.printStackTrace();
        }
	}
}
