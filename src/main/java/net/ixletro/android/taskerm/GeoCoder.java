/*
 * Lets the user type an address or place name, looks it up with the platform Geocoder on a
 * background thread, and lists the matches. Tapping a match ends the activity with RESULT_OK and
 * that match's coordinates. showResults fills the addresses list and the adapter side by side, so
 * a row's position is also its index in addresses, which the click handler relies on. Both are
 * touched only on the UI thread.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the places that match an address or a name, and returns the chosen one's latitude and
 * longitude as the "lat" and "lng" extras.
 */
public class GeoCoder extends Activity {

    private static final String TAG = "GeoCoder";
    /**
     * The most matches getFromLocationName is asked to return.
     */
    private static final int MAX_RESULTS = 10;

    private EditText queryText;
    private ArrayAdapter<String> adapter;
    /**
     * Runs parallel to the adapter's rows: entry i is the address shown in row i.
     */
    private final List<Address> addresses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that it takes effect on this activity's
        // window.
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setTitle(ResourceStrings.getFormattedString(this, R.string.pl_address));

        queryText = new EditText(this);
        queryText.setSingleLine(true);
        queryText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        queryText.setOnEditorActionListener((v, actionId, event) -> {
            // Some keyboards send a plain Enter key event instead of the search action, so either
            // one starts a search. Returning true consumes the event.
            boolean enter = (event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
            if ((actionId == EditorInfo.IME_ACTION_SEARCH) || enter) {
                search();
                return true;
            }
            return false;
        });
        Button searchButton = new Button(this);
        searchButton.setText(ResourceStrings.getFormattedString(this, R.string.an_search));
        searchButton.setOnClickListener(v -> search());

        LinearLayout queryRow = new LinearLayout(this);
        // A width of 0 with weight 1 lets the field take all the width that the button leaves.
        queryRow.addView(queryText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        queryRow.addView(searchButton);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView results = new ListView(this);
        results.setAdapter(adapter);
        results.setOnItemClickListener((parent, view, position, id) -> {
            Address address = addresses.get(position);
            setResult(RESULT_OK, new Intent()
                    .putExtra("lat", address.getLatitude())
                    .putExtra("lng", address.getLongitude()));
            finish();
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(queryRow);
        // A height of 0 with weight 1 makes the list fill everything below the query row.
        layout.addView(results, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }

    /** One line per address: its address lines joined, or its feature name. */
    static String describe(Address address) {
        List<String> lines = new ArrayList<>();
        // Runs from 0 to getMaxAddressLineIndex inclusive. An address with no lines reports -1, so
        // the loop doesn't run and the feature name is used instead.
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
            lines.add(address.getAddressLine(i));
        if (lines.isEmpty() && (address.getFeatureName() != null))
            lines.add(address.getFeatureName());
        // With neither address lines nor a feature name, the result is an empty string.
        return TextUtils.join(", ", lines);
    }

    private void search() {
        final String query = queryText.getText().toString().trim();
        // A blank query is ignored and the current list is kept.
        if (query.isEmpty())
            return;
        // The geocoder asks a server, so it runs off the UI thread.
        new Thread(() -> {
            List<Address> found = null;
            try {
                found = new Geocoder(GeoCoder.this).getFromLocationName(query, MAX_RESULTS);
            } catch (Exception e) {
                Logger.logWarning(TAG, "search: " + e);
            }
            final List<Address> result = (found == null) ? new ArrayList<Address>() : found;
            // Results are handed back to the UI thread because the adapter and the addresses list
            // may only change there.
            runOnUiThread(() -> showResults(result));
        }).start();
    }

    private void showResults(List<Address> found) {
        // The lookup can finish after the user has left. In that case nothing is shown.
        if (isFinishing())
            return;
        addresses.clear();
        adapter.clear();
        for (Address address : found) {
            // Matches that lack either coordinate are left out, since tapping a row must return
            // both.
            if (address.hasLatitude() && address.hasLongitude()) {
                addresses.add(address);
                adapter.add(describe(address));
            }
        }
        // This message is also shown when every match lacked coordinates.
        if (addresses.isEmpty())
            Toast.makeText(this, ResourceStrings.getFormattedString(this, R.string.f_nothing_found), Toast.LENGTH_SHORT).show();
    }
}
