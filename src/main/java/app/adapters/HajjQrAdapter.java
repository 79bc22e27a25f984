/*
 * Shows one QR image per list entry by decoding the entry's Base64 text into a bitmap at bind
 * time. Every element must be an ApiHomeHolder.ApiHajj. Nothing is cached, so each rebind of a row
 * decodes its image again.
 */
package app.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.HajjQrItemBinding;

import java.util.ArrayList;

import om.gov.moh.phr.apimodels.ApiHomeHolder;

public class HajjQrAdapter extends RecyclerView.Adapter<HajjQrAdapter.HajjQrViewHolder> {
    private final ArrayList hajjList;

    public HajjQrAdapter(ArrayList hajjList) {
        this.hajjList = hajjList;
    }

    class HajjQrViewHolder extends RecyclerView.ViewHolder {
        private final HajjQrItemBinding binding;

        HajjQrViewHolder(HajjQrItemBinding item) {
            super(item.getRoot());
            binding = item;
        }

        void bind(ApiHomeHolder.ApiHajj hajjItem) {
            binding.qrImage.setImageBitmap(decodeQrImage(hajjItem.getQrData()));
        }

        /**
         * Base64.DEFAULT accepts line breaks in the input. Malformed Base64 makes Base64.decode
         * throw IllegalArgumentException. Bytes that are not a supported image make
         * decodeByteArray return null, which leaves the ImageView empty.
         */
        private Bitmap decodeQrImage(String qrData) {
            byte[] decodedBytes = Base64.decode(qrData, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        }
    }

    @Override
    public HajjQrViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        HajjQrItemBinding binding = HajjQrItemBinding.inflate(inflater, parent, false);
        return new HajjQrViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull HajjQrViewHolder holder, int position) {
        holder.bind((ApiHomeHolder.ApiHajj) hajjList.get(position));
    }

    @Override
    public int getItemCount() {
        return hajjList.size();
    }
}
