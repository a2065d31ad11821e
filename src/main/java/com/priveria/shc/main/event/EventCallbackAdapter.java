/*
 * Implements every EventCallback method with an empty body, so a subclass can override only the
 * notices it needs.
 */
package com.priveria.shc.main.event;

import java.util.ArrayList;

public class EventCallbackAdapter implements EventCallback
{
	@Override
    public void onSdItemsCleared()
    {
    }

	@Override
    public void onSdItemsLoaded(ArrayList<EventItem> items)
    {
    }

	@Override
    public void onDaysCleared()
    {
    }

	@Override
    public void onDaysLoaded(ArrayList<EventDay> days)
    {
    }
}
