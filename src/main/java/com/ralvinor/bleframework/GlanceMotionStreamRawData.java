package com.ralvinor.bleframework;

import java.io.Serializable;

/**
 * Undecoded variant: returns the stored bytes as they are, and parsed data is always null.
 */
public class GlanceMotionStreamRawData extends GlanceMotionStreamDataAbstract implements Serializable {
    @Override
    public byte[] getRawData() {
        return mRawData;
    }

    @Override
    public Object getParsedData() {
        return null;
    }
}
