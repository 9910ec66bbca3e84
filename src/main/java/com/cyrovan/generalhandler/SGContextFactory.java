/*
 * Stores screen size, status bar height and app version in static fields, so any code can set them
 * once and read them later without holding an instance. Nothing is filled in automatically: each
 * value stays at its default until its setter is called.
 */
package com.cyrovan.generalhandler;

@SuppressWarnings("unused")
public class SGContextFactory
{
	private static int  m_nScreenWidth = 0;
	private static int  m_nScreenHeight = 0;
	private static int  m_nStatusBarHeight = 0;
	
	/**
	 * The version code holds this default until setVerCode is called.
	 */
	private static int  m_nVerCode = 0x40000000;
	private static String m_strVerName = "";
	
	
	/**
	 * The three size getters return float, so the stored int is widened on return (for example
	 * 1080 becomes 1080.0f).
	 */
	public static float getScreenWidth() {
		return m_nScreenWidth;
	}
	public static void setScreenWidth(int screenWidth) {
		m_nScreenWidth = screenWidth;
	}
	public static float getScreenHeight() {
		return m_nScreenHeight;
	}
	public static void setScreenHeight(int screenHeight) {
		m_nScreenHeight = screenHeight;
	}
	public static float getStatusBarHeight() {
		return m_nStatusBarHeight;
	}
	public static void setStatusBarHeight(int statusBarHeight) {
		m_nStatusBarHeight = statusBarHeight;
	}
	
	public static int getVerCode() {
		return m_nVerCode;
	}
	public static void setVerCode(int nVerCode) {
		SGContextFactory.m_nVerCode = nVerCode;
	}
	public static void setVerName(String strVerName) {
		SGContextFactory.m_strVerName = strVerName;
	}
	public static String getVerName() {
		return m_strVerName;
	}
	
}
