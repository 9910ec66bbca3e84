/*
 * Checks that GeneralUtil's two escape functions undo each other. Every special character,
 * including space, quotes, slashes, brackets, line breaks and "#", maps to a code between "#"
 * signs and back again. Unknown codes pass through decoding unchanged, and null stays null both
 * ways.
 */
package com.brasarel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The escaping of reply strings that every server reply rests on. */
public class GeneralUtilTest {
	@Test
	public void escapesEverySpecialCharacterAndDecodesItBack() {
		String strShown = "a-b c\n\"x\"/\\(1)[2]{3}&?=,@%+#\r";
		String strStored = GeneralUtil.TransDisplayStringToDB(strShown);
		// The exact stored form is fixed here, so changing any code breaks this line as well as
		// the round trip below.
		assertEquals("a#H#b#S#c#R##Q#x#Q##B##L##LB#1#RB##LZ#2#RZ##LD#3#RD##A##W##E##C##T##P##PS##J##N#", strStored);
		assertEquals(strShown, GeneralUtil.TransDBStringToDisplay(strStored));
	}

	@Test
	public void sharpSignsBesideOtherCodesAndUnknownCodes() {
		// "#" is escaped first, so it never joins the codes around it
		assertEquals("a#J##H##J#b", GeneralUtil.TransDisplayStringToDB("a#-#b"));
		assertEquals("a#-#b", GeneralUtil.TransDBStringToDisplay("a#J##H##J#b"));
		// unknown codes stay, null stays null
		assertEquals("#X#", GeneralUtil.TransDBStringToDisplay("#X#"));
		assertNull(GeneralUtil.TransDBStringToDisplay(null));
		assertNull(GeneralUtil.TransDisplayStringToDB(null));
	}
}
