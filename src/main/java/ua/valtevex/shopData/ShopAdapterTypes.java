/*
 * Defines four distinct int codes, 0 to 3, for kinds of shop content.
 */
package ua.valtevex.shopData;

public final class ShopAdapterTypes {

	public static final int IMAGES = 0;
	public static final int MAP = 1;
	public static final int GROUPS = 2;
	public static final int WORKS = 3;	

}
