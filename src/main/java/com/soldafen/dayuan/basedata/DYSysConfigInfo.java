/*
 * Holds four on/off settings as 0/1 Integers and packs them into one int bit field.
 */
package com.soldafen.dayuan.basedata;

public class DYSysConfigInfo {
    private Integer showUrgentAnnounce;//是否显示紧急公告(0-不显示1-显示，下同)
    private Integer onlyWifiHasPic;//只有在wifi环境下才有图片
    private Integer vibrateTip;//是否震动提示
    private Integer soundTip;//是否声音提示
    
	public Integer getShowUrgentAnnounce() {
		return showUrgentAnnounce;
	}
	public void setShowUrgentAnnounce(Integer showUrgentAnnounce) {
		this.showUrgentAnnounce = showUrgentAnnounce;
	}
	public Integer getOnlyWifiHasPic() {
		return onlyWifiHasPic;
	}
	public void setOnlyWifiHasPic(Integer onlyWifiHasPic) {
		this.onlyWifiHasPic = onlyWifiHasPic;
	}
	public Integer getVibrateTip() {
		return vibrateTip;
	}
	public void setVibrateTip(Integer vibrateTip) {
		this.vibrateTip = vibrateTip;
	}
	public Integer getSoundTip() {
		return soundTip;
	}
	public void setSoundTip(Integer soundTip) {
		this.soundTip = soundTip;
	}
	public int getComposeValue()
	{
		// Bits from high to low are sound, vibrate, wifi-only pictures and urgent announce. For
		// example, sound 1, vibrate 0, wifi 1 and announce 1 give 8|0|2|1 = 11. A field left null
		// throws NullPointerException on unboxing.
		return (soundTip << 3) | (vibrateTip << 2) | (onlyWifiHasPic << 1) | showUrgentAnnounce;
	}
}
