package com.lorsatec.sdk.p2p.device;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The tests' own test host for LAN searches: network namespace "lantest", joined to this machine by
 * a veth pair on 10.213.7.0/24 (10.213.7.1 on this side), with standin.LanCamera answering in it.
 * While it is up, LanSearchManager probes 10.213.7.255 on that link. Needs root and iproute2.
 */
public final class LanTestNet implements AutoCloseable {
    private static final String NS = "lantest", HOST_IF = "lantest0", NS_IF = "lantest1";

    private final FileChannel lock;
    private Process camera;

    /** The address of the i-th camera given to start (0-based). */
    public static String cameraIp(int i) {
        return "10.213.7." + (2 + i);
    }

    /** Starts the namespace with one camera per DID, at cameraIp(0), cameraIp(1)...; none: nothing answers. */
    public static LanTestNet start(String... dids) throws Exception {
        LanTestNet net = new LanTestNet();
        try {
            net.up(dids);
        } catch (Exception | AssertionError e) {
            net.close();
            throw e;
        }
        return net;
    }

    private LanTestNet() throws Exception {
        // One test host at a time on this machine, also across build directories.
        lock = FileChannel.open(Paths.get("/tmp/lantest.lock"), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        lock.lock();
        down(); // left over by a run that was killed
    }

    private void up(String[] dids) throws Exception {
        ip("netns", "add", NS);
        ip("link", "add", HOST_IF, "type", "veth", "peer", "name", NS_IF, "netns", NS);
        ip("addr", "add", "10.213.7.1/24", "brd", "+", "dev", HOST_IF);
        ip("link", "set", HOST_IF, "up");
        for (int i = 0; i < Math.max(1, dids.length); i++) {
            ip("-n", NS, "addr", "add", cameraIp(i) + "/24", "brd", "+", "dev", NS_IF);
        }
        ip("-n", NS, "link", "set", NS_IF, "up");
        if (dids.length > 0) {
            List<String> cmd = new ArrayList<>(Arrays.asList("ip", "netns", "exec", NS,
                    System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                    "-cp", System.getProperty("java.class.path"), "standin.LanCamera"));
            for (int i = 0; i < dids.length; i++) cmd.add(dids[i] + "@" + cameraIp(i));
            camera = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(camera.getInputStream()));
            StringBuilder seen = new StringBuilder();
            for (String line; !"ready".equals(line = out.readLine()); seen.append(line).append('\n')) {
                if (line == null) throw new IllegalStateException("LanCamera did not start:\n" + seen);
            }
        }
        LanSearchManager.GROUP_IP = "10.213.7.255";
    }

    @Override
    public void close() throws Exception {
        LanSearchManager.GROUP_IP = "127.0.0.1"; // without the link, a stray search stays on loopback
        if (camera != null) {
            camera.destroy();
            camera.waitFor();
        }
        down();
        lock.close();
    }

    private static void down() throws Exception {
        run("ip", "link", "del", HOST_IF); // takes its peer in the namespace with it
        run("ip", "netns", "del", NS);
    }

    private static void ip(String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = "ip";
        System.arraycopy(args, 0, cmd, 1, args.length);
        if (run(cmd) != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
    }

    public static int run(String... cmd) throws Exception {
        return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .start().waitFor();
    }
}
