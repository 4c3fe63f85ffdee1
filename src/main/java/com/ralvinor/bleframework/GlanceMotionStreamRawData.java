/*
 * A motion stream payload that returns its bytes unparsed, so getParsedData always yields null.
 */
package com.ralvinor.bleframework;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class GlanceMotionStreamRawData extends GlanceMotionStreamDataAbstract implements Serializable {
    @Override
    public byte[] getRawData() {
        return mRawData;
    }

    @Override
    public Object getParsedData() {
        return null;
    }

    /**
     * The superclass is not Serializable, so default serialization skips mRawData; it is written
     * here and read back in readObject in the same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(mRawData);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        mRawData = (byte[]) in.readObject();
    }
}
