/*
 * Gives each test a fresh StubCamera server and a P2PDev that MainHelper reads back from a
 * database row written the way the app writes it, then records what that device reports. State
 * codes from updateAVInfo go into one queue and IO control messages into another. nextState and
 * await take from these queues with timeouts, so a missing event fails the test instead of hanging
 * it. Subclasses call savedDevice or connected first, then read the queues in the order they
 * expect the events.
 */
package com.lorsatec.sdk.p2p.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;

import com.lorsatec.sdk.activity.helper.MainHelper;
import com.lorsatec.sdk.database.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StubCamera;

/** The stand-in camera, a camera saved as the app saves it, its P2PDev built by MainHelper. */
public abstract class StubCameraSession implements IRecvIOCtrlListener, IAVListener {
    protected static final String DID = "CGSN-000123-ABCDE";
    protected static final String VIEW_PWD = "view1234";
    protected static final String ADMIN_PWD = "admin99";
    protected final Context context = RuntimeEnvironment.getApplication();
    protected StubCamera server;
    protected StubCamera.Camera camera;
    protected P2PDev device;
    /**
     * Each entry is {type, data} as handed to onRecvIOCtrlData.
     */
    private final BlockingQueue<Object[]> messages = new LinkedBlockingQueue<>();
    private final BlockingQueue<Integer> states = new LinkedBlockingQueue<>();

    @Before
    public void startCamera() throws Exception {
        server = new StubCamera();
        camera = server.addCamera(DID, VIEW_PWD, ADMIN_PWD, "CGSN-HD", "1.0.0.3");
        // start returns the port the stub listens on, and the device is pointed at it on loopback.
        P2PDev.setServerAddress("127.0.0.1", server.start());
    }

    @After
    public void stopCamera() throws Exception {
        if (device != null)
            device.disconnect();
        server.stop();
    }

    /** Saves a camera as the app does, its DID encoded, with more column/value pairs; its row id. */
    public static int saveCamera(Context context, String name, String did, Object... more) {
        ContentValues values = new ContentValues();
        values.put("cam_name", name);
        values.put("dev_id1", DatabaseHelper.encodeString(did));
        // more is read as column, value pairs, so an odd count reads past its end at more[i + 1].
        for (int i = 0; i < more.length; i += 2)
            values.putObject((String) more[i], more[i + 1]);
        return (int) DatabaseHelper.insert(context, "TabCameras", values);
    }

    protected P2PDev savedDevice(String did, String viewPwd) {
        saveCamera(context, "Door", did, "view_pwd", DatabaseHelper.encodeString(viewPwd), "reserv1", "CGSN-HD");
        // The device is built from the row just saved, not from the arguments directly.
        device = new MainHelper(context).getLastDeviceFromDatabase(did);
        device.regAVListener(this);
        device.regRecvIOCtrlListener(this);
        return device;
    }

    protected P2PDev connected() throws Exception {
        savedDevice(DID, VIEW_PWD).connect();
        assertEquals(5001, nextState());
        assertEquals(5002, nextState());
        return device;
    }

    /** Moves this recorder behind listeners registered since, so await returns after them. */
    protected void recordLast() {
        // A helper created after connected() registers its own listener later, so re-registering
        // puts this recorder after it and await returns only once that helper has seen the
        // message.
        device.unregRecvIOCtrlListener(this);
        device.regRecvIOCtrlListener(this);
    }

    protected int nextState() throws InterruptedException {
        // Waits up to 8 seconds; 0 stands for no state, which fails any equality check against a
        // real code.
        Integer state = states.poll(8, TimeUnit.SECONDS);
        return state == null ? 0 : state;
    }

    /** The data of the next message of this type that reached the listeners. */
    protected byte[] await(int type) throws InterruptedException {
        Object[] message;
        while ((message = messages.poll(5, TimeUnit.SECONDS)) != null) {
            // Messages of other types are taken off the queue and dropped, so a later await cannot
            // see them.
            if ((Integer) message[0] == type)
                return (byte[]) message[1];
        }
        fail("no message " + type);
        return null;
    }

    @Override
    public void onRecvIOCtrlData(int type, Object dev, byte[] data) {
        messages.add(new Object[]{type, data});
    }

    @Override
    public void updateAVInfo(int state, Object dev, int channel, int audio) {
        states.add(state);
    }

    @Override
    public void updateAVInfo2(int state, Object dev, int channel, int audio) {
    }

    @Override
    public void updateVFrame(Bitmap bmp, Object dev) {
    }
}
