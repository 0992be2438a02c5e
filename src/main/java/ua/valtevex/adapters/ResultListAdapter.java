/*
 * Expandable list adapter over a ResultPage. Groups are the page's tables, titled from
 * page.getNames, and each child is one entry in a table's values list. A String value is shown as
 * a title and value text row, with the title taken from the table's names list at the same index.
 * Any other value is cast to TableProduct and shown with its image and name. A null page shows no
 * groups, and the constructor resets the shared ImageLoader singleton.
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

import ua.valtevex.liquimolyapp.Data;
import ua.valtevex.liquimolyapp.R;
import ua.valtevex.liquimolyapp.Utils;
import ua.valtevex.resultPageData.ResultPage;
import ua.valtevex.resultPageData.TableProduct;

public class ResultListAdapter extends BaseExpandableListAdapter
{
    private Context                    mContext;
    
    private ResultPage page;

    private ImageLoader imageLoader;

    public ResultListAdapter(Context context, ResultPage page)
    {
        
        mContext = context;
        this.page = page;
        // Any existing loader configuration is destroyed and rebuilt through Utils with the
        // application context.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }       
        Utils.initializeImageLoader(mContext.getApplicationContext(), false);
        imageLoader = ImageLoader.getInstance();
    }
    
    @Override
    public int getGroupCount()
    {
        // A null page yields zero groups, so the list shows empty without any other method reading
        // page.
        return (page == null) ? 0 : page.getSize();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // A null table counts as having no children; otherwise the count is the size of its values
        // list, which getChildView indexes together with the names list.
        return (page.getTable(groupPosition) == null) ? 0 : page.getTable(groupPosition).getValues().size();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return page.getTable(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        // Returns the entry's name rather than its value; the names list must have at least as
        // many entries as values for every index used.
        return page.getTable(groupPosition).getNames().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition)
    {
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
    
    private int getTextSize(View v)
    {
        DisplayMetrics     metrics = Data.getMetrics();
        // widthPixels / 20; a 720 px wide screen gives 36.
        int size = metrics.widthPixels/20;
        
        return size;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        // Group rows are recycled, and only their title text is rebound.
        if (convertView == null){
            LayoutInflater infalInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.text_group, parent, false);
        }
        TextView textGroup = (TextView)convertView.findViewById(R.id.textGroup);
        // Titles come from page.getNames, a list separate from the tables but indexed by the same
        // group position.
        textGroup.setText(page.getNames().get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        // Child rows are inflated anew on every call, because the layout depends on the value's
        // type; convertView is not reused.
        View convertView1 = null;
        
        LayoutInflater infalInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // For example, a String value such as "5W-30" takes text_child with the matching name as
        // its title, while a TableProduct value takes image_child_result.
        if (page.getTable(groupPosition).getValues().get(childPosition) instanceof String) {
            convertView1 = infalInflater.inflate(R.layout.text_child, parent, false);
        }else {
            convertView1 = infalInflater.inflate(R.layout.image_child_result, parent, false);
        }
        
        if (page.getTable(groupPosition).getValues().get(childPosition) instanceof String) {
            TextView textChild1 = (TextView)convertView1.findViewById(R.id.textChildTitle);
            textChild1.setText(page.getTable(groupPosition).getNames().get(childPosition));
            TextView textChild2 = (TextView)convertView1.findViewById(R.id.textChildValue);
            textChild2.setText((String) page.getTable(groupPosition).getValues().get(childPosition));
        }else {
            ImageView imageView = (ImageView)convertView1.findViewById(R.id.imageChildImage);
            // Every non-String value is cast to TableProduct, so a value of any other type throws
            // ClassCastException here.
            imageLoader.displayImage(((TableProduct) page.getTable(groupPosition).getValues().get(childPosition)).getSrc(), imageView);
            TextView textChild = (TextView)convertView1.findViewById(R.id.imageChildText);
            textChild.setText(((TableProduct) page.getTable(groupPosition).getValues().get(childPosition)).getName());
        }
        
        return convertView1;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Returning true lets the expandable list deliver child click events.
        return true;
    }
}
