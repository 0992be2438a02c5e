/*
 * Mutable product record with public fields. The constructor only creates the empty article list,
 * so every other field starts as null.
 */
package ua.valtevex.productData;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class ProductItem {
	public String name;
	public ArrayList<ProductArticle> article;
	public String info;
	public String category;
	public String link;
    public String id;
	public String imageSrc;
	public Drawable image;

    public ProductItem(){
        article = new ArrayList<ProductArticle>();
    }
}
