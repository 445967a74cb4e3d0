/*
 * Keeps UserGridAdapter's binding and tap behaviour unchanged and only inflates R.layout.list_item
 * for each row instead of the grid item.
 */
package com.welvevan.livetvindonesia.data;

import android.content.Context;

import com.welvevan.livetvindonesia.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The channel strip of ChancheLaga: the grid's adapter with a strip item.
 */
public class UserListAdapter extends UserGridAdapter {

    public UserListAdapter(ArrayList<HashMap<String, String>> users, Context context) {
        super(users, context, R.layout.list_item);
    }
}
