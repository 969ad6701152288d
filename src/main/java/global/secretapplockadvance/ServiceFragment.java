/*
 * Shows a grid of up to six promoted apps loaded as JSON when the device has a network connection,
 * and a static banner when it does not. onCreateView checks connectivity and starts GetApps, which
 * clears the shared Glob lists and downloads and parses the response off the main thread. It then
 * splits the entries between Glob.List_Data and Glob.List_Exit and binds List_Data to the grid
 * through AppGridAdapter. Tapping a cell opens that entry's app_link with an ACTION_VIEW intent,
 * looking it up by position in the same List_Data. The adapter and the click handler must
 * therefore see the same list.
 */
package global.secretapplockadvance;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceFragment extends Fragment {
    public static final String ARG_PAGE = "ARG_PAGE";
    /**
     * These keys are used both to read each JSON entry and as the keys of the per-app HashMap
     * stored in the Glob lists.
     */
    static String TAG_DATA = "data";
    static String TAG_NAME = "app_name";
    static String TAG_LINK = "app_link";
    static String TAG_IMAGES = "app_icon";
    static String TAG_ACCOUNT_LINK = "account_link";
    AppGridAdapter adapter;
    ImageView banner;
    GridView appGrid;
    private int mPage;
    private ProgressDialog pDialog;
    private String url = "http://www.apps-host.example/json_data/global_11.php";
    JSONArray apps = null;
    int i = 0, j = 0;

    public ServiceFragment() {
    }

    /**
     * The page number goes into the arguments bundle, which the framework keeps when it recreates
     * the fragment.
     */
    public static ServiceFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        ServiceFragment fragment = new ServiceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page1, container, false);
        appGrid = (GridView) view.findViewById(R.id.grv_discarditem);
        banner = (ImageView) view.findViewById(R.id.small);
        if (isOnline()) {
            try {
                // The grid stays visible but empty until onPostExecute attaches the adapter.
                banner.setVisibility(View.GONE);
                new GetApps().execute();
            } catch (Exception e) {
            }
        } else {
            // When offline no fetch is attempted, so the Glob lists keep whatever an earlier fetch
            // left in them.
            banner.setVisibility(View.VISIBLE);
            appGrid.setVisibility(View.GONE);
        }
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The position indexes Glob.List_Data directly because the adapter is built on
                    // that same list. Any exception, such as a missing link or no app to handle
                    // the intent, is swallowed, and the tap does nothing.
                    String link = Glob.List_Data.get(position).get(TAG_LINK);
                    Uri uri = Uri.parse(link);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
        return view;
    }

    public boolean isOnline() {
        // getActivity is non-null here because this method is only called from onCreateView, while
        // the fragment is attached.
        ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // A network that is still connecting counts as online.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Only getCount and getView carry data: getItem returns null and getItemId returns 0.
     */
    public class AppGridAdapter extends BaseAdapter {
        LayoutInflater inflater;
        HashMap<String, String> item = new HashMap<String, String>();
        Context context;
        ArrayList<HashMap<String, String>> data;

        public AppGridAdapter(Context context, ArrayList<HashMap<String, String>> arraylist) {
            this.context = context;
            data = arraylist;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            String imageUrl;
            TextView title;
            CircularImageView img;
            // A fresh row is inflated on every call and convertView is ignored, so rows are never
            // recycled.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.splash_adview_listitem, parent, false);
            try {
                item = data.get(position);
                imageUrl = item.get(TAG_IMAGES);
                title = (TextView) itemView.findViewById(R.id.appname);
                img = (CircularImageView) itemView.findViewById(R.id.appicon);
                title.setText(item.get(TAG_NAME));
                // Picasso loads the icon asynchronously and fills the CircularImageView when the
                // download completes.
                Picasso.with(getActivity()).load(imageUrl).into(img);
            } catch (Exception e) {
            }
            return itemView;
        }
    }

    private class GetApps extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing on the main thread before the background parse means a repeated fetch does
            // not append duplicate entries.
            Glob.List_Data.clear();
            Glob.List_Exit.clear();
            pDialog = new ProgressDialog(getActivity());
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();
            // A null result means the request failed and leads to the log-only branch below.
            String jsonStr = sh.makeServiceCall(url, 1);
            Log.d("Response: ", "> " + jsonStr);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    apps = jsonObj.getJSONArray(TAG_DATA);
                    for (int i = 0; i < apps.length(); i++) {
                        JSONObject c = apps.getJSONObject(i);
                        final HashMap<String, String> app = new HashMap<String, String>();
                        app.put(TAG_NAME, c.getString(TAG_NAME));
                        app.put(TAG_LINK, c.getString(TAG_LINK));
                        // getString throws JSONException when a key is missing. Because the catch
                        // sits outside the loop, parsing stops at that entry but keeps the ones
                        // already added. Example: if entry 3 lacks account_link, List_Data holds
                        // entries 0 to 2 and List_Exit stays empty.
                        app.put(TAG_ACCOUNT_LINK, c.getString(TAG_ACCOUNT_LINK));
                        app.put(TAG_IMAGES, c.getString(TAG_IMAGES));
                        Log.i("App Name :", "" + c.getString(TAG_NAME));
                        // The first six entries fill the grid, the rest go to the exit list
                        if (i < 6) {
                            // Example: with 10 entries, indexes 0 to 5 give the grid 6 apps and
                            // indexes 6 to 9 give List_Exit 4.
                            Glob.List_Data.add(app);
                        } else if (i > 5) {
                            Glob.List_Exit.add(app);
                        }
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ss", "Couldn't get any data from the url");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            try {
                // If the fragment has been detached, getActivity may be null or appGrid stale; the
                // resulting exception is swallowed and the grid stays empty.
                adapter = new AppGridAdapter(getActivity(), Glob.List_Data);
                appGrid.setAdapter(adapter);
            } catch (Exception e) {
            }
        }
    }
}
