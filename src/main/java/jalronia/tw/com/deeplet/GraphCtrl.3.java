package jalronia.tw.com.deeplet;
import android.util.Log;

/**
 * Keeps the live-view selection state and builds the command 60 messages that carry it. The last_*
 * fields mirror what was last sent successfully.
 */
class GraphCtrl extends Thread implements GraphCtrl_H {
    VtLiveChsParamTag3 m_VtLiveChsParam;

    boolean m_open_google_map;
    boolean is_connecting;
    int m_channelWidth;
    int m_channelHeight;

    /**
     * This is the frame size from the last successful SetLiveChs. It is compared to skip unchanged
     * requests.
     */
    int m_last_channelWidth;
    int m_last_channelHeight;
    int m_live_chs;
    int m_live_auds;
    int m_live_chs32;
    int m_live_auds32;
    int m_live_data_filter;
    int m_live_data_filter32;
    /**
     * These hold the values from the last successful send. The pending m_live_* fields can differ
     * from them.
     */
    int last_live_chs;
    int last_live_auds;
    int last_live_chs32;
    int last_live_auds32;
    int last_live_data_filter;
    int last_live_data_filter32;
    boolean m_is_playback;
    int m_zoomMode;
    EventStatusTag2 event_status;
    boolean m_is_status_after_sendpbcmd;
    Message_Small_Tag m_ctrlMsg;

    /**
     * Sends command 60 with new channel masks and data filters, reusing the last sent audio masks.
     * Returns 1 when sent or when nothing changed. Returns -1 when not connected or when the send
     * fails.
     */
    public long SetLiveChs(int liveChs, int live_data_filter, int live_chs32, int live_data_filter32)
    {
        // Both senders reuse m_ctrlMsg, so it is cleared before each rebuild.
        m_ctrlMsg.clear();

        // While the map is open, every mask and filter is forced to -1 (all bits set), both in the
        // pending fields and in the message, whatever the caller passed.
        if(m_open_google_map)
            liveChs = -1;
        m_live_chs = liveChs;

        if(m_open_google_map) {
            live_chs32 = -1;
        }
        m_live_chs32 = live_chs32;

        m_live_data_filter = live_data_filter;
        if(m_open_google_map)
            m_live_data_filter = -1;

        m_live_data_filter32 = live_data_filter32;
        if(m_open_google_map)
            m_live_data_filter32 = -1;

        // The m_live_* fields are already updated here even when not connected. In that case
        // nothing is sent or recorded as last sent, and -1 is returned.
        if (is_connecting) {
            // treat the channel masks as unsigned 32-bit values
            long int_liveChs = liveChs;
            // The masks are read as unsigned here. -1 becomes 4294967295 (0xFFFFFFFF), so all 32
            // channel bits test as set. 0 becomes 4294967296, whose low 32 bits are zero, so no
            // channel tests as set. Only bits 0 to 31 are ever tested.
            if (liveChs <= 0)
                int_liveChs = int_liveChs + 4294967296L;

            long int_liveChs32 = live_chs32;
            if (live_chs32 <= 0)
                int_liveChs32 = int_liveChs32 + 4294967296L;



            // Audio masks are not a parameter here. The last successfully sent ones are sent again
            // unchanged.
            m_live_auds = last_live_auds;
            m_live_auds32 = last_live_auds32;

            // Only the two channel masks and the frame size are compared. A call that changes only
            // the data filters returns 1 without sending.
            if ((liveChs == last_live_chs) && (live_chs32 == last_live_chs32) && (m_channelWidth == m_last_channelWidth) && (m_channelHeight == m_last_channelHeight)) {
                return 1;
            } else {
                m_VtLiveChsParam.liveChs = liveChs;
                m_VtLiveChsParam.liveAuds = last_live_auds;



                Log.i("GraphCtrl", "liveChs32=" + live_chs32);
                if(m_open_google_map) {
                    m_VtLiveChsParam.liveChs32 = -1;
                }
                else
                {
                    m_VtLiveChsParam.liveChs32 = live_chs32;
                }

                m_VtLiveChsParam.liveAuds32 = last_live_auds32;




                m_VtLiveChsParam.dataFilter = live_data_filter;
                if(m_open_google_map)
                    m_VtLiveChsParam.dataFilter = -1;

                m_VtLiveChsParam.dataFilter32 = live_data_filter32;
                if(m_open_google_map)
                    m_VtLiveChsParam.dataFilter32 = -1;

                // ext_length is stepped through 0, 144 and 444 as the blocks are filled. Only the
                // final value is serialized.
                m_VtLiveChsParam.ext_length = 0;
                for (int i = 0; i < 16; i++) {
                    m_VtLiveChsParam.is_record[i] = false;

                    // Bit i of the low mask selects channel i. Selected channels get the current
                    // frame size; the others get 0 by 0.
                    long int_live_chs = int_liveChs;
                    if ((int_live_chs & ((long) 1 << i)) != 0) {
                        m_VtLiveChsParam.ch_width[i] = m_channelWidth;
                        m_VtLiveChsParam.ch_height[i] = m_channelHeight;
                    } else {
                        m_VtLiveChsParam.ch_width[i] = 0;
                        m_VtLiveChsParam.ch_height[i] = 0;
                    }
                }

                m_VtLiveChsParam.ext_length = 144;
                for (int i = 0; i < 16; i++) {
                    m_VtLiveChsParam.is_record_hi[i] = false;

                    long int_live_chs = int_liveChs;
                    // Bits 16 to 31 of the same mask fill the hi arrays, so channel 16+i uses
                    // index i.
                    if ((int_live_chs & ((long) 1 << (i + 16))) != 0) {
                        m_VtLiveChsParam.ch_width_hi[i] = m_channelWidth;
                        m_VtLiveChsParam.ch_height_hi[i] = m_channelHeight;
                    } else {
                        m_VtLiveChsParam.ch_width_hi[i] = 0;
                        m_VtLiveChsParam.ch_height_hi[i] = 0;
                    }
                }

                // ext_length ends at 444, and that is the value written. If Sizeof gives 4 per int
                // and 1 per boolean, 144 is the hi block (16 flags plus 32 ints) and 300 is the
                // 32-channel block (3 ints, 32 flags, 64 ints).
                m_VtLiveChsParam.ext_length = 144 + 300;
                Log.e("SetLiveChs","chs_long32=" + int_liveChs32);
                for (int i = 0; i < 32; i++) {
                    m_VtLiveChsParam.is_record_32_hi[i] = false;

                    long int_live_chs32 = int_liveChs32;
                    // The second mask covers another 32 channels with its own bits 0 to 31.
                    if ((int_live_chs32 & ((long) 1 << i)) != 0) {
                        m_VtLiveChsParam.ch_width_32_hi[i] = m_channelWidth;
                        m_VtLiveChsParam.ch_height_32_hi[i] = m_channelHeight;
                    } else {
                        m_VtLiveChsParam.ch_width_32_hi[i] = 0;
                        m_VtLiveChsParam.ch_height_32_hi[i] = 0;
                    }
                }

                // The write order below is the message layout. Moving or resizing any block shifts
                // every later field.
                int Message_Small_Tag_param = 0;

                System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.liveChs), 0, m_ctrlMsg.param, Message_Small_Tag_param, Sizeof.sizeof(m_VtLiveChsParam.liveChs));
                Message_Small_Tag_param += Sizeof.sizeof(m_VtLiveChsParam.liveChs);

                System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.liveAuds), 0, m_ctrlMsg.param, Message_Small_Tag_param, Sizeof.sizeof(m_VtLiveChsParam.liveAuds));
                Message_Small_Tag_param += Sizeof.sizeof(m_VtLiveChsParam.liveAuds);

                System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.dataFilter), 0, m_ctrlMsg.param, Message_Small_Tag_param, Sizeof.sizeof(m_VtLiveChsParam.dataFilter));
                Message_Small_Tag_param += Sizeof.sizeof(m_VtLiveChsParam.dataFilter);

                for (int i = 0; i < 16; i++) {
                    // In zoom mode 1 every flag goes out as true, whatever is_record holds. The
                    // offset still advances by the element's size, so the layout stays the same.
                    if (m_zoomMode == 1) {
                        Boolean is_record = true;
                        System.arraycopy(Converter.Bool2ByteLH(is_record), 0, m_ctrlMsg.param, Message_Small_Tag_param, Sizeof.sizeof(is_record));
                    } else {
                        System.arraycopy(Converter.Bool2ByteLH(m_VtLiveChsParam.is_record[i]), 0, m_ctrlMsg.param, Message_Small_Tag_param, Sizeof.sizeof(m_VtLiveChsParam.is_record[i]));
                    }
                    Message_Small_Tag_param += Sizeof.sizeof(m_VtLiveChsParam.is_record[i]);
                }
                for (int i = 0; i < 16; i++) {
                    System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_width[i]), 0, m_ctrlMsg.param, Message_Small_Tag_param, Sizeof.sizeof(m_VtLiveChsParam.ch_width[i]));
                    Message_Small_Tag_param += Sizeof.sizeof(m_VtLiveChsParam.ch_width[i]);
                }
                for (int i = 0; i < 16; i++) {
                    System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_height[i]), 0, m_ctrlMsg.param, Message_Small_Tag_param, Sizeof.sizeof(m_VtLiveChsParam.ch_height[i]));
                    Message_Small_Tag_param += Sizeof.sizeof(m_VtLiveChsParam.ch_height[i]);
                }
                System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ext_length), 0, m_ctrlMsg.param, Message_Small_Tag_param, Sizeof.sizeof(m_VtLiveChsParam.ext_length));
                Message_Small_Tag_param += Sizeof.sizeof(m_VtLiveChsParam.ext_length);

                for (int i = 0; i < 16; i++) {
                    if (m_zoomMode == 1) {
                        Boolean is_record = true;
                        System.arraycopy(Converter.Bool2ByteLH(is_record), 0, m_ctrlMsg.param, Message_Small_Tag_param, Sizeof.sizeof(is_record));
                    } else {
                        System.arraycopy(Converter.Bool2ByteLH(m_VtLiveChsParam.is_record_hi[i]), 0, m_ctrlMsg.param, Message_Small_Tag_param, Sizeof.sizeof(m_VtLiveChsParam.is_record_hi[i]));
                    }
                    Message_Small_Tag_param += Sizeof.sizeof(m_VtLiveChsParam.is_record_hi[i]);
                }
                for (int i = 0; i < 16; i++) {
                    System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_width_hi[i]), 0, m_ctrlMsg.param, Message_Small_Tag_param, Sizeof.sizeof(m_VtLiveChsParam.ch_width_hi[i]));
                    Message_Small_Tag_param += Sizeof.sizeof(m_VtLiveChsParam.ch_width_hi[i]);
                }
                for (int i = 0; i < 16; i++) {
                    System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_height_hi[i]), 0, m_ctrlMsg.param, Message_Small_Tag_param, Sizeof.sizeof(m_VtLiveChsParam.ch_height_hi[i]));
                    Message_Small_Tag_param += Sizeof.sizeof(m_VtLiveChsParam.ch_height_hi[i]);
                }


                System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.liveChs32), 0, m_ctrlMsg.param, Message_Small_Tag_param, Sizeof.sizeof(m_VtLiveChsParam.liveChs32));
                Message_Small_Tag_param += Sizeof.sizeof(m_VtLiveChsParam.liveChs32);

                System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.liveAuds32), 0, m_ctrlMsg.param, Message_Small_Tag_param, Sizeof.sizeof(m_VtLiveChsParam.liveAuds32));
                Message_Small_Tag_param += Sizeof.sizeof(m_VtLiveChsParam.liveAuds32);

                System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.dataFilter32), 0, m_ctrlMsg.param, Message_Small_Tag_param, Sizeof.sizeof(m_VtLiveChsParam.dataFilter32));
                Message_Small_Tag_param += Sizeof.sizeof(m_VtLiveChsParam.dataFilter32);

                for (int i = 0; i < 32; i++) {
                    if (m_zoomMode == 1) {
                        Boolean is_record = true;
                        System.arraycopy(Converter.Bool2ByteLH(is_record), 0, m_ctrlMsg.param, Message_Small_Tag_param, Sizeof.sizeof(is_record));
                    } else {
                        System.arraycopy(Converter.Bool2ByteLH(m_VtLiveChsParam.is_record_32_hi[i]), 0, m_ctrlMsg.param, Message_Small_Tag_param, Sizeof.sizeof(m_VtLiveChsParam.is_record_32_hi[i]));
                    }
                    Message_Small_Tag_param += Sizeof.sizeof(m_VtLiveChsParam.is_record_32_hi[i]);
                }
                for (int i = 0; i < 32; i++) {
                    System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_width_32_hi[i]), 0, m_ctrlMsg.param, Message_Small_Tag_param, Sizeof.sizeof(m_VtLiveChsParam.ch_width_32_hi[i]));
                    Message_Small_Tag_param += Sizeof.sizeof(m_VtLiveChsParam.ch_width_32_hi[i]);
                }
                for (int i = 0; i < 32; i++) {
                    System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_height_32_hi[i]), 0, m_ctrlMsg.param, Message_Small_Tag_param, Sizeof.sizeof(m_VtLiveChsParam.ch_height_32_hi[i]));
                    Message_Small_Tag_param += Sizeof.sizeof(m_VtLiveChsParam.ch_height_32_hi[i]);
                }

                // The 17 reserved ints are written as held. This method never sets them.
                for (int i = 0; i < 17; i++) {
                    System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.reserved[i]), 0, m_ctrlMsg.param, Message_Small_Tag_param, Sizeof.sizeof(m_VtLiveChsParam.reserved[i]));
                    Message_Small_Tag_param += Sizeof.sizeof(m_VtLiveChsParam.reserved[i]);
                }



                m_ctrlMsg.cmd = 60;
                // If ints are 4 bytes and booleans 1, the 672 bytes are 160 up to ext_length, 144
                // for the hi block, 300 for the 32-channel block and 68 for the 17 reserved ints.
                m_ctrlMsg.param_len = 672;
                m_ctrlMsg.bAck = false;
                // The last_* values change only when SendMsg returns 1. After a failed send, the
                // same request is sent again on the next call instead of being skipped.
                if (SendMsg(m_ctrlMsg) == 1) {
                    last_live_chs = liveChs;
                    last_live_chs32 = live_chs32;

                    last_live_data_filter = m_live_data_filter;
                    // The filter is saved as the last sent value, then the pending value is
                    // cleared to zero.
                    m_live_data_filter = 0x00000000;
                    last_live_data_filter32 = m_live_data_filter32;
                    m_live_data_filter32 = 0x00000000;
                    m_last_channelWidth = m_channelWidth;
                    m_last_channelHeight = m_channelHeight;

                    return 1;
                } else
                    return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Sends the same command 60 layout with new audio masks, reusing the last sent channel masks
     * and filters. Returns -1 only when the send fails.
     */
    public long SetLiveAudio(int liveAudio, int liveAudio32) {



        m_ctrlMsg.clear();

        // The channel masks come from the last successful SetLiveChs, not from the pending
        // m_live_chs.
        m_live_chs = last_live_chs;
        m_live_auds = liveAudio;

        m_live_chs32 = last_live_chs32;
        m_live_auds32 = liveAudio32;

        if (is_connecting) {
            // Only the audio masks are compared. Changes elsewhere do not trigger a send here.
            if ((liveAudio == last_live_auds) && (liveAudio32 == last_live_auds32)) {
                return 1;
            } else {
                m_VtLiveChsParam.liveChs = m_live_chs;
                m_VtLiveChsParam.liveAuds = liveAudio;

                m_VtLiveChsParam.liveChs32 = last_live_chs32;
                m_VtLiveChsParam.liveAuds32 = liveAudio32;

                // The filters come from last_live_data_filter because SetLiveChs clears
                // m_live_data_filter to 0 after each successful send.
                m_VtLiveChsParam.dataFilter = last_live_data_filter;
                m_VtLiveChsParam.dataFilter32 = last_live_data_filter32;

                m_ctrlMsg.cmd = 60;
                m_ctrlMsg.param_len = 144+300+228;
                m_ctrlMsg.bAck = false;


                m_VtLiveChsParam.ext_length = 0;
                for (int i = 0; i < 16; i++) {
                    m_VtLiveChsParam.is_record[i] = false;

                    // Widening int to long keeps bits 0 to 31, so a negative mask selects the same
                    // channels. For example, -1 selects all 32.
                    long int_live_chs = m_VtLiveChsParam.liveChs;
                    if ((int_live_chs & ((long) 1 << i)) != 0) {
                        // This uses the current frame size but leaves m_last_channelWidth and
                        // m_last_channelHeight untouched. A later SetLiveChs therefore still sees
                        // a size change and resends.
                        m_VtLiveChsParam.ch_width[i] = m_channelWidth;
                        m_VtLiveChsParam.ch_height[i] = m_channelHeight;
                    } else {
                        m_VtLiveChsParam.ch_width[i] = 0;
                        m_VtLiveChsParam.ch_height[i] = 0;
                    }
                }

                m_VtLiveChsParam.ext_length = 144;
                for (int i = 0; i < 16; i++) {
                    m_VtLiveChsParam.is_record_hi[i] = false;

                    long int_live_chs = m_VtLiveChsParam.liveChs;
                    if ((int_live_chs & ((long) 1 << (i + 16))) != 0) {
                        m_VtLiveChsParam.ch_width_hi[i] = m_channelWidth;
                        m_VtLiveChsParam.ch_height_hi[i] = m_channelHeight;
                    } else {
                        m_VtLiveChsParam.ch_width_hi[i] = 0;
                        m_VtLiveChsParam.ch_height_hi[i] = 0;
                    }
                }

                m_VtLiveChsParam.ext_length = 144 + 300;
                for (int i = 0; i < 32; i++) {
                    m_VtLiveChsParam.is_record_32_hi[i] = false;

                    long int_live_chs32 = m_VtLiveChsParam.liveChs32;
                    if ((int_live_chs32 & ((long) 1 << i)) != 0) {
                        m_VtLiveChsParam.ch_width_32_hi[i] = m_channelWidth;
                        m_VtLiveChsParam.ch_height_32_hi[i] = m_channelHeight;
                    } else {
                        m_VtLiveChsParam.ch_width_32_hi[i] = 0;
                        m_VtLiveChsParam.ch_height_32_hi[i] = 0;
                    }
                }

                int Message_Small_Tag_param = 0;

                System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.liveChs), 0, m_ctrlMsg.param, Message_Small_Tag_param, Sizeof.sizeof(m_VtLiveChsParam.liveChs));
                Message_Small_Tag_param += Sizeof.sizeof(m_VtLiveChsParam.liveChs);

                System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.liveAuds), 0, m_ctrlMsg.param, Message_Small_Tag_param, Sizeof.sizeof(m_VtLiveChsParam.liveAuds));
                Message_Small_Tag_param += Sizeof.sizeof(m_VtLiveChsParam.liveAuds);

                System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.dataFilter), 0, m_ctrlMsg.param, Message_Small_Tag_param, Sizeof.sizeof(m_VtLiveChsParam.dataFilter));
                Message_Small_Tag_param += Sizeof.sizeof(m_VtLiveChsParam.dataFilter);

                // There is no zoom-mode override here, so the flags go out as the false values set
                // above.
                for (int i = 0; i < 16; i++) {
                    System.arraycopy(Converter.Bool2ByteLH(m_VtLiveChsParam.is_record[i]), 0, m_ctrlMsg.param, Message_Small_Tag_param, Sizeof.sizeof(m_VtLiveChsParam.is_record[i]));
                    Message_Small_Tag_param += Sizeof.sizeof(m_VtLiveChsParam.is_record[i]);
                }
                for (int i = 0; i < 16; i++) {
                    System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_width[i]), 0, m_ctrlMsg.param, Message_Small_Tag_param, Sizeof.sizeof(m_VtLiveChsParam.ch_width[i]));
                    Message_Small_Tag_param += Sizeof.sizeof(m_VtLiveChsParam.ch_width[i]);
                }
                for (int i = 0; i < 16; i++) {
                    System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_height[i]), 0, m_ctrlMsg.param, Message_Small_Tag_param, Sizeof.sizeof(m_VtLiveChsParam.ch_height[i]));
                    Message_Small_Tag_param += Sizeof.sizeof(m_VtLiveChsParam.ch_height[i]);
                }
                System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ext_length), 0, m_ctrlMsg.param, Message_Small_Tag_param, Sizeof.sizeof(m_VtLiveChsParam.ext_length));
                Message_Small_Tag_param += Sizeof.sizeof(m_VtLiveChsParam.ext_length);

                for (int i = 0; i < 16; i++) {
                    System.arraycopy(Converter.Bool2ByteLH(m_VtLiveChsParam.is_record_hi[i]), 0, m_ctrlMsg.param, Message_Small_Tag_param, Sizeof.sizeof(m_VtLiveChsParam.is_record_hi[i]));
                    Message_Small_Tag_param += Sizeof.sizeof(m_VtLiveChsParam.is_record_hi[i]);
                }
                for (int i = 0; i < 16; i++) {
                    System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_width_hi[i]), 0, m_ctrlMsg.param, Message_Small_Tag_param, Sizeof.sizeof(m_VtLiveChsParam.ch_width_hi[i]));
                    Message_Small_Tag_param += Sizeof.sizeof(m_VtLiveChsParam.ch_width_hi[i]);
                }
                for (int i = 0; i < 16; i++) {
                    System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_height_hi[i]), 0, m_ctrlMsg.param, Message_Small_Tag_param, Sizeof.sizeof(m_VtLiveChsParam.ch_height_hi[i]));
                    Message_Small_Tag_param += Sizeof.sizeof(m_VtLiveChsParam.ch_height_hi[i]);
                }


                System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.liveChs32), 0, m_ctrlMsg.param, Message_Small_Tag_param, Sizeof.sizeof(m_VtLiveChsParam.liveChs32));
                Message_Small_Tag_param += Sizeof.sizeof(m_VtLiveChsParam.liveChs32);

                System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.liveAuds32), 0, m_ctrlMsg.param, Message_Small_Tag_param, Sizeof.sizeof(m_VtLiveChsParam.liveAuds32));
                Message_Small_Tag_param += Sizeof.sizeof(m_VtLiveChsParam.liveAuds32);

                System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.dataFilter32), 0, m_ctrlMsg.param, Message_Small_Tag_param, Sizeof.sizeof(m_VtLiveChsParam.dataFilter32));
                Message_Small_Tag_param += Sizeof.sizeof(m_VtLiveChsParam.dataFilter32);

                for (int i = 0; i < 32; i++) {
                    System.arraycopy(Converter.Bool2ByteLH(m_VtLiveChsParam.is_record_32_hi[i]), 0, m_ctrlMsg.param, Message_Small_Tag_param, Sizeof.sizeof(m_VtLiveChsParam.is_record_32_hi[i]));
                    Message_Small_Tag_param += Sizeof.sizeof(m_VtLiveChsParam.is_record_32_hi[i]);
                }
                for (int i = 0; i < 32; i++) {
                    System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_width_32_hi[i]), 0, m_ctrlMsg.param, Message_Small_Tag_param, Sizeof.sizeof(m_VtLiveChsParam.ch_width_32_hi[i]));
                    Message_Small_Tag_param += Sizeof.sizeof(m_VtLiveChsParam.ch_width_32_hi[i]);
                }
                for (int i = 0; i < 32; i++) {
                    System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.ch_height_32_hi[i]), 0, m_ctrlMsg.param, Message_Small_Tag_param, Sizeof.sizeof(m_VtLiveChsParam.ch_height_32_hi[i]));
                    Message_Small_Tag_param += Sizeof.sizeof(m_VtLiveChsParam.ch_height_32_hi[i]);
                }

                for (int i = 0; i < 17; i++) {
                    System.arraycopy(Converter.Int2ByteLH(m_VtLiveChsParam.reserved[i]), 0, m_ctrlMsg.param, Message_Small_Tag_param, Sizeof.sizeof(m_VtLiveChsParam.reserved[i]));
                    Message_Small_Tag_param += Sizeof.sizeof(m_VtLiveChsParam.reserved[i]);
                }


                if (SendMsg(m_ctrlMsg) == 1) {
                    // The player is stopped only after the send succeeded and both audio masks are
                    // zero.
                    if ((liveAudio == 0) && (liveAudio32 == 0))
                        Audio_Struct.AudioThread_Player_Stop();

                    last_live_auds = liveAudio;
                    last_live_auds32 = liveAudio32;
                    return 1;
                } else
                    return -1;
            }
        } else {
            // When not connected this returns 1, unlike SetLiveChs, which returns -1. m_live_auds
            // is updated but last_live_auds is not, so a later call with the same masks while
            // connected still sends.
            return 1;
        }
    }

    /**
     * Outside playback this always returns false, whatever the flag holds.
     */
    public boolean IsStatusAfterSendPBCmd(){
        if (m_is_playback)
            return m_is_status_after_sendpbcmd;
        else
            return false;
    }

    /**
     * Returns the stored event_status value as it stands. Nothing is queried here.
     */
    public int PB_State(){
        return event_status.pb_state;
    }


}
