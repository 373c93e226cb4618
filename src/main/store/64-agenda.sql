-- Agenda by day (issue 26): the sessions' time slots on three days. The list's
-- DateWithPrevNext query gives the days (column 0 the day's id, 2 its text, 3 a 1 on the day to
-- show first: today, else the first day); subscription transform 10008 shows the day with
-- previous/next (ShowHeaderScrolled with UseScrollViewHeader off) and IndexIdOrdinal hands the
-- shown day to the list's filter as @Pm1.
CREATE TABLE SessionSlot (SessionId INTEGER PRIMARY KEY, Day TEXT, StartTime TEXT);
INSERT INTO SessionSlot (SessionId, Day, StartTime) VALUES
 (4001, '2099-01-01', '09:00'), (4002, '2099-01-01', '10:30'), (4003, '2099-01-01', '14:00'),
 (4004, '2099-01-02', '09:00'), (4005, '2099-01-02', '11:00'),
 (4006, '2099-01-03', '09:30'), (4007, '2099-01-03', '13:00');

INSERT INTO OfflineFilter (FilterId, LocalSQL, AttLocalSQL, SectionSQL, SectionWhereSQL, GroupJson) VALUES
 (64000101, 'SELECT S.Id, S.Title, S.Room, T.StartTime FROM SessionSlot T JOIN Sessions S ON S.Id = T.SessionId WHERE T.Day = @Pm1 ORDER BY T.StartTime', NULL, NULL, NULL,
  '{"OT":10070,"F":[{"I":1007001,"T":10,"OT":10070,"N":"Id"},{"I":1007002,"T":1,"N":"Title"},{"I":1007004,"T":1,"N":"Room"},{"I":1007006,"T":1,"N":"Start"}]}');

INSERT INTO layoutstore (id, data, access) VALUES
 ('64000001', '{"L":{"I":64000001,"N":"Agenda","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":1,"CI":64000011}],"PS":[{"P":-1,"E":8,"S":0,"T":10008},{"P":-1,"E":8,"S":0},{"P":0,"E":20,"S":0,"L":12090004}]},"C":[{"C":{"I":64000011,"CT":1,"D":64000101,"LF":0,"N":"Agenda","PA":0,"S":0,"T":10070,"CD":[{"N":"UseCtxInFilter","V":"true"},{"N":"PageSize","V":"0"},{"N":"DateWithPrevNext","V":"SELECT Day, COUNT(*), substr(''SunMonTueWedThuFriSat'', 1 + 3 * strftime(''%w'', Day), 3) || '' '' || Day, Day = date(''now'') FROM SessionSlot GROUP BY Day ORDER BY Day"},{"N":"ShowHeaderScrolled","V":"true"},{"N":"UseScrollViewHeader","V":"false"},{"N":"IndexIdOrdinal","V":"1"},{"N":"norowmsg","V":"No sessions on this day"}]},"A":[],"M":{"OT":10070,"F":[{"I":1007001,"T":10,"OT":10070,"N":"Id"},{"I":1007002,"T":1,"N":"Title"},{"I":1007004,"T":1,"N":"Room"},{"I":1007006,"T":1,"N":"Start"}]},"ST":{"ND":{"TP":1,"OR":"V","ND":[{"TP":2,"VL":"1007006"},{"TP":2,"VL":"1007002"},{"TP":2,"VL":"1007004"}]}}}]}', 0);
INSERT INTO versionstore (id, data, access) VALUES ('17_64000001', '1', 0);

-- Home menu item 640: Agenda by day.
UPDATE layoutstore SET data = json_insert(data,
  '$.C[0].M.M.MC[#]', json('{"O":640,"IT":640}'), '$.C[0].M.IT[#]', json('{"I":640,"T":17,"D":"64000001","N":"Agenda by day"}'))
 WHERE id = '12002367';

-- A plain QR scan (issue 26): a scanner (custom view component 1) with no ScanType, so
-- the view reads the code itself: "EMAIL:<address>;" (a MECARD) or ".../ResolveExhibitor.aspx?l=<id>"
-- (12001765: the exhibitor with that id) stores the user as a lead of it through 12001766 (origin
-- 32), then runs action 17, which has nothing more to do (the scanner closes); any other code is
-- refused.
INSERT INTO OfflineFilter (FilterId, LocalSQL, AttLocalSQL, SectionSQL, SectionWhereSQL, GroupJson) VALUES
 (12001765, 'SELECT Id FROM Exhibitor WHERE CAST(Id AS TEXT) = @Pm1', NULL, NULL, NULL, '{"OT":23002,"F":[{"I":2300401,"T":1,"N":"Id"}]}');
INSERT INTO layoutstore (id, data, access) VALUES
 ('64000002', '{"L":{"I":64000002,"N":"Scan a code","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":15,"CI":64000012}]},"C":[{"C":{"I":64000012,"CT":15,"D":0,"LF":0,"N":"Scan a code","PA":0,"S":1,"T":0,"CA":[{"A":17,"N":"Scanned","CX":0,"P":1}],"CD":[{"N":"ComponentId","V":"1"}]},"A":[{"I":17,"N":"Scanned","T":0,"PD":false,"MO":0,"SU":"","S":"","M":"","P":"","E":0,"C":0,"O":0,"DA":0}],"M":{"OT":1200007300,"F":[]}}]}', 0);
INSERT INTO versionstore (id, data, access) VALUES ('17_64000002', '1', 0);
UPDATE layoutstore SET data = json_insert(data,
  '$.C[0].M.M.MC[#]', json('{"O":641,"IT":641}'), '$.C[0].M.IT[#]', json('{"I":641,"T":17,"D":"64000002","N":"Scan a code"}'))
 WHERE id = '12002367';
