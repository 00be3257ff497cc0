/*
 * Repeatedly asks a P2P device to wake up with a given pattern until the device reports an
 * outcome. run starts a private HandlerThread, registers for AV callbacks and sends the first
 * wakeUp. updateAVInfo posts each callback to the handler, which either retries or calls cancel.
 * cancel unregisters the listener and stops the thread.
 */
package com.lorsatec.sdk.p2p.device.ovseries;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.lorsatec.sdk.p2p.device.IAVListener;
import com.lorsatec.sdk.p2p.device.P2PDev;

/**
 * 唤醒模型
 */
public class WakeUpModel implements IAVListener {
    /** P2P设备实例 */
    private P2PDev cam = null;
    /** 唤醒模式串 */
    private String wakeupPattern = null;
    /** 线程 */
    HandlerThread handlerThread = new HandlerThread("HandlerThread");
    /** 线程消息处理 */
    private Handler handler;
    /** 重试次数 */
    private int retryCount = 0;

    /**
     * 构造唤醒模式
     * @param cam P2P设备实例
     * @param wakeupPattern 唤醒模式串
     */
    public WakeUpModel(P2PDev cam, String wakeupPattern) {
        this.cam = cam;
        this.wakeupPattern = wakeupPattern;
    }

    /**
     * 启动唤醒
     */
    public void run() {
        // With a null camera or a null pattern, nothing is started and cancel also does nothing.
        if (cam != null && wakeupPattern != null) {
            //初始化Handler
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // These replies end the attempt immediately; 5005 triggers a retry; any
                        // other value is ignored.
                        case 5002:
                        case 5003:
                        case 5004:
                        case 5006:
                        case 5009:
                            cancel();
                            break;
                        case 5005:
                            //最多重试3次
                            retryCount++;
                            // The first and second 5005 each send wakeUp again, and the third
                            // cancels, so wakeUp is sent at most three times in all.
                            if(retryCount >= 3) {
                                cancel();
                                break;
                            }
                            cam.wakeUp(wakeupPattern);
                            break;
                        default:
                            //默认不做任何事
                            break;
                    }
                }
            };
            //注册消息监听并启动
            cam.regAVListener(this);
            cam.wakeUp(wakeupPattern);
        }
    }

    /**
     * 取消
     */
    public void cancel() {
        if (cam != null && wakeupPattern != null) {
            //取消消息监听并退出
            cam.unregAVListener(this);
            // When called from handleMessage, quit lets the current message finish before the
            // looper stops.
            handlerThread.quit();
            handlerThread.interrupt();
        }
    }

    public void updateAVInfo(int iMsgType, Object param, int iAVChannelNumber, int iAudioOutputOpenState) {
        // handler is only created in run, so the callbacks arrive through the listener that run
        // registers.
        Message msg = handler.obtainMessage();
        msg.what = iMsgType;
        msg.arg1 = iAVChannelNumber;
        msg.arg2 = iAudioOutputOpenState;
        msg.obj = param;
        handler.sendMessage(msg);
    }
    public void updateAVInfo2(int iMsgType, Object param, int iAVChannelNumber, int iAudioOutputOpenState) {
    }

    public void updateVFrame(Bitmap bmpFrame, Object param) {

    }
}
