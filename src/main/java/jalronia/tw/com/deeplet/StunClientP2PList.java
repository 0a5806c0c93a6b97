/*
 * Keeps a shared static registry of StunClientP2P entries looked up by device name, with every
 * scan and change of the list done while holding the list's own monitor. createStunClient adds a
 * new entry or refreshes the one with that name; the other methods find the first entry whose
 * device name matches (getStunClient matches a local port instead) and then return it, return one
 * of its values or sockets, or forward a call to it. Each method returns early, with null, "",
 * false or nothing, while the list is unassigned, and all name lookups except createStunClient do
 * the same for a null name. Nothing here assigns the list.
 */
package jalronia.tw.com.deeplet;

import java.net.Socket;
import java.util.ArrayList;

public class StunClientP2PList {
	/**
	 * Both the registry and the lock every method synchronizes on; replacing the reference while
	 * other threads hold it would split the locking.
	 */
	public static ArrayList<StunClientP2P> m_stunClientP2P_list;
	
	/**
	 * Adds an entry for a new name, or refreshes the existing one and its QR code; stunServerType
	 * is used only when refreshing.
	 */
	public static void createStunClient(String DVR_name, String stunClientQRcode, boolean stunServerType) {
        if(m_stunClientP2P_list == null)  
        	return;
        
        // Matched by name only, so one name with another code refreshes the same entry.
        StunClientP2P stunClientP2P = getStunClientP2PbyDVRName(DVR_name);
        // Lookup and add use separate holds of the lock, and a null name also reaches this branch
        // because the lookup returns null for it.
        if(stunClientP2P == null) {
        	stunClientP2P = new StunClientP2P(DVR_name, stunClientQRcode);
        	synchronized (m_stunClientP2P_list) {
        		// The flag is set before the entry becomes visible in the list.
        		stunClientP2P.setIsCtrlQueryProgress(true);
        		m_stunClientP2P_list.add(stunClientP2P);
			}
        } else {
        	stunClientP2P.setStunClientQRcode(stunClientQRcode);
        	stunClientP2P.setIsCtrlQueryProgress(true);
        	// Refreshing resets the stored DVR info to an empty address, 0 and NO_RESULT for the
        	// given server type only; the other type's info is left as it was.
        	stunClientP2P.setDVRInfo("", 0, StunClientP2P.NO_RESULT, stunServerType);
        }
	}
	
	public static StunClientP2P getStunClientP2PbyDVRName(String DVR_name) {
        if(m_stunClientP2P_list == null || DVR_name == null)  
            return null;
        
        // After the loop this holds the last entry inspected, so foundStunClient decides between
        // returning it and returning null; with duplicates the first match wins.
        StunClientP2P  stunClientP2P = null;
        boolean foundStunClient = false;
        synchronized (m_stunClientP2P_list) {
        	int size = m_stunClientP2P_list.size();
	        for(int i = 0; i < size; i++) {
	        	stunClientP2P = m_stunClientP2P_list.get(i);
	        	if(stunClientP2P.getDeviceName().equals(DVR_name)) {
	        		foundStunClient = true;
	        		break;
	        	}
	        }
		}
        
        if(!foundStunClient) 
        	return null;
        else
        	return stunClientP2P;
	}
	
	public static StunClientP2P getStunClientP2PbyDVRNameAndQRcode(String DVR_name, String stunClientQRcode) {
        if(m_stunClientP2P_list == null || DVR_name == null)  
            return null;
        
        StunClientP2P  stunClientP2P = null;
        boolean foundStunClient = false;
        synchronized (m_stunClientP2P_list) {
        	int size = m_stunClientP2P_list.size();
	        for(int i = 0; i < size; i++) {
	        	stunClientP2P = m_stunClientP2P_list.get(i);
	        	// Both name and QR code must match; entries with the same name but another code
	        	// are skipped.
	        	if(stunClientP2P.getDeviceName().equals(DVR_name) && stunClientP2P.getQRCode().equals(stunClientQRcode)) {
	        		foundStunClient = true;
	        		break;
	        	}
	        }
		}
        
        if(!foundStunClient) 
        	return null;
        else
        	return stunClientP2P;
	}
	
	public static String getStunClientP2PIPAddress(String DVR_name) {
        if(m_stunClientP2P_list == null || DVR_name == null)  
            return "";
        
        StunClientP2P  stunClientP2P = null;
        boolean foundStunClient = false;
        synchronized (m_stunClientP2P_list) {
        	int size = m_stunClientP2P_list.size();
	        for(int i = 0; i < size; i++) {
	        	stunClientP2P = m_stunClientP2P_list.get(i);
	        	if(stunClientP2P.getDeviceName().equals(DVR_name)) {
	        		foundStunClient = true;
	        		break;
	        	}
	        }
		}
        
        // An empty string stands for both an unknown name and an unassigned list.
        if(!foundStunClient) 
        	return "";
        else
        	return stunClientP2P.getDeviceIPAddress();
	}
	
	public static void closeAllStunClient() {
        if(m_stunClientP2P_list == null) 
        	return;
        
        synchronized (m_stunClientP2P_list) {
	        // Empties the list from the end but keeps the list object, so later createStunClient
	        // calls still work.
	        for(int i = m_stunClientP2P_list.size() - 1; 0 <= i; i--) 
	        	m_stunClientP2P_list.remove(i);
		}
	}
	
	public static void clearAllStunClientData() {
        if(m_stunClientP2P_list == null)  
        	return;
        
        synchronized (m_stunClientP2P_list) {
            int size = m_stunClientP2P_list.size();
            // Entries stay in the list; each gets its DVR info cleared for both server types and
            // both local ports set to 0.
            for(int i = 0; i < size; i++) {
            	StunClientP2P stunClientP2P = m_stunClientP2P_list.get(i);
    			stunClientP2P.setDVRInfo("", 0, StunClientP2P.NO_RESULT, true);
    			stunClientP2P.setDVRInfo("", 0, StunClientP2P.NO_RESULT, false);
            	stunClientP2P.setLocalPort(0, true);
            	stunClientP2P.setLocalPort(0, false);
            }
		}
	}
	
	public static void clearStunClientP2PData(String DVR_name) {
        if(m_stunClientP2P_list == null || DVR_name == null)  
            return;
        
        synchronized (m_stunClientP2P_list) {
            int size = m_stunClientP2P_list.size();
            // Clears DVR info for both server types of the first match only; its local ports are
            // left unchanged.
            for(int i = 0; i < size; i++) {
            	StunClientP2P stunClientP2P = m_stunClientP2P_list.get(i);
            	if(stunClientP2P.getDeviceName().equals(DVR_name)) {
	    			stunClientP2P.setDVRInfo("", 0, StunClientP2P.NO_RESULT, true);
	    			stunClientP2P.setDVRInfo("", 0, StunClientP2P.NO_RESULT, false);
	    			break;
            	}
            }
		}
	}
	
    public static void setStunClientP2PConnectType(String DVR_name, int connectType) {
        if(m_stunClientP2P_list == null || DVR_name == null)  
            return;
        
        synchronized (m_stunClientP2P_list) {
            int size = m_stunClientP2P_list.size();
            for(int i = 0; i < size; i++) {
            	StunClientP2P stunClientP2P = m_stunClientP2P_list.get(i);
            	if(stunClientP2P.getDeviceName().equals(DVR_name)) {
            		stunClientP2P.setConnectType(connectType);
            		break;
            	}
            }
		}
	}
	
	public static void openStunClientLitenThread(String DVR_name, NetStream_H.ConnectType ctype, int socketIndex) {
        if(m_stunClientP2P_list == null || DVR_name == null)  
            return;
        
        synchronized (m_stunClientP2P_list) {
	        // The forwarded call runs while the list lock is held, so other registry calls wait
	        // until it returns.
	        for(int i = 0, size = m_stunClientP2P_list.size(); i < size; i++) {
	        	StunClientP2P  stunClientP2P = m_stunClientP2P_list.get(i);
	        	if(stunClientP2P.getDeviceName().equals(DVR_name)) {
	        		stunClientP2P.openListenSocket(ctype, socketIndex);
	        		break;
	        	}
	        }
		}
	}
	
	public static Socket getHolePunchSocket(String DVR_name, NetStream_H.ConnectType ctype) { 
        if(m_stunClientP2P_list == null || DVR_name == null)  
            return null;
        
        synchronized (m_stunClientP2P_list) {
	        for(int i = 0, size = m_stunClientP2P_list.size(); i < size; i++) {
	        	StunClientP2P  stunClientP2P = m_stunClientP2P_list.get(i);
	        	// Returning from inside the synchronized block releases the lock; an unknown name
	        	// falls through to null.
	        	if(stunClientP2P.getDeviceName().equals(DVR_name))
	        		return stunClientP2P.getHolePunchSocket(ctype);
	        }
		}
        return null;
	}
	
	public static Socket getStunDVRSocket(String DVR_name, NetStream_H.ConnectType ctype) { 
        if(m_stunClientP2P_list == null || DVR_name == null)  
            return null;
        
        synchronized (m_stunClientP2P_list) {
	        for(int i = 0, size = m_stunClientP2P_list.size(); i < size; i++) {
	        	StunClientP2P  stunClientP2P = m_stunClientP2P_list.get(i);
	        	if(stunClientP2P.getDeviceName().equals(DVR_name))
	        		return stunClientP2P.getStunDVRSocket(ctype);
	        }
		}
        return null;
	}
	
	public static boolean IsRecvStunDVRSocket(String DVR_name, NetStream_H.ConnectType ctype) { 
        if(m_stunClientP2P_list == null || DVR_name == null)  
            return false;
        
        synchronized (m_stunClientP2P_list) {
	        for(int i = 0, size = m_stunClientP2P_list.size(); i < size; i++) {
	        	StunClientP2P  stunClientP2P = m_stunClientP2P_list.get(i);
	        	if(stunClientP2P.getDeviceName().equals(DVR_name))
	        		return stunClientP2P.IsRecvStunDVRSocket(ctype);
	        }
		}
        return false;
	}
	
	/**
	 * Matches an entry by its local control port for CTRL or by its data port for DATA; any other
	 * type matches nothing and yields null.
	 */
	public static StunClientP2P getStunClient(NetStream_H.ConnectType ctype, int localPort) {
        if(m_stunClientP2P_list == null)  
        	return null;
        
        synchronized (m_stunClientP2P_list) {
            int size = m_stunClientP2P_list.size();
            for(int i = 0; i < size; i++) {
            	StunClientP2P stunClientP2P = m_stunClientP2P_list.get(i);
            	if(ctype == NetStream_H.ConnectType.CTRL && stunClientP2P.getLocalCtrlPort() == localPort)
            		return stunClientP2P;
            	if(ctype == NetStream_H.ConnectType.DATA && stunClientP2P.getLocalDataPort() == localPort)
            		return stunClientP2P;
            }
		}
		return null;
	}
}
