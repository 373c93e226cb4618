-- Calendar events: object 12000043, the signed-in user's entries that sync mirrors in the
-- device calendar when calendar sync is on (VersionMgr.processDataSync: updateCalendarEventInCalendar on pulled
-- rows; a deleted row is looked up by filter 12002622 and removed from the calendar before its local row goes).
-- ConfProperty names each column's property ("table.column"), which the stand-in server sends with the rows.
CREATE TABLE CalendarEvent (Id INTEGER PRIMARY KEY, AttendeeId INTEGER, EventObjectType INTEGER, EventObjectInstance INTEGER,
 Title TEXT, Location TEXT, StartTime TEXT, EndTime TEXT);

INSERT INTO MCSyncObject (cObjectType, cSchemaSQL, cExistenceSQL, cInsertSQL, cUpdateSQL, cDeleteSQL, cForwardSyncSQL, cForwardSyncUpdateFilter, cRunSchema, cNeedsLogin, cClientDB) VALUES
 (12000043, NULL, 'SELECT 1 FROM CalendarEvent WHERE Id = ?', 'INSERT OR REPLACE INTO CalendarEvent (Id, AttendeeId, EventObjectType, EventObjectInstance, Title, Location, StartTime, EndTime) VALUES (?, ?, ?, ?, ?, ?, ?, ?)',
  NULL, 'DELETE FROM CalendarEvent WHERE Id = ?1', NULL, NULL, 0, 1, 1);

INSERT INTO ConfProperty (PropertyId, Alias, Label, Selected) VALUES
 (1200004201, 'CalendarEvent.Id', 'Id', 0),
 (1200004204, 'CalendarEvent.EventObjectType', 'Event object type', 0),
 (1200004205, 'CalendarEvent.EventObjectInstance', 'Event object instance', 0),
 (1200004214, 'CalendarEvent.Title', 'Title', 0),
 (1200004236, 'CalendarEvent.Location', 'Location', 0),
 (1200004202, 'CalendarEvent.StartTime', 'Start', 0),
 (1200004203, 'CalendarEvent.EndTime', 'End', 0);

INSERT INTO OfflineFilter (FilterId, LocalSQL, AttLocalSQL, SectionSQL, SectionWhereSQL, GroupJson) VALUES
 (12002622, 'SELECT EventObjectType, EventObjectInstance, Title, Location, StartTime, EndTime FROM CalendarEvent WHERE Id = @Pm1', NULL, NULL, NULL,
  '{"OT":12000043,"F":[{"I":1200004204,"T":1,"N":"EventObjectType"},{"I":1200004205,"T":1,"N":"EventObjectInstance"},{"I":1200004214,"T":1,"N":"Title"},{"I":1200004236,"T":1,"N":"Location"},{"I":1200004202,"T":1,"N":"Start"},{"I":1200004203,"T":1,"N":"End"}]}');

-- Log out also clears the user's calendar events.
UPDATE GlobalConfig SET Value = Value || '@#DELETE FROM CalendarEvent' WHERE Name = 'MCCleanUpScripts';
