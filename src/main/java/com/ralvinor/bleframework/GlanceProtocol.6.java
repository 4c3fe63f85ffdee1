package com.ralvinor.bleframework;

import java.util.ArrayList;

import com.ralvinor.bleframework.GlanceDeviceList.GlanceDevice;
import com.ralvinor.bleframework.GlanceStatus.ErrorResponse;
import com.ralvinor.bleframework.GlanceStatus.LogData;
import com.ralvinor.bleframework.GlanceStatus.RawData;
import com.ralvinor.bleframework.GlanceStatus.SleepData;

class GlanceProtocol extends Protocol{

	private static final String TAG;


	/**
	 * Parses one reply of a log download: a header (first byte 17) sizes the buffers, and data
	 * packets fill them. Returns null while more packets are expected; otherwise returns the
	 * device's LogData with mRet set, or with mMissedSeq set so the missing records can be
	 * requested again.
	 */
	public LogData parseReplyGetLogDataPacket(byte[] data, GlanceDevice gd, int lastCmd) {
		boolean bValid = false;

		// header reply: 5 bytes for command -1/0, 6 bytes (with status byte) for command 1
		if (data != null && (((lastCmd == -1 || lastCmd == 0) && data.length == 5)
				|| (lastCmd == 1 && data.length == 6)))
		{
			bValid = true;
		}

		if (data != null && bValid && data[0] == 17)
		{   
			if (lastCmd == 1)
			{
				byte status = data[1];
				if (status != 0)
				{
					Log.e(TAG, "parseReplyGetLogDataPacket Device returns error=" + (int) status);
					gd.resetLogData();
					gd.getLogData().mRet = parseErrorResponse(status);
					return gd.getLogData();
				}

				// mMissedSeq other than -1 means a resend of missed records is in progress. The
				// header then sizes only the partial buffer and leaves RawDataArray and
				// mTotalCount as they are.
				if (gd.getLogData() != null && gd.getLogData().mMissedSeq != -1)
				{   
					// Little-endian count after the status byte: data[2]=0x10, data[3]=0x01 gives
					// 0x0110 = 272 records.
					gd.getLogData().mPartialSeqTotalCount = ((data[3]&0xff)<<8) | (data[2]&0xff);
					gd.getLogData().mPartialSeqCrc16     = ((data[5]&0xff)<<8) | (data[4]&0xff);
					gd.getLogData().mPartialSeqLogIndex   = 0;

					Log.e(TAG, String.format("parseReplyGetLogDataPacket mPartialSeqCrc16: 0x%04x", gd.getLogData().mPartialSeqCrc16)); 
					Log.e(TAG, "parseReplyGetLogDataPacket mPartialSeqTotalCount:"+ gd.getLogData().mPartialSeqTotalCount+", mTotalCount=" + gd.getLogData().mTotalCount);

					if  (gd.getLogData().mPartialSeqTotalCount > gd.getLogData().mTotalCount)
					{
						Log.e(TAG, String.format("parseReplyGetLogDataPacket mPartialSeqTotalCount:"+gd.getLogData().mPartialSeqTotalCount + " > mTotalCount:" +gd.getLogData().mTotalCount));
					}
					if  (gd.getLogData().mPartialSeqTotalCount > 65535 )
					{
						gd.getLogData().mPartialSeqTotalCount = 65535;
					}

					// Placeholder slots are filled in arrival order through mPartialSeqLogIndex,
					// not by sequence number.
					gd.getLogData().PartialRawDataArray = new ArrayList<RawData>();
					for (int i = 0; i < gd.getLogData().mPartialSeqTotalCount; i++)
					{
						RawData rdo = new GlanceStatus().new RawData();
						gd.getLogData().PartialRawDataArray.add(rdo);
					}

				}
				else
				{
					gd.resetLogData();
					LogData ldo = gd.getLogData();
					if (ldo != null)
					{
						ldo.mTotalCount  = ((data[3]&0xff)<<8) | (data[2]&0xff);
						ldo.mCrc16       = ((data[5]&0xff)<<8) | (data[4]&0xff); 
						// -1 means no record stored yet, so the check mCurrentSeq + 1 <
						// mTotalCount starts from 0.
						ldo.mCurrentSeq = -1;

						Log.e(TAG, "parseReplyGetLogDataPacket mCrc16:" + ldo.mCrc16); 
						Log.e(TAG, "parseReplyGetLogDataPacket mTotalCount:" + ldo.mTotalCount); 


						if  (ldo.mTotalCount > 65535 )
						{
							ldo.mTotalCount = 65535;
						}

						ldo.RawDataArray = new ArrayList<RawData>();
						for (int i = 0; i < ldo.mTotalCount; i++)
						{
							RawData rdo = new GlanceStatus().new RawData();
							// The slot index equals the record sequence number, so data packets
							// can index RawDataArray directly by mSeq.
							rdo.mSeq = i;
							ldo.RawDataArray.add(rdo);
						}
					}
				}
			}
			else if (lastCmd == -1 || lastCmd == 0)
			{
				if (gd.getLogData() != null && gd.getLogData().mMissedSeq != -1)
				{
					// Commands -1 and 0 have no status byte, so the fields sit one byte earlier
					// than for command 1.
					gd.getLogData().mPartialSeqTotalCount = ((data[2]&0xff)<<8) | (data[1]&0xff);
					gd.getLogData().mPartialSeqCrc16     = ((data[4]&0xff)<<8) | (data[3]&0xff);
					gd.getLogData().mPartialSeqLogIndex   = 0;

					Log.e(TAG, String.format("parseReplyGetLogDataPacket mPartialSeqCrc16: 0x%04x", gd.getLogData().mPartialSeqCrc16));
					Log.e(TAG, "parseReplyGetLogDataPacket mPartialSeqTotalCount:"+ gd.getLogData().mTotalCount);

					if  (gd.getLogData().mPartialSeqTotalCount > gd.getLogData().mTotalCount)
					{
						Log.e(TAG, String.format("parseReplyGetLogDataPacket mPartialSeqTotalCount:"+gd.getLogData().mPartialSeqTotalCount + " > mTotalCount:" +gd.getLogData().mTotalCount));
					}
					if  (gd.getLogData().mPartialSeqTotalCount > 65535 )
					{
						gd.getLogData().mPartialSeqTotalCount = 65535;
					}

					gd.getLogData().PartialRawDataArray = new ArrayList<RawData>();
					for (int i = 0; i < gd.getLogData().mPartialSeqTotalCount; i++)
					{
						RawData rdo = new GlanceStatus().new RawData();
						gd.getLogData().PartialRawDataArray.add(rdo);
					}                 
				}
				else
				{
					gd.resetLogData();
					gd.getLogData().mTotalCount = ((data[2]&0xff)<<8) | (data[1]&0xff);
					gd.getLogData().mCrc16      = ((data[4]&0xff)<<8) | (data[3]&0xff); 
					gd.getLogData().mCurrentSeq = -1;

					Log.e(TAG, "parseReplyGetLogDataPacket mCrc16:" + gd.getLogData().mCrc16);
					Log.e(TAG, "parseReplyGetLogDataPacket mTotalCount:" + gd.getLogData().mTotalCount);

					if  (gd.getLogData().mTotalCount  > 65535 )
					{
						gd.getLogData().mTotalCount = 65535;
					}

					gd.getLogData().RawDataArray = new ArrayList<RawData>();
					for (int i = 0; i < gd.getLogData().mTotalCount; i++)
					{
						RawData rdo = new GlanceStatus().new RawData();
						rdo.mSeq = i;
						gd.getLogData().RawDataArray.add(rdo);
					}
				}
			}
			else
			{
				Log.e(TAG, "parseReplyGetLogDataPacket  ERROR_COMMAND_NOT_SUPPORTED");

				gd.resetLogData();
				gd.getLogData().mRet = ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
				return gd.getLogData();
			}
		}
		else if (lastCmd != -1 && lastCmd != 0)
		{
			if (lastCmd != 1)
			{
				Log.e(TAG, "parseReplyGetLogDataPacket  ERROR_COMMAND_NOT_SUPPORTED");

				gd.resetLogData();
				gd.getLogData().mRet = ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
				return gd.getLogData();
			}

			// Command 1 data packets are a 3-byte prefix plus 1 to 4 records (lengths 7, 11, 15,
			// 19). A 6-byte packet never reaches here because it is taken as the header above. A
			// partial buffer, when present, takes precedence over the full one.
			if (gd.getLogData()!= null && gd.getLogData().PartialRawDataArray != null && data != null
					&& (data.length == 7 || data.length == 11 || data.length == 15 || data.length == 19)
					&& data[0] == 17)
			{
				// 2-byte packet sequence number followed by 4-byte records
				int index = 3;
				int SeqNo = ((data[2]&0xff)<<8) | (data[1]&0xff);
				do
				{
					byte [] rawData = new byte[4];
					rawData[0] = data[index++];
					rawData[1] = data[index++];
					rawData[2] = data[index++];
					rawData[3] = data[index++];

					Log.d(TAG, String.format("raw data 0x%02x, 0x%02x, 0x%02x, 0x%02x", rawData[0], rawData[1], rawData[2], rawData[3]));

					// Here the position comes from the running partial index rather than from the
					// record's place in the packet. SeqNo 3 with mPartialSeqLogIndex 5 gives 8 + 5
					// = 13.
					int mSeq =  (SeqNo-1)*4 +  gd.getLogData().mPartialSeqLogIndex;

					Log.d(TAG, "mSeq="+mSeq + ", mPartialSeqLogIndex="+ gd.getLogData().mPartialSeqLogIndex+ ", array size="+ gd.getLogData().PartialRawDataArray.size());

					// Records beyond the announced partial count are dropped, but the index still
					// advances, so the completion check below can still trigger.
					if (gd.getLogData().mPartialSeqLogIndex < gd.getLogData().PartialRawDataArray.size())
					{ 
						RawData rdo = gd.getLogData().PartialRawDataArray.get(gd.getLogData().mPartialSeqLogIndex);
						rdo.mSeq = mSeq;
						rdo.rawData = new byte[4];
						System.arraycopy(rawData, 0, rdo.rawData, 0, rdo.rawData.length);
					}

					gd.getLogData().mPartialSeqLogIndex++;
					gd.getLogData().mCurrentLogIndex++;

				} while (index < data.length);
			}
			else if (gd.getLogData()!= null && gd.getLogData().RawDataArray != null && data != null
					&& (data.length == 7 || data.length == 11 || data.length == 15 || data.length == 19)
					&& data[0] == 17)
			{
				// 2-byte packet sequence number followed by 4-byte records
				int index = 3;
				int SeqNo = ((data[2]&0xff)<<8) | (data[1]&0xff);
				int sportdataIndex =0;
				do
				{
					byte [] rawData = new byte[4];
					rawData[0] = data[index++];
					rawData[1] = data[index++];
					rawData[2] = data[index++];
					rawData[3] = data[index++];

					Log.d(TAG, String.format("raw data 0x%02x, 0x%02x, 0x%02x, 0x%02x", rawData[0], rawData[1], rawData[2], rawData[3]));

					// Packet numbers start at 1 and carry 4 records each. SeqNo 3 and the second
					// record in the packet give (3-1)*4 + 1 = 9.
					int mSeq =  (SeqNo-1)*4 + sportdataIndex;
					Log.d(TAG, "sportdataIndex="+sportdataIndex + ", mCurrentLogIndex="+ gd.getLogData().mCurrentLogIndex);
					Log.d(TAG, "mSeq="+mSeq + ", array size="+ gd.getLogData().RawDataArray.size());

					// Records that fall outside the buffer are ignored, but mCurrentSeq still
					// moves to them.
					if (mSeq >= 0 && mSeq < gd.getLogData().RawDataArray.size())
					{
						RawData rdo = gd.getLogData().RawDataArray.get(mSeq);
						rdo.mSeq = mSeq;
						rdo.rawData = new byte[4];
						System.arraycopy(rawData, 0, rdo.rawData, 0, rdo.rawData.length);
					}

					gd.getLogData().mCurrentSeq = mSeq;
					gd.getLogData().mCurrentLogIndex++;
					sportdataIndex++;

				} while (index < data.length);
			}
			else
			{
				// With log data present but no RawDataArray, this only logs and goes on to the
				// completion checks without resetting.
				if (gd.getLogData() == null || gd.getLogData().RawDataArray != null)
				{
					Log.e(TAG, "parseReplyGetLogDataPacket  ERROR_INCORRECT_RESPONSE_LEN");
					gd.resetLogData();
					gd.getLogData().mRet = ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
					return gd.getLogData();
				}
				Log.e(TAG, "parseReplyGetLogDataPacket  RawDataArray is null");
			}
		}
		else if (gd.getLogData()!= null && gd.getLogData().PartialRawDataArray != null && data != null
				&& (data.length == 13 || data.length == 7 || data.length == 19) && data[0] == 17)
		{  
			// 6-byte records: 2-byte sequence number followed by 4 bytes of raw data
			int index = 1;
			do
			{
				byte [] rawData = new byte[6];
				rawData[0] = data[index++];
				rawData[1] = data[index++];
				rawData[2] = data[index++];
				rawData[3] = data[index++];
				rawData[4] = data[index++];
				rawData[5] = data[index++];

				Log.d(TAG, String.format("partial raw data 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x", rawData[0], rawData[1], rawData[2], rawData[3], rawData[4], rawData[5]));

				int mSeq = ((rawData[1]&0xff)<<8) | (rawData[0]&0xff); // little endian

				Log.d(TAG, "mSeq="+mSeq +", mPartialSeqLogIndex="+ gd.getLogData().mPartialSeqLogIndex+ ", array size="+ gd.getLogData().PartialRawDataArray.size());

				if (gd.getLogData().mPartialSeqLogIndex < gd.getLogData().PartialRawDataArray.size())
				{ 
					RawData rdo = gd.getLogData().PartialRawDataArray.get(gd.getLogData().mPartialSeqLogIndex);
					rdo.mSeq = mSeq;
					rdo.rawData = new byte[4];
					System.arraycopy(rawData, 2, rdo.rawData, 0, rdo.rawData.length);
				}

				gd.getLogData().mPartialSeqLogIndex++;
			} while (index < data.length);
		}
		else if (gd.getLogData()!= null && gd.getLogData().RawDataArray != null && data != null
				&& (data.length == 13 || data.length == 7 || data.length == 19) && data[0] == 17)
		{
			// 6-byte records: 2-byte sequence number followed by 4 bytes of raw data
			int index = 1;
			do
			{
				byte [] rawData = new byte[6];
				rawData[0] = data[index++];
				rawData[1] = data[index++];
				rawData[2] = data[index++];
				rawData[3] = data[index++];
				rawData[4] = data[index++];
				rawData[5] = data[index++];

				Log.d(TAG, String.format("raw data 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x", rawData[0], rawData[1], rawData[2], rawData[3], rawData[4], rawData[5]));

				int mSeq = ((rawData[1]&0xff)<<8) | (rawData[0]&0xff); // little endian

				Log.d(TAG, "mSeq="+mSeq + ", array size="+ gd.getLogData().RawDataArray.size());

				// mSeq is built from two unsigned bytes (0 to 65535), so only the upper bound
				// needs checking.
				if (mSeq < gd.getLogData().RawDataArray.size())
				{ 
					RawData rdo = gd.getLogData().RawDataArray.get(mSeq);
					rdo.mSeq = mSeq;
					rdo.rawData = new byte[4];
					System.arraycopy(rawData, 2, rdo.rawData, 0, rdo.rawData.length);
				}

				gd.getLogData().mCurrentSeq = mSeq;
				gd.getLogData().mCurrentLogIndex++;
			} while (index < data.length);
		}
		else
		{
			if (gd.getLogData() == null || gd.getLogData().RawDataArray != null)
			{
				Log.e(TAG, "parseReplyGetLogDataPacket  ERROR_INCORRECT_RESPONSE_LEN");
				gd.resetLogData();
				gd.getLogData().mRet = ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
				return gd.getLogData();
			}
			Log.e(TAG, "parseReplyGetLogDataPacket  RawDataArray is null");
		}

		boolean isReceivedAllPartialRawData = isReceivedAllRawData(gd.getLogData().PartialRawDataArray, false); 


		Log.d(TAG, "parseReplyGetLogDataPacket  isReceivedAllPartialRawData="+isReceivedAllPartialRawData + ",  mPartialSeqLogIndex="+gd.getLogData().mPartialSeqLogIndex + ",  mPartialSeqTotalCount="+gd.getLogData().mPartialSeqTotalCount);
		// The partial CRC is checked once every placeholder is filled or once the announced number
		// of records has arrived, whichever comes first.
		if (isReceivedAllPartialRawData || gd.getLogData().mPartialSeqLogIndex >= gd.getLogData().mPartialSeqTotalCount)  
		{
			int crc16 = Utils.Crc16(gd.getLogData().PartialRawDataArray);
			Log.d(TAG, String.format("CHECKSUM parseReplyGetLogDataPacket Calc Partial CRC16 0x%04x", crc16));
			Log.d(TAG, String.format("CHECKSUM parseReplyGetLogDataPacket Device Partial CRC16 0x%04x", gd.getLogData().mPartialSeqCrc16));
			if (crc16 == gd.getLogData().mPartialSeqCrc16)
			{   
				// The partial state is cleared only after the CRC matches, and the partial index
				// is set to -1.
				copyPartialRawToRawData(gd.getLogData().PartialRawDataArray, gd.getLogData().RawDataArray);

				gd.getLogData().PartialRawDataArray = null;
				gd.getLogData().mPartialSeqTotalCount = 0;
				gd.getLogData().mPartialSeqLogIndex = -1; 

				// Gaps can remain even after a good partial resend; the caller gets the next
				// missing sequence and no final CRC is run yet.
				if (!isReceivedAllRawData(gd.getLogData().RawDataArray, true))
				{   
					gd.getLogData().mMissedSeq = getMissedSeq(gd.getLogData().RawDataArray);
					Log.e(TAG, "Found missed seq packet no:" + gd.getLogData().mMissedSeq);
					return gd.getLogData();
				}
			}
			else
			{
				// The pre-increment means the sixth mismatch gives up: the raw data is discarded
				// and mMissedSeq is cleared.
				if (++gd.getLogData().mRetry > 5)
				{
					Log.e(TAG, "parseReplyGetLogDataPacket CRC16 not matched max retry met");
					gd.getLogData().mRet = ErrorResponse.ERROR_INCORRECT_CHECKSUM;   

					gd.getLogData().resetRawData();  
					gd.getLogData().mMissedSeq = -1;
					gd.flushRawSportData();
				}
				else
				{
					Log.e(TAG, "parseReplyGetLogDataPacket CRC16 not matched retry:" + gd.getLogData().mRetry);

					gd.getLogData().mMissedSeq = getMissedSeq(gd.getLogData().RawDataArray);
					Log.e(TAG, "Partial, Found missed seq packet no:" + gd.getLogData().mMissedSeq);
				}

				return gd.getLogData();
			}
		}

		boolean isReceivedAllRawData = isReceivedAllRawData(gd.getLogData().RawDataArray, true);
		Log.d(TAG, "parseReplyGetLogDataPacket  mCurrentLogIndex="+gd.getLogData().mCurrentLogIndex +",mCurrentSeq="+ gd.getLogData().mCurrentSeq + ",  mTotalCount="+gd.getLogData().mTotalCount + ",  isReceivedAllRawData="+isReceivedAllRawData);
		// Waits for more packets only while all three conditions hold. With mTotalCount 10 and
		// mCurrentSeq 9, 9 + 1 is not below 10, so the download finishes even if mCurrentLogIndex
		// is lower.
		if (!isReceivedAllRawData && gd.getLogData().mCurrentLogIndex < gd.getLogData().mTotalCount && gd.getLogData().mCurrentSeq + 1 < gd.getLogData().mTotalCount) 
		{
			return null;
		}
		else
		{
			if (isReceivedAllRawData)
			{
				gd.getLogData().mMissedSeq = -1;
				int crc16 = Utils.Crc16(gd.getLogData().RawDataArray);

				Log.d(TAG, String.format("CHECKSUM parseReplyGetLogDataPacket Calc CRC16 0x%04x", crc16));
				Log.d(TAG, String.format("CHECKSUM parseReplyGetLogDataPacket Device CRC16 0x%04x", gd.getLogData().mCrc16));

				if (crc16 == gd.getLogData().mCrc16 )
				{
					convertPduToLogData(gd);

					gd.getLogData().mRet = ErrorResponse.ERROR_NONE;
				}
				else
				{
					Log.e(TAG, "parseReplyGetLogDataPacket  ERROR_INCORRECT_CHECKSUM");

					gd.getLogData().mRet = ErrorResponse.ERROR_INCORRECT_CHECKSUM;
				}
				return gd.getLogData();
			}
			else
			{
				gd.getLogData().mCurrentSeq = -1;
				gd.getLogData().mMissedSeq = getMissedSeq(gd.getLogData().RawDataArray);
				// Four records per packet, so the missing record 9 lies in zero-based packet 2.
				// This value is only logged.
				int missPacketSeq = gd.getLogData().mMissedSeq /4;
				Log.e(TAG, "Done, Found missed seq packet no:" + gd.getLogData().mMissedSeq + ", missPacketSeq="+ missPacketSeq);

				return gd.getLogData();
			}
		}
	}


    /**
     * Unlike the log packets, these fields are big-endian. The slot starts mActCount minutes after
     * startUTCTime (3 adds 180000 ms) and lasts one minute; its start is shifted by 1 ms.
     */
    public SleepData parserSleepData(byte[] data, long startUTCTime, int mActCount)
    {
        if (data == null || data.length != 4)
        {
            Log.e(TAG, "parserSleepData data is null or data length is not equal 4");
        }
        
        String dataStr = new String();
        for (int i = 0; i < data.length; i++) 
        {
            dataStr = dataStr + String.format(", 0x%02x", data[i]);
        }
        
        GlanceStatus gs = new GlanceStatus();
        SleepData sleepData = gs.new SleepData();

        long activiyCount = ((data[0]&0xff)<<8) |  (data[1]&0xff);
        int sleepStatus    = ((data[2]&0xff)<<8) |  (data[3]&0xff);
        sleepData.setSleepStatus(sleepStatus, activiyCount);
        startUTCTime = startUTCTime + mActCount*60*1000;
        sleepData.mEndUTCTime = startUTCTime + (60*1000);
        sleepData.mStartUTCTime = startUTCTime + 1;
        return sleepData;
    }

    /**
     * This builds the same one-minute slot as above but takes the status directly, with an
     * activity count of 0.
     */
    public SleepData parserSleepDataV2(long sleepStatus, long startUTCTime)
    {
        GlanceStatus gs = new GlanceStatus();
        SleepData sleepData = gs.new SleepData();

        sleepData.setSleepStatus(sleepStatus, 0L);
        sleepData.mEndUTCTime = startUTCTime + (60*1000);
        sleepData.mStartUTCTime = startUTCTime + 1;
        return sleepData;
    }

    /**
     * Unpacks two 9-bit minute counts, one from each byte pair: the first byte gives the high 8
     * bits and the top bit of the second byte gives the lowest bit. Bytes 0x02, 0x80 give (2<<1)|1
     * = 5.
     */
    private int[] parserElapsedTime(byte[] data)
    {
        if (data == null || data.length != 4)
        {
            Log.e(TAG, "parserElapsedTime data is null or data length is not equal 4");
            return null;
        }
        int []  elapsedTime = new int[2];
        elapsedTime[0] = ((data[0]&0xff) << 1) |  ((data[1]&0x80) >> 7);
        elapsedTime[1] = ((data[2]&0xff) << 1) |  ((data[3]&0x80) >> 7);
        return elapsedTime;
    }

    /**
     * Reads the low 7 bits of the second byte of pair index, which shares that byte with the
     * elapsed-time bit. A byte of 0x85 gives 5. Returns 0 when the array is too short.
     */
    private int parserSleepActCount(byte[] data, int index)
    {
        int actCount = 0;
        if (data != null && data.length >= index*2+2)
        {
            actCount = data[index*2+1]&0x7F;
        }
        return actCount;
    }

    /**
     * Expands sleep records into one SleepData per minute. A 0xFE record starts a session and sets
     * its start time; each other record adds its elapsed minutes, and only the last minute of each
     * run carries the activity count while the rest get 0. Records seen before any start time are
     * skipped.
     */
    public void convertSleepPduToLogData(GlanceDevice foundDevice, int totalCount)
    {
        ArrayList<RawData> rawDataArray = foundDevice.getSleepLogData().RawDataArray;
        long startUTCTime =  0;
        int firstSession = 0;
        for (int i = 0; i < rawDataArray.size(); i++)
        {
            RawData rdo = rawDataArray.get(i);
            // 0xFE marks a record carrying the session start time
            if (rdo.rawData[0] == (byte)0xFE)
            {
                startUTCTime = parserSleepDataStartTime(rdo.rawData);
                // The timestamp is acknowledged only when it parsed to a non-zero time.
                if (startUTCTime != 0)
                {
                    foundDevice.setAckSleepTimeStamp(rdo.rawData);
                }

                firstSession = 1;
            }
            else
            {
                if (startUTCTime != 0)
                {
                    int elapsedTime[] = parserElapsedTime(rdo.rawData);
                    if (elapsedTime != null)
                    {
                        for (int j = 0; j < elapsedTime.length; j++)
                        {
                            if (elapsedTime[j] > 0)
                            {
                               for (int k =0; k < elapsedTime[j]; k++)
                                {
                                    int result = 0;
                                    if (k == elapsedTime[j]-1)
                                    {
                                        result = parserSleepActCount(rdo.rawData, j);
                                    }
                                    SleepData sleepData = parserSleepDataV2(result, startUTCTime);
                                	// The first minute after a start marker opens a session. The
                                	// entry before it is marked as the end of the previous
                                	// session, but only when the list holds more than one entry.
                                	if (firstSession == 1)
                                	{
                                	    sleepData.mFirstRecordInSession = true;
                                	    if ((foundDevice.getSleepLogData().getSleepData() != null) &&
                                	        (foundDevice.getSleepLogData().getSleepData().size() > 1))
                                	    {
                                	        foundDevice.getSleepLogData().getSleepData().get(foundDevice.getSleepLogData().getSleepData().size()-1).mEndRecordInSession = true;
                                	    }
                                	    firstSession = 0;
                                	}
                                    foundDevice.getSleepLogData().getSleepData().add(sleepData);
                                    startUTCTime = startUTCTime + (60*1000);
                                }
                            }
                        }
                    }
                }
                else
                {
                    Log.e(TAG, "convertSleepPduToLogData startUTCTime is zero");
                }
            }
        }

        // This closes the last session under the same more-than-one-entry rule before
        // post-processing.
        if ((foundDevice.getSleepLogData().getSleepData() != null) &&
            (foundDevice.getSleepLogData().getSleepData().size() > 1))
        {
            foundDevice.getSleepLogData().getSleepData().get(foundDevice.getSleepLogData().getSleepData().size()-1).mEndRecordInSession = true;
        }
        foundDevice.getSleepLogData().postProcessSleepData();
    }

}
