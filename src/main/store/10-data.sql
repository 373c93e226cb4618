-- The bundled store: the master event (id 1) and the definitions its first screens need.

INSERT INTO MCSchema (cId, cVersion, cType, cScript, cObjectType) VALUES
 (1, 1, 1, 'CREATE TABLE IF NOT EXISTS MCSchema (cId INTEGER PRIMARY KEY, cVersion INTEGER NOT NULL, cType INTEGER, cScript TEXT, cObjectType INTEGER)', 0);

-- 7 device type 1, 8 SQLite dialect, 101 internal store version (0-based).
INSERT INTO Config (Id, Value) VALUES (7, '1'), (8, '1'), (101, '0');

INSERT INTO AppFeature (cName) VALUES ('EDITTODO'), ('PN'), ('SCHEDULEUI'), ('ARCHIVEMSG'), ('MYCONTACTS'), ('MYDOWNLOADS'),
 ('PAPERNOTES'), ('PAPERSURVEY'), ('FLOORPLAN'), ('OPENMAP'), ('LIVEPOLL'), ('SWITCHEVENT'), ('LOGOUT'), ('FACEBOOKSDK'),
 ('TWITTERSDK'), ('UPLOADPP'), ('MYDOWNLOADSVERTWO'), ('SUPPORT'), ('SESSIONTRACKING'), ('SCAVENGERHUNT'), ('NOTES');

-- Synced object types. The server sends each row's values in the column order of cInsertSQL;
-- deletions bind the instance id as ?1.
INSERT INTO MCSyncObject (cObjectType, cSchemaSQL, cExistenceSQL, cInsertSQL, cUpdateSQL, cDeleteSQL, cForwardSyncSQL, cForwardSyncUpdateFilter, cRunSchema, cNeedsLogin, cClientDB) VALUES
 (21, NULL, 'SELECT 1 FROM OfflineFilter WHERE FilterId = ?', 'INSERT OR REPLACE INTO OfflineFilter (FilterId, LocalSQL, AttLocalSQL, SectionSQL, SectionWhereSQL, GroupJson) VALUES (?, ?, ?, ?, ?, ?)', NULL, 'DELETE FROM OfflineFilter WHERE FilterId = ?1', NULL, NULL, 0, 0, 1),
 (30, NULL, 'SELECT 1 FROM GlobalConfig WHERE Id = ?', 'INSERT OR REPLACE INTO GlobalConfig (Id, Name, Value) VALUES (?, ?, ?)', NULL, 'DELETE FROM GlobalConfig WHERE Id = ?1', NULL, NULL, 0, 0, 1),
 (20012, NULL, 'SELECT 1 FROM Advertisement WHERE cId = ?', 'INSERT OR REPLACE INTO Advertisement (cId, cClass, cName, cLinkURL, cAltText, cImageURL, cTargetLayout, cTargetInstance, cTargetKeyPropId, cImageURL2, cImageURL3, cImageURL4, cTargetSqlite) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', NULL, 'DELETE FROM Advertisement WHERE cId = ?1', NULL, NULL, 0, 0, 1),
 (23001, NULL, 'SELECT 1 FROM Attendee WHERE Id = ?', 'INSERT OR REPLACE INTO Attendee (Id, FirstName, LastName, Company, Email, Vendor) VALUES (?, ?, ?, ?, ?, ?)', NULL, 'DELETE FROM Attendee WHERE Id = ?1', NULL, NULL, 0, 1, 1),
 (23002, NULL, 'SELECT 1 FROM Conference WHERE Id = ?', 'INSERT OR REPLACE INTO Conference (Id, Name, LiveEnd, AppStatus, SponsorOnTop, NeedsLogin, HasSponsor, MobileAppName) VALUES (?, ?, ?, ?, ?, ?, ?, ?)', NULL, 'DELETE FROM Conference WHERE Id = ?1', NULL, NULL, 0, 0, 1),
 (12000132, NULL, 'SELECT 1 FROM ConfProperty WHERE PropertyId = ?', 'INSERT OR REPLACE INTO ConfProperty (PropertyId, Alias, Label, Selected) VALUES (?, ?, ?, ?)', NULL, 'DELETE FROM ConfProperty WHERE PropertyId = ?1', NULL, NULL, 0, 0, 1),
 (12000133, NULL, NULL, 'INSERT OR REPLACE INTO EventLabel (ObjectId, InstanceId, Name, Label, ConferenceId) VALUES (?, ?, ?, ?, ?)', NULL, NULL, NULL, NULL, 0, 0, 1),
 (12000153, NULL, 'SELECT 1 FROM ConfMenuItem WHERE MenuItemId = ?', 'INSERT OR REPLACE INTO ConfMenuItem (MenuItemId, Label, Icon, Visible) VALUES (?, ?, ?, ?)', NULL, 'DELETE FROM ConfMenuItem WHERE MenuItemId = ?1', NULL, NULL, 0, 0, 1),
 (12000214, NULL, NULL, 'INSERT OR REPLACE INTO ConfAction (ActionId, LayoutId, CompositeId, Location, ActionOrder, Label, Icon) VALUES (?, ?, ?, ?, ?, ?, ?)', NULL, NULL, NULL, NULL, 0, 0, 1);

-- Seconds between syncs of a type (the others use MCAutoSyncInterval).
INSERT INTO MCSyncObjectExt (cObjectType, cSyncInterval) VALUES (30, 3600), (21, 3600);

INSERT INTO GlobalConfig (Id, Name, Value) VALUES
 (1, 'MCOnlineFilters', '12005025'),
 (2, 'MCAutoSync_MCObject', '30,21,23002,12000133'),
 (3, 'MCCleanUpScripts', 'DELETE FROM ItemCounter WHERE AttendeeId = @ctx'),
 (4, 'MCTimeFormat', 'h:mm a'),
 (5, 'MCiPhoneConfTZ', 'America/New_York'),
 (6, 'MCSHQRCodePreFix', 'SH:'),
 (7, 'MCTrackFilters', ''),
 (8, 'Appfooter', ''),
 (9, 'MCAutoSyncInterval', '900'),
 (10, 'MCSyncAsSynchronous', '1'),
 (11, 'HighligtedEventId', '0'),
 (12, 'MCFSyncInterval', '300'),
 (13, 'MCApptReminder', '1'),
 (14, 'MCApptReminderInterval', '900'),
 (15, 'Colorcode', '0'),
 (16, 'MCDefaultPageSize', '25'),
 (17, 'CopyApptToCal', '0'),
 (18, 'hideAgendaSectionHeader', '0'),
 (2228, 'SkipLoginHint', 'Browse the event without signing in'),
 (2232, 'AdFreeLayouts', '12000584,12001154,12000834'),
 (2257, 'WatermarkImages', ''),
 (2258, 'WatermarkOpacity', '0.5'),
 (2360, 'ShowAdCellWithoutAds', '1');

-- The master event, live until 2100-01-01.
INSERT INTO Conference (Id, Name, LiveEnd, AppStatus, SponsorOnTop, NeedsLogin, HasSponsor, MobileAppName) VALUES
 (1, 'BEE ASHRAE', '/Date(4102444800000)/', 1, 0, 1, 0, 'BEE ASHRAE');

INSERT INTO EventLabel (ObjectId, InstanceId, Name, Label, ConferenceId) VALUES
 (-1, -1, 'STRID_OBJ_TODO_NAME', 'To-do', 1),
 (-1, -1, 'STRID_OBJ_EXHIBITOR_NAME', 'Exhibitor', 1),
 (-1, -1, 'STRID_OBJ_ATTENDEE_NAME', 'Attendee', 1);

INSERT INTO Attendee (Id, FirstName, LastName, Company, Email, Vendor) VALUES
 (101, 'Ada', 'Baker', 'Baker Air', 'ada@example.org', 0),
 (102, 'Ben', 'Carter', 'Carter HVAC', 'ben@example.org', 0),
 (103, 'Cleo', 'Cole', 'Cole Energy', 'cleo@example.org', 0),
 (104, 'Dan', 'Crane', 'Crane Controls', 'dan@example.org', 0),
 (105, 'Eve', 'Cross', 'Cross Cooling', 'eve@example.org', 0),
 (106, 'Finn', 'Doyle', 'Doyle Design', 'finn@example.org', 0);

-- Filters that run on the device.
-- 12005016: ids of the layouts the device holds (sent to CU_GET_MODIFIED_LAYOUTS when logged in).
-- 12002326: NeedsLogin of event @Pm1 (0 or 2: no login, 2 on demand).
-- 12005100: attendee directory; @Pm1 is a last-name prefix ('' for all); A-Z sections by last name.
INSERT INTO OfflineFilter (FilterId, LocalSQL, AttLocalSQL, SectionSQL, SectionWhereSQL, GroupJson) VALUES
 (12005016, 'SELECT substr(id, 4) FROM versionstore WHERE substr(id, 1, 3) = ''17_''', NULL, NULL, NULL,
  '{"OT":17,"F":[{"I":1200007207,"T":1,"N":"LayoutId"}]}'),
 (12002326, 'SELECT NeedsLogin FROM Conference WHERE Id = @Pm1', NULL, NULL, NULL,
  '{"OT":23002,"F":[{"I":2300201,"T":1,"N":"NeedsLogin"}]}'),
 (12005100, 'SELECT Id, FirstName || '' '' || LastName, Company FROM Attendee WHERE (@Pm1 = '''' OR LastName LIKE @Pm1 || ''%'') [SW] ORDER BY LastName, FirstName', NULL,
  'upper(substr(LastName, 1, 1)), count(*) FROM Attendee WHERE (@Pm1 = '''' OR LastName LIKE @Pm1 || ''%'') GROUP BY 1',
  'AND upper(substr(LastName, 1, 1)) BETWEEN @X1 AND ''@X2''',
  '{"OT":23001,"F":[{"I":2300001,"T":10,"OT":23001,"N":"Id"},{"I":2300002,"T":1,"N":"Name"},{"I":2300003,"T":1,"N":"Company"}]}');

-- Layouts (DAOADTLayout wire JSON) and their versions "17_<id>".
-- 12000584 sign-in: user name 2300006 (usage 1), password 2300008 (usage 2); Sign In (-5),
-- Skip login (-7) and Reset Password (-8) come from the Login composite and its data
-- (ShowSkipLogin, ResetPassword); 12000549 logs in anonymously. 12001154 registration, the first
-- screen while nobody has registered on the device (APP_ALLOW_REGISTER): "I have an account" (12001157) opens 12000584.
INSERT INTO layoutstore (id, data, access) VALUES
 ('12000584', '{"L":{"I":12000584,"N":"Sign In","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":2,"CI":12000586}]},"C":[{"C":{"I":12000586,"CT":2,"D":10001,"LF":0,"N":"Sign In","PA":0,"S":0,"T":0,"CA":[{"A":12000549,"N":"Continue as guest","CX":0,"P":1}],"CD":[{"N":"ShowSkipLogin","V":"true"},{"N":"ResetPassword","V":"true"}]},"A":[{"I":12000549,"N":"Continue as guest","T":0,"PD":false,"MO":0,"SU":"","S":"","M":"","P":"","E":0,"C":0,"O":0,"DA":0}],"M":{"OT":10001,"F":[{"I":2300006,"T":1,"N":"E-mail","E":true,"MD":true},{"I":2300008,"T":1,"N":"Password","E":true,"MD":true}],"LS":[{"P":2300006,"U":1},{"P":2300008,"U":2}]}}]}', 0),
 ('12001154', '{"L":{"I":12001154,"N":"Register","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":2,"CI":12001156}],"PS":[{"P":0,"E":4,"S":0,"L":12000584}]},"C":[{"C":{"I":12001156,"CT":2,"D":0,"LF":0,"N":"Register","PA":0,"S":0,"T":0,"CA":[{"A":12000550,"N":"Register","CX":1,"P":1,"VA":1},{"A":12001157,"N":"I have an account","P":2}]},"A":[{"I":12000550,"N":"Register","T":0,"PD":false,"MO":0,"SU":"","S":"","M":"","P":"","E":0,"C":0,"O":0,"DA":0},{"I":12001157,"N":"I have an account","T":0,"PD":false,"MO":1,"SU":"","S":"","M":"","P":"","E":4,"C":0,"O":0,"DA":0}],"M":{"OT":10001,"F":[{"I":2300006,"T":1,"N":"E-mail","E":true,"MD":true},{"I":2300002,"T":1,"N":"First name","E":true,"MD":true},{"I":2300003,"T":1,"N":"Last name","E":true,"MD":true}]}}]}', 0),
 ('12000834', '{"L":{"I":12000834,"N":"Reset Password","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":2,"CI":12000837}]},"C":[{"C":{"I":12000837,"CT":2,"D":10001,"LF":0,"N":"Reset Password","PA":0,"S":0,"T":0,"CA":[{"A":12000836,"N":"Reset Password","CX":1,"P":1,"VA":1}]},"A":[{"I":12000836,"N":"Reset Password","T":0,"PD":false,"MO":2,"SU":"","S":"Reader","M":"ResetPassword","P":"","E":0,"C":0,"O":0,"DA":0}],"M":{"OT":10001,"F":[{"I":2300006,"T":1,"N":"E-mail","E":true,"MD":true}]}}]}', 0),
 ('12002367', '{"L":{"I":12002367,"N":"Home","LT":1,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":4,"CI":12002368}]},"C":[{"C":{"I":12002368,"CT":4,"D":0,"LF":0,"N":"Home","PA":0,"S":3,"T":0},"A":[],"M":{"M":{"I":12002369,"S":3,"N":"Home","MC":[{"O":0,"IT":1},{"O":1,"IT":2}]},"IT":[{"I":1,"T":17,"D":"12000834","N":"Reset Password"},{"I":2,"T":0,"D":"https://www.ashrae.org/","N":"Event website"}]}}]}', 0);

INSERT INTO versionstore (id, data, access) VALUES
 ('17_12000584', '1', 0), ('17_12001154', '1', 0), ('17_12000834', '1', 0), ('17_12002367', '1', 0);
