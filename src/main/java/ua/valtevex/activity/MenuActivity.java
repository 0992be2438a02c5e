/*
 * Builds the main menu: setSection binds each button to the activity it starts. When the incoming
 * intent carries an ID extra, onCreate starts ProductActivity with it on top of the menu, so going
 * back returns to the menu.
 */
package ua.valtevex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ua.valtevex.liquimolyapp.R;
import ua.valtevex.liquimolyapp.TrackedActivity;

/**
 * The launcher: one button per section. A push notification opens it with the product's "ID".
 */
public class MenuActivity extends TrackedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        setSection(R.id.menu_catalog, CatalogActivity.class);
        setSection(R.id.menu_selection, SelectionActivity.class);
        setSection(R.id.menu_new, NewItemsActivity.class);
        setSection(R.id.menu_search, SearchActivity.class);
        setSection(R.id.menu_favorites, FavoritesActivity.class);
        setSection(R.id.menu_shops, ShopsCategoryActivity.class);
        setSection(R.id.menu_settings, SettingsActivity.class);

        // Only the ID is forwarded; other extras of the incoming intent are not passed on.
        String id = getIntent().getStringExtra("ID");
        if (id != null) {
            Intent intent = new Intent();
            intent.putExtra("ID", id);
            intent.setClass(this, ProductActivity.class);
            startActivity(intent);
        }
    }

    /**
     * section is final so the anonymous listener can capture it; each click starts that class with
     * an otherwise empty intent.
     */
    private void setSection(int buttonId, final Class<?> section) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MenuActivity.this, section);
                startActivity(intent);
            }
        });
    }
}
