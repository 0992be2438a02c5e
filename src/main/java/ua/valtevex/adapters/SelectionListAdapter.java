/*
 * Builds rows for a selection list: each row shows a text from `list` and, depending on the
 * selection stage held in `Data`, an image. The constructor reads the current stage's image-link
 * list once. On first inflation, getView picks a layout from the stage and caches the row's views
 * in a ViewHolder tag. At stage 1 the image is a local resource chosen by position. At later
 * stages it is a remote link loaded in grayscale through the shared ImageLoader, and a failed load
 * clears that link so later binds show a placeholder.
 */
package ua.valtevex.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import ua.valtevex.liquimolyapp.Data;
import ua.valtevex.liquimolyapp.R;

public class SelectionListAdapter extends BaseAdapter {

	private List<String> list;
	private Context mContext;
	private LayoutInflater inflater;
	public ImageLoader imageLoader;
	
	private ArrayList<String> images;
	
	public SelectionListAdapter(Context context, ArrayList<String> data) 
	{
		mContext = context;
		list = data;		
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		imageLoader = ImageLoader.getInstance();
		
		// The list is indexed by stage minus one, so stage 2 reads element 1; it is read only
		// here, while getView re-reads the stage on every bind.
		images = Data.getImagesStr().get(Data.getStage()-1);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private int getTextSize()
	{
		// The size scales with screen width by integer division, e.g. a 1080 px width gives 1080 /
		// 22 = 49.
		return Data.getMetrics().widthPixels / 22;
	}
	
	private int getTextSize(View view)
	{
		// The view argument is not consulted; on a 1080 px width this gives 1080 / 20 = 54.
		return Data.getMetrics().widthPixels / 20;
	}    

	private int getGroupHeight()
	{
		// The size scales with screen height, e.g. 1920 / 7 = 274 px.
		return Data.getMetrics().heightPixels / 7;
	}
	
	private int getGroupWidth()
	{
		// This is derived from height, not width: 1920 / 12 = 160 px.
		return Data.getMetrics().heightPixels / 12;
	}
	
	/**
	 * Holds the row's child views and is stored as the row's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	private class ViewHolder
	{
		public ImageView imageView;
		public ImageView imageSource;
		public TextView textView;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		View retval = convertView;
		
		ViewHolder viewHolder;
		
        if (convertView == null) 
        {
        	viewHolder = new ViewHolder();

        	int stage = Data.getStage();
        	
        	// Stage 0 is laid out like stage 1; the image block below still compares the raw
        	// stage.
        	if (stage == 0)
        	  stage = 1;
        	        			
			if (stage == 1)
			{				
			  retval = inflater.inflate(R.layout.image_child_selection, parent, false);
			  viewHolder.imageView = (ImageView)retval.findViewById(R.id.imageChildImage);
			}
			else 			
				if (Data.getImagesStr().get(stage - 1) != null)
				{
				  // A later stage gets the rounded image layout only when Data holds an image-link
				  // list for it (index stage - 1).
				  retval = inflater.inflate(R.layout.image_child_selection_rounded, parent, false); 
				  viewHolder.imageView = (ImageView)retval.findViewById(R.id.imageChildImage);
				}
				else
				{
				  // No imageView is assigned for this layout, so it stays null and the image block
				  // below is skipped for these rows.
				  retval = inflater.inflate(R.layout.list_item, parent, false);
				}
			
			viewHolder.imageSource = (ImageView)retval.findViewById(R.id.imageLink);
			viewHolder.textView = (TextView)retval.findViewById(R.id.imageChildText); 
									  
			retval.setTag(viewHolder);
		}
        else
        {
        	// The layout was fixed when this row was first inflated and is reused as is.
        	viewHolder = (ViewHolder)retval.getTag(); 
        }
				
        if (viewHolder.imageView != null)
        {
	        if (Data.getStage() == 1)
	        {
	        	viewHolder.imageView.setImageResource(Data.getFirstImages(position)); 
	        }
	        else
	        	if (images != null)
	        	{
	        	  // A saturation of 0 renders the image in grayscale; the filter is set before
	        	  // loading, so the loaded bitmap also appears gray.
	        	  ColorMatrix matrix = new ColorMatrix();
		          matrix.setSaturation(0);
		          
		          ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
		          viewHolder.imageView.setColorFilter(filter);
		          
		          String link = images.get(position);
		          	  
		          // A null entry means the stage has no link at this position, or an earlier load
		          // failed and the listener below cleared it.
		          if (link != null)	       		  
		        	  imageLoader.displayImage(link, viewHolder.imageView, new ImageLoadingListener() {
								
								@Override
								public void onLoadingStarted(String imageUri, View view) {
									
								}
								
								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								  // Nulling the link makes the next bind of this position show the
								  // noimage drawable instead of retrying the load.
								  images.set(position, null);
								}
				
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								
								}
				
								@Override
								public void onLoadingCancelled(String imageUri, View view) {
								}
							});
		          else
		        	  viewHolder.imageView.setImageResource(R.drawable.noimage);		          
	        	}
        }
        
        viewHolder.textView.setText(list.get(position));
        
        return retval;
	}
	
}
