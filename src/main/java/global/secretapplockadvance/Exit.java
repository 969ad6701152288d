/*
 * Shows a grid of entries taken from Glob.List_Exit, or a fallback layout when that list is empty,
 * and offers two ways off the screen. The Exit button closes the task through finishAffinity.
 * Cancel and the back icon return to PasscodeActivity, and the hardware back key is ignored. The
 * list is read once at onCreate to choose grid or fallback, and again on every cell click by
 * position. It must therefore be filled before this screen opens and stay in the same order while
 * it is shown.
 */
package global.secretapplockadvance;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import info.hoang8f.widget.FButton;

import java.util.ArrayList;
import java.util.HashMap;

public class Exit extends Activity {
    ImageView exitIcon;
    ExitAdapter adapter;
    private FButton btnExit, btnCancel;
    GridView grid;
    LinearLayout ll_exit;
    ImageView back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_layout);

        exitIcon = (ImageView) findViewById(R.id.iv_exit);
        back = (ImageView) findViewById(R.id.back);

        btnExit = (FButton) findViewById(R.id.set_exit);
        ll_exit = (LinearLayout) findViewById(R.id.ll_exit);
        btnCancel = (FButton) findViewById(R.id.set_cancel);
        // FLAG_ACTIVITY_CLEAR_TOP means that if a PasscodeActivity is already in the back stack,
        // everything above it is finished and it comes to the front, instead of a second copy
        // being stacked on top.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent i = new Intent(getApplicationContext(),
                            PasscodeActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        btnExit.setOnClickListener(new View.OnClickListener() {
            // finishAffinity exists only from API 16, and this annotation tells lint the call is
            // intended at that level.
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onClick(View v) {
                try {
                    // Finishes this activity and every activity below it in the current task that
                    // shares its affinity, so the app is left rather than only this screen.
                    finishAffinity();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        grid = (GridView) findViewById(R.id.gridView1);

        try {
            // A size of at least one selects the grid and hides ll_exit. An empty list hides the
            // grid and shows ll_exit instead. Any exception is swallowed, which leaves both views
            // in their layout defaults.
            if (Glob.List_Exit.size() >= 1) {
                adapter = new ExitAdapter(Exit.this, Glob.List_Exit);
                grid.setAdapter(adapter);
                ll_exit.setVisibility(View.GONE);
            } else {
                ll_exit.setVisibility(View.VISIBLE);
                grid.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }

        // The clicked position i indexes the same list the adapter draws from, so the nth cell
        // opens the link of the nth map. Failures are swallowed, including startActivity finding
        // no app to handle the view intent.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int i,
                    long id) {
                try {
                    String link = Glob.List_Exit.get(i).get(ServiceFragment.TAG_LINK);

                    Uri uri = Uri.parse(link);

                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(getApplicationContext(), PasscodeActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The empty body keeps the back key from closing this screen, so the user has to leave through
     * the buttons or the back icon.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }

    /**
     * Returns true only when an active network exists and is connected or connecting. A null
     * NetworkInfo or any exception gives false.
     */
    public boolean isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Binds each map in the list to one inflated cell: the name goes into a text view and the
     * image URL is loaded into a circular image.
     */
    public class ExitAdapter extends BaseAdapter {
        ArrayList<HashMap<String, String>> data;
        Context context;
        LayoutInflater inflater;

        /**
         * Reassigned on every getView call, so it only ever holds the map of the row bound most
         * recently.
         */
        HashMap<String, String> item = new HashMap<String, String>();

        /**
         * Keeps the list reference itself, so changes to Glob.List_Exit appear the next time rows
         * are drawn, but the grid is not told about them.
         */
        public ExitAdapter(Context context,
                ArrayList<HashMap<String, String>> arraylist) {
            this.context = context;
            this.data = arraylist;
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

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh view is inflated on every call and convertView is ignored, which is why the
            // ViewHolder lint warning is suppressed above.
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.splash_adview_listitem,
                    parent, false);

            // Any failure while binding a row is swallowed, so a bad entry shows as an empty cell
            // rather than crashing the grid.
            try {
                item = data.get(position);
                String imageUrl = item.get(ServiceFragment.TAG_IMAGES);
                TextView title = (TextView) itemView.findViewById(R.id.appname);
                CircularImageView img = (CircularImageView) itemView.findViewById(R.id.appicon);
                title.setText(item.get(ServiceFragment.TAG_NAME));
                // Picasso loads the URL asynchronously and sets the image when it arrives, so
                // getView returns before the icon is shown.
                Picasso.with(Exit.this.getApplicationContext()).load(imageUrl).into(img);

            } catch (Exception e) {

            }

            return itemView;
        }
    }
}
