/*
 * Holds one shared decoder thread and forwards control calls to it, loading native libraries and
 * declaring native decoding entry points. Init releases any existing thread before creating and
 * starting a new one. Every forwarding method does nothing while no thread exists.
 */
package jalronia.tw.com.deeplet;

class H264Decoder {
    /**
     * The single shared thread; null before Init and after H264Thread_Close.
     */
    private static H264DecoderThread m_decoder = null;

    public static void Init(DeviceView deviceView) {
        // Closing first means a previously started thread gets free() called before it is
        // replaced, so only one thread is held at a time.
        H264Thread_Close();
        m_decoder = new H264DecoderThread(deviceView);
        m_decoder.start();
    }

    public static void H264Thread_Close() {
        if (m_decoder != null) {
            m_decoder.free();
        }
        // Cleared even when already null, so every wrapper below becomes a no-op until Init runs
        // again.
        m_decoder = null;
    }

    public static void H264Thread_Wakeup() {
        if (m_decoder != null) {
            m_decoder.Notify_Wakeup();
        }
    }

    public static void H264Thread_Wait() {
        if (m_decoder != null) {
            m_decoder.Wait();
        }
    }

    public static void H264Thread_StopUpdate() {
        if (m_decoder != null) {
            m_decoder.stopUpdate();
        }
    }

    public static void H264Thread_StartUpdate() {
        if (m_decoder != null) {
            m_decoder.startUpdate();
        }
    }

    public static int H264Thread_IsStopUpdate() {
        // Three-valued result: -1 when no thread exists, 1 when updates are stopped, 0 otherwise.
        int is_stop = -1;
        if (m_decoder != null) {
            is_stop = (m_decoder.is_stopUpdate()) ? 1 : 0;
        }
        return is_stop;
    }

    public static void decreaseMsgFrameCount() {
        if (m_decoder != null) {
            m_decoder.decreaseMsgFrameCount();
        }
    }

    static {
        // The static initializer runs when the class is first initialized, so both libraries are
        // loaded before any native method below can be called.
        System.loadLibrary("ffmpeg");
        System.loadLibrary("MergeH264AndAdpcm");
    }
    public static native void Init();

    public static native int InitDecoder(int width, int height, int codecId);

    public static native int DecoderNal(byte[] in, int insize, byte[] out, int[] destData, int[] lineSize, int width, int height, int uv_size, boolean isPlaying, boolean isSupportSound);

    public static native int UninitDecoder(int w);

    public static native void Uninit();
}
