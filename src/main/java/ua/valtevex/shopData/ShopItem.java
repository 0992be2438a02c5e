/*
 * Holds a name, id and image string; Shop's images and good_groups lists use it.
 */
package ua.valtevex.shopData;

public class ShopItem  {
	
	public String name;
	public String id;
	public String img;

	public ShopItem(){
		
	}
	
}
