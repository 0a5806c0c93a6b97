/*
 * Turns a touch point on the video into a PTZ direction key and sends it through MapCtrl, keeping
 * the last key, the pressed flag and the main channel in static fields. The direction comes from
 * comparing the point's offset from a fixed centre point along each axis. The numeric PTZ command
 * constants are kept alongside.
 */
package jalronia.tw.com.deeplet;

import android.graphics.Point;

public class Ptz {

    static int keyCode = -1;
    /**
     * Computed once at class load; the integer division runs first, so a height of 1920 gives y =
     * 1920/352*240/2 = 600.
     */
    static Point cen = new Point(ActivityCommonAction.DM_WIDTH / 2, ActivityCommonAction.DM_HEIGHT / 352 * 240 / 2);

    static final short PTZ_Zoomin = 1201;
    static final short PTZ_Zoomout = 1202;
    static final short PTZ_Autopan = 1204;
    static final short PTZ_SEQON = 1205;
    static final short PTZ_AutopanS = 1206;
    static final short PTZ_SEQOFF = 1207;
    static final short PTZ_F_MINUS = 1301;
    static final short PTZ_F_PLUS = 1302;
    static final short PTZ_I_PLUS = 1303;
    static final short PTZ_I_MINUS = 1304;
    Message_H.PB_ENUM pb_enum_var;

    static boolean Press;
    static short mainChannel;

    static void PTZ_MoveCtrl(Point point, boolean press, String devID) {
        System.out.printf("Point ( %d , %d)", point.x, point.y);
        if (press) {
            // The larger offset decides the axis and ties go vertical: a point at (900,300) with
            // the centre at (540,600) has dx 360 and dy -300, giving RIGHT.
            if (Math.abs(point.x - cen.x) > Math.abs(point.y - cen.y)) {
                if (point.x - cen.x > 0)
                    keyCode = Message_H.VtSendPtzKey.RM_KEY_RIGHT.get_value();
                else
                    keyCode = Message_H.VtSendPtzKey.RM_KEY_LEFT.get_value();
            } else {
                if (point.y - cen.y > 0)
                    keyCode = Message_H.VtSendPtzKey.RM_KEY_DOWN.get_value();
                else
                    keyCode = Message_H.VtSendPtzKey.RM_KEY_UP.get_value();
            }
        }
        System.out.printf("keyCode %d",keyCode);

        // A release reuses the key from the last press, so the same direction is sent with press
        // false; nothing is sent before the first press.
        if (keyCode != -1)
            MapCtrl.SendPTZKeyCode(devID, mainChannel, press, keyCode, (byte) 0);


    }

}
