/*
 * Plain holder for one command message: device type, device id, command type and content.
 */
package com.baidu.baiducam.camapi;

public class BdUserMsg {

    public BdUserMsg() {

    }

    public String devType;  // 设备类型
    public String devId;    // 设备id
    /**
     *
     * 命令类型
     */
    public String cmd;
    /**
     *
     * 命令详细内容
     */
    public String userData;

}
