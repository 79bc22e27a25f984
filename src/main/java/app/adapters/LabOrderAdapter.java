/*
 * Shows a patient's lab orders as a list in which at most one completed order can be expanded to
 * show its report. The adapter keeps the expanded row in selectedPosition. A tap on an order
 * header goes through toggleOrder, which changes that index and rebinds every row. bindOrder then
 * collapses every other row and has the selected row's holder fetch a culture, tabular or textual
 * report, chosen by the order's template type. Each fetch runs asynchronously with the host's
 * bearer token. Its callback fills the holder's panel only if showsExpandedOrder still matches,
 * and it feeds the rows to one of three result adapters kept in fields shared by all holders.
 */
package app.adapters;

import app.resources.AppResourceIds;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.LayoutRes;
import app.resources.StringRes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;

import interfaces.FragmentNavigator;

import app.util.BottomSheetDialogs;
import app.util.AppUtils;
import app.util.DividerDecoration;

import app.network.ApiUtils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import om.gov.moh.phr.apimodels.ApiLabOrdersListHolder;
import om.gov.moh.phr.apimodels.ApiLabResultCultureHolder;
import om.gov.moh.phr.apimodels.ApiTextualDataHolder;
import om.gov.moh.phr.apimodels.DLabResultsHolder;
import om.gov.moh.phr.network.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LabOrderAdapter extends RecyclerView.Adapter {
    /**
     * The list passed in is kept by reference and indexed by adapter position in bindOrder and
     * showsExpandedOrder.
     */
    private final ArrayList<ApiLabOrdersListHolder.LabOrder> orders;
    private final Context context;
    /**
     * Adapter position of the single expanded order, or -1 when every order is collapsed; all
     * holders read this one value.
     */
    private int selectedPosition = -1;
    /**
     * Assigned in onCreateViewHolder, so it is set before any holder can start a report request.
     */
    private ApiService apiService;
    /**
     * The same object as context, cast in the constructor; it supplies the access token for every
     * report request.
     */
    private final FragmentNavigator host;
    /**
     * These three result adapters belong to the outer adapter, not to a holder. Each setup method
     * replaces one of them, and bindOrder clears whichever instance was created last.
     */
    private CultureAdapter cultureAdapter;
    private TabularResultAdapter tabularAdapter;
    private TextualDataAdapter textualAdapter;


    public LabOrderAdapter(ArrayList<ApiLabOrdersListHolder.LabOrder> orders, Context context) {
        this.orders = orders;
        this.context = context;
        // The constructor throws ClassCastException unless the context also implements
        // FragmentNavigator.
        this.host = (FragmentNavigator) context;
    }

    /**
     * Decodes the collapsed-arrow drawable and mirrors it left to right. preScale(-1, 1) negates
     * the x axis, and createBitmap applies that matrix with filtering over the full width and
     * height. It is used whenever the selected language is not "en".
     */
    private Bitmap flipBitmap() {

        Bitmap arrowDown = BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_arrow_collapsed);
        Matrix ms = new Matrix();
        ms.preScale(-1, 1);
        return Bitmap.createBitmap(arrowDown, 0, 0, arrowDown.getWidth(), arrowDown.getHeight(), ms, true);
    }

    private void showStatusToast(String status, View view) {
        Toast.makeText(context, status, Toast.LENGTH_SHORT).show();
    }

    /**
     * A completed order that is not already expanded becomes the selection; any other tap,
     * including one on a non-completed order, collapses everything. For example, with row 1
     * expanded, tapping completed row 3 sets selectedPosition to 3, and tapping row 3 again resets
     * it to -1. notifyDataSetChanged rebinds all rows, so the old row collapses and the new one
     * starts its report request.
     */
    private void toggleOrder(ApiLabOrdersListHolder.LabOrder order, int position, View view) {
        if (order.getStatus().equals("completed") && selectedPosition != position) {
            selectedPosition = position;
            notifyDataSetChanged();
        } else {
            selectedPosition = -1;
            notifyDataSetChanged();
        }
    }

    public class LabOrderViewHolder extends RecyclerView.ViewHolder {
        TextView procedureText;
        ImageView statusButton;
        ImageView arrowIcon;
        ConstraintLayout expandButton;
        private final AVLoadingIndicatorView loadingIndicator;
        ConstraintLayout resultsPanel;
        TextView releasedText;
        TextView conclusionText;
        RecyclerView resultsList;
        LinearLayout tabularHeader;

        /**
         * Every result view starts hidden and the spinner is stopped. The load callbacks show them
         * only after a successful report.
         */
        public LabOrderViewHolder(View itemView) {
            super(itemView);
            procedureText = itemView.findViewById(AppResourceIds.lab_order_details);
            statusButton = itemView.findViewById(AppResourceIds.lab_order_status);
            arrowIcon = itemView.findViewById(AppResourceIds.lab_order_arrow);

            Bitmap arrowDown = BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_arrow_collapsed);
            arrowIcon.setImageBitmap(arrowDown);

            expandButton = itemView.findViewById(AppResourceIds.lab_order_header);

            loadingIndicator = itemView.findViewById(AppResourceIds.lab_order_loading);
            loadingIndicator.smoothToHide();

            resultsPanel = itemView.findViewById(AppResourceIds.lab_result_panel);
            resultsPanel.setVisibility(View.GONE);

            releasedText = itemView.findViewById(AppResourceIds.lab_result_released_time);
            releasedText.setVisibility(View.GONE);


            conclusionText = itemView.findViewById(AppResourceIds.lab_result_conclusion);
            conclusionText.setVisibility(View.GONE);

            resultsList = itemView.findViewById(AppResourceIds.lab_result_list);
            tabularHeader = itemView.findViewById(AppResourceIds.lab_tabular_header);
            tabularHeader.setVisibility(View.GONE);
        }


        /**
         * Shows the spinner, then asks the service for the culture report with a bearer header
         * built from the host's current token. The request is enqueued, so this method returns at
         * once.
         */
        private void loadCultureReport(String orderId, String patientId) {
            loadingIndicator.show();

            String apiToken = host.getAccessToken().getToken();

            // Retrofit on Android delivers onResponse and onFailure on the main thread, which is
            // why the callbacks touch views directly.
            apiService.labReportCulture(ApiUtils.bearerHeader(apiToken), orderId, patientId)
                    .enqueue(new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) {
                            if (context != null) {
                                // Only a 2xx status enters this branch, and only exactly 200 reads
                                // the body. Any other 2xx status skips straight to hiding the
                                // spinner and shows nothing.
                                if (response.isSuccessful()) {
                                    if (response.code() == 200) {
                                        try {
                                            if (response.body() != null) {
                                                // The body is read once as a string, because it is
                                                // parsed twice: first as a JSONObject to check the
                                                // result code, then by Gson into the typed holder.
                                                String body = ((ResponseBody) response.body()).string();
                                                JSONObject object = new JSONObject(body);
                                                int resultCode = object.getInt("code");
                                                // A "code" value of 0 in the JSON marks a usable
                                                // report. Any other value shows the generic sorry
                                                // dialog. A missing "code" field throws
                                                // JSONException, which is caught below.
                                                if (resultCode == 0) {
                                                    // The spinner is hidden before the staleness check.
                                                    // A report discarded by the early return still stops
                                                    // it, even though the return skips the hide at the
                                                    // end of this callback.
                                                    loadingIndicator.hide();
                                                    if (!showsExpandedOrder(orderId))
                                                        return;

                                                    conclusionText.setVisibility(View.VISIBLE);
                                                    releasedText.setVisibility(View.VISIBLE);
                                                    resultsPanel.setVisibility(View.VISIBLE);

                                                    ApiLabResultCultureHolder resultsHolder = new Gson().fromJson(body, ApiLabResultCultureHolder.class);
                                                    ApiLabResultCultureHolder.CultureResult result = resultsHolder.getResult();
                                                    releasedText.setText(context.getResources().getString(StringRes.relased_time) + "   " + result.getReleasedTime());
                                                    conclusionText.setText(result.getConclusion());

                                                    // The culture list is built only when the report
                                                    // carries culture rows. Otherwise resultsList keeps
                                                    // whatever adapter it had.
                                                    if (result.getCulture() != null) {
                                                        setupCultureList();
                                                        updateCultureItems(result.getCulture());
                                                    }


                                                } else {
                                                    BottomSheetDialogs.Companion.showInfoDialog(context, "",
                                                            context.getResources().getString(StringRes.CatchSorryDialogTitle),
                                                            context.getResources().getString(StringRes.sorryDialogButton),
                                                            DrawableRes.ic_dialog_error);
                                                }
                                            }
                                        } catch (IOException |
                                                 JSONException e) {
                                            // Read or parse errors are only printed; the hide
                                            // below still runs, and no dialog is shown.
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    // On 401 or 403 the user is logged out, and then the dialog is
                                    // shown as for any other non-2xx status.
                                    if (response.code() == 401 || response.code() == 403)
                                        AppUtils.logout(context);
                                    BottomSheetDialogs.Companion.showLayoutDialog(context);
                                }
                                // Runs after every response path, including the success path that
                                // already called hide().
                                loadingIndicator.hide();
                            }
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            if (context != null) {
                                // Network or conversion failures show a dialog and stop the
                                // spinner; the panel stays as it was.
                                BottomSheetDialogs.Companion.showStringDialog(context);
                                loadingIndicator.hide();
                            }
                        }
                    });

        }

        /**
         * Follows the same request and response handling as loadCultureReport, but it also shows
         * the tabular header and always builds the tabular list.
         */
        private void loadTabularReport(String orderId, String patientId) {
            loadingIndicator.show();

            String apiToken = host.getAccessToken().getToken();

            apiService.labReportTabular(ApiUtils.bearerHeader(apiToken), orderId, patientId)
                    .enqueue(new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) {
                            if (context != null) {
                                if (response.isSuccessful()) {
                                    if (response.code() == 200) {
                                        try {
                                            if (response.body() != null) {
                                                String body = ((ResponseBody) response.body()).string();
                                                JSONObject object = new JSONObject(body);
                                                int resultCode = object.getInt("code");
                                                if (resultCode == 0) {
                                                    loadingIndicator.hide();
                                                    if (!showsExpandedOrder(orderId))
                                                        return;

                                                    conclusionText.setVisibility(View.VISIBLE);
                                                    releasedText.setVisibility(View.VISIBLE);
                                                    resultsPanel.setVisibility(View.VISIBLE);
                                                    tabularHeader.setVisibility(View.VISIBLE);
                                                    DLabResultsHolder resultsHolder = new Gson().fromJson(body, DLabResultsHolder.class);
                                                    String conclusion = resultsHolder.getResult().getConclusion();
                                                    // The colour test matches the exact string
                                                    // "Abnormal", while translateConclusion compares in
                                                    // lower case. For example, "abnormal" gets the
                                                    // normal colour but the translated abnormal text.
                                                    if (conclusion.equals("Abnormal"))
                                                        conclusionText.setTextColor(context.getResources().getColor(ColorRes.abnormal_result));
                                                    else
                                                        conclusionText.setTextColor(context.getResources().getColor(ColorRes.normal_result));

                                                    conclusionText.setText(translateConclusion(conclusion));
                                                    String releasedTime = resultsHolder.getResult().getReleasedTime();
                                                    releasedText.setText(context.getResources().getString(StringRes.relased_time)+ " " +releasedTime);

                                                    // The list is set up before the items are passed on,
                                                    // because updateTabularItems calls the
                                                    // tabularAdapter field that setupTabularList has
                                                    // just replaced.
                                                    setupTabularList();
                                                    updateTabularItems(resultsHolder.getResult().getTabularData());

                                                } else {
                                                    BottomSheetDialogs.Companion.showInfoDialog(context, "",
                                                            context.getResources().getString(StringRes.CatchSorryDialogTitle),
                                                            context.getResources().getString(StringRes.sorryDialogButton),
                                                            DrawableRes.ic_dialog_error);
                                                }
                                            }
                                        } catch (IOException |
                                                 JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    if (response.code() == 401 || response.code() == 403)
                                        AppUtils.logout(context);
                                    BottomSheetDialogs.Companion.showLayoutDialog(context);
                                }
                                loadingIndicator.hide();
                            }
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            if (context != null) {
                                BottomSheetDialogs.Companion.showStringDialog(context);
                                loadingIndicator.hide();
                            }
                        }
                    });

        }

        /**
         * Maps a conclusion to a localised string ignoring case. "Abnormal" or "ABNORMAL" gives
         * the abnormal string, "normal" gives the normal string, and any other value, such as
         * "pending", gives the indefinite string.
         */
        private String translateConclusion(String status) {
            String result;
            switch (status.toLowerCase()) {
                case "abnormal":
                    result = context.getResources().getString(StringRes.indormal);
                    break;
                case "normal":
                    result = context.getResources().getString(StringRes.normal);
                    break;
                default:
                    result = context.getResources().getString(StringRes.indefinite);
                    break;
            }
            return result;
        }


        /**
         * Follows the same request and response handling as loadCultureReport. The report's
         * textual data always goes to a fresh textual adapter, and the conclusion is shown without
         * translation or colouring.
         */
        private void loadTextualReport(String orderId, String patientId) {
            loadingIndicator.show();

            String apiToken = host.getAccessToken().getToken();

            apiService.labReportTextual(ApiUtils.bearerHeader(apiToken), orderId, patientId)
                    .enqueue(new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) {
                            if (context != null) {
                                if (response.isSuccessful()) {
                                    if (response.code() == 200) {
                                        try {
                                            if (response.body() != null) {
                                                String body = ((ResponseBody) response.body()).string();
                                                JSONObject object = new JSONObject(body);
                                                int resultCode = object.getInt("code");
                                                if (resultCode == 0) {
                                                    loadingIndicator.hide();
                                                    if (!showsExpandedOrder(orderId))
                                                        return;
                                                    conclusionText.setVisibility(View.VISIBLE);
                                                    releasedText.setVisibility(View.VISIBLE);
                                                    resultsPanel.setVisibility(View.VISIBLE);

                                                    ApiTextualDataHolder resultsHolder = new Gson().fromJson(body, ApiTextualDataHolder.class);
                                                    ApiTextualDataHolder.TextualLabResult result = resultsHolder.getResult();
                                                    releasedText.setText(context.getResources().getString(StringRes.relased_time) + "   " + result.getReleasedTime());
                                                    conclusionText.setText(result.getConclusion());

                                                    setupTextualList();
                                                    updateTextualItems(result.getTextualData());
                                                } else {
                                                    BottomSheetDialogs.Companion.showInfoDialog(context, "",
                                                            context.getResources().getString(StringRes.CatchSorryDialogTitle),
                                                            context.getResources().getString(StringRes.sorryDialogButton),
                                                            DrawableRes.ic_dialog_error);
                                                }
                                            }
                                        } catch (IOException |
                                                 JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    if (response.code() == 401 || response.code() == 403)
                                        AppUtils.logout(context);
                                    BottomSheetDialogs.Companion.showLayoutDialog(context);
                                }
                                loadingIndicator.hide();
                            }
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            if (context != null) {
                                BottomSheetDialogs.Companion.showStringDialog(context);
                                loadingIndicator.hide();
                            }
                        }
                    });

        }

        /**
         * True while this holder still shows the expanded order with this id; a report that
         * arrives after a collapse, or after the holder was rebound to another order, is not shown.
         */
        private boolean showsExpandedOrder(String orderId) {
            // getAdapterPosition returns NO_POSITION while the holder is unbound or its position
            // is pending a layout, so no report is shown then.
            int boundPosition = getAdapterPosition();
            return boundPosition != RecyclerView.NO_POSITION && boundPosition == selectedPosition
                    && orderId.equals(orders.get(boundPosition).getOrderId());
        }

        /**
         * The divider is added to resultsList only once, however often a report is set up.
         */
        private void setupCultureList() {
            cultureAdapter = new CultureAdapter();
            DividerDecoration itemDecorator = new DividerDecoration(ContextCompat.getDrawable(context, DrawableRes.list_divider));
            if (resultsList.getItemDecorationCount() == 0)
                resultsList.addItemDecoration(itemDecorator);
            resultsList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            resultsList.setAdapter(cultureAdapter);
        }

        /**
         * Each call creates a new tabular adapter in the shared field. The divider check is the
         * same as in setupCultureList, so a holder keeps at most the one divider added by either
         * method.
         */
        private void setupTabularList() {
            tabularAdapter = new TabularResultAdapter(context);
            DividerDecoration itemDecorator = new DividerDecoration(ContextCompat.getDrawable(context, DrawableRes.list_divider));
            if (resultsList.getItemDecorationCount() == 0)
                resultsList.addItemDecoration(itemDecorator);
            resultsList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            resultsList.setAdapter(tabularAdapter);

        }

        /**
         * No divider is added here. If this holder showed a culture or tabular report earlier, the
         * divider added then is still on resultsList.
         */
        private void setupTextualList() {
            textualAdapter = new TextualDataAdapter();
            resultsList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            resultsList.setAdapter(textualAdapter);
        }

        /**
         * The raw list goes straight to the culture adapter. It must be called after
         * setupCultureList, or cultureAdapter may be null or belong to another holder.
         */
        private void updateCultureItems(ArrayList items) {
            cultureAdapter.setCultures(items);
        }

        private void updateTabularItems(ArrayList<DLabResultsHolder.TabularData> items) {
            tabularAdapter.setItems(items);
        }

        private void updateTextualItems(ArrayList items) {
            textualAdapter.setItems(items);
        }
    }

    @Override
    public LabOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(LayoutRes.item_lab_order, parent, false);
        // The service is rebuilt against a fixed base URL for every new holder, replacing the
        // instance that earlier holders use when they start a request.
        apiService = ApiUtils.retrofit("https://records.example/api/", context).create(ApiService.class);


        return new LabOrderViewHolder(view);
    }

    public void bindOrder(LabOrderViewHolder holder, int position) {
        ApiLabOrdersListHolder.LabOrder order = orders.get(position);

        // Builds HTML with the procedure name in bold, followed by small grey text that holds the
        // order date and the ordering person, each after its localised label.
        holder.procedureText.setText(Html.fromHtml("<br><strong>" + order.getProcName() + "<br></strong>" + "<br><small>" +
                "<font color='#B1BCBE'>" + context.getResources().getString(StringRes.order_date_title) + " " + order.getOrderDate() + "<br>" +
                context.getResources().getString(StringRes.ordered_by) + " " + order.getOrderedBy() + "." + "</small></font>"));

        // The arrow is set for language here and set again in both branches below, which also pick
        // collapsed or expanded.
        if (AppUtils.getSelectedLanguage(context).equals("en"))
            holder.arrowIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_arrow_collapsed));
        else
            holder.arrowIcon.setImageBitmap(flipBitmap());

        // Updating status
        String status = order.getStatus();
        // Only "completed" shows the arrow. A status outside these seven cases changes neither the
        // background nor the arrow visibility, so a recycled view keeps its earlier state.
        switch (status) {
            case "draft":
                holder.statusButton.setBackground(ContextCompat.getDrawable(context, DrawableRes.bg_status_draft));
                holder.arrowIcon.setVisibility(View.INVISIBLE);
                break;
            case "requested":
                holder.statusButton.setBackground(ContextCompat.getDrawable(context, DrawableRes.bg_status_requested));
                holder.arrowIcon.setVisibility(View.INVISIBLE);
                break;
            case "received":
                holder.statusButton.setBackground(ContextCompat.getDrawable(context, DrawableRes.bg_status_received));
                holder.arrowIcon.setVisibility(View.INVISIBLE);
                break;
            case "accepted":
                holder.statusButton.setBackground(ContextCompat.getDrawable(context, DrawableRes.bg_status_accepted));
                holder.arrowIcon.setVisibility(View.INVISIBLE);
                break;
            case "rejected":
                holder.statusButton.setBackground(ContextCompat.getDrawable(context, DrawableRes.bg_status_rejected));
                holder.arrowIcon.setVisibility(View.INVISIBLE);
                break;
            case "completed":
                holder.statusButton.setBackground(ContextCompat.getDrawable(context, DrawableRes.bg_status_completed));
                holder.arrowIcon.setVisibility(View.VISIBLE);
                break;
            case "cancelled":
                holder.statusButton.setBackground(ContextCompat.getDrawable(context, DrawableRes.bg_status_cancelled));
                holder.arrowIcon.setVisibility(View.INVISIBLE);
                break;
        }

        holder.statusButton.setOnClickListener(view -> showStatusToast(status, view));

        // Expanding item
        String templateType = order.getTemplateType();
        // The lambda captures the position and order of this bind; the next notifyDataSetChanged
        // rebinds it with fresh values.
        holder.expandButton.setOnClickListener(view -> toggleOrder(order, position, view));

        // For a collapsed row, the arrow is reset and the result adapter matching the template
        // type is emptied. Because that adapter is shared, this clears the most recently created
        // one, whichever row it is attached to. Template types other than "D", "H" and "C" clear
        // nothing.
        if (selectedPosition != position) {
            holder.resultsPanel.setVisibility(View.GONE);
            if(AppUtils.getSelectedLanguage(context).equals("en")){
                Bitmap arrowDown = BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_arrow_collapsed);
                holder.arrowIcon.setImageBitmap(arrowDown);
            }else{
                holder.arrowIcon.setImageBitmap(flipBitmap());
            }
            switch (templateType) {
                case "D":
                    if (tabularAdapter != null)
                        tabularAdapter.clearItems();
                    holder.tabularHeader.setVisibility(View.GONE);
                    break;
                case "H":
                    if (textualAdapter != null)
                        textualAdapter.clearItems();
                    break;
                case "C":
                    if (cultureAdapter != null)
                        cultureAdapter.clear();
                    break;
            }
        } else {
            // The expanded arrow is the plain drawable for every language, without mirroring.
            holder.resultsPanel.setVisibility(View.VISIBLE);
            Bitmap arrowUpBitmap = BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_arrow_expanded);
            holder.arrowIcon.setImageBitmap(arrowUpBitmap);

            // Every bind of the selected row starts a new request. Each notifyDataSetChanged after
            // a toggle therefore fetches the report again, and template types other than "D", "H"
            // and "C" fetch nothing.
            switch (order.getTemplateType()) {
                case "D":
                    holder.loadTabularReport(order.getOrderId(), order.getPatientId());
                    break;
                case "H":
                    holder.loadTextualReport(order.getOrderId(), order.getPatientId());
                    break;
                case "C":
                    holder.loadCultureReport(order.getOrderId(), order.getPatientId());
                    break;
            }
        }
    }


    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, so this cast always succeeds.
        bindOrder((LabOrderViewHolder) holder, position);
    }
}
