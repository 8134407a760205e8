package com.garnovo.yqp.model;

import java.util.List;

/**
 * Reply of "Advertise": the home banner pictures and the link each one opens.
 */
public class AdvertiseModel {

    private List<AdsEntity> ads;

    public List<AdsEntity> getAds() {
        return ads;
    }

    public static class AdsEntity {

        private String pic;
        private String url;

        public String getPic() {
            return pic;
        }

        public String getUrl() {
            return url;
        }
    }
}
