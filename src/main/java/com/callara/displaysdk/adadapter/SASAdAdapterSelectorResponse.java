package com.callara.displaysdk.adadapter;

import com.callara.displaysdk.model.SASAd;
import com.callara.displaysdk.model.SASBaseAd;

/**
 * Class that contains information about a successful loading.
 */
public final class SASAdAdapterSelectorResponse {

    /**
     * The used {@link SASAdAdapter} instance that produced the loaded ad.
     */
    public final SASAdAdapter selectedAdapter;

    /**
     * The {@link SASAd} instance that was used to load the ad.
     */
    public final SASAd selectedAd;

    /**
     * The {@link SASBaseAd} instance that was used to load the ad.
     */
    public final SASBaseAd selectedBaseAd;

    /**
     * Constructor.
     * @param selectedAdapter The used {@link SASAdAdapter} instance that produced the loaded ad.
     * @param selectedAd The {@link SASAd} instance that was used to load the ad.
     * @param selectedBaseAd The {@link SASBaseAd} instance that was used to load the ad.
     */
    public SASAdAdapterSelectorResponse(
            SASAdAdapter selectedAdapter,
            SASAd selectedAd,
            SASBaseAd selectedBaseAd
    ) {
        // A null adapter throws NullPointerException at the getClass call below.
        this.selectedAdapter = selectedAdapter;
        //noinspection ConstantConditions
        this.selectedAdapter.getClass();

        // Unlike the other two fields, selectedAd has no null check, so it may be null.
        this.selectedAd = selectedAd;

        // A null base ad fails the same way.
        this.selectedBaseAd = selectedBaseAd;
        //noinspection ConstantConditions
        this.selectedBaseAd.getClass();
    }

}
