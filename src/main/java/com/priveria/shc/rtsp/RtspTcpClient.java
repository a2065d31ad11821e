/*
 * Runs an RTSP session over one TCP socket on its own thread. run connects and sends the first
 * OPTIONS request, then loops reading from the socket. Until PLAY is answered, each read is parsed
 * as RTSP text by receiveRtsp, which matches one header line against the current methodType,
 * forwards the lines to the RtspClient and sends the next request in the chain OPTIONS_A,
 * OPTIONS_B, DESCRIBE, SETUP_A, optional SETUP_B, PLAY. Once the PLAY reply arrives, interleaved
 * is set, a keep-alive thread sends GET_PARAMETER every 30 seconds, and receivePacket decodes
 * '$'-framed packets for the listener. Request text comes line by line from the RtspClient, and
 * stop or an idle timeout ends the session.
 */
package com.priveria.shc.rtsp;

import com.priveria.shc.main.live.refactoring.PlaybackStopReason;
import com.priveria.shc.main.live.refactoring.RtspClient;
import com.priveria.shc.util.AppLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class RtspTcpClient implements Runnable {
	private static final String logTag = "b";

	private InetAddress address;
	private int port;
	private RtspListener listener;
	/**
	 * Volatile because the run loop, the keep-alive thread and stop, called from another thread,
	 * all read or clear it.
	 */
	private volatile boolean running = false;
	private RtspClient rtspSession = null;

	/**
	 * Label of the last request sent; receiveRtsp matches the next reply against it to choose the
	 * following request.
	 */
	private String methodType = "";
	/**
	 * False during the RTSP handshake; once true, every read is treated as interleaved binary data
	 * until stop resets it.
	 */
	private boolean interleaved = false;
	/**
	 * Step labels handed to the RtspClient to pick request lines; OPTIONS_B is sent after an
	 * authentication challenge, and SETUP_B only for PCMU audio.
	 */
	private final String OPTIONS_A = "OPTIONS_A";
	private final String OPTIONS_B = "OPTIONS_B";
	private final String DESCRIBE = "DESCRIBE";
	private final String SETUP_A = "SETUP_A";
	private final String SETUP_B = "SETUP_B";
	private final String PLAY = "PLAY";
	private final String GET_PARAMETER = "GET_PARAMETER";
	private final String TEARDOWN = "TEARDOWN";
	
	/**
	 * Kept as fields so stop can close them from another thread.
	 */
	private Socket socket = null;
	private InputStream inputStream = null;
	private BufferedReader reader = null;	
	
	public RtspTcpClient(InetAddress address, int port, RtspClient rtspSession, RtspListener listener){		
		this.address = address;
		this.port = port;
		this.rtspSession = rtspSession;
		this.listener = listener;
	}
	
	
	static String getTag(){
		return logTag;
	}
	
	
	@Override
	public void run() {
		Thread.currentThread().setName("TCPClient");
		AppLog.info2(logTag, "TCPClient RUN");
		running = true;		
		try {
			socket = new Socket();
			InetSocketAddress socketAddr = new InetSocketAddress(address, port);
			// Connecting waits at most 5 seconds and reads then time out after 15 seconds; connect
			// failures are only logged, so the check below reports onDisconnected.
			socket.connect(socketAddr, 5000);
			socket.setSoTimeout(15000);
		} catch (SocketException e) {
			AppLog.logException(logTag, e);
		} catch (UnknownHostException e) {
			AppLog.logException(logTag, e);
		} catch (IOException e) {
			AppLog.logException(logTag, e);
		}  catch (Exception e) {
			AppLog.logException(logTag, e);
		}
		
		try {
			if(socket!=null && socket.isConnected()){
				//RTSP OPTION
				sendRequest(OPTIONS_A);
				
				// RTSP response receive
				checkCount = 0;
				AppLog.info2(logTag, "TCPClient run() checkCount = 0");
				if(socket.isConnected()){
					// Each pass samples available() and wraps a fresh reader, and receiveData
					// reads only when bytes are waiting, so an idle socket costs a 100 ms sleep
					// per pass.
					while (running) {
						AppLog.info2(logTag, "TCP_RUN = " + running);						
						inputStream = socket.getInputStream();
						int socketCheck = inputStream.available();
						// Receive DATA from inputStream.
						reader = new BufferedReader(new InputStreamReader(inputStream));
						receiveData(socketCheck, inputStream, reader);								
					}
				}
			} else {
				listener.onDisconnected();
			}
		} catch (Exception e) {
			// Any failure in the loop ends the session by clearing running and closing the socket.
			running = false;
			
			try{
				if(socket!=null && !socket.isClosed()) socket.close();
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
			AppLog.debug2(logTag, "TCP Exception");
			AppLog.logException(logTag, e);
		}
	}// socket_run
	
	/**
	 * Records the step so the next reply is matched against it, then writes the built text if
	 * connected; the constant return value is never "packet", so receiveRtsp can return it without
	 * triggering packet decoding.
	 */
	private String sendRequest(String method) throws IOException {
		methodType = method.trim();
		// Get Request String.
		String request = buildRequest(methodType);
		// Send request packet.
		if(socket!=null && socket.isConnected()){
			OutputStream outputStream = socket.getOutputStream();			
			outputStream.write(request.getBytes(), 0, request.getBytes().length);
			outputStream.flush();
		}		
		return "RtspMethodsType";
	}	
	
	/**
	 * Before PLAY, a single read of up to 4096 bytes is parsed as RTSP text, and a reply starting
	 * with '$' is passed on as "packet"; once interleaved, receivePacket is entered directly and
	 * keeps looping until the session ends.
	 */
	private void receiveData(int socketCheck, InputStream inputStream, BufferedReader reader){
		byte[] tempBuff = new byte[4096];	
		String sTcpPacketType = "";

		AppLog.debug2(logTag, "receiveData ===========================");
		if(socketCheck > 0){
			try{
				if(!interleaved){ //for receiving RTSP
					inputStream.read(tempBuff, 0, tempBuff.length);
					sTcpPacketType = receiveRtsp(tempBuff);
				} else { 
					sTcpPacketType = "packet";
				}
				
				if("packet".equals(sTcpPacketType)){ // packet
					AppLog.info2(logTag, "sTcpPacketType packet");
					receivePacket(inputStream, tempBuff);
				}
				checkCount = 0;
				AppLog.info2(logTag, "socketCheck > 0 => checkCount == 0");
			} catch(Exception e){
				AppLog.logException(logTag, e);
			}
		} else {
			try {
				Thread.sleep(100);
				AppLog.info2(logTag, "(socketCheck > 0  false) => checkCount == " + checkCount);
				checkCount++;
				// 150 idle passes of 100 ms is about 15 seconds; here it is only logged, not acted
				// on.
				if(checkCount==150){
					AppLog.debug2(logTag, "TCP TIME OUT 15second");
				}
			} catch (InterruptedException e) {	
				return;
			}
		} 
	}//end receiveData
	
	private void clearListener() {
		listener = null;
	}

	
	/**
	 * A byte-level state machine: dataLength is how many bytes to gather in tempBuff before the
	 * next decision and receive_cnt how many are gathered. Stages are one byte looking for '$',
	 * one channel byte, two length bytes, then the payload, after which it starts over.
	 */
	private void receivePacket(InputStream inputStream, byte[] tempBuff){
		int dataLength = 1;
		boolean packetDataFlag = false, bSocketTimeoutEx = false;
		boolean bBreakMark = false;
		int receive_cnt = 0;
		// Local idle counter that hides the field; more than 150 sleeps of 100 ms ends the loop as
		// a timeout.
		int checkCount = 1;
		
		AppLog.debug2(logTag, "receivePacket TCP ===========================");
		while(!bBreakMark){
			// A read at end of stream returns -1 and drives the count negative, so it is reset
			// before the next read offset is used.
			if(receive_cnt <= -1){
				receive_cnt = 0;
			}
			
			try{
				int socketCheck = inputStream.available();
				if (socketCheck > 0) {
					try {
						// Reads only the bytes still missing for the current stage, so one stage
						// never consumes bytes of the next.
						socketCheck = inputStream.read(tempBuff ,receive_cnt ,dataLength - receive_cnt);
					} catch (Exception e) {
						AppLog.logException(logTag, e);
					}
					// On a failed read the available count is still added.
					receive_cnt += socketCheck;
					checkCount = 1;
					
					if (receive_cnt >= dataLength) {				
						if (dataLength == 1 && packetDataFlag == false) {
							if (tempBuff[0] == '$') {
								packetDataFlag = true; // $ : 0x24
		                        dataLength = 1;	
		                    } else {																
		                        // A non-'$' byte is checked for a 503 reply; the call always
		                        // returns 1, so scanning continues one byte at a time.
		                        dataLength = checkPrivacyMode(tempBuff, inputStream, receive_cnt);
		                        packetDataFlag = false;
							}								
		    				
						} else if(dataLength == 1 && packetDataFlag == true){
				               
				            // Only channel bytes 0x00 and 0x02 are accepted; anything else drops
				            // back to scanning for '$'.
				            if(tempBuff[0] == 0x00){
				            	dataLength = 2;
				            }else if(tempBuff[0] == 0x02){
				            	dataLength = 2;
				            }else{
				            	// Faulty packet data. Discard all the packet data.
				            	dataLength = 1;
				            	packetDataFlag = false;
				            }
				            				            
				       }else if(dataLength == 2){ // 2nd byte check
				                   
				            // Bytes are signed, so a negative low byte gets 256 added; for 0x05
				            // 0xDC the low byte is -36, giving 5*256+220 = 1500.
				            if(tempBuff[1] < 0){ 
				            	dataLength = (tempBuff[0]*256)+((tempBuff[1]+256));
				            }else{
				            	dataLength = (tempBuff[0]*256)+tempBuff[1];
				            }
				            	
				            // Lengths must exceed 12, the fixed RTP header size, and stay below
				            // 4092 to fit the 4096-byte buffer. If the two bytes are themselves
				            // '$' and a channel, the next two bytes are read as the length;
				            // otherwise scanning restarts, keeping the frame flag only when the
				            // second byte was '$'.
				            if(!(dataLength >12 && dataLength <4092)){				                        
				            	if (tempBuff[0] == 0x24 && (tempBuff[1] == 0x00 || tempBuff[1] == 0x02)) {
					                dataLength = 2;
				                } else {
				                	if(tempBuff[1] != 0x24){
				                		// Faulty packet data. Discard all the packet data.
				                		packetDataFlag = false;
				                	}
				                	dataLength = 1;
				                }
					        }
				     }else{
					    // The payload is copied so the listener keeps data that the next read into
					    // tempBuff would overwrite.
					    byte[] packetData = new byte[dataLength];
					    System.arraycopy(tempBuff,0,packetData,0,dataLength);

					    // Signed 0x80 is -128, so this passes only payloads whose first byte is
					    // 0x80, an RTP version 2 header without padding, extension or CSRCs.
					    if (packetData[0] + 256 == 128) {
						    try {
							    // A null listener, cleared by stop, surfaces here as
							    // NullPointerException and ends the loop.
							    listener.onData2(packetData, dataLength);
						    }catch(NullPointerException ex){
							    bBreakMark = true;
						    }
					    }

					    dataLength = 1;
					    packetDataFlag = false;
					}
			        					            				        
					// Each completed stage refills tempBuff from index 0.
					receive_cnt = 0;
				}
			} else {
				Thread.sleep(100);
				checkCount++;
				
				if (checkCount > 150) {	
					bSocketTimeoutEx = true;
					break;
				}
			}
		} catch (SocketTimeoutException e) {
			// A read blocked past the 15 second socket timeout is handled like the idle timeout.
			AppLog.info2(logTag, "receivePacket SocketTimeoutException");
			AppLog.info2(logTag, "##receiveData SocketTimeoutException ##" + e.getMessage());
			AppLog.logException(logTag, e);
			bSocketTimeoutEx = true;
		} catch (IOException e) {				
			AppLog.info2(logTag, "IOException##receiveData IOException ##" + e.getMessage());
			AppLog.logException(logTag, e);
			bBreakMark = true;
		} catch (InterruptedException e) {
			AppLog.logException(logTag, e);
			bBreakMark = true;
		} catch (Exception e) {
			// Other exceptions are only logged and the loop continues.
			AppLog.info2(logTag, "Exception##receiveData Exception ##" + e.getMessage());
			AppLog.logException(logTag, e);
		} catch (Throwable e) {
			AppLog.info2(logTag, "##receiveData interrupted ##" + e.getMessage());
			e.printStackTrace();
			bSocketTimeoutEx = true;
			break;
		}
	}// while
		
		
		// On timeout a TEARDOWN is sent and TIME_OUT reported before cleanup.
		if (bSocketTimeoutEx) {
			try {
				AppLog.debug2(logTag, "TCP SOCKET TIMEOUT TEARDOWN");
				sendRequest(TEARDOWN);
			} catch (IOException e) {
				AppLog.logException(logTag, e);
			}
			AppLog.info2(logTag, "bSocketTimeoutEx => tcpCB.timeoutTcpSocket();");
			listener.onError3(PlaybackStopReason.TIME_OUT);
		}
		
		AppLog.debug2(logTag, "TCP THREAD END");
		// Clearing running also ends the loop in run, and the keep-alive thread is stopped before
		// the socket closes.
		clearListener();
		running = false;
		controlGetParameter(false);
		try{
			if(socket!=null && !socket.isClosed()) socket.close();
		}catch(Exception ex){
			AppLog.logException(logTag, ex);
		}
	}
	
	
	
	// Detects an RTSP "503 Ser..." reply in the stream and reports privacy mode.
	private int checkPrivacyMode(byte[] tempBuff, InputStream inputStream, int receive_cnt) {
		// With receive_cnt at 1, up to six more bytes land at tempBuff[1..6], so together with
		// tempBuff[0] they form the compared text.
		int result = 1;
		
		if (tempBuff[0] == 0x35) {
			try {
				inputStream.read(tempBuff, receive_cnt, 6);
				if ((tempBuff[1] == 0x30) && (tempBuff[2] == 0x33) && (tempBuff[3] == 0x20) && 
						(tempBuff[4] == 0x53) && (tempBuff[5] == 0x65) && (tempBuff[6] == 0x72)) {
					listener.onError3(PlaybackStopReason.RTSP_PRIVACY_MODE);
	                
	            }
	            
	        } catch (IOException e) {
	            AppLog.logException(logTag, e);
	        }
	    }
		
		return result;
	}
	
	
	/**
	 * Returns "packet" when the first byte is '$', the sendRequest result when a header line for
	 * the current step triggers the next request, and "" otherwise. Each trigger forwards the
	 * lines read up to and including the matching one, not necessarily the whole reply.
	 */
	private String receiveRtsp(byte[] tempBuff) {
		AppLog.info2(logTag, "receiveRTSP");
		
		String str = "";
		
		if(tempBuff == null) return "";
		DataInputStream packetDataT = new DataInputStream(new BufferedInputStream(new ByteArrayInputStream(tempBuff)));// 임시용.
		String temp;
		
		try {
			int dataChk = -1;
			dataChk = packetDataT.read(); //맨 앞 1byte 또는 0
			AppLog.info2(logTag, "bufferread : " + dataChk);
			
			if(dataChk == 36){ //0x24
				AppLog.info2(logTag, "buffer.read() == 0x24 return packet");
				return "packet";
								
			}else {
				while ( (temp = packetDataT.readLine() ) != null) {
					
					str += temp+"\r\n";
					
					// A 503 reply is reported as privacy mode and stops parsing without sending
					// anything further.
					int nIndex = temp.indexOf("503 Service Unavailable");
					if (nIndex != -1) {
						AppLog.info2(logTag, "503 Service Unavailable");
						listener.onError3(PlaybackStopReason.RTSP_PRIVACY_MODE);
						break;
					}
					
					
					
					if (methodType.equals(OPTIONS_A) && temp.startsWith("WWW-Authenticate:")) {
						AppLog.info2(logTag, "sMethodType.equals(OPTIONS_A) && temp.startsWith('WWW-Authenticate:')");
						sendResponse(str);
						packetDataT.close();
						return sendRequest(OPTIONS_B);
					}																

					if (methodType.equals(OPTIONS_B) && temp.startsWith("Public:")) {
						AppLog.info2(logTag,"sMethodType.equals(OPTIONS_B)&& temp.startsWith('Public:')");
						sendResponse(str);																		
						packetDataT.close();
						return sendRequest(DESCRIBE);
					}																

					if (methodType.equals(DESCRIBE) && temp.startsWith("a=rtpmap:0 ")){
						AppLog.info2(logTag, "sMethodType.equals(DESCRIBE)&& temp.startsWith('a=rtpmap:0 ')");
						sendResponse(str);																
						packetDataT.close();
						return sendRequest(SETUP_A);																
					}

					if (methodType.equals(SETUP_A)	&& temp.startsWith("Transport:")) {	
						AppLog.info2(logTag, "sMethodType.equals(SETUP_A)&& temp.startsWith('Transport:')");
						sendResponse(str);
						// The session's pcmuAudio flag decides whether a second SETUP goes out
						// before PLAY.
						if(rtspSession.pcmuAudio){
							packetDataT.close(); //PCMU
							return sendRequest(SETUP_B);
						}else{
							packetDataT.close();
							return sendRequest(PLAY);
						}
					}
					
					if (methodType.equals(SETUP_B)	&& temp.startsWith("Transport:")) {
						AppLog.info2(logTag, "sMethodType.equals(SETUP_B)&& temp.startsWith('Transport:')");
						sendResponse(str);
						packetDataT.close();//PCMU
						return sendRequest(PLAY);
					}
					
					if (methodType.equals(PLAY)	&& temp.startsWith("RTP-Info:")) {
						AppLog.info2(logTag, "sMethodType.equals(PLAY)&& temp.startsWith('RTP-Info:')");
						sendResponse(str);
						// From here receiveData skips text parsing and treats all input as
						// packets.
						interleaved = true; // Play 호출상태 flag
			                  
						// The keep-alive thread starts before the first GET_PARAMETER is sent.
						controlGetParameter(true);

						packetDataT.close();																	
						return sendRequest(GET_PARAMETER);																	
					}																

					// The TEARDOWN reply is only logged.
					if (methodType.equals(TEARDOWN) && temp.startsWith("Cache-Control:")) {
						AppLog.info2(logTag, "sMethodType.equals(TEARDOWN)&& temp.startsWith('Cache-Control:')");
					} 
															
				}// while
			}						
			
		} catch (Exception e) {
			AppLog.logException(logTag, e);
		} finally {
			if (packetDataT != null) {
				try {
					packetDataT.close();
				} catch (Exception ex) {
					AppLog.logException(logTag, ex);
				}
			}
		}//finally
		// An empty result keeps receiveData from starting packet decoding.
		return "";
	}	
	
	
	/**
	 * true starts a thread that sends GET_PARAMETER every 30 seconds while running; false
	 * interrupts and drops it. An interrupt during the sleep clears running, which also stops the
	 * main loop.
	 */
	private void controlGetParameter(boolean bIsStart) {
		if(bIsStart){
			getParameterThread = new Thread(new Runnable(){
				@Override
				public void run() {
					while(running){
						try {
							Thread.sleep(30*1000);
							try {
								sendRequest(GET_PARAMETER);
							} catch (IOException e) {
								AppLog.logException(logTag, e);
							}
						} catch (InterruptedException e) {
							running = false;
						}
					}
				}
			});
			getParameterThread.start();
		} else {
			if(getParameterThread != null){
				AppLog.info2(logTag, "mGetParameterThread.interrupt()");
				getParameterThread.interrupt();
				getParameterThread = null;
			}
		}
	}
	
	
	private Thread getParameterThread = null;
	/**
	 * Idle-pass counter shared by run and receiveData: reset when data arrives and incremented
	 * after each empty 100 ms sleep.
	 */
	int checkCount = 0;
																												



	/**
	 * Prefixes "R" and appends a CRLF before handing the lines to the RtspClient; callers ignore
	 * the returned value.
	 */
	private String sendResponse(String rsp) {
		
		rtspSession.handleResponse("R" + rsp + "\r\n");
	
		return "";
	}
	

	/**
	 * updateLineCount must run before getLineCount so the count matches this method. Lines are
	 * joined with CRLF and the last ends in a blank line; lines A and B give "A\r\nB\r\n\r\n", and
	 * zero lines give an empty request.
	 */
	private String buildRequest(String method) {
		String body = "";
		rtspSession.updateLineCount(method);
		int count = rtspSession.getLineCount();
		String lineCache;
		for (int index=0; index<count; index++){
			lineCache = rtspSession.getLine(index, method);
			if(index == count -1){
				body += lineCache+"\r\n\r\n";
			} else {
				body += lineCache+"\r\n";
			}
			
		}
		return body;
	}
	
	/**
	 * Clears running and the listener, stops the keep-alive, closes the socket and streams, and
	 * resets interleaved so later reads are parsed as RTSP text again.
	 */
	public void stop(){
		running = false;
		controlGetParameter(false);
		try{
			clearListener();
		}catch(Exception ex){
			AppLog.logException(logTag, ex);
		}
		
		try{
			if(socket!=null && !socket.isClosed()) socket.close();
		} catch (Exception ex){
			AppLog.logException(logTag, ex);
		} finally {
			socket = null;
		}
		
		try{
			if(inputStream!=null) inputStream.close();
		} catch (Exception ex){
			AppLog.logException(logTag, ex);
		} finally {
			inputStream = null;
		}
		
		try{
			if(reader!=null) reader.close();
		} catch (Exception ex){
			AppLog.logException(logTag, ex);
		} finally {
			reader = null;
		}
		
		interleaved = false;
	}
}
