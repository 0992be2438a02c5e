/*
 * Fetches a route between two coordinates from the directions service as XML and turns it into a
 * list of points. getDocument makes the request and parses it, returning null on any failure.
 * getDirection walks the step elements and uses getLocation for each coordinate pair. getDirection
 * needs a non-null document, so check getDocument's result first.
 */
package ua.valtevex.mapData;

import com.google.android.gms.maps.model.LatLng;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Asks the directions service for a route and reads its points.
 */
public class GMapV2Direction {

    /**
     * The route as an XML document; null when the request or the parse fails.
     */
    public Document getDocument(LatLng start, LatLng end, String mode) {
        // Coordinates use Java's double formatting and mode is added unencoded, e.g. (50.45,
        // 30.52) gives origin=50.45,30.52.
        String url = "http://maps.googleapis.com/maps/api/directions/xml?"
                + "origin=" + start.latitude + "," + start.longitude
                + "&destination=" + end.latitude + "," + end.longitude
                + "&sensor=false&units=metric&mode=" + mode;
        try {
            HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
            InputStream in = response.getEntity().getContent();
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each step's start, then the last step's end.
     */
    public ArrayList<LatLng> getDirection(Document doc) {
        ArrayList<LatLng> points = new ArrayList<>();
        NodeList steps = doc.getElementsByTagName("step");
        for (int i = 0; i < steps.getLength(); i++) {
            Element step = (Element) steps.item(i);
            points.add(getLocation(step, "start_location"));
            // Three steps give four points: the starts of steps 0, 1 and 2, plus the end of step
            // 2. No steps give an empty list.
            if (i == steps.getLength() - 1) {
                points.add(getLocation(step, "end_location"));
            }
        }
        return points;
    }

    private LatLng getLocation(Element step, String name) {
        // Takes the first descendant with that name and expects lat and lng children holding
        // decimal text.
        Element location = (Element) step.getElementsByTagName(name).item(0);
        return new LatLng(
                Double.parseDouble(location.getElementsByTagName("lat").item(0).getTextContent()),
                Double.parseDouble(location.getElementsByTagName("lng").item(0).getTextContent()));
    }
}
