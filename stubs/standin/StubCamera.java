// Stand-in for the IP cameras that P2PDev logs in to (a device, not rebuilt): a TCP server on
// 127.0.0.1 hosting one or more camera identities, each answering from the state it keeps.
// Plain Java, no Android.
//
// API:
//   StubCamera server = new StubCamera();
//   StubCamera.Camera cam = server.addCamera(did, viewPassword, adminPassword, modelName, "1.0.0.3");
//   cam.model = 3; cam.maxVideoMode = "720p"; cam.name = "Door";  // optional, before or after start
//   cam.recording = file;                 // the recording it streams (recordingStopsAt: cut short)
//   cam.wakeUpPattern = "p"; cam.asleep = true;   // starts asleep, wakes on its pattern
//   int port = server.start();            // ephemeral port on 127.0.0.1
//   P2PDev.setServerAddress("127.0.0.1", port);
//   server.stop();
//
// Wire (as P2PDev frames it): one channel byte (0 login, 1 IO control, 2 AV, 3 wake-up), a 16-byte
// head, the payload. Login and wake-up heads: type and size, 16-bit little-endian at 0 and 2.
// IO control heads: type at 0, size at 2. AV heads: size 32-bit at 8. A login names a UID (bytes
// 0-31) and the view password (32-63): a UID no camera has gets the connection closed, a wrong
// password AUTH_TYPE_FAILED (4), the right one AUTH_TYPE_OK (3). A request of type T is answered
// with T+1.
// Recording (request 7, answer 8, byte 0 the command): 17 answered with the size at 8-11, then
// the file on the AV channel, flag byte = percent sent - 1, closed by an empty frame; 19 stops it.
// Firmware: 0xEE (name 0-31, size 32-35) starts an image taken in 0xF2 frames (index, length,
// data), each acknowledged by 0xF3 with its index; once the whole size came it sends 0xF5, or
// for a DID starting with D (P2PDev.isDdv) answers 0xF4 with 0xF5. Or 87 chunks (length, up to
// 1024 bytes; a shorter one ends the image) closed by 85 (checksum = sum of the bytes), answered
// 0 or -1; then 79 with byte 1 set restarts into it. An image's first line names its version,
// which the camera reports after the upgrade; it keeps the session over the restart.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubCamera {
    static final int CH_AUTH = 0, CH_IOCTRL = 1, CH_AV = 2, CH_WAKEUP = 3;
    static final int AUTH_OK = 3, AUTH_FAILED = 4;
    static final int SCHEDULE_LENGTH = 52;

    private final Map<String, Camera> cameras = new ConcurrentHashMap<>();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private ServerSocket server;

    /** One camera identity and the settings it keeps. */
    public static class Camera {
        public final String did;
        public volatile String viewPassword;
        public volatile String adminPassword;
        public volatile String modelName;
        public volatile String firmware;
        public volatile String name = "";
        public volatile int model = 0;
        public volatile String maxVideoMode = "1080p";
        public volatile boolean securityDisable = true;
        public volatile boolean emailSnapshot = true;
        /** Set a pattern and asleep = true to start it asleep: it answers nothing until woken. */
        public volatile String wakeUpPattern = null;
        public volatile boolean asleep = false;
        public volatile File recording = null;
        public volatile long recordingStopsAt = Long.MAX_VALUE;

        private volatile boolean streaming = false;
        private long imageSize = -1;
        private final TreeMap<Integer, byte[]> frames = new TreeMap<>();
        private ByteArrayOutputStream chunks = new ByteArrayOutputStream();
        private boolean chunksClosed = false;
        private byte[] pendingImage = null;

        private boolean armEnable = false, lastAuthorized = true;
        private int sirenDuring = 30, sirenVolume = 2, pan = 0, tilt = 0, nextScheduleId = 1;
        private byte[] timeZone = new byte[16], video = new byte[8], brightness = new byte[8],
                detectLevels = new byte[2], motion = new byte[8], outdoorBell = new byte[8],
                push = new byte[8], lighting = new byte[8];
        private final List<byte[]> schedules = new ArrayList<>();

        Camera(String did, String viewPassword, String adminPassword, String modelName, String firmware) {
            this.did = did;
            this.viewPassword = viewPassword;
            this.adminPassword = adminPassword;
            this.modelName = modelName;
            this.firmware = firmware;
        }

        /** The answer to a request of type T, sent as T+1; null for no answer. */
        synchronized byte[] answer(int type, byte[] data) {
            switch (type) {
                case 5:   // firmware version
                    return le(ByteBuffer.allocate(4)).putInt(versionInt(firmware)).array();
                case 83:  // device information
                    return deviceInfo();
                case 21:  // admin password 0-31, view password 32-63
                    adminPassword = text(data, 0, 32);
                    viewPassword = text(data, 32, 32);
                    return new byte[8];
                case 49:  // account 0-31, admin password 32-63
                    adminPassword = text(data, 32, 32);
                    return new byte[8];
                case 23:  // flip (byte 1 = 2, value in 3) or environment mode (byte 1 = 4, value in 4)
                    if (data[1] == 2) video[3] = data[3];
                    else if (data[1] == 4) video[4] = data[4];
                    return video.clone();
                case 25:
                    return video.clone();
                case 130: // brightness
                    brightness = data.clone();
                    return brightness.clone();
                case 128:
                    return brightness.clone();
                case 54:  // time zone
                    timeZone = data.clone();
                    return timeZone.clone();
                case 56:
                    return timeZone.clone();
                case 75:  // detection levels
                    detectLevels = data.clone();
                    return detectLevels.clone();
                case 77:
                    return detectLevels.clone();
                case 31:  // motion detection
                    motion = data.clone();
                    return motion.clone();
                case 159: // outdoor bell / RVDP switch
                    outdoorBell = data.clone();
                    return outdoorBell.clone();
                case 156:
                    return outdoorBell.clone();
                case 79:  // reboot; byte 1 set: into the image that 85 took
                    if (data[1] == 1 && pendingImage != null) restartInto(pendingImage);
                    pendingImage = null;
                    return data.clone();
                case 0x09: // pan/tilt: 1 up, 2 down, 3 left, 4 right; byte 1 the step
                    int step = data[1];
                    if (data[0] == 1) tilt += step;
                    else if (data[0] == 2) tilt -= step;
                    else if (data[0] == 3) pan -= step;
                    else if (data[0] == 4) pan += step;
                    return le(ByteBuffer.allocate(8)).put(data[0]).put(data[1]).putShort((short) 0)
                            .putShort((short) pan).putShort((short) tilt).array();
                case 0x45: // push notification setting
                    push = Arrays.copyOf(data, 8);
                    return push.clone();
                case 0x47:
                    return push.clone();
                case 0x0204: return createSchedule(data);
                case 0x0206: return readSchedules();
                case 0x0208: return updateSchedule(data);
                case 0x020A: return deleteSchedule(data);
                case 0x0350: // arm: byte 0 enable, admin password 8-39
                    lastAuthorized = adminPassword.equals(text(data, 8, 32));
                    if (lastAuthorized) armEnable = data[0] != 0;
                    return armState();
                case 0x0352:
                    return armState();
                case 0x0354: // siren: duration byte 1, volume byte 2
                    sirenDuring = data[1] & 255;
                    sirenVolume = data[2] & 255;
                    return armState();
                case 0x0360: // lighting payload
                    lighting = data.clone();
                    return lighting.clone();
                case 7:    // recording: 17 download, 19 cancel
                    return record(data);
                case 0xEE: // firmware image name and size
                    imageSize = le(ByteBuffer.wrap(data)).getInt(32) & 0xFFFFFFFFL;
                    frames.clear();
                    return data.clone();
                case 0xF2: { // firmware frame: acknowledged by its index
                    ByteBuffer b = le(ByteBuffer.wrap(data));
                    frames.put(b.getInt(0), Arrays.copyOfRange(data, 8, 8 + b.getInt(4)));
                    return Arrays.copyOf(data, 4);
                }
                case 0xF4:
                    return imageWhole() ? restartInto(image()) : null;
                case 87: { // firmware chunk: length 0-3, then the bytes
                    int length = le(ByteBuffer.wrap(data)).getInt(0);
                    if (!chunksClosed && length >= 0 && length <= 1024) {
                        chunks.write(data, 4, length);
                        chunksClosed = length < 1024;
                    }
                    return le(ByteBuffer.allocate(4)).putInt(chunks.size()).array();
                }
                case 85: { // end of the chunks: checksum 0-3
                    byte[] image = chunks.toByteArray();
                    int sum = 0;
                    for (byte x : image) sum += x & 255;
                    boolean ok = chunksClosed && sum == le(ByteBuffer.wrap(data)).getInt(0);
                    pendingImage = ok ? image : null;
                    chunks = new ByteArrayOutputStream();
                    chunksClosed = false;
                    return le(ByteBuffer.allocate(4)).putInt(ok ? 0 : -1).array();
                }
                default:
                    return null;
            }
        }

        private byte[] record(byte[] data) {
            byte[] answer = new byte[12];
            File file = recording;
            answer[0] = data[0];
            if (data[0] == 19) {
                streaming = false;
            } else if (file == null || !file.isFile()) {
                answer[0] = 21;
            } else {
                le(ByteBuffer.wrap(answer)).putInt(8, (int) file.length());
            }
            return answer;
        }

        /** Whether the frames of sendFirmwareFile hold the whole size 0xEE announced. */
        synchronized boolean imageWhole() {
            int held = 0;
            for (byte[] f : frames.values()) held += f.length;
            return imageSize >= 0 && held == imageSize;
        }

        private synchronized byte[] image() {
            ByteArrayOutputStream image = new ByteArrayOutputStream();
            for (byte[] f : frames.values()) image.write(f, 0, f.length);
            return image.toByteArray();
        }

        /** Runs the image from now on: reports the version its first line names. Answer 0. */
        synchronized byte[] restartInto(byte[] image) {
            int end = 0;
            while (end < image.length && end < 32 && image[end] != '\n') end++;
            String version = new String(image, 0, end).trim();
            if (version.matches("\\d+(\\.\\d+){0,3}")) firmware = version;
            imageSize = -1;
            frames.clear();
            return new byte[4];
        }

        boolean takesF4() {
            return did.toUpperCase().startsWith("D");
        }

        /** Streams the recording on the AV channel, closed by an empty frame. */
        void stream(OutputStream out) {
            File file = recording;
            long stopAt = recordingStopsAt;
            streaming = true;
            Thread t = new Thread(() -> {
                long total = file.length(), sent = 0;
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buf = new byte[4096];
                    int n;
                    while (streaming && sent < stopAt
                            && (n = in.read(buf, 0, (int) Math.min(buf.length, stopAt - sent))) > 0) {
                        sent += n;
                        writeAV(out, sent, total, Arrays.copyOf(buf, n));
                    }
                    writeAV(out, sent, total, new byte[0]);
                } catch (IOException e) {
                    // the client went away
                }
            }, "StubCamera-stream");
            t.setDaemon(true);
            t.start();
        }

        private byte[] deviceInfo() {
            byte[] info = new byte[128];
            put(info, 0, modelName, 16);
            put(info, 16, name, 16);
            ByteBuffer b = le(ByteBuffer.wrap(info));
            b.putInt(32, versionInt(firmware)).putInt(36, model);
            put(info, 40, maxVideoMode, 8);
            info[48] = (byte) ((securityDisable ? 1 : 0) | (emailSnapshot ? 2 : 0));
            return info;
        }

        private byte[] armState() {
            byte[] state = new byte[40];
            state[0] = (byte) (armEnable ? 1 : 0);
            state[1] = (byte) sirenDuring;
            state[2] = (byte) sirenVolume;
            state[3] = (byte) (lastAuthorized ? 1 : 0);
            return state;
        }

        // Schedules are kept in Ex_IOCTRL_Schedule's 52-byte record, id little-endian at 0.
        private byte[] createSchedule(byte[] record) {
            byte[] stored = Arrays.copyOf(record, SCHEDULE_LENGTH);
            int id = nextScheduleId++;
            le(ByteBuffer.wrap(stored)).putInt(0, id);
            schedules.add(stored);
            return le(ByteBuffer.allocate(4)).putInt(id).array();
        }

        private byte[] readSchedules() {
            ByteBuffer b = le(ByteBuffer.allocate(8 + SCHEDULE_LENGTH * schedules.size()));
            b.putInt(0).putInt(schedules.size());
            for (byte[] s : schedules) b.put(s);
            return b.array();
        }

        private byte[] updateSchedule(byte[] record) {
            int id = le(ByteBuffer.wrap(record)).getInt(0);
            for (int i = 0; i < schedules.size(); i++) {
                if (le(ByteBuffer.wrap(schedules.get(i))).getInt(0) == id)
                    schedules.set(i, Arrays.copyOf(record, SCHEDULE_LENGTH));
            }
            return Arrays.copyOf(record, 4);
        }

        private byte[] deleteSchedule(byte[] request) {
            int id = le(ByteBuffer.wrap(request)).getInt(0);
            schedules.removeIf(s -> le(ByteBuffer.wrap(s)).getInt(0) == id);
            return Arrays.copyOf(request, 4);
        }
    }

    public Camera addCamera(String did, String viewPassword, String adminPassword, String modelName, String firmware) {
        Camera camera = new Camera(did, viewPassword, adminPassword, modelName, firmware);
        cameras.put(did.toUpperCase(), camera);
        return camera;
    }

    public Camera getCamera(String did) {
        return cameras.get(did.toUpperCase());
    }

    public int start() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    clients.add(client);
                    Thread t = new Thread(() -> serve(client), "StubCamera-client");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "StubCamera-accept");
        accept.setDaemon(true);
        accept.start();
        return server.getLocalPort();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
        for (Socket client : clients) client.close();
    }

    private void serve(Socket client) {
        Camera camera = null;
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            while (true) {
                int channel = in.readUnsignedByte();
                byte[] head = new byte[16];
                in.readFully(head);
                ByteBuffer h = le(ByteBuffer.wrap(head));
                byte[] payload = new byte[channel == CH_AV ? h.getInt(8) : h.getShort(2) & 0xFFFF];
                in.readFully(payload);
                if (channel == CH_WAKEUP) {
                    String pattern = new String(payload);
                    for (Camera c : cameras.values()) {
                        if (c.asleep && pattern.equals(c.wakeUpPattern)) c.asleep = false;
                    }
                } else if (channel == CH_AUTH) {
                    Camera c = cameras.get(text(payload, 0, 32).toUpperCase());
                    if (c == null) return;          // no camera behind this UID
                    if (c.asleep) continue;         // a sleeping camera answers nothing
                    boolean ok = c.viewPassword.equals(text(payload, 32, 32));
                    write(out, CH_AUTH, ok ? AUTH_OK : AUTH_FAILED, new byte[0]);
                    if (!ok) return;
                    camera = c;
                } else if (channel == CH_IOCTRL && camera != null) {
                    int type = h.getShort(0) & 0xFFFF;
                    byte[] answer = camera.answer(type, payload);
                    if (answer != null) write(out, CH_IOCTRL, type + 1, answer);
                    if (type == 7 && answer[0] == 17) camera.stream(out);
                    if (type == 0xF2 && !camera.takesF4() && camera.imageWhole())
                        write(out, CH_IOCTRL, 0xF5, camera.restartInto(camera.image()));
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                client.close();
            } catch (IOException e) {
            }
            clients.remove(client);
        }
    }

    static void write(OutputStream out, int channel, int type, byte[] payload) throws IOException {
        ByteBuffer b = le(ByteBuffer.allocate(17 + payload.length));
        b.put((byte) channel).putShort((short) type).putShort((short) payload.length);
        b.position(17);
        b.put(payload);
        synchronized (out) {
            out.write(b.array());
            out.flush();
        }
    }

    /** One AV frame: flag byte 3 = percent sent - 1 (AVFrameHead.getPercentage adds 1), size at 8. */
    static void writeAV(OutputStream out, long sent, long total, byte[] payload) throws IOException {
        ByteBuffer b = le(ByteBuffer.allocate(17 + payload.length));
        b.put((byte) CH_AV).position(4);
        b.put((byte) Math.max(0, total == 0 ? 99 : sent * 100 / total - 1)).position(9);
        b.putInt(payload.length).position(17);
        b.put(payload);
        synchronized (out) {
            out.write(b.array());
            out.flush();
        }
    }

    static ByteBuffer le(ByteBuffer b) {
        return b.order(ByteOrder.LITTLE_ENDIAN);
    }

    static String text(byte[] data, int start, int length) {
        int end = start;
        while (end < start + length && end < data.length && data[end] != 0) end++;
        return new String(data, start, end - start);
    }

    static void put(byte[] dest, int start, String text, int length) {
        byte[] bytes = text.getBytes();
        System.arraycopy(bytes, 0, dest, start, Math.min(bytes.length, length));
    }

    /** "a.b.c.d" as one number, a in the high byte. */
    static int versionInt(String version) {
        int value = 0;
        for (String part : version.split("\\.")) value = (value << 8) | (Integer.parseInt(part.trim()) & 255);
        return value;
    }
}
