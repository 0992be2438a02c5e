/*
 * Builds an expandable detail view of one Shop, with one group per type code in `list`.
 * getChildrenCount and getChildView switch on the same codes: photos have one child per shop
 * image, and map, goods groups and works have one child each. The constructor resets the
 * ImageLoader singleton with this screen's settings. The map child is inflated once and kept, and
 * the works HTML is built on the first bind and cached. Group views are recycled; child views are
 * inflated on each bind, except the map.
 */
package ua.valtevex.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import ua.valtevex.liquimolyapp.R;
import ua.valtevex.liquimolyapp.TrackedActivity;
import ua.valtevex.liquimolyapp.Utils;
import ua.valtevex.shopData.MyTagHandler;
import ua.valtevex.shopData.Shop;
import ua.valtevex.shopData.ShopAdapterTypes;
import ua.valtevex.shopData.ShopItem;
import ua.valtevex.shopData.WorkGroup;
import ua.valtevex.shopData.WorkItem;

/**
 * An expandable list whose groups are the ShopAdapterTypes codes in list: photos, map, goods groups
 * and works. Any other code gives a group with no children.
 */
public class ShopOptionListAdapter extends BaseExpandableListAdapter {

  private Shop shop;
  private ArrayList<Integer> list;
  private TrackedActivity mContext;
  private LayoutInflater inflater;
  private final ExpandableListView expandableListView;
  /**
   * The single map child view, inflated on first request and returned on every later map bind, so
   * the layout holding the map fragment is inflated only once.
   */
  private View map;
  private ImageLoader imageLoader;
  /**
   * The works HTML, built on the first works bind from `shop.work_groups` and reused afterwards.
   */
  private String works;

  public ShopOptionListAdapter(TrackedActivity context, Shop shop, ArrayList<Integer> list, ExpandableListView expandableListView) {
    super();
    this.shop = shop;
    this.list = list;
    mContext = context;
    this.expandableListView = expandableListView;
    inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


    // Replaces the loader configuration another adapter may have set (ShopListAdapter passes
    // false) and initialises it with the application context rather than the activity.
    if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
    Utils.initializeImageLoader(mContext.getApplicationContext(), true);
    imageLoader = ImageLoader.getInstance();
  }

  @Override
  public int getGroupCount() {
    return list.size();
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    switch (list.get(groupPosition)) {
      case ShopAdapterTypes.IMAGES:
        // E.g. a shop with 3 images gives the photo group 3 children.
        return shop.images.size();

      case ShopAdapterTypes.MAP:
      case ShopAdapterTypes.GROUPS:
      case ShopAdapterTypes.WORKS:
        return 1;

      default:
        return 0;
    }
  }

  @Override
  public Object getGroup(int groupPosition) {
    switch (list.get(groupPosition)) {
      case ShopAdapterTypes.IMAGES:
        return mContext.getString(R.string.foto);

      case ShopAdapterTypes.MAP:
        return mContext.getString(R.string.shop_map);

      case ShopAdapterTypes.GROUPS:
        return mContext.getString(R.string.shop_groups);

      case ShopAdapterTypes.WORKS:
        return mContext.getString(R.string.shop_works);
    }

    // An unknown code gives a group with an empty title.
    return "";
  }

  @Override
  public Object getChild(int groupPosition, int childPosition) {
    // Children are built straight from `shop` in getChildView, so this value is a placeholder for
    // every child.
    return 0;
  }

  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    return childPosition;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public View getGroupView(final int groupPosition, final boolean isExpanded,
                           View convertView, ViewGroup parent) {

    View retval = convertView;
    if (retval == null) {
      retval = inflater.inflate(R.layout.shop_group, parent, false);
    }

    TextView name = (TextView) retval.findViewById(R.id.textGroup);
    name.setText((String) getGroup(groupPosition));

    return retval;
  }

  @Override
  public View getChildView(final int groupPosition, final int childPosition,
                           final boolean isLastChild, View convertView, ViewGroup parent) {

    View retval = convertView;
    // Every known code replaces convertView, so a recycled child of another type is never reused;
    // unknown codes have no children and never reach here.
    switch (list.get(groupPosition)) {
      case ShopAdapterTypes.IMAGES:
        retval = inflater.inflate(R.layout.shop_item_image, parent, false);
        break;

      case ShopAdapterTypes.MAP:
        if (map != null)
          retval = map;
        else {
          map = inflater.inflate(R.layout.shop_map, parent, false);
          retval = map;
        }
        break;

      case ShopAdapterTypes.GROUPS:
        retval = inflater.inflate(R.layout.shop_item_group, parent, false);
        break;

      case ShopAdapterTypes.WORKS:
        retval = inflater.inflate(R.layout.shop_item_group, parent, false);
        break;
    }

    switch (list.get(groupPosition)) {
      case ShopAdapterTypes.IMAGES:
        ImageView image = (ImageView) retval.findViewById(R.id.image_shop);

        imageLoader.displayImage(shop.images.get(childPosition).img, image);

        break;
      case ShopAdapterTypes.MAP:

        // The fragment is looked up in the activity by id; if it or its map is not yet available,
        // this bind leaves the map unconfigured.
        SupportMapFragment fm = ((SupportMapFragment) mContext.getSupportFragmentManager().findFragmentById(R.id.map));

        if (fm != null) {
          GoogleMap googleMap = fm.getMap();
          if (googleMap != null) {
            // Clearing removes the marker from earlier binds so repeated binds do not stack
            // markers.
            googleMap.clear();
            // The map is static: gestures are off, so touches do not pan or zoom it.
            googleMap.getUiSettings().setAllGesturesEnabled(false);

            // Centres at zoom 16 on the shop's coordinates, which are stored as strings; a
            // non-numeric string makes Double.parseDouble throw NumberFormatException.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(Double.parseDouble(shop.lat),
                            Double.parseDouble(shop.lng)), 16));

            googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(Double.parseDouble(shop.lat), Double.parseDouble(shop.lng))).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_map)));
          }
        }

        break;

      case ShopAdapterTypes.GROUPS:

        TextView name = (TextView) retval.findViewById(R.id.textGroup);

        StringBuilder groups = new StringBuilder();
        // Names are joined with newlines, e.g. ["A","B"] becomes "A\nB\n" of length 4.
        for (ShopItem temp : shop.good_groups) {
          groups.append(temp.name);
          groups.append("\n");
        }

        int length = groups.length();
        // Drops the trailing newline: index 3 in the example, giving "A\nB"; an empty list leaves
        // length 0 and nothing is deleted.
        if (length - 1 >= 0)
          groups = groups.deleteCharAt(length - 1);

        name.setText(groups.toString());

        break;

      case ShopAdapterTypes.WORKS:

        TextView works_tw = (TextView) retval.findViewById(R.id.textGroup);

        if (works == null) {
          StringBuilder works_sb = new StringBuilder();
          for (WorkGroup temp : shop.work_groups) {
            // Each group emits its name between line breaks, then a bulleted list only when it has
            // works, then a newline separator.
            works_sb.append("<br/>" + temp.name + "<br/>");

            if (temp.works != null && temp.works.size() > 0)
              works_sb.append("<ul>");

            if (temp.works != null)
            for (WorkItem temp_item : temp.works)
              works_sb.append("<li>" + temp_item.name + "</li>");

            if (temp.works != null && temp.works.size() > 0)
              works_sb.append("</ul><br/>");

            works_sb.append("\n");
          }

          int lenght_works = works_sb.length();
          // Deletes the last two characters, the last being the newline after the final group;
          // deleting index len-1 first keeps len-2 a valid last index for the second delete.
          if (lenght_works - 2 >= 0) {
            works_sb = works_sb.deleteCharAt(lenght_works - 1);
            works_sb = works_sb.deleteCharAt(lenght_works - 2);
          }

          works = works_sb.toString();
        }

        // MyTagHandler receives the tags that Html.fromHtml does not handle itself.
        works_tw.setText(Html.fromHtml(works, null, new MyTagHandler()));

        break;
    }

    return retval;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    // Make expandablelist item clickable
    return true;
  }
}
