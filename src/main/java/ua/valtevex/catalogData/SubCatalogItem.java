/*
 * Subcatalog entry that holds only an id and a name.
 */
package ua.valtevex.catalogData;

public class SubCatalogItem {
    public String id;
    public String name;
}
