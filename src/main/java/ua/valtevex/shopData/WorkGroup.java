/*
 * Holds a named group, with id and image, that owns a list of WorkItem entries.
 */
package ua.valtevex.shopData;

import java.util.ArrayList;

public class WorkGroup  {
	
	public String name;
	public String id;
	public String img;
	
	public ArrayList<WorkItem> works;
	
	public WorkGroup(){
		
	}

}
