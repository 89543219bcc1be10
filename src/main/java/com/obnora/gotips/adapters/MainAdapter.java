/*
 * Binds MainModel match entries into rows of the given layout for a ListView. getView inflates a
 * row only when no recycled view is offered, and caches the row's child views in a ViewHolder
 * stored as its tag. It then fills the texts and picks a status icon from the model's result code.
 * The list passed to the constructor is kept and read by position, so the caller changes that same
 * list and then calls notifyDataSetChanged.
 */
package com.obnora.gotips.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.obnora.gotips.R;

import java.util.ArrayList;

public class MainAdapter extends ArrayAdapter<MainModel> {
    private final int Resource;
    private final LayoutInflater vi;
    private final ArrayList<MainModel> mainModels;

    /**
     * Holds the child views of one row and is attached to it with setTag, so a recycled row skips
     * the findViewById lookups.
     */
    static class ViewHolder {
        TextView tarih;
        TextView takimlar;
        TextView oran;
        TextView tahmin;
        ImageView status_img;
        TextView ligtipi;
        RelativeLayout tahminrelative;
        RelativeLayout left;
    }

    public MainAdapter(Context context, int resource, ArrayList<MainModel> koleksiyon) {
        super(context, resource, koleksiyon);
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resource = resource;
        mainModels = koleksiyon;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = vi.inflate(Resource, null);
            holder.tarih = convertView.findViewById(R.id.tarih);
            holder.takimlar = convertView.findViewById(R.id.takimlar);
            holder.oran = convertView.findViewById(R.id.oran);
            holder.tahmin = convertView.findViewById(R.id.tahmin);
            holder.status_img = convertView.findViewById(R.id.status_img);
            holder.ligtipi = convertView.findViewById(R.id.ligtipi);
            holder.tahminrelative = convertView.findViewById(R.id.tahminrelative);
            holder.left = convertView.findViewById(R.id.left);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder set when it was first inflated, so the
            // same views are reused and overwritten below.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tarih.setText(mainModels.get(position).gettarih());
        // Team names are joined with a spaced dash, so teams A and B show as "A - B".
        holder.takimlar.setText(mainModels.get(position).gettakim1() + " - " + mainModels.get(position).gettakim2());
        holder.oran.setText(mainModels.get(position).getoran());
        holder.tahmin.setText(mainModels.get(position).gettahmin());
        holder.ligtipi.setText(mainModels.get(position).getlig());

        // The result code picks the icon: "0" shows waiting, "1" shows wins and "2" shows lose.
        // Any other code sets nothing, so a recycled row keeps the icon it last showed. A null
        // code throws NullPointerException.
        if (mainModels.get(position).getdurum().equals("0")) {
            holder.status_img.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.waiting, null));
        } else if (mainModels.get(position).getdurum().equalsIgnoreCase("1")) {
            holder.status_img.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.wins, null));
        } else if (mainModels.get(position).getdurum().equalsIgnoreCase("2")) {
            holder.status_img.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.lose, null));
        }
        return convertView;
    }
}
