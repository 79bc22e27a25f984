/*
 * Shows a list of scheduled-patient results as RecyclerView rows, with one layout and one view
 * type for every row. onCreateViewHolder inflates a row, and PatientViewHolder looks up its child
 * views once. onBindViewHolder then fills in the name, photo, time and status block for a position
 * and attaches click handlers. All rows share the item list and the ItemActionListener, and every
 * tap is passed back through onItemOpen or onItemAction with the row's data and position.
 */
package app.adapters;

import interfaces.ItemActionListener;
import app.resources.AppResourceIds;
import app.resources.ColorRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.util.AppUtils;
import app.util.PersonImageCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.ArrayList;
import java.util.List;

import om.gov.moh.phr.apimodels.ApiTBScheduledPatientsList;

public class ScheduledPatientsAdapter extends RecyclerView.Adapter {
   private final Context context;
   /**
    * Kept as the same list object the caller passed in, so getItemCount and onBindViewHolder read
    * its current contents; every element must be an ApiTBScheduledPatientsList.Result because each
    * bind casts to that type.
    */
   private List items;
   /**
    * Receives every tap, and also a report each time a row is bound.
    */
   private final ItemActionListener callback;

   public ScheduledPatientsAdapter(ItemActionListener callback, Context context, ArrayList items) {
      new ArrayList<>();
      this.context = context;
      this.callback = callback;
      this.items = items;
   }

   /**
    * Base64.decode throws IllegalArgumentException on malformed input, and
    * BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image.
    */
   private Bitmap decodeBase64Bitmap(String encodedImage) {
      byte[] bytes = Base64.decode(encodedImage, Base64.NO_WRAP);
      return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
   }

   private void onCivilIdClick(ApiTBScheduledPatientsList.Result result, View view) {
      // String concatenation turns the civil ID into text, so a null ID arrives as "null"; the
      // second argument is always null here.
      this.callback.onItemOpen("" + result.getCivilId(), null);
   }

   private void onEditClick(ApiTBScheduledPatientsList.Result result, int position, View view) {
      // Passes the whole result as the first argument, unlike the delete handler below, which
      // passes a fixed long in that place.
      this.callback.onItemAction(result, "" + result.getPatientId(), position);
   }

   private void onDeleteClick(ApiTBScheduledPatientsList.Result result, int position, View view) {
      // Sends the constant 999999L in place of the result together with the patient ID and
      // position, so the listener receives the same three-argument call as an edit but with a
      // different first value.
      this.callback.onItemAction(999999L, "" + result.getPatientId(), position);
   }

   private void onDetailsClick(ApiTBScheduledPatientsList.Result result, View view) {
      // Here the result object is the first argument and the patient ID the second, which is the
      // reverse of the civil-ID handler's order.
      this.callback.onItemOpen(result, "" + result.getPatientId());
   }

   @Override
   public int getItemCount() {
      return this.items.size();
   }

   @Override
   public int getItemViewType(int position) {
      ApiTBScheduledPatientsList.Result result = (ApiTBScheduledPatientsList.Result)this.items.get(position);
      // Always 0, so there is a single view type and onCreateViewHolder never needs to look at
      // viewType.
      return 0;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // This cast runs before the holder type check, so a non-Result element fails even when the
      // holder is not a PatientViewHolder.
      ApiTBScheduledPatientsList.Result item = (ApiTBScheduledPatientsList.Result)this.items.get(position);
      if (holder instanceof PatientViewHolder) {
         PatientViewHolder patientHolder = (PatientViewHolder)holder;
         // Both branches are needed because holders are recycled, so a view that was once the last
         // row can come back as a middle row.
         if (position == this.items.size() - 1) {
            // With five items, only position 4 hides the separator; positions 0 to 3 show it.
            PatientViewHolder.getSeparatorView(patientHolder).setVisibility(View.GONE);
         } else {
            PatientViewHolder.getSeparatorView(patientHolder).setVisibility(View.VISIBLE);
         }

         // When the sex code is null the photo view is not touched, so a recycled holder keeps the
         // image from the row it last showed.
         if (item.getSexCode() != null) {
            Bitmap avatar = AppUtils.getGenderAvatar(this.context, item.getSexCode());
            // The gender avatar is loaded first so the row has a picture even when no cached photo
            // exists; a cached photo, if present, is loaded next into the same view and replaces
            // it.
            Glide.with(this.context).load(avatar).into(PatientViewHolder.getPhotoView(patientHolder));
            if (PersonImageCache.contains(this.context, "personImage", "" + item.getCivilId())) {
               // The cache stores the photo as a Base64 string under the "personImage" group,
               // keyed by the civil ID as text.
               Bitmap personImage = this.decodeBase64Bitmap(PersonImageCache.getString(this.context, "personImage", "" + item.getCivilId()));
               Glide.with(this.context).load(personImage).into(PatientViewHolder.getPhotoView(patientHolder));
            }
         }

         bindDetails: {
            // This runs on every bind, including rebinds while scrolling, so the listener can
            // receive the same civil ID and position many times.
            this.callback.onItemAction("" + item.getCivilId(), "" + item.getCivilId(), position);
            // Only the exact value "en" selects the English name; any other language setting shows
            // the NLS name.
            if (AppUtils.getSelectedLanguage(this.context).equals("en")) {
               PatientViewHolder.getFullNameText(patientHolder).setText(item.getFullName());
               PatientViewHolder.getLabelText(patientHolder).setText(this.context.getString(StringRes.patientLabel));
            } else {
               PatientViewHolder.getFullNameText(patientHolder).setText(item.getFullNameNls());
               PatientViewHolder.getLabelText(patientHolder).setText(this.context.getString(StringRes.patientLabel));
            }

            PatientViewHolder.getPatientIdText(patientHolder).setText(item.getPatientId());
            PatientViewHolder.getCivilIdText(patientHolder).setText(String.valueOf(item.getCivilId()));
            // getScheduleTime must not be null here, because unboxing it with longValue would
            // throw.
            String scheduleTime = AppUtils.formatTime(item.getScheduleTime().longValue());
            PatientViewHolder.getTimeText(patientHolder).setText(scheduleTime);
            // A null status gets the same colour and text as status C below, and both action
            // buttons stay in the layout but are not visible.
            if (item.getScheduleStatus() == null) {
               PatientViewHolder.getRescheduleButton(patientHolder).setVisibility(View.INVISIBLE);
               PatientViewHolder.getCallButton(patientHolder).setVisibility(View.INVISIBLE);
               PatientViewHolder.getCardLayout(patientHolder).setBackgroundColor(this.context.getColor(ColorRes.scheduleStatusNone));
               PatientViewHolder.getStatusText(patientHolder).setText(this.context.getResources().getString(StringRes.scheduleStatusNone));
            } else {
               bindStatus: {
                  // The comparisons ignore case, so "a" and "A" pick the same branch.
                  if (item.getScheduleStatus().compareToIgnoreCase("A") != 0) {
                     if (item.getScheduleStatus().compareToIgnoreCase("F") == 0) {
                        PatientViewHolder.getRescheduleButton(patientHolder).setVisibility(View.INVISIBLE);
                        PatientViewHolder.getCallButton(patientHolder).setVisibility(View.INVISIBLE);
                        PatientViewHolder.getCardLayout(patientHolder).setBackgroundColor(this.context.getColor(ColorRes.scheduleStatusF));
                        PatientViewHolder.getStatusText(patientHolder).setText(this.context.getResources().getString(StringRes.scheduleStatusF));
                        break bindStatus;
                     }

                     if (item.getScheduleStatus().compareToIgnoreCase("C") == 0) {
                        PatientViewHolder.getRescheduleButton(patientHolder).setVisibility(View.INVISIBLE);
                        PatientViewHolder.getCallButton(patientHolder).setVisibility(View.INVISIBLE);
                        // Status C reuses the "None" colour and string instead of having its own
                        // resources.
                        PatientViewHolder.getCardLayout(patientHolder).setBackgroundColor(this.context.getColor(ColorRes.scheduleStatusNone));
                        PatientViewHolder.getStatusText(patientHolder).setText(this.context.getResources().getString(StringRes.scheduleStatusNone));
                        break bindStatus;
                     }
                     // Any other status leaves the status views unchanged
                     break bindDetails;
                  }

                  // GONE takes the reschedule button out of the layout for status A, while the
                  // other statuses use INVISIBLE, which keeps its space.
                  PatientViewHolder.getRescheduleButton(patientHolder).setVisibility(View.GONE);
                  // Status A is the only case that shows the call button; every other handled case
                  // hides it.
                  PatientViewHolder.getCallButton(patientHolder).setVisibility(View.VISIBLE);
                  PatientViewHolder.getCardLayout(patientHolder).setBackgroundColor(this.context.getColor(ColorRes.scheduleStatusA));
                  PatientViewHolder.getStatusText(patientHolder).setText(this.context.getResources().getString(StringRes.scheduleStatusA));
               }
            }
         }

         // The lambdas capture the item and position at bind time; a row whose position later
         // changes without a rebind still reports the old values.
         PatientViewHolder.getCardLayout(patientHolder).setOnClickListener((view) -> this.onCivilIdClick(item, view));
         PatientViewHolder.getCallButton(patientHolder).setOnClickListener((view) -> this.onEditClick(item, position, view));
         // The reschedule button is wired to the delete handler, so a tap sends the 999999L
         // action.
         PatientViewHolder.getRescheduleButton(patientHolder).setOnClickListener((view) -> this.onDeleteClick(item, position, view));
         PatientViewHolder.getDetailsButton(patientHolder).setOnClickListener((view) -> this.onDetailsClick(item, view));
      }

   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // attachToRoot is false because RecyclerView adds the row to the parent itself; inflating
      // with the parent still applies the parent's layout parameters.
      View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.scheduledPatientItem, parent, false);
      return new PatientViewHolder(view);
   }

   /**
    * Static accessors give the adapter access to the cached views without holding a reference to
    * the outer adapter.
    */
   private static class PatientViewHolder extends RecyclerView.ViewHolder {
      private final SwitchMaterial statusSwitch;
      private final TextView statusText;
      private final LinearLayout cardLayout;
      private final TextView civilIdText;
      private final TextView labelText;
      private final TextView fullNameText;
      private final TextView patientIdText;
      private final ImageView photoView;
      private final ImageButton rescheduleButton;
      private final ImageButton callButton;
      private final TextView timeText;
      private final LinearLayout containerLayout;
      private final ImageButton detailsButton;
      private final View separatorView;

      public PatientViewHolder(View view) {
         super(view);
         // The layout must contain every ID looked up here; if patientIdText is missing, the
         // setVisibility call below throws.
         this.statusSwitch = view.findViewById(AppResourceIds.statusSwitch);
         this.statusText = view.findViewById(AppResourceIds.statusText);
         this.patientIdText = view.findViewById(AppResourceIds.patientIdText);
         // The patient ID view is hidden once, when the holder is created; binds still set its
         // text but never make it visible.
         this.patientIdText.setVisibility(View.GONE);
         this.fullNameText = view.findViewById(AppResourceIds.fullNameText);
         this.civilIdText = view.findViewById(AppResourceIds.civilIdText);
         this.labelText = view.findViewById(AppResourceIds.labelText);
         this.photoView = view.findViewById(AppResourceIds.photoView);
         this.rescheduleButton = view.findViewById(AppResourceIds.rescheduleButton);
         this.detailsButton = view.findViewById(AppResourceIds.detailsButton);
         this.callButton = view.findViewById(AppResourceIds.callButton);
         this.timeText = view.findViewById(AppResourceIds.timeText);
         this.separatorView = view.findViewById(AppResourceIds.separatorView);
         // statusSwitch and containerLayout are looked up but have no accessor, so the adapter
         // never changes them.
         this.containerLayout = view.findViewById(AppResourceIds.containerLayout);
         this.cardLayout = view.findViewById(AppResourceIds.cardLayout);
      }

      static TextView getStatusText(ScheduledPatientsAdapter.PatientViewHolder holder) {
         return holder.statusText;
      }

      static TextView getTimeText(ScheduledPatientsAdapter.PatientViewHolder holder) {
         return holder.timeText;
      }

      static TextView getPatientIdText(ScheduledPatientsAdapter.PatientViewHolder holder) {
         return holder.patientIdText;
      }

      static TextView getFullNameText(ScheduledPatientsAdapter.PatientViewHolder holder) {
         return holder.fullNameText;
      }

      static View getSeparatorView(ScheduledPatientsAdapter.PatientViewHolder holder) {
         return holder.separatorView;
      }

      static LinearLayout getCardLayout(ScheduledPatientsAdapter.PatientViewHolder holder) {
         return holder.cardLayout;
      }

      static TextView getCivilIdText(ScheduledPatientsAdapter.PatientViewHolder holder) {
         return holder.civilIdText;
      }

      static ImageView getPhotoView(ScheduledPatientsAdapter.PatientViewHolder holder) {
         return holder.photoView;
      }

      static TextView getLabelText(ScheduledPatientsAdapter.PatientViewHolder holder) {
         return holder.labelText;
      }

      static ImageButton getDetailsButton(ScheduledPatientsAdapter.PatientViewHolder holder) {
         return holder.detailsButton;
      }

      static ImageButton getCallButton(ScheduledPatientsAdapter.PatientViewHolder holder) {
         return holder.callButton;
      }

      static ImageButton getRescheduleButton(ScheduledPatientsAdapter.PatientViewHolder holder) {
         return holder.rescheduleButton;
      }
   }
}
