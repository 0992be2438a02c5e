/*
 * Flat list adapter over ProductsListItem rows. Each row shows an image loaded from imageSrc, a
 * name and, when the item has a category, a category line. getView picks one of two row layouts
 * depending on whether category is null. The constructor resets the shared ImageLoader singleton
 * and keeps the new instance for the row images.
 */
package ua.valtevex.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import ua.valtevex.chooseProductData.ProductsListItem;
import ua.valtevex.liquimolyapp.Data;
import ua.valtevex.liquimolyapp.R;
import ua.valtevex.liquimolyapp.Utils;

public class ProductsListAdapter extends BaseAdapter
{
    private Context                     mContext;
    private ArrayList<ProductsListItem>         pItems;
    
    private ImageLoader imageLoader;
    
    /**
     * Re-initializes ImageLoader with the passed context itself, where the other adapters pass the
     * application context.
     */
    public ProductsListAdapter(Context context, ArrayList<ProductsListItem> data, boolean allDataLoaded)
    {
        mContext = context;
        pItems = data;
        
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }       
        Utils.initializeImageLoader(mContext, false);
        imageLoader = ImageLoader.getInstance();
    }
    
    @Override
    public int getCount()
    {
        return pItems.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return pItems.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    private int getTextSize()
    {
        DisplayMetrics     metrics = Data.getMetrics();
        // A 1080 px wide screen gives 1080 / 20 = 54.
        int size = metrics.widthPixels/20;
        
        return size;
    }
    
    private int getGroupHeight()
    {
        DisplayMetrics     metrics = Data.getMetrics();
        // Integer division; a 1920 px tall screen gives 274.
        int height = metrics.heightPixels/7;
        
        return height;
    }
    
    private int getGroupWidth()
    {
        DisplayMetrics     metrics = Data.getMetrics();
        // Also from the height, divided by 12; 1920 px gives 160.
        int width = metrics.heightPixels/12;
        
        return width;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View result = convertView;
        // A recycled row is used only when its layout has a category view exactly when this item
        // has a category; otherwise the row is inflated anew.
        if (result == null || (result.findViewById(R.id.imageChildCategory) == null) != (pItems.get(position).category == null)) {
            LayoutInflater infalInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // For example, a recycled image_child row, which has no category view, offered for an
            // item with a category fails the check above, so image_child_category is inflated
            // instead.
            if (pItems.get(position).category == null) {
                result = infalInflater.inflate(R.layout.image_child, parent, false);
            }else {
                result = infalInflater.inflate(R.layout.image_child_category, parent, false);
            }
        }
       
        ImageView imageView = (ImageView)result.findViewById(R.id.imageChildImage);
        // The image loads asynchronously, replacing whatever a recycled row showed before.
        imageLoader.displayImage(pItems.get(position).imageSrc, imageView);
        
        TextView textView = (TextView)result.findViewById(R.id.imageChildText);
        textView.setText(pItems.get(position).name);
        // The category view exists only in the category layout, so it is looked up only when
        // category is set.
        if (pItems.get(position).category != null) {
            TextView textView2 = (TextView)result.findViewById(R.id.imageChildCategory);
            textView2.setText(pItems.get(position).category);
        }
        return result;
    }
}
