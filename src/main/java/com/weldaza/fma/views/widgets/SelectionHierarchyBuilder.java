/*
 * Groups gyms by country and then by state in sorted maps, then turns the groups into a
 * three-level tree of selection items. Gyms inside each state are sorted by studio name, ignoring
 * case. Only the leaf items carry a gym as their tag.
 */
package com.weldaza.fma.views.widgets;

import com.weldaza.fma.model.Gym;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Arranges gyms for the chained pickers: country - State - Studios.
 */
public class SelectionHierarchyBuilder {

    private static final String TAG = SelectionHierarchyBuilder.class.getSimpleName();

    /**
     * @return one item per country (by name), each with one item per state (by name), each with one
     *         item per gym (by studio name) whose tag is the gym
     */
    public static List<SelectionItem> buildSelectionHierarchy(List<Gym> gyms) {
        // TreeMap orders keys with String.compareTo, which is case-sensitive, so "Zurich" comes
        // before "amsterdam".
        Map<String, Map<String, List<Gym>>> countries = new TreeMap<String, Map<String, List<Gym>>>();
        for (Gym gym : gyms) {
            // A null country or state is grouped under the empty string, which sorts ahead of
            // every non-empty name.
            String country = gym.getCountry() != null ? gym.getCountry() : "";
            String state = gym.getState() != null ? gym.getState() : "";
            if (!countries.containsKey(country)) {
                countries.put(country, new TreeMap<String, List<Gym>>());
            }
            Map<String, List<Gym>> states = countries.get(country);
            if (!states.containsKey(state)) {
                states.put(state, new ArrayList<Gym>());
            }
            states.get(state).add(gym);
        }

        List<SelectionItem> countryItems = new ArrayList<SelectionItem>();
        for (Map.Entry<String, Map<String, List<Gym>>> country : countries.entrySet()) {
            List<SelectionItem> stateItems = new ArrayList<SelectionItem>();
            for (Map.Entry<String, List<Gym>> state : country.getValue().entrySet()) {
                stateItems.add(new SelectionItem(state.getKey(), null, buildStudioItems(state.getValue())));
            }
            countryItems.add(new SelectionItem(country.getKey(), null, stateItems));
        }
        return countryItems;
    }

    private static List<SelectionItem> buildStudioItems(List<Gym> gyms) {
        // The sort is done on a copy, so the grouped list keeps its input order.
        List<Gym> sorted = new ArrayList<Gym>(gyms);
        Collections.sort(sorted, new Comparator<Gym>() {
            @Override
            public int compare(Gym lhs, Gym rhs) {
                // String.valueOf turns a null studio into the text "null" instead of throwing.
                // Because the sort is stable, studios with equal names keep their input order.
                return String.valueOf(lhs.getStudio()).compareToIgnoreCase(String.valueOf(rhs.getStudio()));
            }
        });
        List<SelectionItem> items = new ArrayList<SelectionItem>();
        for (Gym gym : sorted) {
            // Each leaf has the gym as its tag and null sub-items, so the chain of pickers ends
            // here.
            items.add(new SelectionItem(gym.getStudio(), gym, null));
        }
        return items;
    }
}
