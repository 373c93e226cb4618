-- Launch and sign-in (jobs 1-3, 27, 28).

-- Terms and conditions an event asks its users to accept at sign-in (Login.handleLogin; none in
-- the bundled data): event attributes filter 12002396 (ActionRequestLocal.getEventAttributes)
-- gives app name, NeedsLogin, HasSponsor, TNC message and TNC title of event @Pm1.
ALTER TABLE Conference ADD COLUMN TncMessage TEXT;
ALTER TABLE Conference ADD COLUMN TncTitle TEXT;
INSERT INTO MCSchema (cId, cVersion, cType, cScript, cObjectType) VALUES
 (2001, 2, 1, 'ALTER TABLE Conference ADD COLUMN TncMessage TEXT', 0),
 (2002, 2, 1, 'ALTER TABLE Conference ADD COLUMN TncTitle TEXT', 0);
UPDATE MCSyncObject SET cInsertSQL = replace(replace(cInsertSQL, 'MobileAppName)', 'MobileAppName, TncMessage, TncTitle)'), '?)', '?, ?, ?)')
 WHERE cObjectType = 23002;
INSERT INTO OfflineFilter (FilterId, LocalSQL, AttLocalSQL, SectionSQL, SectionWhereSQL, GroupJson) VALUES
 (12002396, 'SELECT MobileAppName, NeedsLogin, HasSponsor, IFNULL(TncMessage, ''''), IFNULL(TncTitle, '''') FROM Conference WHERE Id = @Pm1', NULL, NULL, NULL,
  '{"OT":23002,"F":[{"I":2300207,"T":1,"N":"MobileAppName"},{"I":2300201,"T":1,"N":"NeedsLogin"},{"I":2300208,"T":1,"N":"HasSponsor"},{"I":2300209,"T":1,"N":"TncMessage"},{"I":2300210,"T":1,"N":"TncTitle"}]}');

-- 2321: the home dashboard's background (ADDMenu): 0 plain, 1 the splash image, 2 an uploaded splash.
INSERT INTO GlobalConfig (Id, Name, Value) VALUES (2321, 'DashboardBackground', '0');
