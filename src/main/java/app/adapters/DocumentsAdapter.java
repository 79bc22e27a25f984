/*
 * Rows come from the documents list, which filterDocuments rebuilds from the allDocuments
 * snapshot, and bindDocument fills each card and routes taps through onDocumentClicked. Which
 * constructor was used decides the routing: with an ItemActionListener a tap goes to onItemClick,
 * otherwise the FragmentNavigator opens the viewer. With "en" a card shows English type names and
 * the plain viewer icon, and with any other language the Nls name and a mirrored icon.
 */
package app.adapters;

import app.R;
import interfaces.FragmentNavigator;
import interfaces.ItemActionListener;
import app.util.AppUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import om.gov.moh.phr.apimodels.ApiUploadsDocsHolder.ApiUploadDocInfo;
import om.gov.moh.phr.fragments.ShifaViewerFragment;

/**
 * Shows documents and narrows them by a text filter: the user's uploaded documents (a tap opens
 * the viewer through the navigator) or the documents of providers (a tap goes to the screen).
 */
public class DocumentsAdapter extends RecyclerView.Adapter {

    /** What a row shows of a document. */
    public interface Document {
        String getDocTypeName();
        String getDocTypeNameNls();
        String getSource();
        String getCreatedDateTimestamp();
        String getStatus();
        int getTypeDrawable();
    }

    private final Context context;
    private final ArrayList<Document> documents;
    /**
     * Never changed after construction, so clearing the filter always restores the list as it was
     * passed in.
     */
    private final ArrayList<Document> allDocuments;

    private final FragmentNavigator callback;
    /** Set for providers' documents, which have no status: the screen opens the tapped one. */
    private ItemActionListener listener;

    /**
     * documents is the displayed list and is cleared and refilled by filterDocuments, so the
     * caller's list changes too. allDocuments is a full copy taken here and is the unfiltered
     * source for every filter.
     */
    public DocumentsAdapter(FragmentNavigator callback, ArrayList documents, Context context) {
        this.documents = documents;
        this.context = context;
        this.allDocuments = new ArrayList<Document>();
        this.allDocuments.addAll(documents);
        this.callback = callback;
    }

    /**
     * Passes a null navigator, so every holder hides its status line. The listener is assigned
     * before any bind can run.
     */
    public DocumentsAdapter(ArrayList documents, Context context, ItemActionListener listener) {
        this(null, documents, context);
        this.listener = listener;
    }


    public class DocumentViewHolder extends RecyclerView.ViewHolder {
        TextView docTypeText;
        TextView sourceText;
        TextView dateText;
        CardView cardView;
        ImageView thumbnailView;
        ImageButton viewerButton ;
        TextView statusText;
        public DocumentViewHolder(View itemView) {
            super(itemView);
            this.docTypeText = itemView.findViewById(R.id.doc_text);
            this.sourceText = itemView.findViewById(R.id.doc_detail);
            this.dateText = itemView.findViewById(R.id.created_date);
            this.cardView = itemView.findViewById(R.id.document_card);
            this.thumbnailView = itemView.findViewById(R.id.file_icon);
            this.viewerButton = itemView.findViewById(R.id.button_icon);
            this.statusText= itemView.findViewById(R.id.doc_status_text);
            // The status line is hidden whenever the profile has a selected member, and for
            // providers' documents.
            if(callback == null || callback.getProfileState().getSelectedMember() != null) {
                this.statusText.setVisibility(View.GONE);
            }

            // A default icon only: bindDocument replaces it on every bind according to the
            // language.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.document_viewer_icon);
            viewerButton.setImageBitmap(bitmap);

        }

    }

    /**
     * The listener takes precedence. Without it the document is cast to ApiUploadDocInfo, so lists
     * shown through a navigator must hold that type.
     */
    private void onDocumentClicked(Document document, View v) {
        if (listener != null)
            listener.onItemClick(document, null);
        else
            callback.loadFragment(ShifaViewerFragment.newInstanceForDoc((ApiUploadDocInfo) document), document.getDocTypeName());
    }

    /**
     * Matching is a substring test on the lowercased type name, Nls type name and source. For
     * example, "Lab" becomes "lab" and matches a type named "Lab Report". An empty filter restores
     * every document.
     */
    public void filterDocuments(String filter) {
        filter = filter.toLowerCase(Locale.getDefault());
        documents.clear();
        if (filter.length() == 0) {
            documents.addAll(allDocuments);
        }
        else{
            for (Document doc: allDocuments) {
                if (doc.getDocTypeName().toLowerCase(Locale.getDefault()).contains(filter)
                        || doc.getDocTypeNameNls().toLowerCase(Locale.getDefault()).contains(filter)
                        || doc.getSource().toLowerCase().toLowerCase(Locale.getDefault()).contains(filter)){
                    //add if contained either in doc_type_name or doc_type_name_arabic or source
                    documents.add(doc);
                }
            }
        }
        notifyDataSetChanged();
    }
    /**
     * A status of "P" shows pending and any other value shows completed. The text is set even when
     * the status line is hidden.
     */
    public void bindDocument(DocumentViewHolder documentViewHolder, int rowPosition) {
        Document document = documents.get(rowPosition);
            if(document.getStatus().equals("P"))
                documentViewHolder.statusText.setText(context.getResources().getString(R.string.status_pending));
            else
                documentViewHolder.statusText.setText(context.getResources().getString(R.string.status_completed));
        documentViewHolder.thumbnailView.setImageResource(document.getTypeDrawable());
        if (AppUtils.getSelectedLanguage(context).equals("en"))
            documentViewHolder.docTypeText.setText(document.getDocTypeName());
        else
            documentViewHolder.docTypeText.setText(document.getDocTypeNameNls());
        documentViewHolder.sourceText.setText(document.getSource());
        documentViewHolder.dateText.setText(document.getCreatedDateTimestamp());

        if (AppUtils.getSelectedLanguage(context).equals("en"))
            documentViewHolder.viewerButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.document_viewer_icon));
        else {
            documentViewHolder.viewerButton.setImageBitmap(AppUtils.getMirroredLogo(context));
        }

        // The listener is set again on every bind so that a recycled card opens its current
        // document.
        documentViewHolder.itemView.setOnClickListener(v -> onDocumentClicked(document, v));
    }

    @Override
    public DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.documents_card, parent, false);

        return new DocumentViewHolder(itemView);
    }
    @Override
    public int getItemCount() {
        return this.documents.size();
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDocument((DocumentViewHolder) holder, position);
    }

}
