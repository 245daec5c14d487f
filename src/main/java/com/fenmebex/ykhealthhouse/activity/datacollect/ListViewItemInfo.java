/*
 * Plain data holder for one list row: an int id, a type label, a time string, two text lines and
 * an int avatar, each with a getter and a setter and no validation.
 */
package com.fenmebex.ykhealthhouse.activity.datacollect;

public class ListViewItemInfo {   
	  
    private int id;   
    private String deviceTye;// 检测类型   
    private String timeStr;   
    private String firstStr;   
    private String secondStr;   
    private int avatar;   
  
    /**
     * Getters return whatever was last set, with null for unset strings and 0 for unset ints.
     */
    public void setId(int id) {   
       this.id = id;   
    }   
  
    public int getId() {   
       return id;   
    }   
  
    public void setDeviceTye(String deviceTye) {   
       this.deviceTye = deviceTye;   
    }   
  
    public String getDeviceTye() {   
       return deviceTye;   
    }   
  
    public void setTimeStr(String timeStr) {   
       this.timeStr = timeStr;   
    }   
  
    public String getTimeStr() {   
       return timeStr;   
    }   
  
    public void setFirstStr(String firstStr) {   
       this.firstStr = firstStr;   
    }   
  
    public String getFirstStr() {   
       return firstStr;   
    }   
  
    public void setSecondStr(String secondStr) {   
       this.secondStr = secondStr;   
    }   
  
    public String getSecondStr() {   
       return secondStr;   
    }   
  
    public void setAvatar(int avatar) {   
       this.avatar = avatar;   
    }   
  
    public int getAvatar() {   
       return avatar;   
    }   
  
}
