package ua.valtevex.resultPageData;

/**
 * A product row of the result page: its name, the product id as link, and its image.
 */
public class TableProduct {
	private String name;
	private String link;
	private String src;

	/**
	 * There are no setters, so a row is fixed once built. Nothing here checks the values for null.
	 */
	public TableProduct(String name, String link, String src) {
		this.name = name;
		this.link = link;
		this.src = src;
	}

	public String getName() {
		return name;
	}

	public String getLink() {
		return link;
	}

	public String getSrc() {
		return src;
	}
}
