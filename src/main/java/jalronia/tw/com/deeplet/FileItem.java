package jalronia.tw.com.deeplet;

/**
 * One row of a file or folder list. Rows sort by name, ignoring case.
 */
class FileItem implements Comparable<FileItem> {
	private final String m_name, m_path, m_image;
	private final boolean m_folder;
	private boolean m_selected;

	/** A folder; data (the "N items" text) and date are shown nowhere, so they are not kept. */
	FileItem(String name, String data, String date, String path, String image) {
		m_name = name;
		m_path = path;
		m_image = image;
		m_folder = true;
	}

	/** A file. */
	FileItem(String name, String path, String image, boolean selected) {
		m_name = name;
		m_path = path;
		m_image = image;
		m_folder = "folder_icon".equalsIgnoreCase(image) || "directory_up".equalsIgnoreCase(image);
		m_selected = selected;
	}

	String getName() {
		return m_name;
	}

	String getPath() {
		return m_path;
	}

	String getImage() {
		return m_image;
	}

	boolean isFolder() {
		return m_folder;
	}

	boolean isSelected() {
		return m_selected;
	}

	void setSelected(boolean selected) {
		m_selected = selected;
	}

	@Override
	public int compareTo(FileItem o) {
		return m_name.compareToIgnoreCase(o.m_name);
	}
}
