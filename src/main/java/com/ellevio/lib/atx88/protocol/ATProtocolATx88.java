/*
 * Frames and exchanges packets of the form prefix '~', command byte, sub-command byte, optional
 * data, then CR LF, over an ATransport. A parse thread reads the transport into a shared
 * ByteQueue, finds each frame's prefix, and dispatches on the command byte. Replies are matched to
 * the request that send() registered in mPackets, by command and sub code, and stored on it while
 * send() polls. Actions, events and unmatched battery replies are handed to an EventThread, whose
 * Handler calls the listener on its own looper thread. start() must run before anything is
 * received, and stop() shuts down the parse thread before the event thread.
 */
package com.ellevio.lib.atx88.protocol;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ellevio.lib.protocol.Constant;
import com.ellevio.lib.protocol.IProtocolEventListener;
import com.ellevio.lib.protocol.Response;
import com.ellevio.lib.reader.protocol.ATProtocol;
import com.ellevio.lib.transport.ATransport;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.SysUtil;
import com.ellevio.lib.util.collections.ByteQueue;
import com.ellevio.lib.util.diagnotics.ATLog;
import com.ellevio.lib.util.diagnotics.Dump;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * ATx88 protocol
 */
public class ATProtocolATx88 extends ATProtocol {

    /**
     * Constant value
     */
    private static final byte PACK_PREFIX = '~';
    private static final byte PACK_SUFFIX1 = 0x0D;
    private static final byte PACK_SUFFIX2 = 0x0A;
    /**
     * Every frame ends with CR LF, and the parsers search for this two-byte pattern to find where
     * a frame's data stops.
     */
    private static final byte[] PACK_SUFFIX = new byte[]{ PACK_SUFFIX1, PACK_SUFFIX2 };

    private static final int CMD_LENGTH = 1;
    private static final int SUB_CMD_LENGTH = 1;
    private static final int PREFIX_LENGTH	= 1;
    /**
     * Replies handled by parseParam, parseAction, parseSetDevice and parseDebug need at least this
     * many bytes between the sub command and the suffix. Shorter ones are left in the queue.
     */
    private static final int RES_CODE_LENGTH = 4;
    private static final int BARCODE_PARAM_LENGTH = 1;
    /**
     * 1 + 1 + 1 + 2 = 5 bytes: a frame with no data. Fewer queued bytes after a prefix are never
     * parsed.
     */
    private static final int MIN_PACK_LENGTH = (PREFIX_LENGTH + CMD_LENGTH + SUB_CMD_LENGTH + PACK_SUFFIX.length);
    private static final int MIN_RES_PACK_LENGTH = (PREFIX_LENGTH + CMD_LENGTH + SUB_CMD_LENGTH + PACK_SUFFIX.length);
    /**
     * Size of the buffer each transport read fills before its bytes are appended to mRecvData.
     */
    private static final int MAX_BUFFER = 4096;
    /**
     * Turns on the lookahead in parseEvent that lets barcode data hold its own CR LF.
     */
    private static final boolean CHECK_BARCODE_MIX_DATA_FOR_PARSING = true;

    /**
     * Send packet structure
     */
    private class Packet {
        /**
         * A request that stays in mPackets while send() waits. The parse thread stores the
         * matching reply body in mRes, and the sending thread polls for it.
         */
        private int mCmd;
        private int mSub;
        private byte[] mData;
        private byte[] mRes;

        /**
         * Constructor
         * @param cmd Command
         * @param sub Sub command
         * @param data Parameter data
         */
        private Packet(int cmd, int sub, byte[] data) {
            mCmd = cmd;
            mSub = sub;
            mData = data;
            mRes = null;
        }

        /**
         * Get command code
         * @return
         */
        public int getCommand() {
            return mCmd;
        }

        /**
         * Get sub command code
         * @return
         */
        public int getSubCode() {
            return mSub;
        }

        /**
         * Get parameter data
         * @return
         */
        public byte[] getData() {
            return mData;
        }

        /**
         * Check response
         * @return
         */
        public synchronized boolean isResponse() {
            // The synchronized accessors make the parse thread's write of mRes visible to the
            // thread polling in send(). A non-null value means a reply was matched.
            return mRes != null;
        }

        /**
         * Set response data
         * @param res Response data
         */
        public synchronized void setResponse(byte[] res) {
            mRes = res;
        }

        /**
         * Get response data
         * @return
         */
        public synchronized byte[] getResponse() {
            return mRes;
        }

        /**
         * Get bytes data
         * @return
         */
        public byte[] toBytes() {
            // Frames this request with the outer build(). The result is null only if building
            // throws.
            return build(mCmd, mSub, mData);
        }

        @Override
        public String toString() {
            return String.format(Locale.US,
                    "[%c], [%c], [%s]", mCmd, mSub, Dump.dump(mData));
        }
    }

    /**
     * Receive parsing thread
     */
    private class ParseThread extends Thread {

        /**
         * Set by run() and cleared by cancel(). Both the read loop and the inner parse loop check
         * it, so the thread ends after the frame it is on.
         */
        private volatile boolean mIsAlive = false;

        public ParseThread() {
        }

        public void run() {
            // Reused for every read. Only the first res bytes of each read are queued.
            byte[] recvBuf = new byte[MAX_BUFFER];

            // ATX88's Barcode data size for parsing. (ATX88 Barcode has the same prefix && suffix)
            int size = 0;

            int res = 0;

            mIsAlive = true;

            ATLog.i(TAG, 7, "+++ INFO. $ParseThread.run()");
            while (mIsAlive && !Thread.currentThread().isInterrupted()) {
                // Read packet
                if ((res = mTransport.read(recvBuf)) == 0) continue;

                // A read count of zero just loops again. A negative count ends this thread, and
                // nothing here starts it again.
                if (res < 0) {
                    ATLog.e(TAG, "ERROR. $ParseThread.run() - Failed to read the transport");
                    break;
                }

                if (ATLog.isLogging(8)) {
                    ATLog.i(TAG, 8, ">>> RECV.[%s,<%s>] [%4d], [%s]",
                            mTransport.getDeviceType(), mTransport.getAddress(), res, Dump.dump(recvBuf, res));
                }

                // Append buffer
                try {
                    // The count that enqueue returns is compared with the five-byte minimum. Below
                    // that, the thread waits for more reads before looking for a frame.
                    if ((res = mRecvData.enqueue(recvBuf, 0, res)) < MIN_PACK_LENGTH) {
                        if (ATLog.isLogging(9)) {
                            ATLog.i(TAG, 9, "@@@@ DEBUG. $ParseThread.run() - Failed to not enough buffer length");
                        }
                        continue;
                    }
                } catch (Exception e) {
                    ATLog.e(TAG, e, "ERROR. $ParseThread.run() - Failed to enqueue receive data");
                    // If enqueue throws, this chunk is dropped and reading goes on.
                    continue;
                }

                // Check prefix
                int pos = 0;
                // Parsing begins at the first prefix byte found in the queue. With none found, the
                // thread goes back to reading.
                if ((pos = mRecvData.findKey(PACK_PREFIX)) < 0) {
                    if (ATLog.isLogging(9)) {
                        ATLog.i(TAG, 9, "@@@@ DEBUG. $ParseThread.run() - Failed to not found prefix");
                    }
                    continue;
                }

                // Under five bytes from the prefix to the end of the queue cannot hold a whole
                // frame, so the thread waits for more data.
                if ((res = mRecvData.getSize(pos)) < MIN_PACK_LENGTH) {
                    if (ATLog.isLogging(9)) {
                        ATLog.i(TAG, 9, "@@@@ DEBUG. $ParseThread.run() - Failed to not enough packet length");
                    }
                    continue;
                }
                // size is the byte count from the prefix to the end of the queue, passed to
                // parseEvent for the barcode check. res already counts the bytes of earlier reads
                // still queued, so it replaces the last value.
                size = res;

                // Parse packet
                while (mIsAlive) {

                    // Prefix
                    pos++;
                    // Each step past a byte wraps the index with the queue size, so a frame that
                    // wraps around the queue's storage is still read in order.
                    pos %= mRecvData.getQueueSize();

                    // Command
                    int cmd = mRecvData.peek(pos++) & 0xFF;
                    pos %= mRecvData.getQueueSize();

                    // Sub command
                    int sub = mRecvData.peek(pos++) & 0xFF;
                    pos %= mRecvData.getQueueSize();

                    // Each parser returns the index just past the frame's CR LF, or 0 when the
                    // frame is not yet complete. A 0 breaks out of the loop with the front
                    // unchanged, so the same frame is parsed again after the next read.
                    switch (cmd) {
                        case Constant.CMD_GET_PARAM_ACK:
                        case Constant.CMD_SET_PARAM_ACK:
                            pos = parseParam(pos, cmd, sub);
                            break;

                        case Constant.CMD_ACTION_ACK:
                            pos = parseAction(pos, sub);
                            break;

                        case Constant.CMD_EVENT:
                            pos = parseEvent(pos, sub, size);
                            break;

                        case Constant.CMD_SET_DEVICE_ACK:
                            pos = parseSetDevice(pos, cmd, sub);
                            break;

                        case Constant.CMD_DEBUG_ACK:
                            pos = parseDebug(pos, sub);
                            break;

                        case Constant.CMD_ERROR_ACK:
                            pos = parseError(pos, sub);
                            break;

                        // pos here points just past the sub command. setFront() then drops the
                        // prefix, command and sub bytes, and the search resumes at the next
                        // prefix.
                        default:
                            ATLog.e(TAG, "ERROR. Unknown command[0x%02X] %d", cmd, pos);
                            break;
                    }

                    // Update front
                    if (pos <= 0) break;
                    size = 0;
                    // Moving the front past the suffix consumes the frame before the search for
                    // the next one.
                    mRecvData.setFront(pos);

                    // Check prefix
                    if ((pos = mRecvData.findKey(PACK_PREFIX)) < 0) {
                        if (ATLog.isLogging(9)) {
                            ATLog.i(TAG, 9, "@@@@ DEBUG. $ParseThread.run() - Failed to not found prefix");
                        }
                        break;
                    }

                    if ((res = mRecvData.getSize(pos)) < MIN_PACK_LENGTH) {
                        if (ATLog.isLogging(9)) {
                            ATLog.i(TAG, 9, "@@@@ DEBUG. $ParseThread.run() - Failed to not enough packet length");
                        }
                        break;
                    }
                    // The next frame's barcode check needs its own count to the end of the queue.
                    size = res;

                    SysUtil.sleep(0);
                }
            }

            ATLog.i(TAG, 7, "--- INFO. $ParseThread.run()");
        }

        /**
         * Terminate parse thread
         */
        private void cancel() {
            // Clears the flag and joins, so once this returns the parse thread no longer touches
            // mRecvData or mEventThread. stop() interrupts first so an interrupt-aware wait also
            // ends.
            if (isAlive()) {
                mIsAlive = false;

                // Wait terminate
                try {
                    join();
                } catch (InterruptedException e) {
                    ATLog.e(TAG, e, "ERROR. cancel() - Failed to wait terminate parse thread");
                }
            }
        }
    }

    /**
     * Event thread
     */
    private class EventThread extends HandlerThread implements Handler.Callback {

        private static final int PROTOCOL_EVENT = 1000;
        private static final String THREAD_NAME = "EventThread";

        /**
         * ATProtocolATx88.start() creates the handler on this thread's looper before the parse
         * thread starts, so postEvent and cancel always find it.
         */
        private Handler mHandler = null;

        public EventThread() {
            super(THREAD_NAME);
        }

        /**
         * Post event
         * @param cmd Command code
         * @param sub Sub command code
         * @param data Parameter data
         */
        public void postEvent(int cmd, int sub, byte[] data) {
            // The command and sub code ride in arg1 and arg2 and the data in obj. handleMessage
            // unpacks them on the event thread, not on the parse thread.
            mHandler.sendMessage(mHandler.obtainMessage(PROTOCOL_EVENT, cmd, sub, data));
        }

        /**
         * Cancel
         */
        public void cancel() {
            // Looper.quit() ends the loop without handling messages still queued, so events posted
            // just before stop() may never reach the listener.
            mHandler.getLooper().quit();
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Only PROTOCOL_EVENT messages are consumed. Returning false for others leaves them to
            // the Handler's own handling.
            if (msg.what == PROTOCOL_EVENT) {
                if (mListener != null) {
                    mListener.onEvent(msg.arg1, msg.arg2, (byte[]) msg.obj);
                }
                return true;
            }

            return false;
        }
    }


    /**
     * Protocol event listener
     */
    private IProtocolEventListener mListener;

    /**
     * Receive parse thread
     */
    private volatile ParseThread mRecvThread;

    /**
     * Receive buffer
     */
    private ByteQueue mRecvData;

    /**
     * Packet list
     */
    private ArrayList<Packet> mPackets;

    /**
     * Event thread
     */
    private EventThread mEventThread;

    /**
     * Object for sync thread.
     */
    private final Object syncThread = new Object();


    /**
     * Constructor
     * @param transport Transport instance
     * @param listener Protocol event listener
     */
    public ATProtocolATx88(ATransport transport, IProtocolEventListener listener) {
        // Nothing starts here. start() creates both threads, and until then no data is read or
        // parsed.
        super(transport);

        TAG = ATProtocolATx88.class.getSimpleName();
        mListener = listener;
        mRecvThread = null;
        mRecvData = new ByteQueue();
        mPackets = new ArrayList<>();
        mEventThread = null;
    }

    /**
     * Start protocol control
     * @return
     */
    public boolean start() {
        // A second start() while running keeps the existing threads and still reports success.
        if (mRecvThread != null) {
            ATLog.i(TAG, 7, "INFO, start() - Already Thread starting.");
            return true;
        }
        // Clear variables
        synchronized (mPackets) {
            // Drops any requests left from an earlier run, so old entries cannot be matched to new
            // replies.
            mPackets.clear();
        }

        // Start thread
        synchronized (syncThread) {
            // Threads are created under syncThread so start() and stop() cannot interleave their
            // setup and teardown.
            mEventThread = new EventThread();
            mEventThread.start();
            // getLooper() waits until the event thread has prepared its looper, and messages are
            // handled on that thread.
            mEventThread.mHandler = new Handler(mEventThread.getLooper(), mEventThread);

            // The parse thread starts last, after the handler exists, because the parsers call
            // mEventThread.postEvent().
            mRecvThread = new ParseThread();
            mRecvThread.start();
        }

        ATLog.i(TAG, 7, "INFO, start()");
        return true;
    }

    /**
     * Stop protocol control
     */
    public void stop() {
        if (mRecvThread == null) {return;}

        synchronized (syncThread) {
            // Terminate thread.
            mRecvThread.interrupt();
            mRecvThread.cancel();
            mRecvThread = null;

            // cancel() quits the looper and join() waits for the event thread to leave its loop,
            // so no listener call runs after stop() returns.
            if(mEventThread.isAlive()) {
                mEventThread.cancel();
                try {
                    mEventThread.join();
                } catch (InterruptedException e) {
                    ATLog.e(TAG, e, "ERROR. stop() - Failed to wait terminate event thread");
                }
            }

            mEventThread = null;
        }

        // Clear variables
        synchronized (mPackets) {
            // A send() still waiting loses its entry here. With the parse thread gone, nothing
            // sets its response, and it ends by timeout.
            mPackets.clear();
        }

        ATLog.i(TAG, 7, "INFO, stop()");
    }

    /**
     * Send protocol packet (send bytes)
     * @param data Send packet data
     * @return
     */
    public synchronized ResultCode post (byte[] data){
        // Writes the bytes as given, with no framing and no wait for a reply. Any reply the device
        // sends is parsed like an unmatched one.
        if(data == null) {
            ATLog.e(TAG, "ERROR. post() - Invalid null data");
            return ResultCode.SendFail;
        }
        if (mTransport.write(data) <= 0) {
            ATLog.e(TAG, "ERROR. post([%s]) - Failed to send packet", Dump.dump(data));
            return ResultCode.SendFail;
        }

        if (ATLog.isLogging(8)) {
            ATLog.i(TAG, 8, "<<< SEND. [%4d], [%s]",
                    data.length, Dump.dump(data));
        }

        return ResultCode.NoError;
    }

    /**
     * Post protocol packet
     * @param cmd Command code
     * @param sub Sub command code
     * @param data Parameter data
     * @return
     */
    public synchronized ResultCode post(byte cmd, byte sub, byte[] data) {

        byte[] sendBytes;

        // Framed like send(), but no Packet is registered. A reply is therefore not matched and is
        // only logged, or forwarded if it is an action or event.
        if ((sendBytes = build(cmd, sub, data)) == null) {
            ATLog.e(TAG, "ERROR. post([%c], [%c], [%s]) - Failed to build send packet",
                    cmd, sub, Dump.dump(data));
            return ResultCode.InvalidSendPacket;
        }
        
        if (mTransport.write(sendBytes) <= 0) {
            ATLog.e(TAG, "ERROR. post([%c], [%c], [%s]) - Failed to send packet",
                    cmd, sub, Dump.dump(data));
            return ResultCode.SendFail;
        }

        if (ATLog.isLogging(8)) {
            ATLog.i(TAG, 8, "<<< SEND. [%4d], [%s]",
                    sendBytes.length, Dump.dump(sendBytes));
        }

        return ResultCode.NoError;
    }

    /**
     * Send protocol packet
     * @param cmd Command code
     * @param sub Sub command code
     * @param data Parameter data
     * @param timeout Timeout value (mill seconds)
     * @return
     */
    public synchronized Response send(byte cmd, byte sub, byte[] data, int timeout) {
        // synchronized on this instance, so one send() waits at a time. post() also blocks until
        // it returns.
        Packet pack = new Packet(cmd, sub, data);
        byte[] sendBytes;

        if ((sendBytes = pack.toBytes()) == null) {
            ATLog.e(TAG, "ERROR. send([%c], [%c], [%s], %d) - Failed to build send packet",
                    cmd, sub, Dump.dump(data), timeout);
            return new Response(ResultCode.InvalidSendPacket);
        }

            // Registered before writing, so a reply that arrives before write() returns can
            // already be matched by the parse thread.
            synchronized (mPackets) {
                mPackets.add(pack);
            }

            if (mTransport.write(sendBytes) <= 0) {
                ATLog.e(TAG, "ERROR. send([%c], [%c], [%s], %d) - Failed to send packet",
                        cmd, sub, Dump.dump(data), timeout);
                synchronized (mPackets) {
                    mPackets.remove(pack);
                }

                return new Response(ResultCode.SendFail);
            }

            if (ATLog.isLogging(8)) {
                ATLog.i(TAG, 8, "<<< SEND. [%4d], [%s]",
                        sendBytes.length, Dump.dump(sendBytes));
            }

            // Wait response
            long tick = System.currentTimeMillis();
            // Polls every 10 ms. The call fails with ReceiveTimeout once more than timeout
            // milliseconds have passed. For example, with a timeout of 100, a reply arriving 95 ms
            // after the write is still returned.
            while (!pack.isResponse()) {
                if ((System.currentTimeMillis() - tick) > timeout) {
                    ATLog.e(TAG, "ERROR. send([%c], [%c], [%s], %d) - Failed to response timeout",
                            cmd, sub, Dump.dump(data), timeout);
                    synchronized (mPackets) {
                        mPackets.remove(pack);
                    }

                    return new Response(ResultCode.ReceiveTimeout);
                }

                SysUtil.sleep(10);
            }

            Response res;
            try {
                // The raw reply body, result code first, goes to Response. If that constructor
                // throws, the caller gets InvalidReceivePacket.
                res = new Response(pack.getResponse());
            } catch (Exception e) {
                ATLog.e(TAG, "ERROR. send([%c], [%c], [%s], %d) - Failed to invalid response",
                        cmd, sub, Dump.dump(data), timeout);
                synchronized (mPackets) {
                    mPackets.remove(pack);
                }

                return new Response(ResultCode.InvalidReceivePacket);
            }

            // Every return path after registration removes the packet, so later replies with the
            // same command and sub code find no stale entry.
            synchronized (mPackets) {
                mPackets.remove(pack);
            }

            return res;
    }

    /**
     * Build send protocol data
     * @param cmd Command code
     * @param sub Sub command code
     * @param data Parameter data
     * @return
     */
    private byte[] build(int cmd, int sub, byte[] data) {
        // Frame length is data length + 5. For example, a cmd, a sub and 2 data bytes give 7
        // bytes: '~', cmd, sub, d0, d1, 0x0D, 0x0A. A null or empty data array gives 5 bytes.
        int size = 0;

        if (data == null) {
            size = 0;
        } else {
            size = data.length;
        }

        size += (CMD_LENGTH + SUB_CMD_LENGTH + PREFIX_LENGTH + PACK_SUFFIX.length);
        byte[] pack = new byte[size];

        int pos = 0;
        try {

            // Prefix
            pack[pos++] = PACK_PREFIX;

            // Command
            pack[pos++] = (byte) cmd;

            // Sub command
            pack[pos++] = (byte) sub;

            // Data
            if ((data != null) && (data.length > 0)) {
                System.arraycopy(data, 0, pack, pos, data.length);
                pos += data.length;
            }

            // Suffix
            pack[pos++] = PACK_SUFFIX1;
            pack[pos++] = PACK_SUFFIX2;

        } catch (Exception e) {
            ATLog.e(TAG, e, "ERROR. build() - Failed to build packet bytes");
            return null;
        }

        return pack;
    }

    /**
     * Find packet
     * @param cmd Command code
     * @param sub Sub command code
     * @return
     */
    private Packet findPacket(int cmd, int sub) {

        // Returns the first pending request, in insertion order, whose command and sub code both
        // match. Later duplicates wait for later replies.
        synchronized (mPackets) {

            Iterator<Packet> iterator = mPackets.iterator();
            while (iterator.hasNext()) {

                Packet pack = iterator.next();
                if ((pack.getCommand() == cmd) && (pack.getSubCode() == sub)) {
                    return pack;
                }
            }

            return null;
        }
    }

    /**
     * Parse get/set parameter packet
     * @param pos Start position
     * @param cmd Command code
     * @param sub Sub command code
     * @return Next position
     */
    private int parseParam(int pos, int cmd, int sub) {

        // Find Suffix...
        int end = pos;
        int res = 0;
        int size = 0;

        // Variable length response: the length byte follows the result code
        if(cmd == Constant.CMD_GET_PARAM_ACK && sub == Constant.PARAM_BARCODE_PARAM){
            // For barcode-parameter replies, the byte after the 4-byte result code gives the data
            // length. The suffix search then starts after that data, so a CR LF inside it is not
            // taken as the end. With a length of 3, the search starts 8 bytes past pos.
            size = mRecvData.peek(end + RES_CODE_LENGTH) & 0xFF;
            end = mRecvData.getPos(end + RES_CODE_LENGTH + size + 1);
        }

        if(cmd == Constant.CMD_GET_PARAM_ACK && sub == Constant.PARAM_BARCODE_PARAM) {
            // The whole reply is 8 header bytes (prefix, cmd, sub, result code, length) + 2 suffix
            // bytes + size. With a size of 3, fewer than 13 queued bytes returns 0 and waits for
            // more.
            int enqLength = mRecvData.getSize();
            int packSize = 8 + PACK_SUFFIX.length + size;
            if(enqLength < packSize) {
                ATLog.e(TAG, "ERROR. parseParam(%d, [%c], [%c]) - Not enough receive packet length [%d] , [%d]",
                        pos, cmd, sub, enqLength, packSize);
                return 0;
            }
        }


        // Finds the CR LF at or after end, giving the index of its first byte.
        if ((end = mRecvData.findPattern(end, PACK_SUFFIX)) < 0) {
            ATLog.e(TAG, "ERROR. parseParam(%d, [%c], [%c]) - Failed to find suffix [%d]",
                    pos, cmd, sub, end);
            return 0;
        }

        // Counts the bytes from just after the sub code up to the suffix.
        res = mRecvData.getSize(pos, end);
        if (res < RES_CODE_LENGTH) {
            ATLog.e(TAG, "ERROR. parseParam(%d, [%c], [%c]) - Not enough receive packet length",
                    pos, cmd, sub);
            return 0;
        }

        // Find packet
        int sendCmd = cmd + 0x20;
        // A reply's command is the request's command plus 0x20. For example, a reply with command
        // 0x41 matches a pending request whose command is 0x61.
        Packet pack;
        if ((pack = findPacket(sendCmd, sub)) == null)
        {
            // No request is pending for this battery response, so it is passed to the listener
            // as an event. Any other unmatched response is logged and consumed.
            if((cmd == Constant.CMD_GET_PARAM_ACK) && (sub==Constant.PARAM_BATTERY_REMAINS))
            {
                byte[] data = mRecvData.peek(pos, end);
                if (data == null) {
                    ATLog.e(TAG, "ERROR. parseParam(%d, [%c], [%c]) - Failed to get battert data ", pos, cmd, sub);
                    return end + PACK_SUFFIX.length;
                }
                // Unsolicited responses are posted under CMD_GET_PARAM_ACK with their body as data.
                mEventThread.postEvent(Constant.CMD_GET_PARAM_ACK, sub, data);

            } else {
                ATLog.e(TAG, "ERROR. parseParam(%d, [%c], [%c]) - Failed to find sub command", pos, cmd, sub);
            }
            return end + PACK_SUFFIX.length;
        }

        // Make data
        byte[] data = mRecvData.peek(pos, end);
        // data is every byte between the sub code and the suffix. Storing it with setResponse
        // below ends the wait in send().
        if (data == null) {
            ATLog.e(TAG, "ERROR. parseParam(%d, [%c], [%c]) - Failed to find suffix", pos, cmd, sub);
            return end + PACK_SUFFIX.length;
        }

        // Set response
        pack.setResponse(data);

        if (ATLog.isLogging(7)) {
            ATLog.i(TAG, 7, "INFO. parseParam(%d, [%c], [%c]) - [%d]",
                    pos, cmd, sub, end + PACK_SUFFIX.length);
        }

        return end + PACK_SUFFIX.length;
    }

    /**
     * Parse action packet
     * @param pos Start position
     * @param sub Sub command code
     * @return Next position
     */
    private int parseAction(int pos, int sub) {
        // Find suffix
        int end = pos;

        int res = 0;
        // Action replies are not matched to a pending request. Each complete one is forwarded to
        // the listener.
        if ((end = mRecvData.findPattern(pos, PACK_SUFFIX)) < 0) {
            ATLog.e(TAG, "ERROR. parseAction(%d, [%c]) - Failed to find suffix",
                    pos, sub);
            return 0;
        }

        res = mRecvData.getSize(pos, end);
        if (res < RES_CODE_LENGTH) {
            ATLog.e(TAG, "ERROR. parseAction(%d, [%c]) - Not enough receive packet length",
                    pos, sub);
            return 0;
        }

        byte[] data = mRecvData.peek(pos, end);
        if (data == null) {
            ATLog.e(TAG, "ERROR. parseAction(%d, [%c]) - Failed to find suffix",
                    pos, sub);
            return end + PACK_SUFFIX.length;
        }

        // Without a listener or event thread, the frame is still consumed, just not delivered.
        if ((mListener != null) && (mEventThread != null)){
            mEventThread.postEvent(Constant.CMD_ACTION_ACK, sub, data);
        }

        if (ATLog.isLogging(7)) {
            ATLog.i(TAG, 7, "INFO. parseAction(%d, [%c]) - [%d]",
                    pos, sub, end + PACK_SUFFIX.length);
        }

        return end + PACK_SUFFIX.length;
    }

    /**
     * Parse event packet.
     * In case of this reader, it can read Barcode which has the same prefix && suffix.
     * So it checks the Barcode Mix data using the enqueued packet buffer size.
     * @param pos Start position
     * @param sub Sub command code
     * @param totalSize Enqueued packet buffer size
     * @return Next position
     */
    private int parseEvent(int pos, int sub, int totalSize) {
        // Find suffix
        int end = pos;

        // An incomplete event returns 0 and stays queued. This is the common case when a frame is
        // split across reads, so it is logged as info.
        if ((end = mRecvData.findPattern(pos, PACK_SUFFIX)) < 0) {
            ATLog.i(TAG, 7, "INFO. parseEvent(%d, [%c], %d) - suffix not found",
                    pos, sub, totalSize);
            return 0;
        }

        byte[] data = mRecvData.peek(pos, end);
        if (data == null) {
            ATLog.e(TAG, "ERROR. parseEvent(%d, [%c], %d) - Failed to peek data",
                    pos, sub, totalSize);
            return end + PACK_SUFFIX.length;
        }

        // Barcode data event ('C')
        if((CHECK_BARCODE_MIX_DATA_FOR_PARSING) && (sub == Constant.EVENT_BARCODE_VALUE)){
            // Compares this frame's length with the bytes queued from its prefix onward. For
            // example, with 10 data bytes, 10 + 1 + 1 + 1 + 2 = 15. With totalSize 15 nothing
            // follows and no lookahead is done. With totalSize 20, bytes follow and are checked
            // below.
            int res = data.length+CMD_LENGTH+SUB_CMD_LENGTH+BARCODE_PARAM_LENGTH+PACK_SUFFIX.length;
            if(res < totalSize) { // Need to check below
                long start = System.currentTimeMillis();
                boolean exitFlag=false;
                // The lookahead stops after 500 ms, when the next byte after a suffix is a prefix,
                // or when the extended frame covers totalSize.
                while(!exitFlag && System.currentTimeMillis()-start< 500){

                    if(data.length+CMD_LENGTH+SUB_CMD_LENGTH+BARCODE_PARAM_LENGTH+PACK_SUFFIX.length < totalSize){
                        // Reads the single byte after the current suffix. If it is not '~', that
                        // CR LF belonged to the barcode data, and the frame is extended to the
                        // next CR LF.
                        byte[] next = mRecvData.peek(end+PACK_SUFFIX.length,end+PACK_SUFFIX.length+1);
                        if(next[0]!=PACK_PREFIX){
                            if ((end = mRecvData.findPattern(end+1, PACK_SUFFIX))<0) {
                                ATLog.i(TAG, 7, "INFO. parseEvent(%d, [%c], %d) - suffix not found for Mixed suffix data checking",
                                        pos, sub, totalSize);
                                return 0;
                            }
                            // data is re-read from pos to the new suffix, so it now includes the
                            // earlier CR LF as part of the barcode.
                            if ((data = mRecvData.peek(pos, end)) == null) {
                                ATLog.e(TAG, "ERROR. parseEvent(%d, [%c], %d) - Failed to peek data",
                                        pos, sub, totalSize);
                                return end + PACK_SUFFIX.length;
                            }
                        }else{
                            if(data.length+CMD_LENGTH+SUB_CMD_LENGTH+BARCODE_PARAM_LENGTH+PACK_SUFFIX.length < totalSize){
                                exitFlag=true;
                            }
                        }
                    }else{
                        exitFlag=true;
                    }
                }
            }
        }

        // Only sent once the frame's end is settled, so the listener gets the whole barcode in one
        // event.
        if ((mListener != null) && (mEventThread != null)){
            mEventThread.postEvent(Constant.CMD_EVENT, sub, data);
        }

        if (ATLog.isLogging(7)) {
            ATLog.i(TAG, 7, "INFO. parseEvent(%d, [%c], %d) - [%d]",
                    pos, sub, totalSize, end + PACK_SUFFIX.length);
        }

        return end + PACK_SUFFIX.length;
    }

    /**
     * Parse set device packet
     * @param pos Start position
     * @param cmd Command code
     * @param sub Sub command code
     * @return Next position
     */
    private int parseSetDevice(int pos, int cmd, int sub) {
        // Find suffix
        int end = pos;

        int res = 0;
        // Set-device replies are matched to a pending request the same way as parameter replies.
        // An unmatched one is logged and consumed.
        if ((end = mRecvData.findPattern(end, PACK_SUFFIX)) < 0) {
            ATLog.e(TAG, "ERROR. parseSetDevice(%d, [%c], [%c]) - Failed to find suffix [%d]",
                    pos, cmd, sub, end);
            return 0;
        }

        res = mRecvData.getSize(pos, end);
        if (res < RES_CODE_LENGTH) {
            ATLog.e(TAG, "ERROR. parseSetDevice(%d, [%c], [%c]) - Not enough receive packet length",
                    pos, cmd, sub);
            return 0;
        }

        // Find packet
        int sendCmd = cmd + 0x20;
        // Uses the same command + 0x20 rule as parseParam to find the request.
        Packet pack;
        if ((pack = findPacket(sendCmd, sub)) == null) {
            ATLog.e(TAG, "ERROR. parseSetDevice(%d, [%c], [%c]) - Failed to find sub command",
                    pos, cmd, sub);
            return end + PACK_SUFFIX.length;
        }

        byte[] data = mRecvData.peek(pos, end);
        if (data == null) {
            ATLog.e(TAG, "ERROR. parseSetDevice(%d, [%c], [%c]) - Failed to find suffix",
                    pos, cmd, sub);
            return end + PACK_SUFFIX.length;
        }

        pack.setResponse(data);

        if (ATLog.isLogging(7)) {
            ATLog.i(TAG, 7, "INFO. parseSetDevice(%d, [%c], [%c]) - [%d]",
                    pos, cmd, sub, end + PACK_SUFFIX.length);
        }

        return end + PACK_SUFFIX.length;
    }

    /**
     * Parse Debug packet
     * @param pos Start position
     * @param sub Sub command code
     * @return Next position
     */
    private int parseDebug(int pos, int sub) {
        // Find Suffix...
        int end = pos;

        int res = 0;
        if ((end = mRecvData.findPattern(pos, PACK_SUFFIX)) < 0) {
            ATLog.e(TAG, "ERROR. parseDebug(%d, [%c]) - Failed to find suffix",
                    pos, sub);
            return 0;
        }

        res = mRecvData.getSize(pos, end);
        if (res < RES_CODE_LENGTH) {
            ATLog.e(TAG, "ERROR. parseDebug(%d, [%c]) - Not enough receive packet length",
                    pos, sub);
            return 0;
        }

        // Find packet
        int sendCmd = Constant.CMD_DEBUG;
        // Debug replies are matched to CMD_DEBUG directly, not by the + 0x20 rule.
        Packet pack;
        if ((pack = findPacket(sendCmd, sub)) == null) {
            ATLog.e(TAG, "ERROR. parseDebug(%d, [%c]) - Failed to find sub command",
                    pos, sub);
            return end + PACK_SUFFIX.length;
        }

        byte[] data = mRecvData.peek(pos, end);
        if (data == null) {
            ATLog.e(TAG, "ERROR. parseDebug(%d, [%c]) - Failed to find suffix",
                    pos, sub);
            return end + PACK_SUFFIX.length;
        }

        pack.setResponse(data);

        if (ATLog.isLogging(7)) {
            ATLog.i(TAG, 7, "INFO. parseDebug(%d, [%c]) - [%d]",
                    pos, sub, end + PACK_SUFFIX.length);
        }

        return end + PACK_SUFFIX.length;
    }

    /**
     * Parse error packet
     * @param pos Start position
     * @param sub Sub command code
     * @return Next position
     */
    private int parseError(int pos, int sub) {
        // Find Suffix...
        int end = pos;

        if ((end = mRecvData.findPattern(pos, PACK_SUFFIX)) < 0) {
            ATLog.e(TAG, "ERROR. parseError(%d, [%c]) - Failed to find suffix",
                    pos, sub);
            return 0;
        }

        byte[] data = mRecvData.peek(pos, end);
        if (data == null) {
            ATLog.e(TAG, "ERROR. parseError(%d, [%c]) - Failed to find suffix",
                    pos, sub);
            return end + PACK_SUFFIX.length;
        }

        // The error text is decoded only for logging. The frame is consumed and no pending request
        // is completed here.
        String value = new String(data, Charset.forName("ASCII"));

        if (ATLog.isLogging(7)) {
            ATLog.i(TAG, 7, "INFO. parseError(%d, [%c]) - [%s]",
                    pos, sub, value);
        }

        return end + PACK_SUFFIX.length;
    }
}
