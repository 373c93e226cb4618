-- Calendar sync: the calendar-sync setting of the signed-in user (12002646 on,
-- 12002647 off; 12002645 in 50-sync.sql reads it, no row meaning on) and the scheduled items
-- that savecalendarsyncoptions copies to the device calendar when it is turned on (12002259:
-- event type 2300706, then the session's own properties as ADDEventManager reads them).
-- A form (layout 13001000, home-menu item 100) saves the setting: 1 on, anything else off.

INSERT INTO OfflineFilter (FilterId, LocalSQL, AttLocalSQL, SectionSQL, SectionWhereSQL, GroupJson) VALUES
 (12002646, 'INSERT OR REPLACE INTO CalendarSyncSetting (AttendeeId, Enabled) VALUES (@Pm1, 1)', NULL, NULL, NULL, '{"OT":23001,"F":[]}'),
 (12002647, 'INSERT OR REPLACE INTO CalendarSyncSetting (AttendeeId, Enabled) VALUES (@Pm1, 0)', NULL, NULL, NULL, '{"OT":23001,"F":[]}'),
 (12002259, 'SELECT 23003, E.Id, E.Topic, E.Location, E.StartTime, E.EndTime FROM MySchedule S JOIN ConferenceEvent E ON E.Id = S.EventId WHERE S.AttendeeId = @Pm1 AND S.Status = 1 ORDER BY E.StartTime', NULL, NULL, NULL,
  '{"OT":23010,"F":[{"I":2300706,"T":1,"N":"EventType"},{"I":2300201,"T":1,"N":"Id"},{"I":2300202,"T":1,"N":"Topic"},{"I":2300222,"T":1,"N":"Location"},{"I":2300232,"T":1,"N":"Start"},{"I":2300209,"T":1,"N":"End"}]}');

INSERT INTO layoutstore (id, data, access) VALUES
 ('13001000', '{"L":{"I":13001000,"N":"Calendar sync","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":2,"CI":13001001}],"PS":[{"P":-1,"E":8,"S":0}]},"C":[{"C":{"I":13001001,"CT":2,"D":0,"LF":0,"N":"Calendar sync","PA":0,"S":0,"T":0,"CA":[{"A":13001002,"N":"Save calendar sync","CX":1,"P":1}]},"A":[{"I":13001002,"N":"Save calendar sync","T":0,"PD":false,"MO":6,"SU":"","S":"","M":"savecalendarsyncoptions","P":"","E":0,"C":0,"O":0,"DA":0}],"M":{"OT":23001,"F":[{"I":2300858,"T":1,"N":"Calendar sync (1 on, 0 off)","E":true}]}}]}', 0);
INSERT INTO versionstore (id, data, access) VALUES ('17_13001000', '1', 0);

UPDATE layoutstore SET data = json_insert(data, '$.C[0].M.M.MC[#]', json('{"O":100,"IT":100}'), '$.C[0].M.IT[#]', json('{"I":100,"T":17,"D":"13001000","N":"Calendar sync"}')) WHERE id = '12002367';
