/*
 * Plain catalog entry: id, name, a subcatalog list that starts empty, and an image as a source
 * string and as a loaded drawable.
 */
package ua.valtevex.catalogData;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class CatalogItem {
    public String id;
    public String name;

    public ArrayList<SubCatalogItem> subCatalogs = new ArrayList<>();

    public String imageSrc;
    public Drawable image;
}
