/*
 * Carries a byte stream to and from a remote device over an RFCOMM Bluetooth socket, either by
 * connecting out to the stored address or by accepting an incoming connection. connect and listen
 * each start a worker thread. Once that thread holds a connected socket it hands it to
 * startReceiveThread, which stops the other workers and starts a ReceiveThread. The ReceiveThread
 * copies incoming bytes into the shared mQueue and wakes waiting readers, while write calls go
 * straight to its output stream. The state moves from Connecting or Listen to Connected when the
 * receive thread runs, and to Disconnected on failure, read error or disconnect.
 */
package com.ellevio.lib.transport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.ellevio.lib.transport.types.ConnectState;
import com.ellevio.lib.transport.types.ConnectType;
import com.ellevio.lib.types.DeviceType;
import com.ellevio.lib.util.SysUtil;
import com.ellevio.lib.util.diagnotics.ATLog;
import com.ellevio.lib.util.diagnotics.Dump;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class ATransportBluetooth extends ATransport {

    private final static String NAME = "ATBluetoothDevice";
    /**
     * Service UUID used both for the server record registered in ListenThread and for the client
     * socket made in ConnectThread, so both ends of a link must use the same value.
     */
    private final static UUID VCP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");


    private BluetoothAdapter mAdapter;
    /**
     * Worker threads read and clear these fields while public calls replace them; a null field
     * means no worker of that kind is held.
     */
    private volatile ListenThread mListenThread;
    private volatile ConnectThread mConnectThread;
    private volatile ReceiveThread mReceiveThread;

    /**
     * Size of the scratch buffer that each socket read fills before its bytes are copied into
     * mQueue, so one enqueue moves at most 4096 bytes.
     */
    private final static int MAX_BUF_SIZE = 4096;

    /**
     * Sets only the connection type and the default adapter; no address is assigned here, yet
     * ConnectThread reads mAddress when connect is called.
     */
    public ATransportBluetooth() {
        TAG = ATransportBluetooth.class.getSimpleName();

        mConnType = ConnectType.Bluetooth;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mListenThread = null;
        mConnectThread = null;
        mReceiveThread = null;
    }

    /**
     * Passes the device identity to the base constructor and assigns the same fields again, then
     * takes the default adapter that ConnectThread uses to resolve the address.
     */
    public ATransportBluetooth(DeviceType devType, String devName, String address) {
        super(devType, devName, address);

        TAG = ATransportBluetooth.class.getSimpleName();
        mConnType = ConnectType.Bluetooth;
        mDevType = devType;
        mDevName = devName;
        mAddress = address;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mListenThread = null;
        mConnectThread = null;
        mReceiveThread = null;
    }

    @Override
    public void destroy() {
        // Stop all threads
        stopListenThread();
        stopConnectThread();
        stopReceiveThread();
    }
    /**
     * setup enable or disable flag for auto connect
     */
    @Override
    public void setAutoConnect(boolean autoConnect) {
        mIsAutoConnect = autoConnect;
        ATLog.i(TAG, INFO, "INFO. setAutoConnect(%s)", mIsAutoConnect);
    }

    /**
     * check enable or disable flag for auto connect
     */
    @Override
    public boolean getAutoConnect() {
        return mIsAutoConnect;
    }

    /**
     * flag to check whether there is atteched device
     */
    @Override
    public boolean getDeviceAttached() {
        return mIsDeviceAttached;
    }

    /**
     * Start connect to bluetooth server
     */
    @Override
    public synchronized boolean connect() {

        if (mState == ConnectState.Connected) {
            ATLog.i(TAG, DUMP, "DUMP. connect() - Already bluetooth is connected");
            return true;
        }

        // A second connect while one is pending cancels the old attempt and closes its socket, so
        // only the new thread can report a result.
        if (mState == ConnectState.Connecting)
            stopConnectThread();

        // stop active receive thread.
        stopReceiveThread();

        // update connect state to CONNECTING;
        setState(ConnectState.Connecting, null);

        // The ConnectThread constructor throws when the address cannot be resolved or the socket
        // cannot be created; the state then falls back to Disconnected and false is returned.
        try {
            // start connect thread
            mConnectThread = new ConnectThread();
            mConnectThread.start();
        } catch (Exception e) {
            ATLog.e(TAG, e, "ERROR. connect() - Failed to create connect thread");
            setState(ConnectState.Disconnected, null);
            mConnectThread = null;
            return false;
        }

        // Polls every 100 ms while holding the transport lock, so the caller sees a live thread on
        // return.
        while (!mConnectThread.isAlive())
            SysUtil.sleep(100);

        ATLog.i(TAG, INFO, "INFO. connect()");
        return true;
    }

    /**
     * start bluetooth server listen
     */
    @Override
    public synchronized void listen() {
        stopConnectThread();
        stopReceiveThread();

        // A listen thread that is still running is kept rather than replaced; one that ended on
        // an accept failure is replaced.
        if (mListenThread == null || !mListenThread.isAlive()) {
            mListenThread = new ListenThread();
            // Without a server socket nothing listens.
            if (mListenThread.mListenSock == null) {
                mListenThread = null;
                setState(ConnectState.Disconnected, null);
                return;
            }
            mListenThread.start();
        }

        // Listen is only set after the thread is alive, using the same 100 ms polling as connect.
        while (!mListenThread.isAlive())
            SysUtil.sleep(100);

        ATLog.i(TAG, INFO, "INFO. listen()");

        // update connect state to LISTEN
        setState(ConnectState.Listen, null);
    }

    /**
     * stop receive, connect and listen threads
     */
    @Override
    public synchronized void disconnect() {
        stopReceiveThread();
        stopConnectThread();
        stopListenThread();

        // update connect state to DISCONNECTED
        setState(ConnectState.Disconnected, null);

        ATLog.i(TAG, INFO, "INFO. disconnect()");
    }

    /**
     * send data through bluetooth to recieve server.
     */
    @Override
    public synchronized int write(byte[] sendBuf, int offset, int sendSize) {
        if (mReceiveThread == null) {
            ATLog.e(TAG, "ERROR. write(%s) - Failed to invalid receive thread", Dump.dump(sendBuf, offset, sendSize));
            return 0;
        }

        return mReceiveThread.write(sendBuf, offset, sendSize);
    }

    /**
     * send data with timeout through bluetooth to recieve server.
     */
    @Override
    public synchronized int write(byte[] sendBuf, int offset, int sendSize, int timeout) {
        if (mReceiveThread == null) {
            ATLog.e(TAG, "ERROR. write(%s) - Failed to invalid receive thread", Dump.dump(sendBuf, offset, sendSize));
            return 0;
        }

        return mReceiveThread.write(sendBuf, offset, sendSize, timeout);
    }

    /**
     * get available received data size
     */
    @Override
    public int available() {
        return mQueue.getSize();
    }

    /**
     * wait until data is available, then read up to given size from buffer.
     */
    @Override
    public int read(byte[] buf, int offset, int size) {
        synchronized (mQueue) {
            // Loops rather than waiting once, so a wakeup that finds the queue still empty waits
            // again.
            while (mQueue.getSize() == 0) {
                try {
                    mQueue.wait();
                } catch (InterruptedException e) {
                    ATLog.e(TAG, e, "ERROR. read(%d) - Failed to read data , Interrupted Excepton", size);
                    return -2;
                }
            }
        }

        int recvBytes = 0;

        try {
            if (mQueue.getSize() > 0) {
                recvBytes = mQueue.dequeue(buf, offset + recvBytes, size - recvBytes);
                return recvBytes;
            }
        } catch (Exception e) {
            ATLog.e(TAG, e, "ERROR. read(%d) - Failed to read data , Exception", size);
            return -1;
        }

        return recvBytes;
    }

    /**
     * read data from buffer with timeout.
     * if buffer data size is bigger than given size and within time then return
     * if not waiting until new data come.
     */
    @Override
    public int read(byte[] buf, int offset, int size, int timeout) {

        int recvBytes = 0;

        long nStartTick = System.currentTimeMillis();
        while (recvBytes < size)
        {
            synchronized (mQueue) {
                if (mQueue.getSize() == 0) {
                    try {
                        // Each wait can last the full timeout, so the total time can exceed
                        // timeout; only the elapsed check below ends the loop.
                        mQueue.wait(timeout);
                    } catch (InterruptedException e) {
                        ATLog.e(TAG, e, "ERROR. read(%d) - Failed to read data , Interrupted Excepton", size);
                        return -2;
                    }
                }
            }

            try {
                if (mQueue.getSize() > 0) {
                    recvBytes += mQueue.dequeue(buf, offset + recvBytes, size - recvBytes);
                } else {
                    // Elapsed time is checked only when a wait ends with the queue still empty,
                    // and is measured from the start of the call, not from the last data received.
                    if (System.currentTimeMillis() - nStartTick >= timeout) {
                        ATLog.e(TAG, "ERROR. read(%d) - Failed to read data , timeout[%d]", size, timeout);
                        return recvBytes;
                    }
                }
            } catch (Exception e) {
                ATLog.e(TAG, e, "ERROR. read(%d) - Failed to read data", size);
                return -1;
            }
        }
        return recvBytes;
    }

    /**
     * stop listen thread
     */
    private synchronized void stopListenThread() {
        if (mListenThread == null)
            return;

        mListenThread.cancel();
        mListenThread = null;

        ATLog.i(TAG, INFO, "INFO. stopListenThread()");
    }

    /**
     * stop connnet thread
     */
    private synchronized void stopConnectThread() {
        if (mConnectThread == null)
            return;

        mConnectThread.cancel();
        mConnectThread = null;

        ATLog.i(TAG, INFO, "INFO. stopConnectThread()");
    }

    /**
     * start recieve thread
     */
    private synchronized void startReceiveThread(BluetoothSocket sock) {
        if (mState != ConnectState.Listen && mState != ConnectState.Connecting) {
            try {
                sock.close();
            } catch (Exception e) {
                ATLog.e(TAG, e, "ERROR. startReceiveThread() - Failed to close bluetooth socket");
                return;
            }
            ATLog.e(TAG, "ERROR. startReceiveThread() - Failed to invalid connect state [%s]", mState);
            return;
        }

        // stop active listen and connect thread.
        stopListenThread();
        stopConnectThread();
        // An older receive thread is replaced too, so only one socket feeds mQueue at a time.
        stopReceiveThread();

        try {
            // The constructor closes the socket itself if its streams cannot be opened, so this
            // branch only resets the state.
            mReceiveThread = new ReceiveThread(sock);
        } catch (Exception e) {
            ATLog.e(TAG, e, "ERROR. startReceiveThread() - Failed to start recieve thread");
            setState(ConnectState.Disconnected, null);
            return;
        }

        // start receive thread
        mReceiveThread.start();

        while (!mReceiveThread.isAlive())
            SysUtil.sleep(100);

        ATLog.i(TAG, INFO, "INFO. startReceiveThread()");
    }

    /**
     * stop receive thread
     */
    private synchronized void stopReceiveThread() {
        if (mReceiveThread == null)
            return;

        mReceiveThread.cancel();
        mReceiveThread = null;

        ATLog.i(TAG, INFO, "INFO. stopReceiveThread()");
    }

    /***
     * Inner Class for Listen Thread
     */
    private class ListenThread extends Thread {
        private BluetoothServerSocket mListenSock;

        /**
         * Bluetooth Listen Thread
         */
        public ListenThread() {
            // Stays null when registration throws; listen checks this field and then never starts
            // the thread.
            mListenSock = null;

            try {

                // Every worker thread shares the adapter, and calls on it are serialized by
                // locking it.
                synchronized (mAdapter) {
                    mListenSock = mAdapter.listenUsingRfcommWithServiceRecord(NAME, VCP_UUID);
                }
            } catch (Exception e) {
                ATLog.e(TAG, "ERROR. $ListenThread.Constructor() - Failed to get listen bluetooth server socket");
            }
        }

        /**
         * Bluetooth Listen Thread's run method.
         */
        @Override
        public void run() {
            ATLog.i(TAG, INFO, "+++ INFO. $ListenThread.run()");
            BluetoothSocket tempSock = null;

            while (mState != ConnectState.Connected) {
                try {
                    tempSock = mListenSock.accept();
                } catch (Exception e) {
                    // A failed accept, including one caused by cancel closing the socket, closes
                    // and clears the server socket and ends the thread, so listen must create a
                    // new ListenThread to listen again.
                    if (mListenSock != null) {
                        try {
                            mListenSock.close();
                            mListenSock = null;
                        } catch (IOException e1) {
                            ATLog.e(TAG, e, "ERROR. $ListenThread.cancel() - Failed to close listen bluetooth server socket");
                        }
                    }
                    ATLog.e(TAG, e, "ERROR. $ListenThread.run() - Failed to accept client socket");
                    break;
                }

                // Runs on this thread and calls stopListenThread, which cancels this very thread
                // and closes its server socket.
                startReceiveThread(tempSock);
            }

            ATLog.i(TAG, INFO, "--- INFO. $ListenThread.run()");
        }

        /**
         * close listen socket.
         */
        public void cancel() {
            try {
                if (mListenSock != null) {
                    mListenSock.close();
                    mListenSock = null;
                }
            } catch (Exception e) {
                ATLog.e(TAG, e, "ERROR. $ListenThread.cancel() - Failed to close listen bluetooth server socket");
                return;
            }

            ATLog.i(TAG, INFO, "INFO. $ListenThread.cancel()");
        }
    }

    /**
     * Inner class for Connect Thread
     */
    private class ConnectThread extends Thread {

        /**
         * Shared with cancel on another thread; both lock it while closing and clearing it.
         */
        private BluetoothSocket mSock;

        /**
         * Bluetooth connect thread
         */
        public ConnectThread() throws Exception {

            BluetoothDevice remoteDevice;
            try {
                synchronized (mAdapter) {
                    remoteDevice = mAdapter.getRemoteDevice(mAddress);
                }
            } catch (Exception e) {
                ATLog.e(TAG, e, "ERROR. $ConnectThread.Constructor() - Failed to get remote bluetooth device [%s]", mAddress);
                throw e;
            }

            BluetoothSocket tempSock;
            try {
                // An insecure socket does not require an authenticated link key for the
                // connection.
                tempSock = remoteDevice.createInsecureRfcommSocketToServiceRecord(VCP_UUID);
            } catch (Exception e) {
                ATLog.e(TAG, e, "ERROR. $ConnectThread.Constructor() - Failed to create bluetooth socket [%s]", mAddress);
                throw e;
            }

            mSock = tempSock;
        }

        public void run() {
            ATLog.i(TAG, INFO, "+++ INFO. $ConnectThread.run()");

            // if discovery is active, cancel it.
            try {
                // Discovery is cancelled before connecting because a running discovery slows the
                // connection; a failure here is only logged and the attempt continues.
                synchronized (mAdapter) {
                    if (mAdapter.isDiscovering())
                        mAdapter.cancelDiscovery();
                }
            } catch (Exception e) {
                ATLog.e(TAG, e, "--- ERROR. $ConnectThread.run() - Failed to process bluetooth adaptor");
            }

            try {
                if (mSock != null) {
                    synchronized (mSock) {
                        // Blocks until the link is up or the attempt fails.
                        mSock.connect();
                    }
                }
            } catch (Exception e) {
                try {
                    if (mSock != null) {
                        synchronized (mSock) {
                            mSock.close();
                            mSock = null;
                        }
                    }
                } catch (Exception e1) {
                    ATLog.e(TAG, e1, "--- ERROR. $ConnectThread.run() - Failed to cloase bluetooth socket [%s]", mAddress);
                } finally {
                    // Any connect failure is reported as Disconnected, even if closing the socket
                    // failed, unless a newer connect, listen or disconnect cancelled this thread
                    // and owns the state now.
                    synchronized (ATransportBluetooth.this) {
                        if (mConnectThread == this)
                            setState(ConnectState.Disconnected, null);
                    }
                }

                ATLog.e(TAG, e, "--- ERROR. $ConnectThread.run() - Failed to connect bluetooth socket [%s]", mAddress);
                return;
            }

            // Cleared before startReceiveThread. Otherwise its stopConnectThread would cancel this
            // thread and close the socket just connected. A thread already cancelled has had its
            // socket closed and leaves the transport to the call that cancelled it.
            synchronized (ATransportBluetooth.this) {
                if (mConnectThread != this)
                    return;
                mConnectThread = null;
            }

            // Start the Receive thread to begin mamanging a connection
            startReceiveThread(mSock);

            ATLog.i(TAG, INFO, "--- INFO. $ConnectThread.run()");
        }

        /**
         * close connected bluetooth client socket.
         */
        public void cancel() {
            try {
                if (mSock != null) {
                    synchronized (mSock) {
                        mSock.close();
                        mSock = null;
                    }
                }
            } catch (Exception e) {
                ATLog.e(TAG, e, "ERROR. $ConnectThread.cancel() - Failed to cloase bluetooth socket");
                return;
            }

            ATLog.i(TAG, INFO, "INFO. $ConnectThread.cancel()");
        }
    }

    /**
     * Inner class for Receive Thread
     */
    private class ReceiveThread extends Thread {
        private BluetoothSocket mSock = null;
        private InputStream mInput = null;
        private OutputStream mOutput = null;

        /**
         * Bluetooth Receive thread
         */
        public ReceiveThread(BluetoothSocket sock) throws Exception {
            InputStream input;
            OutputStream output;

            try {
                input = sock.getInputStream();
                output = sock.getOutputStream();
            } catch (Exception e) {
                try {
                    sock.close();
                } catch (Exception e1) {
                    ATLog.e(TAG, e1, "ERROR $ReceiveThread.Constructor() - Failed to close bluetooth socket");
                    throw e1;
                }
                ATLog.e(TAG, e, "ERROR $ReceiveThread.Constructor() - Failed to get input/output stream");
                throw e;
            }

            mSock = sock;
            mInput = input;
            mOutput = output;
        }

        /**
         * Bluetooth Reveiver thread's run Method
         */
        public void run() {
            byte[] readBuf = new byte[MAX_BUF_SIZE];
            int readBytes = 0;

            ATLog.i(TAG, INFO, "+++ INFO. $ReceiveThread.run()");

            // This is the only place that reports Connected, just before the receive loop starts
            // reading.
            setState(ConnectState.Connected, null);

            while (true) {
                try {
                    // Blocks until bytes arrive; readBytes is the count read, at most
                    // MAX_BUF_SIZE.
                    readBytes  = mInput.read(readBuf);
                    if (ATLog.isLogging(DUMP))
                        ATLog.i(TAG, DUMP, "RECV. [%4d] [%s]", readBytes, Dump.dump(readBuf, readBytes));
                } catch (Exception e) {
                     try {
                        if (mSock != null) {
                            synchronized (mSock) {
                                mSock.close();
                                mSock = null;
                            }
                        }
                    } catch (Exception e1) {
                        ATLog.e(TAG, e1, "ERROR. $ReceiveThread.run() - Failed to close bluetooth socket");
                    }
                    try {
                        if (mInput != null) {
                            synchronized (mInput) {
                                mInput.close();
                                mInput = null;
                            }
                        }
                    } catch (Exception e1) {
                        ATLog.e(TAG, e1, "ERROR. $ReceiveThread.run() - Failed to close input stream");
                    }

                    try {
                        if (mOutput != null) {
                            synchronized (mOutput) {
                                mOutput.close();
                                mOutput = null;
                            }
                        }
                    } catch (Exception e1) {
                        ATLog.e(TAG, e1, "ERROR. $ReceiveThread.run() - Failed to close output stream");
                    }

                    // Cleared here so a later write returns 0 instead of using the closed streams.
                    mReceiveThread = null;
                    setState(ConnectState.Disconnected, null);

                    ATLog.i(TAG, INFO, "--- INFO. $ReceiveThread.run()");
                    return;
                }

                try {
                    int queueSize;
                    // Enqueue and notify happen under mQueue's lock, the same monitor read waits
                    // on, so a waiting reader is not missed; notify wakes only one waiting reader.
                    synchronized (mQueue) {
                        queueSize = mQueue.enqueue(readBuf, 0, readBytes);
                        mQueue.notify();
                    }

                    // Passes the queue size after this enqueue to checkBufferSize; if enqueuing
                    // throws, the error is logged and the loop keeps reading.
                    checkBufferSize(queueSize);
                } catch (Exception e) {
                    ATLog.e(TAG, e, "ERROR. $ReceiveThread.run() - Failed to enqueue");
                }
            }
        }

        /**
         * close connected bluetooth client socket.
         */
        public void cancel() {
            try {
                if (mSock != null) {
                    synchronized (mSock) {
                        mSock.close();
                        mSock = null;
                    }
                }
            } catch (Exception e) {
                ATLog.e(TAG, e, "ERROR. $ReceiveThread.cancel() - Failed to close bluetooth socket");
            }

            try {
                if (mInput != null) {
                    synchronized (mInput) {
                        mInput.close();
                        mInput = null;
                    }
                }
            } catch (Exception e) {
                ATLog.e(TAG, e, "ERROR. $ReceiveThread.cancel() - Failed to close input stream");
            }

            try {
                if (mOutput != null) {
                    synchronized (mOutput) {
                        mOutput.close();
                        mOutput = null;
                    }
                }
            } catch (Exception e) {
                ATLog.e(TAG, e, "ERROR. $ReceiveThread.cancel() - Failed to close output stream");
            }

            if (this.isAlive()) {
                try {
                    this.join();
                } catch (InterruptedException e) {
                    ATLog.e(TAG, e, "ERROR. $ReceiveThread.cancel() - Failed to wait terminate receive thread");
                }
            }

            ATLog.i(TAG, INFO, "INFO. $ReceiveThread.cancel()");
        }

        /**
         * send data through bluetooth client.
         */
        public int write(byte[] sendBuf, int offset, int sendSize) {
            if (sendBuf == null) {
                ATLog.e(TAG, "ERROR. write() - Data is null");
                return 0;
            }

            // mOutput is null once run or cancel has closed the streams.
            if (mOutput == null) {
                ATLog.e(TAG, "ERROR. write(%s, %d, %d) - Failed to initialize the bluetooth", Dump.dump(sendBuf, offset, sendSize), offset, sendSize);
                return -1;
            }

            try {
                mOutput.write(sendBuf, offset, sendSize);
            } catch (IOException e) {
                ATLog.e(TAG, e, "ERROR. write(%s, %d, %d) - Failed to write data", Dump.dump(sendBuf, offset, sendSize), offset, sendSize);
                return -2;
            }

            if (ATLog.isLogging(DUMP))
                ATLog.i(TAG, DUMP, "SEND.[%s<%s>] [%4d] [%s]", getDeviceType(), getAddress(), sendSize, Dump.dump(sendBuf, offset, sendSize));
            return sendSize;
        }

        /**
         * send data through bluetooth client with timeout.
         */
        public int write(byte[] sendBuf, int offset, int sendSize, int timeout) {
            if (sendBuf == null) {
                ATLog.e(TAG, "ERROR. write() - Data is null");
                return 0;
            }

            if (mOutput == null) {
                ATLog.e(TAG, "ERROR. write(%s, %d, %d, %d) - Failed to initialize the bluetooth", Dump.dump(sendBuf, offset, sendSize), offset, sendSize, timeout);
                return -1;
            }

            try {
                mOutput.write(sendBuf, offset, sendSize);
            } catch (IOException e) {
                ATLog.e(TAG, e, "ERROR. write(%s, %d, %d, %d) - Failed to write data", Dump.dump(sendBuf, offset, sendSize), offset, sendSize, timeout);
                return -2;
            }

            if (ATLog.isLogging(DUMP))
                ATLog.i(TAG, DUMP, "SEND.[%s<%s>] [%4d] [%s]", getDeviceType(), getAddress(), sendSize, Dump.dump(sendBuf, offset, sendSize));
            return sendSize;
        }
    }
}
