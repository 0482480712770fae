/*
 * Holds the most recent location, converted to a JSONObject, in a single-instance enum that any
 * caller can read back.
 */
package com.melsaria.loan;

import com.melsaria.loan.dto.LocationEntity;

import org.json.JSONException;
import org.json.JSONObject;

public enum LocationManager {
    INSTANCE;

    private JSONObject locationEntity;

    public JSONObject getLocationEntity() {
        return locationEntity;
    }

    public void setLocationEntity(LocationEntity entity) {
        // Each call replaces the previous object; if put throws, keys already added stay and the
        // rest are missing, and a getter returning null leaves its key out.
        locationEntity = new JSONObject();
        try{
            locationEntity.put("latitude", entity.getLatitude());
            locationEntity.put("longitude", entity.getLongitude());
            locationEntity.put("district", entity.getDistrict());
            locationEntity.put("country", entity.getCountry());
            locationEntity.put("altitude", entity.getAltitude());
            locationEntity.put("province", entity.getProvince());
            locationEntity.put("city", entity.getCity());
            locationEntity.put("addrInfo", entity.getAddrInfo());
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}
