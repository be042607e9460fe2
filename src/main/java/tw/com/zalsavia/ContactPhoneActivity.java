/*
 * Shows the contact phone numbers saved as a JSON array under CONTACT_PHONE in the SAVE_DATA
 * preferences, and opens the dialer for a tapped entry. initView wires the back button and the row
 * tap. It then parses the array once into contactPhoneList, building one ContactPhoneModel per
 * element, and hands the list to ContactPhoneAdapter.
 */
package tw.com.zalsavia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.zalsavia.adapter.ContactPhoneAdapter;
import tw.com.zalsavia.model.ContactPhoneModel;

public class ContactPhoneActivity extends Activity {
    private String LOG_TAG = this.getClass().getSimpleName();
    private RelativeLayout contact_phone_data = null;
    private Button contact_phone_back = null;
    private ListView contact_phone_listView = null;
    /**
     * Filled once in initView, in the same order as the saved array, so row positions from the
     * ListView index straight into it.
     */
    private ArrayList<ContactPhoneModel> contactPhoneList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_phone);
        this.initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        contact_phone_data = (RelativeLayout) findViewById(R.id.contact_phone_data);
        contact_phone_back = (Button) findViewById(R.id.contact_phone_back);
        contact_phone_listView = (ListView) findViewById(R.id.contact_phone_listView);
        contact_phone_back.setOnClickListener(this.onClickListener);
        contact_phone_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself, so no call permission is needed.
                ContactPhoneModel model = contactPhoneList.get(position);
                Uri uri = Uri.parse("tel:" + model.phoneNumber);
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
            }
        });

        SharedPreferences jsonData = getSharedPreferences("SAVE_DATA", Activity.MODE_PRIVATE);
        try {
            // A stored value that is not a JSON array throws JSONException, which is caught below.
            // The list then stays empty, and neither view's visibility is changed.
            JSONArray contactPhoneStr = new JSONArray(jsonData.getString("CONTACT_PHONE", ""));
            // A saved array with no elements skips both branches, so the views keep the visibility
            // the layout gives them.
            if (contactPhoneStr.length() > 0) {
                for (int i = 0; i < contactPhoneStr.length(); i++) {
                    JSONObject contactInfoStr = contactPhoneStr.optJSONObject(i);
                    ContactPhoneModel contactPhoneModel = new ContactPhoneModel(contactInfoStr);
                    contactPhoneList.add(contactPhoneModel);
                }
                if (contactPhoneList.size() > 0) {
                    contact_phone_data.setVisibility(View.GONE);
                    contact_phone_listView.setVisibility(View.VISIBLE);
                    // The adapter is built only after the list is fully filled, so rows and taps
                    // see the same entries.
                    ContactPhoneAdapter adapter = new ContactPhoneAdapter(this, contactPhoneList);
                    contact_phone_listView.setAdapter(adapter);
                } else {
                    contact_phone_data.setVisibility(View.VISIBLE);
                    contact_phone_listView.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // The back button closes the screen. No result is returned to the caller.
            if (id == R.id.contact_phone_back){
                finish();
            }
        }
    };

}
