/*
 * Thin calls to the ad endpoints through Http, each returning its Result with the given response
 * type.
 */
package torvito.backend;

import com.google.gson.JsonObject;

import java.util.Collections;

import torvito.backend.model.AdsResponse;
import torvito.backend.model.AffiliatesResponse;
import torvito.backend.model.GigsCatResponse;
import torvito.core.Http;
import torvito.core.Result;

public class AdBackend {
    public Result getAllAds() {
        return Http.get("ads", AdsResponse.class);
    }

    public Result getGigsCategories() {
        // The categories come back as an array.
        return Http.get("gigs_categories", GigsCatResponse[].class);
    }

    public Result getAffiliates() {
        return Http.get("affiliates", AffiliatesResponse.class);
    }

    public Result skipAd(String adId) {
        // Posts the ad id as the single form field, id.
        return Http.post("ads_skip", Collections.singletonMap("id", adId), JsonObject.class);
    }
}
