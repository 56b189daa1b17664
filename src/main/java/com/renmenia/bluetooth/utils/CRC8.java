package com.renmenia.bluetooth.utils;

/**
 * CRC-8 of a frame 55 AA code len data CRC: polynomial 0x07, init 0x00, no reflection, no final
 * xor, over every byte before the last one.
 */
public class CRC8 {

    private static final int Poly = 0x07;

    /**
     * 计算CRC-8
     */
    private static byte crc(byte[] bytes, int length) {
        int crc = 0x00;
        for (int i = 0; i < length; i++) {
            crc ^= bytes[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                if ((crc & 0x80) != 0) {
                    crc = ((crc << 1) ^ Poly) & 0xFF;
                } else {
                    crc = (crc << 1) & 0xFF;
                }
            }
        }
        return (byte) crc;
    }

    /**
     * 在最后一个字节写入CRC，返回同一数组。空数组原样返回
     */
    public static byte[] append(byte[] packet) {
        if (packet == null || packet.length == 0) return packet;
        packet[packet.length - 1] = crc(packet, packet.length - 1);
        return packet;
    }

    /**
     * 最后一个字节是否为前面所有字节的CRC
     */
    public static boolean check(byte[] packet) {
        if (packet == null || packet.length < 2) return false;
        return packet[packet.length - 1] == crc(packet, packet.length - 1);
    }
}
