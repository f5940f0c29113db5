package com.beldario.appid1670.catalog_module;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.beldario.appid1670.R;
import com.beldario.appid1670.database.Orders;
import com.beldario.appid1670.helper.SubActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The cart: the products added from their pages, with amount and price.
 */
public class BasketActivity extends SubActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDrawer.addView(LayoutInflater.from(this).inflate(R.layout.standart_listview, null, false), 0);
        findViewById(R.id.standart_listview_loader).setVisibility(View.GONE);
        Orders orders = new Orders(this, mainDbFileName);
        SparseArray<HashMap<String, String>> rows = orders.select(new String[]{"product_name", "amount", "price"}, "id");
        orders.closeDatabase();
        ArrayList<String> lines = new ArrayList<String>();
        for (int i = 0; i < rows.size(); i++) {
            lines.add(rows.get(i).get("product_name") + " × " + rows.get(i).get("amount") + "  " + rows.get(i).get("price"));
        }
        ((ListView) findViewById(R.id.standart_listview_listview)).setAdapter(
                new ArrayAdapter<String>(this, R.layout.standart_listview_item, R.id.standart_listview_item_text, lines));
    }

    @Override
    public void setActionBarTitle() {
        getSupportActionBar().setTitle(R.string.cart);
    }
}
