/*
 * Binds a list of cycle names and a parallel list of per-cycle course maps to an expandable list,
 * with one group row per cycle and one child row per course with its prerequisites. Index i of
 * allCycles names the group whose children are cycles.get(i), so both lists must have the same
 * length and order. Group headers take colorCarrera as their background, except the one whose text
 * equals "Primer Ciclo", which gets drawableFirstGroup; child separators take colorCarrera as
 * their text colour. The inflater is fetched once in the constructor and shared by both view
 * methods.
 */
package com.velrera.omi;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

public class PensumExpandableListViewAdapter extends BaseExpandableListAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<String> allCycles;
    /**
     * Each child map is read by the keys "course", "firstPre", "secondPre", "thirdPre" and
     * "fourthPre"; every prerequisite key must be present, with "" meaning none, because
     * getChildView calls equals on these values.
     */
    private ArrayList<ArrayList<Map<String, String>>> cycles;
    private int colorCarrera;
    private Drawable drawableFirstGroup;

    public PensumExpandableListViewAdapter(Context context, ArrayList<String> allCycles, ArrayList<ArrayList<Map<String, String>>> cycles,
                                           int colorCarrera, Drawable drawableFirstGroup) {
        this.context = context;
        this.allCycles = allCycles;
        this.cycles = cycles;
        this.colorCarrera = colorCarrera;
        this.drawableFirstGroup = drawableFirstGroup;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getGroupCount() {
        return allCycles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return cycles.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return allCycles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return cycles.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // A recycled header is reused as is, so the text and background below are set on every
        // call rather than only after inflating.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_listview_pensum_ciclos, null);
        }

        String cycle = allCycles.get(groupPosition);
        TextView textViewCiclo = convertView.findViewById(R.id.textViewCiclo);
        textViewCiclo.setText(cycle);

        // The match is on the display text; both branches set a background, so a recycled header
        // that last showed the first cycle does not keep its drawable.
        if (cycle.equals("Primer Ciclo")) {
            textViewCiclo.setBackground(drawableFirstGroup);
        } else {
            textViewCiclo.setBackgroundColor(colorCarrera);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_listview_pensum_cursos, null);
        }

        String course = cycles.get(groupPosition).get(childPosition).get("course");
        TextView textViewCurso = convertView.findViewById(R.id.textViewPensumCurso);
        TextView textViewPrerrequisito = convertView.findViewById(R.id.textViewPensumPrerrequisito);
        TextView textViewSeparador = convertView.findViewById(R.id.textViewSeparador);
        textViewSeparador.setTextColor(colorCarrera);

        textViewCurso.setText(course);

        String preString = "";

        // The checks run from the fourth slot down, so the highest non-empty slot decides how many
        // prerequisites are listed, and lower slots are read without their own check. Example:
        // firstPre "A", secondPre "B", thirdPre and fourthPre "" gives "* A\n* B".
        if (!cycles.get(groupPosition).get(childPosition).get("fourthPre").equals("")) {
            String firstPre = cycles.get(groupPosition).get(childPosition).get("firstPre");
            String secondPre = cycles.get(groupPosition).get(childPosition).get("secondPre");
            String thirdPre = cycles.get(groupPosition).get(childPosition).get("thirdPre");
            String fourthPre = cycles.get(groupPosition).get(childPosition).get("fourthPre");
            preString = "* " + firstPre + "\n* " + secondPre + "\n* " + thirdPre + "\n* " + fourthPre;

        } else if (!cycles.get(groupPosition).get(childPosition).get("thirdPre").equals("")) {
            String firstPre = cycles.get(groupPosition).get(childPosition).get("firstPre");
            String secondPre = cycles.get(groupPosition).get(childPosition).get("secondPre");
            String thirdPre = cycles.get(groupPosition).get(childPosition).get("thirdPre");
            preString = "* " + firstPre + "\n* " + secondPre + "\n* " + thirdPre;

        } else if (!cycles.get(groupPosition).get(childPosition).get("secondPre").equals("")) {
            String firstPre = cycles.get(groupPosition).get(childPosition).get("firstPre");
            String secondPre = cycles.get(groupPosition).get(childPosition).get("secondPre");
            preString = "* " + firstPre + "\n* " + secondPre;

        } else if (!cycles.get(groupPosition).get(childPosition).get("firstPre").equals("")) {
            String firstPre = cycles.get(groupPosition).get(childPosition).get("firstPre");
            // A single prerequisite is shown bare, with no "* " bullet.
            preString = firstPre;
        }

        // With all four slots empty, preString stays "", which also clears text left on a recycled
        // row.
        textViewPrerrequisito.setText(preString);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
