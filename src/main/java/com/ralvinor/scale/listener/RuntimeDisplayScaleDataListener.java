/*
 * Receives live scale events from BleManager: a bare weight (temporary or final), a reading with
 * body details, and scale connect and disconnect.
 */
package com.ralvinor.scale.listener;

import com.ralvinor.scale.model.ProfileData;
import com.ralvinor.scale.model.WeightData;

public interface RuntimeDisplayScaleDataListener {

    void UpdateWeightOnly( boolean _IsMetric, double _Weight, boolean _IsTemporary );
    void UpdateWeightWithDetails( ProfileData _CurrentProfile, WeightData _CurrentWeightData );
    void ScaleConnected();
    void ScaleDisconnected();
    boolean isReady();
}
