/*
 * Holds display settings as public mutable fields: sizes, weights and colours for title, date and
 * article text, plus layout and image dimensions.
 */
package com.obveno;

public class Preferenze {
	public int sizeTitolo;
	public  String TitoloWeight ="normal;";
	public int sizeData;
	public  String DataWeight ="normal;";
	public int sizeArticolo;
	public String  ArticoloWeight ="normal";
	public int testoArticolo =3;
	public String colorTitolo;
	public String colorData;
	public String colorArticolo;
	public int contenutoWidth,bodyWidth,Width,Height,MaxWidth,MaxHeight,sizeFirstImageHeight,sizeFirstImageWidth,sizeOtherImageHeight,sizeOtherImageWidth;
}
