package com.sylavik.sdk.business;

/**
 * Holds a tip reply: result and msg at the top level, with the dialog's title, content, button
 * labels, market flag and link kept in a nested Data object that the getters read through.
 */
public class TipCallback {
    private String result;

    private String msg;

    private Data data;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Each Data-backed getter dereferences data, so it throws NullPointerException while data is
     * null.
     */
    public String getTitle() {
        return data.title;
    }

    public String getContent() {
        return data.content;
    }

    public String getLeftBtnText() {
        return data.leftBtnText;
    }

    public String getRightBtnText() {
        return data.rightBtnText;
    }

    public boolean isMarketUrl() {
        // True only for exactly 1; for example, 0 or 2 both give false.
        return (data.isMarketUrl == 1);
    }

    public String getUrl() {
        return data.url;
    }


    @Override
    public String toString() {
        return "TipCallback [result=" + result + ", msg=" + msg + ", data="
                + data + "]";
    }


    class Data{
        String title;
        String content;
        String leftBtnText;
        String rightBtnText;
        int isMarketUrl;
        String url;

        private Data() {}

        @Override
        public String toString() {
            return "Data [title=" + title + ", content=" + content
                    + ", leftBtnText=" + leftBtnText + ", rightBtnText="
                    + rightBtnText + ", isMarketUrl=" + isMarketUrl + ", url="
                    + url + "]";
        }
    }
}
