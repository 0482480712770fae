package com.melsaria.loan.dto;

/**
 * 定位结果
 */
public class LocationEntity extends Base {
    private static final long serialVersionUID = 1L;

    private String latitude;
    private String longitude;
    private String country;
    private String city;
    private String district;
    private String province;
    private String addrInfo;
    private String altitude;

    public LocationEntity() {
    }

    public LocationEntity(String latitude, String longitude, String country, String city, String district,
                          String province, String addrInfo, String altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.country = country;
        this.city = city;
        this.district = district;
        this.province = province;
        this.addrInfo = addrInfo;
        this.altitude = altitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getAddrInfo() {
        return addrInfo;
    }

    public void setAddrInfo(String addrInfo) {
        this.addrInfo = addrInfo;
    }

    public String getAltitude() {
        return altitude;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    @Override
    public String toString() {
        return "LocationEntity{latitude=" + latitude + ", longitude=" + longitude + ", country=" + country
                + ", city=" + city + ", district=" + district + ", province=" + province
                + ", addrInfo=" + addrInfo + ", altitude=" + altitude + "}";
    }
}
