package com.welvevan.livetvindonesia;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.welvevan.livetvindonesia.data.ServiceHandler;
import com.welvevan.livetvindonesia.data.UserGridAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel grid with pull-to-refresh. The list is fetched in the background into the users
 * list and shown four per row.
 */
public class ChancheLagaTu extends AppCompatActivity
        implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefresh;

    RecyclerView recyclerView;
    UserGridAdapter adapter;
    ChancheLagaTuUserTask loadTask;
    /**
     * One per instance, so a load left running by an earlier instance fills only that one's.
     * onCreate starts it empty and onRefresh clears it.
     */
    ArrayList<HashMap<String, String>> users;
    private static String userName, userUsername;

    private AdView adView;
    private InterstitialAd interstitial;

    Animation showUpAnimation;
    LinearLayout blinkLayout;

    private void loadInterstitial() {
        // Request a new ad if one isn't already loaded.
        if (!interstitial.isLoading() && !interstitial.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        }
    }

    @Override
    public void onBackPressed() {
        if (adView != null) {
            adView.destroy();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chanchelagatu);

        MobileAds.initialize(this, getString(R.string.ads_SDK));
        // Look up the AdView as a resource and load a request.
        adView = (AdView) this.findViewById(R.id.ad_view);

        // Create an ad.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.ads_ID));

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        adView.loadAd(adRequest);
        interstitial.loadAd(adRequest);

        showUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.showup);

        blinkLayout = (LinearLayout) findViewById(R.id.linearblinky);

        blinkLayout.setAnimation(showUpAnimation);

        recyclerView = (RecyclerView) findViewById(R.id.card_recycler_view);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);

        // setup adapter and set it to the gridview
        final GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 4);
        // Four columns per row.
        recyclerView.setLayoutManager(layoutManager);

        users = new ArrayList<HashMap<String, String>>();

        // Posted to the view's queue so the first load and its refresh indicator start after
        // onCreate returns. The null check keeps it from overlapping a running load.
        swipeRefresh.post(new Runnable() {

            @Override
            public void run() {
                if (loadTask == null) {
                    swipeRefresh.setRefreshing(true);

                    loadTask = new ChancheLagaTuUserTask();
                    loadTask.execute();
                }
            }
        });

        // Set once here; its onAdClosed callback requests the next interstitial through
        // loadInterstitial.
        interstitial.setAdListener(new AdListener() {
            public void onAdClosed() {
                loadInterstitial();
            }
        });
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        // users is emptied, and the grid told, only when no load is running to fill it.
        if (loadTask == null) {
            users.clear();
            adapter.notifyDataSetChanged();
            // Each load started from a pull also sends a fresh banner request and calls
            // interstitial.show().
            AdRequest adRequest = new AdRequest.Builder().build();
            // Start loading the ad.
            adView.loadAd(adRequest);
            interstitial.show();
            swipeRefresh.setRefreshing(true);
            loadTask = new ChancheLagaTuUserTask();
            loadTask.execute();
        }
    }

    // ------------------------------------------------------------------------

    private class ChancheLagaTuUserTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the main thread and adds one map per entry, taking "name" and "username" from
         * its "user" object. Entries missing those are skipped; a null response or a body that is
         * not a JSON array adds nothing.
         */
        @Override
        protected Void doInBackground(Void... unused) {

            ServiceHandler sh = new ServiceHandler();

            /// Making a request to url and getting response
            String jsonStr = sh.makeServiceCall("http://channels.example/list/", 1);

            //Parsing json response and adding users to users
            if (jsonStr != null) {
                try {

                    JSONArray userArray = new JSONArray(jsonStr);

                    for (int i = 0; i < userArray.length(); i++) {
                        JSONObject eachUser = userArray.getJSONObject(i);

                        try {
                            userName = eachUser.getJSONObject("user").getString("name");
                            userUsername = eachUser.getJSONObject("user").getString("username");

                            // adding each child node to HashMap key => value
                            HashMap<String, String> eachUserData = new HashMap<String, String>();
                            eachUserData.put("username", userUsername);
                            eachUserData.put("name", userName);

                            users.add(eachUserData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {

            super.onPostExecute(unused);
            // A new adapter is built over this instance's list each time. The spinner is stopped
            // and loadTask cleared so the next pull can load again.
            adapter = new UserGridAdapter(
                    users, getApplicationContext());
            adapter.notifyDataSetChanged();

            recyclerView.setAdapter(adapter);
            swipeRefresh.setRefreshing(false);
            loadTask = null;

        }
    }
}
