/*
 * Groups the current, minimum and maximum SensorData readings for temperature and humidity with
 * battery and noise levels and a validity flag, as one serializable record. Setters are protected,
 * so only same-package code or subclasses fill it in, while readers use the public getters. A new
 * instance has all six readings null, both levels 0 and isValid false.
 */
package com.ralvinor.bleframework;

import java.io.Serializable;

public class WeatherData implements Serializable{
	
	private static final long serialVersionUID = 1L;

	private SensorData temperatureCurrent;
	private SensorData temperatureMinimum;
	private SensorData temperatureMaximum;
	private SensorData humidityCurrent;
	private SensorData humidityMinimum;
	private SensorData humidityMaximum;
	private int	batteryLevel = 0;
	private int noiseLevel;
	/**
	 * Starts false and changes only through setValid; nothing here ties it to whether the readings
	 * are set.
	 */
	private boolean mValid;
	
	public WeatherData() {
		
	}
	public SensorData getTemperatureCurrent() {
		return temperatureCurrent;
	}
	
	protected void setTemperatureCurrent(SensorData temperatureCurrent) {
		this.temperatureCurrent = temperatureCurrent;
	}
	
	public SensorData getTemperatureMinimum() {
		return temperatureMinimum;
	}
	
	protected void setTemperatureMinimum(SensorData temperatureMinimum) {
		this.temperatureMinimum = temperatureMinimum;
	}
	public SensorData getTemperatureMaximum() {
		return temperatureMaximum;
	}
	
	protected void setTemperatureMaximum(SensorData temperatureMaximum) {
		this.temperatureMaximum = temperatureMaximum;
	}
	public SensorData getHumidityCurrent() {
		return humidityCurrent;
	}
	
	protected void setHumidityCurrent(SensorData humidityCurrent) {
		this.humidityCurrent = humidityCurrent;
	}
	
	public SensorData getHumidityMinimum() {
		return humidityMinimum;
	}
	
	protected void setHumidityMinimum(SensorData humidityMinimum) {
		this.humidityMinimum = humidityMinimum;
	}
	
	public SensorData getHumidityMaximum() {
		return humidityMaximum;
	}
	
	protected void setHumidityMaximum(SensorData humidityMaximum) {
		this.humidityMaximum = humidityMaximum;
	}
	public int getBatteryLevel() {
		return batteryLevel;
	}
	
	protected void setBatteryLevel(int batteryLevel) {
		this.batteryLevel = batteryLevel;
	}
	public int getNoiseLevel() {
		return noiseLevel;
	}
	
	protected void setNoiseLevel(int noiseLevel) {
		this.noiseLevel = noiseLevel;
	}
	public boolean isValid() {
		return mValid;
	}
	
	protected void setValid(boolean valid){
		mValid = valid;
	}
}
