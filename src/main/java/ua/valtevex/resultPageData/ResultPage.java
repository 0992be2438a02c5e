/*
 * Holds a parsed result page: a list of table titles and a list of tables, one addTable call per
 * scraped table. Names stay null until setNames is called.
 */
package ua.valtevex.resultPageData;

import java.util.ArrayList;

public class ResultPage {
	private ArrayList<String> names;
	private ArrayList<TableResult> tables = new ArrayList<TableResult>();
	
	public ResultPage() {
		this.tables = new ArrayList<TableResult>();
	}

	public ArrayList<String> getNames() {
		return names;
	}

	public void setNames(ArrayList<String> names) {
		this.names = names;
	}

	public ArrayList<TableResult> getTables() {
		return tables;
	}

	public void setTables(ArrayList<TableResult> tables) {
		this.tables = tables;
	}
	
	/**
	 * Returns null instead of throwing for an out-of-range index; for example, index 2 with two
	 * tables gives null.
	 */
	public TableResult getTable(Integer index){
		return index >= 0 && index < tables.size() ? tables.get(index) : null;
	}
	
	public void addTable(TableResult table){
		tables.add(table);
	}
	
	public Integer getSize(){
		return tables.size();
	}
}
