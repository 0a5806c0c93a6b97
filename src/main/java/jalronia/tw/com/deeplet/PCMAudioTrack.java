/*
 * Thread that plays 16-bit mono PCM frames from FrameReceiveQueue.m_audioQueue through a streaming
 * AudioTrack and repacks frames of any size into fixed 4096-byte writes. When the queue is empty
 * it waits on its own monitor and resumes only when Notify_Wakeup is called. free ends the loop,
 * after which the track is released and any leftover frames are discarded.
 */
package jalronia.tw.com.deeplet;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

class PCMAudioTrack extends Thread {
    private boolean m_keep_running = true ;
    private AudioTrack Player;

    PCMAudioTrack(int sampleRate){
        Player = new AudioTrack (AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,AudioFormat.ENCODING_PCM_16BIT, 8192, AudioTrack.MODE_STREAM);
    }

    // Drop all queued audio frames
    private void dropFrames () {

        while (FrameReceiveQueue.m_audioQueue.size() > 0) {
            try {
                FrameReceiveQueue.m_audioQueue.take();
            } catch (InterruptedException e) {

            }
        }
    }

    public void free(){
        m_keep_running = false ;
        // The thread is woken only while it waits, so that it can see the cleared flag and leave
        // the loop.
        if( getState().equals(State.WAITING) )
            Notify_Wakeup();
    }

    @Override
    public synchronized void run() {

        byte [] bufferToPlay = new byte[4096];
        int bufferToPlay_offset = 0;
        Player.play();
        while (m_keep_running) {

            try {
                if (FrameReceiveQueue.m_audioQueue.size() == 0) {
                    wait();
                } else {
                    AudioFrame audioFrame = FrameReceiveQueue.m_audioQueue.take();


                    // Bytes still needed to fill the staging buffer, which keeps its partial data
                    // from earlier frames.
                    int buff_val = bufferToPlay.length - bufferToPlay_offset;
                    int buff_idx = 0;


                    // Writes full 4096-byte blocks while enough data remains. Example with offset
                    // 3000 and a 5000-byte frame: 1096 bytes fill and flush the buffer, then the
                    // remaining 3904 bytes are staged and the offset becomes 3904.
                    while ((audioFrame.m_buffer.length - buff_idx + bufferToPlay_offset) >= bufferToPlay.length) {
                        System.arraycopy(audioFrame.m_buffer, buff_idx, bufferToPlay, bufferToPlay_offset, buff_val);
                        Player.write(bufferToPlay, 0, bufferToPlay.length);
                        buff_idx = buff_idx + buff_val;
                        bufferToPlay_offset = 0;
                        buff_val = bufferToPlay.length;
                    }

                    System.arraycopy(audioFrame.m_buffer, buff_idx, bufferToPlay, bufferToPlay_offset, audioFrame.m_buffer.length - buff_idx);
                    bufferToPlay_offset = bufferToPlay_offset + (audioFrame.m_buffer.length - buff_idx);

                    audioFrame.m_buffer = null;
                }
            } catch (InterruptedException e) {

            }
        }

        Player.flush();
        Player.stop();
        Player.release();
        Player = null;

        // Frames queued after playback stopped are drained so that they do not stay in the shared
        // queue.
        dropFrames();
    }

    public synchronized void Notify_Wakeup (){
        notify();
    }

    public int getSampleRate() {
        return Player.getSampleRate();
    }
}
