// Stand-in for the IP cameras on a LAN that answer LanSearchManager's search probe (a device, not
// rebuilt). Plain Java; the tests run it in their own network namespace, where port 7200 is free.
package standin;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Arguments: one DID@address per camera. Each camera answers every "WAI0" probe on UDP 7200, to
 * its sender, with "WAI1" and its DID at offset 16, sent from its own address and, as over a lossy
 * link, twice. Prints "ready" once it listens.
 */
public class LanCamera {
    static final int PORT = 7200;

    public static void main(String[] args) throws Exception {
        DatagramSocket probes = new DatagramSocket(PORT); // the wildcard address also gets broadcasts
        byte[][] answers = new byte[args.length][];
        DatagramSocket[] cameras = new DatagramSocket[args.length];
        for (int i = 0; i < args.length; i++) {
            String[] didAt = args[i].split("@");
            answers[i] = new byte[36];
            System.arraycopy("WAI1".getBytes(StandardCharsets.US_ASCII), 0, answers[i], 0, 4);
            byte[] did = didAt[0].getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(did, 0, answers[i], 16, Math.min(did.length, 20));
            cameras[i] = new DatagramSocket(0, InetAddress.getByName(didAt[1]));
        }
        System.out.println("ready");
        System.out.flush();
        byte[] buf = new byte[64];
        while (true) {
            DatagramPacket probe = new DatagramPacket(buf, buf.length);
            probes.receive(probe);
            if (probe.getLength() < 4 || !"WAI0".equals(new String(buf, 0, 4, StandardCharsets.US_ASCII))) continue;
            for (int i = 0; i < args.length; i++) {
                for (int n = 0; n < 2; n++) {
                    cameras[i].send(new DatagramPacket(answers[i], answers[i].length, probe.getSocketAddress()));
                }
            }
        }
    }
}
