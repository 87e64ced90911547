package com.renvivex.eclass.client.model.message.connect;

import com.renvivex.eclass.client.model.message.CommandMessage;
import org.json.JSONArray;
import org.json.JSONObject;

public class ConnectServerRequest extends CommandMessage {
    private String id;
    private String ip;
    private String name;
    private JSONArray functions;
    private JSONObject functionVersions;
    private String deviceModel;
    private String productType;
    private int enowVersion;
    private int versionCode;
    private String deviceVersion;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public JSONArray getFunctions() {
        return functions;
    }

    public void setFunctions(JSONArray functions) {
        this.functions = functions;
    }

    public JSONObject getFunctionVersions() {
        return functionVersions;
    }

    public void setFunctionVersions(JSONObject functionVersions) {
        this.functionVersions = functionVersions;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public int getEnowVersion() {
        return enowVersion;
    }

    public void setEnowVersion(int enowVersion) {
        this.enowVersion = enowVersion;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }
}
