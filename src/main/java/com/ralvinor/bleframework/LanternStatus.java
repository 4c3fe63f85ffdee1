package com.ralvinor.bleframework;

import java.io.Serializable;

/**
 * This class contains the Lantern operating status data for all included
 * sensors.
 */
public class LanternStatus implements Serializable {

	/**
	 * Instances travel as Intent extras, so this class and every field type must stay
	 * Serializable.
	 */
	private static final long serialVersionUID = 1L;

	// [BLE_PROTOCOL]
	private boolean keyAuthenticated;
	private LightState lightState;
	private int lightBrightness;
	private boolean isProximityOn;
	private LightAutoOff lightAutoOff;
	private int lightFlashFrequency;

	private double sensorTemperature;
	private double sensorPressure;

	/**
	 * 
	 * @return true: key is authenticated successfully
	 */
	public boolean isKeyAuthenticated() {
		return keyAuthenticated;
	}

	/**
	 * 
	 * @param keyAuthenticated
	 *            true: key is authenticated successfully
	 */
	protected void setKeyAuthenticated(boolean keyAuthenticated) {
		this.keyAuthenticated = keyAuthenticated;
	}

	/**
	 * Get current active light of lantern
	 * 
	 * @return Current light status
	 */
	public LightState getLightState() {
		return lightState;
	}

	/**
	 * Set current active light of lantern
	 * 
	 * @param lightState
	 *            Current light status
	 */
	protected void setLightState(LightState lightState) {
		this.lightState = lightState;
	}

	/**
	 * Set current active light of lantern
	 * 
	 * @param status
	 *            0: all light off; 1: main light on; 2: night light on
	 */
	protected void setLightState(int status) {

		// Values other than 0, 1 or 2 leave the previous state in place, which is null if it was
		// never set.
		switch (status) {
		case 0:
			this.lightState = LightState.ALL_OFF;
			break;
		case 1:
			this.lightState = LightState.MAIN_LIGHT_ON;
			break;
		case 2:
			this.lightState = LightState.NIGHT_LIGHT_ON;
			break;
		}
	}

	/**
	 * Get light brightness
	 * 
	 * @return Light source brightness level
	 */
	public int getLightBrightness() {
		return lightBrightness;
	}

	/**
	 * Set light brightness
	 * 
	 * @param lightBrightness
	 *            Light source brightness level
	 */
	protected void setLightBrightness(int lightBrightness) {
		this.lightBrightness = lightBrightness;
	}

	/**
	 * Check if proximity sensor is enabled
	 * 
	 * @return true: proximity sensor is enabled
	 */
	public boolean isProximityOn() {
		return isProximityOn;
	}

	/**
	 * Set if proximity sensor is enabled
	 * 
	 * @param isProximityOn
	 *            true: proximity sensor is enabled
	 */
	protected void setProximityOn(boolean isProximityOn) {
		this.isProximityOn = isProximityOn;
	}

	/**
	 * Get light auto turn off timer
	 * 
	 * @return Timer status for auto turn off
	 */
	public LightAutoOff getLightAutoOff() {
		return lightAutoOff;
	}

	/**
	 * Set light auto turn off timer
	 * 
	 * @param lightAutoOff
	 *            Timer status for auto turn off
	 */
	protected void setLightAutoOff(LightAutoOff lightAutoOff) {
		this.lightAutoOff = lightAutoOff;
	}

	/**
	 * Get light flash frequency
	 * 
	 * @return light source flash frequency
	 */
	public int getLightFlashFrequency() {
		return lightFlashFrequency;
	}

	/**
	 * Set light flash frequency
	 * 
	 * @param lightFlashFrequency
	 *            light source flash frequency
	 */
	protected void setLightFlashFrequency(int lightFlashFrequency) {
		this.lightFlashFrequency = lightFlashFrequency;
	}

	public double getSensorTemperature() {
		return sensorTemperature;
	}

	protected void setSensorTemperature(double sensorTemperature) {
		this.sensorTemperature = sensorTemperature;
	}

	public double getSensorPressure() {
		return sensorPressure;
	}

	protected void setSensorPressure(double sensorPressure) {
		this.sensorPressure = sensorPressure;
	}

	/**
	 * Non-static inner class: it can only be created through an enclosing LanternStatus
	 * (status.new LightAutoOff()), and serializing it also serializes that enclosing status.
	 */
	public class LightAutoOff implements Serializable {
		private static final long serialVersionUID = 1L;
		private LightAutoOffOption lightAutoOffOption;
		private int targetOffHour;
		private int targetOffMinute;

		public LightAutoOffOption getLightAutoOffOption() {
			return lightAutoOffOption;
		}

		public void setLightAutoOffOption(LightAutoOffOption lightAutoOffOption) {
			this.lightAutoOffOption = lightAutoOffOption;
		}

		public void setLightAutoOffOption(int lightAutoOffOption) {

			// Values other than 0, 1 or 2 are ignored and keep the previous option, null if never
			// set.
			switch (lightAutoOffOption) {
			case 0:
				this.lightAutoOffOption = LightAutoOffOption.DISABLE;
				break;
			case 1:
				this.lightAutoOffOption = LightAutoOffOption.ONE_SHOOT;
				break;
			case 2:
				this.lightAutoOffOption = LightAutoOffOption.EVERY_DAY;
				break;
			}
		}

		public int getTargetOffHour() {
			return targetOffHour;
		}

		/**
		 * Hour and minute are stored as given, without range checks.
		 */
		public void setTargetOffHour(int targetOffHour) {
			this.targetOffHour = targetOffHour;
		}

		public int getTargetOffMinute() {
			return targetOffMinute;
		}

		public void setTargetOffMinute(int targetOffMinute) {
			this.targetOffMinute = targetOffMinute;
		}

	}

	/**
	 * Lantern's current active light, there can be only one light active at a
	 * time
	 * 
	 */
	public enum LightState {

		/**
		 * Only one light can be active at a time, so a single value covers all lights.
		 */
		ALL_OFF, MAIN_LIGHT_ON, NIGHT_LIGHT_ON
	};

	/**
	 * Option of the light auto off timer
	 * 
	 */
	public enum LightAutoOffOption {

		DISABLE, ONE_SHOOT, EVERY_DAY
	};
}
