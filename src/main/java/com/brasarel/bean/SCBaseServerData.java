/*
 * Wraps a reply as an Integer return code plus one labelled payload and turns both into a map.
 */
package com.brasarel.bean;

import java.util.HashMap;
import java.util.Map;

public class SCBaseServerData<T> {
	private Integer retCode;
	private T data;
	private String dataLabel;
	
	public Integer getRetCode() {
		return retCode;
	}
	public void setRetCode(Integer retCode) {
		this.retCode = retCode;
	}

	@SuppressWarnings("unchecked")
	public void setObjectData(Object data, String label) {
		this.data = (T) data;
		dataLabel = label;
	}
	public T getObjectData() {
		return data;
	}
	public String getObjectDataLable() {
		return dataLabel;
	}

	public SCBaseServerData() {
		retCode = 1;
		data = null;
		dataLabel = null;
	}
	public void setUnknownError() {
		retCode = -1;
	}
	public boolean isSuccessfulReturn() {
		return retCode > 0;
	}
	/**
	 * The payload is added only when both it and its label are non-null, so a fresh object yields
	 * just {retcode=1}.
	 */
	public Map<String, Object> getRetMap() {
		Map<String, Object> mapRet = new HashMap<String, Object>();
		mapRet.put("retcode", retCode);
		if(data != null && dataLabel != null) {
			mapRet.put(dataLabel, data);
		}
		return mapRet;
	}
}
