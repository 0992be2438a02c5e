/*
 * Holds one shop's details as public strings, plus lists of work groups, images and good groups.
 */
package ua.valtevex.shopData;

import java.util.ArrayList;

public class Shop {
	
	public String name;
	public String id;
	public String img;
	public String type_detail;
	public String rating;
	public String distance;
	public String city;
	public String str;
	public String house;
	public String ccnt;
	public String phone;
	public String web;
	public String lng;
	public String lat;
	
	public ArrayList<WorkGroup> work_groups;
	public ArrayList<ShopItem> images;
	public ArrayList<ShopItem> good_groups;
		
	/**
	 * The constructor sets nothing, so all three lists stay null until assigned.
	 */
	public Shop(){	}

}
