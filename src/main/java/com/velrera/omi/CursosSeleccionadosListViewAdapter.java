/*
 * Shows a list of chosen course sections: each row map supplies a course name and a section, which
 * getView writes into a row layout, tinting the section text with the color given to the
 * constructor. Rows are reused through a holder kept in the view's tag, so the view lookups run
 * only when a row is first inflated.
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

public class CursosSeleccionadosListViewAdapter extends BaseAdapter {

    Activity context;
    /**
     * One map per row; getView reads its "course" and "section" keys, and the list size sets the
     * row count.
     */
    List<Map<String, String>> selection;
    int colorTextViewSeccion;

    public CursosSeleccionadosListViewAdapter(Activity context, List<Map<String, String>> selection, int colorTextViewSeccion) {
        this.context = context;
        this.selection = selection;
        this.colorTextViewSeccion = colorTextViewSeccion;
    }

    @Override
    public int getCount() {
        return this.selection.size();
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
        LayoutInflater inflater = context.getLayoutInflater();
        ViewHolder mHolder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.layout_listview_cursos_seleccionados, null);

            mHolder = new ViewHolder();

            mHolder.textViewCurso = convertView.findViewById(R.id.textViewCursoSeleccionado);
            mHolder.textViewSeccion = convertView.findViewById(R.id.textViewSeccionSeleccionada);

            // The tag carries the holder, so a recycled convertView skips findViewById on later
            // calls.
            convertView.setTag(mHolder);

        } else {

            mHolder = (ViewHolder) convertView.getTag();
        }

        mHolder.textViewCurso.setText(selection.get(position).get("course"));
        // For example, section "B" shows "Sección B"; a map without that key shows "Sección null"
        // through string concatenation.
        mHolder.textViewSeccion.setText("Sección " + selection.get(position).get("section"));
        mHolder.textViewSeccion.setTextColor(colorTextViewSeccion);

        return convertView;
    }

    private class ViewHolder {
        TextView textViewCurso;
        TextView textViewSeccion;
    }
}
