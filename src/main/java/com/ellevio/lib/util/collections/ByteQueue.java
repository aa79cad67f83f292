/*
 * Holds a growable circular byte buffer: enqueue writes at mTail and dequeue reads from mFront,
 * each wrapping past the array end, and enqueue keeps one slot unused so equal indices mean empty.
 * When an enqueue would not fit, resize enlarges the array and moves the wrapped part so queued
 * bytes keep their order. The peek, findKey and findPattern methods read bytes without consuming
 * them, and the find methods return array indices that a caller can pass to setFront or
 * getSize(position). Each method synchronizes on the instance, so the array and both indices
 * change together.
 */
package com.ellevio.lib.util.collections;

import com.ellevio.lib.util.diagnotics.ATLog;

public class ByteQueue {

	private static final String TAG = ByteQueue.class.getSimpleName();
	
	private static final int DEBUG = 2;
    private static final int INFO = 9;
	
	/**
	 * Starting capacity of 8192 bytes; at most 8191 of them can hold data, because getFreeSize
	 * holds one slot back.
	 */
	private static final int DEFAULT_QUEUE_SIZE = 1024 * 8;
	
	private byte[] mData;
	
	/**
	 * mFront is the array index of the oldest byte and mTail the index where the next byte goes;
	 * both are kept in 0..length-1 and are equal when the queue is empty.
	 */
	private int mFront;
	private int mTail;
	
	public ByteQueue() {
		mData = new byte[DEFAULT_QUEUE_SIZE];
		mFront = 0;
		mTail = 0;
	}

    public synchronized int getQueueSize() {
        return mData.length;
    }
	
	/**
	 * Maps an index that has run past the array end back into range, e.g. 8195 with an 8192-byte
	 * array gives 3.
	 */
	public synchronized int getPos(int pos) {
		return pos % mData.length;
	}
	
	public synchronized int getFront() {
		return mFront;
	}
	
	/**
	 * Moves the read position directly, for instance to an index returned by findKey or
	 * findPattern to drop the bytes before a match; the value is reduced modulo the capacity.
	 */
	public synchronized void setFront(int front) {
		mFront = front % mData.length;
	}	
	
	public synchronized int getTail() {
		return mTail;
	}
	
	public synchronized void setTail(int tail) {
		mTail = tail % mData.length;
	}
	
	public synchronized int getSize() {
		return getSize(mFront, mTail);
	}
	
	public synchronized int getSize(int position) {
		return getSize(position, mTail);
	}	
	
	/**
	 * Counts bytes from start up to but not including end, wrapping when end is before start: with
	 * length 8, start 6 and end 2 this gives 8 + 2 - 6 = 4.
	 */
	public synchronized int getSize(int start, int end) {
		return start <= end ? end - start : mData.length + end - start;
	}
	
	/**
	 * One slot is held back so a full queue never makes mTail equal mFront, which would read as
	 * empty.
	 */
	private synchronized int getFreeSize() {
		return mData.length - getSize() - 1;
	}
	
	public synchronized void clear() {
		mFront = 0;
		mTail = 0;
	}
	
	public synchronized int enqueue(byte[] data) throws Exception {
		return enqueue(data, 0, data.length);
	}
	
	public synchronized int enqueue(byte[] data, int len) throws Exception {
		return enqueue(data, 0, len);
	}
	
	/**
	 * Grows the array first when the data would not fit, so the copies below never overwrite
	 * unread bytes; returns the number of bytes queued afterwards.
	 */
	public synchronized int enqueue(byte[] data, int off, int len) throws Exception {
		
		try {
			
			if(getFreeSize() < len) {
				resize(len);
			}
			
			// When the data does not wrap, free space runs from mTail to the array end and then
			// from 0 up to mFront, so the copy may have to split.
			if(mFront <= mTail) {
				
				if((mTail + len) >= mData.length) {

					// Bytes that fit before the array end; the rest go to index 0. If mTail + len
					// equals the length exactly, the second copy is empty and mTail becomes 0.
					int size = mData.length - mTail;
					
					System.arraycopy(data, off, mData, mTail, size);
					System.arraycopy(data, off + size, mData, 0, len - size);
					
				} else {
					
					System.arraycopy(data, off, mData, mTail, len);
				}
				
			} else {
				
				// With mFront past mTail the free space is one contiguous run between them, and
				// the free-size check has already made it large enough.
				System.arraycopy(data, off, mData, mTail, len);
			}
			
			// Advanced only after the copies succeed, so a failed copy leaves mTail where it was.
			mTail = (mTail + len) % mData.length;
			
		} catch(Exception ex) {
			
			ATLog.e(TAG, ex, "ERROR. enqueue(%d, %d) - Fialed to enqueue data [%d, %d, %d]", off, len, mFront, mTail, getSize());
			
			throw ex;
		}
		
		return (mFront <= mTail) ? (mTail - mFront) : ((mData.length + mTail) - mFront);
	}
	
	public synchronized int dequeue(byte[] data) throws Exception {
		return dequeue(data, 0, data.length);
	}
	
	public synchronized int dequeue(byte[] data, int len) throws Exception {
		return dequeue(data, 0, len);
	}
	
	/**
	 * Copies at most len bytes into data from off onward and then advances mFront past them;
	 * returns how many were taken, or 0 when the queue is empty.
	 */
	public synchronized int dequeue(byte[] data, int off, int len) throws Exception {
		
		if(mFront == mTail) {
			return 0;
		}
		
		int count = Math.min(getSize(), len);
		
		try {
			
			if(mFront < mTail) {
				
				System.arraycopy(mData, mFront, data, off, count);
				
			} else if(mFront > mTail) {
				
				// Wrapped data: read from mFront to the array end, then continue from index 0 for
				// the remainder.
				if((mFront + count) > mData.length) {
					
					int size = mData.length - mFront;
					
					System.arraycopy(mData, mFront, data, off, size);
					System.arraycopy(mData, 0, data, off + size, count - size);
					
				} else {
					
					System.arraycopy(mData, mFront, data, off, count);
				}
			}			
			
		} catch(Exception ex) {
			
			ATLog.e(TAG, ex, "ERROR. dequeue(%d, %d) - Failed to dequeue data [%d, %d, %d]", off, len, mFront, mTail, getSize());
			
			throw ex;
		}
		
		// Moved only after the copy succeeds, so a failing arraycopy, such as one into a
		// destination too small, leaves the queued bytes in place.
		mFront = (mFront + count) % mData.length;
		
		return count;
	}
	
	public synchronized int peek() {
		return peek(mFront);
	}
	
	/**
	 * Returns the byte sign-extended, so 0xFF reads as -1; mask with 0xFF, as findKey does, where
	 * the unsigned value is needed.
	 */
	public synchronized int peek(int position) {
		return mData[position % mData.length];
	}
	
	/**
	 * Copies the bytes from start up to end without consuming them, capped at the queued size;
	 * returns null when the queue is empty, when start equals end after reduction, or when a copy
	 * fails.
	 */
	public synchronized byte[] peek(int start, int end) {
		
		if(mFront == mTail) {
			return null;
		}

		byte[] buffer = null;

		start %= mData.length;
		end %= mData.length;
		
		int size = getSize();
		int len = getSize(start, end);
		
		try {

			if(start < end) {

				int maxSize = size > len ? len : size;

				buffer = new byte[maxSize];

				System.arraycopy(mData, start, buffer, 0, maxSize);

			} else if(start > end) {

				int maxSize = size > len ? len : size;

				buffer = new byte[maxSize];

				if((start + maxSize) > mData.length) {

					size = mData.length - start;

					System.arraycopy(mData, start, buffer, 0, size);
					System.arraycopy(mData, 0, buffer, size, maxSize - size);

				} else {

					System.arraycopy(mData, start, buffer, 0, maxSize);
				}
			}			

		} catch(Exception ex) {

			ATLog.e(TAG, ex, "ERROR. peek(%d, %d) - Failed to dequeue data [%d, %d, %d]", start, end, mFront, mTail, getSize());

			return null;
		}

		return buffer;
	}	
	
	/**
	 * Discards only the single byte at the front.
	 */
	public synchronized void remove() {
		if(mFront == mTail) {
			return;
		}
		
		mFront = (mFront + 1) % mData.length;
	}
	
	public synchronized int findKey(int key) {
		return findKey(mFront, key);
	}
	
	/**
	 * Returns the array index of the first byte from start whose low 8 bits equal those of key, or
	 * -1; the index is already reduced modulo the capacity.
	 */
	public synchronized int findKey(int start, int key) {
		
		if(mFront == mTail) {
			return -1;
		}
		
		// The end bound is unwrapped, so the loop can run past the array end and wrap with the
		// modulo below. In a wrapped queue a start at or before the tail is already past the
		// array end, so the search ends at the tail.
		int pos = start % mData.length;
		int end = (mFront < mTail || pos <= mTail) ? mTail : mData.length + mTail;
		
		// With capacity 8, mFront 6, mTail 2 and start 7, end is 10 and i runs 7, 8, 9, checking
		// indices 7, 0 and 1.
		for(int i = pos; i < end; i++) {
			
			pos = i % mData.length;
			
			if((mData[pos] & 0x000000FF) == (key & 0x000000FF)) {
				return pos;
			}
		}
		
		return -1;
	}
	
	public synchronized int findPattern(byte[] pattern) {
		return findPattern(mFront, pattern);
	}
	
	/**
	 * Compares the whole pattern at each candidate, wrapping every compared index, and returns the
	 * array index where the match starts, or -1.
	 */
	public synchronized int findPattern(int start, byte[] pattern) {
		
		if(mFront == mTail) {
			return -1;
		}
		
		int end = (start < mTail) ? mTail : mData.length + mTail;
		
		// Pulls the bound back so the last candidate still has room for the whole pattern: with
		// mTail 10, start 2 and a 3-byte pattern, end is 8 and the last try covers indices 7, 8
		// and 9.
		end -= pattern.length - 1;
		
		for(int i = start % mData.length; i < end; i++) {
			
			boolean isMatch = true;
			
			for(int x = 0; x < pattern.length; x++) {
				
				int pos = (i + x) % mData.length;
				
				if((mData[pos] & 0x000000FF) != (pattern[x] & 0x000000FF)) {
					
					isMatch = false;
					
					break;
				}
			}
			
			if(isMatch) {
				return i % mData.length;
			}
		}
		
		return -1;
	}
	
	/**
	 * Grows by a multiple of the current length big enough for size more bytes: with length 8192,
	 * 100 bytes free and size 500, the factor is 500 / 100 + 1 = 6, so 49152 bytes are added.
	 */
	private synchronized void resize(int size) throws Exception {

        // a full queue has no free space left, so grow by at least one buffer length
        int maxSize = (size / Math.max(getFreeSize(), 1) + 1) * mData.length;

        byte[] data = new byte[mData.length + maxSize];
		
		try {
			
			// Unwrapped data keeps its indices, so mFront and mTail stay valid in the larger
			// array.
			if(mFront < mTail) {

				System.arraycopy(mData, mFront, data, mFront, mTail - mFront);		
				
			} else if(mFront > mTail) {
				
				System.arraycopy(mData, 0, data, 0, mTail);
				// The part from mFront to the old end moves to the end of the new array, leaving
				// the added free space between mTail and the shifted mFront.
				System.arraycopy(mData, mFront, data, mFront + maxSize, mData.length - mFront);
				
				mFront = mFront + maxSize;
			}
			
		} catch(Exception ex) {
			
			ATLog.e(TAG, ex, "ERROR. resize(%d) - Failed to resize queue [%d, %d, %d]", size, mFront, mTail, getSize());
			
			throw ex;
		} 

		mData = data;
	}
}
