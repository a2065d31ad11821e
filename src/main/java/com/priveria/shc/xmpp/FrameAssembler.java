/*
 * Rebuilds video frames from Base64 packets whose decoded text is an ampersand-separated key=value
 * header, then "pkt=", then the raw payload bytes. handlePacket parses each header and drops
 * everything until some packet carries keyfrm=true. After that it files each video payload into a
 * FrameBuffer per frame sequence, keyed by packet sequence. When five or more frames are held, the
 * lowest frame sequence is removed and, if complete, is passed with its timestamp to the
 * FrameListener.
 */
package com.priveria.shc.xmpp;

import android.util.Base64;

import com.priveria.shc.common.cache.LoginManager;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class FrameAssembler 
{
	private static final String TAG = "j";
	
	private boolean keyFrameSeen = false;
	private FrameListener listener = null;
	private ConcurrentHashMap<Integer, FrameBuffer> frames = null;
	private LoginManager loginManager = null;
	
	public interface FrameListener
	{
		public void onFrame(byte[] data, long timestamp);
	}
	
	public FrameAssembler(FrameListener listener)
	{
		this.listener = listener;
		frames = new ConcurrentHashMap<Integer, FrameBuffer>();
		
		loginManager = LoginManager.getInstance();
	}

	public void handlePacket(byte[] data) 
	{
		try
		{
			String type = "video";
			byte[] pktData = null;
			
			// Flag 0 is Base64.DEFAULT. The header is searched as a String, but the payload is cut
			// from the byte array at the same index, so the text before "pkt=" must be one byte
			// per character.
			data = Base64.decode(data, 0);
			String tmpData = new String(data);
			int pktIndex = tmpData.indexOf("pkt=");

			if ( pktIndex == 0 )
			{
				return;
			}
			else
			{
				// Example: the header "frmseq=3&pktseq=0&" has 18 characters, so pktIndex is 18
				// and the payload starts at byte 22.
				pktData = new byte[data.length - (pktIndex + 4)];
				System.arraycopy(data, pktIndex + 4, pktData, 0, pktData.length); 
			}
			
			String newData = tmpData.substring(0, pktIndex);
			
			AppLog.warn2(TAG, "newData = " + newData);
			
			boolean keyfrm = false;
			boolean marker = false;
			int frmSeq = 0;
			int pktSeq = 0;
			long tstmp = -1;
			
			// A trailing "&" adds no entry because split drops trailing empty strings. An entry
			// without "=" throws on datas[1], and the outer catch then discards the whole packet;
			// unknown keys are skipped.
			String[] dataList = newData.split("&");
			for ( int i = 0, n = dataList.length; i < n; i++ )
			{
				String[] datas = dataList[i].split("=");
				String key = datas[0];
				String value = datas[1];
				
				key = key.trim();
				value = value.trim();
				
				if ( key.equals("keyfrm") )	keyfrm = Boolean.parseBoolean(value);
				else if ( key.equals("type") )	type = value;
				else if ( key.equals("sno") )
				{
					// ignored
				}
				else if ( key.equals("frmseq") ) frmSeq = Integer.parseInt(value);
				else if ( key.equals("pktseq") ) pktSeq = Integer.parseInt(value);
				else if ( key.equals("frmlen") || key.equals("pktlen") )
				{
					// ignored
				}
				else if ( key.equals("marker") ) marker = Boolean.parseBoolean(value);
				else if ( key.equals("tstmp") ) tstmp = Long.parseLong(value);
			}
			
			if ( keyfrm )	keyFrameSeen = true; 
			
			if ( keyFrameSeen )
			{
				if ( type.equals("video") )
				{
					FrameBuffer buffer = frames.get(frmSeq);
					if ( buffer == null )
					{
						buffer = new FrameBuffer(frmSeq);
					}
					// The part is stored before markComplete, so the marker packet's own payload
					// is already present when assembly is first tried.
					buffer.putPart(pktSeq, pktData);
					
					if ( tstmp != -1 )	buffer.setTimestamp(tstmp);
					if ( marker )	buffer.markComplete();
					frames.put(frmSeq, buffer);				
				}
				
				// once five or more frames are buffered, hand off the oldest one (if complete) and drop it
				if ( frames != null && (frames.size() >= 5) )
				{
					// The ascending sort makes the smallest sequence the one removed; keys
					// {7,8,9,10,11} remove 7. Non-video packets also reach this step, and only one
					// frame leaves per packet.
					Vector<Integer> temp = new Vector<Integer>(frames.keySet());
					Collections.sort(temp);
					int key = temp.firstElement();
					FrameBuffer buffer = frames.get(key);
					if ( buffer != null )
					{
						if ( buffer.isComplete() )
						{
							AppLog.debug2(TAG, "buffer marked == sendData frame sequence = " + key);
							if ( listener != null )
							{
								listener.onFrame(buffer.getFrame(), buffer.getTimestamp());
							}
						}
						else
						{
							AppLog.error2(TAG, "buffer not marked == frame remove = " + key);
						}
					}
					else
					{
						AppLog.error2(TAG, "buffer is null == frame remove = " + key);
					}
					
					try {
						// The frame is removed whether or not it was delivered, so an incomplete
						// oldest frame is lost.
						frames.remove(key);
					} catch(Exception e) {
						AppLog.logException(TAG, e);
					}
				}
			}
		}
		catch(Exception e)
		{
			AppLog.logException(TAG, e);
		}
	}

	/**
	 * 
	 * $Summary : 
	 * <p>
	 * XMPP Message 서버로 전송
	 * </p>
	 * @param nodeName
	 * @param xmpMsg
	 */
	public void sendStreamMessage(String nodeName, String xmpMsg)
	{
		// When not logged in, the message is only logged, not queued.
		if ( loginManager.isLoggedIn() )
		{
			xmpMsg = AppUtils.getProtocolPrefix("strm") + xmpMsg;
			loginManager.sendChat(nodeName, xmpMsg);
			AppLog.info2(TAG, "[requestXmppMessage] send strm success");
		}
		else
		{
			AppLog.error2(TAG, "[requestXmppMessage] LoginManager is not connected");
		}
	}
	
	private class FrameBuffer 
	{
		private ConcurrentHashMap<Integer, byte[]> parts = null;
		private long timestamp = -1;
		private boolean marked = false;
		private byte[] frame = null;
		private int frameSeq = -1;

		public FrameBuffer(int frameSeq) 
		{
			parts = new ConcurrentHashMap<Integer, byte[]>();
			this.frameSeq = frameSeq;
		}

		public void putPart(int pktSeq, byte[] pktData) 
		{
			if ( parts != null )
			{
				try
				{
					parts.put(pktSeq, pktData);
				}
				catch(Exception e)
				{
					AppLog.logException(TAG, e);
				}
				assembleFrame();
			}
		}

		public void markComplete() 
		{
			marked = true;
			assembleFrame();
		}

		public boolean isComplete() 
		{
			// A frame also needs a tstmp from at least one of its packets, or eviction drops it.
			return marked && (frame != null) && (timestamp != -1);
		}

		public byte[] getFrame() 
		{
			return frame;
		}

		public void setTimestamp(long timestamp) 
		{
			this.timestamp = timestamp;
		}
		
		public long getTimestamp() 
		{
			return timestamp;
		}

		private void assembleFrame() 
		{
			if (marked && parts != null)
			{
				int size = parts.size();
				if (size <= 0) return;

				try
				{
					// Parts must fill pktseq 0 to size-1. If only part 2 is held when marked, size
					// is 1 and part 0 is null, so it waits. A lower gap such as {1,2} makes the
					// loop write null, which throws and leaves frame null.
					if ((parts.get(size-1)) == null) return;
					
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					for (int i = 0; i < size; i++)	os.write(parts.get(i));

					os.flush();
					frame = os.toByteArray();
					
					AppLog.info2(TAG, "makeFrame!!! = " + frameSeq);
					
					os.close();
					// With parts null, later putPart calls do nothing, so late or duplicate
					// packets cannot alter the built frame.
					parts.clear();
					parts = null;
				}
				catch (Exception e)
				{
					AppLog.logException(TAG, e);
				}
			}
		}
	}
}
