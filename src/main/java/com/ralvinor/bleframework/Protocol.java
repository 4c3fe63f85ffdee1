/*
 * Decodes device frames: XOR checksums over byte ranges, a little-endian 16-bit service UUID, and
 * two XOR-masked bytes turned into a SensorData reading. Temperature and humidity share
 * convert2SensorData and differ only in whether the sign bit is accepted. ub keeps every
 * comparison and XOR in the unsigned range 0 to 255.
 */
package com.ralvinor.bleframework;

import com.ralvinor.bleframework.SensorData.SensorState;

class Protocol {
	
	/**
	 * XORs the length bytes starting at offset, mixes in the mask byte xorValue[length % 2], and
	 * compares the result with the byte right after the range; a length of 3 uses xorValue[1].
	 */
	protected boolean verifyChecksum(byte[] data, int offset, int length, byte[] xorValue) {
		int	xor = ub(calculateChecksum(data, offset, length)) ^ 
				ub(xorValue[length % 2]);

		return (xor == ub(data[offset + length]));
	}
	
	/**
	 * Here offset is the checksum's position: bytes 0 to offset-1 are XORed from the start of the
	 * array.
	 */
	protected boolean verifyChecksum(byte[] data, int offset) {
		return (ub(calculateChecksum(data, 0, offset)) == ub(data[offset]));
	}
	
	protected byte calculateChecksum(byte[] data, int offset, int length) {
		int value = 0x00;
		for (int i = 0; i < length; i++) {
			value ^= ub(data[offset + i]);
		}
		
		return (byte)value;
	}
	
	protected static short decodeServiceUUID(byte[] data, int offset) {
		short uuid = (short) ((data[offset + 1]<<8) | (data[offset] & 0x0FF));
		return uuid;
	}
	
	protected SensorData convertTemperature2SensorData(byte[] data, int offset, byte[] xorValue) {
		return convert2SensorData(data, offset, xorValue, true);
	}
	
	protected SensorData convertHumidity2SensorData(byte[] data, int offset, byte[] xorValue) {
		return convert2SensorData(data, offset, xorValue, false);
	}
	
	protected SensorData convert2SensorData(byte[] data, int offset, byte[] xorValue, boolean signed) {
		SensorData sensorData = new SensorData();
		int value = ((ub(data[offset + 0]) ^ ub(xorValue[0])) << 8) |
				(ub(data[offset + 1]) ^ ub(xorValue[1]));
		
		int greaterFlag	= value & 0X4000;
		int lesserFlag 	= value & 0X2000;
		int negativeFlag = value & 0X8000;
		
		// keep the last 13 bits (BCD digits), the upper bits are flags
		value &= 0X1FFF;
		
		// Bit 12 gives hundreds, then come the BCD digits for tens, ones and tenths, so 0x0253
		// gives 25.3.
		double tempC = ((value & 0X1000) >> 12)*100 + ((value & 0X0F00) >> 8)*10 + 		//integer
				((value & 0x00F0) >> 4)*1 + (value & 0x000F)/10.0;							//decimal
		
		// The sign bit negates a temperature; a humidity reading with it set becomes INVALID with
		// value 0.0.
		if(negativeFlag != 0 ) {
			//set temperature negative here
			if (!signed) {
				sensorData.setState(SensorState.INVALID);
				sensorData.setValue(0.0);
				return sensorData;
			}
			
			tempC = 0.0 - tempC;
		}

		if (greaterFlag == 0 && lesserFlag == 0) {
			sensorData.setState(SensorState.NORMAL);
		} else if (greaterFlag != 0 && lesserFlag == 0) {
			sensorData.setState(SensorState.OVERLLIMIT);
		} else if (greaterFlag == 0 && lesserFlag != 0) {
			sensorData.setState(SensorState.BELOWLIMIT);
		} else {
			// When both limit flags are set the state is INVALID, yet the decoded value is still
			// stored.
			sensorData.setState(SensorState.INVALID);
		}
		
		sensorData.setValue(tempC);
		return sensorData;
	}

	protected int ub(byte value) {
		return (value & 0x0FF);
	}
}
