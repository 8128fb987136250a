/*
 * Shows saved addresses as RecyclerView rows, each labelled with its address type with the first
 * letter capitalised and the address text hidden. Taps on a row and on its delete icon go to the
 * DeleteListener set through setListener: a row tap passes the item, and a delete tap passes its
 * position and id. The adapter holds the list it was given, so removeItem also changes the
 * caller's list.
 */
package com.dortevo.sundrivers.Activities;

import android.content.Context;
import android.location.Geocoder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevo.sundrivers.R;

import java.util.List;
import java.util.Locale;

public class SaveAddressAdapter extends RecyclerView.Adapter<SaveAddressAdapter.SaveAddressViewHolder> {

    /**
     * The caller's own list object; removeItem mutates it in place.
     */
    List<SaveAddressPojo> SaveAddressList;
    Context mContext;
    /**
     * The click handlers call this without a check, so setListener must be called before the user
     * can tap a row.
     */
    DeleteListener listener;


    public SaveAddressAdapter(Context mContext, List<SaveAddressPojo> SaveAddressList ) {
        this.mContext = mContext;
        this.SaveAddressList = SaveAddressList;
    }


    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return SaveAddressList.size();
    }

    @Override
    public SaveAddressViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        View view= LayoutInflater.from(mContext).inflate(R.layout.layout_drop_address_type_list, parent, false);
        return new SaveAddressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SaveAddressViewHolder holder, final int position) {

        // Rows without an address type are left unbound: no label and no click handlers, even in a
        // recycled row.
        if(SaveAddressList.get(position).getAddressType()!=null && !SaveAddressList.get(position).getAddressType().isEmpty())
        {
            String addressType = SaveAddressList.get(position).getAddressType();
            // Upper-cases only the first character, e.g. "home" gives "Home". The non-empty check
            // above keeps substring(0, 1) in range.
            String typeLabel = addressType.substring(0, 1).toUpperCase() + addressType.substring(1);
            holder.type.setText(typeLabel);
            Geocoder geocoder;
            geocoder = new Geocoder(mContext, Locale.getDefault());

            holder.address.setVisibility(View.GONE);

            holder.favouritesAddressLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not captured at bind time, so
                    // the item still matches after removeItem has shifted the rows.
                    listener.onViewLocation(SaveAddressList.get(holder.getAdapterPosition()));
                }
            });

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends both the position and the id, so the listener can delete the entry by
                    // id and then call removeItem with the same position.
                    listener.onDelete(holder.getAdapterPosition(),SaveAddressList.get(holder.getAdapterPosition()).getId());
                }
            });
        } else {
            // Clears the label and handlers that a recycled holder may still carry from a typed
            // row it showed before.
            holder.type.setText("");
            holder.favouritesAddressLayout.setOnClickListener(null);
            holder.imageView.setOnClickListener(null);
        }
    }

    public void setListener(DeleteListener listener) {
        this.listener = listener;
    }


    public class SaveAddressViewHolder extends RecyclerView.ViewHolder {

        private TextView address,type;
        private ImageView imageView;
        LinearLayout favouritesAddressLayout;

        public SaveAddressViewHolder(View itemView) {
            super(itemView);
            address = itemView.findViewById(R.id.address);
            type = itemView.findViewById(R.id.type);
            imageView=itemView.findViewById(R.id.deleteIcon);
            favouritesAddressLayout=itemView.findViewById(R.id.favouritesAddressLayout);

        }
    }

    public interface DeleteListener {
        void onDelete(int position, String id);
        void onViewLocation(SaveAddressPojo item);
    }

    /**
     * Removes the item, animates its removal, then rebinds the rows after it so their positions
     * refresh. For example, removing index 1 from 5 items leaves 4 items and calls
     * notifyItemRangeChanged(1, 4).
     */
    public void removeItem(int position) {
        this.SaveAddressList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, this.SaveAddressList.size());
    }

    /**
     * Reports whether the shared list has no items, for example after the last row has been
     * removed.
     */
    public boolean isEmptyList() {
        return this.SaveAddressList.isEmpty();
    }
}
