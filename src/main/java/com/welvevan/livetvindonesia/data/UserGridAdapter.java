/*
 * Binds a list of channel maps to RecyclerView rows. The layout that each row inflates is chosen
 * by the constructor, so a subclass can reuse the binding and tap behaviour with another row. The
 * list is held by reference, not copied, so whoever changes it must call the adapter's notify
 * methods before the rows follow.
 */
package com.welvevan.livetvindonesia.data;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvevan.livetvindonesia.ChancheLaga;
import com.welvevan.livetvindonesia.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows each channel's "name" in the grid; a tap opens ChancheLaga with "TASK1" = name and
 * "TASK2" = "username", the stream's URL.
 */
public class UserGridAdapter extends RecyclerView.Adapter<UserGridAdapter.ViewHolder> {

    private final ArrayList<HashMap<String, String>> users;
    private final Context context;
    /**
     * Every row inflates this layout resource. It must contain a TextView with id name, or the
     * ViewHolder gets null from findViewById and setText fails during binding.
     */
    private final int itemLayout;

    public UserGridAdapter(ArrayList<HashMap<String, String>> users, Context context) {
        this(users, context, R.layout.grid_item);
    }

    /**
     * Package-private so that subclasses in this package, such as UserListAdapter, can pass their
     * own row layout.
     */
    UserGridAdapter(ArrayList<HashMap<String, String>> users, Context context, int itemLayout) {
        this.users = users;
        this.context = context;
        this.itemLayout = itemLayout;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent is still
        // passed so that the layout's LayoutParams are applied.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The map is captured as final, so a tap opens the channel bound at this moment; a later
        // rebind of the same holder replaces the listener.
        final HashMap<String, String> user = users.get(position);
        // A missing "name" key gives null, which the TextView shows as empty text.
        holder.name.setText(user.get("name"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The context is the application's, so the screen starts in a new task.
                Intent i = new Intent(context, ChancheLaga.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("TASK1", user.get("name"));
                // A map without "username" puts a null extra here; the adapter does not check for
                // it.
                i.putExtra("TASK2", user.get("username"));
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the size of the live list, so rows appear only once the list is filled and the
        // adapter is notified.
        return users.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
        }
    }
}
