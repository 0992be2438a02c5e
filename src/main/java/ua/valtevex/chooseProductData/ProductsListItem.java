/*
 * One product row: id, category, name, an image source string and the drawable loaded from it.
 */
package ua.valtevex.chooseProductData;

import android.graphics.drawable.Drawable;

public class ProductsListItem {
    public String id;

    public String category;
    public String name;

    // for loading
    public String imageSrc;
    public Drawable image;

    public ProductsListItem(){

    }
}
