/*
 * Chained setters write into one private AdParameters, and build hands out a clone. The fields are
 * only strings and an enum value, so later setter calls don't change parameters already built. The
 * copying constructor starts from a clone for the same reason. The typical builders look up the
 * app's string resources by name.
 */
package com.telveza.ads.ad;

import android.content.Context;

public class AdParametersBuilder {
    private final AdParameters parameters;

    private AdParametersBuilder() {
        parameters = new AdParameters();
    }

    public AdParametersBuilder(AdParameters adParameters) {
        parameters = adParameters.copy();
    }

    /**
     * The app's own values, from its string resources app_key, user_id, aff_id, market and
     * created_date, with the placement given and SMART_BANNER.
     */
    public static AdParametersBuilder createTypicalBuilder(Context context, String placement) {
        // Any of these resources the app lacks becomes null. AdServerClient.url later leaves null
        // values out of the query.
        return new AdParametersBuilder()
                .setAppKey(getString(context, "app_key"))
                .setPlacementKey(placement)
                .setPublisherId(getString(context, "user_id"))
                .setAffId(getString(context, "aff_id"))
                .setMarket(getString(context, "market"))
                .setCreatedDate(getString(context, "created_date"))
                .setSize(AdSize.SMART_BANNER);
    }

    /**
     * As above, with the app's "placement" string.
     */
    public static AdParametersBuilder createTypicalBuilder(Context context) {
        // If the app has no "placement" string, the placement key is null.
        return createTypicalBuilder(context, getString(context, "placement"));
    }

    private static String getString(Context context, String name) {
        // getIdentifier gives 0 when no string resource has that name, the case mapped to null
        // below.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    public AdParametersBuilder setAppKey(String appKey) {
        parameters.appKey = appKey;
        return this;
    }

    public AdParametersBuilder setPlacementKey(String placementKey) {
        parameters.placementKey = placementKey;
        return this;
    }

    public AdParametersBuilder setPublisherId(String publisherId) {
        parameters.publisherId = publisherId;
        return this;
    }

    public AdParametersBuilder setAffId(String affId) {
        parameters.affId = affId;
        return this;
    }

    public AdParametersBuilder setMarket(String market) {
        parameters.market = market;
        return this;
    }

    public AdParametersBuilder setCreatedDate(String createdDate) {
        parameters.createdDate = createdDate;
        return this;
    }

    public AdParametersBuilder setSize(AdSize size) {
        parameters.size = size;
        return this;
    }

    public AdSize getSize() {
        return parameters.size;
    }

    public AdParameters build() {
        // Each call gives a separate object, so building twice yields two independent copies with
        // the same values.
        return parameters.copy();
    }
}
