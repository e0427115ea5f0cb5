/*
 * The full constructor passes the shared feed values to RSSFeed, with section twice and an empty
 * string, zeros and nulls for the rest. It keeps the next and previous article ids and the text in
 * this class. The no-argument constructor leaves those three fields at 0, 0 and null.
 */
package com.obveno;

// Articolo letto da ArticleParser: i dati del feed, gli id dell'articolo successivo e precedente e il testo
public class XMLArticle extends RSSFeed {
	private int next_article;
	private int prev_article;
	private String articolo;

	public XMLArticle() {
	}

	public XMLArticle(String title, String link, String description, String category, String pubDate,
			String guid, String feedburner, String image_src, String image_thumb_src, String article_type,
			int article_id, String section, int next_article, int prev_article, String articolo) {
		super(title, link, description, category, pubDate, guid, feedburner, image_src, image_thumb_src, "",
				article_type, article_id, section, 0, 0, 0, 0, null, section, null);
		this.next_article = next_article;
		this.prev_article = prev_article;
		this.articolo = articolo;
	}

	public int getNext_article() {
		return next_article;
	}

	public int getPrev_article() {
		return prev_article;
	}

	public String getArticolo() {
		return articolo;
	}
}
