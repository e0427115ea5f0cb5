/*
 * Loads one article at construction by parsing XML from a URL through ArticleParser, then copies
 * the first parsed XMLArticle into plain fields. The URL is either given directly or built from an
 * article ID and a type code. Afterwards the getters and setters only read or replace the copied
 * fields, and nothing is loaded again.
 */
package com.obveno;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class structArticle {
	String Link;
	String Titolo;
	int ArticoloID;
	String pubData;
	String Articolo;
	Bitmap firstImage;
	String firstImageSource;
	String tipoArticolo;

	private XMLArticle aArticolo;
	private ArticleParser artParser;
	private List <XMLArticle> artList = new ArrayList<XMLArticle>();

	public structArticle(int nID, String nTipo){
		// Fare fetch dei dati articolo tramite il link
		ArticoloID = nID;

		tipoArticolo = nTipo;

		// Only type J or K, matched ignoring case, triggers loading; for example ID 42 with "k"
		// fetches URL_BASE + "Mobile/Android/getK2art.php?articoloid=42". Any other code leaves
		// all article fields null, and a null code throws NullPointerException.
		if(nTipo.compareToIgnoreCase("J") == 0){
			String xmlIndirizzo = MainActivity.URL_BASE + "Mobile/Android/tcgetart.php?articoloid=" + ArticoloID;
			LoadArticle(xmlIndirizzo);				
		}
		else if (nTipo.compareToIgnoreCase("K") == 0){
			String xmlIndirizzo = MainActivity.URL_BASE + "Mobile/Android/getK2art.php?articoloid=" + ArticoloID;
			LoadArticle(xmlIndirizzo);
		}

	}

	/**
	 * ArticoloID stays 0 and tipoArticolo stays null on this path.
	 */
	public structArticle(String indirizzoXML){
		// Fare fetch dei dati articolo tramite il link
		LoadArticle(indirizzoXML);
	}

	private void LoadArticle(String indURL){
		artParser = new ArticleParser(indURL);
		artList = artParser.parse();
		// Only the first parsed entry is kept; an empty list throws IndexOutOfBoundsException
		// here.
		aArticolo = artList.get(0);
		Articolo = aArticolo.getArticolo();
		Titolo = aArticolo.getTitle();
		Link = aArticolo.getLink();
		pubData = aArticolo.getPubDate();
		firstImage = aArticolo.getImageThumb();
		firstImageSource = aArticolo.getImage_src();
	}

	public String getLink() {
		return Link;
	}

	public void setLink(String link) {
		Link = link;
	}

	public String getTitolo() {
		return Titolo;
	}

	public void setTitolo(String titolo) {
		Titolo = titolo;

	}

	public int getArticoloID() {
		return ArticoloID;
	}

	public void setArticoloID(int articoloID) {
		ArticoloID = articoloID;
	}

	public String getPubData() {
		return pubData;
	}

	public void setPubData(String pubData) {
		this.pubData = pubData;
	}

	public String getArticolo() {
		return Articolo;
	}

	public void setArticolo(String articolo) {
		Articolo = articolo;
	}

	public Bitmap getFirstImage() {
		return firstImage;
	}

	public void setFirstImage(Bitmap firstImage) {
		this.firstImage = firstImage;
	}

	public String getFirstImageSource() {
		return firstImageSource;
	}

	public void setFirstImageSource(String firstImageSource) {
		this.firstImageSource = firstImageSource;
	}

	public String getTipoArticolo() {
		return tipoArticolo;
	}

	public void setTipoArticolo(String tipoArticolo) {
		this.tipoArticolo = tipoArticolo;
	}

}
