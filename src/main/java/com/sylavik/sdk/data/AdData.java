/*
 * Request data adding a timestamp and an advertiser, which replaces BaseData's default advertiser.
 */
package com.sylavik.sdk.data;

public class AdData extends BaseData{

    public AdData(String timestamp, String advertiser){

        super(createJson(TIMESTAMP,timestamp,ADVERTISER,advertiser));
    }

}
