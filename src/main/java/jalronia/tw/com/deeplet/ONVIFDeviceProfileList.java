/*
 * Keeps a process-wide list of per-device stream profiles and picks the stream URL whose
 * resolution best matches a requested size. The list starts null and has to be created elsewhere
 * before saveProfileInfo stores anything. removeDeviceProfilesData empties the list and sets it
 * back to null, and saves are then ignored until it is created again.
 */
package jalronia.tw.com.deeplet;

import java.util.ArrayList;

public class ONVIFDeviceProfileList {
	
	public static ArrayList<DeviceProfiles> m_deviceProfiles_list = null;
	
	
	public static synchronized void saveProfileInfo(String device_name, int[] width, int[] height, int profile_count, String[] device_urls) {
		
		if (m_deviceProfiles_list == null) {
			return;
		}
		
		DeviceProfiles profiles = new DeviceProfiles();
		profiles.m_device_name = device_name;
		profiles.m_urls = new ArrayList<String>();
		profiles.m_width = new ArrayList<Integer>();
		profiles.m_height = new ArrayList<Integer>();
		
		for (int i = 0; i < profile_count; i++) {
			
			// Profiles with a null or empty URL are skipped, which keeps the width, height and URL
			// lists the same length and index-aligned.
			if (device_urls[i] != null && device_urls[i].equals("") == false) {
				
				profiles.m_width.add(width[i]);
				profiles.m_height.add(height[i]);
				profiles.m_urls.add(device_urls[i]);
			}
		}
		
		
		synchronized(m_deviceProfiles_list)
		{
			m_deviceProfiles_list.add(profiles);
		}
	}
	
	
	public static synchronized String getProfileStreamInfo(String device_name, int width, int height) {
		
		String ret_str = "";
		
		if (m_deviceProfiles_list == null) {
			return ret_str;
		}
		
		synchronized(m_deviceProfiles_list)
		{
			// With 9999 as the starting best difference, an empty string is returned when no
			// device matches.
			int ret_profile = 9999;
			
			for (int i = 0, len = m_deviceProfiles_list.size(); i < len; i++) {
				
				DeviceProfiles profile = m_deviceProfiles_list.get(i);
				
				if (profile.m_device_name.equals(device_name)) {
					
					// Matches by diagonal: a 1280x720 request gives 1468, a 640x480 profile 800
					// (diff 668) and a 1920x1080 profile 2202 (diff 734), so the 640x480 URL wins;
					// ties keep the earlier profile.
					int need = (int)Math.sqrt(Math.pow(width, 2)+Math.pow(height, 2));
					
					for (int j = 0; j < profile.m_width.size(); j++) {
						
						int diff = need - (int)Math.sqrt(Math.pow(profile.m_width.get(j), 2)+Math.pow(profile.m_height.get(j), 2));
						if (Math.abs(diff) < ret_profile) {
							
							ret_profile = Math.abs(diff);
							ret_str = profile.m_urls.get(j);
							
							if (ret_str == null) {
								ret_str = "";
							}							
						}
					}
					
					// Only the first entry with a matching device name is searched.
					break;
				}
			}
		}
		
		return ret_str;
	}

	
	public static synchronized void removeDeviceProfilesData() {
		
		if (m_deviceProfiles_list == null) {
			return;
		}
		
		synchronized(m_deviceProfiles_list)
		{
			m_deviceProfiles_list.clear();
			m_deviceProfiles_list = null;
		}
	}
}
