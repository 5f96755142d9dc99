/*
 * Envelope of a cloud reply, filled by Gson: code and msg give the outcome, data holds the typed
 * payload, and the two workspace lists belong to the network list reply.
 */
package com.teltavo.mesh.lishuai.model.network;

import com.teltavo.mesh.lishuai.entity.WorkSpaceBean;

import java.util.ArrayList;

/**
 * The cloud server's reply: code 200 is success, 401 a login that is no longer valid. The network
 * list reply carries its lists beside data.
 */
public class ResultBean<T> {
    /**
     * Defaults to 0 when the reply carries no code, which is neither success (200) nor an expired
     * login (401).
     */
    private int code;
    private String msg;
    /**
     * Null when the reply has no data, even if code is 200.
     */
    private T data;
    /**
     * Both lists start empty, so callers get an empty list, not null, when the reply omits them;
     * an explicit JSON null still sets them to null.
     */
    private ArrayList<WorkSpaceBean> networkList = new ArrayList<>();
    private ArrayList<WorkSpaceBean> sharedNetworkList = new ArrayList<>();

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public ArrayList<WorkSpaceBean> getNetworkList() {
        return networkList;
    }

    public void setNetworkList(ArrayList<WorkSpaceBean> networkList) {
        this.networkList = networkList;
    }

    public ArrayList<WorkSpaceBean> getSharedNetworkList() {
        return sharedNetworkList;
    }

    public void setSharedNetworkList(ArrayList<WorkSpaceBean> sharedNetworkList) {
        this.sharedNetworkList = sharedNetworkList;
    }
}
