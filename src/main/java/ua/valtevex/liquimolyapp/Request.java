/*
 * Steps through a multi-page web form by sending POST requests, and scrapes each answer page with
 * Jsoup. getSelectionData uses Data.getStage() to pick a parser: stage 0 sends an empty POST and
 * reads the categories, and later stages post the saved form fields plus one stage-specific field
 * that makePost builds from Data.getTarget(). Each selection parser calls parsePost, which stores
 * the page's input values in Data so the next request sends the server's form state back.
 * Categories and makes also store image links in slots 0 and 1 of Data's image list. getResultPage
 * posts the final choice and turns the result panel into a ResultPage.
 */
package ua.valtevex.liquimolyapp;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.select.Elements;

import ua.valtevex.resultPageData.ResultPage;
import ua.valtevex.resultPageData.TableProduct;
import ua.valtevex.resultPageData.TableResult;

public class Request {

	public final static String SELECT_ID = "LiquiMolyTypeChoiseAccordion1_TypeChoise_paneModel_cnt";
	public final static String CATEGORY_ID = "LiquiMolyTypeChoiseAccordion1$hidCategoryId";
	public final static String SELECT_TYPE = "LiquiMolyTypeChoiseAccordion1%24TypeChoise%24paneModel%24cnt%24lstModels";
	public final static String CHOISE_PANE_TYPE = "LiquiMolyTypeChoiseAccordion1_TypeChoise_paneType_cnt";
	/**
	 * Hidden ASP.NET postback field names; only EVENTTARGET is posted directly, while the others
	 * come back through the inputs saved by parsePost.
	 */
	public final static String EVENTTARGET = "__EVENTTARGET";
	public final static String EVENTARGUMENT = "__EVENTARGUMENT";
	public final static String LASTFOCUS = "__LASTFOCUS";
	public final static String VIEWSTATE = "__VIEWSTATE";
	public static final String CHARSET_NAME = "UTF-8";
	public final static String BASE_URL = "http://liqui-moly.lubricantadvisor.com/Default.aspx?Lang=ukr";

	/**
	 * Milliseconds: both public methods use this for the connect timeout and the socket read
	 * timeout, so a silent server blocks for up to 60 seconds.
	 */
	public final static int timeOut = 60000;

	/**
	 * Maps each image input's title to its name, and the name later serves as the image-button
	 * target for the stage 1 click. The LinkedHashMap keeps page order, so the n-th entry lines up
	 * with the n-th image link.
	 */
	private static Map<String, String> parseCategories(InputStream is)
			throws IOException, NullPointerException {
		Map<String, String> categoriesList = new LinkedHashMap<String, String>();

		Document doc = Jsoup.parse(is, CHARSET_NAME, "");

		// save the form input values for the next POST
		parsePost(doc);

		Elements categories = doc.getElementsByAttributeValue("type", "image");
		ArrayList<String> images = new ArrayList<String>();

		for (Element category : categories) {
			String name = category.attr("name");
			String title = category.attr("title");

			// String.replace changes every dot, so a source such as "img/oil.png" becomes
			// "img/oil_selected.png".
			images.add("http://liqui-moly.lubricantadvisor.com/"
					+ category.attr("src").replace(".", "_selected."));
			categoriesList.put(title, name);
		}

		// saving images
		Data.getImagesStr().set(0, images);

		return categoriesList;
	}

	/**
	 * Reads only the first make column panel. An item counts only if its first link has an id, and
	 * that id becomes the map value with underscores turned into dollar signs. For example,
	 * "a_b_c" becomes "a$b$c", the form that stage 2 posts as the event target.
	 */
	private static Map<String, String> parseMarks(InputStream is)
			throws IOException, NullPointerException {
		Map<String, String> categoriesList = new LinkedHashMap<String, String>();

		Document doc = Jsoup.parse(is, CHARSET_NAME, "");

		// save the form input values for the next POST
		parsePost(doc);

		Element doc_block_1 = doc
				.getElementById("LiquiMolyTypeChoiseAccordion1_TypeChoise_paneMake_cnt_pnlMakeColumn1");

		Elements categories = doc_block_1.getElementsByClass("makeItem");
		ArrayList<String> images = new ArrayList<String>();

		for (Element category : categories) {
			if (category.getElementsByTag("a") != null
					&& category.getElementsByTag("a").size() != 0
					&& category.getElementsByTag("a").get(0).hasAttr("id")) {
				String title = category.getElementsByTag("a").get(0).text();
				String name = category.getElementsByTag("a").get(0).attr("id")
						.replace("_", "$");
				String imageSrc = "";

				if (category.attr("style") != null) {
					// Captures the text inside each pair of parentheses; the loop keeps the last
					// match.
					Matcher m = Pattern.compile("\\(([^)]+)\\)").matcher(
							category.attr("style"));

					// the last parenthesised value in the style is used
					while (m.find()) {
						imageSrc = m.group(1);
					}

					// For example, a style containing "url(img/makes/x_small.png)" gives
					// "img/makes%20big/x.png" with the site prefix added in front. If no
					// parentheses are found, only the prefix is stored.
					imageSrc = "http://liqui-moly.lubricantadvisor.com/"
							+ imageSrc.replace("makes", "makes%20big").replace(
									"_small.", ".");
				}

				images.add(imageSrc);

				categoriesList.put(title, name);
			}
		}

		// saving images
		Data.getImagesStr().set(1, images);

		return categoriesList;
	}

	/**
	 * Maps each option's visible text to its value attribute, and that value is posted as the
	 * model choice in stage 3.
	 */
	private static Map<String, String> parseModels(InputStream is)
			throws IOException, NullPointerException {
		Map<String, String> categoriesList = new LinkedHashMap<String, String>();

		Document doc = Jsoup.parse(is, CHARSET_NAME, "");

		// save the form input values for the next POST
		parsePost(doc);

		Elements categories = doc.getElementById(SELECT_ID)
				.getElementsByTag("option");

		for (Element category : categories) {
			String name = category.attr("value");
			String title = category.text();
			categoriesList.put(title, name);
		}

		return categoriesList;
	}

	/**
	 * Works the same way as parseModels but on the type pane; the values are posted as the type
	 * choice in stage 4.
	 */
	private static Map<String, String> parseType(InputStream is)
			throws IOException, NullPointerException {
		Map<String, String> categoriesList = new LinkedHashMap<String, String>();

		Document doc = Jsoup.parse(is, CHARSET_NAME, "");

		// save the form input values for the next POST
		parsePost(doc);

		Elements categories = doc.getElementById(CHOISE_PANE_TYPE)
				.getElementsByTag("option");

		for (Element category : categories) {
			String name = category.attr("value");
			String title = category.text();

			categoriesList.put(title, name);
		}

		return categoriesList;
	}

	/**
	 * Does not call parsePost, so the form fields saved in Data stay those of the previous page.
	 */
	private static ResultPage parseResult(InputStream is) throws IOException,
			NullPointerException {
		ResultPage result = new ResultPage();

		Document doc = Jsoup.parse(is, CHARSET_NAME, "");
		doc.outputSettings().escapeMode(
				Entities.EscapeMode.xhtml);

		Element panel = doc.getElementById("Panel1");

		// Table titles come only from span elements with the title class; other tags that carry
		// the class are ignored.
		Elements tablesTitle = panel.getElementsByClass("AdviceComponentTitleText");
		ArrayList<String> tableNames = new ArrayList<String>();
		for (Element element : tablesTitle){
			if (element.tagName().equals("span")){
				tableNames.add(element.text());
			}
		}
		
		// Every element in the panel whose id starts with "Comp", such as "Comp1" or "Comp2",
		// becomes one table, in document order.
		Elements tables = panel.getElementsByAttributeValueStarting("id", "Comp");

		for (Element table : tables) {
			TableResult tableResult = new TableResult();
			Elements contentElements = table.getElementsByTag("td");

			for (Element contentElement : contentElements) {
				// Title cells add names. Value cells add plain text values, and product cells add
				// a TableProduct built from the link text, the shortened href and the data-bigimg
				// picture.
				if (contentElement.className().equals("AdviceTitle")
						|| contentElement.className().equals("AdviceTitleProduct")) {
					tableResult.addName(contentElement.text());
				} else if (contentElement.className().equals("AdviceValue")) {
					tableResult.addValue(contentElement.text());
				} else if (contentElement.className().equals("AdviceValueProduct")) {

					Element image = contentElement.getElementsByTag("img")
							.first();

					Element name = contentElement.getElementsByTag("a").first();
					
					// Product cells without a link are skipped, so a table can have fewer values
					// than names. A cell without a picture gets no picture link.
					if (name != null && name.hasAttr("href")){
						String id = name.attr("href");
						id = id.replace("http://distributor.example/", "");
						
						tableResult.addValue(new TableProduct(name.text(), id, image == null ? null
								: "http://liqui-moly.lubricantadvisor.com/"
										+ image.attr("data-bigimg")));
					}
					
				}
			}
			
			// The same title list is set on each pass. If no table matches, getNames stays null.
			result.setNames(tableNames);
			result.addTable(tableResult);
		}

		return result;

	}

	/**
	 * Replaces the saved parameters with every input that has a value attribute. When inputs share
	 * a name, the last value wins, and inputs without a value attribute are left out of the next
	 * POST.
	 */
	private static void parsePost(Document doc) throws IOException,
			NullPointerException {

		Map<String, String> categoriesList = new LinkedHashMap<String, String>();

		Elements inputs = doc.getElementsByTag("input");

		for (Element input : inputs) {
			if (input.hasAttr("value")) {
				String name = input.attr("name");
				String value = input.attr("value");

				categoriesList.put(name, value);
			}
		}

		Data.setParams(categoriesList);

	}

	/**
	 * Posts the final selection and parses the results; returns null on any timeout or I/O
	 * failure, or when the answer has no result panel.
	 */
	public static ResultPage getResultPage() {

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeOut);
		HttpConnectionParams.setSoTimeout(httpParameters, timeOut);

		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpPost httppost = new HttpPost(BASE_URL);

		try {

			// At this point the stage is expected to be 4, so makePost adds the selected type to
			// the saved fields.
			httppost.setEntity(new UrlEncodedFormEntity(makePost()));
			HttpResponse response = httpclient.execute(httppost);

			InputStream is = response.getEntity().getContent();

			// The return value is computed before the finally block runs, so parsing finishes
			// before the connection manager shuts down.
			return parseResult(is);

		} catch (ConnectTimeoutException e) {

		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		} catch (NullPointerException e) {

		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		return null;
	}

	public static Map<String, String> getSelectionData() {

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeOut);
		HttpConnectionParams.setSoTimeout(httpParameters, timeOut);

		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpPost httppost = new HttpPost(BASE_URL);

		try {
			// Stage 0 loads the first page with an empty POST. Every later stage sends the fields
			// saved from the previous page.
			if (Data.getStage() > 0)
				httppost.setEntity(new UrlEncodedFormEntity(makePost()));

			HttpResponse response = httpclient.execute(httppost);

			InputStream is = response.getEntity().getContent();

			// The response for stage n is parsed as the list for the next choice. For example,
			// stage 1 posts the category click and reads the makes. Any stage outside 0 to 3 makes
			// the request but returns null.
			switch (Data.getStage()) {
			case 0:
				return parseCategories(is);

			case 1:
				return parseMarks(is);

			case 2:
				return parseModels(is);

			case 3:
				return parseType(is);

			default:
				break;
			}

		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		} catch (Exception e) {
			return null;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		return null;
	}

	/**
	 * Copies the saved fields in insertion order and then appends the field for the current stage.
	 * Stage 1 simulates an image-button click by posting target.x and target.y as 10 and clears
	 * the category id. Stage 2 sets the event target to the make id. Stages 3 and 4 post the
	 * chosen model or type value as the list's selected value.
	 */
	private static List<NameValuePair> makePost() {

		// 15 is only the starting capacity; the list grows if there are more saved fields.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(15);

		Iterator<Map.Entry<String, String>> iter = Data.getParams().entrySet()
				.iterator();

		while (iter.hasNext()) {
			Map.Entry<String, String> param = iter.next();

			nameValuePairs.add(new BasicNameValuePair(param.getKey(), param
					.getValue()));
		}

		switch (Data.getStage()) {
		case 1:
			nameValuePairs.add(new BasicNameValuePair(CATEGORY_ID, ""));

			nameValuePairs.add(new BasicNameValuePair(Data.getTarget() + ".x",
					"10"));
			nameValuePairs.add(new BasicNameValuePair(Data.getTarget() + ".y",
					"10"));
			break;

		case 2:
			nameValuePairs.add(new BasicNameValuePair(EVENTTARGET, Data
					.getTarget()));
			break;

		case 3:

			nameValuePairs.add(new BasicNameValuePair(
					"LiquiMolyTypeChoiseAccordion1$TypeChoise$paneModel$cnt$lstModels",
					Data.getTarget()));
			break;

		case 4:

			nameValuePairs
					.add(new BasicNameValuePair(
							"LiquiMolyTypeChoiseAccordion1$TypeChoise$paneType$cnt$lstTypes",
							Data.getTarget()));
			break;

		default:
			break;
		}

		return nameValuePairs;
	}
}
