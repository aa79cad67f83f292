/*
 * Builds the fixed byte frames for the reader commands: RFID power, tag select and write, memory
 * access, barcode, battery and version. It also holds the one-byte IDs of incoming messages. Most
 * getters return a new array from a fixed template, sometimes patched at fixed offsets with a
 * mode, memory type, power level or caller data. The two power setters are different: they patch
 * and return the shared static OUT_POWER_SETTING array, so each call changes what every holder of
 * that array sees. In most frames the second byte equals the frame's total length.
 */
package com.obraro.networks.goldenbluevips188.data;

import android.util.Log;

import com.obraro.networks.goldenbluevips188.utill.Util;

public class BluetoothPacket {

    private static final String TAG =  "BluetoothPacket";
    private static final boolean D = true;


    // 내부어플 고유 메시지 ID
    public class ID {
        public static final byte IN_RESPONSE = (byte)0x58;
        public static final byte IN_READ_FROM_TAG = 0x38;
        public static final byte IN_SELECT_TAG = 0x34; //Select
        public static final byte IN_WRITE_TO_TAG = 0x36;
        public static final byte IN_RFID_ON = (byte)0x14; // RFID ON
        public static final byte IN_RFID_OFF = (byte)0x15; // RFID OFF
        public static final byte IN_POWER_OFF = 0x23;
        public static final byte IN_INVENTORY_RSSI = 0x44;
        public static final byte IN_BATT_INFO  = 0x67;
        public static final byte IN_READ_BARCODE = 0x2A;
        public static final byte IN_BARCODE_ON = 0x12;
        public static final byte IN_BARCODE_OFF = 0x13;
        public static final byte IN_TAG_ACCESS = 0x6C;
        public static final byte IN_SETTING_POWER_RX = 0x5A; // RFID Power  RX
        public static final byte IN_POWER_TX = 0x1D;
        public static final byte IN_SETTING_POWER_TX = 0x1D; // RFID Power  TX
        public static final byte IN_FIRM_HARDW_ID = 0x11;
    }

    // Access 메모리 종류
    public enum OutAccessMemoryType {
        TID,
        USER,
        RESERVED,
        USER_READ_FROM_TAG
    }

    // 안테나 출력 설정 값 종류
    public enum PowerMode {
        READ,
        WRITE
    }

    // 파워 설정
    public static final byte[] OUT_POWER_SETTING = {
            'Y', '@', 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0x1, (byte) 0xC4,	// 13번지 파워 값
            0, 0, 0, 0, 0,
            0, 0, 0, 0, 0,
            0, 0, 0, 0, 0,
            0, 0, 0, 0, 0,
            0, 0, 0, 0, 0,
            0, 0, 0, 0, 0,
            0, 0, 0, 0, 0,
            0, 0, 0, 0, 0,
            0, 0, 0, 0, 0,
            0, 0, 0, 0, 0,
    };

    /**
     * Returns a newly created six-byte array of 0x99 on each call.
     */
    public static byte[] getInNowBuffering() {

        byte[] packet = new byte[] {
                (byte) 0x99,
                (byte) 0x99,
                (byte) 0x99,
                (byte) 0x99,
                (byte) 0x99,
                (byte) 0x99,
        };

        return packet;
    }

     // 태그 읽기 실패
    public static byte[] getInReadFail() {
        // The second byte, 0x06, equals the six-byte length of the frame.
        byte[] packet = new byte[] {
                'D',
                0x06,
                0x00,
                0x00,
                0x00,
                0x01,
        };

        return packet;
    }

    /**
     * The second byte, 0x04, matches the array length, as in the other four-byte frames below.
     */
    public static byte[] getOutInventoryRssi() {
        byte[] packet = new byte[] {
                0x43,
                0x04,
                0x01,
                0x00,
        };

        return packet;
    }

    public static byte[] getOutReaderOff() {

        // Writes a log line on every call, before the frame is built.
        Log.i("TAG", "UTAREX FINISH APP ");
        byte[] packet = new byte[] {
                0x69,
                0x05,
                0x00,
                0x00,
                0x00,
        };

        return packet;
    }

    // 배터리 잔량 표기.
    public static byte[] getOutBatteryInfo() {
        byte[] packet = new byte[] {
                0x65,
                0x04,
                0x00,
                0x00,
        };

        return packet;
    }

    public static byte[] getOutBarcodeScanOn() {
        byte[] packet = new byte[] {
                0x29,
                0x04,
                0x01,
                0x00,
        };

        return packet;
    }

    public static byte[] getOutBarcodeScanOff() {
        byte[] packet = new byte[] {
                0x28,
                0x04,
                0x01,
                0x00,
        };

        return packet;
    }

    /**
     * Bytes 2 and 3 start at zero, so RESERVED and a null type produce the same frame. TID and
     * USER set byte 2 to 0x2 and 0x3, and USER_READ_FROM_TAG also sets byte 3 to 0x1D.
     */
    public static byte[] getOutAccessMemory(OutAccessMemoryType type) {
        byte[] packet = new byte[] {
                0x37,       //55
                0x9,       //9
                0x0,
                0x0,
                0x0,
                0x0,
                0x0,
                0x0,
                0x0,
        };

        if (type == OutAccessMemoryType.TID) {
            packet[2] = 0x2;
            packet[3] = 0x0;
        } else if (type == OutAccessMemoryType.USER) {
            packet[2] = 0x3;
            packet[3] = 0x0;
        } else if (type == OutAccessMemoryType.RESERVED) {
            packet[2] = 0x0;
            packet[3] = 0x0;
        } else if (type == OutAccessMemoryType.USER_READ_FROM_TAG) {
            packet[2] = 0x3;
            packet[3] = 0x1D;
        }

        return packet;
    }

    // EPC 코드는 3번지부터 채운다.
    public static byte[] getOutSelectTag(byte[] epcCode, byte EpcCodelen) {

        Log.e(TAG, "---- SELECT FRAME LENGTH ==== ["+ Integer.toHexString(EpcCodelen) +"]");

        // 64-byte template whose second byte, 0x40, equals its length. Bytes after the copied EPC
        // keep their fixed values.
        byte[] packet = new byte[] {
                0x33,       // 51
                0x40,       // 64
                0xC,       // 12
                0x77,
                0x77,
                (byte)0xD0,
                (byte)0xD0,
                (byte)0xD0,
                (byte)0xD0,
                (byte)0xD0,
                (byte)0xD0,
                0x00,
                0x00,
                (byte)0xD0,
                (byte)0xD0,
                0x00,
                0x50,           // P
                (byte)0x90,     // \x90
                (byte)0xA0,     // \xa0
                0x04,           // \x04
                0x70,           // p
                (byte)0x90,
                (byte)0xA0,
                0x04,
                (byte)0x90,     // \x90
                (byte)0x90,
                (byte)0xA0,
                0x04,
                (byte)0xB0,     // \xb0
                (byte)0x90,
                (byte)0xA0,
                0x04,
                (byte)0xD0,     // \xd0
                (byte)0x90,
                (byte)0xA0,
                0x04,
                (byte)0xF0,     // \xf0
                (byte)0x90,
                (byte)0xA0,
                0x04,
                0x10,           // \x10
                (byte)0x91,
                (byte)0xA0,
                0x04,
                0x30, // 0
                (byte)0x91,
                (byte)0xA0,
                0x04,
                0x50, // P
                (byte)0x91,
                (byte)0xA0,
                0x04,
                0x6F, // o
                0x00,
                0x6C, // l
                0x00,
                0x6C, // l
                0x00,
                0x48, // H
                0x00,
                0x61, // a
                0x00,
                0x6E, // n
                0x00

        };


        // EpcCodelen minus 0xB bytes of epcCode overwrite the template from index 3; a length of
        // 0x17 copies 12 bytes into indexes 3 to 14. A length of 0xB or less copies nothing.
        // epcCode must hold at least idx bytes, and an idx above 61 runs past the array and throws
        // ArrayIndexOutOfBoundsException.
        int idx = EpcCodelen - 0xB;

        for(int i=0; i<idx; i++) {
            packet[i+3] = epcCode[i];
        }


        return packet;
    }

    // RFID 출력 값 제어
    public static byte[] getOutPowerSet(PowerMode mode) {

        // No copy is made: the shared OUT_POWER_SETTING array is changed in place and returned. A
        // frame returned earlier therefore changes too, and a caller that edits the result changes
        // later frames. WRITE stores 0x01, 0xC4, the template's starting value; any other mode,
        // null included, stores 0x01, 0x88.
        byte[] packet = OUT_POWER_SETTING;


        if (mode == PowerMode.WRITE) {
            packet[12] = 0x1;
            packet[13] = (byte)0xC4;
        }
        else {
            packet[12] = 0x1;
            packet[13] = (byte)0x88;
        }

        return packet;
    }

    public static byte[] getOutRxPowerSetting(int power) {

        // Also works on the shared OUT_POWER_SETTING array, but sets only byte 13 and leaves byte
        // 12 as it was. Byte 12 stays 0x01, because every write to it in this class stores 0x01.
        // Levels 0 to 7 pick rising values, and any other level, negative included, gets 0xC4, the
        // same as level 6.
        byte[] packet = OUT_POWER_SETTING;


        switch (power) {
            case 0:
                packet[13] = (byte)0xA6;
                break;

            case 1:
                packet[13] = (byte)0xAC;
                break;

            case 2:
                packet[13] = (byte)0xB0;
                break;

            case 3:
                packet[13] = (byte)0xB3;
                break;

            case 4:
                packet[13] = (byte)0xB9;
                break;

            case 5:
                packet[13] = (byte)0xBF;
                break;

            case 6:
                packet[13] = (byte)0xC4;
                break;

            case 7:
                packet[13] = (byte)0xCA;
                break;

            default:
                packet[13] = (byte)0xC4;
                break;
        }

        return packet;
    }

    public static byte[] getOutRxPowerRead() {
        byte[] packet = new byte[] {
                'W',
                0x02,
        };

        return packet;
    }

    // RFID TX 출력 설정
    public static byte[] getOutTxPowerSetting(byte power) {
        // power is placed in byte 3 unchanged.
        byte[] packet = new byte[] {
                0x1A,
                0x06,
                0x15,
                power,
                0x3F,
                0x48,
        };

        return packet;
    }

    // RFID TX 출력 읽기
    public static byte[] getOutTxPowerRead() {
        byte[] packet = new byte[] {
                0x1C,
                0x03,
                0x15,
        };

        return packet;
    }

    // H/W S/W 버젼
    public static byte[] getFirm_HD_ID() {
        byte[] packet = new byte[] {
                0x10,
                0x01,
        };

        return packet;
    }

    // Tag-write 과정
    public static byte[] getOutWriteTag(byte[] tagCode, byte EpcCodelen) {


        Log.e(TAG, "---- WEITE FRAME LENGTH ==== ["+ Integer.toHexString(EpcCodelen) +"]");

        // 64 bytes with second byte 0x40. Indexes 9 to 20 hold 0x99 until tag data is copied over
        // them.
        byte[] packet = new byte[] {
                0x35,
                0x40,
                0x01,
                0x02,
                0x00,
                0x00,
                0x00,
                0x00,
                0x06,
                (byte)0x99,
                (byte)0x99,
                (byte)0x99,
                (byte)0x99,
                (byte)0x99,
                (byte)0x99,
                (byte)0x99,
                (byte)0x99,
                (byte)0x99,
                (byte)0x99,
                (byte)0x99,
                (byte)0x99,
                0x41, // A
                0x41, // A
                0x41, // A
                0x7A, // z
                0x00,
                0x00,
                0x00,
                (byte)0xF8,
                0x4D, // M
                (byte)0xA0,
                0x00,
                0x51, // Q
                0x00,
                0x72, // r
                0x00,
                0x66, // f
                0x00,
                0x65, // e
                0x00,
                0x50, // P
                0x00,
                0x72, // r
                0x00,
                0x6F, // o
                0x00,
                0x74, // t
                0x00,
                0x6F, // o
                0x00,
                0x63, // c
                0x00,
                0x6F, // o
                0x00,
                0x6C, // l
                0x00,
                0x6C, // l
                0x00,
                0x48, // H
                0x00,
                0x61, // a
                0x00,
                0x6E, // n
                0x00

        };

        // Copies EpcCodelen minus 0xB bytes of tagCode starting at index 9; a length of 0x17 fills
        // exactly the twelve 0x99 bytes at 9 to 20. Nothing is copied for 0xB or less. tagCode
        // must hold idx bytes, and an idx above 55 runs past the array.
        int idx = EpcCodelen - 0xB;

        for(int i=0; i<idx; i++) {
            packet[i+9] = tagCode[i];        // EPC 코드는 9번지부터
        }

        return packet;
    }

    // User 메모리 쓰기, idx 에 따라 시작 위치(3번지)가 정해진다.
    public static byte[] getOutWriteUser(byte[] pByte , int idx) {

        byte[] packet = new byte[] {
                0x35,
                0x40,
                0x03,
                0x00,
                0x00,
                0x00,
                0x00,
                0x00,
                0x08,
                (byte)0x99,
                (byte)0x99,
                (byte)0x99,
                (byte)0x99,
                (byte)0x99,
                (byte)0x99,
                (byte)0x99,
                (byte)0x99,
                (byte)0x99,
                (byte)0x99,
                (byte)0x99,
                (byte)0x99,

                0x00,
                0x7A, // z
                0x00,
                0x7A, // z
                0x00,
                0x00,
                0x00,
                (byte)0xF8,
                0x4D, // M
                (byte)0xA0,
                0x00,
                0x51, // Q
                0x00,
                0x72, // r
                0x00,
                0x66, // f
                0x00,
                0x65, // e
                0x00,
                0x50, // P
                0x00,
                0x72, // r
                0x00,
                0x6F, // o
                0x00,
                0x74, // t
                0x00,
                0x6F, // o
                0x00,
                0x63, // c
                0x00,
                0x6F, // o
                0x00,
                0x6C, // l
                0x00,
                0x6C, // l
                0x00,
                0x48, // H
                0x00,
                0x61, // a
                0x00,
                0x6E, // n
                0x00
        };

        // For idx 0 to 3, packet[3] becomes idx times 8 (0x0, 0x8, 0x10, 0x18). Any other idx
        // leaves the template's 0x00, the same as idx 0.
        if(idx == 0){
            packet[3] = (byte)0x0;
        }else if(idx == 1){
            packet[3] = (byte)0x8;
        }else if(idx == 2){
            packet[3] = (byte)0x10;
        }else if(idx == 3){
            packet[3] = (byte)0x18;
        }

        // Always copies exactly 16 bytes, so pByte must hold at least 16. They cover indexes 9 to
        // 24: the twelve 0x99 bytes and the next four template bytes.
        for(int i=0; i<16; i++){
            packet[i+9] = pByte[i];
        }

        // Logs the whole 64-byte frame on every call, as one Util.getHexString result per byte.
        StringBuilder strBuffer = new StringBuilder();
        for (int i = 0; i < packet.length; i++) {
            strBuffer.append(Util.getHexString(packet[i]));
        }
        Log.e(TAG, "UTAREX writeuser = "+ strBuffer.toString());
        return packet;
    }

}
