/*
 * Lets the user look up an address and hand one back to the calling screen. search sends the
 * trimmed query and the road radio state to the API. On success it refills the list shared with
 * the adapter and refreshes it, toasting when nothing matched; on error it passes the failure to
 * the common handler. A row tap ends the activity with that row's Address attached.
 */
package kr.co.galdario.toss.views.orders;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import ian.and.lib.base.BaseItemAdapter;
import ian.and.lib.network.volley.ApiError;
import ian.and.lib.network.volley.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import kr.co.galdario.toss.R;
import kr.co.galdario.toss.api.response.AddressesResponse;
import kr.co.galdario.toss.base.structure.TossBaseFragmentActivity;
import kr.co.galdario.toss.base.structure.TossBaseHeaderView;
import kr.co.galdario.toss.models.Address;
import kr.co.galdario.toss.views.cells.AddressSearchCell;
import kr.co.galdario.toss.views.cells.AddressSearchCell_;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

/**
 * Searches addresses by road name or by lot number. A picked address goes back to the caller
 * with result code 1 under "address".
 */
@EActivity(R.layout.activity_address_search)
public class AddressSearchActivity extends TossBaseFragmentActivity {
    /**
     * Callers compare against 1, which differs from RESULT_OK (-1) and RESULT_CANCELED (0).
     * Closing without a pick, by back press or the header button, returns RESULT_CANCELED.
     */
    public static final int RESULT_ADDRESS = 1;

    @ViewById(R.id.header)
    TossBaseHeaderView header;
    @ViewById(R.id.queryField)
    EditText queryField;
    @ViewById(R.id.roadRadio)
    RadioButton roadRadio;
    @ViewById(R.id.listView)
    ListView listView;

    @SystemService
    InputMethodManager imm;

    List<Address> items = new ArrayList<>();
    /**
     * The adapter is given items itself. search refills that same list and then notifies; it never
     * replaces the list with a new one.
     */
    AddressAdapter adapter = new AddressAdapter(items);

    @Override
    public String screenName() {
        return "AddressSearch";
    }

    @Override
    protected void onAfterViews() {
        header.setTitle(getString(R.string.addressSearch_title));
        header.addButton(true, R.drawable.comm_btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView.setAdapter(adapter);
    }

    @Click(R.id.searchBtn)
    @EditorAction(R.id.queryField)
    void search() {
        String query = queryField.getText().toString().trim();
        // A blank query such as "   " trims to length 0 and is dropped before the keyboard is
        // hidden or a request starts.
        if (query.length() == 0) return;
        imm.hideSoftInputFromWindow(queryField.getWindowToken(), 0);

        startProgress();
        // roadRadio.isChecked() is passed as the search-type flag: true when the road option is
        // selected.
        getAPI().getAddresses(roadRadio.isChecked(), query, new ApiResponse<AddressesResponse>() {
            @Override
            public void onSuccess(AddressesResponse result) {
                // Progress stops first on both the success and the error path, so the spinner does
                // not stay up after a reply.
                stopProgress();
                items.clear();
                // A null address list counts as no results: the list stays empty, the adapter is
                // refreshed and the no-result toast is shown.
                if (result.getAddresses() != null) {
                    items.addAll(result.getAddresses());
                }
                adapter.notifyDataSetChanged();
                if (items.isEmpty()) {
                    Toast.makeText(AddressSearchActivity.this, R.string.noSearchResult, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(ApiError error) {
                stopProgress();
                getAPI().baseErrorHandle(error, AddressSearchActivity.this);
            }
        });
    }

    @ItemClick(R.id.listView)
    void onAddressClick(Address address) {
        // The result is set before finish so that the caller's onActivityResult receives it.
        setResult(RESULT_ADDRESS, new Intent().putExtra("address", address));
        finish();
    }

    class AddressAdapter extends BaseItemAdapter<AddressSearchCell, Address> {
        public AddressAdapter(List<Address> items) {
            super(items);
        }

        @Override
        public AddressSearchCell inflateView() {
            return AddressSearchCell_.build(AddressSearchActivity.this);
        }

        @Override
        public void bind(AddressSearchCell cell, int position, Address item) {
            cell.bind(item);
        }
    }
}
