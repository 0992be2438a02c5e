/*
 * Renders rows for a list of Shop entries, choosing among four layouts. Entries with a `ccnt` get
 * the no-GPS layout; otherwise the web-shop flag and the `showDist` flag pick the layout. The
 * constructor destroys and re-initialises the ImageLoader singleton through Utils, replacing any
 * configuration set elsewhere. getView loads each shop's `img` through that loader, falling back
 * to the `no_shop` drawable when the link is missing or the load fails or is cancelled. It then
 * fills the address or name and the category text, plus a distance line outside web mode.
 */
package ua.valtevex.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import ua.valtevex.liquimolyapp.R;
import ua.valtevex.liquimolyapp.Utils;
import ua.valtevex.shopData.Shop;

public class ShopListAdapter extends BaseAdapter {

  private ArrayList<Shop> pItems;
  private Context mContext;
  private LayoutInflater inflater;  
  private Boolean showDist;
  private Boolean isWebShop;

  public ShopListAdapter(Context context, ArrayList<Shop> data, Boolean showDist) {
    super();
    // Defaults to false; the four-argument constructor overwrites it after this constructor
    // returns.
    isWebShop = false;
    mContext = context;
    pItems = data;
    this.showDist = showDist;
    inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    //initialize the UIL singleton
    if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();

    // Called with false here, whereas ShopOptionListAdapter passes true.
    Utils.initializeImageLoader(mContext, false);
  }

  public ShopListAdapter(Context context, ArrayList<Shop> data, Boolean showDist, Boolean isWebShop) {
    this(context, data, showDist);
    this.isWebShop = isWebShop;
  }

  @Override
  public int getCount() {
    return pItems.size();
  }

  @Override
  public Object getItem(int position) {
    return pItems.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, final ViewGroup parent) {

    View retval = convertView;

    // A recycled row is used only when it has the region marker exactly when this entry has a
    // ccnt; otherwise the layout is picked again for a freshly inflated row.
    if (convertView == null || (convertView.findViewById(R.id.imageChildImage) == null) != (pItems.get(position).ccnt == null)) {
      // Priority is `ccnt` first, then the web flag, then `showDist`, so a web shop with a `ccnt`
      // still gets the no-GPS layout; the web and distance flags are fixed per adapter, so `ccnt`
      // is the only per-entry difference the recycle check must test.
      if (pItems.get(position).ccnt != null)
        retval = inflater.inflate(R.layout.shop_item_no_gps, parent, false);
      else
      if (isWebShop)
        retval = inflater.inflate(R.layout.shop_item_web, parent, false);
      else retval = (showDist) ?
              inflater.inflate(R.layout.shop_item_dist, parent, false) :
              inflater.inflate(R.layout.shop_item, parent, false);
    }

    final ImageView imageView = (ImageView) retval.findViewById(R.id.image);
    if (imageView != null) imageView.setScaleType(ScaleType.CENTER);

    TextView name = (TextView) retval.findViewById(R.id.shop_adress);
    TextView type_detail = (TextView) retval.findViewById(R.id.shop_category);

    // Only the shop_item_no_gps layout holds imageChildImage, and only entries with a ccnt get it.
    if (pItems.get(position).ccnt != null)
      ((ImageView) retval.findViewById(R.id.imageChildImage)).setImageResource(R.drawable.marker);

    if (imageView != null) {
      // Reset because a recycled row may still have CENTER_INSIDE from an earlier fallback image.
      imageView.setScaleType(ScaleType.CENTER);
      // A null or empty link skips loading and goes straight to the fallback drawable.
      if (pItems.get(position).img != null && !pItems.get(position).img.equals("")) {
        imageView.setScaleType(ScaleType.CENTER);
        ImageLoader.getInstance().displayImage(pItems.get(position).img, imageView, new ImageLoadingListener() {
          @Override
          public void onLoadingStarted(String imageUri, View view) {
            // Clears the bitmap a recycled row may still show while the new image loads.
            imageView.setImageBitmap(null);
          }

          @Override
          public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // The fallback drawable is shown with CENTER_INSIDE, while loaded images keep CENTER.
            imageView.setScaleType(ScaleType.CENTER_INSIDE);
            imageView.setImageResource(R.drawable.no_shop);
          }

          @Override
          public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
          }

          @Override
          public void onLoadingCancelled(String imageUri, View view) {
            imageView.setScaleType(ScaleType.CENTER_INSIDE);
            imageView.setImageResource(R.drawable.no_shop);
          }
        });
      } else {
        imageView.setScaleType(ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.drawable.no_shop);
      }
    }

    // Web rows show the name and raw category as given; other rows build an address and a quoted
    // name.
    if (isWebShop) {
      name.setText(pItems.get(position).name);
      type_detail.setText(pItems.get(position).type_detail);
    } else {
      // With a city, the row shows e.g. city "X", str "Y", house "7" as "X, Y, 7".
      if (pItems.get(position).city != null)
        name.setText(pItems.get(position).city + ", " + pItems.get(position).str + ", " + pItems.get(position).house);
      else
        name.setText(pItems.get(position).name);

      if (pItems.get(position).type_detail != null) {
        // E.g. type_detail "Shop" and name "Oil" give `Shop "Oil"`; an empty name yields `""`,
        // which is dropped, leaving just "Shop".
        String fullTypeDetail = " \"" + pItems.get(position).name + "\"";
        if (fullTypeDetail.equals(" \"\"")) fullTypeDetail = "";
        type_detail.setText(pItems.get(position).type_detail + fullTypeDetail);
      }

      TextView distance = (TextView) retval.findViewById(R.id.shop_distance);
      // The distance value gets a kilometre suffix; otherwise the text is cleared so a recycled
      // row shows none.
      if (showDist)
        distance.setText(pItems.get(position).distance + " " + "км");
      else distance.setText("");
    }

    return retval;
  }

}
