package com.renvivex.eclass.client.model.http;

import java.util.List;

/**
 * The stream channel that the school's server opens for a mirror in MIS mode: its name, the RTMP
 * push URL and the pull URLs by protocol and rate.
 */
public class RtmpUrlResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String channelName;
        private String rtmpPushUrl;
        private List<PullUrlListBean> pullUrlList;

        public String getChannelName() {
            return channelName;
        }

        public String getRtmpPushUrl() {
            return rtmpPushUrl;
        }

        public List<PullUrlListBean> getPullUrlList() {
            return pullUrlList;
        }

        public static class PullUrlListBean {
            private String protocol;
            private int rate;
            private String url;

            public String getProtocol() {
                return protocol;
            }

            public int getRate() {
                return rate;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
