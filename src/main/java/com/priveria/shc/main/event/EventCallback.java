/*
 * Receives notices when SD event items or event days are cleared or loaded.
 */
package com.priveria.shc.main.event;

import java.util.ArrayList;

public interface EventCallback
{
    void onSdItemsCleared();

    void onSdItemsLoaded(ArrayList<EventItem> items);

    void onDaysCleared();

    void onDaysLoaded(ArrayList<EventDay> days);
}
