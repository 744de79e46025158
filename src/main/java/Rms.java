/*
 * Keeps leaderboard scores in the record store "paiHangbang", one int per record. Its helpers each
 * open the store (creating it if absent), act, and close it again, reusing the shared myStore
 * field. save_paiHangBang writes a score to a given record ID. get_paiHangBang reads records 1 up
 * to the record count into Scene.paiHang, so it relies on IDs running contiguously from 1.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class Rms {
	public static String rms_paiHangbang="paiHangbang"; // 排行榜	
	public static RecordStore myStore;
		 	
	// 保存排行榜记录
	public static void save_paiHangBang(int defen, int recIdx) { // 分数/记录号
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(defen);
			byte[] data = baos.toByteArray();
			writeToStore(rms_paiHangbang, data, recIdx);
			dos.close();
			baos.close();
		} catch (Exception e) {			
		}
	}

	// 读取排行榜记录
	public static void get_paiHangBang() {
		try {
			Scene.paiHang = new int[recordCount(rms_paiHangbang)];
			for (int i = 0; i < Scene.paiHang.length; i++) {
				// Record IDs are 1-based, so slot i reads record i+1; a missing record yields
				// null, the stream constructor throws, and the catch leaves later slots at 0.
				byte data[] = readFromStore(rms_paiHangbang, i + 1);
				ByteArrayInputStream dais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(dais);
				Scene.paiHang[i] = dis.readInt();
				dis.close();
				dais.close();
			}
		} catch (Exception e) {			
		}
	}
	
	/************************** 以下是通用的读记录/存记录/找记录等方法 ***************************
	 * recordName->记录名称 
	 * src->保存到rms的数据 
	 * recordId->记录号*/ 	 
	// 将数据保存到rms中
	protected static void writeToStore(String recordName, byte[] src,
			int recordId) {
		try {
			myStore = RecordStore
					.openRecordStore(recordName, true);
			// ID 0 or an ID past the current count appends, and the store then assigns the next
			// ID, so with 3 records a save to ID 5 lands in record 4.
			if (recordId == 0) {
				myStore.addRecord(src, 0, src.length); // 记录号为0时新增一个
			} else if (myStore.getNumRecords() < recordId) {
				myStore.addRecord(src, 0, src.length); // 如果该记录不存在,则新增一个
			} else {
				myStore.setRecord(recordId, src, 0, src.length);
			}
			myStore.closeRecordStore();
		} catch (Exception e) {			
			e.printStackTrace();
		}
	}

	// 从rms中读取记录
	protected static byte[] readFromStore(String recordName, int recordId) {
		byte[] data = null;
		try {
			myStore = RecordStore
					.openRecordStore(recordName, true);
			// An ID above the count returns null instead of calling getRecord.
			if (myStore.getNumRecords() >= recordId) { // 如果存在该记录
				data = myStore.getRecord(recordId);
			}
			myStore.closeRecordStore();
		} catch (Exception e) {			
			e.printStackTrace();
		}
		return data;
	}
	
	// 判断记录是否存在
	protected static boolean recordExist(String str) {
		boolean flag = false;
		try {
			myStore = RecordStore
					.openRecordStore(str, true);
			if (myStore.getNumRecords() > 0)
				flag = true;
			myStore.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	// 找当前记录数
	protected static int recordCount(String str) {
		int count = 0;
		try {
			myStore = RecordStore
					.openRecordStore(str, true);
			count = myStore.getNumRecords();
			myStore.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
}
