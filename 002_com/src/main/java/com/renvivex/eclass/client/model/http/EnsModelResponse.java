package com.renvivex.eclass.client.model.http;

public class EnsModelResponse extends BaseResponse{

    /**
     * Stays null until setData is called.
     */
    private EnsModel data;

    public EnsModel getData() {
        return data;
    }

    public void setData(EnsModel data) {
        this.data = data;
    }

    /**
     * Two URL strings, both null until set; nothing here checks their format.
     */
    public static class EnsModel {

        private String thumbnailUrl;
        private String showUrl;

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        public void setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
        }

        public String getShowUrl() {
            return showUrl;
        }

        public void setShowUrl(String showUrl) {
            this.showUrl = showUrl;
        }
    }
}
