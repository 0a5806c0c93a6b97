package jalronia.tw.com.deeplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The DataBase rules the device-list, alarm and group jobs rest on, and the alarm queue's bound. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	final Context ctx = RuntimeEnvironment.getApplication();

	private static void add(DataBase db, String name, String ip, String qr) {
		db.insertObject(db.GetDevicesCount(), "DVR", name, ip, "67", "68", "aa", "11", "N", "Record", "4", "4", "",
				"N", "554", "", "80", qr, DataBase.DEF_MIRROR);
	}

	/** Row 0 is the multiple-device entry and stays; lookups give -1 when absent, and an empty QR code never matches. */
	@Test
	public void row0AndLookups() {
		DataBase db = new DataBase(ctx);
		assertEquals(1, db.GetDevicesCount());
		assertEquals(DataBase.MULTIPLE_NAME, db.getDeviceData(0).m_dev_name);
		add(db, "a", "host-a", "");
		add(db, "b", "host-b", "QR0123456789");
		db.deleteObject(0);
		assertEquals(DataBase.MULTIPLE_NAME, db.getDeviceData(0).m_dev_name);

		assertEquals(1, db.getDeviceIndexByName("a"));
		assertEquals(2, db.getDeviceIndexByAddress("host-b"));
		assertEquals(2, db.getDeviceIndexByQRcode("QR0123456789"));
		assertEquals(-1, db.getDeviceIndexByName("zz"));
		assertEquals(-1, db.getDeviceIndexByAddress("host-z"));
		assertEquals(-1, db.getDeviceIndexByQRcode(""));
		assertFalse("an alarm without QR code is not a known device", db.IsDeviceQRCodeExist(""));
		assertNull(db.getDeviceData(-1).m_dev_name);
	}

	/** Delete moves later rows up and takes the device's group slots and CMS children with it. */
	@Test
	public void deleteShiftsRowsAndClearsSlots() {
		DataBase db = new DataBase(ctx);
		add(db, "a", "host-a", "");
		add(db, "cms", "host-c", "");
		add(db, "c", "host-d", "");
		db.addMultipleDeviceGroupObject("0", "4", "0", "cms", "0", "0", "", "CMS Server", "N");
		db.addMultipleDeviceGroupObject("0", "4", "0", "child", "1", "1", "cms", "DVR/CMS Server", "N");
		db.addMultipleDeviceGroupObject("0", "4", "0", "c", "2", "2", "", "DVR", "N");
		db.addCMSChildObject("cms", "child", DataBase.DEF_MIRROR);

		db.deleteObject(2);
		assertEquals(3, db.GetDevicesCount());
		assertEquals("c", db.getDeviceData(2).m_dev_name);
		assertEquals("", db.getMultipleDeviceGroupDataByPos(0, 0).m_dev_name);
		assertEquals("", db.getMultipleDeviceGroupDataByPos(0, 1).m_dev_name);
		assertEquals("c", db.getMultipleDeviceGroupDataByPos(0, 2).m_dev_name);
		assertEquals(-1, db.getChildDatabaseIndexByChildName("child"));
	}

	/** A push beyond 32 waiting alarms is dropped: the messaging thread that queues it must not block. */
	@Test
	public void alarmQueueBound() throws Exception {
		AlarmNotifyReceiveQueue.m_alarmNotifyQueue.clear();
		Thread push = new Thread(() -> {
			for (int i = 0; i < 40; i++) NotificationService.putAlarmNotify(new AlarmNotifyInfo());
		});
		push.start();
		push.join(5000);
		assertFalse("putAlarmNotify returned", push.isAlive());
		assertEquals(32, AlarmNotifyReceiveQueue.m_alarmNotifyQueue.size());
	}
}
