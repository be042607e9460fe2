/*
 * Shows hospital information on two tabs that switch in place. One tab is a floor list built from
 * a JSON array cached in SharedPreferences. The other is a traffic panel with a fixed address and
 * a button that opens a map. initView binds the views, sends every click to one shared listener,
 * starts on the floor tab and loads the cache. After that, the listener only swaps visibility, tab
 * backgrounds and text colors, or closes the screen.
 */
package tw.com.zalsavia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import tw.com.zalsavia.adapter.FloorInfoAdapter;
import tw.com.zalsavia.model.FloorInfoModel;

public class HospitalInfoActivity extends Activity {
    
    private String LOG_TAG = getClass().getSimpleName();
    
    private RelativeLayout hospital_info_tab_left = null;
    private RelativeLayout hospital_info_tab_right = null;
    private Button hospital_info_back = null;
    private Button hospital_info_traffic_map = null;
    private TextView hospital_info_tab_left_text = null;
    private TextView hospital_info_tab_right_text = null;
    private TextView hospital_info_traffic_address = null;
    private ListView hospital_info_floor_listView = null;
    private ScrollView hospital_info_traffic_root = null;
    /**
     * Holds the floor entries parsed once in initView. It stays empty when the cache is missing or
     * unreadable, and then no adapter is attached to the list.
     */
    private ArrayList<FloorInfoModel> floorInfoList = new ArrayList<>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_info);
        initView();
    }
    
    private void initView() {
        hospital_info_back = findViewById(R.id.hospital_info_back);
        hospital_info_traffic_map = findViewById(R.id.hospital_info_traffic_map);
        hospital_info_tab_left = findViewById(R.id.hospital_info_tab_left);
        hospital_info_tab_right = findViewById(R.id.hospital_info_tab_right);
        hospital_info_tab_left_text = findViewById(R.id.hospital_info_tab_left_text);
        hospital_info_tab_right_text = findViewById(R.id.hospital_info_tab_right_text);
        hospital_info_traffic_address = findViewById(R.id.hospital_info_traffic_address);
        hospital_info_floor_listView = findViewById(R.id.hospital_info_floor_listView);
        hospital_info_traffic_root = findViewById(R.id.hospital_info_traffic_root);
        // The format string has no specifiers and no arguments, so the literal address is used
        // unchanged.
        String address = String.format("地址：範例市範例區範例路一段1號");
        hospital_info_traffic_address.setText(address);
        
        hospital_info_back.setOnClickListener(onClickListener);
        hospital_info_traffic_map.setOnClickListener(onClickListener);
        hospital_info_tab_left.setOnClickListener(onClickListener);
        hospital_info_tab_right.setOnClickListener(onClickListener);
        
        // The starting state matches the left tab: the floor list is shown and the traffic panel
        // is hidden.
        hospital_info_floor_listView.setVisibility(View.VISIBLE);
        hospital_info_traffic_root.setVisibility(View.GONE);
        
        // FLOOR_INFO is written by MainActivity.getFloorInfo after a successful server reply, so
        // on a first run the key may not exist yet.
        SharedPreferences sharedPreferences = getSharedPreferences("SAVE_DATA", MODE_PRIVATE);
        JSONArray savedArray = null;
        try {
            // With no saved value, the default "" is not valid JSON. The constructor throws
            // JSONException, the catch prints it, and floorInfoList stays empty.
            savedArray = new JSONArray(sharedPreferences.getString("FLOOR_INFO", ""));
            if (savedArray.length() > 0) {
                for (int i = 0; i < savedArray.length(); i++) {
                    FloorInfoModel floorInfoModel = new FloorInfoModel(savedArray.optJSONObject(i));
                    floorInfoList.add(floorInfoModel);
                }
                
                // The adapter is attached only when at least one entry was parsed.
                if (floorInfoList.size() > 0) {
                    FloorInfoAdapter floorInfoAdapter = new FloorInfoAdapter(this, floorInfoList);
                    hospital_info_floor_listView.setAdapter(floorInfoAdapter);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.hospital_info_back:
                    finish();
                    break;
                case R.id.hospital_info_traffic_map:
                    // Builds a geo URI from fixed coordinates plus a place-name query for the map
                    // app to search.
                    String uriPlace = "geo:23.5000000,121.0000000?q="+"範例醫院";
                    Uri uri = Uri.parse(uriPlace);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Limiting the intent to the Google Maps package makes resolveActivity return
                    // null when that app is not installed. The click then does nothing instead of
                    // throwing ActivityNotFoundException.
                    intent.setPackage("com.google.android.apps.maps");
                    if (intent.resolveActivity(getPackageManager()) != null)
                        startActivity(intent);

                    break;
                case R.id.hospital_info_tab_left:

                    // Left tab selected: it gets the pressed (_p) background and white text, the
                    // right tab gets the normal (_n) background and gray text, and the floor list
                    // is shown.
                    hospital_info_tab_left.setBackgroundResource(R.drawable.btn_tab_left_p);
                    hospital_info_tab_right.setBackgroundResource(R.drawable.btn_tab_right_n);
                    hospital_info_floor_listView.setVisibility(View.VISIBLE);
                    hospital_info_traffic_root.setVisibility(View.GONE);
                    hospital_info_tab_left_text.setTextColor(Color.parseColor("#ffffff"));
                    hospital_info_tab_right_text.setTextColor(Color.parseColor("#878787"));

                    break;
                case R.id.hospital_info_tab_right:

                    // Mirror of the left-tab case: the traffic panel is shown and the two tabs
                    // swap backgrounds and text colors.
                    hospital_info_tab_left.setBackgroundResource(R.drawable.btn_tab_left_n);
                    hospital_info_tab_right.setBackgroundResource(R.drawable.btn_tab_right_p);
                    hospital_info_floor_listView.setVisibility(View.GONE);
                    hospital_info_traffic_root.setVisibility(View.VISIBLE);
                    hospital_info_tab_left_text.setTextColor(Color.parseColor("#878787"));
                    hospital_info_tab_right_text.setTextColor(Color.parseColor("#ffffff"));

                    break;
            }
        }
    };
}
