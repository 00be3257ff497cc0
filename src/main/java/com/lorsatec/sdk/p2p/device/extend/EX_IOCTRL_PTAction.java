/*
 * Sends pan-tilt commands to a camera as IO control type 0x09, with an 8-byte payload where byte 0
 * is the command and byte 1 the mode or step. Each send first hands the same payload to the
 * camera's updateRecvIOCtrl and then to sendIOCtrl_outer. LongClickToCenter turns a long-press
 * position in the video view into up to two moves, horizontal first and then vertical, so the
 * camera turns toward the pressed point.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.p2p.device.P2PDev;

import java.util.Arrays;

public class EX_IOCTRL_PTAction {
    public final static int IOCTRL_TYPE_PTZ_COMMAND = 0x09;

    P2PDev m_curCamera = null;
    public EX_IOCTRL_PTAction(P2PDev curCamera) {
        m_curCamera = curCamera;
    }


    /**
     * Passes command and mode through unchecked, each cut to its low 8 bits, and returns the send
     * call's result.
     */
    public int sendIOCtrl_PTAction(int command, int mode) {
        byte[] pCmd = new byte[8];
        Arrays.fill(pCmd, (byte) 0);
        pCmd[0] = (byte) command;
        pCmd[1] = (byte) mode;
        m_curCamera.updateRecvIOCtrl(IOCTRL_TYPE_PTZ_COMMAND, pCmd);
        return m_curCamera.sendIOCtrl_outer(IOCTRL_TYPE_PTZ_COMMAND, pCmd, pCmd.length);
    }

    public void sendIOCtrl_PTAction_new(int command, int mode) {

        byte[] pCmd = new byte[8];
        Arrays.fill(pCmd, (byte) 0);
        //  command
        //  mode = step
        pCmd[0] = (byte) command;
        // A mode outside 0 to 2 leaves byte 1 at zero, so mode 4 is sent as 0; the send result is
        // dropped.
        if(mode >= 0 && mode <= 2)
        {
            pCmd[1] = (byte) mode;
        }

        m_curCamera.updateRecvIOCtrl(IOCTRL_TYPE_PTZ_COMMAND, pCmd);
        m_curCamera.sendIOCtrl_outer(IOCTRL_TYPE_PTZ_COMMAND, pCmd, pCmd.length);
    }

    public void LongClickToCenter(float x, float y, float mViewWidth, float mViewHight)
    {
        // Without this guard, a zero width makes x*5/width infinite or NaN, and a NaN casts to 0,
        // which would send a full-step left or up move.
        if((mViewWidth <= 0 ) || (mViewHight <= 0 )  )
        {
            return;
        }
        else
        {
            calculateLongClickToCenter(x, y, mViewWidth, mViewHight);
        }
    }


    // Splits the view into five zones per axis; the farther from the center, the larger the step.
    private void calculateLongClickToCenter(float x, float y, float mViewWidth, float mViewHight) {
        DebugName.Debug(
                DebugName.LONG_CLICK_TO_CENTER,
                "calculateLongClickToCenter",
                "EX_IOCTRL_PTAction",
                "x="+x+" y="+y+" mViewWidth="+mViewWidth+" mViewHight="+mViewHight + "\n" +
                        " case(x)=" + (int) Math.floor((x*5)/mViewWidth) + " case(y)=" + (int) Math.floor((y*5)/mViewHight));
        // Both stay 0 for the middle zone or a tap outside the view, so only a negative send
        // result triggers the log below.
        int respX = 0;
        int respY = 0;
        // floor(x*5/width) gives 0 to 4 for a tap inside the view, a fifth each, the middle one
        // still; 5 only on the right edge, so it repeats zone 4. Example: width 1000, x 300 gives
        // 1.5, zone 1, so the camera moves left with step 2. A tap outside the view matches no
        // case and sends nothing.
        switch ((int) Math.floor((x*5)/mViewWidth))
        {
            case 0:
                respX = moveLeft(4);
                break;
            case 1:
                respX = moveLeft(2);
                break;
            case 2:
                break;
            case 3:
                respX = moveRight(2);
                break;
            case 4:
                respX = moveRight(4);
                break;
            case 5:
                respX = moveRight(4);
                break;
        }
        // Vertical zones run top to bottom in screen coordinates: a tap at y 100 with height 500
        // gives floor(1.0)=1, so the camera moves up with step 2.
        switch ((int) Math.floor((y*5)/mViewHight))
        {
            case 0:
                respY = moveUp(4);
                break;
            case 1:
                respY = moveUp(2);
                break;
            case 2:
                break;
            case 3:
                respY = moveDown(2);
                break;
            case 4:
                respY = moveDown(4);
                break;
            case 5:
                respY = moveDown(4);
                break;
        }
        // A negative send result is only logged; nothing is retried or undone.
        if( ( respX < 0 ) || ( respY < 0 ) )
        {
            DebugName.Debug(
                    DebugName.LONG_CLICK_TO_CENTER,
                    "calculateLongClickToCenter",
                    "EX_IOCTRL_PTAction",
                    "respX<0 = "+(respX < 0)+" respY<0 = "+(respY < 0));
        }
    }

    /**
     * Command 1 moves up. The step goes in byte 1, and the send result is returned so
     * calculateLongClickToCenter can log a negative value.
     */
    private int moveUp(int mode) {
        DebugName.Debug(
                DebugName.LONG_CLICK_TO_CENTER,
                "moveUp",
                "EX_IOCTRL_PTAction",
                "step="+mode);
        byte[] pCmd = new byte[8];
        Arrays.fill(pCmd, (byte) 0);
        pCmd[0] = 1;
        pCmd[1] = (byte) mode;
        m_curCamera.updateRecvIOCtrl(IOCTRL_TYPE_PTZ_COMMAND, pCmd);
        return m_curCamera.sendIOCtrl_outer(IOCTRL_TYPE_PTZ_COMMAND, pCmd, pCmd.length);
    }
    /**
     * Command 2 moves down, with the same payload layout as moveUp.
     */
    private int moveDown(int mode) {
        DebugName.Debug(
                DebugName.LONG_CLICK_TO_CENTER,
                "moveDown",
                "EX_IOCTRL_PTAction",
                "step="+mode);
        byte[] pCmd = new byte[8];
        Arrays.fill(pCmd, (byte) 0);
        pCmd[0] = 2;
        pCmd[1] = (byte) mode;
        m_curCamera.updateRecvIOCtrl(IOCTRL_TYPE_PTZ_COMMAND, pCmd);
        return m_curCamera.sendIOCtrl_outer(IOCTRL_TYPE_PTZ_COMMAND, pCmd, pCmd.length);
    }
    /**
     * Command 3 moves left.
     */
    private int moveLeft(int mode) {
        DebugName.Debug(
                DebugName.LONG_CLICK_TO_CENTER,
                "moveLeft",
                "EX_IOCTRL_PTAction",
                "step="+mode);
        byte[] pCmd = new byte[8];
        Arrays.fill(pCmd, (byte) 0);
        pCmd[0] = 3;
        pCmd[1] = (byte) mode;
        m_curCamera.updateRecvIOCtrl(IOCTRL_TYPE_PTZ_COMMAND, pCmd);
        return m_curCamera.sendIOCtrl_outer(IOCTRL_TYPE_PTZ_COMMAND, pCmd, pCmd.length);
    }
    /**
     * Command 4 moves right.
     */
    private int moveRight(int mode) {
        DebugName.Debug(
                DebugName.LONG_CLICK_TO_CENTER,
                "moveRight",
                "EX_IOCTRL_PTAction",
                "step="+mode);
        byte[] pCmd = new byte[8];
        Arrays.fill(pCmd, (byte) 0);
        pCmd[0] = 4;
        pCmd[1] = (byte) mode;
        m_curCamera.updateRecvIOCtrl(IOCTRL_TYPE_PTZ_COMMAND, pCmd);
        return m_curCamera.sendIOCtrl_outer(IOCTRL_TYPE_PTZ_COMMAND, pCmd, pCmd.length);
    }

}
