/*
 * Plays back recorded files listed in fileList. Each file starts with an 8192-byte table of
 * I-frame group offsets, followed by records made of a 92-byte header plus a payload. The header
 * holds the payload length at byte 28, seconds at 40 and milliseconds at 44. openFile loads a
 * file's table. getNextIFrame walks groups in the chosen direction across files and queues records
 * in videoData. getFrame and getNowTime read the head of that queue. isForward and isFast must be
 * set before stepping.
 */
package jalronia.tw.com.deeplet;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class LocalPBChannelCtrl {
	/**
	 * isForward sets the step direction for groups and files. When isFast is set or playing
	 * backward, only a group's first record is queued.
	 */
	boolean isForward, isFast;
	ArrayList<String> fileList;
	/**
	 * The file currently being read. openFile replaces it and closes the previous one.
	 */
	RandomAccessFile raf;
	/**
	 * MAX_KEEP*4 equals 8192 bytes, the size of the offset table that precedes the first record.
	 */
	static int MAX_KEEP = 2048;
	/**
	 * Absolute offsets of groups in the open file. getIFrame only uses indices below numOfIFrame.
	 */
	int headerOffset[];
	int numOfIFrame, nowIFrame;
	int nowFileSize;
	int nowFileIndex;
	String cameraName;
	/**
	 * Complete records (header plus payload) waiting to be consumed, with index 0 as the head.
	 */
	ArrayList<byte[]> videoData;
	
	double m_startTime, m_endTime, m_nowTime;
	
	LocalPBChannelCtrl()
	{
		raf = null;
		fileList = new ArrayList<String>();
		videoData = new ArrayList<byte[]>();
		headerOffset = new int[MAX_KEEP];
		nowFileIndex = 0;
		nowIFrame = -1;
	}
	
	void addObject(String path)
	{
		fileList.add(path);
	}
	
	void removeAllObjects()
	{
		fileList.clear();
	}
	
	void setCameraName(String name)
	{
		cameraName = new String(name);
	}
	
	boolean isSameCamera(String name)
	{
		return name.equals(cameraName);
	}
	
	/**
	 * fileList must be non-empty, or get(0) throws.
	 */
	void getTime()
	{
		m_startTime = getStartTime(fileList.get(0));
		m_nowTime = m_startTime;
		m_endTime = getEndTime(fileList.get(fileList.size()-1));
		Log.e("getTime", "m_startTime="+m_startTime+" m_endTime="+m_endTime);
	}
    
    /**
     * Short reads are handled by reading the remainder into tmpBuff and copying it at position
     * size-remain. For example, with size 100 and a first read of 60, the next chunk lands at
     * bytes[60].
     */
    byte[] fullyReadFileToBytes(File f) throws IOException {
     	int size = (int) f.length();
     	byte bytes[] = new byte[size];
     	byte[] tmpBuff = new byte[size];
        FileInputStream fis= new FileInputStream(f);
        try {

            int read = fis.read(bytes, 0, size);
            if (read < size) {
                int remain = size - read;
                while (remain > 0) {
                    read = fis.read(tmpBuff, 0, remain);
                    System.arraycopy(tmpBuff, 0, bytes, size - remain, read);
                    remain -= read;
                }
            }
        }  catch (IOException e){
            throw e;
        } finally {
            fis.close();
        }

        return bytes;
    }
	
	/**
	 * Reads the first record's header at offset 8192, right after the table. For example, 1000
	 * seconds and 250 ms give 1000.25.
	 */
	double getStartTime(String filepath)
	{
		byte headerBuf[];
		double ret = 0;
		File file;
		RandomAccessFile binFile = null;
		
		file = new File(filepath);
	    try {
			binFile = new RandomAccessFile(file, "r");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		if(filepath == null || binFile == null)
			return 0;
		
		if(binFile != null)
		{
            headerBuf = new byte[92];
			try {
				if(binFile.length() > 8192 + 92)
				{
					binFile.seek(8192);
					binFile.read(headerBuf, 0, 92);
				}

				binFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			int dwsec = Converter.byteArray2Int(headerBuf, 40);
			int dwms = Converter.byteArray2Int(headerBuf, 44);
			Log.e("getStartTime", "dwSec="+dwsec+" dwMs="+dwms);
			ret = dwsec + dwms/1000.0;
		}
		
		Log.e("getStartTime", "startTime="+ret);
		return ret;
	}
	
	double getEndTime(String filepath)
	{
		byte headerBufAll[];
		byte headerBuf[];
		double ret = 0;
		File file;
		RandomAccessFile binFile = null;
		
		file = new File(filepath);
	    try {
			binFile = new RandomAccessFile(file, "r");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		if(filepath == null || binFile == null)
			return 0;
		
		if(binFile != null)
		{
			// Fills the same headerOffset array that openFile uses, so calling this replaces the
			// table of whichever file is open.
			headerBufAll = new byte[MAX_KEEP*4];
            headerBuf = new byte[92];
			try {
				binFile.seek(0);
				if(binFile.length() > 8192 + 92)
				{
					binFile.read(headerBufAll, 0, MAX_KEEP*4);
					for(int i=0;i<MAX_KEEP;i++)
						headerOffset[i] = Converter.byteArray2Int(headerBufAll, i*4);
					int lastValid = 0;
					// The scan does not stop at -1, so the highest non -1 index below MAX_KEEP-1
					// becomes the last group whose header is read.
					for(int i=0;i<MAX_KEEP-1;i++)
					{
						if(headerOffset[i] != -1)
							lastValid = i;
					}
					if(binFile.length() > headerOffset[lastValid]+92)
					{
						binFile.seek(headerOffset[lastValid]);
						if(binFile.length() > headerOffset[lastValid]+92)
						{
							binFile.read(headerBuf, 0, 92);
						}
					}
					int dwsec = Converter.byteArray2Int(headerBuf, 40);
					int dwms = Converter.byteArray2Int(headerBuf, 44);
					ret = dwsec + dwms/1000.0;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					binFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		Log.e("getEndTime", "endTime="+ret);
		
		return ret;
	}
	
    void reset()
    {
    	// -1 makes the first forward step in getNextIFrame open file 0.
    	nowFileIndex = -1;
    	nowIFrame = -1;
    	videoData.clear();
    }
    
	/**
	 * The current group is tried first; on success nowIFrame moves one step in the play direction.
	 * On failure, nowFileIndex is stepped and that file opened, which resets nowIFrame, and the
	 * loop retries. After reset going forward: group -1 fails, file 0 opens, and group 0 is
	 * queued. nowFileIndex is changed even when the open fails.
	 */
	boolean getNextIFrame()
	{
		while(true)
		{
			if(getIFrame(nowIFrame))
			{
				nowIFrame += isForward?1:-1;
				return true;
			}
			else
			{
				if(openFile(nowFileIndex+=(isForward?1:-1)))
				{
					Log.d("getNextIFrame", "openFile OK nowFileIndex="+nowFileIndex);
				}
				else
					return false;
			}
		}
	}
	
	//return false if no frame is queued
	boolean getFrame(byte frame[])
	{
		// frame must be at least as long as the head record, or arraycopy throws.
		if(videoData.size() > 0)
		{
			byte[] first = videoData.get(0);
			System.arraycopy(first, 0, frame, 0, first.length);
			videoData.remove(0);
			return true;
		}
		return false;
	}
	
	boolean hasData()
	{
		if(videoData.size() > 0)
			return true;
		return false;
	}
	
	double getNowTime()
	{
		double ret = 0;
		if(videoData.size() > 0)
		{
			byte header[] = videoData.get(0);
			int dwsec = Converter.byteArray2Int(header, 40);
			int dwms = Converter.byteArray2Int(header, 44);
			ret = dwsec + dwms/1000.0;
		}
		return ret;
	}
	
	/**
	 * A group's size is the distance to the next offset, and the last group runs to end of file.
	 * The group is then split into records.
	 */
	boolean getIFrame(int index)
	{
		byte frameBuf[] = null;
		if(index >= numOfIFrame || index < 0)
			return false;
		int offset = headerOffset[index];
		long size;
		if(index == numOfIFrame-1)
		{
			size = 0;
			try {
				if(offset < 0 || offset > raf.length())
					return false;
				raf.seek(offset);
				size = raf.length() - offset;
				if(size > Integer.MAX_VALUE)
					return false;
				frameBuf = new byte[(int) size];
				raf.read(frameBuf, 0, (int) size);
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else
		{
			size = (long) headerOffset[index+1] - (long) headerOffset[index];
			try {
				if(offset < 0 || size < 0 || offset + size > raf.length())
					return false;
				raf.seek(offset);
				frameBuf = new byte[(int) size];
				raf.read(frameBuf, 0, (int) size);
				
			} catch (IOException e) {
				e.printStackTrace();
				
			}
		}
		
		int posOffset = 0;
		while(size > 0)
		{
			int frameSize = 0;
			// A payload length that is negative or longer than what follows the header rejects the
			// group. Records already queued stay queued. Example: size 300 with payload 100 gives
			// a 192-byte record, leaving 108, so the next payload must be 16 or less. A remainder
			// of exactly 92 becomes a header-only record.
			if(size > 92)
				frameSize = Converter.byteArray2Int(frameBuf, posOffset+28);
			if(frameSize < 0 || frameSize > size - 92)
				return false;
			frameSize += 92;
			byte[] header = new byte[frameSize];
			System.arraycopy(frameBuf, posOffset, header, 0, frameSize);
			videoData.add(header);
			
			if(!isForward || isFast)
				break;
			
			size -= frameSize;
			posOffset += frameSize;
		}    
		return true;
	}
	
	boolean openFile(int index)
	{
		if(index >= fileList.size() || index < 0)
			return false;
		
		String path = fileList.get(index);
		File file = new File(path);
		RandomAccessFile binFile = null;
		
		try {
			binFile = new RandomAccessFile(file, "r");
			if(raf != null)
			{
				try {
					raf.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			raf = binFile;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			if(raf != null)
			{
				try {
					raf.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return false;
		}
		try {
			if(binFile != null && binFile.length() > 8192)
			{
				// nowFileSize excludes the 8192-byte table.
				nowFileSize = (int) (raf.length() - 8192);
				
				byte headerBufAll[] = new byte[MAX_KEEP*4];
				raf.seek(0);
				raf.read(headerBufAll, 0, MAX_KEEP*4);
				
				for(int i=0;i<MAX_KEEP;i++)
					headerOffset[i] = Converter.byteArray2Int(headerBufAll, i*4);
				// If no -1 appears among the first MAX_KEEP-1 entries, the count stays at
				// MAX_KEEP-1.
				numOfIFrame = MAX_KEEP-1;
				for(int i=0;i<MAX_KEEP-1;i++)
				{
					if(headerOffset[i] == -1)
					{
						numOfIFrame = i;
						break;
					}
				}
				//the offset table is accepted only when its entries sum to zero
				int checkSum = 0;
				for(int i=0;i<MAX_KEEP;i++)
				{
					checkSum += headerOffset[i];
				}
				
				// nowIFrame is set before the checksum test, so a rejected file still changes it.
				nowIFrame = isForward?0:numOfIFrame-1;
				Log.e("openFile", "nowFileSize="+nowFileSize+" numOfIFrame="+numOfIFrame+
						" checkSum="+checkSum+" nowIFrame="+nowIFrame);
				
				if(checkSum != 0)
					return false;
				
			}
			else
				return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
}
