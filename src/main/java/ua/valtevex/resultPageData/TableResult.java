package ua.valtevex.resultPageData;

import java.util.ArrayList;

/**
 * One table of the result page: row titles and their values (a String or a TableProduct).
 */
public class TableResult {
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<Object> values = new ArrayList<Object>();

	public void addName(String name) {
		names.add(name);
	}

	public void addValue(Object value) {
		values.add(value);
	}

	/**
	 * Returns the live lists, not copies. Names and values pair up by index only if callers add
	 * them in step.
	 */
	public ArrayList<String> getNames() {
		return names;
	}

	public ArrayList<Object> getValues() {
		return values;
	}
}
