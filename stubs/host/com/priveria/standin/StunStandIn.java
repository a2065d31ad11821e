/*
 * Stand-in for the STUN server the app asks first (stun.camservice.example, UDP 3478, RFC 5389): it answers
 * each Binding request with a Binding success response that carries the address and port it saw the request
 * come from, as XOR-MAPPED-ADDRESS (and MAPPED-ADDRESS). It binds to the address that host name resolves to.
 */
package com.priveria.standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class StunStandIn extends Thread {
    public static final String HOST = "stun.camservice.example";
    static final int MAGIC_COOKIE = 0x2112A442;
    private static StunStandIn running;
    final DatagramSocket socket;

    /** Starts the server once per process; false when its port can't be had. */
    public static synchronized boolean start(int port) {
        if (running != null) return true;
        try {
            running = new StunStandIn(new DatagramSocket(new InetSocketAddress(InetAddress.getByName(HOST), port)));
            running.start();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    StunStandIn(DatagramSocket socket) {
        super("stun-standin");
        setDaemon(true);
        this.socket = socket;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[1500];
        while (true) {
            try {
                DatagramPacket in = new DatagramPacket(buffer, buffer.length);
                socket.receive(in);
                if (in.getLength() < 20 || buffer[0] != 0 || buffer[1] != 1) continue; // not a Binding request
                byte[] ip = in.getAddress().getAddress();
                if (ip.length != 4) continue;
                int port = in.getPort();
                byte[] out = new byte[20 + 24];
                out[0] = 0x01;
                out[1] = 0x01;
                out[3] = 24;
                System.arraycopy(buffer, 4, out, 4, 16); // magic cookie and transaction id
                attribute(out, 20, 0x0001, port, ip, false);
                attribute(out, 32, 0x0020, port, ip, true);
                socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    static void attribute(byte[] out, int at, int type, int port, byte[] ip, boolean xor) {
        out[at] = (byte) (type >> 8);
        out[at + 1] = (byte) type;
        out[at + 3] = 8;
        out[at + 5] = 0x01; // IPv4
        int p = xor ? port ^ (MAGIC_COOKIE >>> 16) : port;
        out[at + 6] = (byte) (p >> 8);
        out[at + 7] = (byte) p;
        for (int i = 0; i < 4; i++) out[at + 8 + i] = (byte) (xor ? ip[i] ^ (MAGIC_COOKIE >>> (24 - 8 * i)) : ip[i]);
    }
}
