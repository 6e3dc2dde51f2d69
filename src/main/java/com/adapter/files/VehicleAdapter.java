/*
 * Binds a list of string maps describing vehicle types to recycler rows that show the type name, a
 * current fare, a struck-through earlier fare and a logo loaded with Glide. onBindViewHolder hands
 * each map to bindVehicle, which picks the fare keys by the rideLater flag, builds a
 * density-prefixed logo name and passes it to loadVehicleIcon. The flag is read only while
 * binding, so rows already on screen keep their fares until they are rebound. Taps on a row's root
 * view and calls to notifyItemClicked both reach the single OnItemClickListener, if one is set.
 */
package com.adapter.files;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torrovik.user.R;
import com.zenvitor.files.GeneralFunctions;

import java.util.List;
import java.util.Map;

public class VehicleAdapter extends RecyclerView.Adapter<VehicleAdapter.VehicleViewHolder> {
    /**
     * False by default, so the plain fare keys are read until setRideLater(true) is called.
     */
    boolean rideLater = false;
    Context context;
    private List<Map<String, String>> items;
    private OnItemClickListener listener;
    public GeneralFunctions generalFunc;

    public VehicleAdapter(Context context, List<Map<String, String>> items, GeneralFunctions generalFunc) {
        this.context = context;
        this.items = items;
        this.generalFunc = generalFunc;
    }

    public void setRideLater(boolean rideLater) {
        this.rideLater = rideLater;
    }

    @Override
    public VehicleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle, parent, false);
        return new VehicleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VehicleViewHolder holder, int position) {
        Map<String, String> vehicle = items.get(position);
        bindVehicle(holder, vehicle);
    }

    private void bindVehicle(VehicleViewHolder holder, Map<String, String> vehicle) {
        // A null entry leaves the row's views untouched, including any text left from a recycled
        // row.
        if (vehicle == null) {
            return;
        }

        holder.typeText.setText(vehicle.get("vVehicleType"));

        // With rideLater false this reads total_fare and total_fare_old; with it true, the
        // _ride_later variants.
        String totalFare = vehicle.get(!rideLater ? "total_fare" : "total_fare_ride_later");
        String oldFare = vehicle.get(!rideLater ? "total_fare_old" : "total_fare_old_ride_later");
        // In ride-later mode, a missing, empty or "0" rideLate value shows the fare as -- and
        // clears the old fare.
        if (rideLater && (TextUtils.isEmpty(vehicle.get("rideLate")) || "0".equals(vehicle.get("rideLate")))) {
            totalFare = "--";
            oldFare = "";
        }

        // An empty fare skips setText, so the view keeps whatever text it already had.
        if (!TextUtils.isEmpty(totalFare)) {
            holder.totalFareText.setText(totalFare);
        }

        if (!TextUtils.isEmpty(oldFare)) {
            // The span covers the whole string, so the earlier fare is drawn crossed out. With no
            // earlier fare the view is blanked, so a recycled row can't keep an old value.
            SpannableString spanString = new SpannableString(oldFare);
            spanString.setSpan(new StrikethroughSpan(), 0, oldFare.length(), 0);
            holder.oldFareText.setText(spanString);
        } else {
            holder.oldFareText.setText("");
        }

        // Picks the logo variant matching the screen density bucket
        String logoPath;
        // Density times 160 is truncated to an int dpi value. For example, 2.625 gives 420 and
        // selects xxhdpi_. Values not listed, such as 440, fall to the default xxhdpi_ prefix.
        int pixels = (int) (context.getResources().getDisplayMetrics().density * 160f);
        switch (pixels) {
            case 120:
                logoPath = "mdpi_" + vehicle.get("vLogo");
                break;
            case 160:
                logoPath = "mdpi_" + vehicle.get("vLogo");
                break;
            case 213:
                logoPath = "hdpi_" + vehicle.get("vLogo");
                break;
            case 240:
                logoPath = "hdpi_" + vehicle.get("vLogo");
                break;
            case 280:
                logoPath = "xhdpi_" + vehicle.get("vLogo");
                break;
            case 320:
                logoPath = "xhdpi_" + vehicle.get("vLogo");
                break;
            case 360:
                logoPath = "xxhdpi_" + vehicle.get("vLogo");
                break;
            case 400:
                logoPath = "xxhdpi_" + vehicle.get("vLogo");
                break;
            case 420:
                logoPath = "xxhdpi_" + vehicle.get("vLogo");
                break;
            case 480:
                logoPath = "xxhdpi_" + vehicle.get("vLogo");
                break;
            case 560:
                logoPath = "xxxhdpi_" + vehicle.get("vLogo");
                break;
            case 640:
                logoPath = "xxxhdpi_" + vehicle.get("vLogo");
                break;
            default:
                logoPath = "xxhdpi_" + vehicle.get("vLogo");
                break;
        }
        loadVehicleIcon(vehicle, holder, logoPath);
    }

    private void loadVehicleIcon(Map<String, String> vehicle, VehicleViewHolder holder, String logoPath) {
        // The path joins the vehicle type id and the prefixed logo name; a missing key is
        // concatenated as the text null.
        String url = "https://images.example/webimages/icons/VehicleType/" + vehicle.get("iVehicleTypeId") + "/android/" + logoPath;
        Glide.with(context).load(url).into(holder.vehicleImage);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so no bind is attempted.
        return items == null ? 0 : items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Lets outside code fire the same callback as a row tap; without a listener nothing happens.
     */
    public void notifyItemClicked(int position) {
        if (listener != null) {
            listener.onItemClick(position);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    class VehicleViewHolder extends RecyclerView.ViewHolder {
        ImageView vehicleImage;
        TextView typeText, totalFareText, oldFareText;
        View root;

        VehicleViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            vehicleImage = itemView.findViewById(R.id.iv_vehicle);
            typeText = itemView.findViewById(R.id.tv_vehicle_type);
            totalFareText = itemView.findViewById(R.id.tv_total_fare);
            oldFareText = itemView.findViewById(R.id.tv_total_fare_old);
            // The listener field is read at click time, so a listener set after the holders exist
            // still receives their taps.
            root.setOnClickListener(view -> handleClick(view));
        }

        private void handleClick(View v) {
            if (listener != null) {
                // This is the row's current place in the adapter, which can differ from the
                // position it was bound at once items have moved.
                int uAdapterPosition = getAdapterPosition();
                listener.onItemClick(uAdapterPosition);
            }
        }
    }
}
