/*
 * Plays back recorded camera files stored on the device: it groups file paths into per-camera
 * channels, merges the channels in time order, and delivers video frames, decoded audio and GPS
 * positions to shared queues. loadUrl sorts the paths, splits them into up to 16
 * LocalPBChannelCtrl channels and computes the overall start and end times. SetPlaybackCmd handles
 * each command on a new thread. That thread stops any running loop with stopLoopAndWait, sets the
 * direction and speed, and for the play-type commands starts searchPcVideo_LOOP on a further
 * thread. Each pass of that loop picks the channel with the next frame in time, reads the frame,
 * paces it against the wall clock through initTime and routes it by stream type. The volatile
 * flags m_threadEnable and mLOOP connect the loop thread with the callers that stop and wait for
 * it.
 */
package jalronia.tw.com.deeplet;

import android.util.Log;

import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

import org.mozilla.universalchardet.UniversalDetector;

/**
 * State lives in instance fields shared by the caller, the command threads and the loop thread;
 * only m_threadEnable and mLOOP are volatile, and m_cmd is read and written under cmdLock.
 */
public class LocalPB {
    /**
     * Wall-clock time, in seconds as a double, at which the next paced frame is due. PB_PLAY,
     * PB_FF and PB_FB set it to the current time, and the loop advances it by each frame interval.
     */
    double initTime;
    /**
     * Control code of the last command that ran, taken from the low 16 bits of the command; the
     * loop reads it to detect PB_SF.
     */
    int m_cmd;

    /**
     * True while searchPcVideo_LOOP is running or about to start; stopLoopAndWait spins until it
     * is false.
     */
    volatile boolean mLOOP = false;
    /**
     * The loop reads back one 16-bit sample for each input byte from both G.711 decoders.
     */
    public native void G711uLaw2PcmDecoder(byte[] u8data, short[] s16data, int dataLen);
    /**
     * Same contract as the u-law decoder: dataLen input bytes produce dataLen samples.
     */
    public native void G711ALaw2PcmDecoder(byte[] u8data, short[] s16data, int dataLen);
    public native void Adpcm2PcmDecoder(byte[] ADPCMbuffer, short[] PCMbuffer
            , int len, short[] valprev, short[] index);

    /**
     * Holds the one-element valprev and index arrays that are passed to Adpcm2PcmDecoder; they are
     * reloaded from every ADPCM frame before decoding.
     */
    ADPCM_STATE adpcm_state;
    /**
     * One entry per camera name. The list index is the channel number used for audioCh, Frame.m_ch
     * and GpsCoordinate.m_pos.
     */
    ArrayList<LocalPBChannelCtrl> fileNameList =null;

    /**
     * Timestamp of the frame chosen in the current pass; the loop paces by its distance from
     * lastFrameTime.
     */
    double nowFrameTime;
    /**
     * Timestamp of the last frame that passed the delivery gate. loadUrl and PB_STOP reset it to
     * m_startTime.
     */
    double lastFrameTime;
    /**
     * Control code of the last handled command, including stop and pause.
     */
    int pb_state;
    boolean isForward;
    boolean isFast;
    /**
     * Divisor applied to the time between frames: 1 for play, pause and PB_SF, and 1 << scale for
     * fast forward and fast backward.
     */
    int pb_speed;
    int audio_len, audio_offset;

    /**
     * Earliest channel start and latest channel end, computed in loadUrl.
     */
    double m_startTime, m_endTime;
    final ReentrantLock cmdLock = new ReentrantLock();
    /**
     * Held for the whole body of each command thread, so no two commands stop, reconfigure and
     * restart the loop at the same time.
     */
    private final Object cmdSerial = new Object();
    /**
     * Run flag of the loop. It is cleared by stopLoopAndWait, and by the loop itself when no
     * channel has data or when PB_SF meets a repeated title.
     */
    volatile boolean m_threadEnable;
    /**
     * The loop overwrites this from deviceView.isOpenAudioOut() on every frame.
     */
    boolean enableAudio;
    /**
     * Index in fileNameList of the channel whose audio is played and which wins time ties.
     */
    int audioCh;
    /**
     * Its data array is reused as scratch space for each GPS sentence; loadUrl replaces the
     * object.
     */
    GpsData_Tag m_lastGps_pb = null;
    DeviceView deviceView;
    /**
     * Set when the loop ends because every channel ran out of frames.
     */
    boolean runEnd;
    /**
     * Starts in the PB_STOP state with speed 1 and an empty channel list until loadUrl is called.
     */
    LocalPB(DeviceView dv){
        adpcm_state = new ADPCM_STATE();
        fileNameList = new ArrayList<LocalPBChannelCtrl>();
        pb_state = Message_H.PB_ENUM.PB_STOP.get_value();
        pb_speed = 1;
        deviceView = dv;
    }

    /**
     * Strips the extension and the 16 characters before it. For example,
     * "front0123456789abcdef.h264" has ".h264" at index 21, so 21 - 16 = 5 and the result is
     * "front". ".h265" is looked for only when ".h264" is absent, and a name with neither
     * extension comes back unchanged.
     */
    private String getCameraName(String fileName){
        int pos =0;
        int pos2 =fileName.lastIndexOf(".h264");
        if (pos2 ==-1){
            pos =fileName.lastIndexOf(".h265");
        } else {
            pos =pos2;
        }
        if (pos != -1){
            pos = pos -16;
            fileName = fileName.substring(0, pos);
        }
        return fileName;
    }
    /**
     * Rebuilds the channel list from the given paths and returns the number of channels. The
     * result is 0 for an empty list.
     */
    int loadUrl(ArrayList<String> wsPathList){

        // The loop thread iterates fileNameList, so it has to be stopped before the list is
        // cleared and rebuilt.
        stopLoopAndWait();

        //save current url.
        List<String> sortList = new ArrayList<String>();
        // The paths are copied and then sorted, so that files with the same camera name sit next
        // to each other. The grouping pass below compares each file only with the current channel.
        for (int i = 0; i < wsPathList.size(); i++)
        {
            sortList.add(wsPathList.get(i));
        }

        //sort path which by first string.
        Collections.sort(sortList.subList(0, sortList.size()));
        //clean the last gps data.
        if(m_lastGps_pb!=null)
        {
            m_lastGps_pb=null;
        }
        // A fresh GpsData_Tag gives the next playback an empty scratch buffer for GPS sentences.
        m_lastGps_pb = new GpsData_Tag();

        fileNameList.clear();
        LocalPBChannelCtrl currentCh =null;
        //split sortList by camera name.
        for(int i = 0; i < sortList.size(); i++) {
            String fileName =sortList.get(i);
            boolean isAssignToChn =false;

            // At most two passes per file. If the current channel has a different camera name,
            // currentCh is cleared and the next pass opens a new channel for this file.
            while(!isAssignToChn) {
                if (currentCh == null) {
                    // Channels are capped at 16. Once the cap is reached, the break leaves the
                    // file unassigned and currentCh null, so every remaining file that needs a new
                    // channel is dropped as well.
                    if (fileNameList.size() >= 16)
                        break;
                    currentCh = new LocalPBChannelCtrl();
                    currentCh.setCameraName(getCameraName(fileName));
                    fileNameList.add(currentCh);
                }
                if (currentCh.isSameCamera(getCameraName(fileName))) {
                    isAssignToChn =true;
                    currentCh.addObject(fileName);
                    break;
                } else {
                    currentCh =null;
                }
            }
        }
        //compute start/end time over all channels.
        m_startTime = Float.MAX_VALUE;
        // Float.MAX_VALUE and 0 act as sentinels; with no channels the start time stays at
        // Float.MAX_VALUE and the end time stays at 0.
        m_endTime = 0.0;
        for (int i = 0; i < fileNameList.size(); i++) {
            LocalPBChannelCtrl ctrl = fileNameList.get(i);
            // getTime is called before the channel's m_startTime and m_endTime are read.
            ctrl.getTime();
            if(m_startTime > ctrl.m_startTime)
            {
                m_startTime = ctrl.m_startTime;
            }
            if (m_endTime < ctrl.m_endTime)
            {
                m_endTime = ctrl.m_endTime;
            }
        }
        // Measuring the first frame's interval from the recording start means the first paced wait
        // covers the gap before the first frame.
        lastFrameTime = m_startTime;
        for (int i = 0 ;i<fileNameList.size(); i++) {
            LocalPBChannelCtrl ctrl = fileNameList.get(i);
            // Each channel is reset so playback begins at its first frame.
            ctrl.reset();
        }
        return fileNameList.size();
    }
    /**
     * Always returns 1. While the loop runs, enableAudio is replaced on every frame from
     * deviceView, so only audioCh keeps its effect.
     */
    int SetAudioOutput(boolean enable, int ch)
    {
        enableAudio = enable;
        audioCh = ch;
        return 1;
    }
    /**
     * The double start time is truncated to whole seconds.
     */
    long getStartTime()
    {
        return (long)m_startTime;
    }
    long getEndTime()
    {
        return (long)m_endTime;
    }
    /**
     * Stops the loop and moves each channel that covers seekSecond to a proportional I-frame
     * index. It does not restart the loop; a later SetPlaybackCmd does that.
     */
    void SetPlaybackSeekTime(long seekSecond)
    {
        stopLoopAndWait();
        for (int i = 0 ;i < fileNameList.size(); i++) {
            LocalPBChannelCtrl ctrl = fileNameList.get(i);
            // Channels with zero or negative duration are skipped, which keeps the division below
            // away from zero.
            if (ctrl.m_endTime - ctrl.m_startTime > 0) {
                if (seekSecond >= ctrl.m_startTime && seekSecond <= ctrl.m_endTime) {
                    // Example: a channel spanning 100 to 200 s with 50 I-frames and a seek to 150
                    // gives 50 * 50 / 100 = 25. Channels whose span does not contain the seek time
                    // keep their position.
                    ctrl.nowIFrame = (int) (ctrl.numOfIFrame * (seekSecond - (long) (ctrl.m_startTime)) / (long) (ctrl.m_endTime - ctrl.m_startTime));

                }
            }
        }

        return;
    }
    /** Clears m_threadEnable and waits until searchPcVideo_LOOP has ended (mLOOP false). */
    private void stopLoopAndWait() {
        // This must not run on the loop thread itself, or mLOOP would never clear and the wait
        // would not end. An interrupt is printed and the wait goes on.
        m_threadEnable = false;
        while (mLOOP) {
            try {
                Thread.sleep(0, 100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs until m_threadEnable is cleared. Each pass selects one frame across all channels,
     * parses its fixed header, waits until the frame is due and hands the payload to the video,
     * audio or GPS consumers. Any skip uses continue, which starts a new selection pass.
     */
    void searchPcVideo_LOOP(){
        int i=0;
        int ret=0;

        // Receives the name-extension bytes from the frame header, zeroed for every frame and
        // filled only when the header flags a length from 1 to 8.
        byte[] fhead=new byte[8];

        String titlestr="";
        boolean skipDelay=false;

        Charset charset=Charset.defaultCharset(); //Get system default encode
        // Camera-name bytes: cTag fills indices 0 to 8, fhead then overwrites 8 to 15, and 16 and
        // 17 stay zero.
        byte[] tmpfhead=new byte[18];

        // The fallback charset depends on the locale, so it is computed once per run.
        String charSet=getCurrentCharset();

        //fetch audio data and convert to PCM
        byte[] adpcm_data = new byte[1024*4];
        // Both scratch arrays hold 4096 entries, which sets the largest audio frame the decoders
        // below accept.
        short[] pcm_data = new short[1024 * 4];
        AudioFrame A_BuffStruct;


        // Also set by the starter before this thread starts, so a waiter never sees false
        // while the loop is pending.
        mLOOP = true;

        // Holds one whole frame from getFrame. The offset checks below keep every copy inside this
        // 1 MiB array.
        byte[] buffer = new byte[1024 * 1024];
        Frame H264Buffer_Struct = null;

        runEnd =false;
        while (m_threadEnable) {

            boolean isFindOne =false;
            double addTime = 0;
            LocalPBChannelCtrl tmp = null;
            if (isForward) {
                // Forward play looks for the smallest next time, so the search starts at the
                // largest value; backward play looks for the largest, so it starts at 0.
                nowFrameTime = Float.MAX_VALUE;
            } else {
                nowFrameTime = 0;
            }

            for (i = 0; i < fileNameList.size(); i++) {
                // hasData is tried first, so getNextIFrame is only called for a channel with
                // nothing buffered. A channel that still has no data after that call is left out
                // of this pass.
                LocalPBChannelCtrl ctrl = fileNameList.get(i);
                //find IFrame and pack
                if (ctrl.hasData() || ctrl.getNextIFrame()) {
                    double tmpTime = ctrl.getNowTime();
                    // Ties keep the first channel found unless the tied channel is the audio
                    // channel. Example: channels 0 and 1 both at 12.0 with audio enabled on
                    // channel 1, so channel 1 is chosen.
                    if ((isForward && (nowFrameTime > tmpTime)) || (!isForward && (nowFrameTime < tmpTime))) {
                        nowFrameTime = tmpTime;
                        tmp = ctrl;
                    } else if (nowFrameTime == tmpTime) {
                        //The audio channel will play in initiative.
                        if (enableAudio && fileNameList.indexOf(ctrl) == audioCh) {
                            nowFrameTime = tmpTime;
                            tmp = ctrl;
                        }
                    }
                    isFindOne = true;
                }
            }

            // No channel had data, which is the end of the recording in the current direction.
            if (isFindOne) {
                // time between this frame and the last one, scaled by the playback speed
                double frameInterval = (nowFrameTime - lastFrameTime) / (double) pb_speed;
                // Example: last time 10.0, current 10.5, speed 4 gives 0.125 s. Backward play
                // gives a negative difference, so the sign is flipped.
                if (frameInterval < 0)
                    frameInterval = -frameInterval;
                // When the read fails, "GET ERROR" is logged and the next pass selects again, with
                // lastFrameTime unchanged.
                if (tmp.getFrame(buffer)) {
                    //set structure
                    FrameData_Tag fhead_pb = new FrameData_Tag();

                    // The header is read at fixed offsets from byte 0 through the checksum at byte
                    // 88, so the header is 92 bytes long; the byte order of the multi-byte fields
                    // is whatever Converter uses.
                    System.arraycopy(buffer, 0, fhead_pb.byID, 0, Sizeof.sizeof(fhead_pb.byID));
                    fhead_pb.byVersion = buffer[8];
                    fhead_pb.byCh = buffer[9];
                    fhead_pb.byAudioCh = buffer[10];
                    System.arraycopy(buffer, 11, fhead_pb.cTag, 0, Sizeof.sizeof(fhead_pb.cTag));
                    System.arraycopy(buffer, 20, fhead_pb.cTagReserved, 0, Sizeof.sizeof(fhead_pb.cTagReserved));
                    fhead_pb.byStreamType = buffer[22];
                    fhead_pb.byFrameType = buffer[23];
                    fhead_pb.byEncStandard = buffer[24];
                    fhead_pb.byEncSize = buffer[25];
                    fhead_pb.byiIPS = buffer[26];
                    fhead_pb.byoIPS = buffer[27];
                    fhead_pb.dwLength = Converter.byteArray2Int(buffer, 28);
                    fhead_pb.wTimeCode = Converter.byteArray2Short(buffer, 32);
                    fhead_pb.byStatus = buffer[34];
                    System.arraycopy(buffer, 35, fhead_pb.byReserved1, 0, Sizeof.sizeof(fhead_pb.byReserved1));
                    fhead_pb.dwSec = Converter.byteArray2Int(buffer, 40);
                    fhead_pb.dwMs = Converter.byteArray2Int(buffer, 44);
                    fhead_pb.dwHiPTS = Converter.byteArray2Int(buffer, 48);
                    fhead_pb.dwLoPTS = Converter.byteArray2Int(buffer, 52);
                    fhead_pb.dwOffPrevGop = Converter.byteArray2Int(buffer, 56);
                    fhead_pb.dwOffNextGop = Converter.byteArray2Int(buffer, 60);
                    fhead_pb.dwChSeq = Converter.byteArray2Int(buffer, 64);
                    fhead_pb.dwSequence = Converter.byteArray2Int(buffer, 68);
                    System.arraycopy(buffer, 72, fhead_pb.byReserved2, 0, Sizeof.sizeof(fhead_pb.byReserved2));
                    fhead_pb.dwCheckSum = Converter.byteArray2Int(buffer, 88);
                    int temp_dataSize;
                    int AudioOffset = 0;
                    // Frames with dwLength below 32 and frames of type 17 are skipped before any
                    // data is copied.
                    if (fhead_pb.dwLength - 32 >= 0 && fhead_pb.byFrameType != 17)
                        temp_dataSize = fhead_pb.dwLength - 32;
                    else {
                        Log.e("searchPcVideo_LOOP", "Skip fhead.byFrameType=" + fhead_pb.byFrameType);
                        continue;
                    }
                    // a 100-byte frame carries its payload right after the 92-byte header
                    int dataOffset = 124;
                    // Otherwise the payload starts at byte 124 and is dwLength - 32 bytes long.
                    // Example: dwLength 1000 gives 968 bytes from 124, ending at 1092, which is 92
                    // + 1000.
                    if (fhead_pb.dwLength == 100) {
                        dataOffset = 92;
                        temp_dataSize = fhead_pb.dwLength;
                    }
                    // Frames whose payload would run past the read buffer or past byData are
                    // dropped rather than copied.
                    if (temp_dataSize > buffer.length - dataOffset || temp_dataSize > fhead_pb.byData.length) {
                        Log.e("searchPcVideo_LOOP", "Skip frame, dwLength=" + fhead_pb.dwLength);
                        continue;
                    }
                    System.arraycopy(buffer, dataOffset, fhead_pb.byData, 0, temp_dataSize);
                    //-------------------------------------------------------------
                    int m_byDynamicRevectorCount = (buffer[119]);
                    if ((m_byDynamicRevectorCount & 0x80) > 0)
                        m_byDynamicRevectorCount &= 0x7F;
                    else
                        m_byDynamicRevectorCount = 0;
                    Arrays.fill(fhead, (byte) 0);  //arrays init
                    if (m_byDynamicRevectorCount > 0 && m_byDynamicRevectorCount <= 8) {
                        // Only 1 to 8 extension bytes are taken, starting at byte 111; any other
                        // count leaves fhead all zero.
                        System.arraycopy(buffer, 103 + 8, fhead, 0, m_byDynamicRevectorCount);
                    }
                    //-------------------------------------------------------------

                    String str_arg1 = Converter.convertByteArrayToString(fhead_pb.byID, Sizeof.sizeof(fhead_pb.byID));
                    // The per-frame refresh means the view's audio switch, not SetAudioOutput,
                    // decides whether audio plays.
                    enableAudio = this.deviceView.isOpenAudioOut();
                    // == binds tighter than &, so this is enableAudio AND (the channel index
                    // equals audioCh).
                    boolean enableForThis = enableAudio & fileNameList.indexOf(tmp) == audioCh;
                    // On the audio channel at normal speed, stream-type-2 frames other than frame
                    // type 1 are dropped when they are already late. Example: initTime 100.0,
                    // interval 0.04 and clock 100.5, so the frame is dropped. lastFrameTime is not
                    // advanced, so the next interval spans the dropped frame.
                    if (((fhead_pb.byStreamType & 0x7F) == 2) && pb_speed == 1 && enableForThis && fhead_pb.byFrameType != 1)
                    {
                        if (initTime + frameInterval < ((double) System.currentTimeMillis()) / 1000)
                            continue;
                    }
                    // The delivery gate. Above speed 1 only stream-type-2 frames pass; at speed 1,
                    // stream type 3 and every frame of the audio channel also pass. Frames that
                    // fail the gate are neither paced nor delivered.
                    if ((fhead_pb.byStreamType == 3) && pb_speed == 1 || (fhead_pb.byStreamType & 0x7F) == 2 || (pb_speed == 1 && enableForThis)) //video or audio
                    {
                        // After a wait has been cut to 3 s, the next frame adds no interval, so
                        // the time removed by the cut is not added back.
                        if (skipDelay) {
                            skipDelay = false;
                        } else {
                            addTime = frameInterval;
                        }
                        initTime += addTime;
                        // wait until the frame's play time; waits longer than 3 seconds are cut short
                        if (fhead_pb.byStreamType != 1 && fhead_pb.byStreamType != 3) {
                            // Stream types 1 and 3 skip this wait and only advance initTime. Other
                            // frames poll the clock every millisecond until they are due or the
                            // loop is stopped.
                            while (true) {
                                double nowSystemTime = ((double) System.currentTimeMillis()) / 1000;
                                if (!(nowSystemTime < initTime) || !m_threadEnable)
                                    break;
                                // Example: initTime is 10 s ahead of the clock, so the thread
                                // sleeps 3 s and initTime becomes the previous due time plus 3,
                                // releasing the frame after the shortened wait.
                                if (initTime - nowSystemTime > 3.0) {
                                    try {
                                        Thread.sleep(3000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    initTime = initTime - addTime + 3.0;
                                    skipDelay = true;
                                    break;
                                }
                                try {
                                    Thread.sleep(1, 0);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                skipDelay = false;
                            }
                        }
                        // A stop that arrives during the wait ends the loop without delivering
                        // this frame.
                        if (!m_threadEnable)
                            break;
                        lastFrameTime = nowFrameTime;

                        // Video is delivered only for frames whose 8-byte ID reads as this marker
                        // string and whose length is under 1 MiB.
                        if (str_arg1.equals("pteeeld")) {
                            if (fhead_pb.dwLength < (1024 * 1024)) {
                                // The one combination skipped here (encode size 1, stream type 2,
                                // frame type 3) is the same one the GPS branch below treats as
                                // OSD.
                                if (fhead_pb.byEncSize != 1 || ((fhead_pb.byStreamType & 0x7F) != 2) || (fhead_pb.byFrameType != 3)) {
                                    H264Buffer_Struct = new Frame(temp_dataSize);
                                    H264Buffer_Struct.m_bytesRead = temp_dataSize;
                                    H264Buffer_Struct.m_byEncSize = fhead_pb.byEncSize;
                                    // The consumer sees the channel's list index, not the header's
                                    // byCh, and the frame's second count as its time.
                                    H264Buffer_Struct.m_ch = fileNameList.indexOf(tmp);
                                    H264Buffer_Struct.m_nowTime = fhead_pb.dwSec;
                                    System.arraycopy(fhead_pb.cTag, 0, tmpfhead, 0, 9);
                                    System.arraycopy(fhead, 0, tmpfhead, 8, 8);
                                    // Bytes that the detector reports as UTF-8 are decoded with
                                    // the system default charset; all others use the locale-based
                                    // charset.
                                    if (isUTF8(tmpfhead)) {
                                        H264Buffer_Struct.m_camName = Converter.convertByteArrayToString(tmpfhead, 18, charset.toString());
                                    } else {
                                        H264Buffer_Struct.m_camName = Converter.convertByteArrayToString(tmpfhead, 18, charSet);
                                    }
                                    H264Buffer_Struct.m_devName = "Playback";
                                    H264Buffer_Struct.m_videoFormat = Message_H.VideoFormat.NTSC;
                                    H264Buffer_Struct.m_byFrameType = fhead_pb.byFrameType;
                                    H264Buffer_Struct.m_is_sdevice = false;
                                    H264Buffer_Struct.m_magic_no = -1;
                                    H264Buffer_Struct.m_byEnc_std = fhead_pb.byEncStandard;
                                    //copy the frame payload.
                                    System.arraycopy(fhead_pb.byData, 0, H264Buffer_Struct.m_ch_buffer, 0, temp_dataSize);
                                    try {
                                        // An interrupted put drops the frame without a log line.
                                        FrameReceiveQueue.m_videoQueue.put(H264Buffer_Struct);
                                        H264Decoder.H264Thread_Wakeup();

                                    } catch (InterruptedException e) {

                                    }
                                }
                            }
                        }
                        //audio
                        if (fhead_pb.byStreamType == 1) {
                            // Audio requires stream type exactly 1, without the masking used for
                            // video. It plays at 16 kHz when byEncSize is 16 and at 8 kHz
                            // otherwise, and the player is rebuilt when the rate changes.
                            int enc_sampleRate = 8000;
                            if (fhead_pb.byEncSize == 16)
                                enc_sampleRate = 16000;
                            if (Audio_Struct.m_player == null) {
                                Audio_Struct.AudioThread_Player_Init(enc_sampleRate);
                                Audio_Struct.AudioThread_Player_Start();
                            } else {
                                if (Audio_Struct.m_player.getSampleRate() != enc_sampleRate) {
                                    Audio_Struct.AudioThread_Player_Stop();
                                    Audio_Struct.AudioThread_Player_Init(enc_sampleRate);
                                    Audio_Struct.AudioThread_Player_Start();
                                }
                            }

                            // Audio payloads are decoded only when bit 0x08 of byVersion is set;
                            // otherwise the frame produces no audio.
                            if ((fhead_pb.byVersion & 0x08) > 0) {
                                if (fhead_pb.byEncStandard == -127) //PCMU
                                {
                                    audio_offset = AudioOffset;
                                    // AudioOffset is still 0 here, so the whole payload is G.711
                                    // data, limited to 4096 bytes.
                                    audio_len = temp_dataSize - AudioOffset;
                                    if (audio_len < 0 || audio_len > adpcm_data.length || audio_len > pcm_data.length) {
                                        Log.e("searchPcVideo_LOOP", "Skip audio frame, len=" + audio_len);
                                        continue;
                                    }
                                    System.arraycopy(fhead_pb.byData, audio_offset, adpcm_data, 0, audio_len);
                                    G711uLaw2PcmDecoder(adpcm_data, pcm_data, audio_len);
                                    A_BuffStruct = new AudioFrame(audio_len * 2);
                                    // Each 16-bit sample is written low byte first. Example:
                                    // 0x1234 becomes 0x34, 0x12, so the output has twice the input
                                    // length.
                                    for (i = 0; i < audio_len; i++) {
                                        A_BuffStruct.m_buffer[i * 2 + 0] = (byte) (pcm_data[i] & 0xFF);
                                        A_BuffStruct.m_buffer[i * 2 + 1] = (byte) ((pcm_data[i] >> 8) & 0xFF);
                                    }

                                    try {
                                        //put in array
                                        FrameReceiveQueue.m_audioQueue.put(A_BuffStruct);
                                        //wake up Audio Player Thread
                                        Audio_Struct.AudioThread_Player_Wakeup();
                                    } catch (InterruptedException e) {
                                        Log.i("audio_DATAConnect_LOOP[A_PCMU]", e.getMessage() + e.getStackTrace());
                                    }
                                } else if (fhead_pb.byEncStandard == -126) //PCMA
                                {
                                    audio_offset = AudioOffset;
                                    audio_len = temp_dataSize - AudioOffset;
                                    if (audio_len < 0 || audio_len > adpcm_data.length || audio_len > pcm_data.length) {
                                        Log.e("searchPcVideo_LOOP", "Skip audio frame, len=" + audio_len);
                                        continue;
                                    }
                                    System.arraycopy(fhead_pb.byData, audio_offset, adpcm_data, 0, audio_len);
                                    G711ALaw2PcmDecoder(adpcm_data, pcm_data, audio_len);
                                    A_BuffStruct = new AudioFrame(audio_len * 2);
                                    for (i = 0; i < audio_len; i++) {
                                        A_BuffStruct.m_buffer[i * 2 + 0] = (byte) (pcm_data[i] & 0xFF);
                                        A_BuffStruct.m_buffer[i * 2 + 1] = (byte) ((pcm_data[i] >> 8) & 0xFF);
                                    }

                                    try {
                                        //put in array
                                        FrameReceiveQueue.m_audioQueue.put(A_BuffStruct);
                                        //wake up Audio Player Thread
                                        Audio_Struct.AudioThread_Player_Wakeup();
                                    } catch (InterruptedException e) {
                                        Log.i("audio_DATAConnect_LOOP[A_PCMA]", e.getMessage() + e.getStackTrace());
                                    }
                                } else if (fhead_pb.byEncStandard == -125) //L PCM
                                {
                                    audio_offset = AudioOffset;
                                    audio_len = temp_dataSize - AudioOffset;
                                    // Linear PCM is already sample data, so it is copied unchanged
                                    // into an AudioFrame of the same length.
                                    if (audio_len < 0 || audio_len > adpcm_data.length) {
                                        Log.e("searchPcVideo_LOOP", "Skip audio frame, len=" + audio_len);
                                        continue;
                                    }
                                    System.arraycopy(fhead_pb.byData, audio_offset, adpcm_data, 0, audio_len);

                                    A_BuffStruct = new AudioFrame(audio_len);
                                    for (i = 0; i < audio_len; i++) {
                                        A_BuffStruct.m_buffer[i] = (byte) (adpcm_data[i] & 0xff);
                                    }

                                    try {
                                        //put in array
                                        FrameReceiveQueue.m_audioQueue.put(A_BuffStruct);
                                        //wake up Audio Player Thread
                                        Audio_Struct.AudioThread_Player_Wakeup();
                                    } catch (InterruptedException e) {
                                        Log.i("audio_DATAConnect_LOOP[A_LPCM]", e.getMessage() + e.getStackTrace());
                                    }
                                } else        // ADPCM
                                {
                                    // In ADPCM frames the first 28 payload bytes are skipped,
                                    // bytes 28 to 31 carry the decoder's previous value and step
                                    // index, and the samples start at byte 32.
                                    AudioOffset = 28;
                                    adpcm_state.valprev[0] = Converter.byteArray2Short(fhead_pb.byData, AudioOffset);
                                    adpcm_state.index[0] = Converter.byteArray2Short(fhead_pb.byData, AudioOffset + 2);

                                    audio_offset = 28 + 4;
                                    audio_len = temp_dataSize - 28 - 4;

                                    Log.i("audio_DATAConnect_LOOP[ADPCM]", "=== audio_len>" + (audio_len));
                                    // Each ADPCM byte yields two samples, so the sample count, not
                                    // the byte count, must fit pcm_data. Example: a 544-byte
                                    // payload gives 512 bytes, 1024 samples and 2048 output bytes.
                                    if (audio_len < 0 || audio_len > adpcm_data.length || audio_len * 2 > pcm_data.length) {
                                        Log.e("searchPcVideo_LOOP", "Skip audio frame, len=" + audio_len);
                                        continue;
                                    }
                                    System.arraycopy(fhead_pb.byData, audio_offset, adpcm_data, 0, audio_len);
                                    Adpcm2PcmDecoder(adpcm_data, pcm_data, audio_len, adpcm_state.valprev, adpcm_state.index);

                                    // The output is four bytes per input byte: two samples of two
                                    // bytes each.
                                    A_BuffStruct = new AudioFrame(audio_len * 4);
                                    for (i = 0; i < (audio_len * 2); i++) {
                                        A_BuffStruct.m_buffer[i * 2 + 0] = (byte) (pcm_data[i] & 0xFF);
                                        A_BuffStruct.m_buffer[i * 2 + 1] = (byte) ((pcm_data[i] >> 8) & 0xFF);
                                    }
                                    try {
                                        //put in array
                                        FrameReceiveQueue.m_audioQueue.put(A_BuffStruct);
                                        //wake up Audio Player Thread
                                        Audio_Struct.AudioThread_Player_Wakeup();
                                    } catch (InterruptedException e) {
                                        Log.i("audio_DATAConnect_LOOP[ADPCM]", e.getMessage() + e.getStackTrace());
                                    }
                                }
                            }
                        }
                        //respond gps
                        if (str_arg1.equals("pteeeld"))
                        {
                            if (fhead_pb.dwLength < (1024 * 1024)) {
                                if (fhead_pb.byEncSize != 1 || fhead_pb.byFrameType != 3)  //not OSD
                                {
                                    // GPS data arrives as stream type 3, frame type 16, with an
                                    // NMEA sentence at the start of the payload.
                                    if (fhead_pb.byStreamType == 3 && fhead_pb.byFrameType == 16)
                                    {
                                        try {
                                            byte[] gpsinfo_byData = m_lastGps_pb.data;
                                            // Exactly 100 bytes are copied, and the last one is
                                            // zeroed so that the sentence scan in gps_field and
                                            // the callers' zero search end inside the buffer.
                                            System.arraycopy(fhead_pb.byData, 0, gpsinfo_byData, 0, 100);
                                            gpsinfo_byData[100 - 1] = 0;
                                            GpsCoordinate GPSdata = new GpsCoordinate();
                                            // Speed is parsed and the fix is queued only when the
                                            // position parses. The header's byCh and the list
                                            // index are both stored.
                                            if (GPS_Str2Deg(gpsinfo_byData, GPSdata)) {
                                                GPS_Str2Speedx10(gpsinfo_byData, GPSdata);
                                                GPSdata.m_ch = fhead_pb.byCh;
                                                GPSdata.m_pos = fileNameList.indexOf(tmp);
                                                GPSdata.m_dev_name = "Playback";
                                                GPSReceiveQueue.m_gpsQueue.put(GPSdata);
                                                GPSReciver.GPSThread_Wakeup();
                                            }
                                        } catch (InterruptedException e) {
                                            Log.i("gps_DATAConnect_LOOP", e.getMessage() + e.getStackTrace());
                                        }
                                    }
                                }
                            }
                        }

                        //reset title
                        int titleCmd;
                        // The lock pairs with the write in SetPlaybackCmd. m_cmd only changes
                        // after the loop has been stopped, so it is constant for one run.
                        cmdLock.lock();
                        titleCmd = m_cmd;
                        cmdLock.unlock();
                        if (titleCmd != Message_H.PB_ENUM.PB_SF.get_value()) {
                            titlestr = "";
                            ret = 0;
                        }
                        //find title and stop
                        if (titleCmd == Message_H.PB_ENUM.PB_SF.get_value()) {
                            // In PB_SF mode the first delivered frame's 9-byte tag is remembered,
                            // and the run stops after the first later frame whose tag matches it.
                            // runEnd stays false in this case.
                            String tmpTitle=Converter.convertByteArrayToString(fhead_pb.cTag, 9, charSet);
                            if(ret==0)
                                titlestr=Converter.convertByteArrayToString(fhead_pb.cTag, 9, charSet);
                            else {
                                if(tmpTitle.equals(titlestr)){
                                    m_threadEnable=false;
                                }
                            }
                            ret++;
                        }

                    }
                } else {
                    Log.e("searchPcVideo_LOOP", "GET ERROR");
                }
            } else {
                Log.e("searchPcVideo_LOOP", "NO_ENABLE");
                // Clearing the flag first ends the loop. The view is then notified, and runEnd
                // records that the data ran out.
                m_threadEnable = false;
                deviceView.sendPlayBackcmd(5, "Playback");
                runEnd = true;
                break;
            }
        }
        // Clearing mLOOP releases stopLoopAndWait.
        Log.e("searchPcVideo_LOOP", "End of loop");
        mLOOP = false;
    }


    /**
     * Returns true only when the detector names exactly "UTF-8"; an undetermined result (null)
     * counts as false.
     */
    private boolean isUTF8(byte[] data){
        UniversalDetector detector = null;
        boolean isUTF8 =false;
        try {
            detector = new UniversalDetector();
            detector.handleData(data);
            detector.dataEnd();
            String encoding = detector.getDetectedCharset();
            Log.i("Charset", "Result "+encoding);
            detector.reset();
            isUTF8 = ((encoding != null) && (encoding.equals("UTF-8")));

        } catch (UnsupportedCharsetException e)
        {
            Log.i("UnsupportedCharset", "Charset not support!");
        }
        return isUTF8;
    }
    /**
     * Parses latitude and longitude from $GPRMC (fields 3 to 6), $GPGLL (1 to 4) or $GPGGA (2 to
     * 5). A malformed number sets that coordinate to 0 and returns false. A missing field leaves
     * the coordinate untouched and still returns true. Example: "5125.1288,N" gives 51 +
     * 25.1288/60, about 51.418813, and "01208.5531,W" gives about -12.142552.
     */
    private boolean gps_coordinate(byte[] bufgps,GpsCoordinate m_gps)
    {
        // $GPGLL,5125.1288,N,01208.5531,W,034829.00,A*36
        // $GPRMC,034829.00,A,5125.1288,N,01208.5531,W,0.201,,071116,,,A*65
        int sz = 100;
        byte []	latlon_field = new byte[sz];
        byte []	num_field = new byte[sz];
        int			idx;
        boolean isNS =false;
        boolean isEW =false;

        // Sentences of any other type return false, so no fix is queued for them.
        if( new String(bufgps).substring(0,6).equals("$GPRMC") ){
            if( gps_field( 3, bufgps, latlon_field ) && gps_field( 4, bufgps, num_field ) ) {
                // The field copy ends with a zero byte, so idx becomes the text length.
                for(idx = 0; idx < sz; ++idx) {
                    if(latlon_field[idx] == 0) break;
                }
                try {
                    m_gps.m_latitude = GPS2DEG(Double.parseDouble(new String(latlon_field,0,idx)));
                } catch (Exception e) {
                    m_gps.m_latitude = 0;		//NG.
                    return false;
                }
                if(num_field[0] == 'S') {
                    isNS= true;					//negative.
                }
            }
            if( gps_field( 5, bufgps, latlon_field ) && gps_field( 6, bufgps, num_field ) ) {
                for(idx = 0; idx < sz; ++idx) {
                    if(latlon_field[idx] == 0) break;
                }
                try {
                    m_gps.m_longitude = GPS2DEG(Double.parseDouble(new String(latlon_field,0,idx)));
                } catch (Exception e) {
                    m_gps.m_longitude = 0;		//NG.
                    return false;
                }
                if(num_field[0] == 'W') {					//negative.
                    isEW= true;
                }

            }

        } else if( new String(bufgps).substring(0,6).equals("$GPGLL") ){
            if( gps_field( 1, bufgps, latlon_field ) && gps_field( 2, bufgps, num_field ) ) {
                for(idx = 0; idx < sz; ++idx) {
                    if(latlon_field[idx] == 0) break;
                }
                try {
                    m_gps.m_latitude = GPS2DEG(Double.parseDouble(new String(latlon_field,0,idx)));
                } catch (Exception e) {
                    m_gps.m_latitude  = 0;		//NG.
                    return false;
                }
                if(num_field[0] == 'S') {
                    isNS = true;					//negative.
                }
            }
            if( gps_field( 3, bufgps, latlon_field ) && gps_field( 4, bufgps, num_field ) ) {
                for(idx = 0; idx < sz; ++idx) {
                    if(latlon_field[idx] == 0) break;
                }
                try {
                    m_gps.m_longitude = GPS2DEG(Double.parseDouble(new String(latlon_field,0,idx)));
                } catch (Exception e) {
                    m_gps.m_longitude  = 0;		//NG.
                    return false;
                }
                if(num_field[0] == 'W') {					//negative.
                    isEW = true;
                }
            }
        } else if( new String(bufgps).substring(0,6).equals("$GPGGA") ){
            // $GPGGA,034828.00,5125.1287,N,01208.5531,W,1,03,3.87,213.2,M,-29.1,M,,*6C

            if( gps_field( 2, bufgps, latlon_field ) && gps_field( 3, bufgps, num_field ) ) {
                for(idx = 0; idx < sz; ++idx) {
                    if(latlon_field[idx] == 0) break;
                }
                try {
                    m_gps.m_latitude = GPS2DEG(Double.parseDouble(new String(latlon_field,0,idx)));
                } catch (Exception e) {
                    m_gps.m_latitude = 0;		//NG.
                    return false;
                }
                if(num_field[0] == 'S') {
                    isNS = true;					//negative.
                }
            }
            if( gps_field( 4, bufgps, latlon_field ) && gps_field( 5, bufgps, num_field ) ) {
                for(idx = 0; idx < sz; ++idx) {
                    if(latlon_field[idx] == 0) break;
                }
                try {
                    m_gps.m_longitude = GPS2DEG(Double.parseDouble(new String(latlon_field,0,idx)));
                } catch (Exception e) {
                    m_gps.m_longitude = 0;		//NG.
                    return false;
                }
                if(num_field[0] == 'W') {					//negative.
                    isEW = true;
                }

            }
        } else {
            return false;
        }
        // Signs are applied after both fields are parsed, so S and W negate values already in
        // degrees.
        if (isNS) {
            m_gps.m_latitude *= -1.0;
        }
        if (isEW) {
            m_gps.m_longitude *= -1.0;
        }
        return true;
    }
    //  nth = 1,2...  start with 1.
    private boolean gps_field( int nth, byte[] bufgps, byte[] fld )
    {
        // Field nth starts after the nth ',' or '*', counted from index 1 because index 0 holds
        // '$'. The copy stops at the next ',', '*', CR or LF, not at a zero byte, and the result
        // is zero-terminated. Example: "$GPGLL,5125.1288,N" with nth 1 gives "5125.1288". The
        // method returns false when the sentence has fewer than nth separators.
        int fld_idx = 0;
        int fld_count = 0;
        // Zeroing the first byte means a caller that ignores the false return reads an empty
        // field.
        fld[0] = 0;		//NULL
        int	Len = bufgps.length;

        //~ first ',' or '*'
        for(fld_idx = 1; fld_count < nth && fld_idx < Len; ++fld_idx) {
            if(bufgps[fld_idx] == ',') ++fld_count;
            if(bufgps[fld_idx] == '*') ++fld_count;
        }
        if(fld_count != nth) return false;

        //~ second ',' (including error case ',')
        for(fld_count = 0; fld_idx < Len; ++fld_idx) {
            if(bufgps[fld_idx] == ',') break;
            if(bufgps[fld_idx] == '*') break;
            if(bufgps[fld_idx] == 0x0d) break;			//0x0d
            if(bufgps[fld_idx] == 0x0a) break;			//0x0a
            fld[fld_count++] = bufgps[fld_idx];
        }
        fld[fld_count] = 0;

        return true;
    }
    /**
     * Only the position is parsed here; the result of gps_coordinate is passed through unchanged.
     */
    private boolean GPS_Str2Deg(byte[] gpsInfo_byData, GpsCoordinate gpsInfo_data)
    {
        if(gps_coordinate(gpsInfo_byData, gpsInfo_data)) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Stores speed in tenths of km/h. $GPRMC field 7 is in knots, so 0.201 kn becomes 0.201 *
     * 1.852 * 10, about 3.72. $GPVTG field 7 is taken as km/h. Other sentence types, and an empty
     * or unparsable field, store 0.
     */
    private void GPS_Str2Speedx10(byte[] gpsInfo_byData, GpsCoordinate gpsInfo_data)
    {
        double speed_gps = 0;
        byte []	latlon_field = new byte[32];
        double Knot2Km=1.852;
        try {
            if(new String(gpsInfo_byData).substring(0,6).equals("$GPRMC")) {
                gps_field( 7, gpsInfo_byData, latlon_field );
                int i;
                for(i = 0; i < 32; ++i) {
                    if(latlon_field[i] == 0) break;
                }
                speed_gps = Double.parseDouble(new String(latlon_field,0,i)) * Knot2Km * 10;
            } else if(new String(gpsInfo_byData).substring(0,6).equals("$GPVTG")) {
                gps_field( 7, gpsInfo_byData, latlon_field );
                int i;
                for(i = 0; i < 32; ++i) {
                    if(latlon_field[i] == 0) break;
                }
                speed_gps = Double.parseDouble(new String(latlon_field,0,i)) * 10; //[km/h] x1/10
            }
        } catch (Exception e) {
            speed_gps = 0;
        }
        gpsInfo_data.m_speedx10 = speed_gps;
    }
    /**
     * Converts NMEA ddmm.mmmm to decimal degrees: the whole hundreds are degrees and the remainder
     * is minutes divided by 60. Example: 3030.0 gives 30 + 30/60 = 30.5.
     */
    private double GPS2DEG ( double src )
    {
        double	deg;
        double	min, fMin;

        //~ To Degree format.  (23:45.1900 ==> 23.7532)
        deg = (int)(src / 100.0);
        min = src - deg * 100.0;

        fMin = min / 60.0;
        deg = deg + fMin;
        return	deg;
    }
    /**
     * Picks a legacy code page from the default locale's language code. Chinese chooses BIG5 or
     * GBK from the app's configured locale, and BIG5 is also used when no view is available. Other
     * Chinese variants and unlisted languages fall back to the system default charset's display
     * name.
     */
    public String getCurrentCharset(){
        String language = "";
        if(deviceView != null)
            language = deviceView.getResources().getConfiguration().locale.toString();
        // The matching uses contains on the language code, so the Hebrew test looks for "iw", the
        // code Locale reports for Hebrew.
        String country = Locale.getDefault().getLanguage().toLowerCase();
        String charsetName = Charset.defaultCharset().displayName();
        if(country.contains("de") || country.contains("cs") || country.contains("pl"))
            return "Cp1250";
        else if(country.contains("ru"))
            return "Cp1251";
        else if(country.contains("it") || country.contains("fr") || country.contains("pt") || country.contains("es"))
            return "Cp1252";
        else if(country.contains("tr"))
            return "Cp1254";
        else if(country.contains("el"))
            return "Cp1253";
        else if(country.contains("th"))
            return "Cp874";
        else if(country.contains("zh")){
            if(language.equals("") ||
                    language.contains("zh_TW") ||
                    language.toString().equals("zh_HK") ||
                    Locale.TAIWAN.toString().equals(language) ||
                    Locale.TRADITIONAL_CHINESE.toString().equals(language))
                return "BIG5";
            else if(Locale.CHINA.toString().equals(language) ||
                    Locale.SIMPLIFIED_CHINESE.toString().equals(language))
                return "GBK";
        }
        else if(country.contains("ja"))
            return "SJIS";
        else if(country.contains("iw"))
            return "Cp1255";
        else if(country.contains("ar") || country.contains("fa"))
            return "Cp1256";
        else if(country.contains("sv") ||
                country.contains("fi") ||
                country.contains("nb") ||
                country.contains("nn") ||
                country.contains("da") ||
                country.contains("nl"))
            return "Cp1252";
        return charsetName;
    }
    /**
     * Returns 1 at once; the command takes effect later on its own thread.
     */
    long SetPlaybackCmd(int cmd)
    {
        new Thread(){
            @Override
            public void run() {
                synchronized (cmdSerial) {
                int ctlcmd = cmd & 0x0000FFFF;
                int speed = 1;
                // The low 16 bits select the command and the high 16 bits give the speed exponent.
                // Example: 0x00020004 means PB_FF with speed 1 << 2 = 4.
                int scale = (cmd & 0xFFFF0000) >> 16;

                speed = speed << (scale);
                // Every command stops a running loop first, so stop and pause only need to leave
                // it stopped.
                stopLoopAndWait();
                switch (ctlcmd) {
                    case 2: // PB_PLAY
                        Log.i("SetPlaybackCmd", "PB_PLAY");
                        isForward = true;
                        isFast = false;
                        initTime = ((double) System.currentTimeMillis()) / 1000;
                        pb_speed = 1;
                        m_threadEnable = true;
                        break;
                    // Stop rewinds every channel and lastFrameTime but does not start the loop.
                    case 0: // PB_STOP
                        isForward = true;
                        isFast = false;
                        lastFrameTime = m_startTime;
                        Log.i("SetPlaybackCmd", "m_startTime=" + m_startTime);
                        Log.i("SetPlaybackCmd", "lastFrameTime=" + lastFrameTime);
                        pb_speed = 1;
                        for (int i=0 ;i<fileNameList.size(); i++) {
                            LocalPBChannelCtrl ctrl = fileNameList.get(i);
                            ctrl.reset();
                        }
                        break;
                    // Pause keeps the channel positions and lastFrameTime, so a later PB_PLAY
                    // resumes from them with initTime reset to now.
                    case 3: // PB_PAUSE
                        Log.i("SetPlaybackCmd", "PB_PAUSE");
                        isForward = true;
                        isFast = false;
                        pb_speed = 1;
                        break;
                    // Slow mode plays at speed 1 without resetting initTime, so pacing continues
                    // from its previous value.
                    case 5: // PB_SF
                        Log.i("SetPlaybackCmd", "PB_SF");
                        isForward = true;
                        isFast = false;
                        pb_speed = 1;
                        m_threadEnable = true;
                        break;
                    case 4: // PB_FF
                        Log.i("SetPlaybackCmd", "PB_FF");
                        isForward = true;
                        isFast = true;
                        initTime = ((double) System.currentTimeMillis()) / 1000;
                        pb_speed = speed;
                        m_threadEnable = true;
                        break;
                    case 6: // PB_FB
                        Log.i("SetPlaybackCmd", "PB_FB " + " speed=" + speed);
                        isForward = false;
                        isFast = true;
                        initTime = ((double) System.currentTimeMillis()) / 1000;
                        pb_speed = speed;
                        m_threadEnable = true;
                        break;
                    default:
                        // Unknown codes return here, after the loop has been stopped but before
                        // m_cmd or pb_state change.
                        return;

                }
                // Direction and fast mode are copied to every channel before the loop starts
                // reading them.
                for (int i=0 ;i<fileNameList.size(); i++) {
                    LocalPBChannelCtrl ctrl = fileNameList.get(i);
                    ctrl.isFast = isFast;
                    ctrl.isForward = isForward;
                }
                cmdLock.lock();
                m_cmd = ctlcmd;
                cmdLock.unlock();
                if (m_threadEnable) {
                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            searchPcVideo_LOOP();
                        }
                    };
                    // Set before the thread starts, so a following command's stopLoopAndWait
                    // cannot slip past a loop that has not yet begun.
                    mLOOP = true;
                    t.start();
                }
                // Recorded for every handled command, including stop and pause.
                pb_state = ctlcmd;
                }
            }
        }.start();

        return 1;
    }
}
