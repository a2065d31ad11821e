/*
 * Receives a UDP stream on two local ports, localPort and localPort + 2, taken from the RTSP
 * client, and passes each datagram to an RtspCallback. run() drives the primary socket on the
 * caller's thread, while start() spawns a worker for the secondary socket. Each side first sends a
 * zeroed 2060-byte datagram to its remote port and then loops on receive. A primary timeout or
 * error reports TIME_OUT and ends run(). stop() clears the listener and then closes both sockets,
 * which ends both loops.
 */
package com.priveria.shc.rtsp;

import com.priveria.shc.main.live.refactoring.RtspClient;
import com.priveria.shc.main.live.refactoring.PlaybackStopReason;
import com.priveria.shc.util.AppLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class UdpStreamer implements Runnable{

	private static final String TAG				= "d";
	/**
	 * Result flag of receive(): set true after each primary datagram, and false on any error or by
	 * stop().
	 */
	boolean running = true;


	private Thread worker;
	private RtspCallback listener;


	private boolean receiving;
	/**
	 * Volatile because stop(), on another thread, clears it to end the worker loop.
	 */
	private volatile boolean looping;


	public InetAddress remoteAddress;
	public int remotePort,remoteAltPort,localPort;


	private DatagramSocket primarySocket, secondarySocket;
	private DatagramPacket primaryPacket, secondaryPacket;


	public UdpStreamer(RtspClient rtspClient, RtspCallback listener){

		this.listener		= listener;

		this.receiving 		= true;
		this.looping 		= false;

		// Lookup failures are only logged, so the fields keep null or 0 and construction
		// continues.
		try {
			remoteAddress = InetAddress.getByName(rtspClient.getSsrc());
			remotePort = rtspClient.getClientPortStart();
			remoteAltPort = rtspClient.getServerPortStart();

			localPort = rtspClient.getAlternatePort();


		} catch (UnknownHostException e) {
			AppLog.logException(TAG, e);			
		} catch (Exception e) {
			AppLog.logException(TAG, e);			
		}

		try {
			primarySocket = new DatagramSocket(localPort);
			secondarySocket = new DatagramSocket(localPort + 2);
			// Only the primary socket has a timeout, and 15 seconds of silence makes receive()
			// return false. The secondary socket blocks until data arrives or it is closed.
			primarySocket.setSoTimeout(15000);
		}catch (Exception e) {
			AppLog.logException(TAG, e);
			try {
				if( primarySocket != null){
					primarySocket.close();
				}
			} catch (Exception e2) {
				AppLog.logException(TAG, e);
			}

			try {
				if( secondarySocket != null){
					secondarySocket.close();
				}
			} catch (Exception e2) {
				AppLog.logException(TAG, e);
			}
			
		}

		try {
			// One-byte placeholder packets; send and receive set the real buffer and length before
			// each use.
			if(primaryPacket == null)
				primaryPacket 	= new DatagramPacket(new byte[1], 1);
			
			if(secondaryPacket == null)
				secondaryPacket = new DatagramPacket(new byte[1], 1);
		} catch (Exception e) {
			AppLog.logException(TAG, e);			
		}
	}

	/**
	 * Initiates primary receiving loop
	 */
	@Override
	public void run(){
		try {
			// One buffer serves the opening send and every receive, so the array handed to onData
			// is overwritten by the next datagram.
			byte[] sndData = new byte [2060];
			send(sndData);
			AppLog.debug2(TAG, "receive UDP$$$$$$$$$$$$$$$$$$ ==> "+receiving);
			while(receiving){

				if(receive(sndData) == true){
					if(listener != null){ 
						// getLength() is the received datagram's size, at most 2060.
						listener.onData(sndData, primaryPacket.getLength());
					}
				}else{
					AppLog.debug2(TAG, "UDP NOT Receive!!");
					if(listener != null){
						listener.onError(PlaybackStopReason.TIME_OUT);
					}
					receiving = false;
					break;
				}
			}
			
			AppLog.debug2(TAG, "close UDP$$$$$$$$$$$$$$$$$$ ==> "+receiving);
			
			Thread.sleep(100);
			
			listener = null;
		} catch (InterruptedException e) {
			AppLog.logException(TAG, e);
			listener = null;
		}catch (Exception e) {
			AppLog.logException(TAG, e);
		}

	}

	/**
	 * Initiates secondary receiving thread
	 */
	public void start(){
		//Secondary reading thread
		worker = new Thread(new Runnable(){

			@Override
			public void run() {

				try {

					byte[] data = new byte[2060];
					looping = true;
					sendSecondary(data);
					while(looping){
							// An error here clears looping, so no data is delivered and this loop
							// ends.
							receiveSecondary(data);
							if(looping && listener != null){ 
								listener.onData(data, secondaryPacket.getLength());
							}
						// The 1 ms sleep yields the thread between datagrams; an interrupt here
						// ends the worker through the catch.
						Thread.sleep(1);	
					}
				} catch (InterruptedException e) {
					AppLog.logException(TAG, e);
				}catch (Exception e) {
					AppLog.logException(TAG, e);
				}
			}
		});
		worker.start();
	}

	/**
	 * Closes secondary receiver
	 */
	private void closeSecondary(){
		// The worker may still be blocked in receive; closing the socket below makes that call
		// throw.
		looping = false;
		worker = null;
		try {
			secondarySocket.close();
		}catch (Exception e) {
			AppLog.logException(TAG, e);
		}

		secondaryPacket = null;
	}

	/**
	 * Closes socket
	 */
	private void closePrimary(){
		receiving = false;		
		try {
			primarySocket.close();
		}catch (Exception e) {
			AppLog.logException(TAG, e);
		}

		primaryPacket = null;
	}

	/**
	 * Cleanup
	 */
	public void stop(){
		// Clearing the listener first keeps errors caused by closing the sockets from reaching
		// onError or onData.
		listener = null;
		closeSecondary();  
		closePrimary();
		running = false;
	}

	private boolean receive(byte[] data){
		try{
			// Resetting the length restores the full 2060-byte capacity, because a previous
			// receive shrank it to that datagram's size.
			primaryPacket.setData(data);
			primaryPacket.setLength(data.length);
			
			if(primarySocket != null){
				primarySocket.receive(primaryPacket);
				running = true;
			}
			
			// After the first datagram, the socket connects to its sender, so datagrams from any
			// other address or port are no longer received.
			if(!primarySocket.isConnected()){
				InetAddress address = primaryPacket.getAddress();
				int port = primaryPacket.getPort();	
				primarySocket.connect(address, port);
			}
		}catch(SocketTimeoutException e){
			// A timeout, an I/O error or any other failure makes receive() return false, which
			// run() reports as TIME_OUT.
			running = false;
			AppLog.logException(TAG, e);
		}catch(IOException e){
			running = false;
			AppLog.logException(TAG, e);
		}catch (Exception e) {
			running = false;
			AppLog.logException(TAG, e);
		}

		return running;
	}

	private void send(byte[] data){
		primaryPacket.setData(data);
		primaryPacket.setLength(data.length);
		// The opening datagram goes from localPort to remotePort, while sendSecondary sends from
		// localPort + 2 to remoteAltPort.
		primaryPacket.setAddress(remoteAddress);
		primaryPacket.setPort(remotePort);
		try {
			if(primarySocket != null)
				primarySocket.send(primaryPacket);
		} catch (IOException e) {
			AppLog.logException(TAG, e);
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	private void receiveSecondary(byte[] data){
		try{
			secondaryPacket.setData(data);
			secondaryPacket.setLength(data.length);
			
			if(secondarySocket != null)
				secondarySocket.receive(secondaryPacket);

			if(!secondarySocket.isConnected()){

				secondarySocket.connect(secondaryPacket.getAddress(), secondaryPacket.getPort());

			}			

		}catch (Exception e) {
			// Clearing looping stops the worker from delivering this buffer and ends its loop.
			looping = false;
			AppLog.logException(TAG, e);
		}
	}

	private void sendSecondary(byte[] data){
		secondaryPacket.setData(data);
		secondaryPacket.setLength(data.length);
		secondaryPacket.setAddress(remoteAddress);
		secondaryPacket.setPort(remoteAltPort);
		try {
			if(secondarySocket != null)
				secondarySocket.send(secondaryPacket);
		} catch (IOException e) {
			AppLog.logException(TAG, e);			
		}
	}		
}
