/*
 * Thread-safe queue of byte-array copies that also tracks how many chunks and bytes it holds and
 * how many bytes were ever added. A producer appends with addLast while a consumer takes from the
 * head, and removeAll resets every counter.
 */
package com.lorsatec.sdk.p2p.device;

import java.util.LinkedList;

public class FIFO {

	public static final int MAXSIZE_CONTAIN = (512*1024);	//512KB
	public static final int MIN_BUFFER_FRAME_NUM = 10;		//最少保留10個
	
	
	
	int bytSize = 0;
	int nNum = 0;
	/**
	 * Grows with each addLast and is not reduced by removals; only removeAll resets it.
	 */
	private int totalReceiveSize = 0;
	int nSIOType = 0;
	LinkedList<byte[]> listData ;
	
	public int getSize() 
	{
		return bytSize;
	}
	
	public int getMinBufNum_20per()
	{
		return (MIN_BUFFER_FRAME_NUM*20/100);//2
	}
	public int getMinBufNum_80per()
	{
		return (MIN_BUFFER_FRAME_NUM*80/100);//8
	}
	
	public synchronized int getNum()
	{
		return nNum;
	}
	public synchronized int getTotalReceiveByte() {
		return totalReceiveSize;
	}
	
	public synchronized boolean isEmpty()
	{
		return listData.isEmpty();
	}
	public synchronized void addLast(int nType , byte[] data , int nSize)
	{
		nSIOType = nType ;
		bytSize += nSize ;
		totalReceiveSize += nSize ;
		++nNum ;
		
		// Copies the first nSize bytes so the caller may reuse its buffer; an nSize larger than
		// data makes arraycopy throw.
		byte[] temp = new byte[nSize];
		System.arraycopy(data, 0, temp, 0, nSize);
		listData.addLast(temp);
	}
	
	public synchronized byte[] getHead() 
	{
		if ( listData.isEmpty() )
			return null;
		
		return listData.getFirst();
		
	}

	
	public synchronized byte[] removeHead()
	{
		if ( listData.isEmpty() )
			return null;
		
		byte[] data = listData.removeFirst();
		bytSize -= data.length;
		--nNum ;
		
		return data;
	}
	
	
	
	//移除，剩餘個數為n 筆
	public synchronized void removeRemainCount(int n)
	{
		// Drops the oldest chunks first; n of 0 empties the queue.
		while ( nNum > n ){
			byte[] data = listData.removeFirst();
			bytSize -= data.length;
			--nNum ;
		}
	}

	public synchronized void removeAll()
	{
		if ( listData.isEmpty() == false ){
			listData.clear();  
		}
		bytSize = 0;
		nNum = 0;
		totalReceiveSize = 0;
	}


	public FIFO()
	{
		listData = new LinkedList<byte[]>();
	}
}
