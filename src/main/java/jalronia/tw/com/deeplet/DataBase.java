package jalronia.tw.com.deeplet;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The app's SQLite store, every value kept as a string: the device table, the multiple-device
 * group table (MDG, 75 view slots per group), the multiple-device table and the CMS child table.
 * <p>
 * Device rows and CMS child rows are addressed by position (0..count-1, in insertion order), not
 * by id. Device row 0 is the "Custom/Multiple" entry, created with the table; it keeps that name,
 * because copySingleDeviceData copies every field but the name. Device cursor columns: 0 _id,
 * 1 dev_type, 2 dev_name, 3 ip_addr, 4 ctrl_port, 5 data_port, 6 username, 7 password,
 * 8 auto_connect, 9 is_default_DVR, 10 video_stream, 11 number_of_cameras, 12 default_view
 * (a number, or "GPS" for the map), 13 server_name, 14 is_rtsp, 15 rtsp_port, 16 ipcam_model,
 * 17 onvif_port, 18 qr_code, 19 mirror_64ch. Booleans are "Y"/"N".
 * <p>
 * Device rows for the device list and editor screens:
 * <ul>
 * <li>{@code void insertObject(int pos, String dev_type, String dev_name, String ip, String ctrl_port,
 * String data_port, String user, String pwd, String auto_connect, String video_stream,
 * String num_cameras, String default_view, String server_name, String rtsp, String rtsp_port,
 * String ipcam_model, String onvif_port, String qr_code, String mirror64)}: below
 * GetDevicesCount() it overwrites row pos (is_default_DVR stays); from GetDevicesCount() on it
 * appends a new row.</li>
 * <li>{@code void deleteObject(int pos)}: deletes row pos (never row 0), so later rows move up one;
 * the group slots showing the device and its CMS child rows go with it.</li>
 * </ul>
 * All helpers share one connection that stays open for the process, so helpers may be made and
 * closed on any thread at any time; close() leaves the shared connection open.
 */
class DataBase extends SQLiteOpenHelper {
	static final String MULTIPLE_NAME = "Custom/Multiple";
	/** 64 channels, all 0 (not mirrored) */
	static final String DEF_MIRROR = new String(new char[63]).replace("\0", "0/") + "0";

	private static final String DB_NAME = "device.db";
	private static final String T_DEV = "dvr", T_MDG = "mdg", T_MD = "md", T_CHILD = "cms_child";
	/** device columns in the order of insertObject's arguments */
	private static final String[] INSERT_COLS = { "dev_type", "dev_name", "ip_addr", "ctrl_port",
			"data_port", "username", "password", "auto_connect", "video_stream", "number_of_cameras",
			"default_view", "server_name", "is_rtsp", "rtsp_port", "ipcam_model", "onvif_port",
			"qr_code", "mirror_64ch" };
	private static final String[] MDG_COLS = { "group_id", "views", "page", "dev_name", "camera_id",
			"pos", "cms_server_name", "dev_type", "rtsp" };
	private static final String[] MDG_SLOT = { "dev_name", "cms_server_name", "dev_type", "rtsp" };
	private static final String[] CHILD_COLS = { "server_name", "child_name", "mirror_ch_str" };

	private static SQLiteDatabase s_db;
	private static String s_path;
	private final String m_path;

	DataBase(Context context) {
		super(context, DB_NAME, null, 1);
		m_path = context.getDatabasePath(DB_NAME).getPath();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder("CREATE TABLE " + T_DEV + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (int i = 0; i < INSERT_COLS.length; i++) {
			sql.append(", ").append(INSERT_COLS[i]).append(" TEXT");
			if (i == 7)
				sql.append(", is_default_DVR TEXT");
		}
		db.execSQL(sql.append(")").toString());
		db.execSQL("CREATE TABLE " + T_MDG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, group_id INTEGER,"
				+ " views TEXT, page INTEGER, dev_name TEXT, camera_id INTEGER, pos INTEGER,"
				+ " cms_server_name TEXT, dev_type TEXT, rtsp TEXT)");
		db.execSQL("CREATE TABLE " + T_MD + " (_id INTEGER PRIMARY KEY, group_id TEXT, have_data TEXT)");
		db.execSQL("CREATE TABLE " + T_CHILD + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " server_name TEXT, child_name TEXT, mirror_ch_str TEXT)");
		ContentValues v = values(INSERT_COLS, "DVR", MULTIPLE_NAME, "", "0", "0", "", "", "N", "", "64",
				"4", "", "N", "0", "", "0", "", DEF_MIRROR);
		v.put("is_default_DVR", "N");
		db.insert(T_DEV, null, v);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The shared connection; a new database path (another app context) opens a new one. */
	private SQLiteDatabase db() {
		synchronized (DataBase.class) {
			if (s_db == null || !s_db.isOpen() || !m_path.equals(s_path)) {
				s_db = super.getWritableDatabase();
				s_path = m_path;
			}
			return s_db;
		}
	}

	/** The shared connection with one more reference, which closeSQLiteDatabase gives back. */
	@Override
	public SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase d = db();
		d.acquireReference();
		return d;
	}

	@Override
	public void close() {
	}

	private static ContentValues values(String[] cols, String... vals) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < cols.length; i++)
			v.put(cols[i], vals[i] == null ? "" : vals[i]);
		return v;
	}

	private static String[] args(Object... a) {
		String[] s = new String[a.length];
		for (int i = 0; i < a.length; i++)
			s[i] = a[i] == null ? "" : String.valueOf(a[i]);
		return s;
	}

	private static String str(Cursor c, int col) {
		String s = c.getString(col);
		return s == null ? "" : s;
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private long count(String table, String where, Object... a) {
		return DatabaseUtils.queryNumEntries(db(), table, where, where == null ? null : args(a));
	}

	/** Id of the row at position pos, or -1. */
	private long rowId(SQLiteDatabase d, String table, int pos) {
		if (pos < 0)
			return -1;
		Cursor c = d.query(table, new String[] { "_id" }, null, null, null, null, "_id", pos + ",1");
		try {
			return c.moveToFirst() ? c.getLong(0) : -1;
		} finally {
			c.close();
		}
	}

	/** Position of the first row whose col equals value; -1 when absent or value is empty. */
	private int indexOf(String table, String col, String value) {
		if (value == null || value.equals(""))
			return -1;
		Cursor c = db().query(table, new String[] { col }, null, null, null, null, "_id");
		try {
			while (c.moveToNext())
				if (value.equals(c.getString(0)))
					return c.getPosition();
			return -1;
		} finally {
			c.close();
		}
	}

	/** Overwrites the row at pos, or appends a row when pos is past the end. */
	private void putRow(String table, int pos, ContentValues v) {
		synchronized (DataBase.class) {
			SQLiteDatabase d = db();
			long id = rowId(d, table, pos);
			if (id >= 0)
				d.update(table, v, "_id=?", args(id));
			else if (pos >= 0)
				d.insert(table, null, v);
		}
	}

	// ---- device table ----

	int GetDevicesCount() {
		return (int) count(T_DEV, null);
	}

	Cursor getDVR_DataBaseTableCursor(SQLiteDatabase db) {
		return db.query(T_DEV, null, null, null, null, null, "_id");
	}

	void closeCursor(Cursor cursor) {
		if (cursor != null)
			cursor.close();
	}

	void closeSQLiteDatabase(SQLiteDatabase db) {
		if (db != null)
			db.close();
	}

	/**
	 * Device row at pos. For a position with no row (such as -1 from a failed name lookup) the
	 * result has a null m_dev_name, "" in the other strings and the all-zero mirror string.
	 */
	DeviceData getDeviceData(int pos) {
		Cursor c = getDVR_DataBaseTableCursor(db());
		try {
			return getDeviceData(null, c, pos);
		} finally {
			c.close();
		}
	}

	DeviceData getDeviceData(SQLiteDatabase db, Cursor c, int pos) {
		DeviceData d = new DeviceData();
		if (pos < 0 || c == null || !c.moveToPosition(pos)) {
			d.m_dev_type = d.m_server_name = d.m_ipcam_model = d.m_ip_addr = "";
			d.m_username = d.m_password = d.m_qrcode_string = d.m_video_stream = "";
			d.m_mirror_64ch_string = DEF_MIRROR;
			return d;
		}
		d.m_dev_type = str(c, 1);
		d.m_dev_name = str(c, 2);
		d.m_ip_addr = str(c, 3);
		d.m_ctrl_port = num(str(c, 4), 0);
		d.m_data_port = num(str(c, 5), 0);
		d.m_username = str(c, 6);
		d.m_password = str(c, 7);
		d.m_auto_connnect = "Y".equals(c.getString(8));
		d.m_is_default_DVR = "Y".equals(c.getString(9)) ? 1 : 0;
		d.m_video_stream = str(c, 10);
		d.m_number_of_cameras = num(str(c, 11), 0);
		d.m_default_view = num(str(c, 12), -1);
		d.m_server_name = str(c, 13);
		d.m_rtsp = "Y".equals(c.getString(14));
		d.m_rtsp_port = num(str(c, 15), 0);
		d.m_ipcam_model = str(c, 16);
		d.m_onvif_port = num(str(c, 17), 0);
		d.m_qrcode_string = str(c, 18);
		d.m_mirror_64ch_string = str(c, 19);
		return d;
	}

	int getDeviceIndexByName(String name) {
		return indexOf(T_DEV, "dev_name", name);
	}

	int getDeviceIndexByAddress(String ip) {
		return indexOf(T_DEV, "ip_addr", ip);
	}

	int getDeviceIndexByQRcode(String qr) {
		return indexOf(T_DEV, "qr_code", qr);
	}

	boolean IsDeviceAddressExist(String url) {
		return getDeviceIndexByAddress(url) >= 0;
	}

	boolean IsDeviceQRCodeExist(String qr) {
		return getDeviceIndexByQRcode(qr) >= 0;
	}

	/** Fills out[i] with cursor column col of each row, from row 0 or row 1; "" past the end. */
	void getDBColumnValueList(String[] out, boolean includeRow0, int col) {
		Cursor c = getDVR_DataBaseTableCursor(db());
		try {
			if (!includeRow0)
				c.moveToNext();
			for (int i = 0; i < out.length; i++)
				out[i] = c.moveToNext() ? str(c, col) : "";
		} finally {
			c.close();
		}
	}

	void getDBDeviceNameList(String[] out, boolean includeRow0) {
		getDBColumnValueList(out, includeRow0, 2);
	}

	void insertObject(int pos, String dev_type, String dev_name, String ip, String ctrl_port,
			String data_port, String user, String pwd, String auto_connect, String video_stream,
			String num_cameras, String default_view, String server_name, String rtsp, String rtsp_port,
			String ipcam_model, String onvif_port, String qr_code, String mirror64) {
		ContentValues v = values(INSERT_COLS, dev_type, dev_name, ip, ctrl_port, data_port, user, pwd,
				auto_connect, video_stream, num_cameras, default_view, server_name, rtsp, rtsp_port,
				ipcam_model, onvif_port, qr_code, mirror64);
		synchronized (DataBase.class) {
			if (rowId(db(), T_DEV, pos) < 0)
				v.put("is_default_DVR", "N");
			putRow(T_DEV, pos, v);
		}
	}

	void deleteObject(int pos) {
		if (pos <= 0)
			return;
		synchronized (DataBase.class) {
			SQLiteDatabase d = db();
			String name = getDeviceData(pos).m_dev_name;
			long id = rowId(d, T_DEV, pos);
			if (id < 0)
				return;
			d.delete(T_DEV, "_id=?", args(id));
			d.update(T_MDG, values(MDG_SLOT, "", "", "", "N"), "dev_name=? OR cms_server_name=?", args(name, name));
			d.delete(T_CHILD, "server_name=?", args(name));
		}
	}

	/** Copies every field but the name, so device row 0 stays the multiple-device entry. */
	void copySingleDeviceData(DeviceData src, DeviceData dst) {
		if (src == null || dst == null)
			return;
		dst.m_dev_type = src.m_dev_type;
		dst.m_server_name = src.m_server_name;
		dst.m_ipcam_model = src.m_ipcam_model;
		dst.m_ip_addr = src.m_ip_addr;
		dst.m_username = src.m_username;
		dst.m_password = src.m_password;
		dst.m_qrcode_string = src.m_qrcode_string;
		dst.m_mirror_64ch_string = src.m_mirror_64ch_string;
		dst.m_video_stream = src.m_video_stream;
		dst.m_ctrl_port = src.m_ctrl_port;
		dst.m_data_port = src.m_data_port;
		dst.m_rtsp_port = src.m_rtsp_port;
		dst.m_onvif_port = src.m_onvif_port;
		dst.m_default_view = src.m_default_view;
		dst.m_is_default_DVR = src.m_is_default_DVR;
		dst.m_number_of_cameras = src.m_number_of_cameras;
		dst.m_auto_connnect = src.m_auto_connnect;
		dst.m_rtsp = src.m_rtsp;
	}

	// ---- CMS child table ----

	/** Never null: an unknown child gives "" names and the all-zero mirror string. */
	CMSChildData getChildDataByChildName(String child) {
		CMSChildData data = new CMSChildData();
		data.m_server_name = data.m_child_name = "";
		data.m_mirror_ch_str = DEF_MIRROR;
		Cursor c = db().query(T_CHILD, CHILD_COLS, "child_name=?", args(child), null, null, "_id", "1");
		try {
			if (c.moveToFirst()) {
				data.m_server_name = str(c, 0);
				data.m_child_name = str(c, 1);
				data.m_mirror_ch_str = str(c, 2);
			}
		} finally {
			c.close();
		}
		return data;
	}

	int getChildDatabaseIndexByChildName(String child) {
		return indexOf(T_CHILD, "child_name", child);
	}

	void addCMSChildObject(String server, String child, String mirror64) {
		db().insert(T_CHILD, null, values(CHILD_COLS, server, child, mirror64));
	}

	void insertCMSChildObject(int pos, String server, String child, String mirror64) {
		putRow(T_CHILD, pos, values(CHILD_COLS, server, child, mirror64));
	}

	// ---- multiple-device table ----

	/** Never null: a missing row has m_have_data false. */
	MultipleDeviceData getMultipleDeviceData(int id) {
		MultipleDeviceData data = new MultipleDeviceData();
		Cursor c = db().query(T_MD, new String[] { "have_data" }, "_id=?", args(id), null, null, null);
		try {
			data.m_have_data = c.moveToFirst() && "Y".equals(c.getString(0));
		} finally {
			c.close();
		}
		return data;
	}

	void insertMultipleDeviceObject(int id, String group_id, String have_data) {
		ContentValues v = values(new String[] { "group_id", "have_data" }, group_id, have_data);
		v.put("_id", id);
		db().replace(T_MD, null, v);
	}

	// ---- multiple-device group table ----

	int GetMultipleDevicesCount() {
		return (int) count(T_MDG, null);
	}

	int GetMultipleDevicesGroupCount(int group) {
		return (int) count(T_MDG, "group_id=?", group);
	}

	boolean IsAllDeviceNameEmptyForMDG(int group) {
		return count(T_MDG, "group_id=? AND dev_name<>''", group) == 0;
	}

	boolean IsMultipleDeviceGroupPosExist(int group, int pos) {
		return count(T_MDG, "group_id=? AND pos=?", group, pos) > 0;
	}

	/** Never null: a missing slot has "" strings, camera 0 and page 0. */
	MultipleDeviceGroupData getMultipleDeviceGroupDataByPos(int group, int pos) {
		MultipleDeviceGroupData data = new MultipleDeviceGroupData();
		data.m_dev_name = data.m_cms_server_name = data.m_dev_type = "";
		Cursor c = db().query(T_MDG, new String[] { "dev_name", "camera_id", "page", "cms_server_name",
				"dev_type", "rtsp" }, "group_id=? AND pos=?", args(group, pos), null, null, "_id", "1");
		try {
			if (c.moveToFirst()) {
				data.m_dev_name = str(c, 0);
				data.m_camera_id = c.getInt(1);
				data.m_page_number_of_split_windows = c.getInt(2);
				data.m_cms_server_name = str(c, 3);
				data.m_dev_type = str(c, 4);
				data.m_rtsp = "Y".equals(c.getString(5));
			}
		} finally {
			c.close();
		}
		return data;
	}

	void addMultipleDeviceGroupObject(String group, String views, String page, String dev_name,
			String camera_id, String pos, String server, String dev_type, String rtsp) {
		db().insert(T_MDG, null, values(MDG_COLS, group, views, page, dev_name, camera_id, pos, server,
				dev_type, rtsp));
	}

	/** Slots showing old_name (empty slots when it is "") get the new device. */
	void UpdateMDG_DeviceNameByDVR_Name(int group, String old_name, String new_name, String server,
			String dev_type, String rtsp) {
		db().update(T_MDG, values(MDG_SLOT, new_name, server, dev_type, rtsp), "group_id=? AND dev_name=?",
				args(group, old_name));
	}

	/** Slot i of the group shows channel i again. */
	void UpdateMultipleDeviceGroupAllCH(int group) {
		db().execSQL("UPDATE " + T_MDG + " SET camera_id=pos WHERE group_id=?", args(group));
	}

	/** Empty slots of the group get the first device (row 1), with channel = slot. */
	void UpdateEmptyDeviceNameForMDG(int group) {
		DeviceData dev = getDeviceData(1);
		if (dev.m_dev_name == null || dev.m_dev_name.equals(""))
			return;
		db().execSQL("UPDATE " + T_MDG + " SET dev_name=?, cms_server_name=?, dev_type=?, rtsp=?, camera_id=pos"
				+ " WHERE group_id=? AND dev_name=''",
				args(dev.m_dev_name, dev.m_server_name, dev.m_dev_type, dev.m_rtsp ? "Y" : "N", group));
	}

	void UpdateMDG_CHAndDevNameByPos(int group, int pos, int camera_id, String dev_name, String server,
			String dev_type, String rtsp) {
		ContentValues v = values(MDG_SLOT, dev_name, server, dev_type, rtsp);
		v.put("camera_id", camera_id);
		db().update(T_MDG, v, "group_id=? AND pos=?", args(group, pos));
	}

	/**
	 * Slots showing the old device get the new one. A "CMS Server" slot matches by type and name
	 * alone, as a slot set from the picker holds the server's own name as its server.
	 */
	void UpdateMDG_DevType_DevName_ServerName(int group, String old_type, String old_name,
			String old_server, String new_type, String new_name, String new_server) {
		db().update(T_MDG, values(new String[] { "dev_type", "dev_name", "cms_server_name" }, new_type,
				new_name, new_server), "group_id=? AND dev_type=? AND dev_name=? AND (cms_server_name=?"
				+ " OR dev_type='CMS Server')", args(group, old_type, old_name, old_server));
	}

	/** Names of the CMS children that group slots show for this server, each once. */
	ArrayList<String> getNeedConnectChildListByServerName(String server) {
		ArrayList<String> list = new ArrayList<String>();
		Cursor c = db().query(true, T_MDG, new String[] { "dev_name" },
				"cms_server_name=? AND dev_type='DVR/CMS Server' AND dev_name<>''", args(server), null, null,
				null, null);
		try {
			while (c.moveToNext())
				list.add(c.getString(0));
		} finally {
			c.close();
		}
		return list;
	}
}
