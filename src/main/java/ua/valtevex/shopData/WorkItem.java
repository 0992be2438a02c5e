/*
 * Holds the name and id of one entry in a WorkGroup's works list.
 */
package ua.valtevex.shopData;

public class WorkItem  {
	
	public String name;
	public String id;

	public WorkItem(){
		
	}

}
