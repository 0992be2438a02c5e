/*
 * Shows a fixed list of five shop categories and opens the matching screen when one is tapped. The
 * first entry opens ShopsNearestActivity. The other four open ShopsNoGPSActivity with an integer
 * "SFERA" extra from 10 to 13, one value per category.
 */
package ua.valtevex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import ua.valtevex.adapters.ShopsCategoryListAdapter;
import ua.valtevex.liquimolyapp.R;
import ua.valtevex.liquimolyapp.TrackedActivity;

public class ShopsCategoryActivity extends TrackedActivity {
	ListView listView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar Up arrow is routed to onBackPressed in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_shops_categoty);
        showInterface();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
            	
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    private void showInterface()
    {
    	// The position of each label in this list is the position the click switch below relies
    	// on, so the list and the switch must be reordered together.
    	ArrayList<String>array=new ArrayList<String>(5);
    	array.add("Показать на карте");
    	array.add("Розничные магазины");
    	array.add("Сервисы");
    	array.add("Интернет магазины");
    	array.add("Дилеры");
    	
    	listView=(ListView)findViewById(R.id.listShopsCategory);
    	ShopsCategoryListAdapter listAdapter=new ShopsCategoryListAdapter(this,array);
    	listView.setAdapter(listAdapter);
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent shopIntent=new Intent();
				// For example, tapping the third entry (position 2) sends SFERA 11 to
				// ShopsNoGPSActivity.
				switch(position)
				{
				// The map entry passes no SFERA extra.
				case 0:{shopIntent.setClass(getBaseContext(), ShopsNearestActivity.class);}break;
				case 1:{shopIntent.putExtra("SFERA", 10); 
				shopIntent.setClass(getBaseContext(), ShopsNoGPSActivity.class);	
				}break;
				case 2:{shopIntent.putExtra("SFERA", 11);
				shopIntent.setClass(getBaseContext(), ShopsNoGPSActivity.class);
				}break;
				case 3:{shopIntent.putExtra("SFERA", 12);
				shopIntent.setClass(getBaseContext(), ShopsNoGPSActivity.class);
				}break;
				case 4:{shopIntent.putExtra("SFERA", 13);
				shopIntent.setClass(getBaseContext(), ShopsNoGPSActivity.class);
					
				}break;
				}
      		    // The same intent is started for every position, once the switch has set its
      		    // target class and any extra.
      		    startActivity(shopIntent);
			}
		});
    }
   
}
