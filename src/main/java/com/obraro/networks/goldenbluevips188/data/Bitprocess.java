/*
 * Decodes fields packed at bit level inside an EPC byte array, and converts between numbers and
 * big-endian byte arrays. Each of the three decoding methods first reads a 3-bit filter value from
 * the top of epc[1] and a 3-bit partition from the bits below it, and stores both in the instance
 * fields. The partition, and in two methods the filter too, then decides which bits are pulled
 * from the following bytes. The bits are gathered by copying bytes into a scratch array, masking
 * off the neighbouring fields, converting with readInt or toLong and shifting right. Results come
 * back as decimal strings, and item codes get leading zeros only when they have 3 to 5 digits.
 */
package com.obraro.networks.goldenbluevips188.data;

import java.nio.ByteBuffer;

public class Bitprocess {
    private static final boolean D = false;
    private static final String TAG = "TAG";
    /**
     * Overwritten by every getitemcode, getprductitem and getcompanycode call, so it holds the
     * filter (0 to 7) of the last EPC decoded on this instance.
     */
    private byte filtervalue = 0;
    /**
     * Overwritten by the same three methods; it holds the partition (0 to 7) of the last EPC
     * decoded on this instance.
     */
    private byte partition = 0;
    /**
     * Always returns exactly two lowercase hex digits: 0x5 becomes "05", and a negative byte is
     * cut down from its sign-extended form.
     */
    public String ByteToHexString(byte bValue) { // 이진 값을 16진수로

        String sTmp = "";

        sTmp = Integer.toHexString(bValue);
        if (sTmp.length() == 1)
            sTmp = "0" + sTmp;


        // Integer.toHexString sign-extends the byte, so (byte)0xAB gives "ffffffab"; characters 6
        // to 8 keep "ab".
        if (sTmp.length() > 2) {
            sTmp = sTmp.substring(6, 8);
        }

        return sTmp;

    }

    /**
     * Holds an order's name and status. As a non-static inner class it can only be created through
     * a Bitprocess instance.
     */
    public class Order {
        private String orderName;
        private String orderStatus;

        public String getOrderName() {
            return orderName;
        }

        public void setOrderName(String orderName) {
            this.orderName = orderName;
        }
        public String getOrderStatus() {
            return orderStatus;
        }

        public void setOrderStatus(String orderStatus) {
            this.orderStatus = orderStatus;
        }
    }
    /**
     * Blocks the calling thread for number milliseconds. If the thread is interrupted it returns
     * early and the exception is not passed on.
     */
    public void systemdelay(int number) {
        try {
            Thread.sleep(number);
        } catch (InterruptedException e) {
        }
    }
    /**
     * epc needs at least 12 bytes, because the hex loop reads epc[0] to epc[11]. Only filter 1 or
     * 2 combined with partition 3 or 5 sets the item code; any other combination returns "0".
     */
    public String getitemcode(byte[] epc) {
        String epctemp = "";
        for(int i=0; i<12;i++) {

            epctemp += ByteToHexString(epc[i]);
        }
        byte[] bitem = new byte[8];
        byte[] pitem = new byte[8];
        // partition ends up as bits 4 to 2 of epc[1]. The left shift drops the top three bits, the
        // right shift by 5 brings the next three down, and & 7 clears the sign bits the shift
        // copied in. For epc[1] = 0x34 (0011 0100) this gives partition 5 and filter 1.
        partition = (byte) (epc[1] << 3);
        partition >>=5;
        partition  = (byte)(partition & 7);
        filtervalue = (byte) (epc[1] >> 5);  // 오른쪽 쉬트 연산
        filtervalue = (byte)(filtervalue & 7);

        String itemnum = Integer.toBinaryString(partition);

        String filter = Integer.toBinaryString(filtervalue);
        int itemcode = 0;
        int pcode = 0;

        int companycode = 0;
        // pcode reads the binary digits as a decimal number. Partition 3 therefore becomes 11 and
        // partition 5 becomes 101, which are the switch labels below; filters 1 and 2 likewise
        // compare as "1" and "10".
        pcode = Integer.parseInt(itemnum);
        if(filter.equals("1")) {

            if (filter.equals("1")) {
                switch (pcode) {
                    // For partition 3 the item code is 14 bits: the low nibble of epc[5], all of
                    // epc[6] and the top two bits of epc[7], right-aligned by the shift of 6. It
                    // ranges from 0 to 16383.
                    case 11:
                        bitem[0] = 0;
                        bitem[1] = (byte) (epc[5] & 0xF);
                        bitem[2] = epc[6];
                        bitem[3] = (byte) (epc[7] & (byte) 0xC0);
                        itemcode = readInt(bitem) >> 6;
                        readByte(itemcode);
                        break;
                    case 101:
                        // company code
                        String item1 = "";
                        for (int i = 0; i < 4; i++) {
                            pitem[i] = epc[i + 1];
                            item1 += "0x" + ByteToHexString(pitem[i]) + " ";
                        }
                        pitem[0] = (byte) (pitem[0] & 2);
                        pitem[3] = (byte) (pitem[3] & ~3);
                        companycode = readInt(pitem) >> 2;
                        readByte(companycode);
                        // item code
                        for (int i = 0; i < 4; i++) {
                            bitem[i] = epc[i + 4];
                        }
                        // Partition 5 item code takes the low two bits of epc[4], epc[5], epc[6]
                        // and the top two bits of epc[7], shifted right by 6. The result is never
                        // negative because byte 0 is at most 3.
                        bitem[0] = (byte) (bitem[0] & 3);
                        // 하위 6비트 제거
                        bitem[3] = (byte) ((bitem[3] >> 6));
                        bitem[3] = (byte) (bitem[3] << 6);
                        itemcode = readInt(bitem) >> 6;
                        readByte(itemcode);


                        break;
                }
            }

        }
        else if(filter.equals("10")) {
            if (filter.equals("10")) {
                switch (pcode) {
                    // This branch does the same extraction as the filter 1 branch; the two
                    // branches differ only in the filter value that selects them.
                    case 11:
                        bitem[0] = 0;
                        bitem[1] = (byte) (epc[5] & 0xF);
                        bitem[2] = epc[6];
                        bitem[3] = (byte) (epc[7] & (byte) 0xC0);
                        itemcode = readInt(bitem) >> 6;
                        readByte(itemcode);
                        break;
                    case 101:
                        // company code
                        String item1 = "";
                        for (int i = 0; i < 4; i++) {
                            pitem[i] = epc[i + 1];
                            item1 += "0x" + ByteToHexString(pitem[i]) + " ";
                        }
                        pitem[0] = (byte) (pitem[0] & 2);
                        pitem[3] = (byte) (pitem[3] & ~3);
                        companycode = readInt(pitem) >> 2;
                        readByte(companycode);
                        // item code

                        for (int i = 0; i < 4; i++) {
                            bitem[i] = epc[i + 4];

                        }
                        bitem[0] = (byte) (bitem[0] & 3);
                        // 하위 6비트 제거
                        bitem[3] = (byte) ((bitem[3] >>= 6));
                        bitem[3] = (byte) (bitem[3] << 6);
                        itemcode = readInt(bitem) >> 6;
                        readByte(itemcode);
                        break;
                }


            }
        }
        String result = Integer.toString(itemcode);
        String result2 = Integer.toString(companycode);
        // Only 3 to 5 digit codes are padded to six digits. 42 stays "42", 1234 becomes "001234",
        // and a 7-digit partition 5 code such as 1048575 is returned unchanged.
        if(result.length() == 5) {
            result = "0"+ result;
        }else if(result.length() == 4) {
            result = "00"+ result;
        }else if(result.length() == 3) {
            result = "000"+ result;
        }
        return result;

    }

    /**
     * Reads the item code with the partition 5 layout for every EPC, whatever its filter, and then
     * trims it by partition. epc needs at least 12 bytes for the hex loop.
     */
    public String getprductitem(byte[] epc) {
        String epctemp = "";
        partition = (byte) (epc[1] << 3);
        partition >>=5;
        partition  = (byte)(partition & 7);
        filtervalue = (byte) (epc[1] >> 5);  // 오른쪽 쉬트 연산
        filtervalue = (byte)(filtervalue & 7);

        String itemnum = Integer.toBinaryString(partition);

        String filter = Integer.toBinaryString(filtervalue);
        for(int i=0; i<12;i++) {

            epctemp += ByteToHexString(epc[i]);
        }

        byte[] bitem = new byte[4];
        byte[] returnbyte = new byte[9];
        returnbyte[0] = epc[0];
        returnbyte[1] = (byte) (epc[1] >> 5); // 오른쪽 쉬트 연산

        returnbyte[2] = (byte) (epc[1] >> 2); // 오른쪽 쉬트 연산
        int index = 2;
        for(int i=0; i<4; i++) {
            returnbyte[i+index] = (byte) (epc[i+2] >> 2);
        }
        returnbyte[7] = (byte) ((epc[6] << 2) +(epc[7] >> 6));
        returnbyte[8] = (byte) ((epc[7] << 2) +(epc[8] >> 6));
        // item code
        for(int i=0; i<4;i++) {
            bitem[i] = epc[i+4];
        }
        bitem[0] = (byte)(bitem[0] & 3);
        // 하위 6비트 제거
        bitem[3] >>= 6;
        bitem[3] <<= 6;
        int itemcode = readInt(bitem);
        // uitemcode is a 20-bit value: two bits of epc[4], then epc[5], epc[6] and the top two
        // bits of epc[7].
        int uitemcode = itemcode >> 6;
        String resultstr = Integer.toBinaryString(uitemcode);
        String byteresult = "";
        bitem = readByte(uitemcode);
        for(int i=0; i<4;i++) {
            byteresult += ByteToHexString(bitem[i]);
        }
        // For partition 5 the value never exceeds 20 bits, so the 9-bit shift pair leaves it
        // unchanged. For partition 3 it keeps the low 14 bits (the span case 11 of getitemcode
        // reads). Other partitions keep the full value.
        if(itemnum.equals("101")) {
            uitemcode = uitemcode << 9;
            uitemcode = uitemcode >> 9;
        }else if(itemnum.equals("11")) {
            uitemcode = uitemcode << 18;
            uitemcode = uitemcode >>> 18;
        }
        resultstr = Integer.toBinaryString(uitemcode);
        String re = Integer.toString(uitemcode);

        String result = Integer.toString(uitemcode);
        if(result.length() == 5) {
            result = "0"+ result;
        }else if(result.length() == 4) {
            result = "00"+ result;
        }else if(result.length() == 3) {
            result = "000"+ result;
        }

        return result;

    }
    /**
     * Reads only epc[1] to epc[5]. It returns "0" unless the filter is 1 or 2 and the partition is
     * 3 or 5, and the result is a decimal string with no padding.
     */
    public String getcompanycode(byte[] epc) {
        partition = (byte) (epc[1] << 3);
        partition >>=5;
        partition  = (byte)(partition & 7);
        filtervalue = (byte) (epc[1] >> 5);  // 오른쪽 쉬트 연산
        filtervalue = (byte)(filtervalue & 7);

        String itemnum = Integer.toBinaryString(partition);

        String filter = Integer.toBinaryString(filtervalue);
        long itemcode = 0;
        int pcode = 0;

        byte[] bitem = new byte[8];
        pcode = Integer.parseInt(itemnum);
        if(filter.equals("1")) {

            if (filter.equals("1")) {
                switch (pcode) {
                    // For partition 3 the company code is 30 bits: the low two bits of epc[1],
                    // epc[2] to epc[4], and the top nibble of epc[5]. These sit in the low five
                    // bytes of an 8-byte big-endian long and are shifted right by 4; the three
                    // leading zero bytes keep the long positive.
                    case 11:
                        bitem[0] = 0;
                        bitem[1] = 0;
                        bitem[2] = 0;
                        bitem[3] = epc[1];
                        bitem[4] = epc[2];
                        bitem[5] = epc[3];
                        bitem[6] = epc[4];
                        bitem[7] = epc[5];
                        bitem[3] = (byte)(bitem[3] & 3);
                        bitem[7] = (byte)((bitem[7] & (byte)0xF0));
                        itemcode = toLong(bitem) >> 4;
                        break;
                    // For partition 5 the company code is 24 bits: the low two bits of epc[1],
                    // epc[2], epc[3] and the top six bits of epc[4], shifted right by 2.
                    case 101:

                        bitem[0] = 0;
                        bitem[1] = 0;
                        bitem[2] = 0;
                        bitem[3] = 0;
                        bitem[4] = epc[1];
                        bitem[5] = epc[2];
                        bitem[6] = epc[3];
                        bitem[7] = epc[4];
                        bitem[4] = (byte) (bitem[4] & 3);
                        bitem[7] = (byte) ((bitem[7] & (byte) 0xFC));
                        itemcode = toLong(bitem) >> 2;
                        break;
                }
            }
        }else if(filter.equals("10")) {
            if (filter.equals("10")) {
                switch (pcode) {
                    // This branch is identical to the filter 1 branch.
                    case 11:
                        bitem[0] = 0;
                        bitem[1] = 0;
                        bitem[2] = 0;
                        bitem[3] = epc[1];
                        bitem[4] = epc[2];
                        bitem[5] = epc[3];
                        bitem[6] = epc[4];
                        bitem[7] = epc[5];
                        bitem[3] = (byte)(bitem[3] & 3);
                        bitem[7] = (byte)((bitem[7] & (byte)0xF0));
                        itemcode = toLong(bitem) >> 4;
                        break;
                    case 101:

                         bitem[0] = 0;
                         bitem[1] = 0;
                         bitem[2] = 0;
                         bitem[3] = 0;
                         bitem[4] = epc[1];
                         bitem[5] = epc[2];
                         bitem[6] = epc[3];
                         bitem[7] = epc[4];
                         bitem[4] = (byte) (bitem[4] & 3);
                         bitem[7] = (byte) ((bitem[7] & (byte) 0xFC));
                         itemcode = toLong(bitem) >> 2;
                        break;
                }
            }

        }
        return Long.toString(itemcode);
    }
    /**
     * Reads big-endian: buff[0] is the most significant byte, and & 0xFF stops sign extension.
     * {0x00, 0x01, 0x02, 0x03} gives 66051. buff needs at least four bytes, and any bytes beyond
     * those are ignored.
     */
    public final int readInt(byte[] buff)
    {
        return (buff[0] & 0xFF) << 24 | (buff[1] & 0xFF) << 16 |  (buff[2] & 0xFF) << 8 | buff[3] & 0xFF;
    }
    /**
     * Splits v with unsigned shifts, most significant byte first, so 0x0102 gives six zero bytes
     * followed by 0x01 and 0x02.
     */
    public final byte[] longToBytes(long v)
    {
        byte writeBuffer[] = new byte[8]; // long 은 8byte

        // 자료형이 long 이므로 8자리 (64비트) 이므로 8번 시켜준다.
        writeBuffer[0] = (byte)(v >>> 56);
        writeBuffer[1] = (byte)(v >>> 48);
        writeBuffer[2] = (byte)(v >>> 40);
        writeBuffer[3] = (byte)(v >>> 32);
        writeBuffer[4] = (byte)(v >>> 24);
        writeBuffer[5] = (byte)(v >>> 16);
        writeBuffer[6] = (byte)(v >>> 8);
        writeBuffer[7] = (byte)(v >>> 0);

        return writeBuffer;
    }
    /**
     * This is the inverse of readInt, so readInt(readByte(x)) equals x. The cast to byte keeps
     * only the low eight bits, so the sign carried in by >> 24 makes no difference.
     */
    public final byte[] readByte(int result) {

        byte[] data = new byte[4];

        data[0] = (byte) ((result & 0xFF000000) >> 24);
        data[1] = (byte) ((result & 0x00FF0000) >> 16);
        data[2] = (byte) ((result & 0x0000FF00) >> 8);
        data[3] = (byte) (result & 0x000000FF);

        return data;
    }
    public static byte[] toByteArray(double value) {
        byte[] bytes = new byte[8];
        ByteBuffer.wrap(bytes).putDouble(value);
        return bytes;
    }
    public static double toDouble(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getDouble();
    }
    public static long toLong(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getLong();
    }

    /**
     * Builds the same big-endian order by hand from the raw bit pattern of d, so NaN payload bits
     * are kept.
     */
    public static byte[] toByteArray2(double d) {
        long l = Double.doubleToRawLongBits(d);
        return new byte[]{
                (byte)((l >> 56) & 0xff),
                (byte)((l >> 48) & 0xff),
                (byte)((l >> 40) & 0xff),
                (byte)((l >> 32) & 0xff),
                (byte)((l >> 24) & 0xff),
                (byte)((l >> 16) & 0xff),
                (byte)((l >>  8) & 0xff),
                (byte)((l >>  0) & 0xff),
        };
    }
}
