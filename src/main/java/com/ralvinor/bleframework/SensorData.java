/*
 * Holds one decoded reading: a value and a SensorState saying whether it is normal, over or below
 * a limit, or invalid. A new instance is INVALID with value 0.
 */
package com.ralvinor.bleframework;

import java.io.Serializable;

public class SensorData implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public enum SensorState {
		NORMAL,
		OVERLLIMIT,
		BELOWLIMIT,
		INVALID
	};
	
	//the value of the sensor data
	private double value;

	//the state of the sensor data
	private SensorState state;
	
	public SensorData (){
		this.value = 0;
		this.state = SensorState.INVALID;
	}
	public double getValue() {
		return value;
	}
	
	protected void setValue(double value) {
		this.value = value;
	}
	public SensorState getState() {
		return state;
	}
	
	protected void setState(SensorState state) {
		this.state = state;
	}
	
}
