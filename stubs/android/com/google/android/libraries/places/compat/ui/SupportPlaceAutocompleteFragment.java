// A stand-in for com.google.android.libraries.places.compat.ui.SupportPlaceAutocompleteFragment (Places
// SDK compatibility library), which no registry serves and whose search needs Google Play services and a
// Places API key. Written from the app's calls and the public docs.
// Its view: a horizontal LinearLayout (the fragment's root) holding the search icon (child 0, an
// ImageView), the search field (child 1, an EditText with id R.id.places_autocomplete_search_input) and a
// clear button (child 2, shown while the field has text). When the user confirms what was typed (any IME
// action or the Enter key on the field, or a tap on the search icon), the text is looked up with
// android.location.Geocoder, restricted to the filter's country when one is set, and the first match goes
// to the listener as a Place; no match or a failed lookup goes to the listener's onError with a Status.
// The lookup runs on the calling (main) thread, so the outcome is known when the action returns.
package com.google.android.libraries.places.compat.ui;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.Place;
import com.quatatra.grabcab.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/** A search field that turns what the user typed into a {@link Place} through the device's geocoder. */
public class SupportPlaceAutocompleteFragment extends Fragment {
    /** How many geocoder results are examined when a country filter has to be applied to them. */
    private static final int FILTERED_MAX_RESULTS = 5;

    private CharSequence hint;
    private CharSequence text;
    private AutocompleteFilter filter;
    private PlaceSelectionListener listener;

    private EditText searchInput;
    private ImageView clearButton;

    public SupportPlaceAutocompleteFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int pad = dp(context, 8);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);

        ImageView searchButton = new ImageView(context);
        searchButton.setImageResource(android.R.drawable.ic_menu_search);
        searchButton.setPadding(pad, pad, pad, pad);
        searchButton.setContentDescription("Search");
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        root.addView(searchButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        searchInput = new EditText(context);
        searchInput.setId(R.id.places_autocomplete_search_input);
        searchInput.setSingleLine(true);
        searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setBackground(null);
        searchInput.setHint(hint);
        if (text != null) {
            searchInput.setText(text);
        }
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An IME action comes without an event; the Enter key comes as a down and an up event.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    search();
                }
                return true;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton();
            }
        });
        root.addView(searchInput, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        clearButton = new ImageView(context);
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearButton.setPadding(pad, pad, pad, pad);
        clearButton.setContentDescription("Clear");
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setText("");
            }
        });
        root.addView(clearButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        updateClearButton();
        return root;
    }

    @Override
    public void onDestroyView() {
        if (searchInput != null) {
            text = searchInput.getText().toString();
        }
        searchInput = null;
        clearButton = null;
        super.onDestroyView();
    }

    /** Sets the hint shown in the empty search field. */
    public void setHint(CharSequence hint) {
        this.hint = hint;
        if (searchInput != null) {
            searchInput.setHint(hint);
        }
    }

    /** Sets the text in the search field (does not search). */
    public void setText(CharSequence text) {
        this.text = text;
        if (searchInput != null) {
            searchInput.setText(text);
            searchInput.setSelection(searchInput.length());
        }
    }

    /** Sets the restrictions for later searches; null removes them. */
    public void setFilter(AutocompleteFilter filter) {
        this.filter = filter;
    }

    /** Sets who is told the outcome of each search. */
    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    private void updateClearButton() {
        if (clearButton != null && searchInput != null) {
            clearButton.setVisibility(searchInput.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** Looks up what is in the search field and reports the outcome to the listener. */
    private void search() {
        Context context = getContext();
        if (context == null || searchInput == null) {
            return;
        }
        String query = searchInput.getText().toString().trim();
        if (query.isEmpty()) {
            return;
        }
        hideKeyboard(context);

        String country = filter != null ? filter.getCountry() : null;
        if (!Geocoder.isPresent()) {
            deliverError(new Status(CommonStatusCodes.ERROR, "No geocoder is available on this device"));
            return;
        }
        Locale locale = country != null
                ? new Locale(Locale.getDefault().getLanguage(), country) : Locale.getDefault();
        List<Address> addresses;
        try {
            addresses = new Geocoder(context, locale)
                    .getFromLocationName(query, country != null ? FILTERED_MAX_RESULTS : 1);
        } catch (IOException e) {
            deliverError(new Status(CommonStatusCodes.NETWORK_ERROR,
                    "Place lookup failed: " + e.getMessage()));
            return;
        }

        Address match = null;
        if (addresses != null) {
            for (Address address : addresses) {
                if (address == null || !address.hasLatitude() || !address.hasLongitude()) {
                    continue;
                }
                String code = address.getCountryCode();
                if (country == null || code == null || country.equalsIgnoreCase(code)) {
                    match = address;
                    break;
                }
            }
        }
        if (match == null) {
            deliverError(new Status(CommonStatusCodes.ERROR, "No place found for \"" + query + "\""
                    + (country != null ? " in " + country : "")));
            return;
        }

        Place place = new GeocodedPlace(placeName(match, query),
                new LatLng(match.getLatitude(), match.getLongitude()));
        setText(place.getName());
        if (listener != null) {
            listener.onPlaceSelected(place);
        }
    }

    private void deliverError(Status status) {
        if (listener != null) {
            listener.onError(status);
        }
    }

    private void hideKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && searchInput.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
    }

    /** The address's feature name unless it is only a house number, else its first line, else the query. */
    private static String placeName(Address address, String query) {
        String feature = address.getFeatureName();
        if (!TextUtils.isEmpty(feature) && !TextUtils.isDigitsOnly(feature.trim())) {
            return feature.trim();
        }
        if (address.getMaxAddressLineIndex() >= 0) {
            String line = address.getAddressLine(0);
            if (!TextUtils.isEmpty(line)) {
                return line.trim();
            }
        }
        return query;
    }

    private static int dp(Context context, int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics()));
    }

    /** A place found by the geocoder. */
    private static final class GeocodedPlace implements Place {
        private final String name;
        private final LatLng latLng;

        GeocodedPlace(String name, LatLng latLng) {
            this.name = name;
            this.latLng = latLng;
        }

        @Override
        public String getId() {
            return String.format(Locale.ROOT, "geo:%.6f,%.6f", latLng.latitude, latLng.longitude);
        }

        @Override
        public CharSequence getName() {
            return name;
        }

        @Override
        public LatLng getLatLng() {
            return latLng;
        }

        @Override
        public String toString() {
            return "Place{id=" + getId() + ", name=" + name + ", latLng=" + latLng + "}";
        }
    }
}
