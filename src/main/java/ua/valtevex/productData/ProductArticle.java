/*
 * Plain holder of four public strings for one product article, with no logic.
 */
package ua.valtevex.productData;

public class ProductArticle {
	public String volume;
	public String packing;
	public String code;
	public String brutto;
}
