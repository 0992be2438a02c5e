/*
 * Shows the details of one shop, picked by index from Data.getShops(), and then loads its full
 * record from the network. onCreate reads the extras and resets the image loader. It then builds
 * the list header at once from the cached shop entry, with rating, category, address, site, phone,
 * distance and route controls. Next it starts DownloadData: onPreExecute checks connectivity and
 * shows a progress dialog, doInBackground fetches the JSON and parseAndSetShop replaces the shop
 * field, and onPostExecute calls showList to fill the expandable sections and load the shop image.
 * The json and shop fields are written on the background thread and read on the UI thread only
 * after onPostExecute runs.
 */
package ua.valtevex.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ua.valtevex.adapters.ShopOptionListAdapter;
import ua.valtevex.liquimolyapp.Data;
import ua.valtevex.liquimolyapp.JSONParser;
import ua.valtevex.liquimolyapp.MapActivity;
import ua.valtevex.liquimolyapp.R;
import ua.valtevex.liquimolyapp.TrackedActivity;
import ua.valtevex.liquimolyapp.Utils;
import ua.valtevex.shopData.Shop;
import ua.valtevex.shopData.ShopAdapterTypes;
import ua.valtevex.shopData.ShopItem;
import ua.valtevex.shopData.WorkGroup;
import ua.valtevex.shopData.WorkItem;

public class ShopNewActivity extends TrackedActivity{
	/**
	 * At first this is the cached list entry, which the header is built from. parseAndSetShop
	 * later replaces it with the downloaded record, which showList uses.
	 */
	Shop shop;
	ProgressBar progressBar;
	ProgressBar progressImage;
	ExpandableListView elv;
	JSONParser jParser;
	/**
	 * Raw response from doInBackground, read by parseAndSetShop on the same background thread.
	 */
	JSONObject json;
	DownloadData data;
    ProgressDialog dialog;
	Context mContext;
	/**
	 * Index into Data.getShops(), and -1 when the "ITEM" extra is absent. It is also passed on to
	 * MapActivity as "SHOP".
	 */
	Integer number;
	Boolean showDistance;
	String category;
    View header;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        setContentView(R.layout.activity_shop_new);
      
        mContext=this;
        try{
         // A missing extra yields -1. If the shop lookup then throws, the catch below finishes the
         // activity.
         number = getIntent().getIntExtra("ITEM", -1);
         showDistance=getIntent().getBooleanExtra("SHOW_DIST", true);
         
         // The loader is torn down and initialized again with this screen's settings before any
         // image request is made.
         if(ImageLoader.getInstance().isInited())
        	 ImageLoader.getInstance().destroy();
         
         Utils.initializeImageLoader(getApplicationContext(), true, -1);
         shop=Data.getShops().get(number);
         
         // showInterface must run before DownloadData starts, because showList relies on the elv,
         // header, progressBar and progressImage fields set there.
         showInterface();
         jParser=new JSONParser();
         data=new DownloadData();
         data.execute(shop.id);
         
        }catch(Exception ex)
        {
        	ex.printStackTrace();
        	finish();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // The action bar Up arrow acts like the back button.
            case android.R.id.home:
            	
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    private  void showInterface()
    {
    	 elv = (ExpandableListView) findViewById(R.id.shop_options);
    	 header=getLayoutInflater().inflate(R.layout.activity_shop_header, elv, false);
    	 progressImage=(ProgressBar)header.findViewById(R.id.progressImage);
    	 // The header is attached here, before showList sets the adapter on this list.
    	 elv.addHeaderView(header);
    	 progressBar= (ProgressBar) header.findViewById(R.id.progress_bar);
    	 
    	 TextView rating = (TextView) header.findViewById(R.id.shop_rating);
    	 // For example, a rating string "4.5" shows as "4.5/5".
    	 rating.setText(shop.rating+"/5");
    	 RatingBar ratingBar = (RatingBar) header.findViewById(R.id.ratingBar);
    	 try
    	 {
    		 // A non-numeric rating makes Float.valueOf throw, which is ignored. The bar keeps its
    		 // default while the text still shows the raw value.
    		 ratingBar.setRating(Float.valueOf(shop.rating));
    	 }catch(Exception ex){}
    	 
    	 TextView category=(TextView)header.findViewById(R.id.shop_category);
    	 // A name "Auto" becomes a leading space plus the name in quotes. An empty name leaves
    	 // only the quotes, which is cleared so only type_detail is shown.
    	 String shop_name=" \""+shop.name+"\"";
    	 if(shop_name.equals(" \"\""))
    		 shop_name="";
    	 category.setText(shop.type_detail+shop_name);
    	 
    	 TextView adress=(TextView)header.findViewById(R.id.shop_adress);
    	 adress.setText(shop.city+", "+ shop.str+", "+ shop.house);
    	 Button openSite = (Button)header.findViewById(R.id.site_btn);
    	 if(shop.web.equals(""))
    		 openSite.setVisibility(Button.GONE);
    	 openSite.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				try
 				{
 				String url=shop.web;
 				if (!url.startsWith("http://") && !url.startsWith("https://"))
 				   url = "http://" + url;
 				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
 				startActivity(browserIntent);
 				}catch(Exception ex){
 					// Any failure, such as no app to handle the intent, shows a toast instead of
 					// crashing.
 					Toast.makeText(getApplicationContext(), "Не удалось открыть сайт", Toast.LENGTH_LONG).show();
 				}
 			}
 		});
    	 
    	 TextView numberPhone=(TextView)header.findViewById(R.id.shop_number);
    	 String number=shop.phone;
    	 Button call=(Button)header.findViewById(R.id.call_btn);
    	 // several numbers are separated by ';', each one gets its own call button
    	 final String[] phones=number.split(";");
    	 // A string without ';', including an empty one, splits into one element, so it uses the
    	 // stock call button.
    	 if(phones.length==1){
    		 numberPhone.setText("Номер телефона:\n"+number);
    		 
    		 // A number shorter than two characters counts as none, so both the label and the call
    		 // button are hidden.
    		 if(number.length()<2)
    		 {
    			 call.setVisibility(Button.GONE);
    			 numberPhone.setVisibility(TextView.GONE);
    		 }
    		 call.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				call(number);
    			}
    		});
    	 }
    	 else if(phones.length>1)
    	 {
    		 // With two or more numbers, for example "111; 222", the stock button is hidden. Two
    		 // buttons labelled "111" and "222" are added, and the label lists each number on its
    		 // own line.
    		 LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
    				    LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    				  // These margins are raw pixels, not dp.
    				  llp.setMargins(2, 2, 2, 2);
    		 StringBuilder builder = new StringBuilder("Номер телефона:\n");
    		 LinearLayout layoutButton=(LinearLayout)header.findViewById(R.id.layout_call_btns);
    		 layoutButton.setGravity(Gravity.CENTER_HORIZONTAL);
    		 
    		 call.setVisibility(Button.GONE);
    		 for(final String phone:phones)
    		 {
    			 builder.append(phone.trim()+"\n");
    			 Button button = new Button(this);
    				  button.setLayoutParams(llp);
    				  button.setGravity(Gravity.CENTER);
    				  button.setText(phone.trim());
    				  button.setTextColor(getResources().getColor(R.color.textResultColor));
    				  button.setBackgroundResource(R.drawable.bra2draw);
    				  button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
    			 button.setOnClickListener(new View.OnClickListener() {
    				 
    				 @Override
     				public void onClick(View v) {
    					call(phone);
     				}
    				 });
    			 // The buttons are appended in the order the numbers appear in the string.
    			 layoutButton.addView(button);
    		 }
    		 numberPhone.setText(builder.toString());
    	 }
    	 TextView distance=(TextView)header.findViewById(R.id.shop_distance);
    	 Button trace=(Button)header.findViewById(R.id.trace_btn);
    	 // When distance is off, both the distance text and the route button are hidden.
    	 if(showDistance){
		 distance.setText("Расстояние: "+shop.distance+" км.");
		 trace.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent shopIntent=new Intent();
					shopIntent.setClass(getBaseContext(), MapActivity.class);
					// The local String named number in this method shadows the field, so the
					// Integer index is reached through ShopNewActivity.this.
					shopIntent.putExtra("SHOP", ShopNewActivity.this.number);
					startActivity(shopIntent);
				}
			});
    	 }
    	 else{
    		 distance.setVisibility(TextView.GONE);
    		 trace.setVisibility(Button.GONE);
    	 }
    	
    }
    
    private int getTextSize(){
    	// Returns one twentieth of the screen width in pixels, for example 1080 / 20 = 54.
    	return Data.getMetrics().widthPixels/20;
    }
	
    private void call(String number)
	{
	  try
	  {
		// ACTION_CALL dials directly rather than opening the dialer. Only
		// ActivityNotFoundException is caught, so any other exception from startActivity
		// propagates.
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:"+number));
		startActivity(callIntent);
	   }
	   catch (ActivityNotFoundException e) 
	   {
		   Toast.makeText(getApplicationContext(),
	 			  "Не удалось совершить вызов",
	 			  Toast.LENGTH_LONG).show();
	   }
	}
    public void parseAndSetShop() throws JSONException{
    	// Fields are filled into a new object and assigned to shop only at the end. A
    	// JSONException partway through leaves the previous shop untouched.
    	Shop tempShop=new Shop();
    	// Every key read here is required, because getString and getJSONArray throw JSONException
    	// when a key is missing.
    	JSONObject jsonArticul=json.getJSONObject("location");
    	tempShop.id=jsonArticul.getString("id");
    	tempShop.name=jsonArticul.getString("name");
    	tempShop.type_detail=jsonArticul.getString("type_detail");
    	tempShop.phone=jsonArticul.getString("phone");
    	tempShop.city=jsonArticul.getString("city");
    	tempShop.str=jsonArticul.getString("str");
    	tempShop.house=jsonArticul.getString("house");
    	tempShop.web=jsonArticul.getString("web");
    	tempShop.phone=jsonArticul.getString("phone");
    	tempShop.lat=jsonArticul.getString("lat");
    	tempShop.lng=jsonArticul.getString("lng");
    	tempShop.distance=jsonArticul.getString("distance");
    	tempShop.img=jsonArticul.getString("img");
    	tempShop.rating=jsonArticul.getString("rating");
    	int imagesCount =jsonArticul.getJSONArray("images").length();
    	int groupsCount =jsonArticul.getJSONArray("good_groups").length();
    	int workCount =jsonArticul.getJSONArray("work_groups").length();
    	// A list is created only when its array is non-empty. For empty arrays the list stays at
    	// the Shop default, which showList checks for null or empty.
    	if(imagesCount>0){
    		tempShop.images=new ArrayList<ShopItem>();
    		JSONArray imagesJson=jsonArticul.getJSONArray("images");
    		for(int i=0;i<imagesCount;i++){
    			ShopItem shopItem=new ShopItem();
    			JSONObject imageObject=imagesJson.getJSONObject(i);
    			shopItem.id=imageObject.getString("id");
    			shopItem.img= imageObject.getString("img");
    			shopItem.name=imageObject.getString("name");
    			tempShop.images.add(shopItem);
    		}
    	}
    	if(groupsCount>0){
    		tempShop.good_groups=new ArrayList<ShopItem>();
    		JSONArray groupsJson=jsonArticul.getJSONArray("good_groups");
    		for(int i=0;i<groupsCount;i++){
    			ShopItem shopItem=new ShopItem();
    			JSONObject groupObject=groupsJson.getJSONObject(i);
    			shopItem.id=groupObject.getString("id");
    			shopItem.img= groupObject.getString("img");
    			shopItem.name=groupObject.getString("name");
    			tempShop.good_groups.add(shopItem);
    		}
    	}
    	
    	if(workCount>0){
    		tempShop.work_groups=new ArrayList<WorkGroup>();
    		JSONArray workJson=jsonArticul.getJSONArray("work_groups");
    		for(int i=0;i<workCount;i++){
    			WorkGroup workGroup=new WorkGroup();
    			JSONObject workObject=workJson.getJSONObject(i);
    			workGroup.id=workObject.getString("id");
    			workGroup.img= workObject.getString("img");
    			workGroup.name=workObject.getString("name");
    			// Each work group must also carry a "works" array, even an empty one.
    			int workItemCount=workObject.getJSONArray("works").length();
    			if(workItemCount>0){
    				workGroup.works=new ArrayList<WorkItem>();
    				JSONArray workGroupItem=workObject.getJSONArray("works");
    				for(int j=0;j<workItemCount;j++){
    					JSONObject workItemObject=workGroupItem.getJSONObject(j);
    					WorkItem workItem=new WorkItem();
    					workItem.id=workItemObject.getString("id");
        				workItem.name=workItemObject.getString("name");
        				workGroup.works.add(workItem);
    				}
    			}
    			tempShop.work_groups.add(workGroup);
    		}
    	}
    	shop=tempShop;
    }
    /**
     * Builds the section ids for the adapter: the map when coordinates exist, goods, works. Order
     * and ids must match ShopOptionListAdapter.
     */
    private void showList()
  	{
  		ArrayList <Integer> list=new ArrayList <Integer>();
  		int index=0;
  		// Null, an empty string and exactly "0.000000" are all treated as having no coordinates,
  		// so the map section is left out.
  		if(shop.lat!=null&&!shop.lat.equals("0.000000")&&!shop.lat.equals(""))
  		{
  			index++;
  			list.add(ShopAdapterTypes.MAP);
  		}
  		if(shop.good_groups!=null&&shop.good_groups.size()>0)
  		{
  			index++;
  			list.add(ShopAdapterTypes.GROUPS);
  		}
  		if(shop.work_groups!=null&&shop.work_groups.size()>0)
  		{
  			index++;
  			list.add(ShopAdapterTypes.WORKS);
  		}
  		// The section ids are passed in the order added: map, then goods, then works.
  		ShopOptionListAdapter adapter= new ShopOptionListAdapter(this, shop, list, elv);
  		elv.setAdapter(adapter);
  		// The width is read here, after the download, when the list has normally been laid out.
  		// The group indicator sits between 23 dp and 5 dp from the right edge, as converted by
  		// Utils.getPixelFromDips.
  		int width=elv.getWidth();
  		// setIndicatorBoundsRelative exists only from API 18, which is JELLY_BEAN_MR2, so older
  		// releases use setIndicatorBounds.
  		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR2)
  		elv.setIndicatorBounds(width-Utils.getPixelFromDips(23, mContext), width-Utils.getPixelFromDips(5, mContext));
  		else elv.setIndicatorBoundsRelative(width-Utils.getPixelFromDips(23, mContext), width-Utils.getPixelFromDips(5, mContext));
  		// This hides the header spinner once the sections are in place.
  		progressBar.setVisibility(ProgressBar.GONE);
  		if(header!=null){
  			ImageView shop_image=(ImageView)header.findViewById(R.id.shop_image);
  			// The image spinner is shown only while loading; failure, completion and cancellation
  			// each hide it.
  			ImageLoader.getInstance().displayImage(shop.img, shop_image, new ImageLoadingListener() {
  				
  				@Override
  				public void onLoadingStarted(String imageUri, View view) {
  					progressImage.setVisibility(ProgressBar.VISIBLE);
  					
  				}
  				
  				@Override
  				public void onLoadingFailed(String imageUri, View view,
  						FailReason failReason) {
  					progressImage.setVisibility(ProgressBar.GONE);
  					
  				}
  				
  				@Override
  				public void onLoadingComplete(String imageUri, View view,
  						Bitmap loadedImage) {
  					progressImage.setVisibility(ProgressBar.GONE);
  					
  				}
  				
  				@Override
  				public void onLoadingCancelled(String imageUri, View view) {
  					progressImage.setVisibility(ProgressBar.GONE);
  					
  				}
  			});
  		}
  	}
    /**
     * Takes the shop id as its single parameter. The Boolean result is true when fetching or
     * parsing failed.
     */
    private class DownloadData extends AsyncTask<String, Void, Boolean>{
		@Override
		protected Boolean doInBackground(String... param) {
			try{
				// If the parser returns null, parseAndSetShop throws NullPointerException on json,
				// which is caught below like a JSON error.
				json = jParser.getJSONFromUrl("http://catalog.example/catalog_api.new2.php?cmd=location&id="+param[0]);
				parseAndSetShop();
				}
           catch (JSONException e) {	    
           	return true;
           		}
           catch(NullPointerException e)
           {
           	return true;
            }
			return false;
		}
		 @Override
         protected void onPostExecute(Boolean isExeption) {
           // On failure the user sees the error string as a toast and the activity is asked to
           // finish.
           if(isExeption)
           {
           	Toast.makeText(mContext,
        			mContext.getString(R.string.error_in_json_message),
        			 Toast.LENGTH_SHORT).show();
           	finish();
           }
           showList();
           try {
               // If the dialog was never created, this throws and the exception is ignored.
               // Otherwise the dialog is dismissed and the reference cleared.
               dialog.dismiss();
               dialog = null;
           } catch (Exception ignore) {}
     }
		@Override
         protected void onPreExecute() {  
           // The network is checked before the dialog is created, so an offline device gets only
           // the toast.
           if (!Data.getConnectionDetector(mContext).isConnectingToInternet()) {
        	   Toast.makeText(mContext,
           			mContext.getString(R.string.error_in_json_message),
           			 Toast.LENGTH_SHORT).show();
               // cancel(false) keeps doInBackground from starting and onPostExecute from running,
               // so no dialog is shown.
               cancel(false);
               finish();
               return;
           }
           try {
               dialog = new ProgressDialog(mContext);
               dialog.setIndeterminate(true);
               // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
               dialog.setCancelable(false);
               dialog.setMessage("Получение данных...");
               dialog.show();
           } catch (Exception ignore) {}
       }
    	
    }

}
