/*
 * Expandable list adapter over catalog items. Each group row shows an item's name and its image
 * loaded from imageSrc, and the children are the item's subCatalogs, shown by name only. The
 * constructor resets the shared ImageLoader singleton and keeps the fresh instance for the group
 * images.
 */
package ua.valtevex.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import ua.valtevex.catalogData.CatalogItem;
import ua.valtevex.liquimolyapp.Data;
import ua.valtevex.liquimolyapp.R;
import ua.valtevex.liquimolyapp.Utils;

public class CatalogListAdapter extends BaseExpandableListAdapter
{
    private Context mContext;

    private ArrayList<CatalogItem> catalogItems;

    private ImageLoader imageLoader;

    /**
     * Destroys any already initialized ImageLoader, then initializes it again through Utils with
     * the application context and false, so the singleton ends up with that configuration.
     */
    public CatalogListAdapter(Context context, ArrayList<CatalogItem> page)
    {
        mContext = context;
        // The list is held by reference, so changes made to it elsewhere appear after
        // notifyDataSetChanged.
        catalogItems = page;
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        Utils.initializeImageLoader(mContext.getApplicationContext(), false);
        imageLoader = ImageLoader.getInstance();

    }

    @Override
    public int getGroupCount()
    {
        return catalogItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // Expects every item to have a non-null subCatalogs list; a null one throws when the
        // group's children are counted.
        return catalogItems.get(groupPosition).subCatalogs.size();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return catalogItems.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return catalogItems.get(groupPosition).subCatalogs.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        // Ids are plain positions, so with hasStableIds true the list treats whatever sits at an
        // index as the same group.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    /**
     * One twentieth of the screen width from Data's metrics; a 1080 px wide screen gives 54.
     */
    private int getTextSize()
    {
        DisplayMetrics metrics = Data.getMetrics();
        int size = metrics.widthPixels / 20;

        return size;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent)
    {
        // Group rows are recycled, and only the text and image are rebound, so a reused row always
        // shows the current group's data.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.catalog_image_child, parent, false);
        }
        TextView textGroup = (TextView) convertView.findViewById(R.id.imageChildText);
        textGroup.setText(catalogItems.get(groupPosition).name);

        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageChildImage);
        // The image loads asynchronously into the view from the group's imageSrc.
        imageLoader.displayImage(catalogItems.get(groupPosition).imageSrc, imageView);

        return convertView;
    }

    private int getGroupHeight()
    {
        DisplayMetrics metrics = Data.getMetrics();
        // Integer division of the screen height by 7; 1920 px gives 274.
        int height = metrics.heightPixels / 7;

        return height;
    }

    private int getGroupWidth()
    {
        DisplayMetrics metrics = Data.getMetrics();
        // Computed from the height, not the width: 1920 px divided by 5 gives 384.
        int width = metrics.heightPixels / 5;

        return width;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent)
    {

        // Child rows ignore convertView and inflate a new product_subitem layout on every call.
        LayoutInflater infalInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView1 = infalInflater.inflate(R.layout.product_subitem, parent, false);

        TextView textChild1 = (TextView) convertView1.findViewById(R.id.product_subtext);
        textChild1.setText(catalogItems.get(groupPosition).subCatalogs.get(childPosition).name);
        return convertView1;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Returning true lets the expandable list deliver child click events.
        return true;
    }
}
