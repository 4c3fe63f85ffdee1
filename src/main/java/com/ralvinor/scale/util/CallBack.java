/*
 * Defines a success callback that receives an untyped response and is Serializable.
 */
package com.ralvinor.scale.util;

import java.io.Serializable;

public interface CallBack extends Serializable {
    void onSuccess(Object response);
}
