/*
 * Shows one row per section map, with the professor, "Sección" plus the section number, and up to
 * six "hour – room" period lines. A ViewHolder kept in each row's tag holds the row's TextViews,
 * so findViewById runs only when a row is first inflated and recycled rows go straight to binding.
 * Periods two to six are filled only when their hour is non-empty; afterwards all five are made
 * visible again and the first empty one, along with every period after it, is hidden. The section
 * label is coloured with the colour passed to the constructor.
 */
package com.velrera.omi;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class SeccionesListViewAdapter extends BaseAdapter {

    Activity context;
    /**
     * Each map is read by "professor", "section", and the hour and room keys "firstHour" and
     * "firstRoom" through "sixthHour" and "sixthRoom"; an hour of "" marks an unused period.
     */
    List<Map<String, String>> secciones;
    int colorTextViewSeccion;

    public SeccionesListViewAdapter(Activity context, List<Map<String, String>> secciones, int color) {
        this.context = context;
        this.secciones = secciones;
        this.colorTextViewSeccion = color;
    }

    @Override
    public int getCount() {
        return secciones.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is obtained from the Activity on every call.
        LayoutInflater inflater = context.getLayoutInflater();
        ViewHolder viewHolder;

        // Only freshly inflated rows get a new holder; the else branch assumes any view it
        // receives was created here and carries a ViewHolder tag.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.layout_listview_secciones, null);

            viewHolder = new ViewHolder();
            viewHolder.textViewCatedratico = convertView.findViewById(R.id.textViewCatedratico);
            viewHolder.textViewSeccion = convertView.findViewById(R.id.textViewSeccion);
            viewHolder.textViewPeriodo1 = convertView.findViewById(R.id.textViewPeriodo1);
            viewHolder.textViewPeriodo2 = convertView.findViewById(R.id.textViewPeriodo2);
            viewHolder.textViewPeriodo3 = convertView.findViewById(R.id.textViewPeriodo3);
            viewHolder.textViewPeriodo4 = convertView.findViewById(R.id.textViewPeriodo4);
            viewHolder.textViewPeriodo5 = convertView.findViewById(R.id.textViewPeriodo5);
            viewHolder.textViewPeriodo6 = convertView.findViewById(R.id.textViewPeriodo6);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.textViewCatedratico.setText(secciones.get(position).get("professor"));
        viewHolder.textViewSeccion.setText("Sección " + secciones.get(position).get("section"));

        // The first period is written without checking for an empty hour, and it is never hidden
        // below.
        viewHolder.textViewPeriodo1.setText(secciones.get(position).get("firstHour") + " – " + secciones.get(position).get("firstRoom"));

        // Writing "" for an unused period clears text left on a recycled row and is what the
        // visibility checks below test for.
        if (!"".equals(secciones.get(position).get("secondHour"))) {
            viewHolder.textViewPeriodo2.setText(secciones.get(position).get("secondHour") + " – " + secciones.get(position).get("secondRoom"));
        } else {
            viewHolder.textViewPeriodo2.setText("");
        }

        if (!"".equals(secciones.get(position).get("thirdHour"))) {
            viewHolder.textViewPeriodo3.setText(secciones.get(position).get("thirdHour") + " – " + secciones.get(position).get("thirdRoom"));
        } else {
            viewHolder.textViewPeriodo3.setText("");
        }

        if (!"".equals(secciones.get(position).get("fourthHour"))) {
            viewHolder.textViewPeriodo4.setText(secciones.get(position).get("fourthHour") + " – " + secciones.get(position).get("fourthRoom"));
        } else {
            viewHolder.textViewPeriodo4.setText("");
        }

        if (!"".equals(secciones.get(position).get("fifthHour"))) {
            viewHolder.textViewPeriodo5.setText(secciones.get(position).get("fifthHour") + " – " + secciones.get(position).get("fifthRoom"));
        } else {
            viewHolder.textViewPeriodo5.setText("");
        }

        if (!"".equals(secciones.get(position).get("sixthHour"))) {
            viewHolder.textViewPeriodo6.setText(secciones.get(position).get("sixthHour") + " – " + secciones.get(position).get("sixthRoom"));
        } else {
            viewHolder.textViewPeriodo6.setText("");
        }

        // The colour is applied on every bind, so both new and recycled rows get it.
        viewHolder.textViewSeccion.setTextColor(colorTextViewSeccion);

        // Recycled views may still have periods hidden from a previous row
        viewHolder.textViewPeriodo2.setVisibility(View.VISIBLE);
        viewHolder.textViewPeriodo3.setVisibility(View.VISIBLE);
        viewHolder.textViewPeriodo4.setVisibility(View.VISIBLE);
        viewHolder.textViewPeriodo5.setVisibility(View.VISIBLE);
        viewHolder.textViewPeriodo6.setVisibility(View.VISIBLE);

        // Only the first empty period matters: it and every later period are hidden even if a
        // later one has text. Example: period 2 "08:00 – A1" and period 3 "" hide periods 3 to 6,
        // leaving 1 and 2 visible.
        if (viewHolder.textViewPeriodo2.getText().equals("")) {
            viewHolder.textViewPeriodo2.setVisibility(View.GONE);
            viewHolder.textViewPeriodo3.setVisibility(View.GONE);
            viewHolder.textViewPeriodo4.setVisibility(View.GONE);
            viewHolder.textViewPeriodo5.setVisibility(View.GONE);
            viewHolder.textViewPeriodo6.setVisibility(View.GONE);

        } else if (viewHolder.textViewPeriodo3.getText().equals("")) {
            viewHolder.textViewPeriodo3.setVisibility(View.GONE);
            viewHolder.textViewPeriodo4.setVisibility(View.GONE);
            viewHolder.textViewPeriodo5.setVisibility(View.GONE);
            viewHolder.textViewPeriodo6.setVisibility(View.GONE);

        } else if (viewHolder.textViewPeriodo4.getText().equals("")) {
            viewHolder.textViewPeriodo4.setVisibility(View.GONE);
            viewHolder.textViewPeriodo5.setVisibility(View.GONE);
            viewHolder.textViewPeriodo6.setVisibility(View.GONE);

        } else if (viewHolder.textViewPeriodo5.getText().equals("")) {
            viewHolder.textViewPeriodo5.setVisibility(View.GONE);
            viewHolder.textViewPeriodo6.setVisibility(View.GONE);

        } else if (viewHolder.textViewPeriodo6.getText().equals("")) {
            viewHolder.textViewPeriodo6.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds the row's eight TextViews and is stored as the row view's tag.
     */
    private class ViewHolder {
        TextView textViewCatedratico;
        TextView textViewSeccion;
        TextView textViewPeriodo1;
        TextView textViewPeriodo2;
        TextView textViewPeriodo3;
        TextView textViewPeriodo4;
        TextView textViewPeriodo5;
        TextView textViewPeriodo6;
    }
}
