package com.ralvinor.scale.listener;

import com.ralvinor.scale.model.ProfessionalProfileData;
import com.ralvinor.scale.model.ProfileData;
import com.ralvinor.scale.model.WeightData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Storage side for profiles, weights and professionals, shared by display, sync and upload code.
 */
public interface ManagerUserDataListener extends Serializable {

    void UpdateLastWeightByUser(WeightData _UpdateDBWeight);
    void UpdateLastWeightFromScale( WeightData _AddDBWeight );

    /**
     * Returns weights still to upload. Pass the ones the server accepted to
     * UploadedWeightDataSuccessfully so they are not sent again.
     */
    ArrayList<WeightData> GetWeightDataForUpload();
    //After uploading process is finished, it should tell the data manager which [date] has been uploaded already, and needs to be removed.
    void UploadedWeightDataSuccessfully( ArrayList<WeightData> _WeightData );

    /**
     * Separate entry points keep a profile edited on the device apart from one received from the
     * server.
     */
    void UpdateUserProfileByUser(ProfileData _CurrentUserProfile);

    void UpdateUserProfileFromServer(ProfileData _CurrentUserProfile);

    void DownloadServerWeights( ArrayList<WeightData> _ServerWeightList );

    //Return only the weight data during spec. period.
    ArrayList<WeightData> GetWeightDataForHistoryChart( int _SinceDate, int _ToDate );

    /**
     * Yes/no form of GetWeightDataForHistoryChart over the same since/to period.
     */
    boolean CheckHasWeightDataInPeriod( int _SinceDate, int _ToDate );

    //Get the background task latest update time.
    int GetWeightLatestSync();

    //Update latest sync time after whole sync process have been finished.(Including download & upload)
    void UpdateWeightLatestSync();

    /************************************************************************************************/
    //Connection between display runtime and storage
    ProfileData GetCurrentUserProfile();

    WeightData getStartWeightDisplayInProgress();

    void setStartWeightDisplayInProgressAfterAnimation();

    void insertOrUpdateProfessional(ArrayList<ProfessionalProfileData> list);

    ArrayList<ProfessionalProfileData> getInvitingProfessional();
}
