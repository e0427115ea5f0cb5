/*
 * Maps accented and typographic characters to HTML entities or to plain look-alikes through three
 * arrays paired by index. It also reorders a date-time string into day/month/year order.
 */
package com.obveno;

import android.util.Log;

public class SpecialChars {

	/**
	 * replaceAll uses these entries as regex patterns, but none holds a metacharacter, so each one
	 * matches literally. Index i here pairs with index i in the two arrays below, so all three
	 * need the same length and order.
	 */
	static String[] aStandardChar = {"®","€","“","”","‘","’","–","—","¡","¿","\u0093","\u0094","\u0096","\u00A0","\u0091","\u0085","\u0092","á","à","é","è","í","ì","ó","ò","ú","ù","Á","À","É","È","Í","Ì","Ó","Ò","Ú","Ù"};
	static String[] aSpecialChar = {"&reg;","&euro;","&ldquo;","&rdquo;","&lsquo;","&rsquo;","&ndash;","&mdash;","&iexcl;","&iquest;","&ldquo;","&rdquo;","&mdash;", " ", "&rsquo;", " ","&rsquo;","&aacute;","&agrave;","&eacute;","&egrave;","&iacute;","&igrave;","&oacute;","&ograve;","&uacute;","&ugrave;","&Aacute;","&Agrave;","&Eacute;","&Egrave;","&Iacute;","&Igrave;","&Oacute;","&Ograve;","&Uacute;","&Ugrave;"};
	static String[] aSpecialItem = {"®","€","\"","\"","'","'","-","-","i","?","\"","\"","-", " ", "'", " ","'","à","à","é","è","ì","ì","ò","ò","ù","ù","A'","A'","E'","E'","I'","I'","O'","O'","U'","U'"};	
	
	// Funzione per stampare i caratteri asci di una stringa e per ogni carattere mostra il valore asci a confronto con il cARATTERE
	public static void PrintAsciiChar(String startString){
		char CharToPrint;
		for (int i = 0; i < startString.length(); i++){
			CharToPrint = startString.charAt(i);
			Log.v("Caratteri",CharToPrint + " - " + (int)CharToPrint);
		
		}
	}

	// Converte i caratteri speciali nelle corrispondenti entità HTML
	public static String SpecialCharToHtml(String initialString){
		String HtmlChar = initialString;
		
		// Each pass works on the previous result, and the entities written contain none of the
		// source characters, so no later pass rewrites them.
		for (int i = 0; i < aStandardChar.length; i++){
			HtmlChar = HtmlChar.replaceAll(aStandardChar[i], aSpecialChar[i]);
		}
		return HtmlChar;
	}
	
	// Converte i caratteri speciali nei corrispondenti caratteri semplici di aSpecialItem
		public static String SpecialCharToItem(String initialString){
			String HtmlChar = initialString;
			
			for (int i = 0; i < aStandardChar.length; i++){
				HtmlChar = HtmlChar.replaceAll(aStandardChar[i], aSpecialItem[i]);
			}
			return HtmlChar;
		}

	String ReplaceSpecialChar(String initialString){
		String HtmlChar = initialString;
		
		for (int i = 0; i < aStandardChar.length; i++){
			HtmlChar = HtmlChar.replaceAll(aStandardChar[i], aSpecialChar[i]);
		}
		return HtmlChar;
	}

	public static String American2Italy(String strData){
		// Expects at least 19 characters: year at 0-3, month at 5-6, day at 8-9 and time at 11-18.
		// The separators are skipped, and a shorter string throws StringIndexOutOfBoundsException.
		String Anno = strData.substring(0, 4);
		String Mese = strData.substring(5, 7);
		String Giorno = strData.substring(8, 10);
		String Ora = strData.substring(11, 19);
		return Giorno + "/" + Mese + "/" + Anno + " " + Ora;
	}

}
