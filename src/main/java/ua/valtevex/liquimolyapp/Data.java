/*
 * Holds app-wide state in static fields that screens share: the loaded catalog, shops, regions,
 * the last location, the product to share, and lazily built helpers. Four lists of five slots
 * (data, params, images, imagesStr) are indexed by the current stage, so the stage must be set
 * before per-stage values are stored or read. Scroll positions and two drawable lookups are also
 * served here: eight first-screen images, and shop images chosen by count.
 */
package ua.valtevex.liquimolyapp;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ua.valtevex.catalogData.CatalogItem;
import ua.valtevex.productData.ProductItem;
import ua.valtevex.resultPageData.ResultPage;
import ua.valtevex.shopData.Shop;

public class Data {
    static private ArrayList<CatalogItem> catalogList;
    static private ResultPage resultPage;
    static private ArrayList<Shop> shops;
    static private ArrayList<Shop> regions;
    static private Location location;
    /**
     * The constructor argument 5 only reserves capacity. The static block below is what gives
     * these lists five real slots.
     */
    static private List<Map<String, String>> data = new ArrayList<>(5);
    static private List<Map<String,String>> params = new ArrayList<>(5);
    static private List<ArrayList<Drawable>> images = new ArrayList<>(5);
    static private List<ArrayList<String>> imagesStr = new ArrayList<>(5);
    static private ProductItem pItem;
    static private String lastProductType;
    static private String lastProductLink;
    /**
     * Starts empty despite its capacity of 5; setLastPosition fills it on first use.
     */
    static private ArrayList<Point> lastPosition = new ArrayList<>(5);
    static private String target = "";
    static private String argument = "";
    static private ArrayList<Integer> firstImages;

    static {
        // Puts five null entries in each per-stage list so that set(stage, ...) works for stages 0
        // to 4. On an empty ArrayList, set throws IndexOutOfBoundsException.
        for (int i = 0; i < 5; ++i) {
            data.add(null);
            params.add(null);
            images.add(null);
            imagesStr.add(null);
        }
    }

    static private DisplayMetrics metrics;

    /**
     * Current stage, starting at 0, used as the index into the per-stage lists.
     */
    static private Integer stage = 0;
    static private ConnectionDetector connectionDetector;
    static private ImageLoader imageLoader;

    static public ResultPage getResultPage() {
        return resultPage;
    }

    /**
     * The first caller's context builds the single ConnectionDetector. Contexts passed later are
     * ignored and the same instance is returned.
     */
    static public ConnectionDetector getConnectionDetector(Context context) {
        if (connectionDetector == null) {
            connectionDetector = new ConnectionDetector(context);
        }
        return connectionDetector;
    }

    static public void setResultPage(ResultPage resultPage) {
        Data.resultPage = resultPage;
    }

    /**
     * Same lazy pattern as the connection detector: the first context builds the ImageLoader, and
     * later calls return that one.
     */
    public static ImageLoader getImageLoader(Context context) {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(context);
        }
        return imageLoader;
    }

    public static String getTarget() {
        return target;
    }

    public static void setTarget(String target) {
        Data.target = target;
    }

    public static String getArgument() {
        return argument;
    }

    public static void setArgument(String argument) {
        Data.argument = argument;
    }

    /**
     * Reads the slot of the previous stage: params set while the stage was 1 are read back once
     * the stage is 2. At stage 0 the index is -1 and get throws, so the stage must be 1 to 5 here.
     */
    static public Map<String,String> getParams() {
        return params.get(stage - 1);
    }
    static public void setParams(Map<String,String> params) {
        // Replaces the slot of this stage.
        Data.params.set(stage, params);
    }
    static public Integer getStage() {
        return stage;
    }
    /**
     * No range check here. A stage outside 0 to 4 makes setData and setParams throw, and one
     * outside 1 to 5 makes getParams throw.
     */
    static public void setStage(Integer v) {
        stage = v;
    }

    /**
     * Returns the live list itself, so a caller's changes are seen by every other reader.
     */
    static public List<Map<String, String>> getData() {
        return data;
    }

    /**
     * Returns null for any index outside 0 to 4 instead of throwing. A valid index can still give
     * null when that stage's slot was never set.
     */
    static public Map<String, String> getData(int v) {
        if (data.size() <= v || v < 0) return null;
        return data.get(v);
    }

    /**
     * The stage must be 0 to 4, or set throws IndexOutOfBoundsException.
     */
    static public void setData(Map<String,String> d) {
        // Also replaces the slot of this stage.
        if (data != null) data.set(stage, d);
    }

    static public ArrayList<CatalogItem> getCatalogList() {
        return catalogList;
    }

    static public void setCatalogList(ArrayList<CatalogItem> list) {
        Data.catalogList = list;
    }

    static public ArrayList<Shop> getShops() {
        return shops;
    }

    static public void setShops(ArrayList<Shop> shops) {
        Data.shops = shops;
    }

    public static List<ArrayList<Drawable>> getImages() {
        return images;
    }

    public static List<ArrayList<String>> getImagesStr() {
        return imagesStr;
    }


    /**
     * Replaces the whole list; the five-slot layout from the static block holds only if the caller
     * passes one like it.
     */
    public static void setImages(List<ArrayList<Drawable>> images) {
        Data.images = images;
    }

    public static DisplayMetrics getMetrics() {
        return metrics;
    }

    public static void setMetrics(DisplayMetrics metrics) {
        Data.metrics = metrics;
    }

    public static ArrayList<Shop> getRegions() {
        return regions;
    }

    public static void setRegions(ArrayList<Shop> regions) {
        Data.regions = regions;
    }

    public static ProductItem getItemShare() {
        return pItem;
    }

    public static void setItemShare(ProductItem pItem) {
        Data.pItem = pItem;
    }

    public static String getLastProductType() {
        return lastProductType;
    }

    public static void setLastProductType(String lastProductType) {
        Data.lastProductType = lastProductType;
    }

    public static String getLastProductLink() {
        return lastProductLink;
    }

    public static void setLastProductLink(String lastProductLink) {
        Data.lastProductLink = lastProductLink;
    }

    public static Location getLocation() {
        return location;
    }

    public static void setLocation(Location location) {
        Data.location = location;
    }

    /**
     * Rebuilds the ids p1 to p8 whenever the cached list is missing or not of size 8, then indexes
     * it. For example, pos 2 gives R.drawable.p3, and any pos outside 0 to 7 throws.
     */
    public static Integer getFirstImages(int pos) {
        if (firstImages == null || firstImages.size() != 8) {
            firstImages = new ArrayList<>(8);
            firstImages.add(R.drawable.p1);
            firstImages.add(R.drawable.p2);
            firstImages.add(R.drawable.p3);
            firstImages.add(R.drawable.p4);
            firstImages.add(R.drawable.p5);
            firstImages.add(R.drawable.p6);
            firstImages.add(R.drawable.p7);
            firstImages.add(R.drawable.p8);
        }
        return firstImages.get(pos);
    }

    /**
     * Before any setLastPosition call the list is empty, so every pos gives a new Point(0, 0).
     * After that, pos 0 to 4 return the stored Point object itself, and a negative pos throws.
     */
    public static Point getLastPosition(int pos) {
        if (lastPosition == null || pos >= lastPosition.size()) {
            return new Point(0, 0);
        }
        return lastPosition.get(pos);
    }

    /**
     * The first call seeds five Point(0, 0) entries so that set has slots to replace. A pos of 5
     * or more is dropped without error; a negative pos reaches set and throws.
     */
    public static void setLastPosition(int pos, Point point) {
        if (Data.lastPosition == null || Data.lastPosition.size() == 0) {
            Data.lastPosition = new ArrayList<>(5);
            for (int i = 0; i < 5; ++i) {
                Data.lastPosition.add(new Point(0, 0));
            }
        }
        if (Data.lastPosition != null && pos < Data.lastPosition.size()) {
            Data.lastPosition.set(pos, point);
        }
    }

    /**
     * Maps a count to a drawable id: 1 gives b2, 2 gives b3, 3 gives b4 and 4 gives b5. Any other
     * value, such as 0, -1 or 7, falls to the default b1.
     */
    public static int getShopImages(int count) {
        int res;
        switch (count) {
            case 1:
                res = R.drawable.b2;
                break;
            case 2:
                res = R.drawable.b3;
                break;
            case 3:
                res = R.drawable.b4;
                break;
            case 4:
                res = R.drawable.b5;
                break;
            default:
                res = R.drawable.b1;
        }
        return res;
    }
}
