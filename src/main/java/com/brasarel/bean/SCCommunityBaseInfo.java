/*
 * Plain, serializable data holder for a community's basic details: id, name, address, logo,
 * coordinates, property phone, rank, and the owning property company's id and name. Getters and
 * setters store values unchanged. The static methods return the JSON keys; the list key is
 * "commus", not a plural of the single key.
 */
package com.brasarel.bean;

import java.io.Serializable;

public class SCCommunityBaseInfo implements Serializable{

	/**
	 * Fixed at 1L. Adding fields without changing it still lets old serialized forms load, while
	 * changing it makes them fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private Long    commuID;
	private String  commuName;
	private String  commuAddr;
	private String  commuLogo;
	/**
	 * Latitude and longitude are boxed Doubles, so a missing position is null rather than 0.0.
	 */
	private Double  commuLat;
	private Double  commuLng;
	private String  propertyTel;
	private Integer rank;
	/**
	 * ownProperty holds an id as a Long and ownPropCompName holds a name as text; nothing here
	 * keeps the two in step.
	 */
	private Long    ownProperty;
	private String  ownPropCompName;	
	
	public Long getCommuID() {
		return commuID;
	}
	public void setCommuID(Long commuID) {
		this.commuID = commuID;
	}
	public String getCommuName() {
		return commuName;
	}
	public void setCommuName(String commuName) {
		this.commuName = commuName;
	}
	public String getCommuAddr() {
		return commuAddr;
	}
	public void setCommuAddr(String commuAddr) {
		this.commuAddr = commuAddr;
	}
	public String getCommuLogo() {
		return commuLogo;
	}
	public void setCommuLogo(String commuLogo) {
		this.commuLogo = commuLogo;
	}
	public Double getCommuLat() {
		return commuLat;
	}
	public void setCommuLat(Double commuLat) {
		this.commuLat = commuLat;
	}
	public Double getCommuLng() {
		return commuLng;
	}
	public void setCommuLng(Double commuLng) {
		this.commuLng = commuLng;
	}
	public String getPropertyTel() {
		return propertyTel;
	}
	public void setPropertyTel(String propertyTel) {
		this.propertyTel = propertyTel;
	}
	public Integer getRank() {
		return rank;
	}
	public void setRank(Integer rank) {
		this.rank = rank;
	}
	public Long getOwnProperty() {
		return ownProperty;
	}
	public void setOwnProperty(Long ownProperty) {
		this.ownProperty = ownProperty;
	}
	public String getOwnPropCompName() {
		return ownPropCompName;
	}
	public void setOwnPropCompName(String ownPropCompName) {
		this.ownPropCompName = ownPropCompName;
	}

	public static String GetJsonName()
	{
		return "commubase";
	}
	
	public static String GetListJsonName()
	{
		return "commus";
	}
	
	public static String GetUniqueFiledName()
	{
		return "commuID";
	}

}
