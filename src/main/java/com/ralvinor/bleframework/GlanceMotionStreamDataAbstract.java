/*
 * Base for motion stream payloads that keep raw bytes and expose them raw or parsed.
 */
package com.ralvinor.bleframework;

public abstract class GlanceMotionStreamDataAbstract {
    protected byte[] mRawData;
    private GlanceStatus.StreamType mStreamType;

    abstract public byte[] getRawData();
    abstract public Object getParsedData();
}
