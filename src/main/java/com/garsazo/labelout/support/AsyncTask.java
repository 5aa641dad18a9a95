/*
 * Subclasses supply compute. The constructor wires a TaskRunner and a CompletionRunner around this
 * instance and puts a new, unstarted thread running the CompletionRunner into a ThreadHolder;
 * start launches it. The class also finds the machine's MAC addresses: primaryMac tries the
 * localhost interface, then the first entry from allMacs, then a fixed fallback string. Addresses
 * come out as dash-separated uppercase hex.
 */
package com.garsazo.labelout.support;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

// creates background process threads
public abstract class AsyncTask {

    public AsyncTask() {

        TaskRunner taskRunner = new TaskRunner(this);

        CompletionRunner completionRunner = new CompletionRunner(this, taskRunner);

        threadHolder = new ThreadHolder(new Thread(completionRunner));

    }

    public abstract Object compute();

    public final void start() {

        Thread thread = threadHolder.getThread();

        // Nothing starts if the holder returns no thread.
        if (thread != null) {

            thread.start();

        }

    }

    ThreadHolder threadHolder;

    public static String primaryMac() throws IOException {

        try {

            InetAddress localMachine = InetAddress.getLocalHost();

            byte[] macAddress;

            NetworkInterface nif;

            // Loopback interfaces and hardware addresses that are missing or not six bytes are
            // skipped. Any exception, such as an unresolvable host name, is printed and the scan
            // below runs instead.
            if ((nif = NetworkInterface.getByInetAddress(localMachine)) != null && !nif.isLoopback() && ((macAddress = nif.getHardwareAddress()) != null && macAddress.length == 6)) {

                return formatMac(macAddress);

            }

        } catch (Exception exception) {

            exception.printStackTrace();

        }

        // fallback to scanning all network interfaces
        List macs;

        if (!(macs = allMacs()).isEmpty()) {

            return (String) macs.get(0);

        }

        // Reached only when no usable interface exists; allMacs filters out this same string, so
        // it never appears in that list.
        return "01-56-D4-85-F8-99";

    }

    // retrieves all MAC addresses from all non-virtual network interfaces
    public static List allMacs() {

        List macList = new ArrayList();

        // primary localhost mac
        try {

            InetAddress localMachine = InetAddress.getLocalHost();

            NetworkInterface nif;

            // The localhost interface is checked first so it lands at index 0, which primaryMac
            // then prefers; failures here are silently ignored.
            if ((nif = NetworkInterface.getByInetAddress(localMachine)) != null && !nif.isLoopback() && !isVirtual(nif)) {

                byte[] macAddress;

                if ((macAddress = nif.getHardwareAddress()) != null && macAddress.length == 6) {

                    String mac;

                    if (!"01-56-D4-85-F8-99".equalsIgnoreCase(mac = formatMac(macAddress))) {

                        macList.add(mac);

                    }

                }

            }

        } catch (Exception ignored) {


        }

        try {

            Enumeration<NetworkInterface> interfaces;

            if ((interfaces = NetworkInterface.getNetworkInterfaces()) != null) {

                while (interfaces.hasMoreElements()) {

                    NetworkInterface iface;

                    byte[] macAddress;
                    // Interfaces that are loopback, virtual, or lack a six-byte hardware address
                    // are skipped, and duplicates of earlier entries are not added again.
                    if (!(iface = interfaces.nextElement()).isLoopback() && !isVirtual(iface) && ((macAddress = iface.getHardwareAddress()) != null && macAddress.length == 6)) {

                        String mac;

                        if (!"01-56-D4-85-F8-99".equalsIgnoreCase(mac = formatMac(macAddress)) && !macList.contains(mac)) {

                            macList.add(mac);

                        }

                    }

                }

            }

        } catch (Exception exception) {

            exception.printStackTrace();

        }

        return macList;

    }

    // identifies virtual or point-to-point network interfaces
    private static boolean isVirtual(NetworkInterface nif) {

        try {

            // These calls can throw SocketException; it is ignored and the name check decides.
            if (nif.isVirtual() || nif.isPointToPoint()) {

                return true;

            }

        } catch (Exception ignored) {


        }

        String data;

        // Name and display name are lower-cased and searched for known substrings; for example
        // "tun0", or a display name containing "VPN", counts as virtual.
        if (!(data = (String.valueOf(nif.getName()) + " " + nif.getDisplayName()).toLowerCase()).contains("virtual") && !data.contains("vmware")) {

            if (!data.contains("vbox") && !data.contains("hyper-v") && !data.contains("wsl") && !data.contains("docker") && !data.contains("vpn") && !data.contains("tap-") && !data.contains("tun") && !data.contains("bluetooth") && !data.contains("teredo") && !data.contains("isatap")) {

                return false;

            }

        }

        return true;

    }

    // formats 6-byte mac address into dash-delimited uppercase hex string
    private static String formatMac(byte[] macAddress) {

        // format mac address in hex
        String hex = AsyncTask.toHex(macAddress).toUpperCase();

        // insert dash separators between hex pairs
        hex = hex.substring(0, 2) + "-" + hex.substring(2, 4) + "-" + hex.substring(4, 6) + "-" + hex.substring(6, 8) + "-" + hex.substring(8, 10) + "-" + hex.substring(10, 12);

        // Expects exactly six bytes, giving 12 hex digits split into pairs such as "00-1A-...";
        // callers check the length first.
        return hex;

    }

    // converts byte array to hex string
    private static String toHex(byte[] bytes) {

        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < bytes.length; i++) {

            // Adding 0x100 forces three hex digits and substring(1) keeps the low two: 0x0A gives
            // "10a", then "0a".
            buffer.append(java.lang.Integer.toString((bytes[i] & 0xFF) + 0x100, 16).substring(1));

        }

        return buffer.toString();

    }

}
