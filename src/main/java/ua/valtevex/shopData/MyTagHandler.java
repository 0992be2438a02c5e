/*
 * An Html tag handler: an opening li adds a newline and bullet and a closing ul adds a newline, so
 * two items give "\n• A\n• B\n".
 */
package ua.valtevex.shopData;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Renders ul/li as lines with a bullet.
 */
public class MyTagHandler implements Html.TagHandler {

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if (tag.equalsIgnoreCase("ul") && !opening) {
			output.append("\n");
		} else if (tag.equalsIgnoreCase("li") && opening) {
			output.append("\n\u2022 ");
		}
	}
}
