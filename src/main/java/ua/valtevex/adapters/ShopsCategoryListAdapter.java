/*
 * Shows a list of category names, each row with an icon taken from Data.getShopImages by the same
 * position, so the n-th name pairs with the n-th icon. Every row uses one layout, so a recycled
 * row always fits. Its image and text views are cached in a ViewHolder tag so rebinding skips the
 * lookups.
 */
package ua.valtevex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ua.valtevex.liquimolyapp.Data;
import ua.valtevex.liquimolyapp.R;

public class ShopsCategoryListAdapter extends BaseAdapter {

  private ArrayList<String> pItems;
  private Context mContext;
  private LayoutInflater inflater;


  public ShopsCategoryListAdapter(Context context, ArrayList<String> data) {
    mContext = context;
    pItems = data;
    inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

  private int getTextSize() {
    // Scales with screen width by integer division, e.g. 1080 / 20 = 54.
    return Data.getMetrics().widthPixels / 20;
  }

  private class ViewHolder {
    public ImageView imageView;
    public ImageView imageSource;
    public TextView textView;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

    View retval = convertView;

    ViewHolder viewHolder;

    if (convertView == null) {
      viewHolder = new ViewHolder();

      retval = inflater.inflate(R.layout.image_child_selection, parent, false);

      viewHolder.imageView = (ImageView) retval.findViewById(R.id.imageChildImage);
      viewHolder.textView = (TextView) retval.findViewById(R.id.imageChildText);

      retval.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) retval.getTag();
    }

    if (viewHolder.imageView != null) {
      // The icon is chosen only by position, independent of the name text set below.
      viewHolder.imageView.setImageResource(Data.getShopImages(position));
    }

    viewHolder.textView.setText(pItems.get(position));

    return retval;
  }

}
