/*
 * Single device hook that takes instance data to sync the calendar.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOInstanceData;

public interface IDevEventManager
{
	void syncCalendar(DAOInstanceData data);
}
